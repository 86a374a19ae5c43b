/*
 * Drives MapsActivity in its two modes under Robolectric. In pick mode, a typed search or a map
 * tap is turned into an address through a shadowed Geocoder. In view mode, a given point and
 * address line are shown, and the done button hands off to navigation. Each test sets the
 * geocoder's answer with geocoderFinds, opens the screen with open, and reads the address list's
 * only row with firstRow. The answer lives in one static field that every Geocoder call reads, so
 * it must be set before the action that triggers a lookup.
 */
package com.torletor.onenight.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.torletor.onenight.AppTest;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.setting.MapsActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** MapsActivity: pick a point (tap or search) with its address; view a point and navigate to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.DeviceGeocoder.class)
public class MapsActivityTest extends AppTest {

    /** The device's geocoder (Robolectric's can't answer a name lookup): it finds `found`. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * One answer shared by both lookup kinds. It is null until geocoderFinds runs, so a lookup
         * made before that hands null to the activity.
         */
        static List<Address> found;

        /**
         * The reverse lookup ignores the coordinates and max, so any tapped point resolves to
         * whatever found holds.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return found;
        }

        /**
         * The forward lookup also ignores the query text, so the search box content matters only
         * to the activity.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return found;
        }
    }

    /**
     * Builds a one-line Address at the given coordinates and makes it the only result. Replacing
     * the list between steps lets one test check a search and then a tap separately.
     */
    private static void geocoderFinds(String line, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        DeviceGeocoder.found = Collections.singletonList(address);
    }

    /**
     * Passes mode, point and address line as extras; pick mode sends null for both the point and
     * the line. The address line's key is a literal string, while the other two keys come from
     * MapsActivity constants. setup() takes the activity through create, start and resume before
     * it is returned.
     */
    private static MapsActivity open(int mode, LatLng at, String line) {
        Intent intent = new Intent(app(), MapsActivity.class).putExtra(MapsActivity.EXTRA_TYPE, mode)
                .putExtra(MapsActivity.EXTRA_LOC, at).putExtra("extra_address_line", line);
        return Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    }

    public static String firstRow(MapsActivity maps) {
        RecyclerView list = maps.findViewById(R.id.rv_address);
        // The adapter fills only after the geocoder answers, so this waits for exactly one row
        // before touching any children.
        waitFor("the address list", () -> list.getAdapter().getItemCount() == 1);
        // Robolectric runs no real layout pass, and RecyclerView adds child views only during
        // layout. Without this manual measure and layout, getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void searchOrTapPicksThePointAndItsAddress() throws Exception {
        MapsActivity maps = open(MapsActivity.MODE_PICK, null, null);
        // The answer must be in place before the search click, because that click is what starts
        // the lookup.
        geocoderFinds("Harbour Road", 51.5, -0.1);
        ((EditText) maps.findViewById(R.id.et_search)).setText("Harbour Road");
        maps.findViewById(R.id.btn_search).performClick();
        assertEquals("Harbour Road", firstRow(maps));

        // Swaps in a different answer so the tap's reverse lookup yields a new line. This proves
        // the row follows the tap and not the earlier search.
        geocoderFinds("1 Pier Street", 37.8, -122.4);
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> map.performMapClick(new LatLng(37.8, -122.4)));
        // firstRow already waits for a single row. The outer wait repeats until that row's text
        // changes from the search result to the tap's.
        waitFor("the tapped point's address", () -> "1 Pier Street".equals(firstRow(maps)));
        maps.findViewById(R.id.btn_done).performClick();
        // In pick mode, done returns both the point and the address through the result intent.
        assertEquals(MapsActivity.RESULT_OK, shadowOf(maps).getResultCode());
        Intent result = shadowOf(maps).getResultIntent();
        // Only the longitude is compared, with zero tolerance, so the tapped value must come back
        // unchanged.
        assertEquals(-122.4, ((LatLng) result.getParcelableExtra(MapsActivity.EXTRA_LOCATION)).longitude, 0);
        assertEquals("1 Pier Street", ((Address) result.getParcelableExtra(MapsActivity.EXTRA_ADDRESS)).getAddressLine(0));
    }

    @Test
    public void viewShowsThePointAndHandsOverNavigation() throws Exception {
        // View mode gets the point and a ready address line, and the expected row equals the line
        // passed in the extra.
        MapsActivity maps = open(MapsActivity.MODE_VIEW, new LatLng(48.85, 2.35), "Quai Branly");
        // In view mode the search bar is hidden and the address panel is shown.
        assertEquals(View.GONE, maps.findViewById(R.id.ll_search).getVisibility());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.ll_address).getVisibility());
        assertEquals("Quai Branly", firstRow(maps));
        maps.findViewById(R.id.btn_done).performClick();   // no map app installed
        // With no activity able to take navigation, the screen shows this toast instead of
        // starting one, and it sets no result.
        assertEquals(maps.getString(R.string.no_nav_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(maps).getResultIntent());
    }
}
