/*
 * Robolectric tests drive the exchanges tab of the launch activity and check each page against
 * what the app's own REST client returns for the same exchange and pair. Data reaches the pages
 * from the backend and the price socket at unknown times, so assertions on live content poll with
 * Wait.until. Every test calls start() to build a fresh LaunchActivity and take the
 * ExchangesNavFragment from its container, and destroy() tears that activity down afterwards. The
 * helpers reach a pager page's fragment and lay out its RecyclerView at a fixed size so view
 * holders exist. They then read row text or follow a tapped row to the intent it starts.
 */
package solrifen.Fragments.ExchangesNav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import solrifen.Activities.CoinActivity;
import solrifen.Database.CcPreferences;
import solrifen.NavBarFragments.ExchangesNavFragment;
import solrifen.Rest.Models.MarketCoin;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class ExchangesNavTest {
    private static final int UP = Color.parseColor("#2ebd85"), DOWN = Color.parseColor("#f6465d");
    private ActivityController<LaunchActivity> controller;
    /**
     * Reassigned by start(), and every helper reads through it, so after a restart they see the
     * new fragment rather than the destroyed one.
     */
    private ExchangesNavFragment nav;

    @After
    public void destroy() {
        controller.destroy();
    }

    @Test
    public void pagesListTheirExchangeForThePairAndTakeLivePrices() throws Exception {
        start();
        // A first start opens on the Binance page with the USDT pair.
        assertEquals(1, pager().getCurrentItem());
        // Fetched synchronously; the wait below needs the page's names to equal this list exactly,
        // order included, because names() reads rows top to bottom.
        List<String> binanceUsdt = backend("binance", "USDT");
        Wait.until(() -> names(1).equals(binanceUsdt));
        assertEquals(" /USDT", text(row(1, 0), R.id.tvBase));

        // Prices pushed over the socket colour the rows of the showing page.
        ExchangeBinanceFragment binance = (ExchangeBinanceFragment) page(1);
        // A state other than "normal" on any row means at least one socket price update has
        // reached this page's data.
        Wait.until(() -> binance.dataList.stream().anyMatch(d -> !"normal".equals(d.getPriceStateColor())));
        // The loop below stops on the first changed row, which the wait above guarantees exists.
        int moved = 0;
        while ("normal".equals(binance.dataList.get(moved).getPriceStateColor())) moved++;
        int colour = ((TextView) row(1, moved).findViewById(R.id.tvPrice)).getCurrentTextColor();
        // "up" must give UP; any other non-normal state, such as a fall, must give DOWN.
        assertEquals("up".equals(binance.dataList.get(moved).getPriceStateColor()) ? UP : DOWN, colour);

        // The pair chips reload the showing page for the chosen pair.
        click(nav.getView().findViewById(R.id.llExchanges), "BTC");
        List<String> binanceBtc = backend("binance", "BTC");
        Wait.until(() -> names(1).equals(binanceBtc));
        assertEquals(" /BTC", text(row(1, 0), R.id.tvBase));

        // Each tab lists its own exchange for the stored pair; Favorites has none yet.
        String[] exchanges = {"favorites", "binance", "bybit", "kucoin", "coinex"};
        // Tabs are visited as 0, 2, 4 and then 3, so KuCoin is the last one chosen and the restart
        // below can check that it is restored; for tab 0 backend() returns an empty list.
        for (int tab : new int[]{0, 2, 4, 3}) {
            ((SmartTabLayout) nav.getView().findViewById(R.id.viewPagerTab)).getTabAt(tab).performClick();
            List<String> expected = backend(exchanges[tab], "BTC");
            Wait.until(() -> names(tab).equals(expected));
        }
        // An empty Favorites page shows its llListIsEmpty view; names(0) also returns empty when
        // the list itself is hidden.
        assertEquals(View.VISIBLE, page(0).getView().findViewById(R.id.llListIsEmpty).getVisibility());

        // Reopening returns to the last tab (KuCoin) and pair.
        controller.destroy();
        // The new activity must rebuild the tab and pair from stored state, since nothing else
        // carries over from the destroyed one.
        start();
        assertEquals(3, pager().getCurrentItem());
        List<String> kucoinBtc = backend("kucoin", "BTC");
        Wait.until(() -> names(3).equals(kucoinBtc));
    }

    @Test
    public void sortButtonsSortTheRowsBothWaysAndShowTheirArrow() throws Exception {
        start();
        ExchangeBinanceFragment binance = (ExchangeBinanceFragment) page(1);
        // The sort checks compare the list with a sorted copy of itself, so they need loaded rows
        // to mean anything.
        Wait.until(() -> binance.dataList.size() > 0);
        // A null key makes checkSort order by symbol text; the other buttons order by the numeric
        // getter given.
        checkSort(binance, R.id.llSortByName, R.id.iconNameDown, R.id.iconNameUp, null);
        checkSort(binance, R.id.llSortByVol, R.id.iconVolDown, R.id.iconVolUp, MarketCoin.Data::getVolumeBase);
        checkSort(binance, R.id.llSortByPrice, R.id.iconPriceDown, R.id.iconPriceUp, MarketCoin.Data::getClose);
        checkSort(binance, R.id.llSortByPriceChange, R.id.iconPriceChangeDown, R.id.iconPriceChangeUp, MarketCoin.Data::getPriceChangePercent);
    }

    @Test
    public void searchListsHitsOfTheChosenExchange() throws Exception {
        start();
        View view = nav.getView();
        ((MaterialToolbar) view.findViewById(R.id.materialToolBar)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.rlSearchView).getVisibility());
        EditText search = view.findViewById(R.id.etSearch);
        RecyclerView hits = view.findViewById(R.id.rvSearchData);

        search.setText("bt");
        // Typed in lower case but compared with the backend's count for "BT", so the app's hits
        // must match the upper-case query.
        int binanceHits = search("binance", "BT");
        Wait.until(() -> hits.getAdapter() != null && hits.getAdapter().getItemCount() == binanceHits);
        assertEquals("binance", firstHitExchange(hits));

        // The exchange chips move the search to another exchange.
        click(view.findViewById(R.id.llSearchExchanges), "KuCoin");
        Wait.until(() -> "kucoin".equals(firstHitExchange(hits)));
        // After the chip switch, both the exchange of the first hit and the hit count must come
        // from the "kucoin" search.
        assertEquals(search("kucoin", "BT"), hits.getAdapter().getItemCount());

        search.setText("b");
        // Checked without waiting: a one-letter query must leave the hit list empty at once.
        assertEquals(0, hits.getAdapter().getItemCount());
        // The pages hold views of the same id; the search panel's own is meant.
        assertEquals(View.VISIBLE, view.findViewById(R.id.rlSearchView).findViewById(R.id.llListIsEmpty).getVisibility());

        search.setText("eth");
        Wait.until(() -> hits.getAdapter().getItemCount() > 0);
        // The clear button must empty the field and the hits and then hide itself.
        view.findViewById(R.id.mvSearchClearText).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(0, hits.getAdapter().getItemCount());
        assertEquals(View.GONE, view.findViewById(R.id.mvSearchClearText).getVisibility());

        // Cancel closes the search panel and brings back the page body.
        view.findViewById(R.id.tvSearchCancel).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.rlSearchView).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.rvBody).getVisibility());
    }

    @Test
    public void longPressTogglesAFavouriteThatTheFavoritesTabLists() throws Exception {
        // As on a first start, the socket (one per process) is made before this user is registered.
        ApplicationLoader.getSocketIo().connect();
        start();
        CcPreferences preferences = CcPreferences.getInstance(ApplicationLoader.applicationContext);
        // Favourites are stored per user, so the long press needs a registered user id as well as
        // loaded rows.
        Wait.until(() -> preferences.getUserId() != null && names(1).size() > 0);

        // A long press on a row that is not yet a favourite adds it, shows a toast and reveals the
        // row's isFav mark.
        row(1, 0).performLongClick();
        Wait.until(() -> "Added to favorites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, row(1, 0).findViewById(R.id.isFav).getVisibility());

        ((SmartTabLayout) nav.getView().findViewById(R.id.viewPagerTab)).getTabAt(0).performClick();
        // The Favorites page must then list just the pressed row, which is BTC on the binance USDT
        // page.
        Wait.until(() -> names(0).equals(List.of("BTC")));
        assertEquals(" /USDT", text(row(0, 0), R.id.tvBase));
        // The favourites' own live prices reach the Favorites page too.
        ExchangeFavoriteFragment favorites = (ExchangeFavoriteFragment) page(0);
        Wait.until(() -> !"normal".equals(favorites.dataList.get(0).getPriceStateColor()));

        // A favourite added elsewhere joins this page on its next load; till then its live prices
        // (ETH, some $3,000) leave BTC's row (some $64,000) alone.
        ApplicationLoader.getRestClient().getApi().addToFavoritesMarket("binance", "ETHUSDT").execute();
        // The wait below only lets 4.5 seconds pass, giving any pushes for the newly added pair
        // time to arrive.
        long end = System.currentTimeMillis() + 4500;
        Wait.until(() -> System.currentTimeMillis() > end);
        // The threshold of 10000 separates BTC's price from ETH's by magnitude, so a close under
        // it would mean ETH prices landed on BTC's row.
        assertTrue(favorites.dataList.get(0).getClose() > 10000);

        // A second long press on a favourite removes it and hides the mark.
        row(0, 0).performLongClick();
        Wait.until(() -> "Removed from favorites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, row(0, 0).findViewById(R.id.isFav).getVisibility());
    }

    @Test
    public void aRowTapOpensTheCoin() {
        start();
        Wait.until(() -> names(1).size() > 0);
        // Row 1 of the binance USDT page is expected to be ETHUSDT.
        row(1, 1).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CoinActivity.class.getName(), intent.getComponent().getClassName());
        // The coin travels as Gson JSON of MarketCoin.Data in the "coin" extra.
        assertEquals("ETHUSDT", new Gson().fromJson(intent.getStringExtra("coin"), MarketCoin.Data.class).getSymbol());
        // Building CoinActivity from that same intent checks that it reads the extra back and
        // shows the coin's name.
        CoinActivity coin = Robolectric.buildActivity(CoinActivity.class, intent).setup().get();
        assertEquals("ETH", text(coin.findViewById(R.id.llBody), R.id.tvName));
    }

    /**
     * Two taps on a sort button give descending then ascending rows, each with its arrow lit; a
     * third ends the button's cycle, back in id order.
     */
    private void checkSort(ExchangeBinanceFragment binance, int button, int down, int up, ToDoubleFunction<MarketCoin.Data> key) throws Exception {
        // Symbols compare as strings and the numeric keys as doubles; the first tap expects the
        // reverse of this order.
        Comparator<MarketCoin.Data> order = key == null ? Comparator.comparing(MarketCoin.Data::getSymbol) : Comparator.comparingDouble(key);
        nav.getView().findViewById(button).performClick();
        // Each check sorts a copy of the live list and compares it with the list itself, so the
        // expected rows come from the data rather than being fixed here.
        assertEquals(sorted(binance.dataList, order.reversed()), binance.dataList);
        // The lit arrow is black and the other takes the colour #848d9c.
        assertEquals(Color.BLACK, colour(down));
        assertEquals(Color.parseColor("#848d9c"), colour(up));
        nav.getView().findViewById(button).performClick();
        assertEquals(sorted(binance.dataList, order), binance.dataList);
        assertEquals(Color.BLACK, colour(up));
        assertEquals(Color.parseColor("#848d9c"), colour(down));
        nav.getView().findViewById(button).performClick();
        // A third tap drops the sort, and the rows must fall back to their ids compared
        // case-insensitively.
        assertEquals(sorted(binance.dataList, (a, b) -> a.getId().compareToIgnoreCase(b.getId())), binance.dataList);
    }

    private int colour(int icon) throws Exception {
        // The icon colour is read through reflection from MaterialIconView's private "paint"
        // field.
        Field paint = MaterialIconView.class.getDeclaredField("paint");
        paint.setAccessible(true);
        return ((Paint) paint.get(nav.getView().findViewById(icon))).getColor();
    }

    /**
     * Sorts a copy so that building the expected list never reorders the fragment's live dataList.
     */
    private static List<MarketCoin.Data> sorted(List<MarketCoin.Data> list, Comparator<MarketCoin.Data> order) {
        List<MarketCoin.Data> copy = new ArrayList<>(list);
        copy.sort(order);
        return copy;
    }

    private void start() {
        // setup() runs create, start and resume; the fragment in flContainer is taken to be the
        // exchanges tab, so that tab must be the one shown at launch.
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        nav = (ExchangesNavFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    private ViewPager pager() {
        return nav.getView().findViewById(R.id.viewPager);
    }

    private Fragment page(int position) {
        return ((FragmentPagerItemAdapter) pager().getAdapter()).getPage(position);
    }

    private RecyclerView rows(int position) {
        return layout(page(position).getView().findViewById(R.id.rvData));
    }

    private static RecyclerView layout(RecyclerView rv) {
        // Robolectric runs no real layout pass, so without this exact 1080x1920 measure and layout
        // the list binds no holders and findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private View row(int position, int row) {
        // Only rows that fit in the 1080x1920 layout have holders; a row past it gives a null
        // holder and a NullPointerException here.
        return rows(position).findViewHolderForAdapterPosition(row).itemView;
    }

    /** The coin names the page shows, top to bottom. */
    private List<String> names(int position) {
        List<String> names = new ArrayList<>();
        RecyclerView rv = rows(position);
        // A missing adapter or a hidden list counts as no rows, which is how an empty Favorites
        // page reads.
        if (rv.getAdapter() == null || rv.getVisibility() != View.VISIBLE) return names;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(text(rv.findViewHolderForAdapterPosition(i).itemView, R.id.tvName));
        }
        return names;
    }

    private static List<String> backend(String exchange, String pair) throws Exception {
        // The Favorites page is expected empty because a fresh user has no favourites.
        if (exchange.equals("favorites")) return new ArrayList<>();
        // Runs the call synchronously on the test thread through the app's own REST client and
        // keeps only the coin names, in server order.
        return ApplicationLoader.getRestClient().getApi().getLatestMarket(pair, exchange).execute().body().getData()
                .stream().map(MarketCoin.Data::getName).collect(Collectors.toList());
    }

    private static int search(String exchange, String query) throws Exception {
        return ApplicationLoader.getRestClient().getApi().getLatestSearch(exchange, query).execute().body().getData().size();
    }

    /** The exchange of the coin that a tap on the first hit opens. */
    private String firstHitExchange(RecyclerView hits) {
        // Consumes the next started activity, so a caller that checks intents afterwards sees only
        // later ones.
        layout(hits).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        return new Gson().fromJson(intent.getStringExtra("coin"), MarketCoin.Data.class).getExchange();
    }

    private static void click(ViewGroup chips, String label) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Clicks every child whose text equals the label, so duplicate labels get more than
            // one click; each child must be a TextView.
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(label)) chips.getChildAt(i).performClick();
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
