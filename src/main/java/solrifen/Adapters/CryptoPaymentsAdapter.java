/*
 * Lists crypto payment invoices, showing the description, payment id, pay address, raw status,
 * amount and creation text for each. onBindViewHolder then maps known status strings to a friendly
 * label, a colour and an explanation in tvInformation. Any status it does not recognise keeps the
 * raw status text set first. The partially_paid status also makes the information text tappable,
 * opening a support chat link.
 */
package solrifen.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import solrifen.Rest.Models.CryptoInvoice;
import solrifen.Utilites.CcOptions;

import java.util.Collections;
import java.util.List;

import org.telegram.messenger.R;

public class CryptoPaymentsAdapter extends RecyclerView.Adapter<CryptoPaymentsAdapter.MyViewHolder>
{

    /**
     * The caller's list is kept as is; the empty default is replaced by the constructor.
     */
    List<CryptoInvoice> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public CryptoPaymentsAdapter(Context context, List<CryptoInvoice> data, Boolean isDark)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_crypto_payment, parent, false);
        CcOptions.overrideFonts(context, view);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        CryptoInvoice cryptoInvoice = data.get(position);
        holder.tvTitle.setText(cryptoInvoice.getDescription());
        holder.tvPaymentId.setText(cryptoInvoice.getPaymentId());
        holder.tvPayAddress.setText(cryptoInvoice.getPayAddress());
        // The raw status is shown first, so a status that none of the checks below recognise still
        // displays as received.
        holder.tvStatus.setText(cryptoInvoice.getPaymentStatus());
        // The amount gets a fixed unit suffix; for example, 25 becomes 25 usdt.
        holder.tvAmount.setText(cryptoInvoice.getPriceAmount() + " usdt");
        holder.tvAgo.setText(cryptoInvoice.getCreatedAt());

        // getPaymentStatus must be non-null because each check calls equals on it. The checks are
        // separate ifs, but the strings differ, so at most one applies to a given invoice.
        if(cryptoInvoice.getPaymentStatus().equals("waiting"))
        {
            holder.tvInformation.setVisibility(View.VISIBLE);
            holder.tvStatus.setText("Waiting...");
            holder.tvStatus.setTextColor(Color.parseColor("#00EAFF"));
            holder.tvInformation.setText("If you already sent the amount, please wait for it to be confirmed via blockchain. After successful process, you will automatically become VIP. ");
        }
        if(cryptoInvoice.getPaymentStatus().equals("partially_paid"))
        {
            holder.tvInformation.setVisibility(View.VISIBLE);
            holder.tvStatus.setText("Partially Paid!");
            holder.tvStatus.setTextColor(Color.parseColor("#FF47A9"));
            holder.tvInformation.setText("\u26a0 Your sent amount is less than the specified amount. Because of this, your account was not activated automatically. Please contact support: @example_helpdesk");
            // This listener is attached only for this status. It opens the support link restricted
            // to one app package.
            holder.tvInformation.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    final Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://t.me/example_helpdesk"));
                    i.setPackage("app.cryptoclub");
                    context.startActivity(i);
                }
            });
        }

        if(cryptoInvoice.getPaymentStatus().equals("expired"))
        {
            holder.tvStatus.setText("Expired!");
            holder.tvStatus.setTextColor(Color.parseColor("#FF0000"));
            holder.tvInformation.setText("Your payment invoice has expired. Please do not make a deposit to the specified address. To purchase a subscription, please create a new invoice.");
        }

        if(cryptoInvoice.getPaymentStatus().equals("finished"))
        {
            holder.tvStatus.setText("Confirmed!");
            holder.tvStatus.setTextColor(Color.parseColor("#00FF13"));
            holder.tvInformation.setText("Your payment has been successfully processed and now you are a vip user. (For synchronized, please close and open the CC app)");
        }
        // Three in-progress statuses share one label and colour; for example, a status of sending
        // displays Confirming....
        if(cryptoInvoice.getPaymentStatus().equals("confirming") || cryptoInvoice.getPaymentStatus().equals("confirmed") || cryptoInvoice.getPaymentStatus().equals("sending"))
        {
            holder.tvStatus.setText("Confirming...");
            holder.tvStatus.setTextColor(Color.parseColor("#cfa016"));
            holder.tvInformation.setText("Please wait, Your Payment confirming from Blockchain...");
        }
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    /**
     * Holds the seven text views, found once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvTitle, tvPaymentId, tvPayAddress, tvStatus, tvAmount, tvAgo, tvInformation;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            tvInformation = itemView.findViewById(R.id.tvInformation);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvPaymentId = itemView.findViewById(R.id.tvPaymentId);
            tvPayAddress = itemView.findViewById(R.id.tvPayAddress);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvAgo = itemView.findViewById(R.id.tvAgo);
        }

    }

}
