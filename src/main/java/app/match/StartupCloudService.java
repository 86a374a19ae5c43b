/*
 * Calls two Parse cloud functions at startup: on_start, whose only handled outcome is an error,
 * and update_loc. update_loc reports the device location with permission, mock and VPN flags, and
 * stores the location the server sends back. detach nulls the view so that late replies skip the
 * view calls.
 */
package app.match;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.torletor.onenight.MyApplication;

import java.util.HashMap;

import app.session.UserSession;
import app.util.SessionErrorHandler;
import app.util.UpdateUtils;
import views.StartupView;

public class StartupCloudService {

    StartupView view;
    /**
     * Read once when the service is created and used as the context for the VPN check.
     */
    MyApplication app = MyApplication.instance;

    public StartupCloudService (StartupView v) {
        view = v;
    }

    public void onStart() {
        HashMap<String, Object> params = new HashMap<>();
        ParseCloud.callFunctionInBackground("on_start", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                // Success is ignored; errors are routed to SessionErrorHandler only while a view
                // is attached.
                if(e != null) {
                    if (view != null)
                        SessionErrorHandler.handleParseError(view.getContext(), e);
                }
            }
        });
    }

    public void updateLocation(ParseGeoPoint location, boolean isLocMoc, boolean locPermission) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("loc", location);
        params.put("loc_p", locPermission);
        params.put("is_loc_moc", isLocMoc);
        boolean isVpn = UpdateUtils.isVpnConnected(app);
        params.put("is_vpn", isVpn);
        ParseCloud.callFunctionInBackground("update_loc", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> object, ParseException e) {
                // A failed call or a null reply leaves the session's fallback location unchanged.
                if (e != null || object == null) {

                    return;
                }
                try{
                    // The reply must hold numeric lat and lng and a Boolean is_new; a missing or
                    // mistyped key throws, is caught below, and nothing is stored. E.g. {lat: 1.5,
                    // lng: 2, is_new: true} stores ParseGeoPoint(1.5, 2.0) and then calls
                    // onNewUser.
                    double lat = ((Number) object.get("lat")).doubleValue();
                    double lng = ((Number) object.get("lng")).doubleValue();
                    boolean isNew = (Boolean) object.get("is_new");
                    UserSession.instance.setFallbackLocation(new ParseGeoPoint(lat, lng));
                    if (view != null && isNew)
                        view.onNewUser();
                }catch (Exception ex){
                    // ignore malformed response
                }
            }
        });

    }

    public void detach() {
        view = null;
    }

}
