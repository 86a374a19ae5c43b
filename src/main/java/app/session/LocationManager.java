/*
 * Keeps one pending location request in three fields (activity, listener, owner), and each new
 * request replaces them. The flow is a permission check, then the last known fix from the fused
 * provider, then a Geocoder lookup on a worker thread whose result is posted back to the main
 * thread. Every asynchronous result is checked against the current listener before delivery, so
 * clearing or replacing it drops late results.
 */
package app.session;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

import views.LocationView;

/**
 * One location request at a time: asks for the location permission, takes the last known fix
 * and reverse-geocodes it. The host forwards onRequestPermissionsResult; stopUpdates()/stop()
 * or unregister(host) drop the pending listener so late results reach no destroyed screen.
 */
public class LocationManager {

    public interface LocationListener {
        void onLocationChanged(Location location);

        void onAddressResolved(Address address);

        void onLocationDenied();
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise this class's permission
     * prompt.
     */
    private static final int REQUEST_LOCATION = 131;
    private static final LocationManager instance = new LocationManager();

    private Activity activity;
    private LocationListener listener;
    /**
     * The object unregister compares with: the activity, or the LocationView for the view-based
     * overload.
     */
    private Object owner;

    public static LocationManager getInstance() {
        return instance;
    }

    public void requestLocation(Activity activity, LocationListener listener, boolean force) {
        this.activity = activity;
        this.listener = listener;
        this.owner = activity;
        // force skips the check and goes straight to the fix. Without force, a missing coarse
        // permission opens the system prompt, and the flow resumes only when the host forwards the
        // result.
        if (!force && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        fetchLastLocation();
    }

    public void requestLocation(final LocationView view, boolean force) {
        // The wrapper drops address results, so a LocationView only hears of the location or the
        // denial.
        requestLocation(view.getHostActivity(), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                view.onLocationChanged(location);
            }

            @Override
            public void onAddressResolved(Address address) {
            }

            @Override
            public void onLocationDenied() {
                view.onLocationDenied();
            }
        }, force);
        // Must come after the inner call, which sets owner to the activity. Only then does
        // unregister(view) cancel this request.
        owner = view;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, and requests already stopped, are ignored.
        if (requestCode != REQUEST_LOCATION || listener == null) return;
        // Only the first permission (coarse) decides. An empty result array, as when the prompt is
        // interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchLastLocation();
        } else {
            listener.onLocationDenied();
        }
    }

    private void fetchLastLocation() {
        // Captured so a result that arrives after a newer request or a stop is dropped.
        final LocationListener current = listener;
        // Registered with the activity, so the success listener is removed when that activity
        // stops.
        LocationServices.getFusedLocationProviderClient(activity).getLastLocation()
                .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // getLastLocation gives null when no fix is known, and then no callback is
                        // made.
                        if (current != listener || location == null) return;
                        current.onLocationChanged(location);
                        resolveAddress(current, location);
                    }
                });
    }

    private void resolveAddress(final LocationListener current, final Location location) {
        final Geocoder geocoder = new Geocoder(activity.getApplicationContext());
        final Handler main = new Handler(Looper.getMainLooper());
        // Geocoder lookups block, so they run on a new thread and the result is posted to the main
        // looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // When no address is found, onAddressResolved is never called; the listener
                    // already has the location.
                    if (addresses == null || addresses.isEmpty()) return;
                    final Address address = addresses.get(0);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, since the request may have been
                            // replaced during the lookup.
                            if (current == listener) current.onAddressResolved(address);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void stopUpdates() {
        activity = null;
        listener = null;
        owner = null;
    }

    public void stop() {
        stopUpdates();
    }

    public void unregister(Object host) {
        // Identity check: only the host that made the current request can cancel it, so a closing
        // screen cannot cancel a newer screen's request.
        if (host != null && host == owner) {
            stopUpdates();
        }
    }
}
