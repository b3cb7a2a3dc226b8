/*
 * Opens the crypto payments list from the VIP screen twice with the same Intent. The first time,
 * before any invoice exists, it shows the empty panel. The second time, after paying for the
 * six-month package by crypto, it shows one waiting invoice whose row matches that package and the
 * payment id shown on the VIP screen.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;

import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class CryptoPaymentsActivityTest {

    @Test
    public void listShowsTheUsersInvoicesOrTheEmptyPanel() {
        VipPackagesActivity vip = VipPackagesActivityTest.open();
        vip.tvCryptoCheckTransactionStats.performClick();
        Intent intent = shadowOf(vip).getNextStartedActivity();
        CryptoPaymentsActivity empty = Robolectric.buildActivity(CryptoPaymentsActivity.class, intent).setup().get();
        // A non-null adapter marks the list request as answered.
        Wait.until(() -> empty.cryptoPaymentsAdapter != null);
        assertEquals(View.VISIBLE, empty.llListIsEmpty.getVisibility());
        assertEquals(View.GONE, empty.rvLoading.getVisibility());

        vip.rb6Month.performClick();
        vip.rbCryptoMethod.performClick();
        vip.btnPay.performClick();
        // The crypto box becoming visible marks the invoice as created on the server.
        Wait.until(() -> vip.llCryptoBox.getVisibility() == View.VISIBLE);

        // A new instance built from the saved Intent requests the list again, since the first
        // instance still holds the empty result.
        CryptoPaymentsActivity list = Robolectric.buildActivity(CryptoPaymentsActivity.class, intent).setup().get();
        Wait.until(() -> list.cryptoPaymentsAdapter != null);
        assertEquals(View.GONE, list.llListIsEmpty.getVisibility());
        assertEquals(1, list.cryptoPaymentsAdapter.getItemCount());
        // Measuring and laying out the list makes it bind its rows; without this,
        // findViewHolderForAdapterPosition would return null.
        list.rvData.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.rvData.layout(0, 0, 1080, 1920);
        View row = list.rvData.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Waiting...", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("6 Months VIP - $89.99", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(vip.tvCryptoPaymentId.getText().toString(),
                ((TextView) row.findViewById(R.id.tvPaymentId)).getText().toString());
        // A waiting invoice keeps its information link visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvInformation).getVisibility());
    }
}
