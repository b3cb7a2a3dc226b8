/*
 * Goes from LaunchActivity's clubs tab to ChannelsActivity through the more-channels link. It then
 * checks the category chips, paging on scroll, and the paging state a failed load leaves behind.
 * Both activities are kept in fields so that tearDown can pause, stop and destroy them even when
 * an assertion fails midway.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import solrifen.Database.CcPreferences;
import solrifen.Network;
import solrifen.Rest.Models.Channel;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class ChannelsActivityTest {
    private ActivityController<LaunchActivity> launch;
    private ActivityController<ChannelsActivity> channels;

    @After
    public void tearDown() {
        // The screen opened last is torn down first; a null controller means the test stopped
        // before building it.
        if (channels != null) channels.pause().stop().destroy();
        if (launch != null) launch.pause().stop().destroy();
    }

    @Test
    public void moreChannelsListsTheCategoriesAndPagesAsItScrolls() {
        launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity home = launch.get();
        // Waits until the startup registration has stored a user id before switching tabs.
        Wait.until(() -> CcPreferences.getInstance(home).getUserId() != null);
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navClubs);
        // The link exists only once the clubs tab has inflated its views, so it is polled for.
        Wait.until(() -> home.findViewById(R.id.tvMoreChannels) != null);
        home.findViewById(R.id.tvMoreChannels).performClick();
        // The click only records the start request; that same Intent is checked here and then used
        // to build ChannelsActivity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelsActivity.class.getName(), intent.getComponent().getClassName());

        channels = Robolectric.buildActivity(ChannelsActivity.class, intent).setup();
        ChannelsActivity activity = channels.get();
        LinearLayout chips = activity.findViewById(R.id.llCategories);
        // A non-null adapter marks the first page as loaded.
        Wait.until(() -> activity.channelAdapter != null);
        assertEquals("Favorites", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals(6, chips.getChildCount());

        // The first page holds 10 of the 12 Signals and News channels; scrolling to its end
        // appends the server's second page after them.
        RecyclerView rv = activity.findViewById(R.id.rvData);
        // Position 9 is the tenth row, the last of the first page, and reaching it makes the
        // screen ask for the next page.
        rv.scrollToPosition(9);
        Wait.until(() -> activity.channelAdapter.getItemCount() == 12);
        // Page 2 is fetched straight from the API with the same categories, so the appended rows
        // can be compared with what the server returns.
        List<Channel> second = fetch(ApplicationLoader.getRestClient().getApi().getClubsChannels(2, "Signals,News"));
        for (int i = 10; i < 12; i++) {
            rv.scrollToPosition(i);
            // A final copy of i lets the lambda use the current position.
            int position = i;
            // Each row is waited for, because a scroll binds its view holder only on a later
            // layout pass.
            Wait.until(() -> rv.findViewHolderForAdapterPosition(position) != null);
            TextView title = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitle);
            assertEquals(second.get(i - 10).getTitle(), title.getText().toString());
        }

        // Offline, a chip tap starts again from page 1 and a scroll asks for page 2: both fail,
        // and the failed page is asked for again on the next scroll.
        View loading = activity.findViewById(R.id.rvLoading);
        // From here every request fails until Network.up() in the finally block, which keeps later
        // tests online even when an assertion fails.
        Network.down();
        try {
            chips.getChildAt(0).performClick();
            // The loading view hiding again marks the failed page-1 reload as finished.
            Wait.until(() -> loading.getVisibility() == View.GONE);
            List<Integer> asked = new ArrayList<>();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Runs before the screen's own listener, so the page is read after it.
                    recyclerView.post(() -> asked.add(activity.page));
                }
            });
            // Scrolling toward the end of the list makes the screen ask for page 2.
            rv.scrollToPosition(5);
            Wait.until(() -> asked.contains(2) && loading.getVisibility() == View.GONE);
            // After the failed request the loading flag is cleared and page is back at 1, so the
            // failure left no page counted as loaded.
            assertFalse(activity.isLoading);
            assertEquals(1, activity.page);
        } finally {
            Network.up();
        }
    }

    /**
     * Runs the call synchronously; an I/O failure becomes an AssertionError so the test fails
     * right here.
     */
    private static <T> T fetch(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
