/*
 * Builds a market screen with one swipeable tab per exchange name, a toolbar search panel and
 * controls for sorting and choosing pairs, and stores the user's choices in CcPreferences.
 * Switching tabs, choosing a pair or clicking a sort column changes the stored preference, then
 * either posts an EventBus message for other listeners or redraws the local chip and icon views.
 * Search text is debounced through a Timer: after one second without typing, getMarket runs on the
 * main thread and asks the REST API for matches on the exchange stored as current. Results replace
 * dataListSearch and are shown by onReceivedData through a new MarketAdapter.
 */
package solrifen.NavBarFragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.wang.avi.AVLoadingIndicatorView;

import solrifen.Adapters.MarketAdapter;
import solrifen.Database.CcPreferences;
import solrifen.Fragments.ExchangesNav.ExchangeBinanceFragment;
import solrifen.Fragments.ExchangesNav.ExchangeBybitFragment;
import solrifen.Fragments.ExchangesNav.ExchangeCoinexFragment;
import solrifen.Fragments.ExchangesNav.ExchangeFavoriteFragment;
import solrifen.Fragments.ExchangesNav.ExchangeKucoinFragment;
import solrifen.Rest.Models.MarketCoin;
import solrifen.SocketListeners.CcSocket;
import solrifen.Utilites.CcOptions;
import solrifen.Utilites.CustomTypefaceSpan;
import solrifen.Utilites.MessageEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.greenrobot.eventbus.EventBus;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The views are looked up once in makeMarketView, and every listener reads them through these
 * fields, so makeMarketView must run before any listener can fire.
 */
public class ExchangesNavFragment extends Fragment {
    View view;
    SmartTabLayout smartTabLayout;
    ViewPager viewPager;
    FragmentPagerItems pages;
    FragmentPagerItemAdapter adapter;
    Context context;

    LinearLayout llAppBarSearch;
    LinearLayout llSearchEditBox;
    AVLoadingIndicatorView aviLoading;
    RelativeLayout rlSearchView;
    RelativeLayout rvBody;
    LinearLayout llListIsEmpty;
    EditText etSearch;
    MaterialIconView mvSearchClearText;
    MaterialToolbar materialToolBar;
    RecyclerView rvSearchData;
    LinearLayout llPairs;
    LinearLayout llSearchExchanges;

    LinearLayout llSortByName;
    LinearLayout llSortByVol;
    LinearLayout llSortByPrice;
    LinearLayout llSortByPriceChange;
    TextView tvSearchCancel;

    /**
     * Tracks which panel is showing: true while the search panel covers the tab body. searchView
     * flips it on each call.
     */
    boolean isSearchView = false;
    /**
     * Index-aligned with ApplicationLoader.exchangesNames: the tab loop takes the page class at
     * the same index as the title, so the two arrays must be kept in the same order.
     */
    Class[] exchangesFragments = {
        ExchangeFavoriteFragment.class,
        ExchangeBinanceFragment.class,
        ExchangeBybitFragment.class,
        ExchangeKucoinFragment.class,
        ExchangeCoinexFragment.class
    };
    /**
     * Each lookup or clear replaces this list with a new one rather than changing it in place, and
     * onReceivedData then builds a new adapter over it.
     */
    ArrayList<MarketCoin.Data> dataListSearch = new ArrayList<>();
    public MarketAdapter marketAdapter;

