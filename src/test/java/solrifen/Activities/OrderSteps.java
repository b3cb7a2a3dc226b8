package solrifen.Activities;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.ApplicationLoader;

import java.io.IOException;

import solrifen.Rest.RestApi;

/**
 * Steps the order tests share: the backend calls that set a user up, and the dialogs' choices.
 */
public final class OrderSteps {

    private OrderSteps() {
    }

    public static RestApi api() {
        return ApplicationLoader.getRestClient().getApi();
    }

    /** Connects Binance for the registered user and sets a limit long order of $50 on signal sg1; returns its id. */
    public static String placeOrder() throws IOException {
        api().addExchangeApi("binance", "key-1", "secret-1", null, null, null, null).execute();
        String tag = api().addExchangeOrder("binance", "sg1", "long", 10, "Limit", "50", "100", "90", "[100]", "auto", 0)
                .execute().body().getTag();
        return tag.split("_")[1];
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps entry {@code index} of the latest list dialog. */
    public static void pick(int index) {
        RecyclerView list = dialog().getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
    }
}
