/*
 * A lazily created singleton whose init styles the activity's window and then points the account
 * store at the app preferences. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status bar
 * colour to take effect, so it is added first. The store load runs last, so an exception while
 * styling the window skips it; the exception is printed and swallowed.
 */
package startup;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import user.manager.CredentialStore;

/**
 * Run by every screen before it measures the display. Each screen gets a transparent status bar
 * to draw under, and the signed-in account's store is (re)loaded.
 */
public class AppInitializer {
    private static AppInitializer instance;

    private AppInitializer() {}

    public static AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void init(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            CredentialStore.getInstance().load(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
