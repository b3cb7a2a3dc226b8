/*
 * Static helpers with no shared state except the SecureRandom and the letter pool used by
 * getRandomString, so each method stands alone and can be called in any order. Logging goes
 * through showTag. Number and date text goes through decimalFormat, prettyCount and
 * convertDateToString. View work goes through overrideFonts and openWeb.
 */
package solrifen.Utilites;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formatting and small helpers shared by the screens.
 */
public class CcOptions {

    private static final String TAG = "CryptoClub";
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void showTag(String message) {
        showTag(TAG, message);
    }

    public static void showTag(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so Log.d is never handed null.
        Log.d(tag, String.valueOf(message));
    }

    public static String decimalFormat(double number, String format) {
        // A new DecimalFormat is built on each call with the default locale's symbols, so 1.5 with
        // "#.#" shows as "1,5" under a locale that uses a decimal comma.
        return new DecimalFormat(format).format(number);
    }

    /**
     * Shortens a count: 950 stays, 1500 gives "1.5K", 2300000 gives "2.3M".
     */
    public static String prettyCount(Number number) {
        double value = number.doubleValue();
        String[] suffixes = {"", "K", "M", "B", "T"};
        int index = 0;
        // The index bound stops the division at "T". For 2500000000000000 the loop divides four
        // times to 2500 and gives "2500T". Math.abs lets negative values shrink too, so -1500
        // gives "-1.5K".
        while (Math.abs(value) >= 1000 && index < suffixes.length - 1) {
            value /= 1000;
            index++;
        }
        return decimalFormat(value, "#.#") + suffixes[index];
    }

    public static String stringToCapital(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character is upper-cased, using the default locale, and the rest is left
        // as is, so "bTC" gives "BTC".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Shows the server's ISO-8601 UTC date in local time; text it can't read comes back as it is.
     */
    public static String convertDateToString(String date) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date parsed = iso.parse(date);
            // The output formatter has no time zone set, so it writes the parsed UTC instant in
            // the device's default zone, without seconds.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(parsed);
        } catch (ParseException | NullPointerException e) {
            // Catching NullPointerException as well means a null input comes back as null instead
            // of throwing.
            return date;
        }
    }

    /**
     * Sets the app's font on every TextView in the tree.
     */
    public static void overrideFonts(Context context, View view) {
        // ViewGroup is tested first, so containers are walked child by child and only leaf
        // TextViews, including subclasses such as Button and EditText, get the typeface.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(context, group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        }
    }

    public static void openWeb(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static String getRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn independently and uniformly from the 62 letters and digits;
            // a length of 0 gives an empty string.
            builder.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return builder.toString();
    }
}
