/*
 * Tests the list toggles, the portfolio transaction store and the rate counter of the
 * CcPreferences singleton obtained from ApplicationLoader's context. Each list setter called with
 * a name adds that name when it is absent and removes it when it is present, keeping the order in
 * which names were added. The category list treats "Favorites" as exclusive. Choosing it clears
 * every other name, choosing Favorites again keeps it selected, and choosing any other name clears
 * it.
 */
package solrifen.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;

import java.util.Arrays;
import java.util.Collections;

import solrifen.Rest.Models.PortfolioTransaction;

@RunWith(RobolectricTestRunner.class)
public class CcPreferencesTest {

    private final CcPreferences preferences = CcPreferences.getInstance(ApplicationLoader.applicationContext);

    @Test
    public void categoryToggleKeepsFavoritesAlone() {
        preferences.setCategoryChannelSelect("News");
        preferences.setCategoryChannelSelect("Trading");
        assertEquals(Arrays.asList("News", "Trading"), preferences.getCategoryChannelSelect());
        // Choosing Favorites replaces News and Trading instead of joining them.
        preferences.setCategoryChannelSelect("Favorites");
        assertEquals(Collections.singletonList("Favorites"), preferences.getCategoryChannelSelect());
        // A second Favorites leaves it selected instead of toggling it off.
        preferences.setCategoryChannelSelect("Favorites");
        assertEquals(Collections.singletonList("Favorites"), preferences.getCategoryChannelSelect());
        // Another name replaces Favorites; repeating that name removes it, leaving the list empty.
        preferences.setCategoryChannelSelect("News");
        assertEquals(Collections.singletonList("News"), preferences.getCategoryChannelSelect());
        preferences.setCategoryChannelSelect("News");
        assertTrue(preferences.getCategoryChannelSelect().isEmpty());
    }

    @Test
    public void signalFiltersToggleEachName() {
        preferences.setSignalBaseSelect("USDT");
        preferences.setSignalBaseSelect("BTC");
        // The third call removes USDT, leaving only BTC.
        preferences.setSignalBaseSelect("USDT");
        assertEquals(Collections.singletonList("BTC"), preferences.getSignalBaseSelect());
        preferences.setSignalExchangeSelect("Binance");
        preferences.setSignalExchangeSelect("Bybit");
        // Two different exchange names both stay, in the order they were added.
        assertEquals(Arrays.asList("Binance", "Bybit"), preferences.getSignalExchangeSelect());
        preferences.setSignalTypeSelect("futures");
        preferences.setSignalTypeSelect("futures");
        assertTrue(preferences.getSignalTypeSelect().isEmpty());
    }

    @Test
    public void portfolioTransactionsAreRemovedByIdOrCleared() {
        preferences.addTransactionPortfolio(transaction("a", "BTC"));
        preferences.addTransactionPortfolio(transaction("b", "ETH"));
        // Removal matches by id alone: the "other" symbol does not stop "a" from being removed.
        preferences.removeTransactionPortfolio(transaction("a", "other"), false);
        assertEquals(1, preferences.getTransactionPortfolio().size());
        assertEquals("ETH", preferences.getTransactionPortfolio().get(0).getSymbol());
        // With the clear flag set to true, the transaction argument may be null and the whole list
        // is emptied.
        preferences.removeTransactionPortfolio(null, true);
        assertTrue(preferences.getTransactionPortfolio().isEmpty());
    }

    @Test
    public void rateCounterCountsUntilReset() {
        // false adds one to the counter each call, and true resets it to 0.
        preferences.setShowRateEvery(false);
        preferences.setShowRateEvery(false);
        assertEquals(2, preferences.getShowRateEvery());
        preferences.setShowRateEvery(true);
        assertEquals(0, preferences.getShowRateEvery());
    }

    /**
     * Sets only id and symbol, which is enough for the matching by id checked above.
     */
    private static PortfolioTransaction transaction(String id, String symbol) {
        PortfolioTransaction transaction = new PortfolioTransaction();
        transaction.setId(id);
        transaction.setSymbol(symbol);
        return transaction;
    }
}
