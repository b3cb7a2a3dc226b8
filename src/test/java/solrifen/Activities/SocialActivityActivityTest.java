/*
 * Robolectric test that opens the social-activity screen for a coin symbol given in the "symbol"
 * intent extra. It checks paging, masking of posts for a free user, pull-to-refresh, recreation
 * and the empty panel. Loading is asynchronous, so each step waits with Wait.until on the
 * adapter's item count or on a view's visibility. The helper start builds the activity through
 * setup so it reaches the resumed state. The helper holder forces a layout so that row view
 * holders exist.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

import java.lang.reflect.Field;

import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class SocialActivityActivityTest {

    @Test
    public void pagesRefreshesMasksForFreeUsersAndShowsTheEmptyPanel() throws Exception {
        // start runs the full lifecycle through setup, so loading has begun before any view is
        // looked up.
        ActivityController<SocialActivityActivity> controller = start("BTC");
        SocialActivityActivity activity = controller.get();
        RecyclerView rv = activity.findViewById(R.id.rvData);
        // The backend holds 11 BTC posts, 10 a page: page 2 comes as the list reaches its end.
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 11);
        // A visible tvFreeUser means the current user counts as free, which is why the rows below
        // are masked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvFreeUser).getVisibility());

        // holder lays the list out first, because without a layout
        // findViewHolderForAdapterPosition returns null.
        RecyclerView.ViewHolder row = holder(rv, 0);
        TextView content = row.itemView.findViewById(R.id.tvContent);
        assertEquals("THIS POST IS NOT VISIBLE FOR FREE USER!", content.getText().toString());
        // A click on a masked row must only show a toast; getNextStartedActivity returning null
        // proves no screen was opened.
        content.performClick();
        assertEquals("This post is not available for free user!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Pull to refresh starts again from page 1; paging must still work afterwards.
        RecyclerView.Adapter<?> first = rv.getAdapter();
        // mListener is a private field of SwipeRefreshLayout, so reflection is used to call the
        // refresh callback directly instead of simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeContainer))).onRefresh();
        // A different adapter instance shows that the refresh rebuilt the list rather than
        // appending to it. The count of 11 shows page 2 was fetched again.
        Wait.until(() -> rv.getAdapter() != first && rv.getAdapter().getItemCount() == 11);
        assertNotSame(first, rv.getAdapter());

        // Recreated, as on a rotation, the screen keeps its coin.
        controller.recreate();
        // recreate gives a new activity instance, so the list is looked up again through
        // controller.get(); the old rv belongs to the destroyed activity.
        RecyclerView again = controller.get().findViewById(R.id.rvData);
        Wait.until(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 11);
        controller.destroy();

        // The controller variable is reused for a second activity only after the first one was
        // destroyed.
        controller = start("ZZZ");
        View empty = controller.get().findViewById(R.id.llListIsEmpty);
        Wait.until(() -> empty.getVisibility() == View.VISIBLE);
        // The empty message embeds the symbol exactly as it was passed in.
        assertEquals("No information was found about ZZZ coin!", ((TextView) controller.get().findViewById(R.id.tvNoResults)).getText().toString());
        controller.destroy();
    }

    private static ActivityController<SocialActivityActivity> start(String symbol) {
        Intent intent = new Intent(ApplicationLoader.applicationContext, SocialActivityActivity.class).putExtra("symbol", symbol);
        return Robolectric.buildActivity(SocialActivityActivity.class, intent).setup();
    }

    /**
     * Measures at an exact 1080 by 1920 and lays out at the same bounds, so the RecyclerView binds
     * the rows visible at that size.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position);
    }
}
