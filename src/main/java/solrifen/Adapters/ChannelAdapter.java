/*
 * RecyclerView adapter for a list of Channel rows. Each row shows a logo, title, counts and
 * rating. Tapping a row records a visit through the API and opens the channel link. A long press
 * sends a favorite request, stores the favorites list the server returns, and then removes or
 * redraws the row. Tapping the rating box opens a dialog, and each rating change in it is sent to
 * the API and copied back into the Channel. onCreateViewHolder refreshes the dark-theme flag that
 * onBindViewHolder reads.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.Channel;
import solrifen.Utilites.CcOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.MyViewHolder> {

    /**
     * Holds the list passed to the constructor by reference. add and delete therefore change the
     * caller's list as well.
     */
    List<Channel> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Refreshed from the current theme each time a holder is created, then read during binding.
     */
    private boolean isDarkThem;

    public ChannelAdapter(Context context, List<Channel> data,Boolean isFav) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }
    /**
     * Besides the row views, the holder keeps the views of the last rating dialog it opened.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout rlBody;
        RelativeLayout isFav;
        CircleImageView ivLogo;
        MaterialRatingBar mrRating;
        TextView tvTitle,tvUsersCount,tvViewCount,tvReviewsRating;
        LinearLayout llRatingBox;
        public MyViewHolder(View itemView) {
            super(itemView);
            rlBody = itemView.findViewById(R.id.rlBody);
            isFav = itemView.findViewById(R.id.isFav);
            ivLogo= itemView.findViewById(R.id.ivLogo);
            mrRating = itemView.findViewById(R.id.mrRating);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvUsersCount = itemView.findViewById(R.id.tvUsersCount);
            tvViewCount = itemView.findViewById(R.id.tvViewCount);
            tvReviewsRating = itemView.findViewById(R.id.tvReviewsRating);
            llRatingBox = itemView.findViewById(R.id.llRatingBox);
        }
        MaterialDialog materialDialog;
        MaterialRatingBar ratingBar;
        TextView tvRatingNumber;

        /**
         * The dialog is built, styled and shown before its custom view is read. If there is no
         * custom view, the method returns without setting any listeners.
         */
        private void showRateDialog(Channel channel,MyViewHolder holder,int position) {
            materialDialog = new MaterialDialog.Builder(context).build();
            materialDialog.getBuilder().backgroundColor(Color.parseColor("#151e27"));
            materialDialog.getBuilder().titleColor(Color.parseColor("#cfa016")).contentColor(Color.parseColor("#FFFFFF")).positiveColor(Color.parseColor("#FFFFFF")).negativeColor(Color.parseColor("#FFFFFF")).customView(R.layout.dialog_rate_channel, true).title("Rate "+channel.getTitle()+" channel").positiveText("Close");
            materialDialog.getBuilder().show();
            View view = materialDialog.getCustomView();
            if (view == null) return;
            ratingBar = view.findViewById(R.id.mrRating);
            tvRatingNumber = view.findViewById(R.id.tvRatingNumber);
            // The dialog starts at the rating shown in the row, which onBindViewHolder set from
            // the channel's rate.
            ratingBar.setRating(holder.mrRating.getRating());
            tvRatingNumber.setText(String.valueOf(holder.mrRating.getRating()));
            ratingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
            {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
                {
                    tvRatingNumber.setText(String.valueOf(ratingBar.getRating()));
                    // Every change the bar reports sends one request with the new rating.
                    ApplicationLoader.getRestClient().getApi().rateChannel(channel.get_id(),ratingBar.getRating()).enqueue(new Callback<Channel>() {
                        @Override
                        public void onResponse(Call<Channel> call, Response<Channel> response) {
                            if(response.isSuccessful()){
                                // On success, the review count and rate come from the server's
                                // reply, not from the local rating.
                                channel.setReviewCount(response.body().getReviewCount());
                                channel.setRate(response.body().getRate());
                                // The position is the one captured when the row was bound.
                                notifyItemChanged(position);
                                Toast.makeText(context,"Rate has been set!",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<Channel> call, Throwable t) {

                        }
                    });
                }
            });
        }

        /**
         * The logo is first looked up in the ImageLoader disk cache. A cached file is decoded
         * right away, and any pending display task for ivLogo is cancelled so an earlier
         * asynchronous load for a recycled row can't overwrite it. Otherwise displayImage loads
         * the image asynchronously.
         */
        private void setImage(String link) {
            File cachedImage = ImageLoader.getInstance().getDiskCache().get(link);
            if (cachedImage.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(cachedImage.getAbsolutePath());
                ImageLoader.getInstance().cancelDisplayTask(ivLogo);
                ivLogo.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(link, ivLogo);
            }
        }
    }
    /**
     * The position must be within the list, or List.remove throws IndexOutOfBoundsException.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }
    public void add(Channel item) {
        data.add(item);
        notifyItemInserted(data.size());
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_channel, viewGroup, false);
        // Fonts are applied once for each inflated row, not on every bind.
        CcOptions.overrideFonts(context, view);
        MyViewHolder holder = new MyViewHolder(view);
        if (Theme.isCurrentThemeDark()) {
            isDarkThem = true;
        }else{
            isDarkThem = false;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Channel current = data.get(position);
        holder.setImage(current.getLogo());
        holder.tvTitle.setText(current.getTitle());
        holder.tvUsersCount.setText(current.getUsersCountFormat());
        holder.tvViewCount.setText(current.getViewCountFormat());
        holder.mrRating.setRating(current.getRate());

        // Shows the rate formatted with the pattern "###.##", followed by a slash and the review
        // count.
        holder.tvReviewsRating.setText(CcOptions.decimalFormat(current.getRate(),"###.##")+" / "+current.getReviewCount());
        if(isDarkThem){
            holder.rlBody.setBackgroundColor(Color.parseColor("#1d2733"));
            holder.tvTitle.setTextColor(Color.parseColor("#cccccc"));
            holder.tvReviewsRating.setTextColor(Color.parseColor("#B6B6B6"));
        }else{
            holder.rlBody.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.tvTitle.setTextColor(Color.parseColor("#222222"));
            holder.tvReviewsRating.setTextColor(Color.parseColor("#5A5A5A"));
        }
        // Listeners are set again on every bind, so each one refers to the Channel and position
        // currently bound to this holder.
        holder.llRatingBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.showRateDialog(current,holder,position);

            }
        });
        // The row's bar only displays the rating. Ratings are changed through the dialog.
        holder.mrRating.setIsIndicator(true);
        holder.rlBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The visit request's result is ignored, and the link is opened whatever the
                    // outcome.
                    ApplicationLoader.getRestClient().getApi().addVisitChannel(current.get_id()).enqueue(new Callback<Channel>() {
                        @Override
                        public void onResponse(Call<Channel> call, Response<Channel> response) {

                        }

                        @Override
                        public void onFailure(Call<Channel> call, Throwable t) {

                        }
                    });

                    Intent i;
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(current.getLink()));
                    // The intent is limited to one package. If nothing there handles it,
                    // startActivity throws and the catch below says the link can't be opened.
                    i.setPackage("app.cryptoclub");
                    context.startActivity(i);
                }catch (Exception e){
                    Toast.makeText(context, "Can't open url link!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.rlBody.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                ApplicationLoader.getRestClient().getApi().addToFavoritesChannel(current.get_id()).enqueue(new Callback<List<Channel>>() {
                    @Override
                    public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
                        if(response.isSuccessful()) {
                            // The channel's favorite flag comes from whether its id is in the list
                            // the server returned, not from flipping the local value.
                            CcPreferences.getInstance(context).setChannelsFavorites(response.body());
                            List<String> favoritesIds = new LinkedList<>();
                            for(int i=0;i<response.body().size();i++){
                                favoritesIds.add(response.body().get(i).get_id());
                            }
                            if(favoritesIds.contains(current.get_id())){
                                current.setIsFav(true);
                            }else{
                                current.setIsFav(false);
                            }

                            // When the first selected category is "Favorites", the row is removed
                            // from the list, at the row's current position (rows after a removed one
                            // have moved up since they were bound). Otherwise it is redrawn with its
                            // new favorite state.
                            List<String> categoryChannelSelect = CcPreferences.getInstance(context).getCategoryChannelSelect();
                            if(categoryChannelSelect.size()>0) {
                                if (categoryChannelSelect.get(0).equals("Favorites")) {
                                    delete(holder.getAdapterPosition());
                                }else{
                                    notifyItemChanged(position);
                                }
                            }else{
                                notifyItemChanged(position);
                            }

                            CcOptions.showTag(response.body().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Channel>> call, Throwable t) {
                        CcOptions.showTag(t.getMessage());
                    }
                });

                // Returning true consumes the long press, so the row's click listener doesn't also
                // fire.
                return true;
            }
        });

        // The favorite marker follows the channel's flag, which the long-press callback updates
        // before it redraws the row.
        if(current.getIsFav()){
            holder.isFav.setVisibility(View.VISIBLE);
        }else{
            holder.isFav.setVisibility(View.GONE);
        }



    }



    @Override
    public int getItemCount() {
        return data.size();
    }
}
