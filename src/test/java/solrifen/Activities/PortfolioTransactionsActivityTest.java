/*
 * Walks from the Portfolio tab of the home screen into the transactions screen for one exchange. A
 * key and a transaction are seeded on the server, and a tab row is clicked so the screen starts
 * with the intent that row produced. The test checks the seeded row's text, then adds a
 * transaction through the "+" form and removes it with "X", checking both the list and the server.
 * Finally it recreates the activity. The assets field is shared with rowOf, so it must point at
 * the current activity's container before rowOf is called.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import solrifen.Database.CcPreferences;
import solrifen.Rest.RestApi;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class PortfolioTransactionsActivityTest {

    /**
     * Reassigned after recreate, because the recreated activity has a new view tree and the old
     * container no longer updates.
     */
    private ViewGroup assets;

    @Test
    public void rowOpensCoinsWithServerTransactionsAddAndRemove() throws Exception {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity home = launch.get();
        // The REST calls below are made only after the app has registered and stored a user id.
        Wait.until(() -> CcPreferences.getInstance(home).getUserId() != null);
        RestApi api = ApplicationLoader.getRestClient().getApi();
        api.addExchangeApi("binance", "txKey" + System.nanoTime(), "txSecret", "", "", "", "").execute();
        // The arguments appear as price 1.0 and amount 7.0, matching the expected row text "7.0
        // USDT bought at 1.0 price in BUSD pair".
        api.addPortfolioTransaction("binance", "USDT", "BUSD", "spot", 1.0, 7.0).execute();

        // A row of the Portfolio tab opens the screen for its exchange.
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navPortfolio);
        // Running pending main-looper work lets the tab switch and its fragment setup finish
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = home.findViewById(R.id.rvData);
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // The RecyclerView has to be measured and laid out, or findViewHolderForAdapterPosition
        // returns null because no holders are bound.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent produced by the row click is the same one used to start the transactions
        // screen, so the test uses the extras that the tab actually passes.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("binance", intent.getStringExtra("exchange"));

        ActivityController<PortfolioTransactionsActivity> controller = Robolectric.buildActivity(PortfolioTransactionsActivity.class, intent).setup();
        PortfolioTransactionsActivity activity = controller.get();
        assets = activity.findViewById(R.id.llAssets);
        // The coins load asynchronously; the wait ends once a USDT card has at least one row
        // group.
        Wait.until(() -> rowOf("USDT") != null);
        assertEquals("7.0 USDT bought at 1.0 price in BUSD pair", ((TextView) rowOf("USDT").getChildAt(0)).getText().toString());

        // "+" fills the form for its coin; add sends it and the list shows it.
        ViewGroup header = (ViewGroup) ((ViewGroup) assets.getChildAt(0)).getChildAt(0);
        String coin = ((TextView) header.getChildAt(0)).getText().toString();
        header.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAddTransaction).getVisibility());
        assertEquals(coin, ((EditText) activity.findViewById(R.id.etSymbol)).getText().toString());
        ((EditText) activity.findViewById(R.id.etAmount)).setText("2");
        ((EditText) activity.findViewById(R.id.etPair)).setText("BUSD");
        ((EditText) activity.findViewById(R.id.etBuyAt)).setText("3");
        activity.findViewById(R.id.btnAdd).performClick();
        // Typed values come back formatted as doubles, so "2" and "3" appear as "2.0" and "3.0".
        String added = "2.0 " + coin + " bought at 3.0 price in BUSD pair";
        // rowOf returns the last row of the card, which is where a newly added transaction is
        // expected to appear.
        Wait.until(() -> rowOf(coin) != null && ((TextView) rowOf(coin).getChildAt(0)).getText().toString().equals(added));

        // "X" removes it on the server and from the list.
        rowOf(coin).getChildAt(1).performClick();
        // Either the card has no rows left, or its last row is no longer the added one.
        Wait.until(() -> rowOf(coin) == null || !((TextView) rowOf(coin).getChildAt(0)).getText().toString().equals(added));
        // The server must hold no transaction of amount 2.0 for this coin, showing that the
        // removal was sent and not only drawn.
        assertTrue(api.getPortfolioTransactions("binance").execute().body().getData().stream()
                .noneMatch(d -> d.getCoinName().equals(coin) && d.getTransactions().stream().anyMatch(t -> t.getAmount() == 2.0)));

        // Recreated, as on a rotation, the screen lists the same exchange's coins again.
        controller.recreate();
        assets = controller.get().findViewById(R.id.llAssets);
        Wait.until(() -> rowOf("USDT") != null);
        controller.destroy();
        launch.destroy();
    }

    /** The last transaction row of a coin's card, or null when it has none. */
    private ViewGroup rowOf(String coin) {
        for (int i = 0; i < assets.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) assets.getChildAt(i);
            ViewGroup header = (ViewGroup) card.getChildAt(0);
            ViewGroup rows = (ViewGroup) card.getChildAt(1);
            // ViewGroup.getChildAt returns null for index -1, so a card with an empty rows
            // container gives null here.
            View last = rows.getChildAt(rows.getChildCount() - 1);
            // The instanceof test rejects null and any last child that is not a row group, so such
            // cards count as having no row.
            if (((TextView) header.getChildAt(0)).getText().toString().equals(coin) && last instanceof ViewGroup) {
                return (ViewGroup) last;
            }
        }
        return null;
    }
}
