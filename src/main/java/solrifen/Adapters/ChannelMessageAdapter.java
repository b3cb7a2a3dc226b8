/*
 * Renders channel posts as chat-style bubbles showing the sender title, a time text, optional
 * message text, an optional photo and the channel logo. The theme is read into an adapter flag
 * when holders are created and is used at bind time for the bubble background, the corner image
 * and the text colours. The message, photo, logo, name and the whole row each open the post's link
 * in one specific app package, and any failure to open it is silently dropped. Images are taken
 * from the image loader's disk cache when present, otherwise loaded asynchronously. New posts are
 * appended through add, which notifies the inserted position.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import solrifen.Rest.Models.ChannelPost;
import solrifen.Utilites.CcOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

public class ChannelMessageAdapter extends RecyclerView.Adapter<ChannelMessageAdapter.MyViewHolder>
{
    /**
     * Keeps the caller's list itself. add writes into it, so the list passed to the constructor
     * must support add.
     */
    List<ChannelPost> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private boolean isDarkThem;

    public ChannelMessageAdapter(Context context, List<ChannelPost> data, Boolean isDark)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Appends at the end and notifies only that index. For example, with 4 posts the new one goes
     * to index 4, the size becomes 5, and notifyItemInserted(4) is called.
     */
    public void add(ChannelPost channelPost)
    {
        data.add(channelPost);
        notifyItemInserted(data.size() - 1);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_channel_message, parent, false);
        CcOptions.overrideFonts(context, view);
        MyViewHolder holder = new MyViewHolder(view);
        // The flag is stored on the adapter and reused by every later bind, so it holds the theme
        // seen at the most recent holder creation.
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
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        final ChannelPost channelPost = data.get(position);
        holder.tvChannelName.setText(channelPost.getFromTitle());
        holder.tvDate.setText(channelPost.getAgo());
        // Each branch sets all four themed properties, so a recycled holder is fully restyled
        // whichever scheme it had before.
        if(isDarkThem)
        {
            holder.llMessageBox.setBackground(ContextCompat.getDrawable(context,R.drawable.triangle_channel_message_dark));
            holder.ivCorner.setImageResource(R.drawable.corner_chat_dark);
            holder.tvChannelName.setTextColor(Color.parseColor("#08a5ff"));
            holder.tvContent.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else
        {
            holder.llMessageBox.setBackground(ContextCompat.getDrawable(context,R.drawable.triangle_channel_message_light));
            holder.ivCorner.setImageResource(R.drawable.corner_chat_light);
            holder.tvChannelName.setTextColor(Color.parseColor("#0066D4"));
            holder.tvContent.setTextColor(Color.parseColor("#222222"));
        }
        // Text is set only when a message is present. With no message, the view keeps a recycled
        // holder's old text, but the visibility check below hides it.
        if (channelPost.getMessage() != null)
        {
            holder.tvContent.setText(channelPost.getMessage());
        }
        // Visibility is set in both branches because holders are reused; a null photo hides the
        // image view instead of leaving a previous post's picture on screen.
        if (channelPost.getPhoto() != null)
        {
            holder.ivImage.setVisibility(View.VISIBLE);
            holder.setImage(channelPost.getPhoto());
        }
        else
        {
            holder.ivImage.setVisibility(View.GONE);
        }
        if (channelPost.getMessage() != null)
        {
            holder.tvContent.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tvContent.setVisibility(View.GONE);
        }
        // All five tap targets below build the same intent from getMsgLink and swallow every
        // exception, so a null link or a missing app makes the tap do nothing.
        holder.tvContent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(channelPost.getMsgLink()));
                    // With the package set, only that one app may handle the link.
                    intent.setPackage("app.cryptoclub");
                    context.startActivity(intent);
                }
                catch (Exception ignored)
                {

                }
            }
        });

        holder.tvChannelLogo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(channelPost.getMsgLink()));
                    intent.setPackage("app.cryptoclub");
                    context.startActivity(intent);
                }
                catch (Exception ignored)
                {

                }
            }
        });


        holder.tvChannelName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(channelPost.getMsgLink()));
                    intent.setPackage("app.cryptoclub");
                    context.startActivity(intent);
                }
                catch (Exception ignored)
                {

                }
            }
        });
        holder.ivImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(channelPost.getMsgLink()));
                    intent.setPackage("app.cryptoclub");
                    context.startActivity(intent);
                }
                catch (Exception ignored)
                {

                }
            }
        });
        holder.llBody.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(channelPost.getMsgLink()));
                    intent.setPackage("app.cryptoclub");
                    context.startActivity(intent);
                }
                catch (Exception ignored)
                {

                }
            }
        });
        // The logo is set last, through the same cache-first path as the photo.
        holder.setChannelLogo(channelPost.getChannelLogo());
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    /**
     * Views are looked up once per inflated row; tvChannelLogo holds a CircleImageView.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView ivImage,ivCorner;
        TextView tvChannelName, tvContent, tvDate;
        LinearLayout llBody,llMessageBox;
        CircleImageView tvChannelLogo;
        public MyViewHolder(View itemView)
        {
            super(itemView);
            llMessageBox = itemView.findViewById(R.id.llMessageBox);
            llBody = itemView.findViewById(R.id.llBody);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivCorner = itemView.findViewById(R.id.ivCorner);
            tvChannelName = itemView.findViewById(R.id.tvChannelName);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvChannelLogo = itemView.findViewById(R.id.tvChannelLogo);
        }
        /**
         * Cache-first load: an existing disk-cache file is decoded on the calling thread, and any
         * pending loader task for ivImage is cancelled so a stale request for this recycled view
         * cannot replace the image. A missing file falls back to an asynchronous displayImage.
         */
        private void setImage(String imageUrl)
        {
            File file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
            if (file.exists())
            {
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                ImageLoader.getInstance().cancelDisplayTask(ivImage);
                ivImage.setImageBitmap(myBitmap);
            }
            else
                {
                ImageLoader.getInstance().displayImage(imageUrl, ivImage);
            }
        }
        /**
         * Same cache-first path as setImage, applied to tvChannelLogo. Each method cancels its own
         * view's task because each view can have its own pending load.
         */
        private void setChannelLogo(String imageUrl)
        {
            File file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
            if (file.exists())
            {
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                ImageLoader.getInstance().cancelDisplayTask(tvChannelLogo);
                tvChannelLogo.setImageBitmap(myBitmap);
            }
            else
                {
                ImageLoader.getInstance().displayImage(imageUrl,tvChannelLogo);
            }
        }
    }
}
