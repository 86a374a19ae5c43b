/*
 * Shared setup for the main-screen tests. Before each test it picks a random own point; me()
 * registers the app's user there and opens its session in UserSession. Other users are created
 * straight through the Parse REST API with rest(), callAs() and other(), and user() reads any row
 * with the master key. The avatar file is uploaded once and reused by every later other() call in
 * the same JVM, and badge() reads a tab badge's private count by reflection.
 */
package com.torletor.onenight.main;

import com.dailycation.base.widget.UnreadRadioButton;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.torletor.onenight.AppTest;
import com.torletor.onenight.ui.main.MainActivity;

import java.util.UUID;

import okhttp3.*;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import app.model.UserInfo;
import app.session.UserSession;

/** The app's user at the test's own point (far from other tests' users); other users act through the REST API. */
abstract class MainTestBase extends AppTest {
    /**
     * Holds the File pointer from the first upload; it stays null until other() is first called.
     */
    static JSONObject avatar;
    double lat, lng;

    @Before
    public void ownPoint() {
        // UserSession.instance is shared across tests, so the pinned and fallback points left over
        // from an earlier test are cleared first.
        UserSession.instance.setPinnedLocation(null);
        UserSession.instance.setFallbackLocation(null);
        // Latitude is uniform in about -60 to 60 and longitude in -170 to 170. Points from
        // different tests are then almost never close, and a 10-degree move in latitude stays
        // valid.
        lat = Math.random() * 120 - 60.00005;
        lng = Math.random() * 340 - 170.00005;
    }

    UserInfo me(String name) throws Exception {
        registerAccount(name, new ParseGeoPoint(lat, lng));
        UserInfo user = (UserInfo) ParseUser.getCurrentUser();
        // The session is opened as a real login would, so screens see this user as signed in.
        UserSession.instance.onLogin(user);
        return user;
    }

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A request as session `token` (null: none; "master": the master key). */
    static JSONObject rest(String path, String token, byte[] body, String type) {
        Request.Builder b = new Request.Builder().url("http://127.0.0.1:1337/parse/" + path)
                .header("X-Parse-Application-Id", "YOUR_PARSE_APP_ID");
        // "master" sends the master key header, any other token is sent as the session token, and
        // null sends neither.
        if ("master".equals(token)) b.header("X-Parse-Master-Key", "onenight-master-key");
        else if (token != null) b.header("X-Parse-Session-Token", token);
        // A body makes the request a POST; without one it is a GET.
        if (body != null) b.post(RequestBody.create(MediaType.get(type), body));
        // Try-with-resources closes the response. A non-2xx answer fails with the path and the
        // server's JSON. IO and JSON errors are wrapped in AssertionError, while the
        // AssertionError thrown inside is an Error and passes through the catch unchanged.
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            JSONObject json = new JSONObject(r.body().string());
            if (r.isSuccessful()) return json;
            throw new AssertionError(path + ": " + json);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A cloud function called as session `token`, with params as name, value pairs. */
    static Object callAs(String token, String function, Object... params) throws Exception {
        JSONObject p = new JSONObject();
        // params must alternate String name and value; an odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < params.length; i += 2) p.put((String) params[i], params[i + 1]);
        // The function's answer sits under "result"; opt returns null when it is missing.
        return rest("functions/" + function, token, p.toString().getBytes(), "application/json").opt("result");
    }

    static JSONObject point(double lat, double lng) throws Exception {
        // This is Parse's JSON encoding of a GeoPoint.
        return new JSONObject().put("__type", "GeoPoint").put("latitude", lat).put("longitude", lng);
    }

    /** Another user registered through u_register: {id, session token}. */
    static String[] other(String name, double lat, double lng, int age, int gender) throws Exception {
        if (avatar == null) {
            JSONObject f = rest("files/avatar.png", null, PNG, "image/png");
            avatar = new JSONObject().put("__type", "File").put("name", f.get("name")).put("url", f.get("url"));
        }
        // A random login id keeps repeated names like "Fan" from colliding across tests. The
        // result of u_register is the new user's session token.
        String token = (String) callAs(null, "u_register", "login_id", "g-" + UUID.randomUUID(), "login_type", 4,
                "login_token", "t", "device_type", "5", "image_file", avatar, "name", name, "age", age,
                "gender", gender, "bio", "Bio of " + name, "loc", point(lat, lng));
        // users/me with that token gives the new user's objectId.
        return new String[]{rest("users/me", token, null, null).getString("objectId"), token};
    }

    /** A _User as the server has it. */
    static JSONObject user(String id) {
        return rest("users/" + id, "master", null, null);
    }

    static int badge(UnreadRadioButton button) {
        try {
            // unreadCount is private, so it is read by reflection; a missing field fails the test.
            java.lang.reflect.Field f = UnreadRadioButton.class.getDeclaredField("unreadCount");
            f.setAccessible(true);
            return f.getInt(button);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
