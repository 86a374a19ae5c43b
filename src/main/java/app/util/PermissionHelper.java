/*
 * Checks the runtime permissions for camera and storage, with audio added for media, and asks for
 * the whole set when any one is missing. A false return means a request was started, and the
 * answer arrives later through the activity's permission-result callback with the given
 * requestCode. A true return means the caller can go ahead now.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    /***
     * check for permissions to access camera and write external storage
     * @param activity
     * @param requestCode
     * @return true if permissions available, false otherwise
     */
    public static boolean requestCameraPermissions(Activity activity, int requestCode) {
        // Below API 23, permissions are granted at install time, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        int checkCameraPermission = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.CAMERA);
        int checkStoragePermission = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (checkCameraPermission != PackageManager.PERMISSION_GRANTED || checkStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested together even when only one of them is missing.
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

            return false;
        }

        return true;
    }

    /**
     * Follows the same flow as requestCameraPermissions with RECORD_AUDIO added, so a true result
     * needs all three permissions granted.
     */
    public static boolean requestMediaPermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        int checkCameraPermission = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.CAMERA);
        int checkStoragePermission = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int checkRecordingPermission = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.RECORD_AUDIO);

        // A single missing permission is enough to trigger a request for all three.
        if (checkCameraPermission != PackageManager.PERMISSION_GRANTED ||
                checkStoragePermission != PackageManager.PERMISSION_GRANTED ||
                checkRecordingPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, requestCode);

            return false;
        }

        return true;
    }
}
