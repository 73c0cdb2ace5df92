// Stand-in for the support library's ActivityCompat: the permission helpers go to the Activity's own.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // No API-level check, unlike the support library, which returns false below API 23.
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public interface OnRequestPermissionsResultCallback {
    }
}
