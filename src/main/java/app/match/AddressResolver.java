package app.match;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.torletor.onenight.R;

import common.ToastUtil;

import h9.d_2;
import h9.e_2;
import h9.f_2;
import h9.h_2;

import java.util.List;

import k9.b_2;

import views.AddressView;

/**
 * Looks up addresses with the platform Geocoder and reports them to an AddressView. Every view
 * call checks for null, so results arriving after detach are dropped.
 */
public class AddressResolver {

    AddressView view;
    private Geocoder geocoder;

    public AddressResolver(AddressView view){
        this.view = view;
        // The Geocoder is bound to the view's context at construction, so a view must be given
        // here even though detach clears it later.
        geocoder = new Geocoder(view.getContext());
    }

    public void reverseGeocode(final LatLng latLng) {
        if (view != null)
            view.showProgress(true);
        d_2.c(new f_2<List<Address>>() {

            @Override
            public void a(e_2<List<Address>> emitter) {
                try {
                    // Asks for at most one address. Any exception from the Geocoder is reported as
                    // a generic error, and its cause is only printed.
                    List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    emitter.b(addresses);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.a(new Throwable("get address error"));
                }
            }
        }).k(z9.a_2.a()).f(j9.a_2.a())
                .a(new h_2<List<Address>>() {
                    @Override
                    public void c(b_2 d) {

                    }

                    @Override
                    public void b(List<Address> value) {
                        if (view != null) {
                            // The list is passed on without an empty check.
                            view.showAddresses(value);
                            view.showProgress(false);
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                        if (view != null) {
                            view.showProgress(false);
                            ToastUtil.showResource(R.string.get_address_error);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (view != null)
                            view.showProgress(false);
                    }
                });
    }

    /**
     * Forward lookup that moves the camera to the first match.
     */
    public void geocode(final String address) {
        if (view != null) {
            view.showProgress(true);
        }
        d_2.c(new f_2<List<Address>>() {
            @Override
            public void a(e_2<List<Address>> emitter) {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(address, 1);
                    emitter.b(addresses);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.a(new Throwable("get address error"));
                }

            }
        }).k(z9.a_2.a()).f(j9.a_2.a())
                .a(new h_2<List<Address>>() {
                    @Override
                    public void c(b_2 d) {

                    }

                    @Override
                    public void b(List<Address> value) {
                        if (view != null) {
                            // An empty result is not treated as an error: progress stops and a
                            // no-address message is shown.
                            if (value != null && value.size() > 0) {
                                view.showAddresses(value);
                                Address address = value.get(0);
                                view.moveCamera(new LatLng(address.getLatitude(), address.getLongitude()));
                                view.showProgress(false);
                            } else {
                                view.showProgress(false);
                                ToastUtil.showResource(R.string.empty_address);
                            }
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                        // Unlike reverseGeocode, a failure here only hides progress and shows no
                        // message.
                        if (view != null) {
                            view.showProgress(false);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (view != null)
                            view.showProgress(false);
                    }
                });
    }

    public void detach(){
        view = null;
    }
}
