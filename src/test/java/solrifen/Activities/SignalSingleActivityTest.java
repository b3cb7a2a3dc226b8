/*
 * Exercises the single-signal screen opened with a signal id in its payload extra. The first test
 * checks what a free user sees: masked fields and an overlay that leads to the VIP packages
 * screen. It then checks that trial access reveals the coin, buy range and targets. A second test
 * checks that ordering is refused for a free user and for a user with no exchange, and that an
 * empty amount is refused. It then sends a full order and reads it back from the server. Other
 * tests cover a failed fetch, and recreating both this screen and the order screen. The api,
 * dialog, text and placeOrder helpers come from OrderSteps.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solrifen.Activities.OrderSteps.api;
import static solrifen.Activities.OrderSteps.dialog;
import static solrifen.Activities.OrderSteps.text;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import solrifen.Database.CcPreferences;
import solrifen.Network;
import solrifen.Rest.Models.Signal;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class SignalSingleActivityTest {

    /**
     * Set fresh before each test and shared by the tests that change or read the user's stored
     * state.
     */
    private CcPreferences preferences;

    /**
     * Every test starts only after the app has a registered user id.
     */
    @Before
    public void registered() {
        preferences = CcPreferences.getInstance(ApplicationLoader.applicationContext);
        Wait.until(() -> preferences.getUserId() != null);
    }

    /**
     * The signal and its exchange list load separately, so open waits until the signal field is
     * set and the exchange loading view is hidden.
     */
    private ActivityController<SignalSingleActivity> open(String payload) {
        Intent intent = new Intent(ApplicationLoader.applicationContext, SignalSingleActivity.class).putExtra("payload", payload);
        ActivityController<SignalSingleActivity> controller = Robolectric.buildActivity(SignalSingleActivity.class, intent).setup();
        SignalSingleActivity activity = controller.get();
        Wait.until(() -> activity.signal != null && activity.findViewById(R.id.rvLoadingExchange).getVisibility() == View.GONE);
        return controller;
    }

    @Test
    public void detailShowsTheSignalMaskedWithoutAccessTheCoinAndTheExchanges() throws Exception {
        // Two connected exchanges let the test check that one radio button appears per exchange,
        // in order.
        api().addExchangeApi("binance", "key-1", "secret-1", null, null, null, null).execute();
        api().addExchangeApi("bybit", "key-2", "secret-2", null, null, null, null).execute();

        // At this point the user has no trial or VIP state, so the screen opens in its free-user
        // form.
        ActivityController<SignalSingleActivity> free = open("sg1");
        SignalSingleActivity activity = free.get();
        // For a free user the name is masked and the buy and target values read "n/a".
        assertEquals("****", text(activity, R.id.tvName));
        assertEquals("n/a", text(activity, R.id.tvBuy));
        assertEquals("n/a", text(activity, R.id.tvTarget1));
        assertEquals("BINANCE", text(activity, R.id.tvExchange));
        assertEquals("(active)", text(activity, R.id.tvState));
        // The fifth target row is hidden when it is not used.
        assertEquals(View.GONE, activity.findViewById(R.id.tvTarget5).getVisibility());
        assertTrue(text(activity, R.id.tvTradeAvailable).startsWith("Futures Available: $"));
        assertEquals(2, activity.llExchanges.getChildCount());
        RadioButton first = (RadioButton) activity.llExchanges.getChildAt(0);
        assertEquals("Binance", first.getText().toString());
        // The first exchange is checked by default, so an order has an exchange without any extra
        // tap.
        assertTrue(first.isChecked());
        assertEquals("Bybit", ((RadioButton) activity.llExchanges.getChildAt(1)).getText().toString());

        View overlay = activity.findViewById(R.id.rlFreeUserView);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Tapping the overlay opens the VIP packages screen.
        overlay.performClick();
        assertEquals(VipPackagesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        free.pause().stop().destroy();

        // After trial access the signal is fetched straight from the server, so the expected
        // values come from the same data the screen shows.
        api().useTrialAccess().execute();
        Signal signal = api().getSignalSingle("sg1").execute().body();
        ActivityController<SignalSingleActivity> trial = open("sg1");
        activity = trial.get();
        assertEquals("BTC", text(activity, R.id.tvName));
        assertEquals("USDT", text(activity, R.id.tvBase));
        // The buy range is shown as its first two buy prices joined by " - ".
        assertEquals(signal.getBuys()[0] + " - " + signal.getBuys()[1], text(activity, R.id.tvBuy));
        assertEquals(signal.getFormatTarget(signal.getTargets()[0], "BTCUSDT"), text(activity, R.id.tvTarget1));
        assertEquals(View.GONE, activity.findViewById(R.id.rlFreeUserView).getVisibility());

        activity.findViewById(R.id.llCoinActivity).performClick();
        Intent coin = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoinActivity.class.getName(), coin.getComponent().getClassName());
        // The coin screen receives the coin as JSON text, and only its symbol field is checked.
        assertTrue(coin.getStringExtra("coin").contains("\"symbol\":\"BTCUSDT\""));
        trial.pause().stop().destroy();
    }

    @Test
    public void orderIsRefusedToFreeUsersAndWithoutExchangeThenReachesTheServer() throws Exception {
        ActivityController<SignalSingleActivity> controller = open("sg1");
        SignalSingleActivity activity = controller.get();

        // With no VIP or trial state, the order button is answered with the free-user dialog.
        activity.btnOrder.performClick();
        assertEquals("You are a free user, Please buy subscription!", dialog().getContentView().getText().toString());
        dialog().dismiss();

        // VIP is set only in local preferences; it is enough to get past the free-user check.
        preferences.setUserVipState("vip");
        activity.rbTradeStrategyAuto.performClick();
        // Auto take-profit with the third strategy is what the server later records as "auto" with
        // [60,30,10].
        activity.rbTradeStrategy3.performClick();
        activity.btnOrder.performClick();
        // No exchange is connected in this test yet, so the order is refused for that reason.
        assertEquals("Please select your exchange!", dialog().getContentView().getText().toString());
        dialog().dismiss();

        api().addExchangeApi("binance", "key-1", "secret-1", null, null, null, null).execute();
        // Refresh reloads the exchanges, picking up the one just added on the server.
        activity.tvOrderBalanceRefresh.performClick();
        Wait.until(() -> activity.llExchanges.getChildCount() == 1);
        // A cleared amount is no amount, whatever was typed before.
        activity.etTradeAmount.setText("50");
        activity.etTradeAmount.setText("");
        activity.btnOrder.performClick();
        assertEquals("Please enter amount.", dialog().getContentView().getText().toString());
        dialog().dismiss();

        // The leverage picked before the amount is the one sent.
        activity.spOrderChangePosition.expand();
        ListView leverages = activity.spOrderChangePosition.getListView();
        leverages.performItemClick(null, 1, 1); // "15x": the list leaves out the selected "10x"
        activity.etTradeAmount.setText("50");
        activity.etTradePrice.setText("100.5");
        activity.etTradeStopLoss.setText("90");

        activity.btnOrder.performClick();
        // A complete form first shows a "Set Order" confirmation; nothing is sent until its
        // positive button is pressed.
        assertEquals("Set Order", dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The result dialog replaces the confirmation, so the wait checks both that the latest
        // dialog is a MaterialDialog and that its title begins with the check mark.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && dialog().getTitleView().getText().toString().startsWith("\u2705"));
        assertEquals("Your order has been set!", dialog().getContentView().getText().toString());

        // The order is read back as this user over plain HTTP, so the checks cover what reached
        // the server, not what the screen shows.
        Request request = new Request.Builder().url(ApplicationLoader.applicationContext.getString(R.string.backend_url) + "exchangeUserOrderV2/getOrders")
                .header("X-User-Id", preferences.getUserId()).build();
        // The first entry of data is taken as the order just placed.
        JsonObject order = JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string())
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("sg1", order.get("signalId").getAsString());
        assertEquals("binance", order.get("exchange").getAsString());
        // "15" confirms that the leverage chosen before the amount was kept.
        assertEquals("15", order.get("leverage").getAsString());
        assertEquals("50", order.get("amountInUSDT").getAsString());
        assertEquals("100.5", order.get("price").getAsString());
        assertEquals("90", order.get("stoploss").getAsString());
        assertEquals("[60,30,10]", order.get("takeProfits").getAsString());
        assertEquals("auto", order.get("takeProfitType").getAsString());
        assertEquals("Limit", order.get("type").getAsString());

        // Confirming the result dialog opens the new order's screen and closes this one.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExchangeOrderSingleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.get("_id").getAsString(), next.getStringExtra("orderId"));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSignalThatCannotBeFetchedSaysWhy() {
        // With the network down the signal fetch fails. The finally block restores the network so
        // later tests are not affected.
        Network.down();
        try {
            Intent intent = new Intent(ApplicationLoader.applicationContext, SignalSingleActivity.class).putExtra("payload", "sg1");
            ActivityController<SignalSingleActivity> controller = Robolectric.buildActivity(SignalSingleActivity.class, intent).setup();
            // A toast with the failure reason is expected, and the loading view must be hidden
            // rather than left spinning.
            Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(View.GONE, controller.get().findViewById(R.id.rvLoading).getVisibility());
            controller.pause().stop().destroy();
        } finally {
            Network.up();
        }
    }

    @Test
    public void recreatedScreensKeepTheirSignalAndOrder() throws Exception {
        String orderId = OrderSteps.placeOrder();
        // Recreating straight after setup checks that the signal is loaded again for the new
        // instance.
        ActivityController<SignalSingleActivity> signal = open("sg1").recreate();
        Wait.until(() -> signal.get().signal != null);
        assertEquals("sg1", signal.get().signal.get_id());
        signal.pause().stop().destroy();

        Intent intent = new Intent(ApplicationLoader.applicationContext, ExchangeOrderSingleActivity.class).putExtra("orderId", orderId);
        // The order screen is also recreated at once; it must reload the order from its orderId
        // extra and show its symbol.
        ActivityController<ExchangeOrderSingleActivity> order = Robolectric.buildActivity(ExchangeOrderSingleActivity.class, intent).setup().recreate();
        Wait.until(() -> text(order.get(), R.id.tvSymbol).length() > 0);
        assertEquals("BTCUSDT", text(order.get(), R.id.tvSymbol));
        order.pause().stop().destroy();
    }
}
