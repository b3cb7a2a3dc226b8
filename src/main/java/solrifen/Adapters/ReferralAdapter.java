/*
 * Binds a list of Referral rows into item_referral views. The constructor's list is held as given
 * and read for both the count and each bind. The theme is read when a holder is created and kept
 * in a field that every later bind uses to pick the row background and text colours.
 */
package solrifen.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import solrifen.Rest.Models.Referral;
import solrifen.Utilites.CcOptions;

import java.util.Collections;
import java.util.List;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

/**
 * Lists the users who named this user as referrer: name and the date of the referral.
 */
public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.MyViewHolder>
{
    /**
     * Stays empty only until the constructor replaces it with the caller's list.
     */
    List<Referral> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private boolean isDarkThem;

    public ReferralAdapter(Context context, List<Referral> data, Boolean isDark)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_referral, parent, false);
        // Fonts are applied once per inflated row, and recycled rows keep them.
        CcOptions.overrideFonts(context, view);
        MyViewHolder holder = new MyViewHolder(view);
        // Set before any bind, since RecyclerView creates a holder before binding it; each new
        // holder reads the theme again.
        isDarkThem = Theme.isCurrentThemeDark();
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        Referral referral = data.get(position);
        holder.tvName.setText(referral.getName());
        holder.tvDate.setText(CcOptions.convertDateToString(referral.getDate()));
        // Both branches set the background and both colours, so a recycled row never keeps styling
        // from an earlier bind.
        if (isDarkThem)
        {
            holder.llBody.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_dark));
            holder.tvName.setTextColor(Color.parseColor("#ffffff"));
            holder.tvDate.setTextColor(Color.parseColor("#B6B6B6"));
        }
        else
        {
            holder.llBody.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_light));
            holder.tvName.setTextColor(Color.parseColor("#222222"));
            holder.tvDate.setTextColor(Color.parseColor("#5A5A5A"));
        }
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout llBody;
        TextView tvName, tvDate;

        /**
         * Looks the three views up once, so each bind only sets their content.
         */
        public MyViewHolder(View itemView)
        {
            super(itemView);
            llBody = itemView.findViewById(R.id.llBody);
            tvName = itemView.findViewById(R.id.tvName);
            tvDate = itemView.findViewById(R.id.tvDate);
        }
    }
}
