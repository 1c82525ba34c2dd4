/*
 * Static pass-throughs to the Activity's runtime-permission calls; the request code comes back
 * unchanged in the activity's permission-result callback.
 */
package compat;

import android.app.Activity;

public final class PermissionRequests {

    private PermissionRequests() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
