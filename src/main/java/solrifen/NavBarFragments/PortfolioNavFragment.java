/*
 * Shows a portfolio screen that fetches one exchange's spot and futures holdings from the REST
 * API, keeps both lists, and shows the one chosen by two radio buttons in a RecyclerView with USDT
 * and BTC totals. onCreateView binds the views, wires the listeners and starts the first
 * getPortfolio. Every later reload (swipe, menu, exchange chip, demo links, bus event) also goes
 * through getPortfolio. The shared fields exchange and showDemo choose the request, and each
 * response rewrites the lists, info strings and totals before setAdapter rebuilds the adapter. Bus
 * events arrive only between onStart and onStop.
 */
package solrifen.NavBarFragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.MaterialToolbar;

import solrifen.Activities.PortfolioConnectExchangeActivity;
import solrifen.Activities.PortfolioManageExchangeActivity;
import solrifen.Adapters.PortfolioAdapter;
import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.PortfolioCoin;
import solrifen.Rest.Models.PortfolioExchange;
import solrifen.Utilites.CcOptions;
import solrifen.Utilites.MessageEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PortfolioNavFragment extends Fragment {
    View view;
    Context context;
    MaterialToolbar materialToolBar;
    MaterialIconView exchangesSetting;
    RelativeLayout rvBody;
    SwipeRefreshLayout swipeContainer;
    LinearLayout llListIsEmpty;
    LinearLayout llDemoMessage;
    LinearLayout llExchanges;
    TextView tvApiState;
    TextView tvBalanceInUSDT;
    TextView tvBalanceInBTC;
    RelativeLayout rvLoading;
    RecyclerView rvData;
    PortfolioAdapter portfolioAdapter;
    TextView tvConnectNow;
    TextView tvShowDemo;
    TextView tvDeleteDemo;
    TextView tvDemoMode;
    AppCompatRadioButton rbSpot;
    AppCompatRadioButton rbFutures;

    /**
     * portfolio normally points at one of these two lists or at a fresh empty one. Switching tabs
     * swaps the reference without copying, so a tab change needs no network call.
     */
    List<PortfolioCoin> portfolioSpots = new ArrayList<>();
    List<PortfolioCoin> portfolioFutures = new ArrayList<>();
    List<PortfolioCoin> portfolio = new ArrayList<>();
    /**
     * Sent with every request and handed to the adapter. Only an exchange chip tap changes it, so
     * a newly created fragment always starts on this value.
     */
    String exchange = "binance";
    /**
     * Picks the demo endpoint in getPortfolio and is the adapter's demo flag (see setAdapter).
     */
    boolean showDemo = false;
    /**
     * Cleared at the start of each getPortfolio and set when a successful response has a status
     * other than 1. setAdapter reads it only to reveal the connect link and the empty panel;
     * hiding them is left to the tab and response branches.
     */
    boolean showConnectButton = false;
    /**
     * A non-null message from the last successful response means that tab shows the empty panel
     * with this text instead of a list. A null message lets the list show.
     */
    String futureInfo = null;
    String spotInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nav_portfolio, container, false);

        // The fragment is attached while onCreateView runs, so getActivity gives a usable context
        // here for the views, the adapter and preferences.
        context = getActivity();
        materialToolBar = view.findViewById(R.id.materialToolBar);
        exchangesSetting = view.findViewById(R.id.exchangesSetting);
        rvBody = view.findViewById(R.id.rvBody);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        llListIsEmpty = view.findViewById(R.id.llListIsEmpty);
        llDemoMessage = view.findViewById(R.id.llDemoMessage);
        tvApiState = view.findViewById(R.id.tvApiState);
        tvBalanceInUSDT = view.findViewById(R.id.tvBalanceInUSDT);
        tvBalanceInBTC = view.findViewById(R.id.tvBalanceInBTC);
        rvLoading = view.findViewById(R.id.rvLoading);
        tvConnectNow = view.findViewById(R.id.tvConnectNow);
        tvShowDemo = view.findViewById(R.id.tvShowDemo);
        tvDeleteDemo = view.findViewById(R.id.tvDeleteDemo);
        tvDemoMode = view.findViewById(R.id.tvDemoMode);
        llExchanges = view.findViewById(R.id.llExchanges);
        rbSpot = view.findViewById(R.id.rbSpot);
        rbFutures = view.findViewById(R.id.rbFutures);
        rvData = view.findViewById(R.id.rvData);
        // RecyclerView draws nothing until it has a layout manager, so this is set before any
        // adapter is attached.
        rvData.setLayoutManager(new LinearLayoutManager(context));

        // Dark and light themes get different toolbar and background colours. The loading and
        // empty overlays are painted too, so they hide the list underneath.
        if (Theme.isCurrentThemeDark()) {
            materialToolBar.setBackgroundColor(Color.parseColor("#212d3b"));
            rvBody.setBackgroundColor(Color.parseColor("#1d2733"));
            swipeContainer.setBackgroundColor(Color.parseColor("#1d2733"));
            rvLoading.setBackgroundColor(Color.parseColor("#1d2733"));
            llListIsEmpty.setBackgroundColor(Color.parseColor("#1d2733"));
        } else {
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            rvBody.setBackgroundColor(Color.parseColor("#ffffff"));
            swipeContainer.setBackgroundColor(Color.parseColor("#ffffff"));
            rvLoading.setBackgroundColor(Color.parseColor("#ffffff"));
            llListIsEmpty.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Start as loading and empty. The first response hides rvLoading and then picks the empty
        // panel or the list for the chosen tab.
        llListIsEmpty.setVisibility(View.VISIBLE);
        rvLoading.setVisibility(View.VISIBLE);

        tvConnectNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToIntent = new Intent(context, PortfolioConnectExchangeActivity.class);
                startActivity(goToIntent);
            }
        });

        // Leaves demo mode. It clears the stored demo flag, empties all three lists, resets the
        // totals and removes the exchange chips.
        tvDeleteDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CcPreferences.getInstance(context).setPortfolioDemoMode(false);
                showDemo = false;
                portfolioFutures = new ArrayList<>();
                portfolioSpots = new ArrayList<>();
                portfolio = new ArrayList<>();
                // getPortfolio is asynchronous, so setAdapter right after it shows the emptied
                // list at once. The later response then fills in the real account's data.
                getPortfolio();
                setAdapter();
                tvBalanceInUSDT.setText("$0 USDT");
                tvBalanceInBTC.setText("~0.00000000 btc");
                llExchanges.removeAllViews();
            }
        });

        // Only flips the endpoint choice and refetches. The stored demo preference is left
        // unchanged.
        tvShowDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDemo = true;
                getPortfolio();
            }
        });

        // A swipe refetches with the current exchange and demo flag. onResponse and onFailure both
        // stop the spinner.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPortfolio();
            }
        });

        //Spot or Future
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled}
        }, new int[]{
                Color.parseColor("#747474"), //disabled
                Color.parseColor("#cfa016") //enabled
        });
        // Gray when the button is disabled and gold when it is enabled.
        rbSpot.setButtonTintList(colorStateList);//set the color tint list
        rbFutures.setButtonTintList(colorStateList);//set the color tint list
        // Checked before any listener is attached, so no callback runs and setAdapter is not
        // called before data exists.
        rbSpot.setChecked(true);
        // The buttons are kept exclusive by hand. Checking futures unchecks spot, and spot's
        // listener then runs with isChecked false and does nothing, so the two listeners never
        // loop.
        rbFutures.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbSpot.setChecked(false);
                    // Shows the list kept from the last response, then applies the same
                    // info-message rule as onResponse.
                    portfolio = portfolioFutures;
                    if (futureInfo != null) {
                        tvApiState.setText(futureInfo);
                        llListIsEmpty.setVisibility(View.VISIBLE);
                        tvConnectNow.setVisibility(View.GONE);
                    } else {
                        llListIsEmpty.setVisibility(View.GONE);
                        tvConnectNow.setVisibility(View.GONE);
                    }
                    setAdapter();
                }
            }
        });
        // Mirror of the futures listener, using the spot list and spotInfo.
        rbSpot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbFutures.setChecked(false);
                    portfolio = portfolioSpots;
                    if (spotInfo != null) {
                        tvApiState.setText(spotInfo);
                        llListIsEmpty.setVisibility(View.VISIBLE);
                        tvConnectNow.setVisibility(View.GONE);
                    } else {
                        llListIsEmpty.setVisibility(View.GONE);
                        tvConnectNow.setVisibility(View.GONE);
                    }
                    setAdapter();
                }
            }
        });

        // This only attaches the settings-icon click listener. No dialog opens here.
        dialogConnectExchange();

        // On a free plan without an active trial, the saved API key, secret and stored
        // transactions are cleared before the first fetch below.
        String getUserVipState = CcPreferences.getInstance(context).getUserVipState();
        String getUserTrialState = CcPreferences.getInstance(context).getUserTrialState();
        if (getUserVipState.equals("free") && !getUserTrialState.equals("active")) {
            CcPreferences.getInstance(context).setBinanceApiSecret(null);
            CcPreferences.getInstance(context).setBinanceApiKey(null);
            CcPreferences.getInstance(context).removeTransactionPortfolio(null, true);
        }

        // Every fresh view starts outside demo mode, even if the last view had been showing the
        // demo.
        showDemo = false;
        getPortfolio();
        CcOptions.overrideFonts(context, view);
        return view;
    }

    /**
     * The dialog's item order must match the cases in onSelection. Each click builds a new dialog.
     */
    private void dialogConnectExchange() {
        final String[] menuItems = {"Connect Api Exchanges", "Manage Exchanges", "Demo Portfolio"};

        exchangesSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getContext())
                        .backgroundColor(Color.parseColor("#151e27"))
                        .titleColor(Color.parseColor("#cfa016"))
                        .contentColor(Color.parseColor("#FFFFFF"))
                        .title("Exchange")
                        .items(menuItems)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // which is the index into menuItems. Reordering that array means
                                // renumbering these cases.
                                switch (which) {
                                    case 0: {
                                        Intent goToIntent = new Intent(getContext(), PortfolioConnectExchangeActivity.class);
                                        startActivity(goToIntent);
                                    }
                                    break;
                                    case 1: {
                                        Intent goToIntent = new Intent(getContext(), PortfolioManageExchangeActivity.class);
                                        startActivity(goToIntent);
                                    }
                                    break;
                                    // Same effect as the tvShowDemo link: the demo endpoint is
                                    // used for this and later fetches until something resets
                                    // showDemo.
                                    case 2: {
                                        showDemo = true;
                                        getPortfolio();
                                    }
                                    break;
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Fetches the portfolio for the current exchange and redraws the screen from the reply. It
     * hides the demo banner and connect flag first, so they reflect only the new response.
     */
    private void getPortfolio() {
        showConnectButton = false;
        llDemoMessage.setVisibility(View.GONE);
        rvLoading.setVisibility(View.VISIBLE);
        Call<PortfolioExchange> call;
        if (showDemo)
            call = ApplicationLoader.getRestClient().getApi().getPortfolioDemo(exchange);
        else
            call = ApplicationLoader.getRestClient().getApi().getPortfolio(exchange);

        // Retrofit's Android callbacks run on the main thread, which is why the views are touched
        // directly inside them.
        call.enqueue(new Callback<PortfolioExchange>() {
            @Override
            public void onResponse(Call<PortfolioExchange> call, Response<PortfolioExchange> response) {
                try {
                    rvLoading.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    // The banners follow showDemo as it stands when the reply arrives, not when
                    // the request was sent.
                    if (showDemo) {
                        llDemoMessage.setVisibility(View.VISIBLE);
                        tvDemoMode.setVisibility(View.VISIBLE);
                    } else {
                        tvDemoMode.setVisibility(View.GONE);
                        llDemoMessage.setVisibility(View.GONE);
                    }
                    // On an unsuccessful HTTP status only the spinners are hidden. The lists,
                    // totals and chips keep their previous content.
                    if (response.isSuccessful()) {
                        // Status 1 means the data is there. Both lists and both info strings are
                        // stored, so a later tab switch can use them without refetching.
                        if (response.body().getStatus() == 1) {
                            portfolioSpots = response.body().getData().getSpotPortfolio();
                            portfolioFutures = response.body().getData().getFuturesPortfolio();
                            spotInfo = response.body().getData().getSpotInfo();
                            futureInfo = response.body().getData().getFutureInfo();

                            // Only the checked tab's list and message are applied now. The other
                            // tab's are applied when it gets checked.
                            if (rbFutures.isChecked()) {
                                portfolio = response.body().getData().getFuturesPortfolio();
                                if (futureInfo != null) {
                                    tvApiState.setText(futureInfo);
                                    llListIsEmpty.setVisibility(View.VISIBLE);
                                    tvConnectNow.setVisibility(View.GONE);
                                } else {
                                    llListIsEmpty.setVisibility(View.GONE);
                                    tvConnectNow.setVisibility(View.GONE);
                                }
                            } else if (rbSpot.isChecked()) {
                                portfolio = response.body().getData().getSpotPortfolio();
                                if (spotInfo != null) {
                                    tvApiState.setText(spotInfo);
                                    llListIsEmpty.setVisibility(View.VISIBLE);
                                    tvConnectNow.setVisibility(View.GONE);
                                } else {
                                    llListIsEmpty.setVisibility(View.GONE);
                                    tvConnectNow.setVisibility(View.GONE);
                                }
                            }

                            // The USD total is grouped with commas, and the BTC total is formatted
                            // with up to eight decimals and prefixed with "~".
                            tvBalanceInUSDT.setText("$" + CcOptions.decimalFormat(response.body().getData().getTotalBalance().getBalanceInUSDT(), "###,###,###.###"));
                            tvBalanceInBTC.setText("~" + CcOptions.decimalFormat(response.body().getData().getTotalBalance().getBalanceInBTC(), "#.########") + " btc");
                            // The chips are rebuilt on every successful response, so the highlight
                            // follows the exchange that was just loaded.
                            fillAvailableExchanges(response.body().getData().getExchange(), response.body().getData().getAvailableExchanges());
                            setAdapter();
                        } else if (response.body().getStatus() == -1) {
                            portfolio = new ArrayList<>();
                            portfolioFutures = new ArrayList<>();
                            portfolioSpots = new ArrayList<>();
                            tvBalanceInUSDT.setText("$0 USDT");
                            tvBalanceInBTC.setText("~0.00000000 btc");
                            showConnectButton = true;
                            setAdapter();

                            tvApiState.setText(response.body().getTag());
                        } else {
                            portfolio = new ArrayList<>();
                            portfolioFutures = new ArrayList<>();
                            portfolioSpots = new ArrayList<>();
                            tvBalanceInUSDT.setText("$0 USDT");
                            tvBalanceInBTC.setText("~0.00000000 btc");
                            showConnectButton = true;
                            setAdapter();
                        }
                    }
                } catch (Exception e) {
                    portfolio = new ArrayList<>();
                    portfolioFutures = new ArrayList<>();
                    portfolioSpots = new ArrayList<>();
                    tvBalanceInUSDT.setText("$0 USDT");
                    tvBalanceInBTC.setText("~0.00000000 btc");
                    setAdapter();
                }
            }

            @Override
            public void onFailure(Call<PortfolioExchange> call, Throwable t) {
                try {
                    // On a network failure the message is logged and the spinners are stopped.
                    // Everything shown before stays as it was.
                    CcOptions.showTag("x3x3", t.getMessage());
                    rvLoading.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * A new adapter is built on every call, so whichever list portfolio refers to right now is the
     * one displayed.
     */
    private void setAdapter() {
        // The adapter gets the same flag that picked the endpoint.
        // A response may hold a null list. It is replaced so the adapter always gets a list.
        if (portfolio == null)
            portfolio = new LinkedList<>();

        portfolioAdapter = new PortfolioAdapter(context, portfolio, showDemo, exchange);
        rvData.setAdapter(portfolioAdapter);

        // It only ever turns these on. Callers that need them hidden set that themselves before
        // calling.
        if (showConnectButton) {
            tvConnectNow.setVisibility(View.VISIBLE);
            llListIsEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one tappable chip per exchange name and highlights the one matching currentExchange.
     * A null currentExchange would throw at equals; from onResponse, the catch block there handles
     * it.
     */
    private void fillAvailableExchanges(String currentExchange, List<String> availableExchanges) {
        // Earlier chips are removed first, so repeated responses do not stack duplicate rows.
        llExchanges.removeAllViews();
        for (int i = 0; i < availableExchanges.size(); i++) {
            String ex = availableExchanges.get(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(AndroidUtilities.dp(8), 0, 0, 0);

            TextView textView = new TextView(context);
            textView.setText(CcOptions.stringToCapital(ex));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(12);
            // Default look for a chip that is not selected. Only the matching chip is switched to
            // white text on the green background below.
            textView.setTextColor(Color.parseColor("#92CCCCCC"));
            textView.setLayoutParams(params);
            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_gray_light));
            textView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(4), AndroidUtilities.dp(8), AndroidUtilities.dp(4));

            if (currentExchange.equals(ex)) {
                textView.setTextColor(Color.parseColor("#FFFFFF"));
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_green_light));
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the shared exchange and refetches. showDemo is kept, so a chip tap
                    // in demo mode loads that exchange's demo data.
                    exchange = ex;
                    getPortfolio();
                }
            });

            llExchanges.addView(textView);
        }
    }

    /**
     * Registering in onStart and unregistering in onStop keeps the pair balanced. Reload events
     * only arrive while the fragment is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // A reload leaves demo mode and shows the refresh spinner at once. getPortfolio's
        // callbacks then turn it off.
        if (event.getAction().equals("RELOAD_PORTFOLIO")) {
            swipeContainer.setRefreshing(true);
            showDemo = false;
            getPortfolio();
        }
    }

}
