/*
 * Selects each bottom-navigation tab of a visible LaunchActivity in turn and waits four seconds of
 * wall-clock time. It then lays out the whole window, draws it into a bitmap and writes that as a
 * PNG named after the tab's title. Native graphics mode is what makes draw() render real pixels.
 */
package org.telegram.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

import java.io.FileOutputStream;
import java.io.IOException;

import solrifen.Wait;

/**
 * The README's run: the app under Robolectric from LaunchActivity, against the backend stand-in,
 * with a PNG of each tab written to target/. Not part of the test suite: `mvn test -Dtest=AppRun`.
 * It runs alone, under the manifest's own application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationLoader.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws IOException {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().visible().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigation);
        Menu menu = navigation.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            navigation.setSelectedItemId(menu.getItem(i).getItemId());
            // Waiting on the clock rather than on a view gives every tab the same four seconds to
            // load what it fetches, whatever its content.
            long until = System.currentTimeMillis() + 4000;
            Wait.until(() -> System.currentTimeMillis() > until);
            View root = activity.getWindow().getDecorView();
            // The decor view is measured and laid out at exactly 1080 by 1920, so it fills the
            // bitmap of the same size before it is drawn.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file goes under target/, which must already exist; a title containing characters
            // a file name cannot hold would make the open fail.
            try (FileOutputStream out = new FileOutputStream("target/tab-" + menu.getItem(i).getTitle() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
