/*
 * Robolectric tests for the three pages of the Clubs tab inside the launch activity: channels,
 * posts and signals. openPage starts the activity and waits for a user id. It then selects the
 * Clubs bottom-navigation item, moves the pager and returns the child fragment at that index.
 * tearDown closes whatever controller a test has left open. The tests read fragment fields
 * directly, act on rows laid out by row, and compare what is shown with the same REST calls made
 * synchronously through fetch. pullDown and reflection on private fields reach behaviour the
 * shadowed UI does not run by itself, such as the refresh callback and the notices timer.
 */
package solrifen.Fragments.ClubsNav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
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

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import retrofit2.Call;
import solrifen.Activities.SignalSingleActivity;
import solrifen.Activities.VipPackagesActivity;
import solrifen.Adapters.ChannelMessageAdapter;
import solrifen.Adapters.SignalAdapter;
import solrifen.Database.CcPreferences;
import solrifen.Network;
import solrifen.NavBarFragments.ClubsNavFragment;
import solrifen.Rest.Models.Channel;
import solrifen.Rest.Models.ChannelPost;
import solrifen.Rest.Models.Signal;
import solrifen.Rest.Models.SignalResult;
import solrifen.Rest.RestApi;
import solrifen.Utilites.CcOptions;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class ClubsTabTest {
    /**
     * Set by openPage or by a test; a test that destroys the activity itself sets this to null so
     * tearDown skips it.
     */
    private ActivityController<LaunchActivity> controller;

    @After
    public void tearDown() {
        // Runs pause, stop and destroy in lifecycle order, so each test's activity goes through
        // its full teardown.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Starts the app, opens the Clubs tab and swipes to page index of its pager. */
    private Fragment openPage(int index) {
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        // Waits until registration has stored a user id, so the tab opens for a registered user.
        Wait.until(() -> CcPreferences.getInstance(activity).getUserId() != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navClubs);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof ClubsNavFragment);
        Fragment parent = activity.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        ((ViewPager) parent.getView().findViewById(R.id.viewPager)).setCurrentItem(index);
        // Waits until the child manager holds all three pages; get(index) relies on that list
        // being in pager order.
        Wait.until(() -> parent.getChildFragmentManager().getFragments().size() == 3);
        return parent.getChildFragmentManager().getFragments().get(index);
    }

    private static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        // Lays out only when the list has no height yet, so later calls keep the current scroll
        // position.
        if (rv.getHeight() == 0) {
            rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
        }
        return rv.findViewHolderForAdapterPosition(position);
    }

    /**
     * Gives the app's Retrofit API, used for the synchronous fetch calls.
     */
    private static RestApi api() {
        return ApplicationLoader.getRestClient().getApi();
    }

    @Test
    public void channelsHomeShowsTheClubAndActsOnItsRows() {
        ClubsChannelsFragment page = (ClubsChannelsFragment) openPage(0);
        Wait.until(() -> page.channelAdapter != null);
        View toolbarAction = page.getParentFragment().getView().findViewById(R.id.toolbarAction);
        // The toolbar action stays hidden on the channels page and is shown on the signals page.
        assertEquals(View.GONE, toolbarAction.getVisibility());

        assertEquals(2, page.imageSlider.getAdapter().getCount());
        // The notice ticker shows one title at a time, on its own timer.
        Wait.until(() -> page.notices.stream().anyMatch(n -> n.getTitle().contentEquals(((TextView) page.tsNotices.getCurrentView()).getText())));
        // The trending list's adapter shows every entry of trendingData.
        assertEquals(page.trendingData.size(), page.rvTrendingChannels.getAdapter().getItemCount());
        // Favorites is the first chip in the category row.
        assertEquals("Favorites", ((TextView) page.llCategories.getChildAt(0)).getText().toString());
        // The expected count comes from page 1 of Signals and News, fetched directly.
        assertEquals(fetch(api().getClubsChannels(1, "Signals,News")).size(), page.channelAdapter.getItemCount());

        // A tap counts the visit on the server and sends the channel's link.
        Channel first = page.channelsData.get(0);
        View body = row(page.rvChannelList, 0).itemView.findViewById(R.id.rlBody);
        body.performClick();
        // getNextStartedActivity pops the intent the tap started; its data is the channel link and
        // its package is fixed.
        Intent sent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(first.getLink(), sent.getDataString());
        assertEquals("app.cryptoclub", sent.getPackage());
        // visits fetches the list again until the count has risen by one, which shows the server
        // recorded the visit.
        Wait.until(() -> visits(first.get_id()) == first.getVisitCount() + 1);

        // The rating box rates the channel; the row shows the server's new average.
        row(page.rvChannelList, 0).itemView.findViewById(R.id.llRatingBox).performClick();
        ((MaterialRatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.mrRating)).setRating(1f);
        Wait.until(() -> "Rate has been set!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The row data is read again after the update; the row shows the rate with at most two
        // decimals, then " / " and the review count.
        Channel rated = page.channelsData.get(0);
        TextView reviews = row(page.rvChannelList, 0).itemView.findViewById(R.id.tvReviewsRating);
        assertEquals(CcOptions.decimalFormat(rated.getRate(), "###.##") + " / " + rated.getReviewCount(), reviews.getText().toString());

        // A long press makes it a favourite; the Favorites chip alone then lists just it.
        row(page.rvChannelList, 0).itemView.findViewById(R.id.rlBody).performLongClick();
        // A long press marks the channel as a favourite, shown by getIsFav turning true.
        Wait.until(() -> page.channelsData.get(0).getIsFav());
        page.llCategories.getChildAt(0).performClick();
        // Clicking the chip stores Favorites alone as the selected category.
        assertEquals("[Favorites]", String.valueOf(CcPreferences.getInstance(page.context).getCategoryChannelSelect()));
        Wait.until(() -> page.channelAdapter.getItemCount() == 1);
        // Only the favourited channel remains, compared by id.
        assertEquals(first.get_id(), page.channelsData.get(0).get_id());
    }

    @Test
    public void noticesThatArriveLateRotateAndTheirTickerEndsWithTheTab() throws Exception {
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        Wait.until(() -> CcPreferences.getInstance(activity).getUserId() != null);
        // The ticker runs through three ticks while the first load fails, as on a slow network.
        Network.down();
        ClubsChannelsFragment page;
        try {
            ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navClubs);
            Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof ClubsNavFragment);
            Fragment parent = activity.getSupportFragmentManager().findFragmentById(R.id.flContainer);
            Wait.until(() -> parent.getChildFragmentManager().getFragments().size() == 3);
            page = (ClubsChannelsFragment) parent.getChildFragmentManager().getFragments().get(0);
            // Waits 7.5 seconds of wall time so the ticker's timer fires while the notices list is
            // still empty.
            long end = System.currentTimeMillis() + 7500;
            Wait.until(() -> System.currentTimeMillis() > end);
        } finally {
            Network.up();
        }
        // With the network back, a pull reloads the page and the notices arrive.
        pullDown(page.swipeContainer);
        Wait.until(() -> page.notices.size() == 3);
        // Index 1 being shown means the ticker moved on past the first notice after the late load.
        Wait.until(() -> page.notices.get(1).getTitle().contentEquals(((TextView) page.tsNotices.getCurrentView()).getText()));

        // After destroy, scheduling on the fragment's private Timer must throw
        // IllegalStateException, as java.util.Timer does once it is cancelled. controller is set
        // to null so tearDown does not destroy the activity a second time.
        controller.pause().stop().destroy();
        controller = null;
        Field timer = ClubsChannelsFragment.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(page)).schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void postsPageAsTheyScrollRefreshAndSendTheirLinks() {
        ClubsPostsFragment page = (ClubsPostsFragment) openPage(1);
        Wait.until(() -> page.channelMessageAdapter != null);
        assertEquals(View.GONE, page.getParentFragment().getView().findViewById(R.id.toolbarAction).getVisibility());
        // Page 1 of posts, fetched directly, is what the first rows must show.
        List<ChannelPost> latest = fetch(api().getChannelsPosts(1));
        View first = row(page.rvData, 0).itemView;
        assertEquals(latest.get(0).getMessage(), ((TextView) first.findViewById(R.id.tvContent)).getText().toString());
        // A tap on the post body starts an intent whose data is the post's message link.
        first.findViewById(R.id.llBody).performClick();
        assertEquals(latest.get(0).getMsgLink(), shadowOf(controller.get()).getNextStartedActivity().getDataString());

        // Scrolling to the end appends the next page after the first.
        page.rvData.scrollToPosition(9);
        Wait.until(() -> page.channelMessageAdapter.getItemCount() > latest.size());
        // Page 2's first row sits at index latest.size(), right after page 1's rows.
        page.rvData.scrollToPosition(latest.size());
        Wait.until(() -> page.rvData.findViewHolderForAdapterPosition(latest.size()) != null);
        assertEquals(fetch(api().getChannelsPosts(2)).get(0).getMessage(),
                ((TextView) page.rvData.findViewHolderForAdapterPosition(latest.size()).itemView.findViewById(R.id.tvContent)).getText().toString());

        // Pulling down from the top starts again from the first page.
        ChannelMessageAdapter before = page.channelMessageAdapter;
        page.rvData.scrollToPosition(0);
        // The pull is only taken once the list cannot scroll further up, so the test waits until
        // it sits at the top.
        Wait.until(() -> !page.rvData.canScrollVertically(-1));
        pullDown(page.swipeContainer);
        // A new adapter instance shows the refresh rebuilt the list from page 1.
        Wait.until(() -> page.channelMessageAdapter != before);
        assertEquals(latest.get(0).getMessage(), ((TextView) row(page.rvData, 0).itemView.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void signalsFollowTheFilterAndOpenTheSignalOrTheVipPackages() {
        ClubsSignalsFragment page = (ClubsSignalsFragment) openPage(2);
        Wait.until(() -> page.signalAdapter != null);
        View toolbarAction = page.getParentFragment().getView().findViewById(R.id.toolbarAction);
        assertEquals(View.VISIBLE, toolbarAction.getVisibility());
        // The default filter lists the exchange, then the types, then the bases.
        assertEquals("Filtered: Binance, spot, long, short, BTC, USDT", page.tvFilter.getText().toString());
        assertEquals(fetch(api().getSignals("binance", "BTC,USDT", "spot,long,short", 1)).size(), page.signalAdapter.getItemCount());

        // The filter dialog: drop BTC, add Bybit (the exchanges come from exchangesNames).
        toolbarAction.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Tapping cbBTC removes BTC from the bases.
        dialog.getCustomView().findViewById(R.id.cbBTC).performClick();
        LinearLayout exchanges = dialog.getCustomView().findViewById(R.id.llExchanges);
        // The dialog holds one entry fewer than exchangesNames. Per the expected text, the entry
        // at index 1 adds Bybit.
        assertEquals(ApplicationLoader.exchangesNames.length - 1, exchanges.getChildCount());
        exchanges.getChildAt(1).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Filtered: Binance, Bybit, spot, long, short, USDT", page.tvFilter.getText().toString());
        // The request takes lower-case exchange names joined by commas, with bases and types as
        // the filter shows them.
        List<Signal> filtered = fetch(api().getSignals("binance,bybit", "USDT", "spot,long,short", 1));
        Wait.until(() -> page.signalAdapter.getItemCount() == filtered.size());

        // Without access (a free user) a row is masked and its overlay opens the VIP packages.
        RecyclerView.ViewHolder masked = row(page.rvData, 0);
        // For a free user a row shows its name as four asterisks, with an overlay on top.
        assertEquals("****", ((TextView) masked.itemView.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.VISIBLE, masked.itemView.findViewById(R.id.rlFreeUserView).getVisibility());
        masked.itemView.findViewById(R.id.rlFreeUserView).performClick();
        assertEquals(VipPackagesActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // With the trial taken the rows come unmasked, and a row opens its signal by id.
        fetch(api().useTrialAccess());
        SignalAdapter masking = page.signalAdapter;
        // Tapping the filter text reopens the dialog, and confirming it unchanged reloads the
        // signals with the new access.
        page.tvFilter.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Wait.until(() -> page.signalAdapter != masking);
        Signal first = fetch(api().getSignals("binance,bybit", "USDT", "spot,long,short", 1)).get(0);
        RecyclerView.ViewHolder open = row(page.rvData, 0);
        assertEquals(View.GONE, open.itemView.findViewById(R.id.rlFreeUserView).getVisibility());
        assertEquals(first.getName(), ((TextView) open.itemView.findViewById(R.id.tvName)).getText().toString());
        open.itemView.findViewById(R.id.rlItem).performClick();
        Intent single = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SignalSingleActivity.class.getName(), single.getComponent().getClassName());
        // The signal id is passed as the "payload" extra.
        assertEquals(first.get_id(), single.getStringExtra("payload"));
    }

    @Test
    public void resultsShowTheNetProfitAndTheResultRowsPaged() {
        ClubsSignalsFragment page = (ClubsSignalsFragment) openPage(2);
        Wait.until(() -> page.signalAdapter != null);
        page.tvResults.performClick();
        Wait.until(() -> page.signalResultsAdapter != null);
        SignalResult results = fetch(api().getSignalsResults(1));
        assertEquals(View.VISIBLE, page.llResults.getVisibility());
        // assertProfit checks each of the four totals against the view's text and colour.
        assertProfit(results.getTotalResults().getNetProfitTotal(), page.tvTotalProfit);
        assertProfit(results.getTotalResults().getNetProfit1d(), page.tvLastDayProfit);
        assertProfit(results.getTotalResults().getNetProfit1w(), page.tvLastWeekProfit);
        assertProfit(results.getTotalResults().getNetProfit1M(), page.tvLastMonthProfit);
        assertEquals(results.getSignals().size(), page.signalResultsAdapter.getItemCount());
        assertEquals(results.getSignals().get(0).getName(), ((TextView) row(page.rvDataResults, 0).itemView.findViewById(R.id.tvName)).getText().toString());

        // Scrolling asks for the next page, which is empty: the rows stay, with no empty panel.
        page.rvDataResults.scrollToPosition(results.getSignals().size() - 1);
        // page reaching 2 with the spinner gone means the second request has finished.
        Wait.until(() -> page.page == 2 && page.rvLoadingResults.getVisibility() == View.GONE);
        assertEquals(results.getSignals().size(), page.signalResultsAdapter.getItemCount());
        // The rows already loaded stay, so the results empty panel remains hidden.
        assertEquals(View.GONE, page.llListIsEmptyResults.getVisibility());
    }

    @Test
    public void eachEmptyPanelFollowsItsOwnList() {
        // Toggles WBNB into the stored base filter before the page loads; with it the signals list
        // comes back empty.
        CcPreferences.getInstance(ApplicationLoader.applicationContext).setSignalBaseSelect("WBNB");
        ClubsSignalsFragment page = (ClubsSignalsFragment) openPage(2);
        Wait.until(() -> page.signalAdapter != null);
        assertEquals(0, page.signalAdapter.getItemCount());
        assertEquals(View.VISIBLE, page.llListIsEmptySignals.getVisibility());

        page.tvResults.performClick();
        Wait.until(() -> page.signalResultsAdapter != null);
        // The results list still has rows, and its own empty panel stays hidden while the signals
        // panel shows.
        assertTrue(page.signalResultsAdapter.getItemCount() > 0);
        assertEquals(View.GONE, page.llListIsEmptyResults.getVisibility());
    }

    @Test
    public void theFavoritesListDropsEachRowUnfavoured() {
        ClubsChannelsFragment page = (ClubsChannelsFragment) openPage(0);
        Wait.until(() -> page.channelAdapter != null);
        for (int i = 0; i < 2; i++) {
            // position copies i so the lambda captures a value that is effectively final.
            int position = i;
            row(page.rvChannelList, i).itemView.findViewById(R.id.rlBody).performLongClick();
            Wait.until(() -> page.channelsData.get(position).getIsFav());
        }
        page.llCategories.getChildAt(0).performClick();
        Wait.until(() -> page.channelAdapter.getItemCount() == 2);

        // Each long press unfavours the row now first, after the one before it was removed.
        for (int left = 1; left >= 0; left--) {
            int count = left;
            // Position 0 each time, because removing the top row moves the next favourite up.
            row(page.rvChannelList, 0).itemView.findViewById(R.id.rlBody).performLongClick();
            Wait.until(() -> page.channelAdapter.getItemCount() == count);
        }
        // The server's Favorites list ends empty, so every unfavour reached the server.
        assertEquals(0, fetch(api().getClubsChannels(1, "Favorites")).size());
    }

    private void assertProfit(double value, TextView view) {
        String number = CcOptions.decimalFormat(value, "###,###,###") + "%";
        // For example, 5 expects a leading plus and the profit colour, 0 expects gray with no
        // sign, and -3 expects the loss colour with the minus taken from the formatted number.
        int color = value > 0 ? R.color.colorProfit : value == 0 ? R.color.colorGray : R.color.colorLoss;
        assertEquals((value > 0 ? "+" : "") + number, view.getText().toString());
        assertEquals(view.getResources().getColor(color), view.getCurrentTextColor());
    }

    /**
     * Drags the list down from its top, as a finger pulls to refresh. The spinner then starts; its
     * animation, which calls the listener at its end, does not run here, so the listener is called.
     */
    private static void pullDown(SwipeRefreshLayout view) {
        // All events share one down time t; the moves step y by 60 from 10 up to 1000.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 1000; y += 60) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        // isRefreshing confirms the drag was taken as a pull before the listener is called by
        // hand.
        assertTrue(view.isRefreshing());
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    private static <T> T fetch(Call<T> call) {
        try {
            // Blocking execute on the test thread; Retrofit's body() is null for an error status,
            // which then fails at the caller's first use.
            return call.execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static double visits(String channelId) {
        for (Channel c : fetch(api().getClubsChannels(1, "Signals,News"))) {
            if (c.get_id().equals(channelId)) return c.getVisitCount();
        }
        // An id not found on page 1 fails with the id as the message.
        throw new AssertionError(channelId);
    }
}
