/*
 * Shows a paged list of social posts for one symbol, loaded from the REST API. onCreate reads the
 * symbol from the intent or the saved state, sets up the views, the scroll listener and swipe
 * refresh, and then requests page 1. getData sends a request for the current page. Its callback
 * stores that page in channelPosts, and fillData either builds a new adapter or appends the posts
 * to the existing one. The fields page, isLoading and isLastLoading are shared by the scroll
 * listener, the refresh handler and the callbacks, so only one page is requested at a time and a
 * page that fails is retried.
 */
package solrifen.Activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;

import solrifen.Adapters.SocialActivityAdapter;
import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.ChannelPost;
import solrifen.Utilites.CcOptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialActivityActivity extends AppCompatActivity {
    MaterialToolbar materialToolBar;
    RelativeLayout rvLoading;
    RecyclerView rvData;
    public SocialActivityAdapter socialActivityAdapter;
    SwipeRefreshLayout swipeContainer;
    TextView tvNoResults;
    LinearLayout llListIsEmpty;
    /**
     * Holds only the page most recently returned, not the whole list. The adapter accumulates the
     * rows.
     */
    List<ChannelPost> channelPosts = new ArrayList<>();
    String symbol = "";
    /**
     * The page number starts at 1. Scrolling increments it, refresh resets it to 1, and a failed
     * request decrements it.
     */
    int page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_activity);
        // On a fresh launch the symbol comes from the intent's "symbol" extra, or is null when
        // there are no extras. After the activity is recreated, it comes from the value that
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                symbol= null;
            } else {
                symbol = extras.getString("symbol");
            }
        } else {
            symbol= (String) savedInstanceState.getSerializable("symbol");
        }
        materialToolBar = findViewById(R.id.materialToolBar);
        rvLoading = findViewById(R.id.rvLoading);
        rvData = findViewById(R.id.rvData);
        rvData.setLayoutManager(new LinearLayoutManager(this));
        swipeContainer = findViewById(R.id.swipeContainer);
        tvNoResults = findViewById(R.id.tvNoResults);
        tvFreeUser = findViewById(R.id.tvFreeUser);
        llListIsEmpty = findViewById(R.id.llListIsEmpty);

        swipeContainer.setBackground(Theme.getCachedWallpaper());
        if (Theme.isCurrentThemeDark()) {
            materialToolBar.setBackgroundColor(Color.parseColor("#212d3b"));
        } else {
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
        }
        if(CcPreferences.getInstance(this).getUserVipState().equals("free")){
            tvFreeUser.setVisibility(View.VISIBLE);
        }else{
            tvFreeUser.setVisibility(View.GONE);
        }
        llListIsEmpty.setVisibility(View.GONE);
        // The loading panel stays visible until the first callback of getData hides it.
        rvLoading.setVisibility(View.VISIBLE);

        rvData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                    // Example with visibleThreshold 10 and 20 items: a last visible position of 10
                    // gives 20 <= 20, so the next page is requested. At position 9 the test is 20
                    // <= 19, so nothing is requested yet.
                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Load the next page when nearing the end of the list
                    if(!isLastLoading) {
                        if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                            // The flag is set before the request goes out, so further scroll
                            // events during the request don't fire extra loads. Both callbacks
                            // clear it.
                            isLoading = true;
                            page++;

                            CcOptions.showTag("XXXXXXXXXXX " + page);
                            getData();

                        }
                    }


            }
        });
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes fillData build a new adapter, which replaces the rows
                // already shown. Clearing isLastLoading lets scrolling load pages again.
                page = 1;
                isLastLoading = false;
                getData();
            }
        });

        setSupportActionBar(materialToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Theme.isCurrentThemeDark()) {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            } else {
                window.setStatusBarColor(Color.parseColor("#527da3"));
            }
        }

        // By Java string concatenation, a null symbol appears in the title as "null".
        materialToolBar.setTitle("Social Activity" + " - " + symbol);

        getData();


        Bundle bundle = new Bundle();
        ApplicationLoader.getFirebaseAnalytics().logEvent("channels_activity", bundle);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the symbol under the same key that onCreate reads when the activity is recreated.
        outState.putSerializable("symbol", symbol);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's Up arrow closes the activity.
            case android.R.id.home:
               finish();
               return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void getData() {
        // The request uses the value of page at the moment of the call. The scroll listener has
        // already advanced page before it calls this.
        ApplicationLoader.getRestClient().getApi().getChannelSocialActivity(symbol,page).enqueue(new Callback<List<ChannelPost>>() {
            @Override
            public void onResponse(Call<List<ChannelPost>> call, Response<List<ChannelPost>> response) {
                swipeContainer.setRefreshing(false);
                rvLoading.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    // An empty page marks the end, so scrolling stops asking until a refresh.
                    if (response.body() == null || response.body().size() == 0) {
                        isLastLoading = true;
                    }
                    isLoading = false;
                    // The body may be null here. fillData replaces a null list with an empty one.
                    channelPosts = response.body();
                    fillData();


                } else {
                    // A failed page is asked for again on the next scroll.
                    isLoading = false;
                    // The decrement applies only above 1, so page never drops below 1. For
                    // example, if page 3 fails, page goes back to 2, and the next qualifying
                    // scroll asks for 3 again.
                    if (page > 1) page--;
                }
            }

            @Override
            public void onFailure(Call<List<ChannelPost>> call, Throwable t) {
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                isLoading = false;
                // A network failure rolls back the same way. isLastLoading is left as it was.
                if (page > 1) page--;
            }
        });

    }
    private void fillData() {

        if (channelPosts == null) {
            channelPosts = new LinkedList<>();
        }
        // A new adapter is built for page 1, or when no adapter is attached yet. Any later page is
        // appended to the adapter that already exists.
        if (page == 1 || rvData.getAdapter() == null) {
            this.isLastLoading = false;
            this.socialActivityAdapter = new SocialActivityAdapter(this, channelPosts,false);
            rvData.setAdapter(socialActivityAdapter);
        } else {
            // Posts are appended one by one in the order the response gave them.
            for (int i = 0; i < channelPosts.size(); i++) {
                    ChannelPost channelPost = channelPosts.get(i);
                    this.socialActivityAdapter.add(channelPost);

            }
        }
        // The empty-state panel follows the first page: shown when it has no posts, hidden when
        // it has some.
        if (page == 1) {
            if (channelPosts.size() == 0) {
                llListIsEmpty.setVisibility(View.VISIBLE);
                tvNoResults.setText("No information was found about " + symbol + " coin!");
            } else {
                llListIsEmpty.setVisibility(View.GONE);
            }

        }
    }
    /**
     * visibleThreshold is how many positions before the end of the list trigger the next load.
     */
    private int lastVisibleItem, totalItemCount, visibleThreshold = 10;
    private boolean isLoading;
    /**
     * Set when a page comes back empty. It blocks scroll-triggered loads until a refresh clears
     * it.
     */
    private boolean isLastLoading =false;
    TextView tvFreeUser;
}
