/*
 * Feeds an auto image slider with ChannelSlide items, each drawn as an image with an optional
 * caption. Items arrive one at a time through addItem, which redraws the whole slider. Tapping a
 * slide opens its link according to its type, and shows a toast if the launch throws.
 */
package solrifen.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smarteist.autoimageslider.SliderViewAdapter;

import solrifen.Rest.Models.ChannelSlide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.R;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    /**
     * Filled only through addItem; the count and binding both read from this list.
     */
    private List<ChannelSlide> mSliderItems = new ArrayList<>();
    private Context context;
    public SliderAdapter(Context context) {
        this.context = context;
    }
    /**
     * Every call refreshes all slides, so adding five items one by one triggers five full rebinds.
     */
    public void addItem(ChannelSlide sliderItem) {
        mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }
    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null root means the layout_* attributes on the XML root are not
        // applied.
        return new SliderAdapterVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_slider, null));
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {
        final ChannelSlide sliderItem = mSliderItems.get(position);
        viewHolder.textViewDescription.setText(sliderItem.getTitle());
        viewHolder.setImage(sliderItem.getImage());
        // The text is set before this check, and an empty title hides the caption view. Because
        // visibility is set in both branches, recycled views are reset.
        if(sliderItem.getTitle().equals("")) {
            viewHolder.textViewDescription.setVisibility(View.GONE);
        } else {
            viewHolder.textViewDescription.setVisibility(View.VISIBLE);
        }
        // An "url" slide opens its link with ACTION_VIEW in any app that can handle it. A
        // "telegram" slide is restricted to one fixed package, and any other type does nothing.
        // Any exception thrown here, such as no activity being found to handle the intent, is
        // caught and replaced by a short toast.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(sliderItem.getType().equals("url")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(sliderItem.getLink()));
                        context.startActivity(intent);
                    } else if (sliderItem.getType().equals("telegram")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(sliderItem.getLink()));
                        intent.setPackage("app.cryptoclub");
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Can't open url link!", Toast.LENGTH_SHORT)
                    .show();
                }
            }
        });
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    /**
     * Keeps its own reference to the root view because the click listener in onBindViewHolder is
     * set on it.
     */
    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        View itemView;
        ImageView ivSlideImage;
        TextView textViewDescription;
        public SliderAdapterVH(View itemView) {
            super(itemView);
            ivSlideImage = itemView.findViewById(R.id.iv_auto_image_slider);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
        /**
         * Same disk-cache-first logic as the signal adapter's holder: a cached file is decoded
         * synchronously, otherwise it is loaded asynchronously. This version does not cancel a
         * pending display task before setting the bitmap.
         */
        private void setImage(String imageUrl) {
            File f = ImageLoader.getInstance().getDiskCache().get(imageUrl);
            if( f.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                ivSlideImage.setImageBitmap(myBitmap);
            } else {
                ImageLoader.getInstance().displayImage(imageUrl, ivSlideImage);
            }
        }
    }
}
