/*
 * Feeds a RecyclerView with one card per Signal, inflated from item_signal. onCreateViewHolder
 * records whether the current Theme is dark in the shared isDarkThem field, and onBindViewHolder
 * reads it to pick light or dark backgrounds and text colours. Binding fills the buy range, stop
 * loss, up to six targets and the profit figures, turns reached targets green and a reached stop
 * loss red, and lets each signal's own isUserAccess flag decide whether values are shown or masked
 * with "n/a" and "****" while the rlFreeUserView overlay is shown. Tapping a card opens
 * SignalSingleActivity with the signal id as the "payload" extra.
 */
package solrifen.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import solrifen.Activities.SignalSingleActivity;
import solrifen.Activities.VipPackagesActivity;
import solrifen.Rest.Models.Signal;
import solrifen.Utilites.CcOptions;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

public class SignalAdapter extends RecyclerView.Adapter<SignalAdapter.MyViewHolder> {

    /**
     * Empty until the constructor swaps in the caller's list, which is stored without copying, so
     * getItemCount follows that list.
     */
    List<Signal> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder; because it is one field for the
     * whole adapter, every bind uses the theme seen when the most recent holder was created.
     */
    private boolean isDarkThem;


    // create constructor to initialize context and data
    public SignalAdapter(Context context, List<Signal> data, Boolean isUserAccess) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        isUserAccess.booleanValue();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the card; fonts are applied once per
        // inflated card, not per bind.
        View view = inflater.inflate(R.layout.item_signal, parent, false);
        CcOptions.overrideFonts(context, view);
        MyViewHolder holder = new MyViewHolder(view);
        // The check runs each time a holder is created, not on each bind, so cards rebound later
        // without new holders keep using the last recorded result.
        if (Theme.isCurrentThemeDark()) {
            isDarkThem = true;
        } else {
            isDarkThem = false;
        }


        return holder;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // get data from signals at current position
        // and load into respective TextView

        final Signal signal = data.get(position);

        // Access is read per signal, not per adapter, so masked and unlocked cards can appear in
        // the same list.
        boolean isUserAccess = signal.isUserAccess();

