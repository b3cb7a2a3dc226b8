/*
 * Shows a list of channel posts as themed chat bubbles, each with text, an optional photo, a date
 * and a channel logo, and opens a post's link in one named app when any part of its row is tapped.
 * The constructor sets the VIP flag from stored preferences. onCreateViewHolder records whether
 * the dark theme is active, and onBindViewHolder reads both flags to pick colours and to lock the
 * first rows for non-VIP users. The view holder shows images from the image loader's disk cache
 * when a cached file exists, and otherwise starts an asynchronous load.
 */
package solrifen.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.ChannelPost;
import solrifen.Utilites.CcOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

public class SocialActivityAdapter extends RecyclerView.Adapter<SocialActivityAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The constructor replaces this with the caller's list itself, not a copy, and add() appends
     * to it directly, so the caller must pass a list that accepts additions.
     */
    List<ChannelPost> data = Collections.emptyList();
    /**
     * Refreshed only when a holder is created, so every bind uses the theme that was current at
     * the most recent holder creation.
     */
    private boolean isDarkThem;
    /**
     * Both this default and the constructor argument are overwritten by the stored preference.
     */
    private boolean isVip = false;

    public SocialActivityAdapter(Context context, List<ChannelPost> data, Boolean isVip) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.isVip = isVip;
        CcPreferences preferences = CcPreferences.getInstance(context);
        // True only when the stored state equals "vip" exactly; any other stored value leaves the
        // user treated as free.
        this.isVip = preferences.getUserVipState().equals("vip");
    }


    public void add(ChannelPost channelPost) {
        this.data.add(channelPost);
        // Reports only the new last index, so the RecyclerView inserts one row instead of
        // redrawing the whole list.
        notifyItemInserted(this.data.size() - 1);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching the row to the RecyclerView.
        View view = inflater.inflate(R.layout.item_social_activity, parent, false);
        CcOptions.overrideFonts(context, view);
        MyViewHolder holder = new MyViewHolder(view);
        if (Theme.isCurrentThemeDark()) {
            isDarkThem = true;
        } else {
            isDarkThem = false;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final ChannelPost channelPost = this.data.get(position);
        holder.tvChannelName.setText(channelPost.getFromTitle());
        holder.tvDate.setText(channelPost.getAgo());
        // Both branches set every themed property because holders are reused, and a recycled row
        // would otherwise keep the last row's colours.
        if (isDarkThem) {
            holder.llMessageBox.setBackground(ContextCompat.getDrawable(context, R.drawable.triangle_channel_message_dark));
            holder.ivCorner.setImageResource(R.drawable.corner_chat_dark);
            holder.tvChannelName.setTextColor(Color.parseColor("#08a5ff"));
            holder.tvContent.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.llMessageBox.setBackground(ContextCompat.getDrawable(context, R.drawable.triangle_channel_message_light));
            holder.ivCorner.setImageResource(R.drawable.corner_chat_light);
            holder.tvChannelName.setTextColor(Color.parseColor("#0066D4"));
            holder.tvContent.setTextColor(Color.parseColor("#222222"));
        }
        // When the message is null the recycled view keeps its old text, but the visibility step
        // below hides it.
        if (channelPost.getMessage() != null)
            holder.tvContent.setText(channelPost.getMessage());

        // The photo is shown or hidden on every bind so that a recycled row never keeps a stale
        // image.
        if (channelPost.getPhoto() != null) {
            holder.ivImage.setVisibility(View.VISIBLE);
            holder.setImage(channelPost.getPhoto());
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }

        if (channelPost.getMessage() != null) {
            holder.tvContent.setVisibility(View.VISIBLE);
        } else {
            holder.tvContent.setVisibility(View.GONE);
        }

        // Every tappable part of the row gets the same handler: check the free-user lock, then
        // open the link. Each handler captures the position at bind time, so the lock check uses
        // the index the row had when it was bound.
        holder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Free users are blocked on positions 0 through 5, the first six rows: at position
                // 5 the toast appears, and at position 6 the link opens.
                if (!isVip && position <= 5) {
                    Toast.makeText(context, "This post is not available for free user!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The link opens only in the named package. Any failure to start it, such as no
                // matching activity or a bad link, says the link can't be opened.
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(channelPost.getMsgLink()));
                    it.setPackage("app.cryptoclub");
                    context.startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(context, "Can't open url link!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The same lock check and link handling as the message text, here for the logo.
        holder.tvChannelLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVip && position <= 5) {
                    Toast.makeText(context, "This post is not available for free user!", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(channelPost.getMsgLink()));
                    it.setPackage("app.cryptoclub");
                    context.startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(context, "Can't open url link!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The same handler again, for the channel title.
        holder.tvChannelName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVip && position <= 5) {
                    Toast.makeText(context, "This post is not available for free user!", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {

                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(channelPost.getMsgLink()));
                    it.setPackage("app.cryptoclub");
                    context.startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(context, "Can't open url link!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The same handler again, for the photo.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVip && position <= 5) {
                    Toast.makeText(context, "This post is not available for free user!", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {

                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(channelPost.getMsgLink()));
                    it.setPackage("app.cryptoclub");
                    context.startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(context, "Can't open url link!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The same handler again, for the row body.
        holder.llBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVip && position <= 5) {
                    Toast.makeText(context, "This post is not available for free user!", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {

                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(channelPost.getMsgLink()));
                    it.setPackage("app.cryptoclub");
                    context.startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(context, "Can't open url link!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Uses the same first-six-rows rule as the click handlers: locked rows replace the title,
        // text and logo with placeholders, and show the overlay only when the post has a photo.
        if (!isVip && position <= 5) {
            if (channelPost.getPhoto() != null) {
                holder.rlFreeUserViewImage.setVisibility(View.VISIBLE);
            } else {
                holder.rlFreeUserViewImage.setVisibility(View.GONE);
            }
            holder.tvChannelName.setText("n/a");
            holder.tvContent.setText("THIS POST IS NOT VISIBLE FOR FREE USER!");
            holder.tvChannelLogo.setImageResource(R.drawable.cryptogram_logo);
        } else {
            // Only unlocked rows load the real logo, and the overlay is hidden here because a
            // recycled row may have shown it while locked.
            holder.setChannelLogo(channelPost.getChannelLogo());
            holder.rlFreeUserViewImage.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // Reads the shared list, so items added to it without add() are not reported to the
        // RecyclerView until another notification.
        return this.data.size();
    }


    /**
     * Looks up each child view once per holder, so every later bind reuses the same references.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvChannelName;
        TextView tvContent;
        TextView tvDate;
        LinearLayout llBody;
        LinearLayout llMessageBox;
        ImageView ivImage;
        ImageView ivCorner;
        CircleImageView tvChannelLogo;
        RelativeLayout rlFreeUserViewImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            rlFreeUserViewImage = itemView.findViewById(R.id.rlFreeUserViewImage);
            llMessageBox = itemView.findViewById(R.id.llMessageBox);
            llBody = itemView.findViewById(R.id.llBody);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivCorner = itemView.findViewById(R.id.ivCorner);
            tvChannelName = itemView.findViewById(R.id.tvChannelName);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvChannelLogo = itemView.findViewById(R.id.tvChannelLogo);
        }

        private void setImage(String image) {
            // Checks the loader's disk cache for this URL before starting any load.
            File f = ImageLoader.getInstance().getDiskCache().get(image);
            if (f.exists()) {
                // Cancelling first stops an async load started on this view by an earlier bind
                // from later overwriting the bitmap decoded here.
                ImageLoader.getInstance().cancelDisplayTask(ivImage);
                // Decodes the cached file on the calling thread, during the bind.
                ivImage.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
            } else
                ImageLoader.getInstance().displayImage(image, ivImage);
        }

        private void setChannelLogo(String url) {
            // Uses the same cache-first pattern as setImage, for the circular logo.
            File f = ImageLoader.getInstance().getDiskCache().get(url);
            if (f.exists()) {
                ImageLoader.getInstance().cancelDisplayTask(tvChannelLogo);
                tvChannelLogo.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
            } else
                ImageLoader.getInstance().displayImage(url, tvChannelLogo);
        }
    }

}
