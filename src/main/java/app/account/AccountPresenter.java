/*
 * Sends account actions to Parse Cloud functions and reports the results to the one view the
 * presenter was built with. Each constructor fills one of four view fields and leaves the rest
 * null, so callbacks check their field before use. release() nulls all of them, so late replies
 * skip the UI. Successful changes are copied into UserSession or ConfigManager. Google sign-in
 * passes through GoogleSignInListener and then TokenLoginListener, which read loginView from here
 * and end in checkLogin or bindOldAccount.
 */
package app.account;

import android.location.Address;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.parse.ConfigCallback;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.LogOutCallback;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.torletor.onenight.MyApplication;

import java.util.HashMap;

import app.session.ConfigManager;
import app.session.UserSession;
import common.ToastUtil;
import app.util.FileHashUtils;
import app.util.SessionErrorHandler;
import app.util.UpdateUtils;

public class AccountPresenter {

    /**
     * These view fields are package-visible because both sign-in listeners read loginView
     * directly; only the field that matches the constructor used is non-null.
     */
    LocationListener bindView;
    SettingsRequest loginView;
    AccountListener accountListener;
    ProfileView profileView;
    /**
     * Application instance used for the cached config flags, the stored config and the VPN check.
     */
    MyApplication app = MyApplication.getInstance();

    public AccountPresenter(LocationListener view) {
        bindView = view;
    }

    public AccountPresenter(ProfileView view) {
        profileView = view;
    }

    public AccountPresenter(AccountListener view){
        accountListener = view;
    }

    public AccountPresenter(SettingsRequest view){
        loginView = view;
    }

