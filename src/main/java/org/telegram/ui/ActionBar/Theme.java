/*
 * Reads the night-mode bits of the current configuration and picks dark or light colour resources
 * from them for the two list backgrounds.
 */
package org.telegram.ui.ActionBar;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

/**
 * The app follows the system's night mode: dark then, light otherwise.
 */
public class Theme {

    public static boolean isCurrentThemeDark() {
        // The mask leaves only the night bits, so other uiMode flags, such as the device type,
        // don't change the result.
        int mode = ApplicationLoader.applicationContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Background behind chat-like lists.
     */
    public static Drawable getCachedWallpaper() {
        // This builds a new ColorDrawable on each call, so a change of night mode shows on the
        // next call.
        return new ColorDrawable(ApplicationLoader.applicationContext.getColor(isCurrentThemeDark() ? R.color.wallpaperDark : R.color.wallpaperLight));
    }

    /**
     * Background behind the order lists.
     */
    public static Drawable getCachedWallpaper2() {
        return new ColorDrawable(ApplicationLoader.applicationContext.getColor(isCurrentThemeDark() ? R.color.wallpaperDark2 : R.color.wallpaperLight2));
    }
}
