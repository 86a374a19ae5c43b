/*
 * Turns a map coordinate into addresses, and an address string into addresses plus a coordinate,
 * by calling the platform Geocoder off the main thread and reporting back to an AddressView. Each
 * lookup switches the view's loading state on, runs the blocking Geocoder call on the RxJava io
 * scheduler and delivers the result or error on the main thread. Both lookups share the view
 * reference that detach clears, so every callback checks it for null first. A lookup still running
 * after detach finishes without touching the UI.
 */
package app.match;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.torletor.onenight.R;

import common.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import views.AddressView;

public class AddressResolver {

    /**
     * Nullable: set by the constructor, nulled by detach, and checked before each UI call.
     */
    AddressView view;
    private Geocoder geocoder;

    public AddressResolver(AddressView view){
        this.view = view;
        // The Geocoder is built once from the view's context, so the constructor needs a non-null
        // view.
        geocoder = new Geocoder(view.getContext());
    }

    /**
     * Asks for at most one address for the coordinate and hands the list to the view as returned,
     * without checking whether it is empty.
     */
    public void reverseGeocode(final LatLng latLng) {
        if (view != null)
            view.showLoading(true);
        Observable.create(new ObservableOnSubscribe<List<Address>>() {

            @Override
            public void subscribe(ObservableEmitter<List<Address>> emitter) {
                try {
                    // getFromLocation blocks on I/O, which is why the subscription runs on
                    // Schedulers.io() and the result is observed on the main thread.
                    List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    emitter.onNext(addresses);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every failure is reported as the same generic Throwable; the observer only
                    // needs to know that the lookup failed.
                    emitter.onError(new Throwable("get address error"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Address>>() {
                    // The Disposable is not kept, so a running lookup can't be cancelled; detach
                    // only stops the UI updates.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Address> value) {
                        if (view != null) {
                            view.onAddressesLoaded(value);
                            view.showLoading(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.showLoading(false);
                            // The error toast appears only while a view is attached.
                            ToastUtil.showResource(R.string.get_address_error);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (view != null)
                            view.showLoading(false);
                    }
                });
    }

    /**
     * Looks up at most one match for the free-text address; on success the view gets the list and
     * the first match's coordinate, e.g. a result at latitude 10.5, longitude 20.25 becomes
     * LatLng(10.5, 20.25) passed to onLocationPicked.
     */
    public void geocode(final String address) {
        if (view != null) {
            view.showLoading(true);
        }
        Observable.create(new ObservableOnSubscribe<List<Address>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Address>> emitter) {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(address, 1);
                    emitter.onNext(addresses);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Throwable("get address error"));
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Address>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Address> value) {
                        if (view != null) {
                            // A null or empty result counts as no match: the loading state is
                            // hidden and an empty_address toast is shown instead of calling the
                            // view.
                            if (value != null && value.size() > 0) {
                                view.onAddressesLoaded(value);
                                Address address = value.get(0);
                                view.onLocationPicked(new LatLng(address.getLatitude(), address.getLongitude()));
                                view.showLoading(false);
                            } else {
                                view.showLoading(false);
                                ToastUtil.showResource(R.string.empty_address);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike reverseGeocode, a failure here only hides the loading state and
                        // shows no toast.
                        if (view != null) {
                            view.showLoading(false);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (view != null)
                            view.showLoading(false);
                    }
                });
    }

    /**
     * Pending lookups keep running after this, but their callbacks then skip all UI work.
     */
    public void detach(){
        view = null;
    }
}
