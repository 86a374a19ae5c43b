/*
 * Gives LocationHelper an Activity for the permission request, then receives either a Location or
 * a denial.
 */
package views;

import android.app.Activity;
import android.location.Location;

/**
 * Screen that LocationHelper asks for location permission and reports the last known location to.
 */
public interface LocationView {
    Activity getHostActivity();

    void onLocationChanged(Location location);

    void onLocationDenied();
}
