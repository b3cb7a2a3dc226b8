/*
 * Calls CcPushListenerService's onMessageReceived directly under Robolectric and reads what it
 * posts from the shadow NotificationManager. message() puts channel, title and body into the data
 * map, and adds payload and bigImage only when they are non-null. post() waits for exactly one new
 * notification, checks its channel id, title and body, and returns the Intent its tap would start.
 * The zero-count checks must run before any post() call, because posted notifications stay in the
 * manager.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.telegram.ui.LaunchActivity;

import solrifen.Activities.SignalSingleActivity;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class CcPushListenerServiceTest {

    private final Context context = ApplicationLoader.applicationContext;
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void eachChannelPostsItsNotificationAndNoneForNoDataOrUnknownChannel() {
        ServiceController<CcPushListenerService> controller = Robolectric.buildService(CcPushListenerService.class).create();
        CcPushListenerService service = controller.get();

        // A message with no data and one with an unrecognized channel must both post nothing.
        service.onMessageReceived(new RemoteMessage.Builder("app").build());
        service.onMessageReceived(message("NOTIFICATION_UNKNOWN_CHANNEL", "", ""));
        assertEquals(0, notifications.size());

        // A signal notification opens SignalSingleActivity, and the message payload is passed on
        // as the "payload" extra; the null bigImage leaves that key out.
        Intent signal = post(service, message("NOTIFICATION_SIGNAL_CHANNEL", "sig-42", null), "NOTIFICATION_SIGNAL_CHANNEL");
        assertEquals(SignalSingleActivity.class.getName(), signal.getComponent().getClassName());
        assertEquals("sig-42", signal.getStringExtra("payload"));

        // The image URL is built under the app's backend_url string, so it points at the backend
        // the app is configured for.
        String image = context.getString(R.string.backend_url) + "img/news.png";
        // A news payload that is a link becomes an ACTION_VIEW intent on that URI.
        Intent news = post(service, message("NOTIFICATION_NEWS_CHANNEL", "https://news.example/a", image), "NOTIFICATION_NEWS_CHANNEL");
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals(Uri.parse("https://news.example/a"), news.getData());

        // An empty news payload falls back to opening LaunchActivity.
        Intent newsNoLink = post(service, message("NOTIFICATION_NEWS_CHANNEL", "", image), "NOTIFICATION_NEWS_CHANNEL");
        assertEquals(LaunchActivity.class.getName(), newsNoLink.getComponent().getClassName());

        // Messages for NOTIFICATION_TELEGRAM_CHANNEL are posted on the news notification channel.
        // Their link intent is limited to the "app.cryptoclub" package, so it resolves to
        // LaunchActivity.
        Intent telegram = post(service, message("NOTIFICATION_TELEGRAM_CHANNEL", "https://t.me/somechannel", image), "NOTIFICATION_NEWS_CHANNEL");
        assertEquals(Uri.parse("https://t.me/somechannel"), telegram.getData());
        assertEquals("app.cryptoclub", telegram.getPackage());
        assertEquals(LaunchActivity.class.getName(),
                telegram.resolveActivity(context.getPackageManager()).getClassName());

        // With neither payload nor image, a payment notification opens LaunchActivity with no data
        // URI.
        Intent payment = post(service, message("NOTIFICATION_PAYMENT_CHANNEL", null, null), "NOTIFICATION_PAYMENT_CHANNEL");
        assertEquals(LaunchActivity.class.getName(), payment.getComponent().getClassName());
        assertNull(payment.getData());
        controller.destroy();
    }

    private static RemoteMessage message(String channel, String payload, String bigImage) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app")
                .addData("channel", channel).addData("title", "T " + channel).addData("body", "B " + channel);
        // Keys are left out rather than set to null, so the service sees them as absent.
        if (payload != null) builder.addData("payload", payload);
        if (bigImage != null) builder.addData("bigImage", bigImage);
        return builder.build();
    }

    /** Hands the message to the service, waits for its one notification, checks it, and returns what its tap opens. */
    private Intent post(CcPushListenerService service, RemoteMessage message, String channelId) {
        // A snapshot of the notifications already posted lets the new one be told apart, since the
        // manager keeps the earlier ones.
        List<Notification> before = notifications.getAllNotifications();
        service.onMessageReceived(message);
        // Posting is waited for rather than assumed to be done when onMessageReceived returns.
        Wait.until(() -> notifications.size() > before.size());
        List<Notification> posted = notifications.getAllNotifications();
        posted.removeAll(before);
        // Each message must produce exactly one notification; a second one would be a duplicate
        // post.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        String channel = message.getData().get("channel");
        assertEquals(channelId, notification.getChannelId());
        assertEquals("T " + channel, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B " + channel, notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the Intent wrapped in the PendingIntent, which is what a tap on
        // the notification starts.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
