/*
 * Shows a paged list of channel posts. onCreateView loads page 1 through getChannelPosts, a scroll
 * listener asks for the next page near the end of the list, and pull-to-refresh resets to page 1.
 * Each response is stored in channelPosts, then fillChannelPosts either installs a new adapter (on
 * page 1 or when none exists) or appends to the current one. The scroll listener and the callbacks
 * share page, isLoading and isLastLoading, which keep one scroll request in flight and stop
 * loading after an empty page.
 */
package solrifen.Fragments.ClubsNav;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import solrifen.Adapters.ChannelMessageAdapter;
import solrifen.Rest.Models.ChannelPost;
import solrifen.Utilites.CcOptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClubsPostsFragment extends Fragment {
    RecyclerView rvData;
    RelativeLayout rvLoading;
    View view;
    Context context;
    SwipeRefreshLayout swipeContainer;
    MaterialIconView toolbarAction;
    public ChannelMessageAdapter channelMessageAdapter;
    /**
     * Only the scroll listener writes and reads these, on each scroll.
     */
    private int lastVisibleItem, totalItemCount;
    List<ChannelPost> channelPosts = new ArrayList<>();
    /**
     * The page of the request in flight or last loaded; it starts at 1 and steps back by one when
     * a later page fails.
     */
    int page = 1;
    boolean isLoading = false;
    private int visibleThreshold = 10;
    private boolean isLastLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (view != null && getParentFragment() != null && getParentFragment().getView() != null) {
                // toolbarAction stays null if the parent's view was missing when this view was
                // created, hence this extra check.
                if (toolbarAction != null) {
                    toolbarAction.setVisibility(View.GONE);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nav_clubs_posts, container, false);
        this.context = getContext();
        // The toolbar action is looked up only when the parent fragment and its view exist.
        if (getParentFragment() != null && getParentFragment().getView() != null) {
            toolbarAction = getParentFragment().getView().findViewById(R.id.toolbarAction);
            toolbarAction.setVisibility(View.GONE);
        }
        rvData = view.findViewById(R.id.rvData);
        rvLoading = view.findViewById(R.id.rvLoading);
        rvData.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeContainer = view.findViewById(R.id.swipeContainer);
        if (Theme.isCurrentThemeDark()) {
            swipeContainer.setBackgroundColor(Color.parseColor("#1d2733"));
            rvLoading.setBackgroundColor(Color.parseColor("#1d2733"));
        }else {
            swipeContainer.setBackgroundColor(Color.parseColor("#ffffff"));
            rvLoading.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        rvData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the LinearLayoutManager set on rvData above.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Loads more once the last visible position is within visibleThreshold (10) of the
                // end. With 20 items and position 10 visible, 20 <= 20 requests the next page.
                // isLoading blocks repeats until a response or failure, and isLastLoading stops
                // loading after an empty page.
                if (!isLastLoading && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    isLoading = true;
                    page = page + 1;
                    CcOptions.showTag("XXXXXXXXXXX " + page);
                    getChannelPosts();
                }
            }
        });
        // The overlay stays until the first request's callback hides it.
        rvLoading.setVisibility(View.VISIBLE);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes fillChannelPosts replace the adapter instead of appending.
                page = 1;
                isLastLoading = false;
                getChannelPosts();
            }
        });
        getChannelPosts();
        CcOptions.overrideFonts(context, view);
        return view;
    }


    private void getChannelPosts() {
        // Retrofit runs these callbacks on the Android main thread, so views and the shared flags
        // change on one thread.
        ApplicationLoader.getRestClient().getApi().getChannelsPosts(page).enqueue(new Callback<List<ChannelPost>>() {
            @Override
            public void onResponse(Call<List<ChannelPost>> call, Response<List<ChannelPost>> response) {
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                if (response.isSuccessful()) {
                    // An empty or missing body marks the end of the posts, and scrolling stops
                    // requesting until something clears the flag.
                    if (response.body() == null || response.body().size() == 0) {
                        isLastLoading = true;
                    }
                    isLoading = false;
                    // This holds only the newly loaded page, not the whole list; fillChannelPosts
                    // appends it or starts a new adapter with it.
                    channelPosts = response.body();
                    fillChannelPosts();
                } else {
                    // A failed page is asked for again on the next scroll.
                    isLoading = false;
                    if (page > 1) page--;
                }
            }

            @Override
            public void onFailure(Call<List<ChannelPost>> call, Throwable t) {
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                isLoading = false;
                if (page > 1) page--;
            }
        });
    }

    private void fillChannelPosts() {
        if (getContext() != null) {
            // A null body becomes an empty list, so the adapter is never given null.
            if (channelPosts == null) {
                channelPosts = new LinkedList<>();
            }
            // Page 1 always rebuilds the adapter, which drops older pages after a refresh; it also
            // clears isLastLoading, so an empty first page does not stop later scroll loads.
            if (page == 1 || rvData.getAdapter() == null) {
                isLastLoading = false;
                channelMessageAdapter = new ChannelMessageAdapter(getContext(), channelPosts, false);
                rvData.setAdapter(channelMessageAdapter);
            } else {
                // Later pages are added to the current adapter one post at a time through
                // ChannelMessageAdapter.add.
                for (int i = 0; i < channelPosts.size(); i++) {
                    ChannelPost channelPost = channelPosts.get(i);
                    channelMessageAdapter.add(channelPost);
                }
            }
        }
    }
}
