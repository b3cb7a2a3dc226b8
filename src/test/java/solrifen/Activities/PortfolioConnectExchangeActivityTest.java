/*
 * Drives PortfolioConnectExchangeActivity's add button through its refusals. The first test shows
 * the order of checks on a filled rbKucoin form. A free user is refused before the fields are
 * checked, and after trial access the missing future password is caught; once that is filled, the
 * key set is saved and listed by the API. The second test, as a vip user, checks that an exchange
 * must be chosen, that the radio buttons exclude each other, and that rbBinanceUs leaves no
 * exchange selected.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

import java.util.List;

import okhttp3.Request;

import solrifen.Database.CcPreferences;
import solrifen.Rest.CcRequests;
import solrifen.Rest.Models.PortfolioExchangeApis;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class PortfolioConnectExchangeActivityTest {

    @Test
    public void freeUserIsRefusedTrialUserAddsKucoinWithAllSixFields() throws Exception {
        ActivityController<PortfolioConnectExchangeActivity> controller = Robolectric.buildActivity(PortfolioConnectExchangeActivity.class).setup();
        PortfolioConnectExchangeActivity activity = controller.get();
        CcPreferences preferences = CcPreferences.getInstance(activity);
        // Waits for the user id registered at startup, since the user's state drives the checks.
        Wait.until(() -> preferences.getUserId() != null);

        // The rbKucoin choice reveals the second set of key fields in llApi2.
        activity.findViewById(R.id.rbKucoin).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llApi2).getVisibility());
        // nanoTime makes the key differ from run to run, so the later lookup matches this run's
        // key.
        String key = "kuKey" + System.nanoTime();
        // Five of the six fields get the key; etPortfolioPassword2 is left empty for the trial
        // check below.
        int[] fields = {R.id.etPortfolioApi, R.id.etPortfolioSecret, R.id.etPortfolioPassword,
                R.id.etPortfolioApi2, R.id.etPortfolioSecret2};
        for (int id : fields) ((EditText) activity.findViewById(id)).setText(key);
        activity.findViewById(R.id.btnAdd).performClick();
        // Every field but one is filled, yet the refusal comes from the user being free, so the
        // user's state is checked before the fields.
        assertEquals("You are a free user!", ShadowToast.getTextOfLatestToast());

        // Trial access is turned on at the server, and registering again reloads the user's states
        // into CcPreferences, which the wait below watches.
        ApplicationLoader.getRestClient().getApi().useTrialAccess().execute();
        CcRequests.userRegister();
        Wait.until(() -> preferences.getUserTrialState().equals("active"));
        activity.findViewById(R.id.btnAdd).performClick();
        // Now past the user check, the same form fails on its one empty field.
        assertEquals("Please enter Future Api Password!", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etPortfolioPassword2)).setText("pw");
        activity.findViewById(R.id.btnAdd).performClick();
        // The activity finishes itself once the server accepts the keys, so that is what is waited
        // for.
        Wait.until(activity::isFinishing);
        assertEquals("Exchange connected successfully!", ShadowToast.getTextOfLatestToast());
        List<PortfolioExchangeApis> apis = ApplicationLoader.getRestClient().getApi().getPortfolioApis().execute().body();
        // The server lists exactly one key set, for the exchange and key just added.
        assertEquals(1, apis.size());
        assertEquals("kucoin", apis.get(0).getExchange());
        assertEquals(key, apis.get(0).getApiKey());
        // The keys travel in the request's body, never in its address.
        Request sent = ApplicationLoader.getRestClient().getApi().addExchangeApi("kucoin", key, key, key, key, key, "pw").request();
        assertEquals("POST", sent.method());
        assertFalse(sent.url().toString().contains(key));
        controller.destroy();
    }

    @Test
    public void noExchangeStartsCheckedAndOneChoiceHidesTheOthersFields() {
        ActivityController<PortfolioConnectExchangeActivity> controller = Robolectric.buildActivity(PortfolioConnectExchangeActivity.class).setup();
        PortfolioConnectExchangeActivity activity = controller.get();
        CcPreferences preferences = CcPreferences.getInstance(activity);
        Wait.until(() -> preferences.getUserId() != null);
        // Marking the user vip locally gets past the free-user check, so the field checks can be
        // reached.
        preferences.setUserVipState("vip");
        // No exchange is checked at first, so the exchange check fails before any field check.
        activity.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please select exchange!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rbKucoin).performClick();
        // Picking rbBinance unchecks rbKucoin and hides its second key block.
        activity.findViewById(R.id.rbBinance).performClick();
        assertFalse(((RadioButton) activity.findViewById(R.id.rbKucoin)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.llApi2).getVisibility());
        activity.findViewById(R.id.btnAdd).performClick();
        // With an exchange chosen, the first empty field reported is the API key.
        assertEquals("Please enter Api Key!", ShadowToast.getTextOfLatestToast());

        // Binance US is not supported: picked after Binance, it leaves no exchange for the keys.
        activity.findViewById(R.id.rbBinanceUs).performClick();
        ((EditText) activity.findViewById(R.id.etPortfolioApi)).setText("usKey");
        ((EditText) activity.findViewById(R.id.etPortfolioSecret)).setText("usSecret");
        activity.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please select exchange!", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }
}
