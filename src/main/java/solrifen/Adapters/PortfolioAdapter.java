/*
 * Feeds a RecyclerView with one row per PortfolioCoin. onCreateViewHolder inflates portfolio_item
 * and applies the app fonts, the holder looks up the row's views once, and onBindViewHolder fills
 * them from the coin at the requested position. Profit text, colour and arrow follow the sign of
 * the coin's profit percentage. Tapping a row either shows a demo-mode toast or opens
 * PortfolioTransactionsActivity with the adapter's exchange string. The constructor stores the
 * caller's list itself, so that list's size drives getItemCount.
 */
package solrifen.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import solrifen.Activities.PortfolioTransactionsActivity;
import solrifen.Rest.Models.PortfolioCoin;
import solrifen.Utilites.CcOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.telegram.messenger.R;

public class PortfolioAdapter extends RecyclerView.Adapter<PortfolioAdapter.MyViewHolder> {

    /**
     * Starts as an empty list so getItemCount is 0 before the constructor runs; the constructor
     * then replaces it with the caller's list.
     */
    List<PortfolioCoin> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, row taps only show a toast and never open the transactions screen.
     */
    private boolean isDemo;
    /**
     * Passed unchanged as the "exchange" extra for every row, whatever coin was tapped.
     */
    private String exchange;


    // create constructor to initialize context and data
    public PortfolioAdapter(Context context, List<PortfolioCoin> data, boolean isDemo, String exchange) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.isDemo = isDemo;
        this.exchange = exchange;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; fonts are overridden
        // here, so this happens once per created row rather than on every rebind.
        View view = inflater.inflate(R.layout.portfolio_item, parent, false);
        CcOptions.overrideFonts(context, view);
        MyViewHolder holder = new MyViewHolder(view);


        return holder;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // get the coin at current position
        // and load into respective TextView

        final PortfolioCoin coin = data.get(position);


        // Logo loading goes through the shared ImageLoader; setImage chooses between the
        // disk-cached file and an asynchronous load.
        holder.setImage(coin.getLogo());

        holder.tvSymbol.setText(coin.getName());
        holder.tvPrice.setText("$" + CcOptions.decimalFormat(coin.getPriceInUSDT(), "###,###,###.##"));

        holder.tvBalance.setText(String.valueOf(coin.getBalanceInCoin()));
        holder.tvBalanceSymbol.setText(coin.getName());
        // The USDT balance is concatenated as it is, while price and profit go through
        // CcOptions.decimalFormat.
        holder.tvBalanceInUSDT.setText("$" + coin.getBalanceInUSDT());

        //Total Profit
        try {
            // The plain "(x%)" text is set first and replaced with "(+x%)" only for a positive
            // percent, so zero and negative values keep the plain form; an exception anywhere in
            // this block leaves the view with the text it already had.
            String profitPercent = CcOptions.decimalFormat(coin.getProfitPercent(), "###,###,###.##");

            holder.tvTotalProfitPercent.setText("("  + profitPercent + "%)");

            if (coin.getProfitPercent() > 0) {
                //positive
                holder.tvTotalProfitPercent.setText("(+" + profitPercent + "%)");
            }
        } catch (Exception e) {

        }


        //Net Profit
        try {
            String profitInUSDT = CcOptions.decimalFormat(coin.getProfitInUSDT(), "###,###,###.##");
            // The sign is read from the percentage, not the USDT amount, and sets prefix, colour
            // and arrow together; the zero branch hides the icon so a recycled row does not keep
            // an arrow from an earlier coin.
            if (coin.getProfitPercent() > 0) {
                //positive
                holder.tvNetProfit.setText("+$" + profitInUSDT);
                holder.tvNetProfit.setTextColor(Color.parseColor("#00ff12"));
                holder.tvNetProfitIcon.setVisibility(View.VISIBLE);
                holder.tvNetProfitIcon.setColor(Color.parseColor("#00ff12"));
                holder.tvNetProfitIcon.setIcon(MaterialDrawableBuilder.IconValue.ARROW_UP_THICK);
            } else if (coin.getProfitPercent() < 0) {
                //negative
                holder.tvNetProfit.setText("-$" + profitInUSDT);
                holder.tvNetProfit.setTextColor(Color.parseColor("#f6465d"));
                holder.tvNetProfitIcon.setVisibility(View.VISIBLE);
                holder.tvNetProfitIcon.setColor(Color.parseColor("#f6465d"));
                holder.tvNetProfitIcon.setIcon(MaterialDrawableBuilder.IconValue.ARROW_DOWN_THICK);

            } else {
                //no profit, no loss
                holder.tvNetProfit.setText("$" + profitInUSDT);
                holder.tvNetProfit.setTextColor(Color.parseColor("#888888"));
                holder.tvNetProfitIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }


        // A new listener is set on each bind; it reads isDemo and exchange when clicked, and no
        // coin data is passed to the next screen.
        holder.rlItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isDemo) {
                    Toast.makeText(context, "Not possible to set transaction in demo mode!", Toast.LENGTH_SHORT).show();
                }else {
                    Intent i = new Intent(context, PortfolioTransactionsActivity.class);
                    i.putExtra("exchange", exchange);
                    context.startActivity(i);
                }

            }
        });


    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        MaterialIconView tvNetProfitIcon;
        CircleImageView ivLogo;
        TextView tvPrice, tvSymbol, tvBalance, tvBalanceSymbol, tvBalanceInUSDT, tvTotalProfitPercent, tvNetProfit;

        // create constructor to get widget reference

        RelativeLayout rlItem;

        public MyViewHolder(View itemView) {
            super(itemView);

            rlItem = itemView.findViewById(R.id.rlItem);
           tvNetProfitIcon = itemView.findViewById(R.id.tvNetProfitIcon);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvSymbol = itemView.findViewById(R.id.tvSymbol);
            tvBalance = itemView.findViewById(R.id.tvBalance);
            tvBalanceSymbol = itemView.findViewById(R.id.tvBalanceSymbol);
            tvBalanceInUSDT = itemView.findViewById(R.id.tvBalanceInUSDT);
            tvTotalProfitPercent = itemView.findViewById(R.id.tvTotalProfitPercent);
            tvNetProfit = itemView.findViewById(R.id.tvNetProfit);
        }


        /**
         * Looks up the logo URL in ImageLoader's disk cache; when the file exists, any queued load
         * for this ImageView is cancelled so it cannot later overwrite the bitmap, and the file is
         * decoded right away on the calling thread; otherwise displayImage fetches and shows it
         * asynchronously.
         */
        private void setImage(String logo) {
            File file = ImageLoader.getInstance().getDiskCache().get(logo);
            if (file.exists()) {
                ImageLoader.getInstance().cancelDisplayTask(ivLogo);
                ivLogo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            } else {
                ImageLoader.getInstance().displayImage(logo, ivLogo);
            }
        }

    }


}
