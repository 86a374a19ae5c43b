/*
 * Shows a Google map in pick or view mode, chosen by the launching intent's extras. onCreate reads
 * the mode, the starting LatLng and an address line. initViews then requests the map
 * asynchronously, sets up the address list and search button, and prepares the mode's controls.
 * onMapReady draws the starting marker and installs the tap handler. AddressResolver turns search
 * text and tapped points into addresses and hands them to onAddressesLoaded. onDone either starts
 * navigation or returns the chosen point to the caller. The handlers share selectedLatLng,
 * selectedAddress, marker and googleMap.
 */
package com.torletor.onenight.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.main.MainActivity;

import common.ToastUtil;

import app.match.AddressResolver;

import views.AddressView;

import adapter.AddressAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import base.BaseActivity;

/**
 * Map screen with two modes. Pick mode chooses a point by tapping or searching. View mode shows a
 * given point and hands off to a navigation app. Geocoding results come back through the
 * AddressView callbacks onAddressesLoaded and showLoading.
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback, AddressView {
    /**
     * Null until onMapReady; showMarker dereferences it, so markers can only be drawn after the
     * map is ready.
     */
    private GoogleMap googleMap;
    // MODE_PICK lets the user choose a location; MODE_VIEW shows a given one and offers navigation
    public static int MODE_PICK = 1;
    public static int MODE_VIEW = 0;
    /**
     * EXTRA_TYPE and EXTRA_LOC are read from the launching intent in onCreate; EXTRA_ADDRESS and
     * EXTRA_LOCATION are written into the result in onDone.
     */
    public static String EXTRA_ADDRESS = "extra_address";
    public static String EXTRA_LOCATION = "extra_location";
    public static String EXTRA_TYPE = "extra_type";
    public static String EXTRA_LOC = "extra_loc";
    SupportMapFragment mapFragment;
    AddressAdapter addressAdapter;
    @BindView(R.id.ll_address)
    LinearLayout llAddress;
    @BindView(R.id.rv_address)
    RecyclerView rvAddress;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.btn_search)
    Button btnSearch;
    @BindView(R.id.btn_done)
    ActionMenuView btnDone;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;

    /**
     * Created in onCreate with this activity as its AddressView and detached in onDestroy.
     */
    AddressResolver mapPresenter;
    /**
     * Starts from EXTRA_LOC and is replaced by each pick-mode tap or onLocationPicked call.
     */
    private LatLng selectedLatLng;
    private String addressLine;
    /**
     * At most one marker is kept, because showMarker removes the previous one before adding
     * another.
     */
    private Marker marker;
    /**
     * Mirrors the first entry of the last address list, or null when that list was null or empty.
     */
    private Address selectedAddress = null;
    /**
     * Overwritten in onCreate before initViews reads it.
     */
    int mode = MODE_PICK;


    public void initViews() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle("");
        setupToolbar(toolbar);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, so anything that needs googleMap waits for it.
        mapFragment.getMapAsync(this);
        addressAdapter = new AddressAdapter();
        rvAddress.setLayoutManager(new LinearLayoutManager(context));
        rvAddress.setAdapter(addressAdapter);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the list and selectedAddress first, so a blank query leaves nothing
                // selected rather than keeping stale results.
                onAddressesLoaded(null);
                String query = etSearch.getEditableText().toString().trim();
                if (!TextUtils.isEmpty(query)) {
                    mapPresenter.geocode(query);
                }
            }
        });
        // View mode hides the search row, gives the done button a navigation icon, and fills the
        // list with one Address built from the passed point and line. If EXTRA_LOC was absent,
        // selectedLatLng is null; the resulting exception is caught below and the list stays
        // empty.
        if (mode == MODE_VIEW) {
            btnDone.setBackgroundResource(R.drawable.nav);
            llSearch.setVisibility(View.GONE);
            try {
                Address address = new Address(new Locale("en-US"));
                address.setLatitude(selectedLatLng.latitude);
                address.setLongitude(selectedLatLng.longitude);
                address.setAddressLine(0, addressLine);
                List<Address> list = new ArrayList<>();
                list.add(address);
                // Routed through onAddressesLoaded so the adapter and selectedAddress both take
                // the built entry.
                onAddressesLoaded(list);
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else if (mode == MODE_PICK) {
            llAddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the single marker and moves the camera to latLng without animation; requires
     * googleMap to be non-null.
     */
    public void showMarker(LatLng latLng) {
        if (marker != null) {
            marker.remove();
        }
        MarkerOptions markerOptions = new MarkerOptions().title("");
        markerOptions.position(latLng);
        marker = googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    /**
     * Tries the turn-by-turn google.navigation URI first, then a generic geo: URI, then shows a
     * toast. For example, LatLng(40.5, -73.25) yields "google.navigation:q=40.5,-73.25" and
     * "geo:40.5,-73.25". Does nothing when no point is selected.
     */
    public void navigateToLocation() {
        if (selectedLatLng != null) {
            String uriString = "google.navigation:q=" + selectedLatLng.latitude + "," + selectedLatLng.longitude;
            String geoString = "geo:" + selectedLatLng.latitude + "," + selectedLatLng.longitude;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoString));
            // resolveActivity checks that some app handles the intent, because startActivity with
            // no handler throws ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else if (geoIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(geoIntent);
            } else {
                ToastUtil.show(R.string.no_nav_app);
            }
        }
    }

    /**
     * Sets the point and marker but, unlike a map tap, starts no reverse geocoding and keeps the
     * current address list.
     */
    @Override
    public void onLocationPicked(LatLng latLng) {
        this.selectedLatLng = latLng;
        showMarker(latLng);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        ButterKnife.bind(this);
        mapPresenter = new AddressResolver(this);
        Bundle extras = getIntent().getExtras();
        // Falls back to MODE_PICK when the caller passes no EXTRA_TYPE.
        mode = extras.getInt(EXTRA_TYPE, MODE_PICK);
        selectedLatLng = extras.getParcelable(EXTRA_LOC);
        addressLine = extras.getString("extra_address_line");
        // Comes after the extras are read, because view mode builds its address from
        // selectedLatLng and addressLine.
        initViews();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each release step is guarded except the resolver, which onCreate always creates.
        if (googleMap != null) {
            googleMap.clear();
        }
        if (mapFragment != null) {
            mapFragment.onDestroy();
        }
        mapPresenter.detach();
    }

    /**
     * In view mode the activity stays open after handing off to navigation. In pick mode it
     * returns the launching intent itself as the result, so the caller gets back its own extras
     * plus these. A tapped point with no geocoded address becomes a coordinates-only Address; with
     * no point at all, EXTRA_ADDRESS is null and EXTRA_LOCATION is left out.
     */
    public void onDone(View v) {
        if (mode == MODE_VIEW) {
            navigateToLocation();
        } else if (mode == MODE_PICK) {
            if (selectedAddress == null && selectedLatLng != null) {
                selectedAddress = new Address(new Locale("en-US"));
                selectedAddress.setLatitude(selectedLatLng.latitude);
                selectedAddress.setLongitude(selectedLatLng.longitude);
            }
            getIntent().putExtra(MainActivity.EXTRA_REFRESH, true);
            getIntent().putExtra(EXTRA_ADDRESS, selectedAddress);
            if (selectedLatLng != null) {
                getIntent().putExtra(EXTRA_LOCATION, selectedLatLng);
            }
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // A starting point is drawn in both modes, but only pick mode reverse-geocodes it to fill
        // the address list.
        if (selectedLatLng != null) {
            showMarker(selectedLatLng);
            if (mode == MODE_PICK) {
                etSearch.setText("");
                mapPresenter.reverseGeocode(selectedLatLng);
            }
        }
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Taps are ignored in view mode. In pick mode, old results and search text are
                // cleared before the new lookup, so the list only ever shows addresses for the
                // latest point.
                if (mode == MODE_PICK) {
                    onAddressesLoaded(null);
                    showMarker(latLng);
                    selectedLatLng = latLng;
                    etSearch.setText("");
                    mapPresenter.reverseGeocode(latLng);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen but still passes the item to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onAddressesLoaded(List<Address> addressList) {
        // A null list and an empty list both clear selectedAddress; the adapter gets the list
        // exactly as passed, including null.
        if (addressList != null && addressList.size() > 0) {
            selectedAddress = addressList.get(0);
        } else {
            selectedAddress = null;
        }
        addressAdapter.setData(addressList);
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(boolean show) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        pb.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
