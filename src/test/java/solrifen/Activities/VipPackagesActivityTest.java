/*
 * Robolectric tests for the VIP packages screen: the package labels, which payment methods are
 * visible, the crypto invoice and copying it, the trial switch, and the Google Play billing paths.
 * open waits for a registered user id in CcPreferences before it builds the activity. It then
 * waits until the payment-method group is shown, so each test starts from a loaded screen. The
 * tests read the activity's widget fields directly and compare them with values fetched from the
 * REST API through ApplicationLoader's client.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;

import solrifen.Database.CcPreferences;
import solrifen.Rest.Models.CryptoInvoice;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class VipPackagesActivityTest {

    /** Opens the screen as the app does (a plain intent) for the registered user, once loaded. */
    static VipPackagesActivity open() {
        // Building the activity before a user id exists would open it with no registered user, so
        // the wait blocks until registration has stored an id.
        CcPreferences preferences = CcPreferences.getInstance(ApplicationLoader.applicationContext);
        Wait.until(() -> preferences.getUserId() != null);
        VipPackagesActivity activity = Robolectric.buildActivity(VipPackagesActivity.class).setup().get();
        // rgAllMethods becoming visible is the sign this helper uses that the packages have
        // loaded.
        Wait.until(() -> activity.rgAllMethods.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void packagesLoadAndCryptoPayShowsTheInvoiceToCopy() throws Exception {
        VipPackagesActivity a = open();
        assertEquals("1 Month VIP - $19.99", a.rb1Month.getText().toString());
        assertEquals("3 Months VIP - $49.99", a.rb3Month.getText().toString());
        assertEquals("6 Months VIP - $89.99", a.rb6Month.getText().toString());
        assertEquals("12 Months VIP - $149.99", a.rb12Month.getText().toString());
        assertEquals(View.VISIBLE, a.rbCryptoMethod.getVisibility());
        assertEquals(View.VISIBLE, a.rbGoogleMethod.getVisibility());
        // Crypto and Google are offered as payment methods, while PayPal stays hidden.
        assertEquals(View.GONE, a.rbPaypalMethod.getVisibility());

        // The order matters: month first, then method, then pay, so btnPay acts on both choices.
        a.rb3Month.performClick();
        a.rbCryptoMethod.performClick();
        a.btnPay.performClick();
        Wait.until(() -> a.llCryptoBox.getVisibility() == View.VISIBLE);
        // Fetches the invoice list with a blocking execute on the same API. The test takes the
        // first entry to be the invoice the screen has just created.
        CryptoInvoice invoice = ApplicationLoader.getRestClient().getApi().getCryptoPayments().execute().body().get(0);
        assertEquals(invoice.getPaymentId(), a.tvCryptoPaymentId.getText().toString());
        assertEquals(invoice.getPayAddress(), a.tvCryptoAddress.getText().toString());
        // The amount is the 3-month price, 49.99, followed by the currency label in lower case.
        assertEquals("49.99 usdt (trc20)", a.tvCryptoAmount.getText().toString());
        assertEquals("waiting", a.tvCryptoStatus.getText().toString());

        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        // Each copy icon replaces the primary clip, so the second check sees only the address.
        a.ivCopyCryptoOrderId.performClick();
        assertEquals(invoice.getPaymentId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        a.ivCopyCryptoAddress.performClick();
        assertEquals(invoice.getPayAddress(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With crypto chosen, a month asks for its invoice at once (the radio and its onClick
        // each ask), and no loading dialog is left blocking the screen.
        a.rb6Month.performClick();
        Wait.until(() -> a.tvCryptoAmount.getText().toString().equals("89.99 usdt (trc20)"));
        // Checks every dialog ShadowDialog has recorded, not only the latest one, so that none is
        // still showing.
        Wait.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void trialIsAskedTakenOnceAndTheSwitchFollowsTheStoredState() {
        VipPackagesActivity a = open();
        // A fresh user starts with the trial switch off and the "Not used yet!" label.
        assertFalse(a.swTrial.isChecked());
        assertEquals("Not used yet!", a.tvTrialState.getText().toString());

        // A tap opens a confirmation MaterialDialog; choosing NEGATIVE must leave the switch
        // unchecked.
        a.swTrial.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(a.swTrial.isChecked());

        a.swTrial.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        CcPreferences preferences = CcPreferences.getInstance(ApplicationLoader.applicationContext);
        // The stored trial state turns "active" only after the server call, so the test waits for
        // it before checking the switch.
        Wait.until(() -> preferences.getUserTrialState().equals("active"));
        assertTrue(a.swTrial.isChecked());
        assertEquals("Trial access is active for 1 day!", ShadowToast.getTextOfLatestToast());

        // A second activity reads the stored state when it is created, so its switch starts
        // checked and its label shows an end time.
        VipPackagesActivity again = Robolectric.buildActivity(VipPackagesActivity.class).setup().get();
        assertTrue(again.swTrial.isChecked());
        assertTrue(again.tvTrialState.getText().toString().startsWith("Active until "));
        // Once the trial is active, a tap is refused with a toast and the switch stays on.
        again.swTrial.performClick();
        assertTrue(again.swTrial.isChecked());
        assertEquals("You can not disable trial mode!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googlePayAndRestoreEndUnpaid() {
        VipPackagesActivity a = open();
        a.rb1Month.performClick();
        a.rbGoogleMethod.performClick();
        // Choosing the Google method shows the attention notice.
        assertEquals(View.VISIBLE, a.tvGoogleAttention.getVisibility());

        a.btnPay.performClick();
        // No billing service can be resolved on the default Robolectric device, so pay ends in a
        // toast right away.
        assertEquals("Billing service unavailable on device!", ShadowToast.getTextOfLatestToast());
        a.tvGPlayRestorePurchase.performClick();
        // Restore also ends in a toast, giving two toasts in all, and no dialog was shown.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());

        // Where the Play billing service exists, the stand-in refuses the purchase and restores
        // nothing; the loading dialog closes either way.
        ResolveInfo billing = new ResolveInfo();
        // Registers a service that resolves for the billing bind intent, so the screen sees
        // billing as available.
        billing.serviceInfo = new ServiceInfo();
        billing.serviceInfo.packageName = "com.android.vending";
        billing.serviceInfo.name = "InAppBillingService";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), billing);
        a.btnPay.performClick();
        // The refusal arrives asynchronously, so the test waits on the toast text.
        Wait.until(() -> "Purchases are not available in this build.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        a.tvGPlayRestorePurchase.performClick();
        // idle runs the pending main-looper tasks, so the result of the restore is handled before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The third toast comes from the restore, and the stored VIP state is still "free".
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("free", CcPreferences.getInstance(a).getUserVipState());
    }
}
