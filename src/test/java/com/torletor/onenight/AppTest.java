/*
 * Base class for Robolectric tests that talk to a running Parse backend. setUpApp and resetParse
 * bracket every test, and the static waitFor and waitForRequests pump the main looper from the
 * test thread. Result turns a Parse callback into a blocking get. registerAccount and logIn build
 * on call and become to create a user through the u_register cloud function and leave it logged
 * in, with UserSession told about it.
 */
package com.torletor.onenight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.parse.FunctionCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.tencent.imsdk.TIMStandIn;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import app.model.UserInfo;
import app.session.UserSession;

/**
 * Shared set-up of the tests that run against the local backend (bash run.sh test starts it): Parse is reset after
 * each test (Robolectric makes a new MyApplication for each, which initialises Parse again), callbacks the app posts
 * to the main looper are run while waiting, and a logged-in user is made through the real cloud code.
 */
public abstract class AppTest {

    /** A 1x1 PNG, the smallest avatar the server stores. */
    protected static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Before
    public void setUpApp() {
        // Grants the network permissions on the test application before anything checks them.
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        TIMStandIn.reset();
        // Calls the reset hooks of TIMStandIn and BillingClient so state from the previous test is
        // not carried over.
        BillingClient.resetTestPurchases();
    }

    @After
    public void resetParse() throws Exception {
        waitForRequests();   // a callback of a request still out would run in the next test
        // the command cache's onDestroy fails on a queue that never started: drop it first
        java.lang.reflect.Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        // destroy is not public, so it is called by reflection with null as the static receiver.
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 20 s wall-clock deadline. The looper is idled before each check, so callbacks posted
        // to the main thread run and can make the condition true.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            try {
                // A 10 ms pause lets background threads make progress between looper passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until no Parse request has been out for 100 ms: what the open screens started is done. */
    protected static void waitForRequests() {
        ThreadPoolExecutor network;
        try {
            // Reads Parse's private static network pool, so the wait can see its running and
            // queued tasks.
            java.lang.reflect.Field f = Class.forName("com.parse.ParseRequest").getDeclaredField("NETWORK_EXECUTOR");
            f.setAccessible(true);
            network = (ThreadPoolExecutor) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        long[] idleSince = {System.currentTimeMillis()};
        waitFor("the app's requests", () -> {
            // Any active or queued task restarts the 100 ms quiet window. A request that starts at
            // 0 ms and ends at 300 ms lets the wait finish just after 400 ms.
            if (network.getActiveCount() + network.getQueue().size() > 0) idleSince[0] = System.currentTimeMillis();
            return System.currentTimeMillis() - idleSince[0] > 100;
        });
    }

    /** The value of an object's private field. */
    protected static Object field(Object o, String name) {
        try {
            // Looks only at the object's own class, so a field declared in a superclass fails with
            // an AssertionError.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A value or error delivered to a callback, awaited on the test thread. */
    protected static final class Result<T> {
        /**
         * The fields are volatile because set runs on a callback thread while get polls from the
         * test thread; done is written last.
         */
        volatile boolean done;
        volatile T value;
        volatile Exception error;

        public Result() {
        }

        public void set(T v, Exception e) {
            value = v;
            error = e;
            done = true;
        }

        public T get() throws Exception {
            waitFor("a callback", () -> done);
            // A delivered error is rethrown to the test instead of returning the value.
            if (error != null) throw error;
            return value;
        }
    }

    /**
     * Runs a cloud function and blocks until its callback fires; the result is cast to whatever T
     * the caller expects.
     */
    protected static <T> T call(String function, Map<String, ?> params) throws Exception {
        Result<T> r = new Result<>();
        ParseCloud.callFunctionInBackground(function, params, (FunctionCallback<T>) r::set);
        return r.get();
    }

    /** Registers a new account through u_register (a Google-type login), logs in to Parse as it; returns the login id. */
    protected static String registerAccount(String name, ParseGeoPoint loc) throws Exception {
        // A random login id gives each call a fresh account.
        return registerAccount("g-" + UUID.randomUUID(), name, loc);
    }

    protected static String registerAccount(String loginId, String name, ParseGeoPoint loc) throws Exception {
        // The avatar is saved first, because the ParseFile is sent as image_file in the
        // parameters.
        ParseFile avatar = new ParseFile("avatar.png", PNG);
        Result<Void> saved = new Result<>();
        avatar.saveInBackground((ParseException e) -> saved.set(null, e));
        saved.get();
        Map<String, Object> p = new HashMap<>();
        p.put("login_id", loginId);
        // The profile values are fixed for every account (gender 1, age 25); loc is sent only when
        // given.
        p.put("login_type", 4);
        p.put("login_token", "token-" + loginId);
        p.put("device_type", "5");
        p.put("image_file", avatar);
        p.put("name", name);
        p.put("gender", 1);
        p.put("age", 25);
        p.put("bio", "");
        if (loc != null) p.put("loc", loc);
        // The result of u_register is the session token passed to become.
        become(call("u_register", p));
        return loginId;
    }

    protected static void become(String token) throws Exception {
        Result<ParseUser> become = new Result<>();
        ParseUser.becomeInBackground(token, become::set);
        become.get();
    }

    /** A logged-in user as the app has it after a login: the Parse current user, and UserSession's. */
    protected static UserInfo logIn(String name) throws Exception {
        registerAccount(name, new ParseGeoPoint(40.0, -74.0));
        UserInfo user = (UserInfo) ParseUser.getCurrentUser();
        // UserSession is told separately, as the app does after its own login.
        UserSession.instance.onLogin(user);
        // Returns only once the user's ExtendUser is present and fetched.
        waitFor("the user's ExtendUser", () -> user.getExtendUser() != null && user.getExtendUser().isDataAvailable());
        return user;
    }
}
