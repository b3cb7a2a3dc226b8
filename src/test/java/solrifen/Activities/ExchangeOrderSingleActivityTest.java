/*
 * Places an order through the API, opens ExchangeOrderSingleActivity for its id and checks the
 * shown fields. It then uses the Manage Order dialog twice: the first entry opens the order's
 * signal, and the second asks for confirmation and closes the order. OrderSteps supplies the API
 * call, the text lookup and the dialog taps.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static solrifen.Activities.OrderSteps.dialog;
import static solrifen.Activities.OrderSteps.pick;
import static solrifen.Activities.OrderSteps.text;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

import solrifen.Database.CcPreferences;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class ExchangeOrderSingleActivityTest {

    @Test
    public void detailShowsTheOrderOpensItsSignalAndClosesIt() throws Exception {
        // placeOrder acts for the registered user, so registration must have stored an id first.
        Wait.until(() -> CcPreferences.getInstance(ApplicationLoader.applicationContext).getUserId() != null);
        String orderId = OrderSteps.placeOrder();

        Intent intent = new Intent(ApplicationLoader.applicationContext, ExchangeOrderSingleActivity.class).putExtra("orderId", orderId);
        ActivityController<ExchangeOrderSingleActivity> controller = Robolectric.buildActivity(ExchangeOrderSingleActivity.class, intent).setup();
        ExchangeOrderSingleActivity activity = controller.get();
        TextView state = activity.findViewById(R.id.tvOrderState);
        // The state text stays empty until the order is loaded, so it serves as the sign that the
        // screen is filled.
        Wait.until(() -> state.getText().length() > 0);
        assertEquals("BTCUSDT", text(activity, R.id.tvSymbol));
        assertEquals("/ Binance", text(activity, R.id.tvExchange));
        // These values follow placeOrder's arguments: price "100" shows as "$100", amount "50" as
        // "$50.0", and leverage 10 as "(10x)" after the Limit type and long side.
        assertEquals("$100", text(activity, R.id.tvOrderPrice));
        assertEquals("Limit / LONG (10x)", text(activity, R.id.tvOrderType));
        assertEquals("$50.0", text(activity, R.id.tvOrderAmountUSDT));
        assertEquals("Pending...", text(activity, R.id.tvOrderExchangeState));
        assertEquals("Waiting", state.getText().toString());
        // A waiting order shows its state info, and the loading view is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llStateInfo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvLoading).getVisibility());

        View body = activity.findViewById(R.id.llBody);
        body.performClick();
        assertEquals("Manage Order", dialog().getTitleView().getText().toString());
        // Entry 0 starts SignalSingleActivity with the order's signal id, sg1, as the payload.
        pick(0);
        Intent signal = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignalSingleActivity.class.getName(), signal.getComponent().getClassName());
        assertEquals("sg1", signal.getStringExtra("payload"));

        body.performClick();
        // Entry 1 opens a confirmation dialog instead of closing the order at once.
        pick(1);
        assertEquals("Are you sure to close this order?", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Closing is asynchronous; the state text turns to Closed once the server replies.
        Wait.until(() -> state.getText().toString().equals("Closed"));
        assertEquals("Order closed!", ShadowToast.getTextOfLatestToast());
        // The controller is wound down here, since no tearDown holds it.
        controller.pause().stop().destroy();
    }
}
