package solrifen;

import org.telegram.messenger.ApplicationLoader;

import solrifen.Database.CcPreferences;

/**
 * The app as each test starts it: CcPreferences keeps one static binding to the preferences of
 * the first context it saw, so it is bound to this test's own (empty) preferences first.
 */
public class TestApplication extends ApplicationLoader {

    @Override
    public void onCreate() {
        new CcPreferences(this);
        super.onCreate();
    }
}
