/*
 * Shows a list of exchange orders as cards and lets the user act on each one. Binding turns each
 * order's state strings into label text, text colors and rounded backgrounds for four things: the
 * order itself, its entry order on the exchange, its stop loss and its take-profit targets.
 * Tapping a card opens a two-item dialog. One item opens the order's signal screen. The other,
 * after a confirmation, asks the REST API to close the order, shows a loading dialog until the
 * reply arrives, and on success marks the item "closed" and rebinds its row. The dark-theme flag
 * is set when a holder is created and read by every later bind.
 */
package solrifen.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import solrifen.Activities.SignalSingleActivity;
import solrifen.Dialogs.LoadingDialog;
import solrifen.Rest.Models.BinanceOrder;
import solrifen.Rest.Models.EchoMessage;
import solrifen.Utilites.CcOptions;

import java.util.Collections;
import java.util.List;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExchangeOrderAdapter extends RecyclerView.Adapter<ExchangeOrderAdapter.MyViewHolder> {
    /**
     * The empty default is replaced by the constructor's list, which is stored by reference;
     * getItemCount and every bind read from it.
     */
    List<BinanceOrder.Data> data = Collections.emptyList();
    Context context;
    private LayoutInflater inflater;
    /**
     * Written in onCreateViewHolder and read in onBindViewHolder, so every bind uses the theme
     * seen at the most recent holder creation.
     */
    private boolean isDarkThem;
    /**
     * Built from the activity passed to the constructor; it is shown while a close request runs.
     */
    LoadingDialog loadingdialog;

    /**
     * The activity is used only to build the loading dialog; all other view work goes through the
     * context.
     */
    public ExchangeOrderAdapter(Context context, Activity activity, List<BinanceOrder.Data> data, Boolean isTestNet) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        loadingdialog = new LoadingDialog(activity);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_exchange_trade, parent, false);
        CcOptions.overrideFonts(context, view);
        MyViewHolder holder = new MyViewHolder(view);
        // Theme.isCurrentThemeDark is checked on each holder creation, so rows inflated after a
        // theme switch change the flag for all binds that follow.
        if (Theme.isCurrentThemeDark()) isDarkThem = true;
        else
            isDarkThem = false;
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        // Every label below is set on each bind, because holders are reused for other orders when
        // the user scrolls.
        BinanceOrder.Data order = data.get(position);
        holder.tvSymbol.setText(order.getSymbol());
        holder.tvOrderDate.setText(CcOptions.convertDateToString(order.getDate()));
        // The price string is shown as received, with a dollar sign in front.
        holder.tvOrderPrice.setText("$" + order.getPrice());
        holder.tvExchange.setText("/ " + CcOptions.stringToCapital(order.getExchange()));

        // Only "long" and "short" are matched, and case matters. For example, type "LIMIT",
        // position "long" and leverage 10 give "LIMIT / LONG (10x)" in green.
        if (order.getPosition().equals("long")) {
            holder.tvOrderType.setText(order.getType() + " / LONG (" + order.getLeverage() + "x)");
            holder.tvOrderType.setTextColor(Color.parseColor("#2ebd85"));
        }
        if (order.getPosition().equals("short")) {
            holder.tvOrderType.setText(order.getType() + " / SHORT (" + order.getLeverage() + "x)");
            holder.tvOrderType.setTextColor(Color.parseColor("#f6465d"));
        }

        // state
        if (order.getState().equals("pending")) {
            // Each order state gets a fixed label, a text color and a matching drawable; "pending"
            // shows as a yellow "Waiting".
            holder.tvOrderState.setText("Waiting");
            holder.tvOrderState.setTextColor(Color.parseColor("#FFD500"));
            holder.tvOrderState.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_order_yellow));
        } else if (order.getState().equals("active")) {
            holder.tvOrderState.setText("Sent To Exchange");
            holder.tvOrderState.setTextColor(Color.parseColor("#00FF9B"));
            holder.tvOrderState.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_order_green));
        } else if (order.getState().equals("error")) {
            holder.tvOrderState.setText("Error");
            holder.tvOrderState.setTextColor(Color.parseColor("#FF0000"));
            holder.tvOrderState.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_order_red));
        } else {
            // Any other state, such as "closed", is passed through CcOptions.stringToCapital and
            // drawn in gray.
            holder.tvOrderState.setText(CcOptions.stringToCapital(order.getState()));
            holder.tvOrderState.setTextColor(Color.parseColor("#B5B5B5"));
            holder.tvOrderState.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_order_gray));
        }


        holder.tvOrderAmount.setText(order.getAmount());

        try {
            // A numeric value is shown as a Java double, so "12.50" becomes "$12.5". If parsing
            // throws, for a null or non-numeric value, the raw string is concatenated instead.
            double val = Double.parseDouble(order.getAmountInUSDT());
            holder.tvOrderAmountUSDT.setText("$" + val);

        } catch (Exception ex) {
            holder.tvOrderAmountUSDT.setText("$" + order.getAmountInUSDT());
        }


        // The entry order's exchange status maps NEW to a yellow "Posted" and FILLED to a green
        // "Filled"; any other status is shown capitalised in gray.
        if (order.getOrderNew() != null && order.getOrderNew().getStatus() != null) {

            if (order.getOrderNew().getStatus().equals("NEW")) {
                holder.tvOrderExchangeState.setText("Posted");
                holder.tvOrderExchangeState.setTextColor(Color.parseColor("#FFD500"));
                holder.tvOrderExchangeState.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_order_yellow));
            } else if (order.getOrderNew().getStatus().equals("FILLED")) {
                holder.tvOrderExchangeState.setText("Filled");
                holder.tvOrderExchangeState.setTextColor(Color.parseColor("#00FF9B"));
                holder.tvOrderExchangeState.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_order_green));
            } else {
                holder.tvOrderExchangeState.setText(CcOptions.stringToCapital(order.getOrderNew().getStatus()));
                holder.tvOrderExchangeState.setTextColor(Color.parseColor("#B5B5B5"));
                holder.tvOrderExchangeState.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_order_gray));
            }

        } else {
            // There is no entry order or it has no status yet. setBackgroundColor with TRANSPARENT
            // replaces any drawable left on the recycled view.
            holder.tvOrderExchangeState.setText("Pending...");
            holder.tvOrderExchangeState.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tvOrderExchangeState.setBackgroundColor(Color.TRANSPARENT);

        }



        // StopLoss

        if (order.getOrderStop() != null && order.getOrderStop().getStatus() != null) {

            // The stop-loss order uses the same NEW / FILLED / other mapping as the entry order.
            if (order.getOrderStop().getStatus().equals("NEW")) {
                holder.tvStopLossExchangeState.setText("Posted");
                holder.tvStopLossExchangeState.setTextColor(Color.parseColor("#FFD500"));
                holder.tvStopLossExchangeState.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_order_yellow));
            } else if (order.getOrderStop().getStatus().equals("FILLED")) {
                holder.tvStopLossExchangeState.setText("Filled");
                holder.tvStopLossExchangeState.setTextColor(Color.parseColor("#00FF9B"));
                holder.tvStopLossExchangeState.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_order_green));
            } else {
                holder.tvStopLossExchangeState.setText(CcOptions.stringToCapital(order.getOrderStop().getStatus()));
                holder.tvStopLossExchangeState.setTextColor(Color.parseColor("#B5B5B5"));
                holder.tvStopLossExchangeState.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_order_gray));
            }

        } else {
            // With no stop-loss order or status, the view shows a white "Pending..." with no
            // background, as for the entry order.
            holder.tvStopLossExchangeState.setText("Pending...");
            holder.tvStopLossExchangeState.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tvStopLossExchangeState.setBackgroundColor(Color.TRANSPARENT);

        }

        // Take Profits
        if (order.getOrdersTakeProfit() != null && order.getOrdersTakeProfit().size() > 0) {

            // The take-profit targets are reduced to one label: whether any target is filled,
            // whether any is new, how many are filled, and the last non-null status.
            boolean isTakeProfitFilled = false;
            boolean isTakeProfitNew = false;
            int countDone = 0;
            String takeProfitStatus = null;

                // Targets with a null status are skipped entirely. For example, statuses [FILLED,
                // null, FILLED, NEW] give countDone 2, with both flags true and takeProfitStatus
                // "NEW".
                for (int i = 0; i < order.getOrdersTakeProfit().size(); i++) {
                    String status = order.getOrdersTakeProfit().get(i).getStatus();
                    if (status != null) {
                        takeProfitStatus = status;
                        if (status.equals("NEW")) {
                            isTakeProfitNew = true;
                        }
                        if (status.equals("FILLED")) {
                            isTakeProfitFilled = true;
                            countDone++;
                        }
                    }
                }

                // Any filled target takes priority over new ones, so the example above shows
                // "Profit 2 Targets Taken" in yellow text on green.
                if(isTakeProfitFilled ){
                    holder.tvOrderExchangeTakeProfits.setText("Profit "+countDone+" Targets Taken");
                    holder.tvOrderExchangeTakeProfits.setTextColor(Color.parseColor("#FFD500"));
                    holder.tvOrderExchangeTakeProfits.setBackground(ContextCompat.getDrawable(context,R.drawable.radius_bg_order_green));

                }

                // This label is reached only when no target is filled and at least one is still
                // open on the exchange.
                if(!isTakeProfitFilled && isTakeProfitNew){
                    holder.tvOrderExchangeTakeProfits.setText("Posted");
                    holder.tvOrderExchangeTakeProfits.setTextColor(Color.parseColor("#FFD500"));
                    holder.tvOrderExchangeTakeProfits.setBackground(ContextCompat.getDrawable(context,R.drawable.radius_bg_order_yellow));

                }

                // With no filled or new target, the label shows the last non-null take-profit
                // status in gray (empty when every status is null).
                if(!isTakeProfitFilled && !isTakeProfitNew){
                    holder.tvOrderExchangeTakeProfits.setText(CcOptions.stringToCapital(takeProfitStatus));
                    holder.tvOrderExchangeTakeProfits.setTextColor(Color.parseColor("#B5B5B5"));
                    holder.tvOrderExchangeTakeProfits.setBackground(ContextCompat.getDrawable(context,R.drawable.radius_bg_order_gray));

                }



        } else {
            // Covers both a null list and an empty list of take-profit orders.
            holder.tvOrderExchangeTakeProfits.setText("Pending...");
            holder.tvOrderExchangeTakeProfits.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tvOrderExchangeTakeProfits.setBackgroundColor(Color.TRANSPARENT);

        }


        // The info box is shown for pending and error states. It is hidden only for other states
        // whose info is empty, so getStateInfo must be non-null for those. Other states with
        // non-empty info show it in white.
        holder.tvStateInfo.setText(order.getStateInfo());
        // Pending info text is white and error info text is red, whatever the info says.
        if (order.getState().equals("pending")) {
            holder.llStateInfo.setVisibility(View.VISIBLE);
            holder.tvStateInfo.setTextColor(Color.parseColor("#ffffff"));
        } else if (order.getState().equals("error")) {
            holder.llStateInfo.setVisibility(View.VISIBLE);
            holder.tvStateInfo.setTextColor(Color.parseColor("#FF0000"));
        } else if (order.getStateInfo().equals("")) {
            holder.llStateInfo.setVisibility(View.GONE);
            holder.tvStateInfo.setTextColor(Color.parseColor("#ffffff"));

        } else {
            holder.llStateInfo.setVisibility(View.VISIBLE);
            holder.tvStateInfo.setTextColor(Color.parseColor("#ffffff"));
        }

        // A new listener is set on each bind, so it captures this bind's order and position for
        // the dialog and for the later notifyItemChanged.
        holder.llBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManageOrder(order, position);

            }
        });





        // Card backgrounds and the symbol and price colors follow the theme flag; every other
        // color above is the same in both themes.
        if (isDarkThem) {
            holder.llBody.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_dark));
            holder.rlSubData.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_dark2));
            holder.tvSymbol.setTextColor(Color.parseColor("#ffffff"));
            holder.tvOrderPrice.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.llBody.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_light));
            holder.rlSubData.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_light2));
            holder.tvSymbol.setTextColor(Color.parseColor("#888888"));
            holder.tvOrderPrice.setTextColor(Color.parseColor("#888888"));
        }

    }


    /**
     * Receives the tapped order and the adapter position it was bound at; the position is used
     * only to refresh that row after a close.
     */
    private void dialogManageOrder(BinanceOrder.Data item, int position) {

        String[] items = new String[2];

        items[0] = "Show Signal";
        items[1] = "Close Order";



        // The dialog items are matched by index in the callback, so the order of the items array
        // must stay in step with the index checks below.
        new MaterialDialog.Builder(context)


                .backgroundColor(Color.parseColor("#151e27"))
                .titleColor(Color.parseColor("#cfa016"))
                .contentColor(Color.parseColor("#FFFFFF"))
                .title("Manage Order")
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int index, CharSequence text) {

                        // Index 0 opens SignalSingleActivity with the order's signal id under the
                        // "payload" extra.
                        if (index == 0)

                        {
                            Intent intent = new Intent(context, SignalSingleActivity.class);
                            intent.putExtra("payload", item.getSignalId());
                            context.startActivity(intent);
                        }

                       else if (index == 1)

                        {

                            // Only the positive button has a callback, so choosing "No" dismisses
                            // the dialog without sending any request.
                            new MaterialDialog.Builder(context)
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
                                            // The loading dialog opens before the asynchronous
                                            // call and is dismissed at the start of both
                                            // callbacks, so it closes on every outcome.
                                            loadingdialog.startLoadingDialog();
                                            // The request is sent by the order's id and runs off
                                            // the main thread; Retrofit on Android delivers the
                                            // callbacks on the main thread, which lets them update
                                            // views.
                                            ApplicationLoader.getRestClient().getApi().closeExchangeOrder(item.get_id()).enqueue(new Callback<EchoMessage>() {
                                                @Override
                                                public void onResponse(Call<EchoMessage> call, Response<EchoMessage> response) {
                                                    loadingdialog.dismissDialog();
                                                    if (response.isSuccessful()) {
                                                        // The server's data message is shown as a toast. The
                                                        // state is then changed only in memory, so the
                                                        // rebind falls into the gray other-state branch
                                                        // without a reload.
                                                        Toast.makeText(context, response.body().getData(), Toast.LENGTH_SHORT).show();
                                                        item.setState("closed");
                                                        notifyItemChanged(position);
                                                    } else {
                                                        // A non-2xx reply leaves the order's state
                                                        // unchanged.
                                                        Toast.makeText(context, "The order can not close!", Toast.LENGTH_SHORT).show();
                                                    }

                                                }

                                                @Override
                                                public void onFailure(Call<EchoMessage> call, Throwable t) {
                                                    loadingdialog.dismissDialog();
                                                    // A network or conversion failure shows the
                                                    // throwable's message and leaves the item as it was.
                                                    Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    })
                                    .show();
                        }

                    }
                })
                .show();
    }




    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor.
        return data.size();
    }

    /**
     * Looks up each row's child views once per inflated row, so binds can set them without
     * searching again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvSymbol;
        TextView tvOrderPrice;
        TextView tvExchange;
        TextView tvOrderDate;
        TextView tvOrderType;
        TextView tvOrderState;
        TextView tvOrderAmount;
        TextView tvOrderAmountUSDT;
        TextView tvOrderExchangeState;
        TextView tvStopLossExchangeState;
        TextView tvOrderExchangeTakeProfits;
        TextView tvStateInfo;
        LinearLayout llStateInfo;
        LinearLayout llBody;
        RelativeLayout rlSubData;


        public MyViewHolder(View itemView) {
            super(itemView);
            tvSymbol = itemView.findViewById(R.id.tvSymbol);
            tvOrderPrice = itemView.findViewById(R.id.tvOrderPrice);
            tvExchange = itemView.findViewById(R.id.tvExchange);
            tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
            tvOrderType = itemView.findViewById(R.id.tvOrderType);
            tvOrderState = itemView.findViewById(R.id.tvOrderState);
            tvOrderAmount = itemView.findViewById(R.id.tvOrderAmount);
            tvOrderAmountUSDT = itemView.findViewById(R.id.tvOrderAmountUSDT);
            tvOrderExchangeState = itemView.findViewById(R.id.tvOrderExchangeState);
            tvStopLossExchangeState = itemView.findViewById(R.id.tvStopLossExchangeState);
            tvOrderExchangeTakeProfits = itemView.findViewById(R.id.tvOrderExchangeTakeProfits);

            tvStateInfo = itemView.findViewById(R.id.tvStateInfo);
            llStateInfo = itemView.findViewById(R.id.llStateInfo);
            llBody = itemView.findViewById(R.id.llBody);
            rlSubData = itemView.findViewById(R.id.rlSubData);

        }

    }
}
