/*
 * Binds a list of Signal records to card rows in a RecyclerView. Each row shows the name and base,
 * a colored signal-type label, the exchange, up to five targets, profit figures, age and a logo.
 * The signal's user-access flag decides whether type and target values are shown or replaced by
 * "n/a", and whether a free-user overlay is visible. The dark or light theme is read when holders
 * are created and stored in a field that binding then reads. Tapping a row opens
 * SignalSingleActivity with the signal's id.
 */
package solrifen.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import solrifen.Rest.Models.Signal;
import solrifen.Utilites.CcOptions;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

public class SignalResultAdapter extends RecyclerView.Adapter<SignalResultAdapter.MyViewHolder> {
    /**
     * The constructor replaces this with the caller's list, which is kept directly rather than
     * copied, so add() writes into the caller's list. That list must be mutable, because add()
     * calls List.add on it.
     */
    List<Signal> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Written in onCreateViewHolder from Theme.isCurrentThemeDark() and read during binding. It
     * only changes when a new holder is inflated, so rows bound later from recycled holders follow
     * the theme seen at the most recent inflation.
     */
    private boolean isDarkThem;

    /**
     * The context is kept for inflating rows, resolving drawables and starting
     * SignalSingleActivity from click listeners.
     */
    public SignalResultAdapter(Context context, List<Signal> data, Boolean isDarkTheme) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Appends at the end and notifies only the new position, so existing rows are not rebound;
     * with three items the new signal lands at index 3 and only that row is inserted.
     */
    public void add(Signal signal) {
        data.add(signal);
        notifyItemInserted(data.size() - 1);
    }
    /**
     * Caches the row's child views once per inflated layout, so binding a recycled row does no
     * further lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvBase;
        TextView tvSignalType;
        TextView tvExchange;
        TextView tvDate;
        TextView tvProfitMax;
        TextView tvStateInfo;
        TextView tvProfitTarget;
        TextView tvTarget1;
        TextView tvTarget2;
        TextView tvTarget3;
        TextView tvTarget4;
        TextView tvTarget5;
        ImageView ivSymbolImage;
        LinearLayout rlItem;
        RelativeLayout rlFreeUserView;
        public MyViewHolder(View itemView) {
            super(itemView);
            rlItem = itemView.findViewById(R.id.rlItem);
            rlFreeUserView = itemView.findViewById(R.id.rlFreeUserView);
            ivSymbolImage = itemView.findViewById(R.id.ivSymbolImage);
            tvName = itemView.findViewById(R.id.tvName);
            tvBase = itemView.findViewById(R.id.tvBase);
            tvSignalType = itemView.findViewById(R.id.tvSignalType);
            tvExchange = itemView.findViewById(R.id.tvExchange);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvProfitMax = itemView.findViewById(R.id.tvProfitMax);
            tvStateInfo = itemView.findViewById(R.id.tvStateInfo);
            tvProfitTarget = itemView.findViewById(R.id.tvProfitTarget);
            tvTarget1 = itemView.findViewById(R.id.tvTarget1);
            tvTarget2 = itemView.findViewById(R.id.tvTarget2);
            tvTarget3 = itemView.findViewById(R.id.tvTarget3);
            tvTarget4 = itemView.findViewById(R.id.tvTarget4);
            tvTarget5 = itemView.findViewById(R.id.tvTarget5);
        }
        /**
         * Uses the image loader's disk cache. If the URL's file already exists, it is decoded on
         * the calling thread and any pending load for this view is cancelled first, so a late
         * result from an earlier binding cannot replace the new logo. Otherwise the loader fetches
         * and displays the image asynchronously.
         */
        private void setImage(String imageUrl) {
            File f = ImageLoader.getInstance().getDiskCache().get(imageUrl);
            if( f.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                ImageLoader.getInstance().cancelDisplayTask(ivSymbolImage);
                ivSymbolImage.setImageBitmap(myBitmap);
            } else {
                ImageLoader.getInstance().displayImage(imageUrl, ivSymbolImage);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params, while
        // leaving RecyclerView to attach the view itself.
        View view = inflater.inflate(R.layout.item_signal_result, parent, false);
        // Fonts are applied once per inflated view, and recycled holders keep them.
        CcOptions.overrideFonts(context, view);
        MyViewHolder holder = new MyViewHolder(view);
        if(Theme.isCurrentThemeDark()) {
            isDarkThem = true;
        } else {
            isDarkThem = false;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Signal current = data.get(position);
        // This flag gates the type label, the target values, the label's gray color and the
        // free-user overlay further down.
        boolean isPremium = current.isUserAccess();
        holder.tvName.setText(current.getName());
        holder.tvBase.setText(current.getBase());
        // The background and text colors are set on every bind because holders are recycled across
        // rows and the theme flag may have changed.
        if(isDarkThem) {
            holder.rlItem.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_dark));
            holder.tvName.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tvStateInfo.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.rlItem.setBackground(ContextCompat.getDrawable(context, R.drawable.radius_clubs_home_light));
            holder.tvName.setTextColor(Color.parseColor("#222222"));
            holder.tvStateInfo.setTextColor(Color.parseColor("#222222"));
        }
        for (int i = 0; i < current.getBuys().length; i++) {
            if(current.getBuys().length == i + 1) {
                float val = current.getBuys()[i];
            } else {
                float val = current.getBuys()[i];
            }

        }
        // A new listener is created on each bind and captures this position's signal, so a
        // recycled row opens the signal it currently shows. The id is passed under the "payload"
        // extra.
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SignalSingleActivity.class);
                intent.putExtra("payload", current.get_id());
                context.startActivity(intent);
            }
        });
        holder.tvExchange.setText(current.getExchange().toUpperCase());
        holder.tvSignalType.setText(current.getSignalType());
        // Starts the type label in the name's theme color; the branches below override it for
        // known types.
        holder.tvSignalType.setTextColor(holder.tvName.getCurrentTextColor());
        // Only "spot", "long" and "short" get a prefix and color. Any other type keeps the raw
        // text set above, in the name's color. A premium long with leverage 10 shows
        // " - LONG (10x)".
        if (current.getSignalType().equals("spot")) {
            if(isPremium) {
                holder.tvSignalType.setText(" - " + current.getSignalType().toUpperCase());
            } else {
                holder.tvSignalType.setText("n/a");
            }
            holder.tvSignalType.setTextColor(Color.parseColor("#03A9F4"));
        }
        if (current.getSignalType().equals("long")) {
            if(isPremium) {
                holder.tvSignalType.setText(" - " + current.getSignalType().toUpperCase() + " (" + current.getLeverage() + "x)");
            } else {
                holder.tvSignalType.setText("n/a");
            }
            holder.tvSignalType.setTextColor(Color.parseColor("#CDDC39"));
        }
        if (current.getSignalType().equals("short")) {
            if(isPremium) {
                holder.tvSignalType.setText(" - " + current.getSignalType().toUpperCase() + " (" + current.getLeverage() + "x)");
            } else {
                holder.tvSignalType.setText("n/a");
            }
            holder.tvSignalType.setTextColor(Color.parseColor("#9C27B0"));
        }

        // Each of the five target slots is shown only when the array has at least that many
        // entries and is set to GONE otherwise, so recycled rows don't keep stale targets. For
        // example, three targets show slots 1–3 and hide 4–5. Non-premium rows still show the
        // slots, with "n/a" as text, so the number of targets stays visible. Values are formatted
        // with the name and base joined as the pair string.
        if(current.getTargets().length >= 1) {
            if(isPremium) {
                holder.tvTarget1.setText(current.getFormatTarget(current.getTargets()[0], current.getName() + current.getBase()));
            } else {
                holder.tvTarget1.setText("n/a");
            }
            holder.tvTarget1.setVisibility(View.VISIBLE);
        } else {
            holder.tvTarget1.setVisibility(View.GONE);
        }
        if(current.getTargets().length >= 2) {
            if(isPremium) {
                holder.tvTarget2.setText(current.getFormatTarget(current.getTargets()[1], current.getName() + current.getBase()));
            } else {
                holder.tvTarget2.setText("n/a");
            }

            holder.tvTarget2.setVisibility(View.VISIBLE);
        } else {
            holder.tvTarget2.setVisibility(View.GONE);
        }
        if(current.getTargets().length >= 3) {
            if(isPremium) {
                holder.tvTarget3.setText(current.getFormatTarget(current.getTargets()[2], current.getName() + current.getBase()));
            } else {
                holder.tvTarget3.setText("n/a");
            }

            holder.tvTarget3.setVisibility(View.VISIBLE);
        } else {
            holder.tvTarget3.setVisibility(View.GONE);
        }
        if(current.getTargets().length >= 4) {
            if(isPremium) {
                holder.tvTarget4.setText(current.getFormatTarget(current.getTargets()[3], current.getName() + current.getBase()));
            } else {
                holder.tvTarget4.setText("n/a");
            }

            holder.tvTarget4.setVisibility(View.VISIBLE);
        } else {
            holder.tvTarget4.setVisibility(View.GONE);
        }
        if(current.getTargets().length >= 5) {
            if(isPremium) {
                holder.tvTarget5.setText(current.getFormatTarget(current.getTargets()[4], current.getName() + current.getBase()));
            } else {
                holder.tvTarget5.setText("n/a");
            }

            holder.tvTarget5.setVisibility(View.VISIBLE);
        } else {
            holder.tvTarget5.setVisibility(View.GONE);
        }
        // Slots up to the reached count turn green and the rest get the theme's gray. With a
        // reached count of 2, slots 1 and 2 are green and 3–5 are gray; hidden slots are styled
        // too, which is harmless.
        if(current.getTargetReachedNumber() >= 1) {
            holder.tvTarget1.setBackgroundResource(R.drawable.radius_bg_signal_green);
        } else {
            if(isDarkThem) {
                holder.tvTarget1.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            } else {
                holder.tvTarget1.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }
        if(current.getTargetReachedNumber() >= 2) {
            holder.tvTarget2.setBackgroundResource(R.drawable.radius_bg_signal_green);
        } else {
            if(isDarkThem) {
                holder.tvTarget2.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            } else {
                holder.tvTarget2.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }
        if(current.getTargetReachedNumber() >= 3) {
            holder.tvTarget3.setBackgroundResource(R.drawable.radius_bg_signal_green);
        } else {
            if(isDarkThem) {
                holder.tvTarget3.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            } else {
                holder.tvTarget3.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }
        if(current.getTargetReachedNumber() >= 4) {
            holder.tvTarget4.setBackgroundResource(R.drawable.radius_bg_signal_green);
        } else {
            if(isDarkThem) {
                holder.tvTarget4.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            } else {
                holder.tvTarget4.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }
        if(current.getTargetReachedNumber() >= 5) {
            holder.tvTarget5.setBackgroundResource(R.drawable.radius_bg_signal_green);
        } else {
            if(isDarkThem) {
                holder.tvTarget5.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            } else {
                holder.tvTarget5.setBackgroundResource(R.drawable.radius_bg_signal_gray_light);
            }
        }
        // A positive profit target gets a green background and a "+" prefix, so 12.5 shows as
        // "+12.5". Otherwise the background depends on getProfitRealTime(): zero gives the dark
        // gray drawable whatever the theme, and any other value gives red. In both of these cases
        // the text is the raw profit target.
        if(current.getProfitTarget() > 0) {
            holder.tvProfitTarget.setBackgroundResource(R.drawable.radius_bg_signal_green);
            holder.tvProfitTarget.setText("+" + current.getProfitTarget());
        } else if (current.getProfitRealTime() == 0) {
            holder.tvProfitTarget.setBackgroundResource(R.drawable.radius_bg_signal_gray_dark);
            holder.tvProfitTarget.setText(String.valueOf(current.getProfitTarget()));
        } else {
            holder.tvProfitTarget.setBackgroundResource(R.drawable.radius_bg_signal_red);
            holder.tvProfitTarget.setText(String.valueOf(current.getProfitTarget()));
        }
        // This runs after the type-specific coloring, so non-premium rows end with a gray label
        // whatever the signal type.
        if(!isPremium) {
            holder.tvSignalType.setTextColor(Color.parseColor("#818181"));
        }
        holder.tvDate.setText(current.getAgo());

        // The maximum profit is shown as a percentage. Zero is drawn gray and any other value,
        // including a negative one, is drawn green.
        holder.tvProfitMax.setText(current.getProfitMax() + "%");
        holder.tvStateInfo.setText(current.getStateInfo());
        if(current.getProfitMax() == 0) {
            holder.tvProfitMax.setTextColor(Color.parseColor("#818181"));
        } else {
            holder.tvProfitMax.setTextColor(Color.parseColor("#2ebd85"));
        }
        // The free-user overlay is set on every bind so that a recycled row never keeps the
        // previous row's state.
        if(isPremium) {
            holder.rlFreeUserView.setVisibility(View.GONE);
        } else {
            holder.rlFreeUserView.setVisibility(View.VISIBLE);
        }
        // Loads the logo through the disk-cache-first path in the holder.
        holder.setImage(current.getLogo());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
