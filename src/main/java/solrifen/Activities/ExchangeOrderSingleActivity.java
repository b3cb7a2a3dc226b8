/*
 * Shows the details of one exchange order fetched by id from the REST API, and lets the user open
 * its signal or close it. onCreate takes the order id from the launch intent or from saved state,
 * binds the views and calls getData; pull-to-refresh calls getData again. On a successful
 * response, getData passes each returned item to fillData, which sets the labels, their colours
 * and backgrounds, and wires a click on the body to dialogManageOrder. Closing an order from that
 * dialog calls the close endpoint and reloads through getData on success. The order id is the one
 * piece of state kept across recreation, through onSaveInstanceState.
 */
package solrifen.Activities;

import android.content.Intent;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.MaterialToolbar;

import solrifen.Dialogs.LoadingDialog;
import solrifen.Rest.Models.BinanceOrder;
import solrifen.Rest.Models.EchoMessage;
import solrifen.Utilites.CcOptions;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExchangeOrderSingleActivity extends AppCompatActivity {

    /**
     * Stays null when the activity is started without extras, and is then passed unchanged to the
     * order request.
     */
    String orderId = null;
    LoadingDialog loadingdialog;
    RelativeLayout rvLoading;
    SwipeRefreshLayout swipeContainer;
    MaterialToolbar materialToolBar;

    /**
     * Status labels written by fillData, each from a different part of the order: entry order,
     * stop-loss order and take-profit orders.
     */
    TextView tvExchange, tvStopLossExchangeState, tvOrderExchangeTakeProfits;
    TextView tvSymbol, tvOrderPrice, tvOrderDate, tvOrderType, tvOrderState,
            tvOrderAmount, tvOrderAmountUSDT, tvOrderExchangeState,
            tvStateInfo;
    /**
     * llStateInfo is shown or hidden by fillData according to the order state; llBody receives the
     * click listener that opens the manage dialog.
     */
    LinearLayout llStateInfo, llBody;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_order_single);

        // A fresh launch reads the id from the intent extras, while a recreated activity reads the
        // value written by onSaveInstanceState, so both places must use the same "orderId" key.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                this.orderId = null;
            } else {
                this.orderId = extras.getString("orderId");
            }
        } else {
            this.orderId = (String) savedInstanceState.getSerializable("orderId");
        }

        loadingdialog = new LoadingDialog(this);
        rvLoading = findViewById(R.id.rvLoading);
        materialToolBar = findViewById(R.id.materialToolBar);
        swipeContainer = findViewById(R.id.swipeContainer);
        tvSymbol = findViewById(R.id.tvSymbol);
        tvOrderPrice = findViewById(R.id.tvOrderPrice);
        tvExchange = findViewById(R.id.tvExchange);
        tvOrderDate = findViewById(R.id.tvOrderDate);
        tvOrderType = findViewById(R.id.tvOrderType);
        tvOrderState = findViewById(R.id.tvOrderState);
        tvOrderAmount = findViewById(R.id.tvOrderAmount);
        tvOrderAmountUSDT = findViewById(R.id.tvOrderAmountUSDT);
        tvOrderExchangeState = findViewById(R.id.tvOrderExchangeState);
        tvStopLossExchangeState = findViewById(R.id.tvStopLossExchangeState);
        tvOrderExchangeTakeProfits = findViewById(R.id.tvOrderExchangeTakeProfits);
        tvStateInfo = findViewById(R.id.tvStateInfo);
        llStateInfo = findViewById(R.id.llStateInfo);
        llBody = findViewById(R.id.llBody);

        // The loading overlay stays up until the first request ends; both the success and the
        // failure callback in getData hide it.
        rvLoading.setVisibility(View.VISIBLE);

        setSupportActionBar(materialToolBar);
        // Valid only after setSupportActionBar; the resulting up arrow is handled in
        // onOptionsItemSelected under android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Status bar colouring needs API 21 or later, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        }

        // First load; later loads come from pull-to-refresh and from a successful close in
        // dialogManageOrder.
        getData();

        // Each pull sends a new request, and both callbacks clear the refresh spinner, so it does
        // not keep spinning after a failure.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

    }


    // get order data
    private void getData() {
        // The request runs asynchronously, and Retrofit on Android delivers the callbacks on the
        // main thread, so the views can be updated directly inside them.
        ApplicationLoader.getRestClient().getApi().getExchangeOrders(orderId).enqueue(new Callback<BinanceOrder>() {
            @Override
            public void onResponse(Call<BinanceOrder> call, Response<BinanceOrder> response) {
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);

                // A non-2xx response hides the spinners but changes nothing else, so the screen
                // keeps the values from the previous load. When the data list holds several items,
                // each one is filled in turn, so the last item's values and click target remain on
                // screen.
                if (response.isSuccessful()) {
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        fillData(response.body().getData().get(i));
                    }
                }
            }

            @Override
            public void onFailure(Call<BinanceOrder> call, Throwable t) {
                rvLoading.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                // Network or parsing failures show the throwable's localized message and leave the
                // earlier values in place.
                Toast.makeText(ExchangeOrderSingleActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // fill the data on the layout
    private void fillData(final BinanceOrder.Data item) {
        tvSymbol.setText(item.getSymbol());
        // The price is shown as returned, with only a dollar sign prefixed and no number
        // formatting.
        tvOrderPrice.setText("$" + item.getPrice());
        tvOrderDate.setText(CcOptions.convertDateToString(item.getDate()));
        tvExchange.setText("/ " + CcOptions.stringToCapital(item.getExchange()));

        // Position is matched case-sensitively against "long" and "short". For example, type
        // "limit" with leverage 10 on a long position reads "limit / LONG (10x)" in green. Any
        // other value leaves tvOrderType as it was.
        if (item.getPosition().equals(("long"))) {
            tvOrderType.setText(item.getType() + " / LONG" + " " + "(" + item.getLeverage() + "x" + ")");
            tvOrderType.setTextColor(Color.parseColor("#2ebd85"));
        }
        if (item.getPosition().equals(("short"))) {
            tvOrderType.setText(item.getType() + " / SHORT" + " " + "(" + item.getLeverage() + "x" + ")");
            tvOrderType.setTextColor(Color.parseColor("#f6465d"));
        }

        // Three known states get their own wording and colour. Any other state is passed through
        // CcOptions.stringToCapital and drawn in grey.
        if (item.getState().equals("pending")) {
            tvOrderState.setText("Waiting");
            tvOrderState.setTextColor(Color.parseColor("#FFD500"));
            tvOrderState.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_yellow));
        } else if(item.getState().equals("active")) {
            tvOrderState.setText("Sent To Exchange");
            tvOrderState.setTextColor(Color.parseColor("#00FF9B"));
            tvOrderState.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_green));
        }  else if(item.getState().equals("error")) {
            tvOrderState.setText("Error");
            tvOrderState.setTextColor(Color.parseColor("#FF0000"));
            tvOrderState.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_red));
        }else {
            tvOrderState.setText(CcOptions.stringToCapital(item.getState()));
            tvOrderState.setTextColor(Color.parseColor("#B5B5B5"));
            tvOrderState.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_gray));
        }

        tvOrderAmount.setText(item.getAmount());
        // Parsing normalises the number's text, so "12.50" is shown as "$12.5". When parsing
        // throws, the raw string is shown with the dollar sign instead.
        try {
            double amountD = Double.parseDouble(item.getAmountInUSDT());
            tvOrderAmountUSDT.setText("$" + amountD);
        } catch (Exception e) {
            tvOrderAmountUSDT.setText("$" + item.getAmountInUSDT());
        }

        // Entry-order status from the exchange: "NEW" reads "Posted" in yellow, "FILLED" reads
        // "Filled" in green, and any other status is capitalized in grey. With no order or no
        // status, only the text changes to "Pending...", and the colour and background stay as set
        // by the layout or by an earlier fill.
        if (item.getOrderNew() != null && item.getOrderNew().getStatus() != null) {
            if(item.getOrderNew().getStatus().equals("NEW")) {
                tvOrderExchangeState.setText("Posted");
                tvOrderExchangeState.setTextColor(Color.parseColor("#FFD500"));
                tvOrderExchangeState.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_yellow));
            } else if(item.getOrderNew().getStatus().equals("FILLED")) {
                tvOrderExchangeState.setText("Filled");
                tvOrderExchangeState.setTextColor(Color.parseColor("#00FF9B"));
                tvOrderExchangeState.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_green));
            }  else {
                tvOrderExchangeState.setText(CcOptions.stringToCapital(item.getOrderNew().getStatus()));
                tvOrderExchangeState.setTextColor(Color.parseColor("#B5B5B5"));
                tvOrderExchangeState.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_gray));
            }
        } else {
            tvOrderExchangeState.setText("Pending...");
        }

        // The stop-loss order uses the same status mapping and the same "Pending..." fallback as
        // the entry order above.
        if (item.getOrderStop() != null && item.getOrderStop().getStatus() != null) {
            if(item.getOrderStop().getStatus().equals("NEW")) {
                tvStopLossExchangeState.setText("Posted");
                tvStopLossExchangeState.setTextColor(Color.parseColor("#FFD500"));
                tvStopLossExchangeState.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_yellow));
            } else if(item.getOrderStop().getStatus().equals("FILLED")) {
                tvStopLossExchangeState.setText("Filled");
                tvStopLossExchangeState.setTextColor(Color.parseColor("#00FF9B"));
                tvStopLossExchangeState.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_green));
            }  else {
                tvStopLossExchangeState.setText(CcOptions.stringToCapital(item.getOrderStop().getStatus()));
                tvStopLossExchangeState.setTextColor(Color.parseColor("#B5B5B5"));
                tvStopLossExchangeState.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_gray));
            }
        } else {
            tvStopLossExchangeState.setText("Pending...");
        }


        // Take-profit orders are folded into one label, and any FILLED target outranks NEW ones.
        // With statuses NEW, FILLED, FILLED the label reads "Profit 2 Targets Taken" on green, and
        // "Posted" appears only when no target is filled and at least one is NEW. Otherwise it
        // shows the last non-null take-profit status. Null statuses count toward neither flag.
        if (item.getOrdersTakeProfit() != null && item.getOrdersTakeProfit().size() > 0) {
            Boolean isFilled = false;
            int filledTargetsCount = 0;
            Boolean isNew = false;
            String takeProfitStatus = null;
            for (int j = 0; j < item.getOrdersTakeProfit().size() ; j++) {
                String status = item.getOrdersTakeProfit().get(j).getStatus();
                if (status != null) {
                    takeProfitStatus = status;
                    if (status.equals("NEW")) {
                        isNew = true;
                    }
                    if(status.equals("FILLED")) {
                        filledTargetsCount++;
                        isFilled = true;
                    }
                }

            }
            if (isFilled) {
                tvOrderExchangeTakeProfits.setText("Profit" + " " + filledTargetsCount + " " + "Targets Taken");
                tvOrderExchangeTakeProfits.setTextColor(Color.parseColor("#FFD500"));
                tvOrderExchangeTakeProfits.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_green));
            }

            // The three conditions exclude each other, so exactly one of them sets the take-profit
            // label.
            if (!isFilled && isNew) {
                tvOrderExchangeTakeProfits.setText("Posted");
                tvOrderExchangeTakeProfits.setTextColor(Color.parseColor("#FFD500"));
                tvOrderExchangeTakeProfits.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_yellow));
            }

            if (!isFilled && !isNew) {
                tvOrderExchangeTakeProfits.setText(CcOptions.stringToCapital(takeProfitStatus));
                tvOrderExchangeTakeProfits.setTextColor(Color.parseColor("#B5B5B5"));
                tvOrderExchangeTakeProfits.setBackground(ContextCompat.getDrawable(ExchangeOrderSingleActivity.this, R.drawable.radius_bg_order_gray));
            }
        } else {
            // Reached when the take-profit list is absent or empty; only the text changes here.
            tvOrderExchangeTakeProfits.setText("Pending...");
        }


        // The text is always set. Pending shows the box in white and error shows it in red. For
        // any other state the box is hidden only when the info string is empty; otherwise its
        // visibility is left as the layout or an earlier fill set it.
        tvStateInfo.setText(item.getStateInfo());

        if (item.getState().equals("pending")) {
            llStateInfo.setVisibility(View.VISIBLE);
            tvStateInfo.setTextColor(Color.parseColor("#ffffff"));
        } else if (item.getState().equals("error")) {
            llStateInfo.setVisibility(View.VISIBLE);
            tvStateInfo.setTextColor(Color.parseColor("#FF0000"));
        } else if (item.getStateInfo().equals("")) {
            llStateInfo.setVisibility(View.GONE);
            tvStateInfo.setTextColor(Color.parseColor("#ffffff"));
        }




        // A new listener replaces the old one on every fill, so the dialog always acts on the most
        // recently filled item.
        llBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManageOrder(item);
            }
        });
    }


    // open manage order dialog
    private void dialogManageOrder(final BinanceOrder.Data item) {
        // The switch in onSelection relies on this array order: position 0 opens the signal and
        // position 1 closes the order. Reordering the array means updating the cases.
        String[] options = {"Show Signal", "Close Order"};
        new MaterialDialog.Builder(ExchangeOrderSingleActivity.this)
                .backgroundColor(Color.parseColor("#151e27"))
                .titleColor(Color.parseColor("#cfa016"))
                .contentColor(Color.parseColor("#FFFFFF"))
                .title("Manage Order")
                .items(options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {

                        switch (position) {
                            case 0: {
                                Intent intent = new Intent(ExchangeOrderSingleActivity.this, SignalSingleActivity.class);
                                // The signal id is passed under the key "payload".
                                intent.putExtra("payload", item.getSignalId());
                                startActivity(intent);

                                break;
                            }
                            case 1: {
                                // A second confirmation dialog; only the positive button sends the
                                // close request.
                                new MaterialDialog.Builder(ExchangeOrderSingleActivity.this)
                                        .backgroundColor(Color.parseColor("#151e27"))
                                        .titleColor(Color.parseColor("#cfa016"))
                                        .contentColor(Color.parseColor("#FFFFFF"))
                                        .positiveColor(Color.parseColor("#FFFFFF"))
                                        .negativeColor(Color.parseColor("#FFFFFF"))
                                        .title("Close Order")
                                        .content("Are you sure to close this order?")
                                        .positiveText("Yes")
                                        .negativeText("No")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                // The loading dialog covers the screen while the
                                                // request runs and is dismissed in both callbacks.
                                                loadingdialog.startLoadingDialog();
                                                // Closing uses the item's own id from the response
                                                // rather than the orderId field used to fetch it.
                                                ApplicationLoader.getRestClient().getApi().closeExchangeOrder(item.get_id()).enqueue(new Callback<EchoMessage>() {
                                                    @Override
                                                    public void onResponse(Call<EchoMessage> call, Response<EchoMessage> response) {
                                                        loadingdialog.dismissDialog();

                                                        if (response.isSuccessful()) {
                                                            // The success toast shows the message from the
                                                            // response body.
                                                            Toast.makeText(ExchangeOrderSingleActivity.this, response.body().getData(), Toast.LENGTH_SHORT).show();
                                                            // Calling setRefreshing(true) in code does not
                                                            // trigger the refresh listener, so the spinner is
                                                            // shown by hand and getData is called directly;
                                                            // getData's callbacks clear the spinner again.
                                                            swipeContainer.setRefreshing(true);
                                                            getData();
                                                        } else {
                                                            // A rejected close shows a fixed message and does
                                                            // not reload, so the displayed state stays
                                                            // unchanged.
                                                            Toast.makeText(ExchangeOrderSingleActivity.this, "The order can not close!", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                    @Override
                                                    public void onFailure(Call<EchoMessage> call, Throwable t) {
                                                        loadingdialog.dismissDialog();
                                                        Toast.makeText(ExchangeOrderSingleActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        })
                                        .show();

                                break;
                            }
                        }
                    }
                })
                .show();
    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a Serializable and cast back to String in onCreate; a null id is saved and
        // restored as null.
        outState.putSerializable("orderId", orderId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes this activity, which returns to the previous screen
            // in the back stack.
            case android.R.id.home:          //go back
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



}