        // Both branches set the same four properties, so a recycled card never keeps the other
        // theme's background or text colour.
        if (isDarkThem) {
            holder.rlItem.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_dark));
            holder.tvName.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tvStateInfo.setTextColor(Color.parseColor("#FFFFFF"));
            holder.llBuyAt.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_signal_gray_dark));
        } else {
            holder.rlItem.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_light));

            holder.tvName.setTextColor(Color.parseColor("#222222"));
            holder.tvStateInfo.setTextColor(Color.parseColor("#222222"));
            holder.llBuyAt.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_signal_gray_light));

        }

        // The final signal captured by this listener supplies the id sent as "payload"; a fresh
        // listener on each bind keeps it matched to the card's current position.
        holder.rlItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            Intent i = new Intent(context, SignalSingleActivity.class);
            i.putExtra("payload", signal.get_id());
            context.startActivity(i);


            }
        });


        // The set-order area shows only for non-spot signals that have neither hit the stop loss
        // nor reached any target; for example, a long signal with targetReachedNumber 1 hides it,
        // and so does any spot signal.
        if (signal.getSignalType().equals("spot") || signal.isStopLossReached() ||  signal.getTargetReachedNumber()> 0) {
            holder.llSetOrder.setVisibility(View.GONE);
        }else {
            holder.llSetOrder.setVisibility(View.VISIBLE);
        }


        //buys format
        int buysCount = 0;
        // Joins buy prices with " - " and sends only the last one through getFormatTarget with
        // name plus base as the pair string; for buys {0.5, 0.55, 0.6} this gives "0.5 - 0.55 - "
        // followed by the formatted 0.6, and an empty array leaves the builder empty.
        StringBuilder buys = new StringBuilder();
        while (buysCount < signal.getBuys().length) {
            if (signal.getBuys().length == buysCount + 1) {
                buys.append(signal.getFormatTarget(signal.getBuys()[buysCount], "" + signal.getName() + signal.getBase()));
            } else {
                buys.append(signal.getBuys()[buysCount]);
                buys.append(" - ");
            }
            buysCount++;
        }

        // The builder is filled whether or not the user has access; without access the symbol,
        // base and buy range are replaced by placeholders.
        if (isUserAccess){
            holder.tvBuy.setText(buys);
            holder.tvName.setText(signal.getName());
            holder.tvBase.setText(signal.getBase());
        }else {
            holder.tvBuy.setText("n/a");
            holder.tvName.setText("****");
            holder.tvBase.setText("****");
        }

        if (isUserAccess) {
            holder.tvStopLoss.setText(signal.getFormatTarget(signal.getStopLoss(), "" + signal.getName() + signal.getBase()));
        }else {
            holder.tvStopLoss.setText("n/a");
        }
        // Price is shown for every card, including masked ones.
        holder.tvPrice.setText(signal.getFormatPrice(true));

        if (isUserAccess) {
            holder.tvProfitRealtime.setText("(" + signal.getProfitRealTime() + "%)");
            holder.tvProfitRealtime.setVisibility(View.VISIBLE);
        }else {
            // Hidden rather than masked, so free users see no realtime profit at all.
            holder.tvProfitRealtime.setVisibility(View.GONE);
        }
        // Exchange is upper-cased for display and, like the price, is never masked.
        holder.tvExchange.setText(signal.getExchange().toUpperCase());
        // The raw type is the default; the three checks below overwrite it for "spot", "long" and
        // "short", so any other type keeps the raw string and whatever text colour the view
        // already had.
        holder.tvSignalType.setText(signal.getSignalType());


        if (signal.getSignalType().equals("spot")) {
            if (isUserAccess){
                holder.tvSignalType.setText(" - " + signal.getSignalType().toUpperCase());
            }else {
                holder.tvSignalType.setText("n/a");
            }

            holder.tvSignalType.setTextColor(Color.parseColor("#03A9F4"));
        }

        // Long and short append the leverage; for example, type "long" with leverage 10 shows " -
        // LONG (10x)", while spot shows no leverage.
        if (signal.getSignalType().equals("long")) {

            if (isUserAccess){
                holder.tvSignalType.setText(" - " + signal.getSignalType().toUpperCase() + " (" + signal.getLeverage() + "x)");
            }else {
                holder.tvSignalType.setText("n/a");
            }

            holder.tvSignalType.setTextColor(Color.parseColor("#CDDC39"));
        }

        if (signal.getSignalType().equals("short")) {
            if (isUserAccess){
                holder.tvSignalType.setText(" - " + signal.getSignalType().toUpperCase() + " (" + signal.getLeverage() + "x)");
            }else {
                holder.tvSignalType.setText("n/a");
            }
            holder.tvSignalType.setTextColor(Color.parseColor("#9C27B0"));
        }


        // Six fixed slots: slot n is shown when at least n targets exist and hidden otherwise, so
        // targets after the sixth never appear; with 3 targets, tvTarget1 to tvTarget3 are shown
        // and tvTarget4 to tvTarget6 are gone.
        if (signal.getTargets().length >= 1) {
            if (isUserAccess){
                holder.tvTarget1.setText(signal.getFormatTarget(signal.getTargets()[0], "" + signal.getName() + signal.getBase()));
            }else {
                holder.tvTarget1.setText("n/a");
            }

            holder.tvTarget1.setVisibility(View.VISIBLE);
        } else {
            holder.tvTarget1.setVisibility(View.GONE);
        }

        if (signal.getTargets().length >= 2) {
            if (isUserAccess){
                holder.tvTarget2.setText(signal.getFormatTarget(signal.getTargets()[1], "" + signal.getName() + signal.getBase()));
            }else {
                holder.tvTarget2.setText("n/a");
            }
            holder.tvTarget2.setVisibility(View.VISIBLE);
        } else {
            holder.tvTarget2.setVisibility(View.GONE);
        }

        if (signal.getTargets().length >= 3) {
            if (isUserAccess){
                holder.tvTarget3.setText(signal.getFormatTarget(signal.getTargets()[2], "" + signal.getName() + signal.getBase()));
            }else {
                holder.tvTarget3.setText("n/a");
            }
            holder.tvTarget3.setVisibility(View.VISIBLE);
        } else {
            holder.tvTarget3.setVisibility(View.GONE);
        }

        if (signal.getTargets().length >= 4) {
            if (isUserAccess){
                holder.tvTarget4.setText(signal.getFormatTarget(signal.getTargets()[3], "" + signal.getName() + signal.getBase()));
            }else {
                holder.tvTarget4.setText("n/a");
            }
            holder.tvTarget4.setVisibility(View.VISIBLE);
        } else {
            holder.tvTarget4.setVisibility(View.GONE);
        }

        if (signal.getTargets().length >= 5) {
            if (isUserAccess){
                holder.tvTarget5.setText(signal.getFormatTarget(signal.getTargets()[4], "" + signal.getName() + signal.getBase()));
            }else {
                holder.tvTarget5.setText("n/a");
            }
            holder.tvTarget5.setVisibility(View.VISIBLE);
        } else {
            holder.tvTarget5.setVisibility(View.GONE);
        }

        if (signal.getTargets().length >= 6) {
            if (isUserAccess){
                holder.tvTarget6.setText(signal.getFormatTarget(signal.getTargets()[5], "" + signal.getName() + signal.getBase()));
            }else {
                holder.tvTarget6.setText("n/a");
            }
            holder.tvTarget6.setVisibility(View.VISIBLE);
        } else {
            holder.tvTarget6.setVisibility(View.GONE);
        }


        // Slots up to targetReachedNumber get the green background and the rest get the current
        // theme's gray, including hidden slots; with 3 targets and 2 reached, slots 1 and 2 are
        // green and slot 3 is gray.
        if (signal.getTargetReachedNumber() >= 1) {
            holder.tvTarget1.setBackgroundResource(R.drawable.radius_bg_signal_green);
        } else {
            if (isDarkThem) {
                holder.tvTarget1.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            } else {
                holder.tvTarget1.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }

        }

        if (signal.getTargetReachedNumber() >= 2) {
            holder.tvTarget2.setBackgroundResource(R.drawable.radius_bg_signal_green);
        } else {
            if (isDarkThem) {
                holder.tvTarget2.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            } else {
                holder.tvTarget2.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }

        if (signal.getTargetReachedNumber() >= 3) {
            holder.tvTarget3.setBackgroundResource(R.drawable.radius_bg_signal_green);
        } else {
            if (isDarkThem) {
                holder.tvTarget3.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            } else {
                holder.tvTarget3.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }

        if (signal.getTargetReachedNumber() >= 4) {
            holder.tvTarget4.setBackgroundResource(R.drawable.radius_bg_signal_green);
        } else {
            if (isDarkThem) {
                holder.tvTarget4.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            } else {
                holder.tvTarget4.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }

        if (signal.getTargetReachedNumber() >= 5) {
            holder.tvTarget5.setBackgroundResource(R.drawable.radius_bg_signal_green);
        } else {
            if (isDarkThem) {
                holder.tvTarget5.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            } else {
                holder.tvTarget5.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }


        if (signal.getTargetReachedNumber() >= 6) {
            holder.tvTarget6.setBackgroundResource(R.drawable.radius_bg_signal_green);
        } else {
            if (isDarkThem) {
                holder.tvTarget6.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            } else {
                holder.tvTarget6.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }

        // The stop-loss box turns red once it is reached; otherwise it gets the same theme gray as
        // unreached targets.
        if (signal.isStopLossReached()) {
            holder.tvStopLoss.setBackgroundResource(R.drawable.radius_bg_signal_red);
        } else {
            if (isDarkThem) {
                holder.tvStopLoss.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            } else {
                holder.tvStopLoss.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }

        }

        // Colour follows the sign of the realtime profit, positive green, exactly zero gray,
        // negative red, and is applied even when the view was hidden above.
        if (signal.getProfitRealTime() > 0) {
            holder.tvProfitRealtime.setTextColor(Color.parseColor("#2ebd85"));
        } else if (signal.getProfitRealTime() == 0) {
            holder.tvProfitRealtime.setTextColor(Color.parseColor("#818181"));

        } else {
            holder.tvProfitRealtime.setTextColor(Color.parseColor("#f6465d"));

        }


        // Placed after the type-specific colours so masked cards always show the type label in
        // gray, overriding the spot, long or short colour.
        if (!isUserAccess){
            holder.tvSignalType.setTextColor(Color.parseColor("#818181"));
        }


        // Date, state, maximum profit and state info are shown unmasked for every card.
        holder.tvDate.setText(signal.getAgo());
        holder.tvState.setText("(" + signal.getState() + ")");
        holder.tvProfitMax.setText(signal.getProfitMax() + "%");
        holder.tvStateInfo.setText(signal.getStateInfo());


        // Only an exact zero is gray; any other value, negative included, gets the green colour.
        if (signal.getProfitMax() == 0) {
            holder.tvProfitMax.setTextColor(Color.parseColor("#818181"));
        } else {
            holder.tvProfitMax.setTextColor(Color.parseColor("#2ebd85"));
        }



        // The overlay is the only visible difference between free and unlocked cards beyond the
        // masked fields.
        if (isUserAccess){
            holder.rlFreeUserView.setVisibility(View.GONE);
        }else {
            holder.rlFreeUserView.setVisibility(View.VISIBLE);
        }

        // The listener is attached on every bind, but a view set to GONE receives no taps, so it
        // only acts on masked cards.
        holder.rlFreeUserView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, VipPackagesActivity.class);
                context.startActivity(i);

            }
        });



        // The logo is loaded last, after all text and colours are set.
        holder.setImage(signal.getLogo());

    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Holds the child views of one card, found once per inflation, so binding only updates text,
     * colour, visibility and backgrounds.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvPrice;
        TextView tvName;
        TextView tvBase;
        TextView tvDate;
        TextView tvProfitRealtime;
        TextView tvState;
        TextView tvProfitMax;
        TextView tvStateInfo;
        TextView tvSignalType;

        TextView tvTarget1;
        TextView tvTarget2;
        TextView tvTarget3;
        TextView tvTarget4;
        TextView tvTarget5;
        TextView tvTarget6;


        TextView tvBuy;
        TextView tvStopLoss;
        TextView tvExchange;

        RelativeLayout rlBody;
        RelativeLayout rlFreeUserView;
        LinearLayout llTargets;
        LinearLayout llSetOrder;

        LinearLayout rlItem;
        ImageView ivSymbolImage;
        LinearLayout llBuyAt;

        // create constructor to get widget reference
        public MyViewHolder(View itemView) {
            super(itemView);

            rlItem = itemView.findViewById(R.id.rlItem);
            llTargets = itemView.findViewById(R.id.llTargets);
            llSetOrder = itemView.findViewById(R.id.llSetOrder);
            rlFreeUserView = itemView.findViewById(R.id.rlFreeUserView);
            rlBody = itemView.findViewById(R.id.rlBody);

            ivSymbolImage = itemView.findViewById(R.id.ivSymbolImage);
            tvName = itemView.findViewById(R.id.tvName);
            tvBase = itemView.findViewById(R.id.tvBase);
            tvSignalType = itemView.findViewById(R.id.tvSignalType);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvProfitRealtime = itemView.findViewById(R.id.tvProfitRealtime);
            tvBuy = itemView.findViewById(R.id.tvBuy);
            tvStopLoss = itemView.findViewById(R.id.tvStopLoss);
            tvExchange = itemView.findViewById(R.id.tvExchange);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvState = itemView.findViewById(R.id.tvState);
            tvProfitMax = itemView.findViewById(R.id.tvProfitMax);
            tvStateInfo = itemView.findViewById(R.id.tvStateInfo);

             tvTarget1 = itemView.findViewById(R.id.tvTarget1);
             tvTarget2 = itemView.findViewById(R.id.tvTarget2);
             tvTarget3 = itemView.findViewById(R.id.tvTarget3);
             tvTarget4 = itemView.findViewById(R.id.tvTarget4);
             tvTarget5 = itemView.findViewById(R.id.tvTarget5);
             tvTarget6 = itemView.findViewById(R.id.tvTarget6);

            llBuyAt = itemView.findViewById(R.id.llBuyAt);
        }


        /**
         * Same cache-first logic as the portfolio row: a logo found in the disk cache is decoded
         * right away after cancelling any queued load for this view, otherwise ImageLoader fetches
         * it asynchronously.
         */
        private void setImage(String logo) {
            File file = ImageLoader.getInstance().getDiskCache().get(logo);
            if (file.exists()) {
                ImageLoader.getInstance().cancelDisplayTask(ivSymbolImage);
                ivSymbolImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            } else {
                ImageLoader.getInstance().displayImage(logo, ivSymbolImage);
            }
        }


    }


}
