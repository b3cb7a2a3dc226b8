/*
 * Process-wide setup and shared clients. onCreate stores the application context that static
 * helpers across the app read, points the Binance clients at the configured address, starts the
 * image loader, creates three notification channels and calls CcRequests.userRegister.
 * getRestClient builds a new client on each call, while getSocketIo keeps one socket in static
 * fields and reconnects it when the stored user id changes.
 */
package org.telegram.messenger;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import solrifen.BinanceLibraires.config.BinanceApiConfig;
import solrifen.Database.CcPreferences;
import solrifen.Rest.CcRequests;
import solrifen.Rest.RestClient;

public class ApplicationLoader extends Application {

    /**
     * The application context lives as long as the process, so holding it statically keeps no
     * activity alive; volatile makes the write in onCreate visible to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile Context applicationContext;

    /**
     * Parallel to ExchangesNavFragment's pages: entry i names page i.
     */
    public static String[] exchangesNames = {"Favorites", "Binance", "Bybit", "KuCoin", "CoinEx"};
    public static String[] exchangesPairs = {"USDT", "BTC", "ETH"};

    private static Socket socket;
    private static IO.Options socketOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        // This must run before any BinanceApiAsyncRestClientImpl is built, because its constructor
        // reads the address only once.
        BinanceApiConfig.baseUrl = getString(R.string.binance_api_url);

        // Init is skipped when the loader already holds a configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }

        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("NOTIFICATION_SIGNAL_CHANNEL", getString(R.string.channel_signals), NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel("NOTIFICATION_NEWS_CHANNEL", getString(R.string.channel_news), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("NOTIFICATION_PAYMENT_CHANNEL", getString(R.string.channel_payments), NotificationManager.IMPORTANCE_HIGH));

        CcRequests.userRegister();
    }

    public static RestClient getRestClient() {
        return new RestClient(applicationContext);
    }

    /**
     * One socket.io client on the app's server, made on first use. It names the user, as the REST
     * calls do, so it also gets FAVORITES_<PAIR>. On a first start it can be made before
     * /user/register has answered: once the id is stored, it reconnects naming the user and keeps
     * its listeners.
     */
    public static synchronized Socket getSocketIo() {
        // The query is rebuilt on each call and compared with the stored one, so a change of
        // stored user id is noticed on the next call.
        String query = "userId=" + CcPreferences.getInstance(applicationContext).getUserId();
        if (socket == null) {
            try {
                socketOptions = new IO.Options();
                socketOptions.query = query;
                socket = IO.socket(applicationContext.getString(R.string.backend_url), socketOptions);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        } else if (!query.equals(socketOptions.query)) {
            socketOptions.query = query;
            if (socket.isActive()) socket.disconnect().connect();
        }
        return socket;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(applicationContext);
    }
}
