/*
 * Skips the prompt when the activity is null or already finishing; otherwise it passes the
 * activity to AppHelper.openGradeUi.
 */
package app.rating;

import android.app.Activity;

import app.util.AppHelper;

/**
 * Asks for a rating by opening the star rating screen (GradeUI) over the given activity.
 */
public class RatingPrompt {

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppHelper.openGradeUi(activity);
    }
}
