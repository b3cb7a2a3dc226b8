/*
 * A Robolectric test follows the orders tab from empty to managing a placed order. A user without
 * VIP sees an empty message and a link to the VIP packages; once VIP is set and an order is placed
 * through OrderSteps, reopening the tab lists that order. The order's dialog can then open its
 * signal or close it. ordersTab() switches the bottom navigation and waits until a fresh
 * OrdersNavFragment has finished loading.
 */
package solrifen.NavBarFragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static solrifen.Activities.OrderSteps.dialog;
import static solrifen.Activities.OrderSteps.pick;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import solrifen.Activities.OrderSteps;
import solrifen.Activities.SignalSingleActivity;
import solrifen.Activities.VipPackagesActivity;
import solrifen.Database.CcPreferences;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class OrdersNavFragmentTest {

    /**
     * before lets a caller require a new fragment instance, so a stale tab still in the container
     * is not accepted; null accepts any orders tab.
     */
    private static View ordersTab(LaunchActivity activity, OrdersNavFragment before) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navOrders);
        Wait.until(() -> {
            Object tab = activity.getSupportFragmentManager().findFragmentById(R.id.flContainer);
            // A hidden rvLoading marks the end of the tab's load, so the views read afterwards
            // hold server data.
            return tab instanceof OrdersNavFragment && tab != before && ((OrdersNavFragment) tab).rvLoading.getVisibility() == View.GONE;
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContainer).getView();
    }

    @Test
    public void ordersTabListsTheOrdersManagesThemAndOffersVipWhenEmpty() throws Exception {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        CcPreferences preferences = CcPreferences.getInstance(ApplicationLoader.applicationContext);
        // Orders belong to the registered user, so nothing runs until a user id is stored.
        Wait.until(() -> preferences.getUserId() != null);

        View tab = ordersTab(activity, null);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.llListIsEmpty).getVisibility());
        // Without VIP the empty view shows this exact two-line text.
        assertEquals("No open orders! \nThis section only available for VIP users!", ((TextView) tab.findViewById(R.id.tvEmpty)).getText().toString());
        tab.findViewById(R.id.tvBuyVIP).performClick();
        assertEquals(VipPackagesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Set only in local preferences; the order placed next and the reloaded tab are what the
        // rest of the test checks.
        preferences.setUserVipState("vip");
        OrderSteps.placeOrder();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navPortfolio);
        // The fragment still found in the container is the earlier orders tab, so passing it makes
        // ordersTab wait for one that loaded after the order was placed.
        tab = ordersTab(activity, (OrdersNavFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flContainer));
        assertEquals(View.GONE, tab.findViewById(R.id.llListIsEmpty).getVisibility());
        RecyclerView list = tab.findViewById(R.id.rvData);
        assertEquals(1, list.getAdapter().getItemCount());
        // Without this exact measure and layout Robolectric binds no holder for row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("BTCUSDT", ((TextView) row.findViewById(R.id.tvSymbol)).getText().toString());
        TextView state = row.findViewById(R.id.tvOrderState);
        // A newly placed order shows the state "Waiting".
        assertEquals("Waiting", state.getText().toString());

        row.findViewById(R.id.llBody).performClick();
        assertEquals("Manage Order", dialog().getTitleView().getText().toString());
        // The dialog's first entry starts SignalSingleActivity with the order's signal id "sg1" as
        // payload.
        pick(0);
        Intent signal = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignalSingleActivity.class.getName(), signal.getComponent().getClassName());
        assertEquals("sg1", signal.getStringExtra("payload"));

        row.findViewById(R.id.llBody).performClick();
        // The second entry asks for a confirmation, and its positive button closes the order on
        // the server before the toast appears.
        pick(1);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Wait.until(() -> "Order closed!".equals(ShadowToast.getTextOfLatestToast()));
        // A new layout pass rebinds the row, so the holder looked up again shows the changed
        // state.
        list.layout(0, 0, 1080, 1920);
        state = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvOrderState);
        assertEquals("Closed", state.getText().toString());
        // Walks the activity through pause and stop before destroying it.
        controller.pause().stop().destroy();
    }
}
