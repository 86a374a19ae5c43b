/*
 * Creates several accounts on the local Parse backend through the u_register cloud call, and moves
 * both Parse's current user and UserSession between them. register uploads one avatar per test
 * instance, registers the account and becomes that user. as runs the app's own login path for a
 * token and blocks until the ExtendUser has loaded. fetch, like and nearbyIds then act as
 * whichever user is current at that moment, so the order of calls decides who does what.
 */
package com.torletor.onenight.detail;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torletor.onenight.AppTest;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;

import app.model.UserInfo;
import app.session.UserSession;

/** Several users of the local backend, and switching the app's logged-in user between them. */
public abstract class PeopleTest extends AppTest {

    private ParseFile avatar;

    /** Registers a user through u_register (age 25); they are the Parse current user then. Returns the session token. */
    protected String register(String name, int height, String bio, double lat) throws Exception {
        // The avatar is uploaded only on the first registration and reused by every later one on
        // this instance. It has to be saved before u_register can refer to it.
        if (avatar == null) {
            avatar = new ParseFile("avatar.png", PNG);
            avatar.save();
        }
        // login_id gets a random UUID, so each call creates a new account even when names repeat.
        // Map.of rejects null values, so bio must not be null.
        Map<String, Object> p = Map.of("login_id", "g-" + UUID.randomUUID(), "login_type", 4, "device_type", "5",
                "image_file", avatar, "name", name, "gender", 2, "age", 25, "bio", bio, "av_sg", height,
                "loc", new ParseGeoPoint(lat, -74.0));
        String token = call("u_register", p);
        become(token);
        return token;
    }

    /**
     * Defaults: height 0, empty bio, latitude 40.2. Longitude is always -74.0.
     */
    protected String register(String name) throws Exception {
        return register(name, 0, "", 40.2);
    }

    protected static String myId() {
        return ParseUser.getCurrentUser().getObjectId();
    }

    /** Logs the app in as the user with this session token (as after a login). */
    protected static UserInfo as(String token) throws Exception {
        become(token);
        // Both locations are cleared before onLogin, so none set for the previous user remains in
        // the new session.
        UserSession.instance.setPinnedLocation(null);
        UserSession.instance.setFallbackLocation(null);
        UserInfo user = (UserInfo) ParseUser.getCurrentUser();
        UserSession.instance.onLogin(user);
        // Returns only once onLogin's fetch of the ExtendUser has data, so callers can read it at
        // once.
        waitFor("the user's ExtendUser", () -> user.getExtendUser() != null && user.getExtendUser().isDataAvailable());
        return user;
    }

    /** The user as the current user reads it from the server now. */
    protected static UserInfo fetch(String id) {
        try {
            // A ParseException becomes an AssertionError, so a missing user fails the test without
            // a checked exception.
            return ParseQuery.getQuery(UserInfo.class).get(id);
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    protected static Object like(String id) throws Exception {
        return call("like_other", Map.of("ot_uid", id));
    }

    /** The ids of the first page of get_list2 (nearest first, no distance limit) for the current user. */
    protected static List<String> nearbyIds() throws Exception {
        List<UserInfo> users = call("get_list2", Map.of("skip", 0, "page_size", 100, "infinity", true));
        return users.stream().map(UserInfo::getObjectId).collect(Collectors.toList());
    }

    protected static <T extends Activity> T open(Class<T> type, String extra, Object value) {
        Intent intent = new Intent(app(), type);
        // Only String, Integer and UserInfo values are handled. Any other non-null type fails the
        // UserInfo cast with ClassCastException.
        if (value instanceof String) intent.putExtra(extra, (String) value);
        else if (value instanceof Integer) intent.putExtra(extra, (Integer) value);
        else intent.putExtra(extra, (UserInfo) value);
        // setup() runs create, start, resume and visible, so the returned activity is already on
        // screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