    public ExchangesNavFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_nav_market, container, false);
        // Set before makeMarketView because that method uses context for drawables, preferences
        // and new TextViews.
        context = getActivity();

        makeMarketView();

        // Runs after makeMarketView so that the views built during setup are already part of the
        // tree passed in.
        CcOptions.overrideFonts(context, view);

        return view;
    }

    /**
     * Switches between the search panel and the tab body. Opening the panel focuses the field and
     * shows the keyboard. Closing it drops the focus and hides the keyboard, so no keyboard is
     * left over the body.
     */
    private void searchView() {
        if (isSearchView == true) {
            isSearchView = false;
            rlSearchView.setVisibility(View.GONE);
            rvBody.setVisibility(View.VISIBLE);
            etSearch.clearFocus();
            AndroidUtilities.hideKeyboard(etSearch);
        } else {
            isSearchView = true;
            rlSearchView.setVisibility(View.VISIBLE);
            rvBody.setVisibility(View.GONE);
            etSearch.requestFocus();
            AndroidUtilities.showKeyboard(etSearch);
        }
    }

    private void makeMarketView() {
        viewPager = view.findViewById(R.id.viewPager);
        smartTabLayout = view.findViewById(R.id.viewPagerTab);

        materialToolBar = view.findViewById(R.id.materialToolBar);
        llAppBarSearch = view.findViewById(R.id.llAppBarSearch);
        llSearchEditBox = view.findViewById(R.id.llSearchEditBox);
        rlSearchView = view.findViewById(R.id.rlSearchView);
        aviLoading = view.findViewById(R.id.aviLoading);
        rvBody = view.findViewById(R.id.rvBody);

        etSearch = view.findViewById(R.id.etSearch);
        mvSearchClearText = view.findViewById(R.id.mvSearchClearText);

        llListIsEmpty = view.findViewById(R.id.llListIsEmpty);
        rvSearchData = view.findViewById(R.id.rvSearchData);
        llPairs = view.findViewById(R.id.llExchanges);
        llSearchExchanges = view.findViewById(R.id.llSearchExchanges);

        llSortByName = view.findViewById(R.id.llSortByName);
        llSortByVol = view.findViewById(R.id.llSortByVol);
        llSortByPrice = view.findViewById(R.id.llSortByPrice);
        llSortByPriceChange = view.findViewById(R.id.llSortByPriceChange);
        tvSearchCancel = view.findViewById(R.id.tvSearchCancel);

        if (Theme.isCurrentThemeDark()) {
            materialToolBar.setBackgroundColor(Color.parseColor("#212d3b"));
            smartTabLayout.setBackgroundColor(Color.parseColor("#212d3b"));
            rvBody.setBackgroundColor(Color.parseColor("#1d2733"));
            rlSearchView.setBackgroundColor(Color.parseColor("#212d3b"));
            viewPager.setBackgroundColor(Color.parseColor("#1d2733"));
            llAppBarSearch.setBackgroundColor(Color.parseColor("#212d3b"));
            llSearchEditBox.setBackground(ContextCompat.getDrawable(context, R.drawable.search_radius_bg_dark));
            etSearch.setTextColor(Color.parseColor("#ffffff"));
            etSearch.setHintTextColor(Color.parseColor("#434c5d"));
            tvSearchCancel.setTextColor(Color.parseColor("#cfa016"));

            // ColorStateList takes the first state set that matches, and the empty set matches
            // every state, so the selected entry has to come before it; with the order reversed,
            // the selected tab would never get its own color.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            };

            int[] colors = new int[]{
                    Color.parseColor("#cfa016"),
                    Color.parseColor("#a3aab4")
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);

            smartTabLayout.setDefaultTabTextColor(colorStateList);
            smartTabLayout.setSelectedIndicatorColors(Color.parseColor("#cfa016"));
        } else {
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            smartTabLayout.setBackgroundColor(Color.parseColor("#527da3"));
            rvBody.setBackgroundColor(Color.parseColor("#ffffff"));
            rlSearchView.setBackgroundColor(Color.parseColor("#ffffff"));
            llAppBarSearch.setBackgroundColor(Color.parseColor("#527da3"));
            viewPager.setBackgroundColor(Color.parseColor("#ffffff"));
            llSearchEditBox.setBackground(ContextCompat.getDrawable(context, R.drawable.search_radius_bg_light));
            etSearch.setTextColor(Color.parseColor("#222222"));
            etSearch.setHintTextColor(Color.parseColor("#888888"));
            tvSearchCancel.setTextColor(Color.parseColor("#ffffff"));

            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            };

            int[] colors = new int[]{
                    Color.parseColor("#ffffff"),
                    Color.parseColor("#d5e8f7")
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);

            smartTabLayout.setDefaultTabTextColor(colorStateList);
            smartTabLayout.setSelectedIndicatorColors(Color.parseColor("#ffffff"));
        }

        // Only the search results list needs a layout manager here; the tab pages build their own
        // views.
        rvSearchData.setLayoutManager(new LinearLayoutManager(getContext()));

        /**
         * Show exchange fragments
         */
        pages = new FragmentPagerItems(getContext());

        // For each exchange name, builds one page: a title styled with a medium typeface over its
        // full length, the fragment class at the same index, and a Bundle giving the exchange name
        // and the pair stored when the page was made. A later pair change reaches the pages
        // through the RELOAD_MARKET event, not through this Bundle.
        for (int i = 0; i < ApplicationLoader.exchangesNames.length; i++) {
            String text = ApplicationLoader.exchangesNames[i];
            Class fragment = exchangesFragments[i];

            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new CustomTypefaceSpan("", AndroidUtilities.getTypeface("fonts/rmedium.ttf")), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            Bundle bundle = new Bundle();
            bundle.putString("exchange", text);
            bundle.putString("pair",  CcPreferences.getInstance(context).getCurrentMarketPairTab());

            pages.add(FragmentPagerItem.of(str, fragment, bundle));
        }

        adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages);
        // ViewPager keeps this many pages alive on each side of the current one. With five pages
        // and index 2 selected, pages 0 to 4 all stay alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        smartTabLayout.setViewPager(viewPager);

        /**
         * Set Data
         */
        aviLoading.setVisibility(View.GONE);
        // Before any search, the loader is hidden and the empty-list placeholder is shown.
        llListIsEmpty.setVisibility(View.VISIBLE);

        /**
         * EditText search with delay
         */
        etSearch.addTextChangedListener( new TextWatcher() {
            // One Timer for each watcher. It is replaced when a new lookup is scheduled, because a
            // cancelled java.util.Timer cannot accept new tasks.
            private Timer timer=new Timer();

            @Override
            public void onTextChanged(final CharSequence s, int start, int before,
                                      int count) {
                // Tests the untrimmed text, so a field that holds only a space still shows the
                // clear icon.
                if (s.toString().length() > 0){
                    mvSearchClearText.setVisibility(View.VISIBLE);
                } else {
                    mvSearchClearText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Reads the field instead of the Editable passed in, trimmed as the query is.
                String text = etSearch.getText().toString().trim();
                // remove all list, and drop a lookup still waiting to go out
                if (text.length() <= 1) {
                    // Cancelling here stops a lookup that was scheduled for longer text. Typing
                    // "bt" and then deleting back to "b" within a second sends no request.
                    timer.cancel();
                    dataListSearch = new ArrayList<>();

                    // Shows the emptied list, which also brings back the empty placeholder.
                    onReceivedData();
                } else {
                    aviLoading.setVisibility(View.VISIBLE);
                    llListIsEmpty.setVisibility(View.GONE);

                    // Restarts the one-second wait on every change. Typing "b", "t", "c" in quick
                    // succession cancels the "bt" task, so only one request, for "BTC", goes out
                    // one second after the last key.
                    timer.cancel();
                    timer = new Timer();

                    timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Upper-cased with Locale.ROOT so the device language cannot
                                // change the letters, and trimmed, so " btc " is sent as "BTC".
                                // The lookup runs on the main thread, which owns the views.
                                etSearch.post(() -> getMarket(etSearch.getText().toString().toUpperCase(Locale.ROOT).trim()));
                            }
                        },
                        1000
                    );
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        mvSearchClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged with empty text, which cancels any
                // pending lookup and empties the results.
                etSearch.setText("");
            }
        });

        tvSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the panel first and then clears the field, so the watcher's reset also
                // runs for the panel that was just closed.
                searchView();
                etSearch.setText("");
            }
        });

        materialToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the search menu item is handled; it opens or closes the panel.
                if (item.getItemId() == R.id.menu_search) {
                    searchView();
                }

                return false;
            }
        });

        /**
         * On click change
         */
        smartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Calls offAllExchangeEmitters before storing the new tab's exchange name, so the
                // stored name always follows the visible page.
                CcSocket.offAllExchangeEmitters();
                // Stores the name at the selected index. The search panel's exchange chips read
                // and write this same key.
                CcPreferences.getInstance(context).setCurrentMarketExchangeTab(ApplicationLoader.exchangesNames[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // Restores the last stored exchange tab. If the stored name is not in exchangesNames,
        // indexOf returns -1.
        String exchangeName = CcPreferences.getInstance(ApplicationLoader.applicationContext).getCurrentMarketExchangeTab();
        viewPager.setCurrentItem(Arrays.asList(ApplicationLoader.exchangesNames).indexOf(exchangeName));

        /**
         * Sort
         */
        llSortByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the column is stored here; sort() then reverses the stored direction.
                // Clicking a different column therefore also reverses the direction that was in
                // use before.
                CcPreferences.getInstance(context).setMarketSortName("name");

                sort();
            }
        });

        llSortByVol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CcPreferences.getInstance(context).setMarketSortName("vol");

                sort();
            }
        });

        llSortByPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CcPreferences.getInstance(context).setMarketSortName("price");

                sort();
            }
        });

        llSortByPriceChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CcPreferences.getInstance(context).setMarketSortName("priceChange");

                sort();
            }
        });

        /**
         * Make sort view
         */
        makeSortView();
        /**
         * Make pairs view
         */
        makePairsView();
        /**
         * Make exchanges view
         */
        makeExchangesSearchView();
    }

    /**
     * Resets all eight arrow icons to the same base color, then highlights at most one: the one
     * whose column and direction match the stored sort name and type. A stored type such as "id",
     * which matches none of these checks, leaves every arrow unhighlighted.
     */
    void makeSortView() {
        String sortName = CcPreferences.getInstance(context).getMarketSortName();
        String sortType = CcPreferences.getInstance(context).getMarketSortType();

        iconNameUp = view.findViewById(R.id.iconNameUp);
        iconNameDown = view.findViewById(R.id.iconNameDown);
        iconNameUp.setColor(Color.parseColor("#848d9c"));
        iconNameDown.setColor(Color.parseColor("#848d9c"));

        iconVolUp = view.findViewById(R.id.iconVolUp);
        iconVolDown = view.findViewById(R.id.iconVolDown);
        iconVolUp.setColor(Color.parseColor("#848d9c"));
        iconVolDown.setColor(Color.parseColor("#848d9c"));

        iconPriceUp = view.findViewById(R.id.iconPriceUp);
        iconPriceDown = view.findViewById(R.id.iconPriceDown);
        iconPriceUp.setColor(Color.parseColor("#848d9c"));
        iconPriceDown.setColor(Color.parseColor("#848d9c"));

        iconPriceChangeUp = view.findViewById(R.id.iconPriceChangeUp);
        iconPriceChangeDown = view.findViewById(R.id.iconPriceChangeDown);
        iconPriceChangeUp.setColor(Color.parseColor("#848d9c"));
        iconPriceChangeDown.setColor(Color.parseColor("#848d9c"));

        if (Theme.isCurrentThemeDark()) {
            if (sortName.equals("name") && sortType.equals("ASC")) {
                iconNameUp.setColor(Color.parseColor("#FFFFFF"));
            }
            if (sortName.equals("name") && sortType.equals("DESC")) {
                iconNameDown.setColor(Color.parseColor("#FFFFFF"));
            }

            if (sortName.equals("vol") && sortType.equals("ASC")) {
                iconVolUp.setColor(Color.parseColor("#FFFFFF"));
            }
            if (sortName.equals("vol") && sortType.equals("DESC")) {
                iconVolDown.setColor(Color.parseColor("#FFFFFF"));
            }

            if (sortName.equals("price") && sortType.equals("ASC")) {
                iconPriceUp.setColor(Color.parseColor("#FFFFFF"));
            }
            if (sortName.equals("price") && sortType.equals("DESC")) {
                iconPriceDown.setColor(Color.parseColor("#FFFFFF"));
            }

            if (sortName.equals("priceChange") && sortType.equals("ASC")) {
                iconPriceChangeUp.setColor(Color.parseColor("#FFFFFF"));
            }
            if (sortName.equals("priceChange") && sortType.equals("DESC")) {
                iconPriceChangeDown.setColor(Color.parseColor("#FFFFFF"));
            }
        } else {
            if (sortName.equals("name") && sortType.equals("ASC")) {
                iconNameUp.setColor(Color.parseColor("#000000"));
            }
            if (sortName.equals("name") && sortType.equals("DESC")) {
                iconNameDown.setColor(Color.parseColor("#000000"));
            }

            if (sortName.equals("vol") && sortType.equals("ASC")) {
                iconVolUp.setColor(Color.parseColor("#000000"));
            }
            if (sortName.equals("vol") && sortType.equals("DESC")) {
                iconVolDown.setColor(Color.parseColor("#000000"));
            }

            if (sortName.equals("price") && sortType.equals("ASC")) {
                iconPriceUp.setColor(Color.parseColor("#000000"));
            }
            if (sortName.equals("price") && sortType.equals("DESC")) {
                iconPriceDown.setColor(Color.parseColor("#000000"));
            }

            if (sortName.equals("priceChange") && sortType.equals("ASC")) {
                iconPriceChangeUp.setColor(Color.parseColor("#000000"));
            }
            if (sortName.equals("priceChange") && sortType.equals("DESC")) {
                iconPriceChangeDown.setColor(Color.parseColor("#000000"));
            }
        }
    }

    /**
     * Assigned in makeSortView on each refresh and recolored there; nothing else reads them.
     */
    MaterialIconView iconNameUp;
    MaterialIconView iconNameDown;
    MaterialIconView iconVolUp;
    MaterialIconView iconVolDown;
    MaterialIconView iconPriceUp;
    MaterialIconView iconPriceDown;
    MaterialIconView iconPriceChangeUp;
    MaterialIconView iconPriceChangeDown;

    /**
     * Reverses the stored direction and tells subscribers to re-sort. Because each check compares
     * the sortType read at the start, one call changes the value at most once: "DESC" becomes
     * "ASC", "ASC" becomes "DESC", and "id" becomes "ASC". Any other value leaves the type
     * unchanged, but the event is still posted.
     */
    void sort() {
        String sortName = CcPreferences.getInstance(context).getMarketSortName();
        String sortType = CcPreferences.getInstance(context).getMarketSortType();

        if (sortName != null && sortType != null) {
            if (sortType.equals("id")) {
                CcPreferences.getInstance(context).setMarketSortType("ASC");
            }

            if (sortType.equals("DESC")) {
                CcPreferences.getInstance(context).setMarketSortType("ASC");
            }
            if (sortType.equals("ASC")) {
                CcPreferences.getInstance(context).setMarketSortType("DESC");
            }

            // Posted after the new direction is saved, so subscribers reading the preferences see
            // it; the arrows are redrawn afterwards.
            EventBus.getDefault().post(new MessageEvent("SORT_MARKET"));
            makeSortView();
        }
    }

    /**
     * Rebuilds the pair chips from scratch each time, which is why it starts by removing every
     * child. Only the chip equal to the stored pair gets the highlighted text color and
     * background.
     */
    void makePairsView() {
        llPairs.removeAllViews();

        String selectedPair = CcPreferences.getInstance(context).getCurrentMarketPairTab();

        for (int i = 0; i < ApplicationLoader.exchangesPairs.length; i++) {
            String pair = ApplicationLoader.exchangesPairs[i];

            TextView textView = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Only a right margin is set, which spaces the chips apart in the row.
            layoutParams.setMargins(0, 0, AndroidUtilities.dp(12), 0);

            textView.setText(pair);
            textView.setTextSize(16);

            textView.setPadding(
                    AndroidUtilities.dp(8),
                    AndroidUtilities.dp(4),
                    AndroidUtilities.dp(8),
                    AndroidUtilities.dp(4)
            );
            textView.setLayoutParams(layoutParams);
            textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

            if (selectedPair.equals(pair)) {
                textView.setTextColor(Color.parseColor("#ebecf0"));
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_market_gray2));
            } else {
                textView.setTextColor(Color.parseColor("#848d9c"));
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures this chip's pair. It saves the pair, redraws the chips
                    // so the highlight moves, and then posts RELOAD_MARKET so the listening pages
                    // reload their lists.
                    CcPreferences.getInstance(context).setCurrentMarketPairTab(pair);

                    /**
                     * Make pairs view
                     */
                    makePairsView();
                    /**
                     * Send event, to reload list
                     */
                    EventBus.getDefault().post(new MessageEvent("RELOAD_MARKET", null, null));
                }
            });

            llPairs.addView(textView);
        }
    }

    /**
     * Builds one chip per exchange for the search panel, in the same way as makePairsView, and
     * highlights the chip matching the stored exchange tab.
     */
    void makeExchangesSearchView() {
        llSearchExchanges.removeAllViews();

        final String[] exchanges = ApplicationLoader.exchangesNames;

        String selectedExchange = CcPreferences.getInstance(context).getCurrentMarketExchangeTab();

        for (int i = 0; i < exchanges.length; i++) {
            final String exchange = exchanges[i];

            TextView textView = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(0, 0, AndroidUtilities.dp(12), 0);

            textView.setText(exchange);
            textView.setTextSize(16);

            textView.setPadding(
                    AndroidUtilities.dp(8),
                    AndroidUtilities.dp(4),
                    AndroidUtilities.dp(8),
                    AndroidUtilities.dp(4)
            );
            textView.setLayoutParams(layoutParams);
            textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

            if (selectedExchange.equals(exchange)) {
                textView.setTextColor(Color.parseColor("#ebecf0"));
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_market_gray2));
            } else {
                textView.setTextColor(Color.parseColor("#848d9c"));
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /**
                     * Set exchange
                     */
                    CcPreferences.getInstance(context).setCurrentMarketExchangeTab(exchange);
                    /**
                     * Make exchanges views
                     */
                    makeExchangesSearchView();
                    /**
                     * Search
                     */
                    getMarket(etSearch.getText().toString().toUpperCase(Locale.ROOT).trim());
                }
            });

            llSearchExchanges.addView(textView);
        }
    }

    /**
     * Sends one asynchronous search to the REST API for the stored exchange and hands successful
     * results to onReceivedData. Callers pass a query that is already trimmed and upper-cased.
     */
    void getMarket(String query) {
        // Applies the same rule as the watcher: queries of zero or one character are never sent.
        // For example, "B" returns here, while "BT" goes on.
        if (query.length() <= 1) {
            return;
        }

        // Any exception while toggling the views is caught and ignored, and the request is still
        // sent.
        try {
            aviLoading.setVisibility(View.VISIBLE);
            llListIsEmpty.setVisibility(View.GONE);
        } catch (Exception err) {}

        String exchangeName = CcPreferences.getInstance(context).getCurrentMarketExchangeTab();

        // The exchange name is lower-cased for the request, while the query keeps the upper case
        // set by the caller.
        Call<MarketCoin> call = ApplicationLoader.getRestClient().getApi().getLatestSearch(exchangeName.toLowerCase(), query);
        // Retrofit runs the request in the background and, on Android, calls these methods on the
        // main thread, so they can update views directly.
        call.enqueue(new Callback<MarketCoin>() {
            @Override
            public void onResponse(Call<MarketCoin> call, Response<MarketCoin> response) {
                try {
                    aviLoading.setVisibility(View.GONE);
                    // An unsuccessful response only hides the loader and leaves the previous
                    // results on screen; a reply after the search was cleared is dropped.
                    if (response.isSuccessful() && etSearch.getText().toString().trim().length() > 1) {
                        // Replaces the whole result list with the response data. An exception
                        // here, or anywhere in this block, is caught, so the loader stays hidden
                        // and the old list stays visible.
                        dataListSearch = response.body().getData();
                        onReceivedData();
                    }
                } catch (Exception err) {}
            }

            @Override
            public void onFailure(Call<MarketCoin> call, Throwable t) {
                // A network failure only hides the loader. The empty placeholder, which getMarket
                // hid, stays hidden, and the earlier results stay in the list.
                try {
                    aviLoading.setVisibility(View.GONE);
                } catch (Exception err) {}
            }
        });
    }

    /**
     * Shows dataListSearch. The placeholder appears only when the list has no entries, so clearing
     * the search (an empty list) and a search with no matches look the same.
     */
    private void onReceivedData() {
        rvSearchData.setVisibility(View.VISIBLE);

        aviLoading.setVisibility(View.GONE);

        if (dataListSearch.size() == 0) {
            llListIsEmpty.setVisibility(View.VISIBLE);
        } else {
            llListIsEmpty.setVisibility(View.GONE);
        }
        // A new adapter is created on every call, and the public marketAdapter field is updated to
        // point to it.
        marketAdapter = new MarketAdapter(getContext(), dataListSearch, false);
        rvSearchData.setAdapter(marketAdapter);
    }
}
