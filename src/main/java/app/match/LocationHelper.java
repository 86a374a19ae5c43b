/*
 * Reads the device's last known location for a LocationView through the fused location client and
 * asks for location permission first when needed. requestLocation either requests permission and
 * stops, or reads the last location. The host must forward the permission result to
 * onPermissionResult, which retries with force set or tells the view that access was refused.
 * release clears the shared view and client.
 */
package app.match;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.torletor.onenight.R;

import common.ToastUtil;

import com.torletor.onenight.MyApplication;

import views.LocationView;

public class LocationHelper {

    private FusedLocationProviderClient locationClient;
    LocationView view;
    public LocationHelper(LocationView v){
        view = v;
    }

    /**
     * force skips the permission check; onPermissionResult passes true after a grant so the retry
     * does not request permission again. The view passed in replaces the one from the constructor.
     */
    public void requestLocation(LocationView v, boolean force) {
        view = v;
        // The client is created before the permission check so that it is non-null when
        // onPermissionResult checks it.
        locationClient = LocationServices.getFusedLocationProviderClient(v.getHostActivity());
        // Runtime permissions exist only from API 23 (M); older devices go straight to reading the
        // location.
        if (!force && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(view.getHostActivity(),
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                // onPermissionResult matches on request code 130 and asks for the location once
                // permission is granted.
                ActivityCompat.requestPermissions(view.getHostActivity(),
                        new String[]{
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION},
                        130);
                return;
            }
        }
        locationClient.getLastLocation()
                .addOnSuccessListener(view.getHostActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // getLastLocation can succeed with a null location when no fix is cached,
                        // and then the view hears nothing.
                        if (location != null) {
                            if (view != null)
                                view.onLocationChanged(location);
                        }
                    }
                });
    }

    /**
     * After this, a late permission result or location callback finds null fields and does
     * nothing.
     */
    public void release(){
        view = null;
        locationClient = null;
    }

    public void onPermissionResult(int requestCode, String permissions[], int[] grantResults){
        if (requestCode == 130) {
            // Only the first result, coarse location, decides; an empty array, as on a cancelled
            // request, counts as denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (locationClient != null  && view != null) {
                    requestLocation(view, true);
                }
            } else {
                if (view != null) {
                    // Denied while location services are on goes to the view; with services off
                    // the user is asked by toast to enable location.
                    if (MyApplication.getInstance().isLocationEnabled()) {
                        view.onLocationDenied();
                    } else {
                        ToastUtil.showMessage(view.getHostActivity(), view.getHostActivity()
                                .getString(R.string.enable_loc));
                    }
                }
            }
        }
    }
}
