/*
 * Static helpers that read ApplicationLoader.applicationContext, so they work only after the
 * application's onCreate has set it: a dp-to-pixel conversion, a font cache that all callers share
 * under one lock, and showing or hiding the soft keyboard for a view.
 */
package org.telegram.messenger;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

public class AndroidUtilities {

    private static final Map<String, Typeface> typefaceCache = new HashMap<>();

    public static int dp(float value) {
        // Zero returns at once, without reading the display metrics.
        if (value == 0) {
            return 0;
        }
        float density = ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density;
        // Rounds up: at density 2.75, dp(10) is 27.5 and gives 28; a negative value rounds toward
        // zero, so dp(-1) gives -2.
        return (int) Math.ceil(density * value);
    }

    /**
     * Loads a font from the assets once and keeps it.
     */
    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                typefaceCache.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    public static void showKeyboard(View view) {
        // Focus comes first, since the input method is shown for the focused view.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
