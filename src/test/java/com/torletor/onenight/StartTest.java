/*
 * Robolectric tests of start-up against the local backend. The first test has a cached Parse user
 * restored and checks that this user drives the IM login, the ExtendUser fetch, the server's
 * config and the push installation save. The second checks that the update check stores its two
 * preference values together or not at all. The third checks that a failed config fetch keeps the
 * cached config. Results arrive asynchronously, so they are awaited with waitFor or a fixed sleep.
 * Any change to the backend's answer file or to the Parse setup happens before the call it is
 * meant to affect.
 */
package com.torletor.onenight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.tencent.imsdk.TIMManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.UserInfo;
import app.session.UserSession;
import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /**
     * Answer file the stub backend serves for /update. updateCheckStoresBothValuesOrNeither
     * rewrites it and restores the saved text in finally, so other tests see the original answer.
     */
    private static final Path SETTINGS = Paths.get("stubs/backend/settings.json");

    @Test
    public void startWithCachedUser() throws Exception {
        registerAccount("Ann", null);
        String uid = ParseUser.getCurrentUser().getObjectId();
        // Parse is reset before onCreate, so the restart runs the app's own Parse setup and the
        // user must come from its cache.
        resetParse();
        app().onCreate();   // the app starts again, finding the cached user

        UserInfo user = UserSession.instance.getCurrentUser();
        assertEquals(uid, user.getObjectId());
        waitFor("IM login through get_sig", () -> uid.equals(TIMManager.getInstance().getLoginUser()));
        waitFor("the ExtendUser through get_etd", () -> user.getExtendUser() != null && user.getExtendUser().isDataAvailable());
        // Waiting on the video flag shows the config has arrived, so the free-chat false that
        // follows is the server's value, not the default before any fetch.
        waitFor("the server's config", () -> app().isVideoEnabled());
        assertFalse(app().isFreeChat());
        waitFor("the push token", () -> PreferenceStore.getFcmToken(app()) != null);
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation counts as saved only when it has an object id, carries the stored push
        // token and the user, and neither key is dirty any more.
        waitFor("the installation saved with its user and token", () -> installation.getObjectId() != null
                && PreferenceStore.getFcmToken(app()).equals(installation.getString("deviceToken"))
                && installation.getParseUser("user") != null && !installation.isDirty("deviceToken") && !installation.isDirty("user"));
        assertEquals(uid, installation.getParseUser("user").getObjectId());
    }

    @Test
    public void updateCheckStoresBothValuesOrNeither() throws Exception {
        String original = Files.readString(SETTINGS);
        try {
            // Seeding 1 makes the wait meaningful: it passes only once /update's answer of 39 has
            // replaced the stored value.
            PreferenceStore.setLatestVersion(app(), 1);
            app().checkForUpdate();
            waitFor("latest_version from /update", () -> PreferenceStore.getLatestVersion(app()) == 39);
            assertFalse(PreferenceStore.needsUpdate(app()));

            // With min_version 40 needsUpdate turns true, while the original answer left it false.
            // latest_version 41 is what gets awaited, since both are written together.
            Files.writeString(SETTINGS, "{\"update\": {\"latest_version\": 41, \"min_version\": 40}}");
            app().checkForUpdate();
            waitFor("need_update from /update", () -> PreferenceStore.getLatestVersion(app()) == 41);
            assertTrue(PreferenceStore.needsUpdate(app()));

            // no latest_version in the answer: neither value is stored
            Files.writeString(SETTINGS, "{\"update\": {\"min_version\": 0}}");
            app().checkForUpdate();
            // Nothing is expected to change, so a fixed sleep gives the check time to finish
            // before the old values are asserted.
            Thread.sleep(1500);
            assertTrue(PreferenceStore.needsUpdate(app()));
            assertEquals(41, PreferenceStore.getLatestVersion(app()));

            // the server fails: the old values stay
            Files.writeString(SETTINGS, "not json");
            app().checkForUpdate();
            Thread.sleep(1500);
            assertTrue(PreferenceStore.needsUpdate(app()));
            assertEquals(41, PreferenceStore.getLatestVersion(app()));
        } finally {
            Files.writeString(SETTINGS, original, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void failedConfigFetchKeepsTheCachedConfig() throws Exception {
        waitFor("the server's config", () -> app().isVideoEnabled());
        // the server can't be reached any more: the cached config still answers
        resetParse();
        // Parse is pointed at a local address where nothing answers, with no retries, so the fetch
        // fails quickly.
        Parse.initialize(new Parse.Configuration.Builder(app()).applicationId("YOUR_PARSE_APP_ID")
                .server("http://127.0.0.1:9/parse/").clientBuilder(new OkHttpClient.Builder()).maxRetries(0).build());
        app().fetchRemoteConfig();
        Thread.sleep(1000);
        // Runs what the failed fetch posted to the main thread, so any failure handler has run
        // before the flags are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(app().isVideoEnabled());
        assertTrue(app().isInsEnabled());

        // With the app's config cleared every flag reads false, even though Parse still has a
        // current config, so the flags come from the app's copy.
        app().setConfig(null);
        assertFalse(app().isVideoEnabled());
        assertFalse(app().isLocationEnabled());
        assertNotNull(ParseConfig.getCurrentConfig());
    }
}
