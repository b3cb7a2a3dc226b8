/*
 * Tests the referral screen end to end against the backend. It opens the screen from the home menu
 * and checks that the link ends with this user's id. It checks that sharing sends the link inside
 * a chooser and that copying puts the full share text on the clipboard. Then two other installs
 * are registered over plain HTTP, each naming this user as referrer. Reopening the screen must
 * list exactly those two users. The open helper and the get helper keep the UI path and the
 * direct-request path apart.
 */
package solrifen.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import solrifen.Database.CcPreferences;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class ReferralManagementActivityTest {

    /**
     * The requests sent with this client bypass the app's REST client, so they carry only the
     * identity header that get adds.
     */
    private final OkHttpClient http = new OkHttpClient();

    @Test
    public void showsLinkSharesCopiesAndListsReferredUsers() throws Exception {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        CcPreferences preferences = CcPreferences.getInstance(ApplicationLoader.applicationContext);
        Wait.until(() -> preferences.getUserId() != null);
        // The user id is captured once, because both the link check and the referrer requests
        // depend on it.
        String userId = preferences.getUserId();

        ActivityController<ReferralManagementActivity> first = open(launch.get());
        ReferralManagementActivity activity = first.get();
        String link = ((TextView) activity.findViewById(R.id.tvReferralLink)).getText().toString();
        // "%3D" is the URL-encoded "=", so the link must end with utm_term= followed by this
        // user's id.
        assertTrue(link.endsWith("utm_term%3D" + userId));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llListIsEmpty).getVisibility());

        activity.findViewById(R.id.tvReferralLinkShare).performClick();
        // Share starts a chooser, and the real ACTION_SEND intent is wrapped inside its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(text.startsWith("Guys, I suggest") && text.endsWith("\n\n" + link));

        activity.findViewById(R.id.tvReferralLinkCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the whole share text on the clipboard, not just the link, so it is compared to
        // the shared text.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        // The first screen is closed so that the second open loads the referral list again.
        first.pause().stop().destroy();

        // Two other installs name this user as their referrer.
        Set<String> expected = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // Registering with no X-User-Id header creates a new user; the _id field of the JSON
            // reply is that user's id.
            String other = JsonParser.parseString(get("user/register", null)).getAsJsonObject().get("_id").getAsString();
            // The backend answers "1" when it accepts this user as the other install's referrer.
            assertEquals("1", get("referrer/set?data=" + userId, other));
            // Referred users are listed under their id's last six characters, so an id ending in
            // "abc123" shows as "User abc123".
            expected.add("User " + other.substring(other.length() - 6));
        }

        ActivityController<ReferralManagementActivity> second = open(launch.get());
        RecyclerView rvData = second.get().findViewById(R.id.rvData);
        assertEquals(View.GONE, second.get().findViewById(R.id.llListIsEmpty).getVisibility());
        assertEquals(2, rvData.getAdapter().getItemCount());
        // Exact measure specs give the list a real size, so layout binds view holders for both
        // rows.
        rvData.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rvData.layout(0, 0, 1080, 1920);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            View row = rvData.findViewHolderForAdapterPosition(i).itemView;
            shown.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
        }
        assertEquals(expected, shown);
        second.pause().stop().destroy();
        launch.pause().stop().destroy();
    }

    /**
     * Opens the screen the way a user would, through the home menu, and returns only after its
     * loading view is hidden.
     */
    private ActivityController<ReferralManagementActivity> open(LaunchActivity launch) {
        shadowOf(launch).clickMenuItem(R.id.menuReferrals);
        Intent intent = shadowOf(launch).getNextStartedActivity();
        ActivityController<ReferralManagementActivity> controller =
                Robolectric.buildActivity(ReferralManagementActivity.class, intent).setup();
        Wait.until(() -> controller.get().findViewById(R.id.rvLoading).getVisibility() == View.GONE);
        return controller;
    }

    /** A request as another install of the app sends it, with that install's own identity. */
    private String get(String path, String userId) throws Exception {
        Request.Builder request = new Request.Builder()
                .url(ApplicationLoader.applicationContext.getString(R.string.backend_url) + path);
        // A null userId sends no identity header, which is how a new install registers.
        if (userId != null) {
            request.header("X-User-Id", userId);
        }
        return http.newCall(request.build()).execute().body().string();
    }
}
