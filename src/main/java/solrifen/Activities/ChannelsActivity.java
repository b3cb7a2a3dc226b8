/*
 * Shows a paged list of channels, filtered by category chips the user taps. On creation it styles
 * the views for the current theme. Then getData fetches the category list, fillChannelsCategory
 * builds one chip per category, and getChannels loads page 1. getChannels sends the page number
 * and the stored category selection as a comma-joined string, and fillChannels either installs a
 * fresh adapter for page 1 or appends later pages to the existing one. The fields page, isLoading
 * and isLastLoading are shared by the scroll listener, pull-to-refresh, the chip taps and the
 * response callbacks, which together decide when the next page is requested.
 */
package solrifen.Activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;

import solrifen.Adapters.ChannelAdapter;
import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.Channel;
import solrifen.Rest.Models.ChannelCategory;
import solrifen.Rest.Models.ClubChannel;
import solrifen.Utilites.CcOptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelsActivity extends AppCompatActivity {

    MaterialToolbar materialToolBar;
    RelativeLayout rlBody;
    public ChannelAdapter channelAdapter;
    RecyclerView rvData;
    SwipeRefreshLayout swipeContainer;
    RelativeLayout rvLoading;
    LinearLayout llCategories;
    HorizontalScrollView hsCategories;

    /**
     * Holds only the most recently received page, not the whole list. The response callback
     * replaces it and fillChannels hands it to the adapter, which keeps the accumulated rows.
     */
    List<Channel> channelsData = new ArrayList<>();
    /**
     * Replaced by the category list from the home call; fillChannelsCategory makes one chip per
     * entry, in list order.
     */
    List<ChannelCategory> categoriesData = new LinkedList<ChannelCategory>();
    /**
     * One-based page number of the latest request. The scroll listener raises it before asking,
     * refresh and chip taps reset it to 1, and failures lower it again.
     */
    int page = 1;

    /**
     * True from the moment the scroll listener asks for a page until that request's callback runs,
     * so further scroll events send no duplicate request. Only the scroll path sets it.
     */
    boolean isLoading = false;

    /**
     * How many rows before the end the next page is requested. With 30 rows loaded, scrolling
     * until position 20 is the last visible one gives 30 <= 20 + 10 and starts a load.
     */
    private int visibleThreshold = 10;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a page comes back empty or null, which stops scroll paging until a refresh or a
     * chip tap clears it.
     */
    private boolean isLastLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);

        materialToolBar = findViewById(R.id.materialToolBar);
        rvLoading = findViewById(R.id.rvLoading);
        rlBody = findViewById(R.id.rlBody);
        rvData = findViewById(R.id.rvData);
        rvData.setLayoutManager(new LinearLayoutManager(this));
        llCategories = findViewById(R.id.llCategories);
        swipeContainer = findViewById(R.id.swipeContainer);
        hsCategories = findViewById(R.id.hsCategories);

        // Dark and light themes get matching background colors and rounded drawables for the body,
        // toolbar, refresh container, chip strip and list.
        if (Theme.isCurrentThemeDark()) {
            rlBody.setBackgroundColor(Color.parseColor("#1d2733"));
            materialToolBar.setBackgroundColor(Color.parseColor("#1d2733"));
            swipeContainer.setBackgroundColor(Color.parseColor("#1d2733"));
            hsCategories.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_clubs_home_dark));
            rvData.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_clubs_home_dark));
        } else {
            rlBody.setBackgroundColor(Color.parseColor("#ffffff"));
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            swipeContainer.setBackgroundColor(Color.parseColor("#ffffff"));
            hsCategories.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_clubs_home_light));
            rvData.setBackground(ContextCompat.getDrawable(this, R.drawable.radius_clubs_home_light));
        }

        rvData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because onCreate installs a LinearLayoutManager on this list
                // before the listener is added.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                // All three must hold: the end has not been reached, no page is in flight, and the
                // last visible row is within the threshold of the end.
                if (!isLastLoading && !isLoading
                        && totalItemCount <= (lastVisibleItem + (visibleThreshold))) {
                    // The flag is raised before page is incremented and the request is sent, so
                    // the very next onScrolled call already sees a load in progress.
                    isLoading = true;
                    page++;
                    CcOptions.showTag("XXXXXXXXXXX " + page);
                    getChannels();
                }
            }
        });

        // Pull-to-refresh restarts from page 1 with the current category selection; the category
        // chips are not fetched again.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isLastLoading = false;
                getChannels();
            }
        });

        setSupportActionBar(materialToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On Lollipop and later the window draws its own status bar background, so the color set
        // below is used instead of a translucent bar.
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

        // Channels are not requested here directly; getData loads them only after the categories
        // arrive.
        getData();

        // The event carries no parameters, only its name.
        Bundle bundle = new Bundle();
        ApplicationLoader.getFirebaseAnalytics().logEvent("channels_activity", bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's Up arrow closes this screen; other items go to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        //noinspection SimplifiableIfStatement
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the home payload. On a successful reply it stores the categories, builds the chips
     * and then loads the first channel page. The chips come first because fillChannelsCategory can
     * seed the default selection that getChannels reads.
     */
    private void getData() {
        Call<ClubChannel> call = ApplicationLoader.getRestClient().getApi().getClubsHome();
        call.enqueue(new Callback<ClubChannel>() {
            @Override
            public void onResponse(Call<ClubChannel> call, Response<ClubChannel> response) {
                if (response.isSuccessful()) {
                    categoriesData = response.body().getCategories();
                    fillChannelsCategory();
                    getChannels();
                }
            }

            // On a network failure only the loading indicators are cleared; no channel request
            // follows.
            @Override
            public void onFailure(Call<ClubChannel> call, Throwable t) {
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
            }
        });
    }

    /**
     * Shows the loading overlay and requests the current page with the stored selection joined by
     * commas, e.g. [Signals, News] becomes "Signals,News". A null or empty selection sends an
     * empty string.
     */
    private void getChannels() {
        rvLoading.setVisibility(View.VISIBLE);

        List<String> categoryChannelList = CcPreferences.getInstance(this).getCategoryChannelSelect();
        StringBuilder selectedCategories = new StringBuilder();
        if (categoryChannelList != null && categoryChannelList.size() > 0) {
            for (int i = 0; i < categoryChannelList.size(); i++) {
                // The comma is left out only after the last element, so the string has no trailing
                // separator.
                if (categoryChannelList.size() == (i + 1)) {
                    selectedCategories.append(categoryChannelList.get(i));
                } else {
                    selectedCategories.append(categoryChannelList.get(i)).append(",");
                }
            }
        }
        // A reply for a page that a refresh or a category tap has replaced since is dropped.
        int requestedPage = page;
        Call<List<Channel>> call = ApplicationLoader.getRestClient().getApi().getClubsChannels(page, selectedCategories.toString());
        call.enqueue(new Callback<List<Channel>>() {
            @Override
            public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
                if (requestedPage != page) return;
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);

                if (response.isSuccessful()) {
                    // An empty or null body marks the end of the list for scroll paging.
                    if (response.body() == null || response.body().size() == 0) {
                        isLastLoading = true;
                    }
                    isLoading = false;
                    // A null body is stored as it is; fillChannels turns it into an empty list
                    // before use.
                    channelsData = response.body();
                    fillChannels();
                } else {
                    // A failed page is asked for again on the next scroll.
                    isLoading = false;
                    if (page > 1) page--;
                }
            }

            @Override
            public void onFailure(Call<List<Channel>> call, Throwable t) {
                // Same stale-reply check as in onResponse, so a failure of a replaced request
                // changes neither the indicators nor page.
                if (requestedPage != page) return;
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                CcOptions.showTag(t.getMessage());
                isLoading = false;
                // For example, a failed page 3 drops page to 2, so the next threshold crossing
                // asks for 3 again. Page 1 is never lowered to 0.
                if (page > 1) page--;
            }
        });
    }

    /**
     * Clears the chip strip and adds one TextView per category, colored by whether its name is in
     * the stored selection. Each tap calls it again, so the colors follow the new selection.
     */
    private void fillChannelsCategory() {
        if (llCategories.getChildCount() > 0) {
            llCategories.removeAllViews();
        }

        for (int i = 0; i < categoriesData.size(); i++) {
            String category = categoriesData.get(i).getName();
            TextView tvCategory = new TextView(this);
            tvCategory.setText(category);
            tvCategory.setGravity(Gravity.CENTER_VERTICAL);
            tvCategory.setTextSize(12);
            tvCategory.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(6),
                    AndroidUtilities.dp(16), AndroidUtilities.dp(6));
            tvCategory.setText(category);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, AndroidUtilities.dp(8), 0);
            tvCategory.setLayoutParams(layoutParams);

            // When no selection is stored yet, Signals and News are written first so the check
            // below and the next request have a list to read. Once a selection is stored, this
            // branch no longer runs.
            if (CcPreferences.getInstance(ChannelsActivity.this).getCategoryChannelSelect() == null) {
                CcPreferences.getInstance(ChannelsActivity.this).setCategoryChannelSelect("Signals");
                CcPreferences.getInstance(ChannelsActivity.this).setCategoryChannelSelect("News");
            }

            // Selected categories get orange text on a translucent tint of the same color; the
            // rest get the grey pair.
            if (CcPreferences.getInstance(ChannelsActivity.this).getCategoryChannelSelect().contains(category)) {
                tvCategory.setBackgroundColor(Color.parseColor("#1EF49133"));
                tvCategory.setTextColor(Color.parseColor("#f49133"));
            } else {
                tvCategory.setBackgroundColor(Color.parseColor("#1E8a8a8a"));
                tvCategory.setTextColor(Color.parseColor("#8a8a8a"));
            }

            tvCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped name goes to the preferences. Then the chips are rebuilt from the
                    // stored state and paging restarts at page 1, so the list matches the new
                    // selection.
                    CcPreferences.getInstance(ChannelsActivity.this).setCategoryChannelSelect(category);

                    fillChannelsCategory();
                    page = 1;
                    isLastLoading = false;
                    getChannels();
                }
            });
            llCategories.addView(tvCategory);
        }
    }

    /**
     * Page 1, or a list without an adapter yet, gets a new adapter over the received rows,
     * discarding earlier ones. Any later page is appended row by row, e.g. a page 2 of 20 channels
     * adds 20 rows to the existing adapter.
     */
    private void fillChannels() {
        if (channelsData == null) channelsData = new LinkedList<>();

        if (page == 1 || rvData.getAdapter() == null) {
            // This clears any end mark the response handler just set, so an empty page 1 leaves
            // scroll paging enabled.
            isLastLoading = false;
            channelAdapter = new ChannelAdapter(this, channelsData, false);
            rvData.setAdapter(channelAdapter);
        } else {
            for (int i = 0; i < channelsData.size(); i++) {
                Channel channel = channelsData.get(i);
                channelAdapter.add(channel);
            }
        }
    }
}
