/*
 * A single Robolectric test walks the portfolio tab through its states. First comes the server's
 * reason while no exchange is connected. Next the demo mode, chosen from the settings dialog,
 * whose rows refuse taps. After two exchanges are connected through the API, closing the manage
 * screen reloads the tab with real balances and one chip per exchange. choose() picks a settings
 * dialog entry, and usdt() builds the balance text the tab is expected to show.
 */
package solrifen.NavBarFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import solrifen.Activities.PortfolioConnectExchangeActivity;
import solrifen.Activities.PortfolioManageExchangeActivity;
import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.PortfolioExchange;
import solrifen.Rest.RestApi;
import solrifen.Utilites.CcOptions;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class PortfolioNavFragmentTest {

    /**
     * Set by the test before any helper runs; choose(), text() and rows() all read views through
     * it.
     */
    private LaunchActivity activity;

    @Test
    public void tabShowsReasonDemoBalancesListsChipsAndReloads() throws Exception {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
        Wait.until(() -> CcPreferences.getInstance(activity).getUserId() != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navPortfolio);
        // Runs the queued work on the main looper so the tab switch takes effect before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // No exchange: the server's reason and "connect now".
        Wait.until(() -> text(R.id.tvApiState).startsWith("No exchange connected"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvConnectNow).getVisibility());

        // Demo from the settings dialog: its rows refuse transactions; leaving it goes back.
        choose(2);
        // Demo mode shows its banner and fills the list with rows.
        Wait.until(() -> activity.findViewById(R.id.llDemoMessage).getVisibility() == View.VISIBLE && rows() > 0);
        RecyclerView rv = activity.findViewById(R.id.rvData);
        // Measures with zero specs, which are UNSPECIFIED on both axes, then lays out at 1080x1920
        // so holders exist.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Not possible to set transaction in demo mode!", ShadowToast.getTextOfLatestToast());
        // Leaving demo mode must bring back the no-exchange state.
        activity.findViewById(R.id.tvDeleteDemo).performClick();
        Wait.until(() -> activity.findViewById(R.id.llDemoMessage).getVisibility() == View.GONE
                && text(R.id.tvApiState).startsWith("No exchange connected"));

        // The other entries open their screens; a connect seen when one closes reloads the tab.
        choose(0);
        assertEquals(PortfolioConnectExchangeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        RestApi api = ApplicationLoader.getRestClient().getApi();
        // System.nanoTime makes each key differ from earlier ones; status 1 is taken as a
        // successful connect.
        assertEquals(1, api.addExchangeApi("binance", "navKey" + System.nanoTime(), "navSecret", "", "", "", "").execute().body().getStatus());
        assertEquals(1, api.addExchangeApi("bybit", "navKey" + System.nanoTime(), "navSecret", "", "", "", "").execute().body().getStatus());
        choose(1);
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(PortfolioManageExchangeActivity.class.getName(), manage.getComponent().getClassName());
        // Creating and destroying the manage screen is the close that should make the tab reload
        // and pick up the new exchanges.
        Robolectric.buildActivity(PortfolioManageExchangeActivity.class, manage).setup().destroy();

        PortfolioExchange.Data binance = api.getPortfolio("binance").execute().body().getData();
        // The tab shows the first connected exchange; its USDT total must match what the API
        // returns for "binance".
        Wait.until(() -> text(R.id.tvBalanceInUSDT).equals(usdt(binance)));
        assertEquals("~" + CcOptions.decimalFormat(binance.getTotalBalance().getBalanceInBTC(), "#.########") + " btc", text(R.id.tvBalanceInBTC));
        // The spot and futures radio buttons switch the list between the two portfolios, each with
        // one row per entry.
        assertEquals(binance.getSpotPortfolio().size(), rows());
        activity.findViewById(R.id.rbFutures).performClick();
        assertEquals(binance.getFuturesPortfolio().size(), rows());

        // One chip per connected exchange; a chip loads its exchange.
        LinearLayout chips = activity.findViewById(R.id.llExchanges);
        // One chip per connected exchange, in the order they were connected.
        assertEquals(2, chips.getChildCount());
        assertEquals("Bybit", ((TextView) chips.getChildAt(1)).getText().toString());
        chips.getChildAt(1).performClick();
        PortfolioExchange.Data bybit = api.getPortfolio("bybit").execute().body().getData();
        // The two totals must differ, or the wait below could not tell that the chip switched the
        // exchange.
        assertNotEquals(usdt(binance), usdt(bybit));
        Wait.until(() -> text(R.id.tvBalanceInUSDT).equals(usdt(bybit)));
        controller.destroy();
    }

    private void choose(int which) {
        activity.findViewById(R.id.exchangesSetting).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is the older support-library RecyclerView class, not the androidx one
        // the tab uses.
        android.support.v7.widget.RecyclerView list = dialog.getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(which).itemView.performClick();
    }

    private String usdt(PortfolioExchange.Data data) {
        // Grouped by thousands with up to three decimals, prefixed with "$".
        return "$" + CcOptions.decimalFormat(data.getTotalBalance().getBalanceInUSDT(), "###,###,###.###");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int rows() {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.rvData)).getAdapter();
        // No adapter yet counts as zero rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
