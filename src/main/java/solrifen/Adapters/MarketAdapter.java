/*
 * Lists market coins, each row showing its name, base, volume, two price formats and a
 * price-change badge. The badge color comes from the sign of the price change, and the price color
 * from the coin's priceStateColor and the theme. Tapping a row turns the coin into JSON with Gson
 * and opens CoinActivity with it. A long press asks the API to toggle the coin as a favorite; the
 * reply sets the item's favorite flag, and the row is rebound so the favorite marker shows or
 * hides. As in the order list, the dark-theme flag is set at holder creation and read on bind.
 */
package solrifen.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import solrifen.Activities.CoinActivity;
import solrifen.Rest.Models.EchoMessage;
import solrifen.Rest.Models.MarketCoin;
import solrifen.Utilites.CcOptions;

import java.util.Collections;
import java.util.List;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.MyViewHolder> {
    List<MarketCoin.Data> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set each time a holder is created and read by every bind, including the neutral price color.
     */
    private boolean isDarkThem;


    public MarketAdapter(Context context, List<MarketCoin.Data> data, Boolean isTestNet) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_market, parent, false);
        CcOptions.overrideFonts(context, view);
        MyViewHolder holder = new MyViewHolder(view);
        if (Theme.isCurrentThemeDark()) isDarkThem = true;
        else
            isDarkThem = false;
        return holder;

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        MarketCoin.Data item = data.get(position);
        holder.rlItem.setTag(position);
        holder.tvName.setText(item.getName());
        holder.tvBase.setText(" /" + item.getBase());
        holder.tvVolume.setText(item.getShortBaseVolume());
        // The same close price is formatted twice, with the flag false for tvPrice and true for
        // tvPrice2.
        holder.tvPrice.setText(item.getFormatPrice(item.getClose(), false));
        holder.tvPrice2.setText(item.getFormatPrice(item.getClose(), true));
        holder.tvPriceChange.setText(item.getPriceChangeFormat());



        // For example, a change of 2.5 gets the green badge, -0.3 the red one, and exactly 0 the
        // gray one.
        if (item.getPriceChange() > 0) {
            holder.tvPriceChange.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_market_green));

        } else if (item.getPriceChange() < 0) {
            holder.tvPriceChange.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_market_red));
        } else {
            holder.tvPriceChange.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_bg_market_gray));
        }

        // "up" and "down" color the price green or red; a null or any other value falls back to
        // the theme's plain text color.
        if(item.getPriceStateColor() != null) {

            if (item.getPriceStateColor().equals("up")) {
                holder.tvPrice.setTextColor(Color.parseColor("#2ebd85"));

            } else if (item.getPriceStateColor().equals("down")) {
                holder.tvPrice.setTextColor(Color.parseColor("#f6465d"));
            } else {

                if (isDarkThem) holder.tvPrice.setTextColor(Color.parseColor("#ffffff"));

                else holder.tvPrice.setTextColor(Color.parseColor("#1d2733"));

            }


        } else {

            if (isDarkThem) holder.tvPrice.setTextColor(Color.parseColor("#ffffff"));

            else
                holder.tvPrice.setTextColor(Color.parseColor("#1d2733"));
        }


        // Returning true consumes the long press, so the click listener does not also open the
        // coin screen.
        holder.rlItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                holder.addToFavorites(item, position);
                return true;
            }
        });


        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The whole item, including its current favorite flag, is sent to CoinActivity as
                // one JSON string under "coin".
                String json = new Gson().toJson(item);

                Intent intent = new Intent(context, CoinActivity.class);
                intent.putExtra("coin", json);
                context.startActivity(intent);
            }
        });


        // Set on every bind, because a recycled holder may still show another coin's marker.
        if (item.getFav()) holder.isFav.setVisibility(View.VISIBLE);
        else holder.isFav.setVisibility(View.GONE);

        if (isDarkThem) {


            holder.rlItem.setBackgroundColor(Color.parseColor("#1d2733"));
            holder.tvName.setTextColor(Color.parseColor("#ffffff"));



        } else {


            holder.rlItem.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.tvName.setTextColor(Color.parseColor("#1d2733"));

        }

    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlItem;
        RelativeLayout isFav;
        TextView tvName;
        TextView tvBase;
        TextView tvVolume;
        TextView tvPrice;
        TextView tvPrice2;
        TextView tvPriceChange;


        public MyViewHolder(View itemView) {
            super(itemView);
            rlItem = itemView.findViewById(R.id.rlItem);
            isFav = itemView.findViewById(R.id.isFav);
            tvName = itemView.findViewById(R.id.tvName);
            tvBase = itemView.findViewById(R.id.tvBase);
            tvVolume = itemView.findViewById(R.id.tvVolume);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvPrice2 = itemView.findViewById(R.id.tvPrice2);
            tvPriceChange = itemView.findViewById(R.id.tvPriceChange);

        }

        /**
         * As an inner class, the holder can call the enclosing adapter's notifyItemChanged and
         * context. The coin is identified to the server by its exchange and symbol.
         */
        private void addToFavorites(MarketCoin.Data item, int position) {


            ApplicationLoader.getRestClient().getApi().addToFavoritesMarket(item.getExchange(), item.getSymbol()).enqueue(new Callback<EchoMessage>() {
                @Override
                public void onResponse(Call<EchoMessage> call, Response<EchoMessage> response) {

                    // error responses carry no body
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    // A data value of "1" marks the coin as a favorite; any other value, null
                    // included, clears the flag.
                    if ("1".equals(response.body().getData())) {
                        item.setFav(true);
                    } else {
                        item.setFav(false);
                    }
                    // Rebinds the row so the favorite marker follows the new flag, then shows the
                    // server's tag text as a toast.
                    notifyItemChanged(position);
                    Toast.makeText(context, response.body().getTag(), Toast.LENGTH_SHORT).show();
                }

                // On a failure the flag is left as it was and nothing is shown.
                @Override
                public void onFailure(Call<EchoMessage> call, Throwable t) {

                }
            });
        }

    }
}
