/*
 * Turns Firebase data messages into Android notifications. processRemoteMessage copies the data
 * map into a JSONObject, reads its channel field and hands the other fields to one of four show
 * methods. Each show method builds a PendingIntent through a TaskStackBuilder and posts on the
 * NotificationManager under an id from getID. The static context is set at the start of
 * processRemoteMessage and read by every show method, so a show method called before any message
 * has been processed finds it null. The news and Telegram variants load an image asynchronously
 * and post from the loader's callbacks, with or without a large icon.
 */
package solrifen.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import solrifen.Activities.SignalSingleActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

public class CcPushListenerController {
    /**
     * Shared by all show methods and reassigned on every processRemoteMessage call.
     */
    static Context context;

    /**
     * Matches the channel name exactly and case-sensitively. An empty data map returns at once,
     * and a missing or unknown channel posts nothing, because getChannelId then yields a string
     * that equals none of the four names.
     */
    public static void processRemoteMessage(RemoteMessage message, long date) {

        context = ApplicationLoader.applicationContext;
        Map<String, String> data = message.getData();
        if (data.size() == 0){
            return;
        }
        JSONObject remoteData = new JSONObject(data);

        // getChannelId never returns null, so the equals calls below cannot throw.
        final String channelId = getChannelId(remoteData);

        // The four names differ, so at most one of these independent ifs runs per message.
        if (channelId.equals("NOTIFICATION_SIGNAL_CHANNEL")){
            showSignalNotify( getTitle(remoteData),  getBody(remoteData), getPayload(remoteData));
        }

        if (channelId.equals("NOTIFICATION_NEWS_CHANNEL")){
            // The payload field serves as the link to open here, not as data for an activity.
            showNewsNotify( getTitle(remoteData),  getBody(remoteData), getPayload(remoteData), getBigImage(remoteData));

        }

        if (channelId.equals("NOTIFICATION_TELEGRAM_CHANNEL")){
            // As with news, the payload field is passed on as the URL.
            showTelegramNotify(getTitle(remoteData),  getBody(remoteData), getPayload(remoteData), getBigImage(remoteData));
        }

        if (channelId.equals("NOTIFICATION_PAYMENT_CHANNEL")){
            // Payment messages use only title and body; payload and image are ignored.
            showPaymentNotify(getTitle(remoteData),  getBody(remoteData));
            Log.i("xxxxxxxxxxx: body: ",  "NOTIFICATION_PAYMENT_CHANNEL");
        }
    }


    /**
     * Opens LaunchActivity as a launcher main intent. CLEAR_TOP with SINGLE_TOP brings an existing
     * instance to the top instead of stacking a new one.
     */
    public static void showPaymentNotify(String title, String body){

        Intent intent = new Intent(context, LaunchActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_SINGLE_TOP);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);

        // getID is called separately for the request code and the notification id, so the two
        // usually differ. FLAG_IMMUTABLE declares the mutability that Android 12 and later
        // require.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(getID(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_PAYMENT_CHANNEL")
            .setSmallIcon(R.drawable.ic_launcher_dr)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent);

        Notification notification = builder.build();
        notificationManager.notify(getID(), notification);
    }

    /**
     * Opens the payload URL in one named package and posts under the news channel id, so the
     * channel settings for news also govern these notifications.
     */
    public static void showTelegramNotify(String title, String body, String url, String imageUrl){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Limits the view intent to the single named package, so no other app can resolve the
        // link.
        intent.setPackage("app.cryptoclub");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(getID(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // loadImage is asynchronous, so this method returns before anything is posted. Only
        // completion and failure are overridden, so any other outcome posts nothing.
        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // BigTextStyle lets the notification expand to show the full body beyond the
                // one-line content text.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_NEWS_CHANNEL")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher_dr)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setLargeIcon(loadedImage)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

                Notification notification = builder.build();

                notificationManager.notify(getID(), notification);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The failure path posts the same notification without the large icon.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_NEWS_CHANNEL")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher_dr)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

                Notification notification = builder.build();

                notificationManager.notify(getID(), notification);
            }
        });

    }

    /**
     * A non-empty url (taken from payload) opens that link; an empty one, which is what a missing
     * payload field yields, falls back to launching LaunchActivity as from the home screen.
     */
    public static void showNewsNotify(String title, String body, String url, String imageUrl){
        Intent intent = new Intent(context, LaunchActivity.class);
        if (url!=null && !url.equals("")){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }else{
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
        }
        // These flags apply to whichever of the two intents was chosen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_SINGLE_TOP);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Unlike the other methods, this adds no parent stack, so back from the opened screen does
        // not pass through declared parent activities.
        stackBuilder.addNextIntent(intent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(getID(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_NEWS_CHANNEL")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher_dr)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setLargeIcon(loadedImage)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

                Notification notification = builder.build();
                notificationManager.notify(getID(), notification);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_NEWS_CHANNEL")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher_dr)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

                Notification notification = builder.build();
                notificationManager.notify(getID(), notification);

            }
        });

    }

    /**
     * Opens SignalSingleActivity with the raw payload string as the "payload" extra, placed above
     * any parent activities declared for it.
     */
    public static void showSignalNotify(String title, String body, String payload){
        final Intent intent = new Intent(context, SignalSingleActivity.class);
        intent.putExtra("payload", payload);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);

        // PendingIntents that differ only in extras count as the same when the request code
        // matches. A fresh request code therefore keeps FLAG_UPDATE_CURRENT from rewriting the
        // payload of an earlier signal notification.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(getID(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOTIFICATION_SIGNAL_CHANNEL")
            .setSmallIcon(R.drawable.ic_launcher_dr)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent);

        Notification notification = builder.build();
        notificationManager.notify(getID(), notification);
    }

    /**
     * A missing "channel" key throws JSONException, which is caught and logged, leaving "" as the
     * result.
     */
    private static String getChannelId(JSONObject jsonObject) {
        String channelId = "";

        try {
            channelId = String.valueOf(jsonObject.get("channel"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channelId;
    }

    /**
     * The same fallback applies here: a missing key yields "" for the title.
     */
    private static String getTitle(JSONObject jsonObject) {

        String title = "";

        try {
            title = String.valueOf(jsonObject.get("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return title;
    }

    private static String getBody(JSONObject jsonObject) {

        String body = "";

        try {
            body = String.valueOf(jsonObject.get("body"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }


    /**
     * A missing "bigImage" gives "", which is still handed to the image loader by the callers.
     */
    private static String getBigImage(JSONObject jsonObject){
        String bigImage = "";
        try {
            bigImage = String.valueOf(jsonObject.get("bigImage"));
        } catch (JSONException e){
            e.printStackTrace();
        }
        return bigImage;
    }

    /**
     * Returns "" when the key is absent; the news method relies on this to choose its launcher
     * fallback.
     */
    public static String getPayload(JSONObject jsonObject) {
        String payload = "";
        try {
            payload = String.valueOf(jsonObject.get("payload"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * Adds a random 1 to 10000 to the day-and-time digits parsed as an int. For example, day 25 at
     * 14:03:07 gives 25140307, and with a random 4821 the id is 25145128. The largest value,
     * 31235959 + 10000, still fits an int. Ids are not guaranteed unique; two calls can still
     * return the same value.
     */
    public static int getID(){
        Random random = new Random();
        int min =1, max = 10000;
        int id = random.nextInt(max) + min;
        // Locale.US keeps the formatted digits ASCII so parseInt below can read them.
        SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss", Locale.US);
        String dateStr = sdf.format(new Date());
        return id + Integer.parseInt(dateStr);

    }
}
