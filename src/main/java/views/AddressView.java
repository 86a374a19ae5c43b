/*
 * Callbacks for an address search screen: a loading flag, the list of geocoded Address results,
 * and the chosen LatLng.
 */
package views;

import android.content.Context;
import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Screen that shows the addresses AddressResolver looks up and the point they resolve to.
 */
public interface AddressView {
    Context getContext();

    void showLoading(boolean show);

    void onAddressesLoaded(List<Address> addresses);

    void onLocationPicked(LatLng latLng);
}
