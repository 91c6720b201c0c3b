package app.activity.result;

import android.app.Activity;
import android.content.Intent;

/**
 * An action that takes the user to another activity.
 */

public final class ActivityStarter extends Action {
    public final Intent intent;
    public final Activity activity;
    /**
     * Handed unchanged to startActivityForResult.
     */
    public final int requestCode;

    /** Creates a new ActivityStarter. */
    public ActivityStarter(Intent startingIntent, Activity currentActivity, int newRequestCode) {
        intent = startingIntent;
        activity = currentActivity;
        requestCode = newRequestCode;
    }

    /** Starts the specified activity by the specified intent. */
    @Override
    public final void run() {
        // A null intent makes run do nothing, and activity is only dereferenced when intent is
        // set.
        if (intent != null)
            activity.startActivityForResult(intent, requestCode);
    }

}
