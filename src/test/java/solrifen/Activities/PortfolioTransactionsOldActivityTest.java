/*
 * Covers the ledger screen that keeps a Binance key and its transactions in local preferences
 * rather than on the server. The first test gets trial access and connects a key through the
 * connect screen, then checks that the key and secret were stored. It opens the ledger from the
 * home menu and compares its asset cards with the server's spot portfolio. It then adds a
 * transaction whose price is filled in from the pair, and deletes it, checking the preferences
 * after each step. The second test stores an unknown key and expects loading to stop with the
 * server's refusal shown as a toast.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import java.util.Set;
import java.util.TreeSet;

import solrifen.Database.CcPreferences;
import solrifen.Rest.CcRequests;
import solrifen.Rest.Models.PortfolioCoin;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class PortfolioTransactionsOldActivityTest {

    @Test
    public void connectedBinanceKeyShowsSignedAccountAndKeepsTransactionsOnDevice() throws Exception {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity home = launch.get();
        CcPreferences preferences = CcPreferences.getInstance(home);
        Wait.until(() -> preferences.getUserId() != null);
        // Trial access is granted on the server, then userRegister is called; the wait holds until
        // the stored trial state reads "active".
        ApplicationLoader.getRestClient().getApi().useTrialAccess().execute();
        CcRequests.userRegister();
        Wait.until(() -> preferences.getUserTrialState().equals("active"));

        // Connecting Binance keeps its key and secret on the device.
        ActivityController<PortfolioConnectExchangeActivity> connect = Robolectric.buildActivity(PortfolioConnectExchangeActivity.class).setup();
        String key = "ledgerKey" + System.nanoTime();
        // Binance has to be chosen before adding, since the stored key is then read back through
        // the Binance-specific getters.
        connect.get().findViewById(R.id.rbBinance).performClick();
        ((EditText) connect.get().findViewById(R.id.etPortfolioApi)).setText(key);
        ((EditText) connect.get().findViewById(R.id.etPortfolioSecret)).setText("ledgerSecret");
        connect.get().findViewById(R.id.btnAdd).performClick();
        // The connect screen finishes itself after a successful add; waiting for that ensures the
        // preferences are written before they are read.
        Wait.until(connect.get()::isFinishing);
        connect.destroy();
        assertEquals(key, preferences.getBinanceApiKey());
        assertEquals("ledgerSecret", preferences.getBinanceApiSecret());

        // The menu opens the ledger: one card per non-zero asset of the signed account.
        shadowOf(home).clickMenuItem(R.id.menuPortfolioLedger);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<PortfolioTransactionsOldActivity> controller = Robolectric.buildActivity(PortfolioTransactionsOldActivity.class, intent).setup();
        PortfolioTransactionsOldActivity activity = controller.get();
        ViewGroup assets = activity.findViewById(R.id.llAssets);
        // The loading view being hidden means the asset cards are built.
        Wait.until(() -> activity.findViewById(R.id.rvLoading).getVisibility() == View.GONE);
        // Sets compare names without regard to card order or to duplicates.
        Set<String> expected = new TreeSet<>(), shown = new TreeSet<>();
        // The expected names come from the server's spot portfolio for binance, fetched through
        // the app's own REST client.
        for (PortfolioCoin coin : ApplicationLoader.getRestClient().getApi().getPortfolio("binance").execute().body().getData().getSpotPortfolio()) {
            expected.add(coin.getName());
        }
        ViewGroup card = null;
        for (int i = 0; i < assets.getChildCount(); i++) {
            ViewGroup header = (ViewGroup) ((ViewGroup) assets.getChildAt(i)).getChildAt(0);
            String asset = ((TextView) header.getChildAt(0)).getText().toString();
            shown.add(asset);
            // A non-USDT card is kept because the transaction below uses USDT as its pair; the
            // test needs the account to hold at least one non-USDT asset.
            if (!asset.equals("USDT")) card = (ViewGroup) assets.getChildAt(i);
        }
        assertEquals(expected, shown);

        // "+" then a pair fills the price; add keeps the transaction on the device.
        ViewGroup header = (ViewGroup) card.getChildAt(0);
        String asset = ((TextView) header.getChildAt(0)).getText().toString();
        // Child 1 of a card header is the "+" button, which opens the add form for that asset.
        header.getChildAt(1).performClick();
        ((EditText) activity.findViewById(R.id.etPair)).setText("USDT");
        // Setting the pair fills in the buy price, and the test reads that filled value back.
        String price = ((EditText) activity.findViewById(R.id.etBuyAt)).getText().toString();
        assertTrue(Double.parseDouble(price) > 0);
        activity.findViewById(R.id.btnAdd).performClick();
        assertEquals("Transaction Added!", ShadowToast.getTextOfLatestToast());
        // Exactly one stored transaction after a single add means the ledger began empty for this
        // run.
        assertEquals(1, preferences.getTransactionPortfolio().size());
        // Adding reloads the cards, so the row is looked up only after loading hides again.
        Wait.until(() -> activity.findViewById(R.id.rvLoading).getVisibility() == View.GONE);
        ViewGroup row = (ViewGroup) ((ViewGroup) cardOf(assets, asset).getChildAt(1)).getChildAt(0);
        // Only the end of the text is checked, since the amount prefix is whatever the form held.
        // Parsing and printing the price normalises it, so "0.50" is expected as "0.5".
        assertTrue(((TextView) row.getChildAt(0)).getText().toString().endsWith(" " + asset + " bought at " + Double.parseDouble(price) + " price in USDT pair"));

        // "X" deletes it.
        row.getChildAt(1).performClick();
        // Deleting removes the transaction from preferences at once, before the reload.
        assertTrue(preferences.getTransactionPortfolio().isEmpty());
        Wait.until(() -> activity.findViewById(R.id.rvLoading).getVisibility() == View.GONE);
        // With no transactions left, the card's first row is the "Transaction not set!"
        // placeholder.
        assertEquals("Transaction not set!", ((TextView) ((ViewGroup) cardOf(assets, asset).getChildAt(1)).getChildAt(0)).getText().toString());
        controller.destroy();
        launch.destroy();
    }

    @Test
    public void aKeyTheServerRefusesEndsTheLoadingWithItsMessage() {
        CcPreferences preferences = CcPreferences.getInstance(ApplicationLoader.applicationContext);
        // A key the server does not know makes the signed account request fail.
        preferences.setBinanceApiKey("unknownKey");
        preferences.setBinanceApiSecret("unknownSecret");
        ActivityController<PortfolioTransactionsOldActivity> controller = Robolectric.buildActivity(PortfolioTransactionsOldActivity.class).setup();
        Wait.until(() -> controller.get().findViewById(R.id.rvLoading).getVisibility() == View.GONE);
        // The toast carries the refusal text as it appears to come from the exchange, and the
        // loading view must still hide.
        assertEquals("Invalid API-key, IP, or permissions for action.", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    /**
     * Returns the first card whose header title equals asset, or null when none matches.
     */
    private ViewGroup cardOf(ViewGroup assets, String asset) {
        for (int i = 0; i < assets.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) assets.getChildAt(i);
            if (((TextView) ((ViewGroup) card.getChildAt(0)).getChildAt(0)).getText().toString().equals(asset)) return card;
        }
        return null;
    }
}