    /**
     * Shows the login options from the config the app already holds, then fetches a fresh config
     * in the background and shows them again. If the fetch fails, the first display stays and the
     * error is dropped.
     */
    public void refreshConfig(){
        if(loginView != null){
            loginView.showLoginOptions(!app.isLogFbHidden(), app.isLogFbDeprecated());
        }
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                if(e == null){
                    app.setConfig(config);
                    if(loginView != null){
                        loginView.showLoginOptions(!app.isLogFbHidden(), app.isLogFbDeprecated());
                    }
                }
            }
        });
    }

    /**
     * Ends the session through UserSession and passes the result, null on success, to
     * accountListener if one is set.
     */
    public void logOut() {
        UserSession.instance.logOut(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                if (accountListener != null)
                    accountListener.onLoggedOut(e);
            }
        });
    }

    /**
     * The server may answer with a message: a String result is shown as a toast before
     * onBindSuccess. Success is reported only if loginView is still attached, while errors go to
     * SessionErrorHandler even when it is null.
     */
    public void bindOldAccount(String loginId, int loginType, String loginToken) {
        if (loginView != null) loginView.showLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("login_id", loginId);
        params.put("login_type", loginType);
        params.put("login_token", loginToken);
        // checkLogin and register send the same device_type value.
        params.put("device_type", "5");
        ParseCloud.callFunctionInBackground("bind_old_ac", params, new FunctionCallback<Object>() {
            @Override
            public void done(final Object result, ParseException e) {
                if (loginView != null) {
                    loginView.showLoading(false);
                }
                if (e == null) {
                    if (loginView != null) {
                        if (result != null) {
                            if (result instanceof String) {
                                ToastUtil.show((String) result);
                            }
                        }
                        loginView.onBindSuccess();
                    }
                } else {
                    SessionErrorHandler.handleCallbackError(loginView, e);
                }
            }
        });
    }

    /**
     * A non-empty String reply is treated as a session token and passed to
     * ParseUser.becomeInBackground, which ends in onLoginSuccess. Any other reply (null, empty or
     * not a String) leads to onRegisterRequired with the original login values and email. The
     * whole reply is ignored if loginView was released in the meantime.
     */
    public void checkLogin(final String loginId, final int loginType, String loginToken, final String email) {
        if(loginView != null) loginView.showLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("login_id", loginId);
        params.put("login_type", loginType);
        params.put("login_token",loginToken);
        params.put("device_type", "5");
        // VPN state is sampled once, at call time; register sends the same flag.
        params.put("is_vpn", UpdateUtils.isVpnConnected(app));
        ParseCloud.callFunctionInBackground("can_go_v2", params, new FunctionCallback<Object>() {
            @Override
            public void done(final Object token, ParseException e) {
                if(loginView != null){
                    loginView.showLoading(false);
                    if (e == null) {
                        if(token instanceof String && ((String)token).length()>0){
                            // Loading is shown again for the second network step, restoring the
                            // session, after it was hidden for the first.
                            loginView.showLoading(true);
                            ParseUser.becomeInBackground((String)token, new LogInCallback() {
                                @Override
                                public void done(ParseUser parseUser, ParseException e) {
                                    if(loginView != null){
                                        loginView.showLoading(false);
                                    }
                                    // parseUser is null when becoming fails; the inner error is
                                    // not shown, only a generic toast.
                                    if (parseUser != null) {
                                        if(loginView != null) loginView.onLoginSuccess();
                                    } else {
                                        ToastUtil.show("something error.");
                                    }
                                }
                            });
                        } else {
                            loginView.onRegisterRequired(loginId, loginType, loginToken, email);
                        }
                    } else {
                        SessionErrorHandler.handleCallbackError(loginView, e);
                    }
                }
            }
        });
    }

    /**
     * show is inverted into the hide flag: hideAccount(true) sends hide=false and
     * hideAccount(false) sends hide=true. On success the cached user is refreshed so the new state
     * is read back. The listener is told either way and gets e.
     */
    public void hideAccount(final boolean show){
        HashMap<String, Object> params = new HashMap<>();
        params.put("hide", !show);
        ParseCloud.callFunctionInBackground("hide_ac", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if(e == null){
                    UserSession.instance.refreshCurrentUser(null);
                }
                if(accountListener != null){
                    accountListener.onAccountHiddenChanged(e);
                }
            }
        });
    }

    /**
     * Sends only the image and its hash to modify_profile; a null photo leaves the params map
     * empty. The returned user replaces the session's current user before onRefresh.
     */
    public void updateAvatar(ParseFile photo) {
        if (profileView != null) profileView.showLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        if (photo != null) {
            params.put("image_file", photo);
            String fileMd5 = null;
            try {
                // Any exception while getting or hashing the file is only printed, and p_check is
                // then left out, so the request still goes ahead.
                fileMd5 = FileHashUtils.computeMd5(photo.getFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fileMd5 != null) {
                params.put("p_check", fileMd5);
            }
        }
        ParseCloud.callFunctionInBackground("modify_profile", params, new FunctionCallback<ParseUser>() {
            @Override
            public void done(ParseUser result, ParseException e) {
                if (profileView != null) profileView.showLoading(false);
                if (e == null) {
                    UserSession.instance.setCurrentUser(result);
                    if (profileView != null) profileView.onRefresh();
                } else {
                    SessionErrorHandler.handleCallbackError(profileView, e);
                }
            }
        });
    }

    /**
     * Only non-null arguments become params, so a call that sets just name to "Ann" sends a map
     * with that one entry. As in updateAvatar, the returned user is made current before
     * onProfileUpdated.
     */
    public void updateProfile(ParseFile photo, String name, Integer age, Integer gender, String bio, ParseGeoPoint loc, Integer heightIndex) {
        if (profileView != null) profileView.showLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        if(photo != null){
            params.put("image_file", photo);
            String fileMd5 = null;
            try {
                fileMd5 = FileHashUtils.computeMd5(photo.getFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(fileMd5 != null){
                params.put("p_check", fileMd5);
            }
        }
        if(name != null){
            params.put("name", name);
        }
        if(loc != null){
            params.put("loc", loc);
        }
        if(gender != null){
            params.put("gender", gender);
        }
        if(bio != null){
            params.put("bio", bio);
        }
        if(age != null){
            params.put("age", age);
        }
        if(heightIndex != null){
            params.put("av_sg", heightIndex);
        }
        ParseCloud.callFunctionInBackground("modify_profile", params, new FunctionCallback<ParseUser>() {
            @Override
            public void done(ParseUser result, ParseException e) {
                if (profileView != null) profileView.showLoading(false);
                if (e == null) {
                    UserSession.instance.setCurrentUser(result);
                    if (profileView != null) profileView.onProfileUpdated();
                } else {
                    SessionErrorHandler.handleCallbackError(profileView, e);
                }
            }
        });
    }

    /**
     * enable is unboxed, so it must not be null. It is sent as 1 or 0, and ConfigManager is
     * reloaded only on success.
     */
    public void setPushEnabled(Boolean enable){
        HashMap<String, Object> params = new HashMap<>();
        params.put("push_all", enable?1:0);
        ParseCloud.callFunctionInBackground("push_config", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if(e == null){
                    ConfigManager.getInstance().reload();
                }
            }
        });
    }

    /**
     * No view is told the outcome: on success the cached user is refreshed, and failures are
     * dropped.
     */
    public void updateOrientation(int orientation){
        HashMap<String, Object> params = new HashMap<>();
        params.put("ori", orientation);
        ParseCloud.callFunctionInBackground("update_ori", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if(e == null){
                    UserSession.instance.refreshCurrentUser(null);
                }
            }
        });
    }

    /**
     * On success only, the local session is logged out with no callback. accountListener gets e
     * either way, so it must check e for null to learn the outcome.
     */
    public void deleteAccount(){
        ParseCloud.callFunctionInBackground("del_ac", new HashMap<>(), new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if(e == null){
                    UserSession.instance.logOut(null);
                }
                if(accountListener != null) accountListener.onAccountDeleted(e);
            }
        });
    }

    public void register(String loginId, int loginType, String loginToken , ParseFile avatar, String name, int age, int gender, String bio,
                         ParseGeoPoint geoPoint, boolean byLocTap, Address address, boolean isMockLoc, String email, Integer heightIndex) {
        if (profileView != null) profileView.showLoading(true);
        // A null bio is sent as an empty string; other null arguments, such as email or
        // heightIndex, are put into the map as null values.
        String myBio = (bio == null)?"":bio;
        HashMap<String, Object> params = new HashMap<>();
        params.put("login_id", loginId);
        params.put("login_type", loginType);
        params.put("login_token", loginToken);
        params.put("device_type", "5");

        params.put("image_file", avatar);
        params.put("name", name);
        params.put("loc",geoPoint);
        params.put("gender", gender);
        params.put("bio", myBio);
        params.put("age", age);
        params.put("loc_p", byLocTap);
        params.put("is_vpn", UpdateUtils.isVpnConnected(app));
        params.put("is_loc_moc", isMockLoc);
        params.put("email", email);
        params.put("av_sg", heightIndex);
        // Country code, city and province are added only when an Address is given; otherwise those
        // keys are absent.
        if(address != null){
            params.put("ctry", address.getCountryCode());
            params.put("city", address.getLocality());
            params.put("province", address.getAdminArea());
        }

        // The same optional hash as in updateProfile, added after the other params.
        if(avatar != null){
            String fileMd5 = null;
            try {
                fileMd5 = FileHashUtils.computeMd5(avatar.getFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(fileMd5 != null){
                params.put("p_check", fileMd5);
            }
        }
        ParseCloud.callFunctionInBackground("u_register", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object token, ParseException e) {
                // All of this is skipped if profileView was released. Otherwise it follows
                // checkLogin's token handling, but a missing or empty token gives an error toast
                // instead of a register prompt, and server errors are shown as toasts rather than
                // passed to SessionErrorHandler.
                if(profileView != null){
                    profileView.showLoading(false);
                    if (e == null) {
                        if(token instanceof String && ((String)token).length()>0){
                            if(profileView != null){
                                profileView.showLoading(true);
                            }
                            ParseUser.becomeInBackground((String)token, new LogInCallback() {
                                @Override
                                public void done(ParseUser parseUser, ParseException e) {
                                    if(profileView != null){
                                        profileView.showLoading(false);
                                    }
                                    if (parseUser != null) {
                                        // UserSession is told about the new current user before
                                        // the screen moves on to main.
                                        UserSession.instance.onLogin(ParseUser.getCurrentUser());
                                        if(profileView != null) profileView.goToMain();
                                    } else {
                                        ToastUtil.show("something error.");
                                    }
                                }
                            });
                        } else ToastUtil.show("something error.token(null)");
                    } else
                        ToastUtil.showError(e.getMessage());
                }
            }
        });
    }

    /**
     * Drops all view references. Pending callbacks then find null fields and skip UI work, but
     * session effects such as setCurrentUser or logOut still happen.
     */
    public void release(){
        profileView = null;
        loginView = null;
        bindView = null;
        accountListener = null;
    }

    /**
     * acct must not be null. Signs into Firebase with the Google ID token and continues in
     * GoogleSignInListener and then TokenLoginListener. Passing checkLogin=true ends in checkLogin
     * with the account email; false ends in bindOldAccount.
     */
    public void signInWithGoogle(GoogleSignInAccount acct, boolean checkLogin) {
        if (loginView != null) loginView.showLoading(true);
        Log.d("Google Sign", "firebaseAuthWithGoogle:" + acct.getId());

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(GoogleAuthProvider.getCredential(acct.getIdToken(), null)).addOnCompleteListener(new GoogleSignInListener(this, mAuth, checkLogin, acct));
    }

    /**
     * bindView is used here without a null check, so the presenter must be built with a
     * LocationListener and not yet released. Only a reply equal to the String "1" triggers
     * onBindRequired; any other value or an error does nothing.
     */
    public void checkNeedBind(String deviceType) {
        bindView.showLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_type", deviceType);
        ParseCloud.callFunctionInBackground("need_bind", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (bindView != null) bindView.showLoading(false);
                if (e == null) {
                    if ("1".equals(result)) {
                        if (bindView != null) bindView.onBindRequired();
                    }
                }
            }
        });
    }
}
