// Stand-in for PermissionsDispatcher's runtime helper (permissions.dispatcher.PermissionUtils), written for
// this project on android.support and the platform (the served runtime needs androidx). The annotations,
// GrantableRequest and PermissionRequest come from the served permissionsdispatcher-annotation jar.
package permissions.dispatcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** true when every result is PERMISSION_GRANTED (and there is at least one). */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** true below API 23 (install-time permissions), else when every permission is granted. */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Only Context.checkPermission is asked here, unlike the library, which goes through
        // PermissionChecker, also consulting app-ops, and skips permissions the running platform
        // does not define.
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
