/*
 * Stand-in for the Android support library's ActivityCompat, which no registry here serves: only the
 * member the app calls, handing on to the framework's own permission request.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Unlike the library, no pre-23 fallback.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
