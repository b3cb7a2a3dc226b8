/*
 * Builds the clubs channels home screen: an image slider, a rotating notice line, a horizontal
 * trending list, category chips and a filtered channel list. onCreateView binds and themes the
 * views and calls getData. Its home response fills the slides, notices, trending channels and
 * categories in turn, then calls getChannels for the list filtered by the saved category
 * selection. Pull-to-refresh repeats the same chain. A java.util.Timer steps noticeIndex every
 * three seconds on the UI thread, and the notice tap handler reads that index to open the notice
 * on screen.
 */
package solrifen.Fragments.ClubsNav;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.smarteist.autoimageslider.SliderView;

import solrifen.Activities.ChannelsActivity;
import solrifen.Adapters.ChannelAdapter;
import solrifen.Adapters.ChannelHotAdapter;
import solrifen.Adapters.SliderAdapter;
import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.Channel;
import solrifen.Rest.Models.ChannelCategory;
import solrifen.Rest.Models.ChannelNotice;
import solrifen.Rest.Models.ChannelSlide;
import solrifen.Rest.Models.ClubChannel;
import solrifen.Utilites.CcOptions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClubsChannelsFragment extends Fragment {
    SliderView imageSlider;
    SliderAdapter sliderAdapter;
    public ChannelHotAdapter trendingChannelsAdapter;
    RecyclerView rvTrendingChannels;
    RelativeLayout rvLoading;
    TextView tvMoreChannels;
    RelativeLayout rvLoadingChannels;
    public ChannelAdapter channelAdapter;
    RecyclerView rvChannelList;
    View view;
    Context context;
    SwipeRefreshLayout swipeContainer;
    TextSwitcher tsNotices;
    MaterialIconView toolbarAction, btnPortfolioSetting;
    LinearLayout llNotice, llCategories, llRankingList;
    /**
     * Replaced by the server's lists on each successful home response, so each adapter built
     * afterwards shows the newest data.
     */
    List<Channel> trendingData = new ArrayList<>();
    List<Channel> channelsData = new ArrayList<>();
    /**
     * Position in notices of the title now shown in tsNotices; fillNotices resets it to 0 and the
     * timer advances it.
     */
    private int noticeIndex = 0;
    TextView tvChannelTitle;
    MaterialIconView tvMoreChannelsIcon;
    /**
     * Created by startTimerNotice; the null checks in onResume and fillNotices stop a second timer
     * from starting while this one exists.
     */
    private Timer timer;
    /**
     * Empty until the first home response; the timer tick and the tap handler both read it, and
     * getData may swap in a new list between ticks.
     */
    List<ChannelNotice> notices = new LinkedList<>();
    List<ChannelCategory> categoriesData = new LinkedList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The view check skips this before onCreateView has bound toolbarAction; once this
            // page is visible, the parent's shared toolbar action is hidden.
            if (view != null && getParentFragment() != null && getParentFragment().getView() != null) {
                toolbarAction.setVisibility(View.GONE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_nav_clubs_channels, container, false);
        this.context = getContext();
        // The toolbar action lives in the parent fragment's view, so this fragment must be hosted
        // as a child fragment whose parent view already exists when this view is created.
        toolbarAction = getParentFragment().getView().findViewById(R.id.toolbarAction);
        toolbarAction.setVisibility(View.GONE);
        rvLoading = view.findViewById(R.id.rvLoading);
        rvLoadingChannels = view.findViewById(R.id.rvLoadingChannels);
        rvTrendingChannels = view.findViewById(R.id.rvTrendingChannels);
        rvChannelList = view.findViewById(R.id.rvChannelList);
        imageSlider = view.findViewById(R.id.imageSlider);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        tsNotices = view.findViewById(R.id.tsNotices);
        btnPortfolioSetting = view.findViewById(R.id.btnPortfolioSetting);
        llNotice = view.findViewById(R.id.llNotice);
        llCategories = view.findViewById(R.id.llCategories);
        llRankingList = view.findViewById(R.id.llRankingList);
        tvMoreChannels = view.findViewById(R.id.tvMoreChannels);
        tvChannelTitle = view.findViewById(R.id.tvChannelTitle);
        tvMoreChannelsIcon = view.findViewById(R.id.tvMoreChannelsIcon);
        // Both overlays start visible; the home callback hides rvLoading and the channel-list
        // callback hides rvLoadingChannels, on success or failure.
        rvLoading.setVisibility(View.VISIBLE);
        rvLoadingChannels.setVisibility(View.VISIBLE);
        // Trending channels scroll sideways, while the channel list below uses a default vertical
        // manager.
        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        rvTrendingChannels.setLayoutManager(manager);
        rvChannelList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Colors are picked once here from the current theme, so a theme change shows only after
        // the view is rebuilt.
        if (Theme.isCurrentThemeDark()) {
            swipeContainer.setBackgroundColor(Color.parseColor("#1d2733"));
            rvLoading.setBackgroundColor(Color.parseColor("#1d2733"));
            rvLoadingChannels.setBackgroundColor(Color.parseColor("#1d2733"));
            llRankingList.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_dark));
            llNotice.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_dark));
            tvChannelTitle.setTextColor(Color.parseColor("#ffffff"));
            tvMoreChannels.setTextColor(Color.parseColor("#00BCD4"));
            tvMoreChannelsIcon.setColor(Color.parseColor("#00BCD4"));
            btnPortfolioSetting.setColor(Color.parseColor("#fafafa"));
        } else {
            swipeContainer.setBackgroundColor(Color.parseColor("#ffffff"));
            rvLoading.setBackgroundColor(Color.parseColor("#ffffff"));
            rvLoadingChannels.setBackgroundColor(Color.parseColor("#ffffff"));
            llRankingList.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_light));
            llNotice.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_light));
            tvChannelTitle.setTextColor(Color.parseColor("#222222"));
            tvMoreChannels.setTextColor(Color.parseColor("#0066D4"));
            tvMoreChannelsIcon.setColor(Color.parseColor("#0066D4"));
            btnPortfolioSetting.setColor(Color.parseColor("#3A3A3A"));

        }

        //set notice
        tsNotices.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The switcher calls this when the factory is set, to make its two TextViews, so
                // the theme is read at that moment; a single line with an end ellipsis keeps a
                // long title to one row.
                TextView textView = new TextView(getContext());
                if (Theme.isCurrentThemeDark()) {
                    textView.setTextColor(Color.parseColor("#fafafa"));
                } else
                    textView.setTextColor(Color.parseColor("#3A3A3A"));
                textView.setTextSize(12);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.LEFT);
                return textView;
            }
        });
        tvMoreChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, ChannelsActivity.class);
                startActivity(i);
            }
        });
        tsNotices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // noticeIndex is the notice the timer last showed, so a tap opens the
                // visible title. Only the types "url" and "telegram" open anything. A missing
                // handler or a bad link shows the toast instead of crashing.
                if (notices.size() > 0) {
                    try {
                        ChannelNotice notice = notices.get(noticeIndex);
                        if (notice.getType().equals("url")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(notice.getLink()));
                            context.startActivity(intent);
                        } else if (notice.getType().equals("telegram")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(notice.getLink()));
                            intent.setPackage("app.cryptoclub");
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "Can't open url link!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // A refresh reruns the whole home chain, which also refetches the channel list through
        // getChannels.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        // The first load shows only the rvLoading overlay, not the refresh spinner.
        getData();
        CcOptions.overrideFonts(context, view);
        return view;
    }

    private void getData() {
        // Retrofit runs this callback on the Android main thread, so the views are touched
        // directly.
        ApplicationLoader.getRestClient().getApi().getClubsHome().enqueue(new Callback<ClubChannel>() {
            @Override
            public void onResponse(Call<ClubChannel> call, Response<ClubChannel> response) {
                // The overlay and spinner are cleared whatever the outcome; a non-success response
                // leaves the earlier data on screen.
                rvLoading.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Each field is stored before its fill method runs, because fillNotices and
                    // fillChannelsCategory read the fields, not parameters.
                    notices = response.body().getNotices();
                    trendingData = response.body().getHotChannels();
                    fillSlides(response.body().getSlides());
                    fillNotices();
                    fillTrendingChannel();
                    categoriesData = response.body().getCategories();
                    fillChannelsCategory();
                    // getChannels comes last because fillChannelsCategory may seed the stored
                    // category selection that getChannels reads to build its filter.
                    getChannels();
                }
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ClubChannel> call, Throwable t) {
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
            }
        });
    }

    private void startTimerNotice() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the step is posted to the UI thread
                // and is dropped while the fragment has no activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Steps the index and wraps to 0 after the last notice, or when
                                // a refresh left fewer notices. With 3 notices the ticks show 1,
                                // 2, 0, 1, and so on. Any exception, such as a null or empty
                                // list, only skips that tick.
                                if (noticeIndex >= notices.size() - 1) {
                                    noticeIndex = 0;
                                    tsNotices.setText(notices.get(noticeIndex).getTitle());
                                } else {
                                    tsNotices.setText(notices.get(++noticeIndex).getTitle());
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            }
        };
        // First step after 1 s, then every 3 s; the first tick moves on from the title fillNotices
        // set.
        timer.schedule(timerTask, 1000, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This can start the rotation before any notices have loaded; fillNotices then skips
        // starting its own, because timer is already set.
        if (timer == null) {
            startTimerNotice();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer's thread would outlive the fragment, so it ends with it.
        if (timer != null) {
            timer.cancel();
        }
    }

    //Fill data UI
    private void fillChannelsCategory() {
        // Earlier chips are removed so a refresh or a chip tap rebuilds the row instead of adding
        // duplicates.
        if (llCategories.getChildCount() > 0)
            llCategories.removeAllViews();
        for (int i = 0; i < categoriesData.size(); i++) {
            // With no context, as when the fragment is detached, no chips are built.
            if (context != null) {
                String category = categoriesData.get(i).getName();
                TextView textView = new TextView(context);
                textView.setText(category);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextSize(12);
                textView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(6), AndroidUtilities.dp(16), AndroidUtilities.dp(6));
                textView.setText(category);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, AndroidUtilities.dp(8), 0);
                textView.setLayoutParams(params);
                // A null stored selection is seeded by calling setCategoryChannelSelect with
                // "Signals" and then "News" before the contains check below reads it. This runs
                // only when there is at least one category and a context.
                if (CcPreferences.getInstance(context).getCategoryChannelSelect() == null) {
                    CcPreferences.getInstance(context).setCategoryChannelSelect("Signals");
                    CcPreferences.getInstance(context).setCategoryChannelSelect("News");
                }
                // A chip whose name is in the stored selection gets the orange tint and text;
                // every other chip is grey. If the selection holds "News", the News chip is
                // orange.
                if (CcPreferences.getInstance(context).getCategoryChannelSelect().contains(category)) {
                    textView.setBackgroundColor(Color.parseColor("#1EF49133"));
                    textView.setTextColor(Color.parseColor("#f49133"));
                } else {
                    textView.setBackgroundColor(Color.parseColor("#1E8a8a8a"));
                    textView.setTextColor(Color.parseColor("#8a8a8a"));
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chip's name is passed to the stored selection, then every chip is
                        // rebuilt from what the store now holds and the list is refetched, so the
                        // colors and the list follow the same state.
                        CcPreferences.getInstance(context).setCategoryChannelSelect(category);
                        fillChannelsCategory();
                        getChannels();
                    }
                });
                llCategories.addView(textView);
            }
        }
    }

    private void fillTrendingChannel() {
        // A new adapter is built from trendingData on each call; it is skipped while detached.
        if (getContext() != null) {
            trendingChannelsAdapter = new ChannelHotAdapter(getContext(), trendingData, false);
            rvTrendingChannels.setAdapter(trendingChannelsAdapter);
        }
    }

    private void fillChannels() {
        // A new adapter replaces the old one on each call, built from channelsData; it is skipped
        // while detached.
        if (getContext() != null) {
            channelAdapter = new ChannelAdapter(getContext(), channelsData, false);
            rvChannelList.setAdapter(channelAdapter);
        }
    }

    private void getChannels() {
        // The overlay covers the list until this request's callback hides it.
        rvLoadingChannels.setVisibility(View.VISIBLE);
        List<String> categoryChannelSelect = CcPreferences.getInstance(context).getCategoryChannelSelect();
        StringBuilder stringBuilder = new StringBuilder();
        // The stored names are joined with commas and no trailing comma: [Signals, News] gives
        // "Signals,News", one name gives just that name, and a null or empty selection sends an
        // empty string.
        if (categoryChannelSelect != null && categoryChannelSelect.size() > 0) {
            for (int i = 0; i < categoryChannelSelect.size(); i++) {
                if (categoryChannelSelect.size() == (i + 1)) {
                    stringBuilder.append(categoryChannelSelect.get(i));
                } else {
                    stringBuilder.append(categoryChannelSelect.get(i)).append(",");
                }
            }
        }
        // The request always asks for page 1; this list is not paged.
        ApplicationLoader.getRestClient().getApi().getClubsChannels(1, stringBuilder.toString()).enqueue(new Callback<List<Channel>>() {
            @Override
            public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
                rvLoadingChannels.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // The response body replaces channelsData, and fillChannels installs a new
                    // adapter for it.
                    channelsData = response.body();
                    fillChannels();
                }
            }

            @Override
            public void onFailure(Call<List<Channel>> call, Throwable t) {
                rvLoadingChannels.setVisibility(View.GONE);
                // The failure message is passed to CcOptions.showTag; the list keeps what it
                // showed before.
                CcOptions.showTag(t.getMessage());
            }
        });
    }

    private void fillNotices() {
        // A null or empty list hides the whole notice row and leaves any running timer as it is.
        if (notices == null || notices.size() <= 0) {
            llNotice.setVisibility(View.GONE);
            return;
        }
        if (notices.size() > 0) {
            // The first title shows at once and the index is reset, so the next tick moves to the
            // second notice.
            tsNotices.setText(notices.get(0).getTitle());
            noticeIndex = 0;
            if (timer == null) {
                startTimerNotice();
            }
        } else {
            tsNotices.setVisibility(View.GONE);
        }
        llNotice.setVisibility(View.VISIBLE);
    }

    private void fillSlides(List<ChannelSlide> channelSlides) {
        // The slider advances every 5 s once auto-cycle starts.
        imageSlider.setScrollTimeInSec(5); //set scroll delay in seconds :
        imageSlider.startAutoCycle();

        // A new adapter is filled on each call, so a refresh replaces the slides instead of adding
        // to them; channelSlides must be non-null because its size is read.
        sliderAdapter = new SliderAdapter(getContext());
        for (int i = 0; i < channelSlides.size(); i++) {
            sliderAdapter.addItem(channelSlides.get(i));
        }
        imageSlider.setSliderAdapter(sliderAdapter);
    }
}
