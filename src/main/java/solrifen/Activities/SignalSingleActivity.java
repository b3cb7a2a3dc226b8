/*
 * Shows one trading signal, fetched by the id passed in as "payload", and lets the user place a
 * futures order for it on one of their connected exchanges. onCreate binds the views, applies dark
 * or light colours, wires the listeners and calls getData. getData starts two requests in
 * parallel: the signal request fills the signal field and then runs fillSignalData and
 * fillOrderData, and getPortfolio sets exchange and availableBalance and rebuilds the exchange
 * choices. The order button reads the shared fields signal, exchange, availableBalance,
 * costOfTrade, leverage and takeProfitType. It checks them in a fixed sequence and, after the user
 * confirms, sends everything through addExchangeOrder.
 */
package solrifen.Activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.nostra13.universalimageloader.core.ImageLoader;

import solrifen.Database.CcPreferences;
import solrifen.Dialogs.LoadingDialog;
import solrifen.Rest.Models.EchoMessage;
import solrifen.Rest.Models.PortfolioExchange;
import solrifen.Rest.Models.Signal;
import solrifen.Utilites.CcOptions;

import java.io.File;
import java.util.Arrays;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in the fields below. The network callbacks write them and the button and
 * spinner listeners read them, all on the main thread.
 */
public class SignalSingleActivity extends AppCompatActivity {

    /**
     * Shown only while the order request is in flight; both the success and the failure callback
     * of that request dismiss it.
     */
    LoadingDialog loadingdialog;
    /**
     * Signal id sent to getSignalSingle. It is read from the launch intent's "payload" extra, or
     * from the saved state after recreation, and onSaveInstanceState writes it back under the same
     * key.
     */
    String payload = null;
    /**
     * Null until the first successful signal response, and replaced on every later one. Listeners
     * that can fire before the response arrives check it for null first.
     */
    Signal signal = null;

    TextView tvBuy;
    TextView tvStopLoss;
    TextView tvExchange;
    TextView tvDate;
    TextView tvState;
    TextView tvSignalType;
    TextView tvName;
    TextView tvBase;
    LinearLayout llCoinActivity;
    TextView tvPrice;
    TextView tvProfitRealtime;
    TextView tvProfitMax;
    TextView tvStateInfo;
    TextView tvTarget1;
    TextView tvTarget2;
    TextView tvTarget3;
    TextView tvTarget4;
    TextView tvTarget5;
    TextView tvTarget6;
    AppCompatButton btnOrder;
    MaterialToolbar materialToolBar;
    SwipeRefreshLayout swipeContainer;
    LinearLayout rlItem;
    RelativeLayout rvLoading;
    RelativeLayout rvBody;
    RelativeLayout rlFreeUserView;
    ImageView ivSymbolImage;

    /**
     * Either "auto" or "single", set by the two mode radio buttons. It stays null until one of
     * them is checked, and the order handler then falls back to "auto".
     */
    String takeProfitType = null;

    //orders
    LinearLayout rlOrderBox;
    LinearLayout llOrderChangeType;
    TextView tvTradeSymbol;
    TextView tvTradePair;
    TextView tvTradeCost;
    TextView tvTradeAvailable;
    EditText etTradeAmount;
    EditText etTradePrice;
    EditText etTradeStopLoss;
    MaterialSpinner spOrderChangePosition;
    MaterialSpinner spOrderChangeType;
    LinearLayout llExchanges;
    TextView tvOrderAttention;
    EditText etTradePosition;

    RelativeLayout rlExchangeInfo;
    RelativeLayout rvLoadingExchange;

    LinearLayout llTakeProfitStrategyInfo;
    RadioGroup rgAllStrategies;
    RadioGroup rgAllStrategiesManual;
    AppCompatRadioButton rbTradeStrategy1;
    AppCompatRadioButton rbTradeStrategy2;
    AppCompatRadioButton rbTradeStrategy3;
    AppCompatRadioButton rbTradeStrategy4;
    AppCompatRadioButton rbTradeStrategy5;

    AppCompatRadioButton rbTradeStrategySingle1;
    AppCompatRadioButton rbTradeStrategySingle2;
    AppCompatRadioButton rbTradeStrategySingle3;
    AppCompatRadioButton rbTradeStrategySingle4;
    AppCompatRadioButton rbTradeStrategySingle5;

    AppCompatRadioButton rbTradeStrategyAuto;
    AppCompatRadioButton rbTradeStrategySingle;

    /**
     * Null on the first portfolio request. It is then set from the exchange the server reports, or
     * from the exchange radio button the user checks, and it is sent with the order. The order is
     * refused while it is still null.
     */
    String exchange = null;
    /**
     * Exchange names for which auto mode is switched off and single mode is forced. They are
     * matched by exact, case-sensitive string equality through Arrays.asList(...).contains.
     */
    String[] notSupportAutoStrategy = new String[] {"coinex"};
    LinearLayout llAmount;
    LinearLayout llPosition;
    LinearLayout llPrice;
    LinearLayout llStopLoss;
    TextView tvStrategyNote;

    LinearLayout llSelectExchange;
    TextView tvSelectExchange;
    LinearLayout llBuyAt;

    TextView tvSetOrderTitle;
    MaterialIconView tvSetOrderTitleIcon;

    /**
     * Starts at 10 to match the spinner's initial index 1 ("10x"). Only the leverage spinner
     * changes it, and it is sent unchanged with the order.
     */
    int leverage = 10;
    MaterialIconView tvOrderBalanceRefresh;
    /**
     * Free futures balance in USDT from the latest successful portfolio response. It is 0 until
     * one arrives, and 0 blocks the order.
     */
    double availableBalance = 0;
    /**
     * Last parsed trade amount. Both the amount watcher and the leverage spinner write it, and the
     * order handler compares it against availableBalance.
     */
    float costOfTrade = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before every findViewById below, or the lookups return null.
        setContentView(R.layout.activity_signal_single);

        // Bound to this activity; it is used only by the order confirmation flow.
        loadingdialog = new LoadingDialog(this);

        materialToolBar = findViewById(R.id.materialToolBar);
        swipeContainer = findViewById(R.id.swipeContainer);
        rlItem = findViewById(R.id.rlItem);
        rvLoading =  findViewById(R.id.rvLoading);
        rvBody =  findViewById(R.id.rvBody);
        rlFreeUserView =  findViewById(R.id.rlFreeUserView);
        ivSymbolImage = findViewById(R.id.ivSymbolImage);

