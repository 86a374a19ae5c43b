/*
 * Robolectric tests of signing in and registering. Google, Facebook and the test-code login each
 * find an account already on the server and end on MainActivity as that user. A first Google
 * sign-in with an unknown id goes through ProfileActivity's register form. MainActivity's bind
 * dialog links a Google sign-in to a Facebook-only account. A dead session sends ProfileActivity
 * to LoginActivity. Each test creates its account on the server first, then drives the screens
 * with the AccountTest helpers and answers each sign-in request with the result its SDK would
 * return.
 */
package com.torletor.onenight.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.*;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.parse.Parse;
import com.parse.ParseUser;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.main.MainActivity;
import com.torletor.onenight.ui.user.*;
import java.util.*;
import org.junit.*;
import okhttp3.OkHttpClient;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;
import app.session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTest {

    /** The reverse geocoder knows one place. */
    @Implements(Geocoder.class)
    public static class KnownPlace {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            a.setLocality("Hoboken");
            return Collections.singletonList(a);
        }
    }

    private static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Google button; the sign-in screen answers with an account that Firebase signs in as `uid`. */
    private static void googleSignIn(Activity a, View button, String uid) {
        click(button);
        // The Firebase user is set before the answer, because handling the sign-in result is what
        // signs in to Firebase with the Google token.
        FirebaseAuth.setNextUser(uid, "firebase-token");
        answer(a, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g1")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-token").putExtra(GoogleSignIn.EXTRA_EMAIL, uid + "@mail.example"));
    }

    private static void assertLoggedInAs(String uid) {
        // Parse's current user and the app's UserSession are checked separately, and both must
        // name the expected account.
        assertEquals(uid, ParseUser.getCurrentUser().getObjectId());
        assertEquals(uid, UserSession.instance.getCurrentUser().getObjectId());
    }

    @Test
    public void googleLogin() throws Exception {
        // The account is registered under the id the Firebase user will carry, so the Google login
        // finds it instead of starting a registration.
        String id = registerAccount("Gina", null);
        String uid = ParseUser.getCurrentUser().getObjectId();
        LoginActivity login = openLogin();
        googleSignIn(login, login.findViewById(R.id.btn_log_google), id);
        started(login, MainActivity.class);
        assertLoggedInAs(uid);
    }

    @Test
    public void googleWithoutNetwork() {
        LoginActivity login = openLogin();
        // With no active network the button only shows the error toast; no sign-in screen is
        // opened.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(login, R.id.btn_log_google);
        assertEquals("something error.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookLoginCancelAndError() throws Exception {
        String fbId = "fb-" + UUID.randomUUID();
        registerFacebook(fbId);
        String uid = ParseUser.getCurrentUser().getObjectId();
        LoginActivity login = openLogin();
        click(login, R.id.login_button);
        // Each click starts a new Facebook request, so every answer goes to its own
        // startActivityForResult.
        answer(login, Activity.RESULT_CANCELED, null);
        assertEquals("facebook login cancel", ShadowToast.getTextOfLatestToast());
        click(login, R.id.login_button);
        answer(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "no app"));
        // The SDK's error text is appended to the fixed message, and the progress bar must be
        // hidden again so the login can be retried.
        assertEquals("something error,please try again.no app", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.pb).getVisibility());

        click(login, R.id.login_button);
        // The successful answer carries the same Facebook id registerFacebook used, so it resolves
        // to that account.
        answer(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, fbId).putExtra(LoginManager.EXTRA_TOKEN, "t"));
        started(login, MainActivity.class);
        assertLoggedInAs(uid);
    }

    @Test
    public void testCodeLogin() throws Exception {
        // An existing test0 account is reused through its token; otherwise one is created. The
        // test therefore works on a fresh or a reused backend.
        Object token = call("can_go_v2", Map.of("login_id", "test0", "login_type", 4)); // JSONObject.NULL while there is no such account
        if (token instanceof String) become((String) token);
        else registerAccount("test0", "Tester", null);
        String uid = ParseUser.getCurrentUser().getObjectId();
        LoginActivity login = openLogin();
        // A long click on the help text opens the code dialog. A wrong code only toasts, so the
        // dialog has to be opened again for the second try.
        login.findViewById(R.id.tv_help).performLongClick();
        enterText(login, "input_test", "1234");
        assertEquals(login.getString(R.string.test_code_wrong), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tv_help).performLongClick();
        // The code from R.string.t_code is accepted and logs in as test0.
        enterText(login, "input_test", login.getString(R.string.t_code));
        started(login, MainActivity.class);
        assertLoggedInAs(uid);
    }

    @Test
    @Config(shadows = KnownPlace.class)
    public void registerOnFirstLogin() throws Exception {
        // Location permissions let the register screen get a fix; camera and storage let the
        // avatar picker open.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.74);
        fix.setLongitude(-74.03);
        fix.setTime(System.currentTimeMillis());
        // A fresh GPS fix at the test coordinates. KnownPlace turns it into Hoboken, and loc is
        // later checked against 40.74.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        LoginActivity login = openLogin();
        // A random Google id has no account, so the login goes to ProfileActivity to register
        // instead of to MainActivity.
        googleSignIn(login, login.findViewById(R.id.btn_log_google), "g-" + UUID.randomUUID());
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, started(login, ProfileActivity.class)).setup().get();
        click(p, R.id.iv_avatar);
        pickImage(p);
        click(p, R.id.siv_name);
        enterText(p, "input_name", "Rita");
        click(p, R.id.siv_age);
        var age = dialog(p, "choose_age");
        inDialog(age, NumberPicker.class).setValue(31);
        click(age.getButton(Dialog.BUTTON_POSITIVE));
        click(p, R.id.siv_gender);
        ListView sexes = dialog(p, "sex_dialog").getListView();
        // Item at position 1 of the sex dialog; the check below expects gender 2 for it, so the
        // stored value is not the list position.
        sexes.performItemClick(null, 1, 1);
        ((EditText) p.findViewById(R.id.et_bio)).setText("hello");
        // The reverse geocoding finishes asynchronously, so Done is pressed only after lastAddress
        // is set and the city can be saved.
        waitFor("the address", () -> field(p, "lastAddress") != null);
        done(p);

        started(p, MainActivity.class);
        ParseUser user = ParseUser.getCurrentUser();
        assertLoggedInAs(user.getObjectId());
        // One joined string shows every field on failure: name Rita, age 31 from the picker,
        // gender 2, bio hello and the geocoded city.
        assertEquals("Rita 31 2 hello Hoboken", user.getString("name") + " " + user.getInt("age") + " "
                + user.getInt("gender") + " " + user.getString("bio") + " " + user.getString("city"));
        assertEquals(40.74, user.getParseGeoPoint("loc").getLatitude(), 1e-6);
        assertNotNull(user.getString("photo_tiny_url"));
    }

    @Test
    public void registerInputChecks() throws Exception {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app(), ProfileActivity.class).putExtra("extra_register", true)).setup().get();
        // Done checks the name before the photo. With neither set it asks for the name; once the
        // name is entered it asks for the photo.
        done(p);
        assertEquals(p.getString(R.string.name_required), ShadowToast.getTextOfLatestToast());
        click(p, R.id.siv_name);
        enterText(p, "input_name", "Rita");
        done(p);
        assertEquals(p.getString(R.string.please_select_photo), ShadowToast.getTextOfLatestToast());

        // the avatar upload fails: the error is shown
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(p, R.id.iv_avatar);
        pickImage(p);
        // Parse is moved to an unreachable address only after the pick, so the request that fails
        // is the one Done sends.
        resetParse();
        Parse.initialize(new Parse.Configuration.Builder(app()).applicationId("YOUR_PARSE_APP_ID")
                .server("http://127.0.0.1:9/parse/").clientBuilder(new OkHttpClient.Builder()).maxRetries(0).build());
        // Cleared so that the single toast counted below is the upload's error.
        ShadowToast.reset();
        done(p);
        waitFor("the upload's error", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(View.GONE, p.findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void bindOldAccount() throws Exception {
        registerFacebook("fb-" + UUID.randomUUID());
        String uid = ParseUser.getCurrentUser().getObjectId();
        // onLogin is called directly, as a finished login would, so MainActivity starts with this
        // user in the session.
        UserSession.instance.onLogin(ParseUser.getCurrentUser());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bind dialog appears some time after MainActivity starts, so it is awaited by its
        // tag.
        waitFor("the bind dialog", () -> main.getSupportFragmentManager().findFragmentByTag("bind_dialog") != null);
        String google = "g-" + UUID.randomUUID();
        googleSignIn(main, dialog(main, "bind_dialog").getButton(Dialog.BUTTON_POSITIVE), google);
        waitFor("the bind", () -> main.getSupportFragmentManager().findFragmentByTag("bind_dialog") == null);
        assertEquals("Account bound", ShadowToast.getTextOfLatestToast());
        // A login with the Google id now returns the original account's session, which shows the
        // bind linked it rather than creating a user.
        become(call("can_go_v2", Map.of("login_id", google, "login_type", 4)));
        assertEquals(uid, ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void invalidSessionGoesToLogin() throws Exception {
        logIn("Ian");
        killSession();
        // Opening ProfileActivity with the server session ended must end on LoginActivity.
        started(Robolectric.buildActivity(ProfileActivity.class).setup().get(), LoginActivity.class);
    }
}
