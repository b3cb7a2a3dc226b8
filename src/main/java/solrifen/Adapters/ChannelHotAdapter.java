/*
 * Shows a list of channels in a RecyclerView, each row with logo, title, user and view counts, and
 * a read-only star rating. onCreateViewHolder reads the current theme into an adapter-wide flag,
 * and onBindViewHolder uses that flag to pick the background and text colours. Tapping a row
 * reports a visit to the REST API and then opens the channel link. Tapping the rating box opens a
 * dialog whose star changes are sent to the API, copied back into the Channel and redrawn with
 * notifyItemChanged. Logos come straight from the image loader's disk cache when present,
 * otherwise they load asynchronously.
 */
package solrifen.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import solrifen.Rest.Models.Channel;
import solrifen.Utilites.CcOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelHotAdapter extends RecyclerView.Adapter<ChannelHotAdapter.MyViewHolder>
{
    /**
     * Holds the caller's list itself, not a copy, so any change to that list must be followed by
     * the matching notify call. The empty default is replaced in the constructor.
     */
    List<Channel> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set each time a holder is created and read by every later bind, so it reflects the theme
     * seen at the most recent holder creation.
     */
    private boolean isDarkThem;

    public ChannelHotAdapter(Context context, List<Channel> data, Boolean isDark)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_trending_channel, parent, false);
        CcOptions.overrideFonts(context, view);
        MyViewHolder holder = new MyViewHolder(view);
        // Checked once per created holder. A theme switch is picked up only when new holders are
        // made; rows rebound into existing holders use whatever value was last stored.
        if (Theme.isCurrentThemeDark())
        {
            isDarkThem = true;
        }
        else
            {
            isDarkThem = false;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        // position is captured by the listeners below and later passed to notifyItemChanged after
        // a rating succeeds.
        final Channel channel = data.get(position);
        holder.setImage(channel.getLogo());
        holder.tvTitle.setText(channel.getTitle());
        holder.tvUsersCount.setText(channel.getUsersCountFormat());
        holder.tvViewCount.setText(channel.getViewCountFormat());

        holder.mrRating.setRating(channel.getRate());
        // The label is the rate formatted with the pattern ###.##, then a slash, then the review
        // count.
        holder.tvReviewsRating.setText(CcOptions.decimalFormat(channel.getRate(),"###.##") + " / " + channel.getReviewCount());
        // Both branches set the background and both text colours, so a recycled holder never keeps
        // the other scheme's look.
        if (isDarkThem)
        {
            holder.llBody.setBackground(ContextCompat.getDrawable(context,R.drawable.radius_clubs_home_dark));
            holder.tvTitle.setTextColor(Color.parseColor("#cccccc"));
            holder.tvReviewsRating.setTextColor(Color.parseColor("#B6B6B6"));
        }
        else
        {
            holder.llBody.setBackground(ContextCompat.getDrawable(context,R.drawable.radius_clubs_home_light));
            holder.tvTitle.setTextColor(Color.parseColor("#222222"));
            holder.tvReviewsRating.setTextColor(Color.parseColor("#5A5A5A"));
        }
        // Rating is done only through this dialog; the bar in the row is display-only because of
        // the setIsIndicator call below.
        holder.llRatingBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                holder.showRateDialog(channel,holder,position);
            }
        });

        holder.mrRating.setIsIndicator(true);
        holder.llBody.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The visit report is fire-and-forget: both callbacks are empty. It is sent
                    // before the link is tried, so a visit is counted even if the link then fails
                    // to open.
                    ApplicationLoader.getRestClient().getApi().addVisitChannel(channel.get_id()).enqueue(new Callback<Channel>()
                    {
                        @Override
                        public void onResponse(Call<Channel> call, Response<Channel> response)
                        {

                        }

                        @Override
                        public void onFailure(Call<Channel> call, Throwable t)
                        {

                        }
                    });
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(channel.getLink()));
                    // With a package set, the intent resolves only to that app. If the app is
                    // missing, startActivity throws and the catch below says the link can't be
                    // opened. A null or unparsable link ends the same way.
                    intent.setPackage("app.cryptoclub");
                    context.startActivity(intent);
                }
                catch (Exception e)
                {
                    Toast.makeText(context, "Can't open url link!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    /**
     * Row views are looked up once here. ratingBar, tvRatingNumber and materialDialog are filled
     * only when showRateDialog runs, and they belong to the last dialog opened from this holder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llBody;
        LinearLayout llRatingBox;
        CircleImageView ivLogo;
        MaterialRatingBar mrRating;
        TextView tvTitle, tvUsersCount, tvViewCount, tvReviewsRating;
        MaterialRatingBar ratingBar;
        TextView tvRatingNumber;
        MaterialDialog materialDialog;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            llBody = itemView.findViewById(R.id.llBody);
            llRatingBox = itemView.findViewById(R.id.llRatingBox);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            mrRating = itemView.findViewById(R.id.mrRating);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvUsersCount = itemView.findViewById(R.id.tvUsersCount);
            tvViewCount = itemView.findViewById(R.id.tvViewCount);
            tvReviewsRating = itemView.findViewById(R.id.tvReviewsRating);
        }
        /**
         * Builds a dark-styled dialog holding the rate layout, seeds its stars and number from the
         * row's current rating, and sends every star change to the API. channel and position are
         * captured by the listeners, so a reply updates that Channel object and redraws that
         * adapter position.
         */
        private void showRateDialog(final Channel channel, MyViewHolder holder, int position)
        {
            materialDialog = new MaterialDialog.Builder(context).build();
            materialDialog.getBuilder().backgroundColor(Color.parseColor("#151e27"));
            materialDialog.getBuilder().titleColor(Color.parseColor("#cfa016")).contentColor(Color.parseColor("#FFFFFF")).positiveColor(Color.parseColor("#FFFFFF")).negativeColor(Color.parseColor("#FFFFFF")).customView(R.layout.dialog_rate_channel, true).title("Rate " + channel.getTitle() + " channel");
            materialDialog.getBuilder().positiveText("Close");
            materialDialog.getBuilder().show();
            View view = materialDialog.getCustomView();
            // Without a custom view there are no rating controls to wire, so nothing further is
            // set up.
            if (view == null)
            {
                return;
            }
            ratingBar = view.findViewById(R.id.mrRating);
            tvRatingNumber = view.findViewById(R.id.tvRatingNumber);
            // Starts from the rating shown in the row; for example, a row showing 3.5 stars opens
            // the dialog at 3.5 with the text 3.5.
            ratingBar.setRating(holder.mrRating.getRating());
            tvRatingNumber.setText(String.valueOf(holder.mrRating.getRating()));
            ratingBar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
            // Registered after the setRating call above, so seeding the initial value sends
            // nothing. Each later change sends one rateChannel call with the bar's current value.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
            {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
                {
                    tvRatingNumber.setText(String.valueOf(ratingBar.getRating()));
                    ApplicationLoader.getRestClient().getApi().rateChannel(channel.get_id(),ratingBar.getRating()).enqueue(new Callback<Channel>()
                    {
                        @Override
                        public void onResponse(Call<Channel> call, Response<Channel> response)
                        {
                            // On success, the server's review count and rate replace the Channel's
                            // values and the row is rebound to show them. Non-success replies and
                            // failures change nothing.
                            if (response.isSuccessful())
                            {
                                channel.setReviewCount(response.body().getReviewCount());
                                channel.setRate(response.body().getRate());
                                notifyItemChanged(position);
                                Toast.makeText(context, "Rate has been set!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<Channel> call, Throwable t)
                        {

                        }
                    });
                }
            });
        }
        /**
         * Uses the disk-cached file when it exists. It decodes the file on the calling thread and
         * cancels any pending load for ivLogo, so an earlier request for this recycled view cannot
         * overwrite the logo later. Otherwise the image loader fetches and displays the image
         * asynchronously.
         */
        private void setImage(String imageUrl)
        {
            File file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
            if (file.exists())
            {
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                ImageLoader.getInstance().cancelDisplayTask(ivLogo);
                ivLogo.setImageBitmap(myBitmap);
            }
            else
                {
                ImageLoader.getInstance().displayImage(imageUrl,ivLogo);
            }
        }

    }
}