        //top information
        tvName = findViewById(R.id.tvName);
        tvBase =  findViewById(R.id.tvBase);
        tvSignalType = findViewById(R.id.tvSignalType);
        tvPrice = findViewById(R.id.tvPrice);
        tvProfitRealtime = findViewById(R.id.tvProfitRealtime);
        tvBuy = findViewById(R.id.tvBuy);
        tvStopLoss = findViewById(R.id.tvStopLoss);
        tvExchange = findViewById(R.id.tvExchange);
        tvDate = findViewById(R.id.tvDate);
        tvState = findViewById(R.id.tvState);
        tvProfitMax = findViewById(R.id.tvProfitMax);
        tvStateInfo = findViewById(R.id.tvStateInfo);
        tvTarget1 = findViewById(R.id.tvTarget1);
        tvTarget2 = findViewById(R.id.tvTarget2);
        tvTarget3 = findViewById(R.id.tvTarget3);
        tvTarget4 = findViewById(R.id.tvTarget4);
        tvTarget5 = findViewById(R.id.tvTarget5);
        tvTarget6 = findViewById(R.id.tvTarget6);
        tvStrategyNote = findViewById(R.id.tvStrategyNote);
        tvSetOrderTitle = findViewById(R.id.tvSetOrderTitle);
        tvSetOrderTitleIcon = findViewById(R.id.tvSetOrderTitleIcon);

        //order
        tvTradeSymbol = findViewById(R.id.tvTradeSymbol);
        tvTradePair = findViewById(R.id.tvTradePair);
        tvTradeAvailable = findViewById(R.id.tvTradeAvailable);
        tvTradeCost = findViewById(R.id.tvTradeCost);
        tvOrderAttention = findViewById(R.id.tvOrderAttention);
        etTradePosition = findViewById(R.id.etTradePosition);
        etTradeAmount = findViewById(R.id.etTradeAmount);
        etTradePrice = findViewById(R.id.etTradePrice);
        etTradeStopLoss = findViewById(R.id.etTradeStopLoss);
        rgAllStrategies = findViewById(R.id.rgAllStrategies);
        rgAllStrategiesManual = findViewById(R.id.rgAllStrategiesManual);

        rbTradeStrategy1 = findViewById(R.id.rbTradeStrategy1);
        rbTradeStrategy2 = findViewById(R.id.rbTradeStrategy2);
        rbTradeStrategy3 = findViewById(R.id.rbTradeStrategy3);
        rbTradeStrategy4 = findViewById(R.id.rbTradeStrategy4);
        rbTradeStrategy5 = findViewById(R.id.rbTradeStrategy5);

        rbTradeStrategySingle1 = findViewById(R.id.rbTradeStrategySingle1);
        rbTradeStrategySingle2 = findViewById(R.id.rbTradeStrategySingle2);
        rbTradeStrategySingle3 = findViewById(R.id.rbTradeStrategySingle3);
        rbTradeStrategySingle4 = findViewById(R.id.rbTradeStrategySingle4);
        rbTradeStrategySingle5 = findViewById(R.id.rbTradeStrategySingle5);

        rbTradeStrategyAuto = findViewById(R.id.rbTradeStrategyAuto);
        rbTradeStrategySingle = findViewById(R.id.rbTradeStrategySingle);
        btnOrder = findViewById(R.id.btnOrder);
        rlOrderBox = findViewById(R.id.rlOrderBox);
        llCoinActivity = findViewById(R.id.llCoinActivity);
        llExchanges =  findViewById(R.id.llExchanges);
        llOrderChangeType = findViewById(R.id.llOrderChangeType);
        llTakeProfitStrategyInfo = findViewById(R.id.llTakeProfitStrategyInfo);
        tvOrderBalanceRefresh = findViewById(R.id.tvOrderBalanceRefresh);
        rlExchangeInfo = findViewById(R.id.rlExchangeInfo);
        rvLoadingExchange = findViewById(R.id.rvLoadingExchange);
        llAmount = findViewById(R.id.llAmount);
        llPosition = findViewById(R.id.llPosition);
        llPrice = findViewById(R.id.llPrice);
        llStopLoss = findViewById(R.id.llStopLoss);
        llSelectExchange = findViewById(R.id.llSelectExchange);
        tvSelectExchange = findViewById(R.id.tvSelectExchange);
        llBuyAt = findViewById(R.id.llBuyAt);

