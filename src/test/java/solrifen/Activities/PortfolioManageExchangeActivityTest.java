/*
 * Checks the screen that lists a user's connected exchange keys and deletes them. Two keys are
 * added on the server first, then the screen is opened. The test checks the first card's name, key
 * and masked secret. It deletes both cards through the confirm dialog, confirms that the server
 * list is empty, and checks that the empty-state link opens the connect screen. Wait.until polls
 * after each step because the cards load and delete asynchronously.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

import solrifen.Database.CcPreferences;
import solrifen.Rest.RestApi;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class PortfolioManageExchangeActivityTest {

    @Test
    public void listsApisDeletesOnConfirmAndEmptyLinksToConnect() throws Exception {
        // The REST calls below are made only once the app has stored a user id.
        Wait.until(() -> CcPreferences.getInstance(ApplicationLoader.applicationContext).getUserId() != null);
        RestApi api = ApplicationLoader.getRestClient().getApi();
        // The nanoTime suffix gives each run its own key, so the key line checked below can only
        // match this run's card.
        String key = "manageKey" + System.nanoTime();
        api.addExchangeApi("binance", key, "manageSecret1", "", "", "", "").execute();
        api.addExchangeApi("coinex", key, "manageSecret2", "", "", "", "").execute();

        ActivityController<PortfolioManageExchangeActivity> controller = Robolectric.buildActivity(PortfolioManageExchangeActivity.class).setup();
        PortfolioManageExchangeActivity activity = controller.get();
        ViewGroup cards = activity.findViewById(R.id.llApis);
        // One card per added key is expected; the count check also assumes no other keys remain on
        // the account.
        Wait.until(() -> cards.getChildCount() == 2);
        ViewGroup first = (ViewGroup) cards.getChildAt(0);
        assertEquals("Binance", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("Api Key: " + key, ((TextView) first.getChildAt(1)).getText().toString());
        // The secret is shown as its first four characters plus nine asterisks: "manageSecret1"
        // has 13 characters, so it becomes "mana" followed by 9 stars.
        assertEquals("Api Secret: mana*********", ((TextView) first.getChildAt(2)).getText().toString());

        // Each pass deletes whatever card is now at index 0; left is the number of cards that
        // should remain, 1 and then 0.
        for (int left = 1; left >= 0; left--) {
            ((ViewGroup) cards.getChildAt(0)).getChildAt(3).performClick();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The loop variable is copied into a local because the lambda needs an effectively
            // final value.
            int expected = left;
            Wait.until(() -> cards.getChildCount() == expected);
        }
        // The cards emptying is not enough: the server's key list must also be empty, showing that
        // the deletes were sent.
        assertTrue(api.getPortfolioApis().execute().body().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llListIsEmpty).getVisibility());
        activity.findViewById(R.id.tvConnectNow).performClick();
        assertEquals(PortfolioConnectExchangeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }
}
