/*
 * Stand-in for the Android support library's ContextCompat, which no registry here serves: only the
 * member the app calls, handing on to the framework's own permission check.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Unlike the library, needs API 23.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