        // Refetches the portfolio for the currently selected exchange. This reloads the free
        // balance and rebuilds the exchange radio buttons.
        tvOrderBalanceRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPortfolio();
            }
        });

        llTakeProfitStrategyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explanation dialog only. cancelable(false) means only the Ok button closes it,
                // and the ratios quoted in its text are fixed prose that does not read the
                // strategy buttons.
                new MaterialDialog.Builder(SignalSingleActivity.this)
                        .backgroundColor(Color.parseColor("#1d2733"))
                        .titleColor(Color.parseColor("#ffa200"))
                        .contentColor(Color.parseColor("#FFFFFF"))
                        .positiveColor(Color.parseColor("#FFFFFF"))
                        .negativeColor(Color.parseColor("#FFFFFF"))
                        .cancelable(false)
                        .title("Take Profit Strategy")
                        .content("The take-profit strategy will determine how the amount will be divided between the take-profit targets by default when creating a trade.\n\nFor example: when the price reached the first target, 60% of the trade amount will be take-profit, when the price reached the second target, 25% of the trade amount will be take-profit, when the price reached the third target, 10% of the trade amount will be take-profit and when the price reached the fourth target, 5% of the trade amount will be take-profit.")
                        .positiveText("Ok")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })

                        .show();
            }
        });


        // The item order and the selected index 1 line up with the leverage field's initial 10.
        // Changing either one means changing the other so that the first order sends the leverage
        // shown on screen.
        spOrderChangePosition = findViewById(R.id.spOrderChangePosition);
        spOrderChangePosition.setItems("5x", "10x", "15x", "20x");
        spOrderChangePosition.setSelectedIndex(1);
        spOrderChangePosition.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The leverage stays at its old value when the spinner changes before the signal
                // has loaded; the user only sees a toast.
                if(signal == null){
                    Toast.makeText( SignalSingleActivity.this,"Signal not valid!", Toast.LENGTH_SHORT).show();
                    return;
                }

                try{
                    // Leverage is parsed by stripping non-digits, so "15x" becomes 15. It updates
                    // whether or not an amount has been entered yet.
                    leverage = Integer.parseInt(spOrderChangePosition.getText().toString().replaceAll("[^0-9]", ""));
                    if(etTradeAmount.getText().length() == 0){
                        return;
                    }

                    // The cost label is refreshed from the amount field with no leverage factor.
                    // With an amount of "25" and "20x" selected, costOfTrade becomes 25.0 and the
                    // label reads "Cost: $25.0 ...".
                    costOfTrade = Float.parseFloat(etTradeAmount.getText().toString());
                    tvTradeCost.setText("Cost: $" + costOfTrade + " (This is the exact amount deducted from your balance)");
                }catch (Exception e){
                }
            }
        });

        // Opens the coin detail screen for this signal's coin. It does nothing but show a toast
        // while the signal or its coin is missing.
        llCoinActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(signal == null || signal.getCoin() == null){
                    Toast.makeText( SignalSingleActivity.this,"Signal not found!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The coin object is passed to CoinActivity as a JSON string in the "coin" extra,
                // so the receiver has to parse it with a matching model.
                String coinString = new Gson().toJson(signal.getCoin());
                Intent intent = new Intent(SignalSingleActivity.this, CoinActivity.class);
                intent.putExtra("coin", coinString);
                startActivity(intent);
            }
        });

        // Only afterTextChanged does any work. It runs on every edit, including edits made by
        // code.
        etTradeAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // An empty field returns before parsing, so costOfTrade and the cost label
                    // keep whatever the previous non-empty text produced.
                    if(etTradeAmount.getText().length() == 0){
                        return;
                    }

                    // A parse failure, such as from "1.2.3", throws into the empty catch and
                    // leaves costOfTrade and the label as they were.
                    costOfTrade = Float.parseFloat(etTradeAmount.getText().toString());
                    tvTradeCost.setText("Cost: $" + costOfTrade + " (This is the exact amount deducted from your balance)");
                }catch (Exception e){
                }
            }
        });

        // "Limit" is preselected. The label shown is read from the spinner text when the order is
        // sent, so the listener does not store anything.
        spOrderChangeType = findViewById(R.id.spOrderChangeType);
        spOrderChangeType.setItems("Limit", "Market");
        spOrderChangeType.setSelectedIndex(0);
        spOrderChangeType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                if(item.equals("Market")){

                }else{

                }
            }
        });

        // The theme is checked once here, and each card, input, strategy button and spinner gets
        // the matching dark or light drawable and text colour. Both branches must cover the same
        // views, or a view keeps its layout default in one theme.
        if(Theme.isCurrentThemeDark()){
            rlItem.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.radius_clubs_home_dark));
            rlOrderBox.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.radius_clubs_home_dark));
            rvLoading.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.radius_clubs_home_dark));
            rvBody.setBackgroundColor(Color.parseColor("#1d2733"));
            materialToolBar.setBackgroundColor(Color.parseColor("#212d3b"));
            tvName.setTextColor(Color.parseColor("#FFFFFF"));
            tvStateInfo.setTextColor(Color.parseColor("#FFFFFF"));
            tvSetOrderTitle.setTextColor(Color.parseColor("#FFFFFF"));
            tvSetOrderTitleIcon.setColor(Color.parseColor("#FFFFFF"));

            rbTradeStrategy1.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            rbTradeStrategy1.setTextColor(Color.parseColor("#D5D5D5"));

            rbTradeStrategy2.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            rbTradeStrategy2.setTextColor(Color.parseColor("#D5D5D5"));

            rbTradeStrategy3.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            rbTradeStrategy3.setTextColor(Color.parseColor("#D5D5D5"));

            rbTradeStrategy4.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            rbTradeStrategy4.setTextColor(Color.parseColor("#D5D5D5"));

            rbTradeStrategy5.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            rbTradeStrategy5.setTextColor(Color.parseColor("#D5D5D5"));

            rbTradeStrategySingle1.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            rbTradeStrategySingle1.setTextColor(Color.parseColor("#D5D5D5"));

            rbTradeStrategySingle2.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            rbTradeStrategySingle2.setTextColor(Color.parseColor("#D5D5D5"));

            rbTradeStrategySingle3.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            rbTradeStrategySingle3.setTextColor(Color.parseColor("#D5D5D5"));

            rbTradeStrategySingle4.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            rbTradeStrategySingle4.setTextColor(Color.parseColor("#D5D5D5"));

            rbTradeStrategySingle5.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            rbTradeStrategySingle5.setTextColor(Color.parseColor("#D5D5D5"));

            llPosition.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            spOrderChangePosition.setBackgroundColor(Color.parseColor("#29313c"));
            spOrderChangePosition.setArrowColor(Color.parseColor("#ffffff"));
            etTradePosition.setTextColor(Color.parseColor("#D5D5D5"));

            llOrderChangeType.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            spOrderChangeType.setBackgroundColor(Color.parseColor("#29313c"));
            spOrderChangeType.setArrowColor(Color.parseColor("#ffffff"));

            llAmount.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            tvTradeSymbol.setTextColor(Color.parseColor("#D5D5D5"));

            llPrice.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));
            tvTradePair.setTextColor(Color.parseColor("#D5D5D5"));

            llStopLoss.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_dark));

            // In the dark theme the exchange selector uses a different card drawable from the
            // other inputs; the light branch uses the plain input background for it.
            llSelectExchange.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.radius_clubs_home_dark2));
            tvSelectExchange.setTextColor(Color.parseColor("#D5D5D5"));

            llBuyAt.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.radius_bg_signal_gray_dark));
        }else{
            rlItem.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.radius_clubs_home_light));
            rlOrderBox.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.radius_clubs_home_light));
            rvLoading.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.radius_clubs_home_light));
            rvBody.setBackgroundColor(Color.parseColor("#ffffff"));
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            tvName.setTextColor(Color.parseColor("#222222"));
            tvStateInfo.setTextColor(Color.parseColor("#222222"));
            tvSetOrderTitle.setTextColor(Color.parseColor("#222222"));
            tvSetOrderTitleIcon.setColor(Color.parseColor("#222222"));

            rbTradeStrategy1.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            rbTradeStrategy1.setTextColor(Color.parseColor("#424242"));

            rbTradeStrategy2.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            rbTradeStrategy2.setTextColor(Color.parseColor("#424242"));

            rbTradeStrategy3.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            rbTradeStrategy3.setTextColor(Color.parseColor("#424242"));

            rbTradeStrategy4.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            rbTradeStrategy4.setTextColor(Color.parseColor("#424242"));

            rbTradeStrategy5.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            rbTradeStrategy5.setTextColor(Color.parseColor("#424242"));

            rbTradeStrategySingle1.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            rbTradeStrategySingle1.setTextColor(Color.parseColor("#424242"));

            rbTradeStrategySingle2.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            rbTradeStrategySingle2.setTextColor(Color.parseColor("#424242"));

            rbTradeStrategySingle3.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            rbTradeStrategySingle3.setTextColor(Color.parseColor("#424242"));

            rbTradeStrategySingle4.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            rbTradeStrategySingle4.setTextColor(Color.parseColor("#424242"));

            rbTradeStrategySingle5.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            rbTradeStrategySingle5.setTextColor(Color.parseColor("#424242"));

            etTradePosition.setTextColor(Color.parseColor("#424242"));
            llPosition.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            spOrderChangePosition.setBackgroundColor(Color.parseColor("#E8E8E8"));
            spOrderChangePosition.setArrowColor(Color.parseColor("#616161"));

            llOrderChangeType.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            spOrderChangeType.setBackgroundColor(Color.parseColor("#E8E8E8"));
            spOrderChangeType.setArrowColor(Color.parseColor("#616161"));

            llAmount.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            tvTradeSymbol.setTextColor(Color.parseColor("#424242"));

            llPrice.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            tvTradePair.setTextColor(Color.parseColor("#424242"));

            llStopLoss.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));

            llSelectExchange.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.input_radius_bg_light));
            tvSelectExchange.setTextColor(Color.parseColor("#424242"));

            llBuyAt.setBackground(ContextCompat.getDrawable(SignalSingleActivity.this, R.drawable.radius_bg_signal_gray_light));
        }

        //extras
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                payload= null;
            } else {
                payload= extras.getString("payload");
            }
        } else {
            payload= (String) savedInstanceState.getSerializable("payload");
        }

        // The overlay stays up until the first response or failure from either request; the signal
        // callbacks and the portfolio callbacks all hide it.
        rvLoading.setVisibility(View.VISIBLE);

        // Pull-to-refresh reruns both requests. Both the signal and the portfolio callbacks stop
        // the refresh indicator, whichever finishes first.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() { getData(); }
        });

        setSupportActionBar(materialToolBar);

        // getSupportActionBar is non-null only because setSupportActionBar was just called. The up
        // arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Status and navigation bar colours can only be set from API 21. Clearing the
        // translucent-status flag is needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if(Theme.isCurrentThemeDark()){
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                window.setNavigationBarColor(Color.parseColor("#151e27"));
                // Visibility 0 clears any light-bar flag, so the system bar icons draw light on
                // the dark bars.
                window.getDecorView().setSystemUiVisibility(0);
            }else{
                window.setStatusBarColor(Color.parseColor("#517da2"));
                window.setNavigationBarColor(Color.parseColor("#f0f0f0"));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }

        //Firebase Analytics
        Bundle firebaseBundle = new Bundle();
        // Logs one event with an empty parameter bundle each time the screen is created, including
        // after a rotation.
        ApplicationLoader.getFirebaseAnalytics().logEvent("signal_notification_activity", firebaseBundle);

        //Data: set order
        rbTradeStrategyAuto.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbTradeStrategySingle1.setChecked(false);
                    rbTradeStrategySingle2.setChecked(false);
                    rbTradeStrategySingle3.setChecked(false);
                    rbTradeStrategySingle4.setChecked(false);
                    rbTradeStrategySingle5.setChecked(false);

                    rbTradeStrategy1.setChecked(false);
                    rbTradeStrategy2.setChecked(false);
                    rbTradeStrategy3.setChecked(false);
                    rbTradeStrategy4.setChecked(false);
                    rbTradeStrategy5.setChecked(false);

                    rbTradeStrategySingle.setChecked(false);

                    rgAllStrategies.setVisibility(View.VISIBLE);
                    rgAllStrategiesManual.setVisibility(View.GONE);

                    takeProfitType = "auto";
                }
            }
        });

        // Mirror of the auto handler. It is also triggered from getPortfolio when an exchange in
        // notSupportAutoStrategy is active, which clears any percentage choice.
        rbTradeStrategySingle.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbTradeStrategySingle1.setChecked(false);
                    rbTradeStrategySingle2.setChecked(false);
                    rbTradeStrategySingle3.setChecked(false);
                    rbTradeStrategySingle4.setChecked(false);
                    rbTradeStrategySingle5.setChecked(false);

                    rbTradeStrategy1.setChecked(false);
                    rbTradeStrategy2.setChecked(false);
                    rbTradeStrategy3.setChecked(false);
                    rbTradeStrategy4.setChecked(false);
                    rbTradeStrategy5.setChecked(false);

                    rbTradeStrategyAuto.setChecked(false);

                    rgAllStrategies.setVisibility(View.GONE);
                    rgAllStrategiesManual.setVisibility(View.VISIBLE);

                    takeProfitType = "single";
                }
            }
        });

        // Starts the signal and portfolio requests; the order button only works usefully once both
        // have answered.
        getData();

        // Each check runs only while no earlier check has failed, so the dialog shows the message
        // of the first rule broken. The sequence is signal, subscription, signal type and state,
        // reached targets, strategy, exchange, balance, amount, cost, then stop loss.
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isError = false;
                String msgError = "";

                //check if signal is not null
                if(signal == null){
                    isError = true;
                    msgError = "Signal is not valid!";
                }

                if(!isError){
                    // The subscription state comes from local preferences, not from the signal.
                    // Its exact value "free" blocks ordering.
                    if(CcPreferences.getInstance(SignalSingleActivity.this).getUserVipState().equals("free")){
                        isError = true;
                        msgError = "You are a free user, Please buy subscription!";
                    }
                }

                if(!isError){
                    // The same condition hides the order box in fillOrderData. It is rechecked
                    // here because the button handler uses the latest signal, which a refresh may
                    // have changed.
                    if(signal.getSignalType().equals("spot") || signal.isStopLossReached() || !signal.getState().equals("active")){
                        isError = true;
                        msgError = "Is not possible to set order for this signal!";
                    }
                }

                if(!isError){
                    // Any reached target blocks the order, which matches the warning fillOrderData
                    // shows.
                    if(signal.getTargetReachedNumber() > 0){
                        isError = true;
                        msgError = "This signal already target reached, and is not possible to set order!";
                    }
                }

                if(!isError){
                    // At least one of the ten percentage or single-target buttons must be checked.
                    // Checking only a mode button is not enough.
                    if(!rbTradeStrategy1.isChecked() && !rbTradeStrategy2.isChecked() && !rbTradeStrategy3.isChecked() && !rbTradeStrategy4.isChecked()  && !rbTradeStrategy5.isChecked()
                        && !rbTradeStrategySingle1.isChecked() && !rbTradeStrategySingle2.isChecked() && !rbTradeStrategySingle3.isChecked() && !rbTradeStrategySingle4.isChecked()  && !rbTradeStrategySingle5.isChecked()){
                        isError = true;
                        msgError = "Please chose your Take Profit Strategy!";
                    }
                }

                if(!isError) {
                    if (exchange == null) {
                        isError = true;
                        msgError = "Please select your exchange!";
                    }
                }

                if(!isError) {
                    if (availableBalance == 0) {
                        isError = true;
                        msgError = "Your account balance is insufficient!";
                    }
                }

                if(!isError) {
                    // An empty field, or an amount of 0, is no amount: the last parsed value does
                    // not count once the field is cleared.
                    if (etTradeAmount.getText().length() == 0 || costOfTrade <= 0) {
                        isError = true;
                        msgError = "Please enter amount.";
                    }
                }

                if(!isError) {
                    // costOfTrade is the entered amount itself with no leverage factor. An amount
                    // of 50 against a free balance of 40 is rejected at any leverage.
                    if (costOfTrade > availableBalance) {
                        isError = true;
                        msgError = "The transaction cost is greater than your account balance.\n\nYour Cost: $" + costOfTrade;
                    }
                }

                // Read here only to test for emptiness; the confirmation callback reads the field
                // again, so the value that is sent is taken when the user confirms.
                String stopLoss = etTradeStopLoss.getText().toString();
                if(!isError) {
                    if (stopLoss.isEmpty()) {
                        isError = true;
                        msgError = "Please enter stop loss.";
                    }
                }


                // The error dialog ends the click. Returning here means no confirmation dialog and
                // no request.
                if(isError){
                    new MaterialDialog.Builder(SignalSingleActivity.this)
                            .backgroundColor(Color.parseColor("#1d2733"))
                            .titleColor(Color.parseColor("#ff0000"))
                            .contentColor(Color.parseColor("#FFFFFF"))
                            .positiveColor(Color.parseColor("#FFFFFF"))
                            .negativeColor(Color.parseColor("#FFFFFF"))
                            .cancelable(false)
                            .title("\u274C" + " Order")
                            .content(msgError)
                            .positiveText("Ok")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                }
                            })

                            .show();

                    return;
                }

                // The auto-mode split of the amount across targets in percent, and each array sums
                // to 100. Checks run in button order, so if several were checked the last one
                // wins. When only a single-target button is checked this stays empty and is sent
                // as "[]".
                int[] percents = new int[]{};
                if(rbTradeStrategy1.isChecked()){
                    percents = new int[]{100};
                }

                if(rbTradeStrategy2.isChecked()){
                    percents = new int[]{80,20};
                }

                if(rbTradeStrategy3.isChecked()){
                    percents = new int[]{60, 30, 10};
                }

                if(rbTradeStrategy4.isChecked()) {
                    percents = new int[]{50, 30, 15, 5};
                }

                if(rbTradeStrategy5.isChecked()){
                    percents = new int[]{40, 35, 15, 10};
                }

                // The target number, from 1 to 5, for single mode. It stays 0 when an auto
                // percentage button was chosen, and it is sent together with percents.
                int singleLimit = 0;
                if(rbTradeStrategySingle1.isChecked()){
                    singleLimit = 1;
                }

                if(rbTradeStrategySingle2.isChecked()){
                    singleLimit = 2;
                }

                if(rbTradeStrategySingle3.isChecked()){
                    singleLimit = 3;
                }

                if(rbTradeStrategySingle4.isChecked()) {
                    singleLimit = 4;
                }

                if(rbTradeStrategySingle5.isChecked()){
                    singleLimit = 5;
                }

                // Null only when neither mode button was ever checked.
                if(takeProfitType == null){
                    takeProfitType = "auto";
                }

                // Copies are needed because the anonymous callback below can only capture
                // effectively final locals.
                int finalSingleLimit = singleLimit;
                int[] finalPercents = percents;
                // Confirmation step. "Close" just dismisses, and nothing is sent until "Yes".
                new MaterialDialog.Builder(SignalSingleActivity.this)
                        .backgroundColor(Color.parseColor("#1d2733"))
                        .titleColor(Color.parseColor("#ffa200"))
                        .contentColor(Color.parseColor("#FFFFFF"))
                        .positiveColor(Color.parseColor("#FFFFFF"))
                        .negativeColor(Color.parseColor("#FFFFFF"))
                        .title("Set Order")
                        .content("Are you sure want to set this order?")
                        .positiveText("Yes")
                        .negativeText("Close")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                loadingdialog.startLoadingDialog();

                                Gson gson = new Gson();
                                String signalId = signal.get_id();
                                String signalType = signal.getSignalType();
                                // The order type is the spinner label, "Limit" or "Market". The
                                // amount is the raw field text, not the parsed costOfTrade.
                                String orderType = spOrderChangeType.getText().toString();
                                String amount = etTradeAmount.getText().toString();
                                // The price is the text of the price field as prefilled by
                                // fillOrderData, which is every buy value joined by " - ", unless
                                // the user edited it.
                                String price = etTradePrice.getText().toString();
                                // The split is serialised as a JSON array, for example strategy 3
                                // becomes "[60,30,10]".
                                String targets = gson.toJson(finalPercents);
                                String stopLoss = etTradeStopLoss.getText().toString();

                                // Arguments go in the order the API method declares them. Exchange
                                // and leverage are the field values at the moment of confirmation.
                                ApplicationLoader.getRestClient().getApi().addExchangeOrder(exchange, signalId, signalType, leverage, orderType, amount, price, stopLoss, targets, takeProfitType, finalSingleLimit).enqueue(new Callback<EchoMessage>() {
                                    @Override
                                    public void onResponse(Call<EchoMessage> call, final Response<EchoMessage> response) {
                                        loadingdialog.dismissDialog();

                                        // Only status 1 counts as placed. Any other status shows
                                        // the server's data text as an error and leaves the screen
                                        // open so the user can try again.
                                        if (response.isSuccessful()) {
                                            if(response.body().getStatus() == 1){
                                                new MaterialDialog.Builder(SignalSingleActivity.this)
                                                        .backgroundColor(Color.parseColor("#1d2733"))
                                                        .titleColor(Color.parseColor("#48ff00"))
                                                        .contentColor(Color.parseColor("#FFFFFF"))
                                                        .positiveColor(Color.parseColor("#FFFFFF"))
                                                        .negativeColor(Color.parseColor("#FFFFFF"))
                                                        .cancelable(false)
                                                        .title("\u2705" + " Order")
                                                        .content(response.body().getData())
                                                        .positiveText("Ok")
                                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                                // The tag is split on "_", and only a two-part
                                                                // result opens the order detail screen. For example
                                                                // "abc_123" opens order "123", while a tag with no
                                                                // "_" or with two of them skips navigation. Either
                                                                // way this screen then finishes.
                                                                if(response.body().getTag() != null) {
                                                                    String[] orderIdSplit = response.body().getTag().split("_");
                                                                    if (orderIdSplit.length == 2) {
                                                                        String orderExchange = orderIdSplit[0];
                                                                        String orderId = orderIdSplit[1];

                                                                        Intent intent = new Intent(SignalSingleActivity.this, ExchangeOrderSingleActivity.class);
                                                                        intent.putExtra("orderId", orderId);
                                                                        startActivity(intent);
                                                                    }
                                                                }

                                                                finish();
                                                            }
                                                        })
                                                        .show();
                                            }else{
                                                new MaterialDialog.Builder(SignalSingleActivity.this)
                                                        .backgroundColor(Color.parseColor("#1d2733"))
                                                        .titleColor(Color.parseColor("#ff0000"))
                                                        .contentColor(Color.parseColor("#FFFFFF"))
                                                        .positiveColor(Color.parseColor("#FFFFFF"))
                                                        .negativeColor(Color.parseColor("#FFFFFF"))
                                                        .cancelable(false)
                                                        .title("\u274C" + " Order")
                                                        .content(response.body().getData())
                                                        .positiveText("Ok")
                                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                                            }
                                                        })

                                                        .show();
                                            }
                                        } else {
                                            // An HTTP error status gets a generic toast; the body
                                            // is not read.
                                            Toast.makeText(SignalSingleActivity.this, "Set order not successfully!", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<EchoMessage> call, Throwable t) {
                                        loadingdialog.dismissDialog();
                                        // Network or parsing failure: the loading dialog is closed
                                        // first so the toast is not hidden behind it.
                                        Toast.makeText(SignalSingleActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Starts the portfolio and signal requests together. Their responses can arrive in either
     * order, and each one updates only its own part of the screen.
     */
    private void getData(){
        getPortfolio();
        ApplicationLoader.getRestClient().getApi().getSignalSingle(payload).enqueue(new Callback<Signal>() {
            @Override
            public void onResponse(Call<Signal> call, Response<Signal> response) {
                // Hide the overlay and stop the refresh before checking success, so an error
                // status does not leave the spinner running.
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                if (response.isSuccessful()) {
                    // An unsuccessful response skips this, so the previous signal, if any, stays
                    // on screen and in use.
                    signal = response.body();
                    fillSignalData();
                    fillOrderData();

                    // Name and base are joined without a separator, so a name "ABC" with base
                    // "XYZ" gives the title "Signal: ABCXYZ".
                    materialToolBar.setTitle("Signal: " + signal.getName() + signal.getBase());
                }
            }

            @Override
            public void onFailure(Call<Signal> call, Throwable t) {
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                Toast.makeText(SignalSingleActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Renders the signal card from the signal field. When isUserAccess is false the buy range,
     * stop loss, name, base, type and target values are masked with "n/a" or "****", while price,
     * exchange, date and state still show.
     */
    private void fillSignalData(){
        boolean isAccess = signal.isUserAccess();

        // Joins the buy values with " - " and no trailing separator, for example three values a,
        // b, c become "a - b - c".
        StringBuilder buySB = new StringBuilder();
        for (int i = 0; i < signal.getBuys().length; i++) {
            if (signal.getBuys().length == (i + 1)) {
                buySB.append(signal.getBuys()[i]);
            } else {
                buySB.append(signal.getBuys()[i]);
                buySB.append(" - ");
            }
        }
        if(isAccess) {
            tvBuy.setText(buySB);
        } else{
            tvBuy.setText("n/a");
        }

        if(isAccess) {
            // The stop loss and each target are formatted through the signal with the
            // name-plus-base pair, the same string used in the title.
            tvStopLoss.setText(signal.getFormatTarget(signal.getStopLoss(), signal.getName() + signal.getBase()));
            tvName.setText(signal.getName());
            tvBase.setText(signal.getBase());
        } else {
            tvStopLoss.setText("n/a");
            tvName.setText("****");
            tvBase.setText("****");
        }

        // The current price is shown whether or not the user has access.
        tvPrice.setText(signal.getFormatPrice(true));


        if(isAccess) {
            tvProfitRealtime.setText("(" + signal.getProfitRealTime() + "%)");
        } else{
            tvProfitRealtime.setVisibility(View.GONE);
        }
        // The exchange is upper-cased for display, and this is the only place the signal's own
        // exchange is shown.
        tvExchange.setText(signal.getExchange().toUpperCase());

        // Raw type text first. The three branches below replace it for "spot", "long" and "short",
        // and any other type keeps this raw text and the default colour.
        tvSignalType.setText(signal.getSignalType());
        if(signal.getSignalType().equals("spot")) {
            if(isAccess) {
                tvSignalType.setText(" - " + signal.getSignalType().toUpperCase());
            }else{
                tvSignalType.setText("n/a");
            }
            tvSignalType.setTextColor(Color.parseColor("#03A9F4"));
        }

        if(signal.getSignalType().equals("long")) {
            if(isAccess) {
                tvSignalType.setText(" - " + signal.getSignalType().toUpperCase() + " (" + signal.getLeverage() + "x)");
            }else{
                tvSignalType.setText("n/a");
            }
            tvSignalType.setTextColor(Color.parseColor("#CDDC39"));
        }
        if(signal.getSignalType().equals("short")) {
            if(isAccess) {
                tvSignalType.setText(" - " + signal.getSignalType().toUpperCase() + " (" + signal.getLeverage() + "x)");
            }else{
                tvSignalType.setText("n/a");
            }
            tvSignalType.setTextColor(Color.parseColor("#9C27B0"));
        }

        // Up to six target rows. Row n is shown when there are at least n targets and hidden
        // otherwise, so a seventh target or later is never displayed.
        if(signal.getTargets().length >= 1) {
            if(isAccess) {
                tvTarget1.setText(signal.getFormatTarget(signal.getTargets()[0], signal.getName() + signal.getBase()));
            } else{
                tvTarget1.setText("n/a");
            }
            tvTarget1.setVisibility(View.VISIBLE);
        }else{
            tvTarget1.setVisibility(View.GONE);
        }

        if(signal.getTargets().length >= 2) {
            if(isAccess) {
                tvTarget2.setText(signal.getFormatTarget(signal.getTargets()[1], signal.getName() + signal.getBase()));
            } else{
                tvTarget2.setText("n/a");
            }
            tvTarget2.setVisibility(View.VISIBLE);
        }else{
            tvTarget2.setVisibility(View.GONE);
        }

        if(signal.getTargets().length >= 3) {
            if(isAccess) {
                tvTarget3.setText(signal.getFormatTarget(signal.getTargets()[2], signal.getName() + signal.getBase()));
            } else{
                tvTarget3.setText("n/a");
            }
            tvTarget3.setVisibility(View.VISIBLE);
        }else{
            tvTarget3.setVisibility(View.GONE);
        }

        if(signal.getTargets().length >= 4) {
            if(isAccess) {
                tvTarget4.setText(signal.getFormatTarget(signal.getTargets()[3], signal.getName() + signal.getBase()));
            } else{
                tvTarget4.setText("n/a");
            }
            tvTarget4.setVisibility(View.VISIBLE);
        }else{
            tvTarget4.setVisibility(View.GONE);
        }

        if(signal.getTargets().length >= 5) {
            if(isAccess) {
                tvTarget5.setText(signal.getFormatTarget(signal.getTargets()[4], signal.getName() + signal.getBase()));
            } else{
                tvTarget5.setText("n/a");
            }
            tvTarget5.setVisibility(View.VISIBLE);
        }else{
            tvTarget5.setVisibility(View.GONE);
        }

        if(signal.getTargets().length >= 6) {
            if(isAccess) {
                tvTarget6.setText(signal.getFormatTarget(signal.getTargets()[5], signal.getName() + signal.getBase()));
            } else{
                tvTarget6.setText("n/a");
            }
            tvTarget6.setVisibility(View.VISIBLE);
        }else{
            tvTarget6.setVisibility(View.GONE);
        }

        //highlight reached targets
        if(signal.getTargetReachedNumber() >= 1){
            tvTarget1.setBackgroundResource(R.drawable.radius_bg_signal_green);
        }else{
            if(Theme.isCurrentThemeDark()){
                tvTarget1.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            }else{
                tvTarget1.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }

        }

        if(signal.getTargetReachedNumber() >= 2){
            tvTarget2.setBackgroundResource(R.drawable.radius_bg_signal_green);
        }else{
            if(Theme.isCurrentThemeDark()){
                tvTarget2.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            }else{
                tvTarget2.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }

        if(signal.getTargetReachedNumber() >= 3){
            tvTarget3.setBackgroundResource(R.drawable.radius_bg_signal_green);
        }else{
            if(Theme.isCurrentThemeDark()){
                tvTarget3.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            }else{
                tvTarget3.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }

        if(signal.getTargetReachedNumber() >= 4){
            tvTarget4.setBackgroundResource(R.drawable.radius_bg_signal_green);
        }else{
            if(Theme.isCurrentThemeDark()){
                tvTarget4.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            }else{
                tvTarget4.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }

        if(signal.getTargetReachedNumber() >= 5){
            tvTarget5.setBackgroundResource(R.drawable.radius_bg_signal_green);
        }else{
            if(Theme.isCurrentThemeDark()){
                tvTarget5.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            }else{
                tvTarget5.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }

        if(signal.getTargetReachedNumber() >= 6){
            tvTarget6.setBackgroundResource(R.drawable.radius_bg_signal_green);
        }else{
            if(Theme.isCurrentThemeDark()){
                tvTarget6.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            }else{
                tvTarget6.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }

        // A reached stop loss is red, otherwise the theme's gray, and it is reset on every fill
        // just like the targets.
        if(signal.isStopLossReached()){
            tvStopLoss.setBackgroundResource(R.drawable.radius_bg_signal_red);
        }else{
            if(Theme.isCurrentThemeDark()){
                tvStopLoss.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            }else{
                tvStopLoss.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }

        // Realtime profit colour follows the sign: above 0, exactly 0, or below 0.
        if(signal.getProfitRealTime() > 0){
            tvProfitRealtime.setTextColor(Color.parseColor("#2ebd85"));
        }else if(signal.getProfitRealTime() == 0){
            tvProfitRealtime.setTextColor(Color.parseColor("#818181"));
        }else{
            tvProfitRealtime.setTextColor(Color.parseColor("#f6465d"));
        }

        // Runs after the type branches so that, without access, the masked type text is always
        // gray whatever the type colour was.
        if(!isAccess) {
            tvSignalType.setTextColor(Color.parseColor("#818181"));
        }

        tvDate.setText(signal.getAgo());
        tvState.setText("(" + signal.getState() + ")");
        tvProfitMax.setText(signal.getProfitMax() + "%");
        tvStateInfo.setText(signal.getStateInfo());

        // A maximum profit of exactly 0 is gray; any other value, negative included, gets the
        // positive colour.
        if(signal.getProfitMax() == 0){
            tvProfitMax.setTextColor(Color.parseColor("#818181"));
        }else{
            tvProfitMax.setTextColor(Color.parseColor("#2ebd85"));
        }

        // The subscription overlay covers the card only for users without access. Tapping it opens
        // the packages screen, and the listener is set again on each fill.
        if(isAccess) {
            rlFreeUserView.setVisibility(View.GONE);
        }else{
            rlFreeUserView.setVisibility(View.VISIBLE);
        }
        rlFreeUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignalSingleActivity.this, VipPackagesActivity.class);
                startActivity(intent);
            }
        });

        //symbol image
        setImage(signal.getLogo());
    }

    /**
     * Prefills the order box from the signal. The box is hidden by the same rule the order button
     * enforces, and the position, symbol, price and stop loss fields are filled or masked
     * according to isUserAccess.
     */
    private void fillOrderData(){
        boolean isAccess = signal.isUserAccess();

        if(signal.getSignalType().equals("spot") || signal.isStopLossReached() || !signal.getState().equals("active")) {
            rlOrderBox.setVisibility(View.GONE);
        } else{
            rlOrderBox.setVisibility(View.VISIBLE);
        }

        // Raw type first; only "spot", "long" and "short" are replaced, and they are coloured only
        // when the user has access.
        etTradePosition.setText(signal.getSignalType());

        // Both the amount suffix and the price suffix show the base asset.
        tvTradeSymbol.setText(signal.getBase());
        tvTradePair.setText(signal.getBase());

        if(signal.getSignalType().equals("spot")) {
            if(isAccess) {
                etTradePosition.setText(signal.getSignalType().toUpperCase());
                etTradePosition.setTextColor(Color.parseColor("#03A9F4"));
            }else{
                etTradePosition.setText("n/a");
            }
        }

        if(signal.getSignalType().equals("long")) {
            if(isAccess) {
                etTradePosition.setText(signal.getSignalType().toUpperCase());
                etTradePosition.setTextColor(Color.parseColor("#CDDC39"));
            }else{
                etTradePosition.setText("n/a");
            }
        }
        if(signal.getSignalType().equals("short")) {
            if(isAccess) {
                etTradePosition.setText(signal.getSignalType().toUpperCase());
                etTradePosition.setTextColor(Color.parseColor("#9C27B0"));
            }else{
                etTradePosition.setText("n/a");
            }
        }

        // The same " - " join as the signal card, written into the editable price field. This text
        // is what the order sends as the price.
        StringBuilder buySB = new StringBuilder();
        for (int i = 0; i < signal.getBuys().length; i++) {
            if (signal.getBuys().length == (i + 1)) {
                buySB.append(signal.getBuys()[i]);
            } else {
                buySB.append(signal.getBuys()[i]);
                buySB.append(" - ");
            }
        }
        if(isAccess) {
            etTradePrice.setText(buySB);
        } else{
            etTradePrice.setText("n/a");
        }

        if(isAccess) {
            // Without access the field holds "n/a", which is non-empty and so passes the stop-loss
            // check in the order handler.
            etTradeStopLoss.setText(signal.getFormatTarget(signal.getStopLoss(), signal.getName() + signal.getBase()));
        } else{
            etTradeStopLoss.setText("n/a");
        }

        // With no reached target, the warning is hidden. The VIP message below runs last, so it
        // replaces the warning when both apply.
        if(signal.getTargetReachedNumber() > 0) {
            tvOrderAttention.setText("Warning: This signal already target reached, and is not possible to set order!");
            tvOrderAttention.setVisibility(View.VISIBLE);
        } else {
            tvOrderAttention.setVisibility(View.GONE);
        }

        if(!isAccess) {
            tvOrderAttention.setText("Error: This feature only available for VIP users!");
            tvOrderAttention.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the exchange list and shows its spinner, then asks for the portfolio of the current
     * exchange, which is null on the first call. A status-1 response updates exchange,
     * availableBalance and the auto-mode rule, then rebuilds one radio button per available
     * exchange. Any exception inside the callbacks is swallowed, so the UI can stay partly
     * updated.
     */
    private void getPortfolio(){
        rvLoadingExchange.setVisibility(View.VISIBLE);
        rlExchangeInfo.setVisibility(View.GONE);
        tvTradeAvailable.setVisibility(View.GONE);
        llExchanges.removeAllViews();
        ApplicationLoader.getRestClient().getApi().getPortfolio(exchange).enqueue(new Callback<PortfolioExchange>() {
            @Override
            public void onResponse(Call<PortfolioExchange> call, final Response<PortfolioExchange> response) {
                try {
                    rvLoadingExchange.setVisibility(View.GONE);

                    // The portfolio request also hides the main overlay and refresh indicator, so
                    // whichever of the two requests finishes first clears them.
                    rvLoading.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    if (response.isSuccessful()) {
                        if(response.body().getStatus() == 1){
                            tvTradeAvailable.setVisibility(View.VISIBLE);

                            // Only the futures balance's free USDT amount is used, both for
                            // display and for the balance checks before ordering.
                            double availableFutureBalance = response.body().getData().getFutureBalance().getBalanceInUSDTFree();

                            // The server's answer replaces the local choice, which is how the
                            // first null request picks a default exchange.
                            exchange = response.body().getData().getExchange();

                            // For an exchange in the list, auto mode is disabled and single mode
                            // is checked. The single-mode listener then clears the percentage
                            // buttons and shows the single-target group.
                            if (Arrays.asList(notSupportAutoStrategy).contains(exchange)) {
                                tvStrategyNote.setVisibility(View.VISIBLE);
                                rbTradeStrategyAuto.setEnabled(false);
                                rbTradeStrategyAuto.setChecked(false);
                                rbTradeStrategySingle.setChecked(true);
                            }else{
                                tvStrategyNote.setVisibility(View.GONE);
                                rbTradeStrategyAuto.setEnabled(true);
                            }

                            availableBalance = availableFutureBalance;
                            // The label uses the same balance value that was just stored,
                            // formatted with grouping and at most two decimals by the pattern.
                            tvTradeAvailable.setText("Futures Available: $" + CcOptions.decimalFormat(availableFutureBalance, "###,###,###.##"));

                            // Cleared again because the list is rebuilt from scratch on each
                            // response, which stops repeated refreshes from stacking duplicate
                            // buttons.
                            llExchanges.removeAllViews();
                            for(int i = 0; i < response.body().getData().getAvailableExchanges().size(); i++){
                                String ex = response.body().getData().getAvailableExchanges().get(i);

                                // Each button wraps its content with an 8dp right margin so the
                                // buttons sit in a row.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(0, 0, AndroidUtilities.dp(8), 0);

                                AppCompatRadioButton radioButton =  new AppCompatRadioButton(SignalSingleActivity.this);
                                radioButton.setText(CcOptions.stringToCapital(ex));
                                radioButton.setTextSize(13);
                                radioButton.setTextAppearance( SignalSingleActivity.this, R.style.MyRadioButton);

                                // The button tint depends on the enabled state: the first colour
                                // applies to disabled buttons, the second to enabled ones.
                                ColorStateList colorStateList = new ColorStateList(
                                        new int[][]{

                                                new int[]{-android.R.attr.state_enabled}, //disabled
                                                new int[]{android.R.attr.state_enabled} //enabled
                                        },
                                        new int[] {

                                                Color.parseColor("#747474"), //disabled
                                                Color.parseColor("#cfa016") //enabled

                                        }
                                );

                                radioButton.setButtonTintList(colorStateList);//set the color tint list
                                if(Theme.isCurrentThemeDark()){
                                    radioButton.setTextColor(Color.parseColor("#ffffff"));
                                }else{
                                    radioButton.setTextColor(Color.parseColor("#424242"));
                                }
                                radioButton.setLayoutParams(params);

                                // The server's current exchange is checked before the listener is
                                // attached, so this does not fire the listener and start another
                                // portfolio request.
                                if(ex.equals(response.body().getData().getExchange())){
                                    radioButton.setChecked(true);
                                }

                                // The buttons sit in a LinearLayout, not a RadioGroup, so checking
                                // one does not uncheck the others. Instead the listener stores the
                                // exchange, applies the auto-mode rule and refetches the
                                // portfolio, and that rebuild leaves only the server's current
                                // exchange checked.
                                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if(isChecked){
                                            exchange = ex;
                                            if (Arrays.asList(notSupportAutoStrategy).contains(exchange)) {
                                                tvStrategyNote.setVisibility(View.VISIBLE);
                                                rbTradeStrategyAuto.setEnabled(false);
                                                rbTradeStrategyAuto.setChecked(false);
                                                rbTradeStrategySingle.setChecked(true);
                                            }else{
                                                tvStrategyNote.setVisibility(View.GONE);
                                                rbTradeStrategyAuto.setEnabled(true);
                                            }
                                            getPortfolio();
                                        }
                                    }
                                });

                                llExchanges.addView(radioButton);
                            }

                            // With no connected exchanges the info panel is shown. exchange then
                            // stays as the server reported it, which may be null and block the
                            // order.
                            if(response.body().getData().getAvailableExchanges().isEmpty()){
                                rlExchangeInfo.setVisibility(View.VISIBLE);
                            }
                        }else{
                            tvTradeAvailable.setVisibility(View.VISIBLE);
                            // For a non-1 status the error text comes from the response tag, while
                            // availableBalance keeps its earlier value.
                            tvTradeAvailable.setText("Error: " + response.body().getTag());
                        }
                    }
                }catch (Exception e){ }
            }

            @Override
            public void onFailure(Call<PortfolioExchange> call, Throwable t) {
                // On failure only the spinners are hidden. The balance label stays hidden, the
                // exchange list stays empty, and availableBalance keeps its previous value.
                try {
                    CcOptions.showTag("x3x3", t.getMessage());
                    rvLoadingExchange.setVisibility(View.GONE);

                    rvLoading.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                }catch (Exception e){ }
            }
        });
    }

    /**
     * Uses the disk-cached copy synchronously when the file exists, otherwise lets the image
     * loader fetch the URL and set the view asynchronously.
     */
    private void setImage(final String url){
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        if (file.exists()) {
            ivSymbolImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } else {
            ImageLoader.getInstance().displayImage(url, ivSymbolImage);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key and with the same serialisable accessor that onCreate uses to
        // restore the value.
        outState.putSerializable("payload", payload);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, by closing the screen; any other item goes
        // to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can serve as a click handler for a strategy button. It clears both
     * groups, then checks the clicked button's id in each, so that the clicked button is left as
     * the checked choice in whichever group holds it.
     */
    public void onRadioButtonSubClicked(View view) {
        rgAllStrategies.clearCheck();
        rgAllStrategiesManual.clearCheck();
        rgAllStrategies.check(view.getId());
        rgAllStrategiesManual.check(view.getId());
    }
}
