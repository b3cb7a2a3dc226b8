/*
 * Checks the text that MarketCoin.Data and Signal produce for prices, changes and volumes, using
 * objects Gson parses from small JSON literals.
 */
package solrifen.Rest.Models;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The prices and changes the market and signal screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class FormattingTest {

    private final Gson gson = new Gson();

    private MarketCoin.Data coin(String json) {
        // Wraps the fields in a one-element data array, so a single coin parses through
        // MarketCoin's list.
        return gson.fromJson("{\"data\":[" + json + "]}", MarketCoin.class).getData().get(0);
    }

    @Test
    public void marketPricesFollowTheQuoteAndItsDecimals() {
        MarketCoin.Data usdt = coin("{\"base\":\"USDT\",\"pricingDecimal\":3,\"priceChangePercent\":1.234,\"volume\":2500000}");
        // With pricingDecimal 3, 64046.12345 becomes 64,046.123, and "$" appears only when the
        // flag is true.
        assertEquals("$64,046.123", usdt.getFormatPrice(64046.12345, true));
        assertEquals("64,046.123", usdt.getFormatPrice(64046.12345, false));
        assertEquals("+1.23%", usdt.getPriceChangeFormat());
        // 2,500,000 is shortened to 2.5M.
        assertEquals("2.5M", usdt.getShortVolume());

        MarketCoin.Data btc = coin("{\"base\":\"BTC\",\"pricingDecimal\":0,\"priceChangePercent\":-0.5,\"volume\":1234.567}");
        // With a BTC quote, 0.0000123456 rounds to eight decimals, 0.00001235, and gets no "$"
        // even with the flag set.
        assertEquals("0.00001235", btc.getFormatPrice(0.0000123456, true));
        assertEquals("-0.5%", btc.getPriceChangeFormat());
        // A volume below a million stays in full, grouped and rounded to two decimals.
        assertEquals("1,234.57", btc.getShortVolume());
    }

    @Test
    public void signalPricesKeepEightDecimals() {
        Signal signal = gson.fromJson("{\"price\":1234.123456789}", Signal.class);
        // 1234.123456789 rounds to eight decimals, 1,234.12345679.
        assertEquals("$1,234.12345679", signal.getFormatPrice(true));
        assertEquals("1,234.12345679", signal.getFormatPrice(false));
        // The target comes out in scientific notation, 1.0E-5, not as fixed decimals.
        assertEquals("1.0E-5", signal.getFormatTarget(0.00001f, "BTC"));
    }
}
