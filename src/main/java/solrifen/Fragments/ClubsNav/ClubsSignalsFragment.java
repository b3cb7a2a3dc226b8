/*
 * Shows crypto trading signals in two tabs: a filtered signal list and a paged list of past
 * results with net-profit totals. Filter choices live in CcPreferences; the dialog's checkboxes
 * write them as they change, getSignals reads them back, joins them into comma-separated query
 * values and asks the REST API for page 1, and showFilter turns the same lists into a label. The
 * results tab pages through the API using the page, isLoading and isLastLoading fields, which the
 * scroll listener, the getResults callbacks and fillSignalsResults all read and write.
 * onCreateView must run while the parent fragment already has a view, because it takes the toolbar
 * action button from the parent's layout.
 */
package solrifen.Fragments.ClubsNav;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.checkbox.MaterialCheckBox;

import solrifen.Adapters.SignalAdapter;
import solrifen.Adapters.SignalResultAdapter;
import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.Signal;
import solrifen.Rest.Models.SignalNetResult;
import solrifen.Rest.Models.SignalResult;
import solrifen.Utilites.CcOptions;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Only one of the two lists is visible at a time: switching tabs drops the other tab's adapter and
 * hides its container.
 */
public class ClubsSignalsFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; it stays null until then, which is what
     * setUserVisibleHint checks.
     */
    View view;
    Context context;
    /**
     * Button owned by the parent fragment's layout, not this fragment's; it opens the filter
     * dialog.
     */
    MaterialIconView toolbarAction;

    TextView tvSignals;
    TextView tvResults;

    RecyclerView rvData;
    public SignalAdapter signalAdapter;
    public SignalResultAdapter signalResultsAdapter;
    RelativeLayout rvLoadingSignals;
    LinearLayout llListIsEmptySignals;

    SwipeRefreshLayout swipeContainerSignals;

    SwipeRefreshLayout swipeContainerResults;
    RecyclerView rvDataResults;
    RelativeLayout rvLoadingResults;
    LinearLayout llResults;
    LinearLayout llListIsEmptyResults;

    /**
     * Replaced as a whole by each signals response, never appended to.
     */
    List<Signal> signalsData = new ArrayList<>();

    /**
     * Profit totals from the latest results response, read by fillSignalsResults to fill the four
     * profit labels.
     */
    public SignalNetResult signalNetResult;
    /**
     * Holds only the rows of the most recent page; the results adapter is what accumulates rows
     * across pages.
     */
    List<Signal> signalsResultsData = new ArrayList<>();

    TextView tvTotalProfit;
    TextView tvLastDayProfit;
    TextView tvLastWeekProfit;
    TextView tvLastMonthProfit;


    TextView tvTotalProfitTitle;
    TextView tvLastDayProfitTitle;
    TextView tvLastWeekProfitTitle;
    TextView tvLastMonthProfitTitle;

    /**
     * Set to "signals" or "results" whenever a tab is chosen or the filter is applied.
     */
    String activeView;


    LinearLayout llFilters;
    TextView tvFilter;

    TextView tvFilterSignals2;


    /**
     * Built again each time the filter dialog opens, and the checkbox fields below are looked up
     * again from its custom view.
     */
    MaterialDialog materialDialog;
    LinearLayout llExchanges;
    MaterialCheckBox cbSpot;
    MaterialCheckBox cbLong;
    MaterialCheckBox cbShort;
    MaterialCheckBox cbUSDT;
    MaterialCheckBox cbBTC;
    MaterialCheckBox cbBUSD;
    MaterialCheckBox cbWBNB;


    /**
     * Recomputed on every scroll event of the results list.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * One-based page number of the results request. Tab switch and pull-to-refresh reset it to 1,
     * the scroll listener raises it, and a failed request lowers it again, never below 1.
     */
    int page = 1;
    /**
     * True while a next-page request started by scrolling is in flight, so further scroll events
     * start no other request.
     */
    boolean isLoading = false;
    /**
     * Example: with 30 rows loaded and row 20 the last visible, 30 <= 20 + 10 holds and the next
     * page is asked for; with row 19 visible it does not.
     */
    private int visibleThreshold = 10;
    /**
     * Set when a results page comes back empty, which stops scroll paging until fillSignalsResults
     * rebuilds the list for page 1.
     */
    private boolean isLastLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * When the fragment becomes visible, shows the parent's toolbar button. The view null check
     * matters because toolbarAction is only assigned in onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (view != null) {
                if (getParentFragment() != null && getParentFragment().getView() != null) {
                    toolbarAction.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every lookup below runs against this inflated layout, apart from toolbarAction, which
        // comes from the parent.
        view = inflater.inflate(R.layout.fragment_nav_clubs_signals, container, false);
        context = getContext();

        // Needs the parent fragment to already have its view, or getView() returns null here.
        toolbarAction = getParentFragment().getView().findViewById(R.id.toolbarAction);
        toolbarAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterSignalDialog();
            }
        });


        tvFilter = view.findViewById(R.id.tvFilter);


        tvSignals = view.findViewById(R.id.tvSignals);
        tvResults = view.findViewById(R.id.tvResults);
        rvData = view.findViewById(R.id.rvData);
        swipeContainerSignals = view.findViewById(R.id.swipeContainerSignals);
        rvLoadingSignals = view.findViewById(R.id.rvLoadingSignals);

        llListIsEmptySignals = view.findViewById(R.id.llListIsEmptySignals);

        llFilters = view.findViewById(R.id.llFilters);


        tvFilterSignals2 = view.findViewById(R.id.tvFilterSignals2);




        swipeContainerResults = view.findViewById(R.id.swipeContainerResults);
        rvDataResults = view.findViewById(R.id.rvDataResults);
        llResults = view.findViewById(R.id.llResults);
        llListIsEmptyResults = view.findViewById(R.id.llListIsEmptyResults);
        tvTotalProfit = view.findViewById(R.id.tvTotalProfit);
        tvLastDayProfit = view.findViewById(R.id.tvLastDayProfit);
        tvLastWeekProfit = view.findViewById(R.id.tvLastWeekProfit);
        tvLastMonthProfit = view.findViewById(R.id.tvLastMonthProfit);

        rvLoadingResults = view.findViewById(R.id.rvLoadingResults);

        tvTotalProfitTitle = view.findViewById(R.id.tvTotalProfitTitle);
        tvLastDayProfitTitle = view.findViewById(R.id.tvLastDayProfitTitle);
        tvLastWeekProfitTitle = view.findViewById(R.id.tvLastWeekProfitTitle);
        tvLastMonthProfitTitle = view.findViewById(R.id.tvLastMonthProfitTitle);

        // Initial state: the signals tab is shown with its loading overlay and refresh spinner on,
        // and both stay on until the getSignals callback turns them off.
        swipeContainerResults.setVisibility(View.GONE);
        llListIsEmptySignals.setVisibility(View.GONE);
        llListIsEmptyResults.setVisibility(View.GONE);

        rvLoadingSignals.setVisibility(View.VISIBLE);

        swipeContainerSignals.setRefreshing(true);

        rvData.setLayoutManager(new LinearLayoutManager(getContext()));
        rvDataResults.setLayoutManager(new LinearLayoutManager(getContext()));

        // Backgrounds and title colours follow the app theme. The profit value labels are coloured
        // later, by sign, in fillSignalsResults.
        if (Theme.isCurrentThemeDark()) {
            llResults.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_dark));
            llFilters.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_dark));
            tvFilter.setTextColor(Color.parseColor("#888888"));
            tvTotalProfitTitle.setTextColor(Color.parseColor("#ffffff"));
            tvLastDayProfitTitle.setTextColor(Color.parseColor("#ffffff"));
            tvLastWeekProfitTitle.setTextColor(Color.parseColor("#ffffff"));
            tvLastMonthProfitTitle.setTextColor(Color.parseColor("#ffffff"));

        } else {
            llResults.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_light));
            llFilters.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_light));
            tvFilter.setTextColor(Color.parseColor("#5A5A5A"));
            tvTotalProfitTitle.setTextColor(Color.parseColor("#5A5A5A"));
            tvLastDayProfitTitle.setTextColor(Color.parseColor("#5A5A5A"));
            tvLastWeekProfitTitle.setTextColor(Color.parseColor("#5A5A5A"));
            tvLastMonthProfitTitle.setTextColor(Color.parseColor("#5A5A5A"));

        }

        // The filter label, the second filter text and the toolbar button all open the same
        // dialog.
        tvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterSignalDialog();
            }
        });


        tvFilterSignals2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterSignalDialog();
            }
        });

        // Pull-to-refresh on signals reloads page 1 with the current filter preferences.
        swipeContainerSignals.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSignals();
            }
        });

        // Resetting page to 1 makes fillSignalsResults build a new adapter instead of appending
        // rows to the old one.
        swipeContainerResults.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getResults();
            }
        });

        // Switches to the signals tab. The results adapter is dropped so that a later return to
        // results starts from an empty list.
        tvSignals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeView = "signals";
                signalResultsAdapter = null;
                rvDataResults.setAdapter(null);

                swipeContainerSignals.setVisibility(View.VISIBLE);
                swipeContainerResults.setVisibility(View.GONE);
                getSignals();
                tvSignals.setBackgroundResource(R.drawable.radius_clubs_home_yellow);
                tvSignals.setTextColor(Color.parseColor("#151e27"));
                tvResults.setBackgroundResource(R.drawable.radius_clubs_home_light);
                tvResults.setTextColor(Color.parseColor("#888888"));

                rvLoadingSignals.setVisibility(View.VISIBLE);
                llResults.setVisibility(View.GONE);

            }
        });


        // Switches to the results tab. page is set to 1 before getResults so that the response
        // rebuilds the adapter and clears isLastLoading.
        tvResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeView = "results";
                page = 1;
                signalAdapter = null;
                rvData.setAdapter(null);

                rvData.setVisibility(View.GONE);
                swipeContainerSignals.setVisibility(View.GONE);
                swipeContainerResults.setVisibility(View.VISIBLE);

                getResults();

                tvResults.setBackgroundResource(R.drawable.radius_clubs_home_yellow);
                tvResults.setTextColor(Color.parseColor("#151e27"));
                tvSignals.setBackgroundResource(R.drawable.radius_clubs_home_light);
                tvSignals.setTextColor(Color.parseColor("#888888"));

                rvLoadingResults.setVisibility(View.VISIBLE);

                llResults.setVisibility(View.VISIBLE);

            }
        });


        // Infinite scroll for the results list: loads the next page when the last visible row
        // comes within visibleThreshold rows of the end.
        rvDataResults.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because rvDataResults is given a LinearLayoutManager in
                // onCreateView.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // All three must hold: paging not ended by an empty page, no request in flight,
                // and the end of the list close enough.
                if (!isLastLoading && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {


                    rvLoadingResults.setVisibility(View.VISIBLE);

                    // Set before the request so further scroll events do not queue the same page
                    // again. The response or failure clears it.
                    isLoading = true;
                    page++;
                    getResults();
                    // Logs the page number just requested.
                    CcOptions.showTag(String.valueOf(page));

                }
            }
        });

        // First load of the signals tab; it also seeds default filters if none are stored yet.
        getSignals();
        CcOptions.overrideFonts(context, view);
        return view;
    }


    /**
     * Builds the filter label from the three stored lists, joining each with ", ". Segments follow
     * the order exchanges, types, bases. Example: exchanges [Binance], types [spot, long], bases
     * [BTC] gives "Filtered: Binance, spot, long, BTC". A null or empty list adds an empty
     * segment.
     */
    private void showFilter() {

        List<String> signalBaseSelect = CcPreferences.getInstance(context).getSignalBaseSelect();
        List<String> signalExchangeSelect = CcPreferences.getInstance(context).getSignalExchangeSelect();
        List<String> signalTypeSelect = CcPreferences.getInstance(context).getSignalTypeSelect();


        StringBuilder base = new StringBuilder();
        if (signalBaseSelect != null && signalBaseSelect.size() > 0) {
            // The separator is appended after every element except the last, so a one-element list
            // adds no comma.
            for (int i = 0; i < signalBaseSelect.size(); i++) {
                if (signalBaseSelect.size() == i + 1) {
                    base.append(signalBaseSelect.get(i));
                } else {
                    base.append(signalBaseSelect.get(i)).append(", ");
                }
            }
        }

        StringBuilder exchanges = new StringBuilder();
        if (signalExchangeSelect != null && signalExchangeSelect.size() > 0) {
            for (int i = 0; i < signalExchangeSelect.size(); i++) {
                if (signalExchangeSelect.size() == i + 1) {
                    exchanges.append(signalExchangeSelect.get(i));
                } else {
                    exchanges.append(signalExchangeSelect.get(i)).append(", ");
                }
            }
        }

        StringBuilder types = new StringBuilder();
        if (signalTypeSelect != null && signalTypeSelect.size() > 0) {
            for (int i = 0; i < signalTypeSelect.size(); i++) {
                if (signalTypeSelect.size() == i + 1) {
                    types.append(signalTypeSelect.get(i));
                } else {
                    types.append(signalTypeSelect.get(i)).append(", ");
                }
            }
        }


        tvFilter.setText("Filtered: " + exchanges + ", " + types + ", " + base);

    }


    /**
     * Requests the results page held in page and hands the response to fillSignalsResults.
     * Retrofit delivers these callbacks on the Android main thread, so they can touch the views
     * directly.
     */
    private void getResults() {

        ApplicationLoader.getRestClient().getApi().getSignalsResults(page).enqueue(new Callback<SignalResult>() {
            @Override
            public void onResponse(Call<SignalResult> call, Response<SignalResult> response) {
                // The overlay and spinner are hidden whether the response succeeded or not.
                rvLoadingResults.setVisibility(View.GONE);
                swipeContainerResults.setRefreshing(false);
                if (response.isSuccessful()) {

                    // An empty page marks the end of paging. For page 1, fillSignalsResults clears
                    // the flag again when it rebuilds the adapter.
                    if (response.body().getSignals().size() == 0) {
                        isLastLoading = true;
                    }
                    isLoading = false;
                    // Both fields are overwritten before fillSignalsResults reads them.
                    signalNetResult = response.body().getTotalResults();
                    signalsResultsData = response.body().getSignals();

                    fillSignalsResults();

                } else {
                    // A failed page is asked for again on the next scroll.
                    isLoading = false;
                    if (page > 1) page--;
                }
            }

            @Override
            public void onFailure(Call<SignalResult> call, Throwable t) {
                // Network failure: it rolls back the same way as an unsuccessful response, so the
                // same page is asked for again on the next qualifying scroll.
                CcOptions.showTag(t.getMessage());
                rvLoadingResults.setVisibility(View.GONE);
                swipeContainerResults.setRefreshing(false);
                isLoading = false;
                if (page > 1) page--;
            }
        });

    }

    /**
     * Loads the signals tab. It reads the three filter lists, seeds defaults through the
     * preference setters for any that are missing, joins each list with "," and always requests
     * page 1. The filter label is refreshed before the request is sent.
     */
    private void getSignals() {

        List<String> signalBaseSelect = CcPreferences.getInstance(context).getSignalBaseSelect();
        List<String> signalExchangeSelect = CcPreferences.getInstance(context).getSignalExchangeSelect();
        List<String> signalTypeSelect = CcPreferences.getInstance(context).getSignalTypeSelect();


        // A null list means nothing is stored yet. The defaults are written through the setters
        // and then read back, so the query uses whatever the preferences now hold.
        if (signalBaseSelect == null) {
            CcPreferences.getInstance(context).setSignalBaseSelect("BTC");
            CcPreferences.getInstance(context).setSignalBaseSelect("USDT");
            signalBaseSelect = CcPreferences.getInstance(context).getSignalBaseSelect();
        }

        if (signalExchangeSelect == null) {
            CcPreferences.getInstance(context).setSignalExchangeSelect("Binance");
            signalExchangeSelect = CcPreferences.getInstance(context).getSignalExchangeSelect();
        }

        if (signalTypeSelect == null) {
            CcPreferences.getInstance(context).setSignalTypeSelect("spot");
            CcPreferences.getInstance(context).setSignalTypeSelect("long");
            CcPreferences.getInstance(context).setSignalTypeSelect("short");
            signalTypeSelect = CcPreferences.getInstance(context).getSignalTypeSelect();
        }


        // The query values join with a bare "," rather than the ", " used in the label.
        StringBuilder base = new StringBuilder();
        if (signalBaseSelect != null && signalBaseSelect.size() > 0) {
            for (int i = 0; i < signalBaseSelect.size(); i++) {
                if (signalBaseSelect.size() == i + 1) {
                    base.append(signalBaseSelect.get(i));
                } else {
                    base.append(signalBaseSelect.get(i)).append(",");
                }
            }
        }

        // Exchange names are lowercased only in the query, not in storage or the label. Example:
        // ["Binance"] becomes "binance".
        StringBuilder exchanges = new StringBuilder();
        if (signalExchangeSelect != null && signalExchangeSelect.size() > 0) {
            for (int i = 0; i < signalExchangeSelect.size(); i++) {
                if (signalExchangeSelect.size() == i + 1) {
                    exchanges.append(signalExchangeSelect.get(i).toLowerCase());
                } else {
                    exchanges.append(signalExchangeSelect.get(i).toLowerCase()).append(",");
                }
            }
        }

        StringBuilder types = new StringBuilder();
        if (signalTypeSelect != null && signalTypeSelect.size() > 0) {
            for (int i = 0; i < signalTypeSelect.size(); i++) {
                if (signalTypeSelect.size() == i + 1) {
                    types.append(signalTypeSelect.get(i));
                } else {
                    types.append(signalTypeSelect.get(i)).append(",");
                }
            }
        }

        // Runs after the defaults are seeded, so the label never shows an unseeded filter.
        showFilter();

        // The last argument is a fixed 1: the signals tab loads only the first page and has no
        // scroll paging.
        ApplicationLoader.getRestClient().getApi().getSignals(exchanges.toString(), base.toString(), types.toString(), 1).enqueue(new Callback<List<Signal>>() {
            @Override
            public void onResponse(Call<List<Signal>> call, Response<List<Signal>> response) {
                // The loaders are hidden on any response; an unsuccessful one leaves the current
                // list as it is.
                rvLoadingSignals.setVisibility(View.GONE);
                swipeContainerSignals.setRefreshing(false);
                if (response.isSuccessful()) {

                    signalsData = response.body();
                    fillSignals();

                }
            }

            @Override
            public void onFailure(Call<List<Signal>> call, Throwable t) {
                rvLoadingSignals.setVisibility(View.GONE);
                swipeContainerSignals.setRefreshing(false);
            }
        });

    }

    /**
     * Shows a results page. It builds a new adapter for page 1 or when no adapter is attached, and
     * otherwise appends the page's rows. Then it formats and colours the four profit figures. The
     * getContext check skips all of this when the fragment has been detached before the callback
     * arrives.
     */
    private void fillSignalsResults() {
        if (getContext() != null) {
            rvData.setVisibility(View.GONE);
            rvDataResults.setVisibility(View.VISIBLE);
            // Only an empty first page means there are no results; a later empty page just ends
            // the paging and leaves the rows shown.
            if (page == 1 && signalsResultsData.size() == 0) {
                llListIsEmptyResults.setVisibility(View.VISIBLE);
            } else {
                llListIsEmptyResults.setVisibility(View.GONE);
            }

            // The adapter is null after a switch from the signals tab, so even a later page number
            // starts a fresh list in that case.
            if (rvDataResults.getAdapter() == null || page == 1) {

                // Because this runs after onResponse, an empty first page ends with isLastLoading
                // false, and scrolling can still request page 2.
                isLastLoading = false;

                signalResultsAdapter = new SignalResultAdapter(getContext(), signalsResultsData, false);
                rvDataResults.setAdapter(signalResultsAdapter);
            } else {
                // Rows are added one by one to the existing adapter in the order the server
                // returned them.
                for (int i = 0; i < signalsResultsData.size(); i++) {
                    Signal signal = signalsResultsData.get(i);
                    signalResultsAdapter.add(signal);
                }
            }
            if (signalNetResult != null) {
                // Each figure is first set from CcOptions.decimalFormat with a grouping pattern.
                // The checks below then prefix positive values with "+" and colour every value by
                // its sign.
                tvTotalProfit.setText(CcOptions.decimalFormat(signalNetResult.getNetProfitTotal(), "###,###,###") + "%");
                tvLastDayProfit.setText(CcOptions.decimalFormat(signalNetResult.getNetProfit1d(), "###,###,###") + "%");
                tvLastWeekProfit.setText(CcOptions.decimalFormat(signalNetResult.getNetProfit1w(), "###,###,###") + "%");
                tvLastMonthProfit.setText(CcOptions.decimalFormat(signalNetResult.getNetProfit1M(), "###,###,###") + "%");

                // Positive: "+" prefix and profit colour. Zero: gray. Negative: loss colour,
                // keeping the formatted text with no prefix.
                if (signalNetResult.getNetProfitTotal() > 0) {
                    tvTotalProfit.setText("+" + CcOptions.decimalFormat(signalNetResult.getNetProfitTotal(), "###,###,###") + "%");
                    tvTotalProfit.setTextColor(getResources().getColor(R.color.colorProfit));
                } else {
                    if (signalNetResult.getNetProfitTotal() == 0) {
                        tvTotalProfit.setTextColor(getResources().getColor(R.color.colorGray));
                    } else {
                        tvTotalProfit.setTextColor(getResources().getColor(R.color.colorLoss));
                    }
                }

                if (signalNetResult.getNetProfit1d() > 0) {
                    tvLastDayProfit.setText("+" + CcOptions.decimalFormat(signalNetResult.getNetProfit1d(), "###,###,###") + "%");
                    tvLastDayProfit.setTextColor(getResources().getColor(R.color.colorProfit));

                } else {
                    if (signalNetResult.getNetProfit1d() == 0) {
                        tvLastDayProfit.setTextColor(getResources().getColor(R.color.colorGray));
                    } else {
                        tvLastDayProfit.setTextColor(getResources().getColor(R.color.colorLoss));
                    }
                }

                if (signalNetResult.getNetProfit1w() > 0) {
                    tvLastWeekProfit.setText("+" + CcOptions.decimalFormat(signalNetResult.getNetProfit1w(), "###,###,###") + "%");
                    tvLastWeekProfit.setTextColor(getResources().getColor(R.color.colorProfit));

                } else {
                    if (signalNetResult.getNetProfit1w() == 0) {
                        tvLastWeekProfit.setTextColor(getResources().getColor(R.color.colorGray));
                    } else {
                        tvLastWeekProfit.setTextColor(getResources().getColor(R.color.colorLoss));
                    }

                }

                if (signalNetResult.getNetProfit1M() > 0) {
                    tvLastMonthProfit.setText("+" + CcOptions.decimalFormat(signalNetResult.getNetProfit1M(), "###,###,###") + "%");
                    tvLastMonthProfit.setTextColor(getResources().getColor(R.color.colorProfit));

                } else {
                    if (signalNetResult.getNetProfit1M() == 0) {
                        tvLastMonthProfit.setTextColor(getResources().getColor(R.color.colorGray));
                    } else {
                        tvLastMonthProfit.setTextColor(getResources().getColor(R.color.colorLoss));
                    }
                }
            }
        }
    }

    /**
     * Shows the signals list. Every call builds a new adapter from signalsData, because signals
     * are never paged. It is skipped when the fragment is detached.
     */
    private void fillSignals() {
        if (getContext() != null) {
            rvData.setVisibility(View.VISIBLE);
            rvDataResults.setVisibility(View.GONE);
            if (signalsData.size() == 0) {
                llListIsEmptySignals.setVisibility(View.VISIBLE);
            } else {
                llListIsEmptySignals.setVisibility(View.GONE);
            }
            signalAdapter = new SignalAdapter(getContext(), signalsData, false);
            rvData.setAdapter(signalAdapter);
        }
    }

    /**
     * Opens the filter dialog. Checkboxes start from the stored preferences, and each change calls
     * the matching preference setter right away. The Filter button only switches to the signals
     * tab and reloads; the Close button has no callback of its own.
     */
    private void filterSignalDialog() {

        List<String> signalBaseSelect = CcPreferences.getInstance(context).getSignalBaseSelect();
        List<String> signalExchangeSelect = CcPreferences.getInstance(context).getSignalExchangeSelect();
        List<String> signalTypeSelect = CcPreferences.getInstance(context).getSignalTypeSelect();


        // The dialog is created first and then styled through its builder; the custom view comes
        // from the dialog_signal_filter layout.
        materialDialog = new MaterialDialog.Builder(context).build();
        materialDialog.getBuilder().backgroundColor(Color.parseColor("#1d2733"));
        materialDialog
                .getBuilder()
                .titleColor(Color.parseColor("#cfa016"))
                .contentColor(Color.parseColor("#FFFFFF"))
                .positiveColor(Color.parseColor("#FFFFFF"))
                .negativeColor(Color.parseColor("#FFFFFF"))
                .customView(R.layout.dialog_signal_filter, true)
                .title("Filter Signals")
                .positiveText("Filter")
                .negativeText("Close")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        swipeContainerSignals.setVisibility(View.VISIBLE);
                        swipeContainerResults.setVisibility(View.GONE);

                        activeView = "signals";
                        getSignals();
                        tvSignals.setBackgroundResource(R.drawable.radius_clubs_home_yellow);
                        tvSignals.setTextColor(Color.parseColor("#151e27"));
                        tvResults.setBackgroundResource(R.drawable.radius_clubs_home_light);
                        tvResults.setTextColor(Color.parseColor("#888888"));

                        rvLoadingSignals.setVisibility(View.VISIBLE);
                        llResults.setVisibility(View.GONE);

                    }
                });


        View dialogCustomView = materialDialog.getCustomView();
        // Without a custom view there are no checkboxes to bind, so the dialog is not shown.
        if (dialogCustomView == null) {
            return;
        }
        // The checkbox lookups and bindings below run after show().
        materialDialog.getBuilder().show();


        llExchanges = dialogCustomView.findViewById(R.id.llExchanges);
        cbSpot = dialogCustomView.findViewById(R.id.cbSpot);
        cbLong = dialogCustomView.findViewById(R.id.cbLong);
        cbShort = dialogCustomView.findViewById(R.id.cbShort);
        cbUSDT = dialogCustomView.findViewById(R.id.cbUSDT);
        cbBTC = dialogCustomView.findViewById(R.id.cbBTC);
        cbBUSD = dialogCustomView.findViewById(R.id.cbBUSD);
        cbWBNB = dialogCustomView.findViewById(R.id.cbWBNB);

        // Exchange checkboxes are created in code, so any left from an earlier opening are removed
        // first.
        if (llExchanges.getChildCount() > 0) {
            llExchanges.removeAllViews();
        }

        // Checked states are set before the listeners are attached, so this setup writes nothing
        // to the preferences.
        if (signalBaseSelect.contains("USDT")) {
            cbUSDT.setChecked(true);
        } else {
            cbUSDT.setChecked(false);
        }
        if (signalBaseSelect.contains("BTC")) {
            cbBTC.setChecked(true);
        } else {
            cbBTC.setChecked(false);
        }
        if (signalBaseSelect.contains("BUSD")) {
            cbBUSD.setChecked(true);
        } else {
            cbBUSD.setChecked(false);
        }
        if (signalBaseSelect.contains("WBNB")) {
            cbWBNB.setChecked(true);
        } else {
            cbWBNB.setChecked(false);
        }


        if (signalTypeSelect.contains("spot")) {
            cbSpot.setChecked(true);
        } else {
            cbSpot.setChecked(false);
        }
        if (signalTypeSelect.contains("long")) {
            cbLong.setChecked(true);
        } else {
            cbLong.setChecked(false);
        }
        if (signalTypeSelect.contains("short")) {
            cbShort.setChecked(true);
        } else {
            cbShort.setChecked(false);
        }

        // Each listener passes only its box's fixed value to the type or base setter, whichever
        // way the box changed.
        cbSpot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CcPreferences.getInstance(context).setSignalTypeSelect("spot");
            }
        });

        cbLong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CcPreferences.getInstance(context).setSignalTypeSelect("long");
            }
        });

        cbShort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CcPreferences.getInstance(context).setSignalTypeSelect("short");
            }
        });

        cbUSDT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CcPreferences.getInstance(context).setSignalBaseSelect("USDT");
            }
        });

        cbBTC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CcPreferences.getInstance(context).setSignalBaseSelect("BTC");
            }
        });

        cbBUSD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CcPreferences.getInstance(context).setSignalBaseSelect("BUSD");
            }
        });

        cbWBNB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CcPreferences.getInstance(context).setSignalBaseSelect("WBNB");
            }
        });


        // Adds one checkbox per exchange name, skipping "Favorites". Each takes an equal weight in
        // llExchanges.
        for (int i = 0; i < ApplicationLoader.exchangesNames.length; i++) {
            if (ApplicationLoader.exchangesNames[i].equals("Favorites")) {
                continue;
            }
            // The theme wrapper applies the MyRadioButton style to the new checkbox.
            CheckBox newCheck = new MaterialCheckBox(new ContextThemeWrapper(context, R.style.MyRadioButton));
            newCheck.setText(ApplicationLoader.exchangesNames[i]);
            newCheck.setTextColor(Color.WHITE);
            newCheck.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            // The listener reads the index from this effectively-final copy, because the loop
            // variable itself cannot be captured.
            int finalI = i;

            // The initial state comes from the stored exchange list and is set before the listener
            // is attached, so it is not written back.
            if (signalExchangeSelect.contains(ApplicationLoader.exchangesNames[i])) {
                newCheck.setChecked(true);
            } else {
                newCheck.setChecked(false);
            }

            newCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Looks the exchange name up again by the captured index; the stored name
                    // keeps its original case.
                    CcPreferences.getInstance(context).setSignalExchangeSelect(ApplicationLoader.exchangesNames[finalI]);
                }
            });
            llExchanges.addView(newCheck);
        }


    }
}
