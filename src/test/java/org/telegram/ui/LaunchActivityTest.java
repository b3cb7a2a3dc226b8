/*
 * Starts LaunchActivity and checks two things: the bottom navigation is shown, and the startup
 * registration stores a user in CcPreferences as free with the trial disabled.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

import solrifen.Database.CcPreferences;
import solrifen.Wait;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void startShowsTheTabsAndRegistersTheUser() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomNavigation).getVisibility());

        CcPreferences preferences = CcPreferences.getInstance(ApplicationLoader.applicationContext);
        // Registration completes in the background, so the user id is polled for, and the two
        // states are read only once it is set.
        Wait.until(() -> preferences.getUserId() != null);
        assertEquals("free", preferences.getUserVipState());
        assertEquals("disable", preferences.getUserTrialState());
    }
}
