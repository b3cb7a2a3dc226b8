/*
 * Opens CpfIntegrationActivity from the VIP packages screen's link and presses login three times.
 * With no email and then with no password it is refused locally. With both filled, the server's
 * refusal is shown as a toast and the dialog opened for the request is no longer showing.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;

import okhttp3.Request;

import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class CpfIntegrationActivityTest {

    @Test
    public void emptyFieldsAreRefusedLocallyAndAFilledFormShowsTheServersRefusal() {
        VipPackagesActivity vip = VipPackagesActivityTest.open();
        vip.tvIntegrationCpf.performClick();
        CpfIntegrationActivity a = Robolectric.buildActivity(CpfIntegrationActivity.class,
                shadowOf(vip).getNextStartedActivity()).setup().get();

        // Email is checked before password, so the first press on an empty form reports only the
        // email.
        a.btnLogin.performClick();
        assertEquals("Please enter your email address!", ShadowToast.getTextOfLatestToast());
        a.etEmail.setText("someone@example.com");
        a.btnLogin.performClick();
        assertEquals("Please enter your password!", ShadowToast.getTextOfLatestToast());
        // Neither local refusal opens a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        a.etPassword.setText("secret");
        a.btnLogin.performClick();
        // The server's reply arrives asynchronously, so the toast text is polled for.
        Wait.until(() -> "No CPF account matches this email and password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The password travels in the request's body, never in its address.
        Request sent = ApplicationLoader.getRestClient().getApi().cpfIntegration("someone@example.com", "secret").request();
        assertEquals("POST", sent.method());
        assertFalse(sent.url().toString().contains("secret"));
    }
}
