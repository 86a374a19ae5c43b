/*
 * Drives in-app updates through the app update library's AppUpdateManager. showUpdateDialog checks
 * stored flags to decide whether this build is outdated. If it is, it shows a dialog that cannot
 * be cancelled, whose buttons DialogShowListener wires up. The positive button calls
 * checkForUpdate, which asks the manager for update info and passes a successful answer to
 * startUpdateFlow. isVpnConnected is a separate network check.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import com.torletor.onenight.R;

import common.ToastUtil;

public class UpdateUtils {

    /**
     * Only when updateInfo.updateAvailability() returns 2 is manager.startUpdateFlowForResult called, with 1 and the caller's requestCode.
     * Any other value shows update_unavailable. An exception from that call is printed, and no
     * toast is shown.
     */
    private static void startUpdateFlow(AppUpdateManager manager, Activity activity, int requestCode, AppUpdateInfo updateInfo) {
        // UpdateAvailability.UPDATE_AVAILABLE
        if (updateInfo.updateAvailability() == 2) {
            // Request the update.
            try {
                // AppUpdateType.IMMEDIATE
                manager.startUpdateFlowForResult(
                        updateInfo,
                        1,
                        activity,
                        requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast(R.string.update_unavailable);
        }
    }

    /**
     * The listener given to addOnSuccessListener() passes updateInfo on to startUpdateFlow with the same manager,
     * activity and requestCode.
     */
    public static void checkForUpdate(Activity activity, int requestCode) {
        // A new manager is created on every call. Only a success listener is registered, so a
        // failed lookup shows nothing to the user.
        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
        manager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> startUpdateFlow(manager, activity, requestCode, appUpdateInfo));
    }

    public static void showUpdateDialog(Activity activity, int requestCode) {
        boolean needUpdate = PreferenceStore.needsUpdate(activity);
        int latestVersion = PreferenceStore.getLatestVersion(activity);
        // version code of this build
        int currentVersion = 39;

        // Prompts only when need_update is set and the stored latest version is above 39. For
        // example, latest 41 with the flag set shows the dialog, while latest 39 or the unset
        // value -1 returns early.
        if (!needUpdate || currentVersion >= latestVersion) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.update_title);
        builder.setMessage(R.string.update_tip);
        // The null listeners are placeholders; the real click handling is attached in
        // DialogShowListener.onShow, because the buttons exist only once the dialog is shown.
        builder.setPositiveButton(R.string.update, null);
        builder.setNegativeButton(R.string.exit, null);
        Dialog dialog = builder.create();

        DialogShowListener dialogShowListener = new DialogShowListener(dialog, activity, requestCode);
        dialog.setOnShowListener(dialogShowListener);

        // Back presses and outside taps cannot close the dialog, so the only ways out are its two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static boolean isVpnConnected(Context context) {
        // getActiveNetwork needs API 23, so older versions report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // When no network is active, the capabilities can be null. The exception that
                // follows is caught and reported as false.
                Network network = cm.getActiveNetwork();
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }
}
