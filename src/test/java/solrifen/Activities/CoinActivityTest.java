/*
 * Takes the first coin of the backend's latest USDT market on "binance" and passes it to
 * CoinActivity as a Gson JSON extra. It checks each label against the coin's own formatting
 * methods, then checks that the social-activity link starts SocialActivityActivity with the coin's
 * symbol.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

import solrifen.Rest.Models.MarketCoin;

@RunWith(RobolectricTestRunner.class)
public class CoinActivityTest {

    @Test
    public void showsTheCoinAndOpensItsSocialActivity() throws Exception {
        // The expected prices and volumes come from this same coin, so the test checks which value
        // lands in which view rather than the numbers themselves. The name, base and exchange
        // texts are fixed, so the first coin returned must be BTC.
        MarketCoin.Data coin = ApplicationLoader.getRestClient().getApi().getLatestMarket("USDT", "binance").execute().body().getData().get(0);
        Intent intent = new Intent(ApplicationLoader.applicationContext, CoinActivity.class).putExtra("coin", new Gson().toJson(coin));
        CoinActivity activity = Robolectric.buildActivity(CoinActivity.class, intent).setup().get();

        assertEquals("BTC", text(activity, R.id.tvName));
        assertEquals(" /USDT", text(activity, R.id.tvBase));
        assertEquals("Binance", text(activity, R.id.tvExchange));
        assertEquals(coin.getFormatPrice(coin.getClose(), true), text(activity, R.id.tvPrice));
        assertEquals(coin.getPriceChangeFormat(), text(activity, R.id.tvPriceChange));
        assertEquals("High: " + coin.getFormatPrice(coin.getHigh(), true), text(activity, R.id.tvHigh));
        assertEquals("Low: " + coin.getFormatPrice(coin.getLow(), true), text(activity, R.id.tvLow));
        // The volume labels carry the coin and quote names in their prefixes: the first in BTC,
        // the second in USDT.
        assertEquals("Vol(BTC): " + coin.getShortVolume(), text(activity, R.id.tvVolume));
        assertEquals("Vol(USDT): " + coin.getShortBaseVolume(), text(activity, R.id.tvVolumeBase));

        activity.findViewById(R.id.tvSocialActivity).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialActivityActivity.class.getName(), started.getComponent().getClassName());
        // The new screen receives only the symbol, under the "symbol" extra.
        assertEquals("BTC", started.getStringExtra("symbol"));
    }

    private static String text(CoinActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
