/*
 * Decides whether to show the runtime permission prompt, records which permissions have been
 * requested in the default SharedPreferences keyed by permission name, and opens the app's system
 * settings page. Below Android 6.0 every check treats permissions as granted and requests do
 * nothing.
 */
package syvarix.com.joaopinho.crystalball.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class Permissions {
    public static boolean useRunTimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True only on Android 6.0 or later, when the permission is not granted and either it was
     * never asked for or the system wants a rationale shown. On a first request it was never
     * asked, so the result is true. After a denial with "don't ask again", the permission is
     * marked asked and no rationale is wanted, so the result is false and goToAppSettings is left
     * as the route.
     */
    public static boolean shouldAskForPermission (Activity activity, String permission) {
        return useRunTimePermissions() &&
                !hasPermission(activity, permission) &&
                (!hasAskedForPermission(activity, permission) || shouldShowRational(activity, permission));
    }

    private static boolean hasPermission(Activity activity, String permission) {
        return !useRunTimePermissions() || activity.checkSelfPermission(permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasAskedForPermission(Activity activity, String permission) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(permission, false);
    }

    private static void markedPermissionAsAsked(Activity activity, String permission) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(permission, true).apply();
    }

    private static boolean shouldShowRational(Activity activity, String permission) {
        if (useRunTimePermissions()) return activity.shouldShowRequestPermissionRationale(permission);
        return false;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if(useRunTimePermissions()) {
            activity.requestPermissions(permissions, requestCode);

            // Marks each permission as asked as soon as the request is sent, whatever the user
            // answers.
            for (int i = 0; i < permissions.length; i++) {
                markedPermissionAsAsked(activity, permissions[i]);
            }
        }
    }

    public static void goToAppSettings(Activity activity) {
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));

        appSettings.addCategory(Intent.CATEGORY_DEFAULT);
        appSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(appSettings);
    }
}
