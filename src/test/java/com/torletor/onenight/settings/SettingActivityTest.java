/*
 * Tests SettingActivity against a local backend. It covers the notification switches and whether
 * they persist, purchase restore and account hiding (which depend on VIP status), and account
 * deletion and logout (which both send the main screen to login). It also covers the share, mail
 * and web page links. open builds a resumed settings screen. confirm presses the positive button
 * of the latest dialog and idles so the handler's posted work runs. Server-side effects are
 * checked by calling cloud functions directly through call, so each test asserts both the screen
 * and what the backend now holds.
 */
package com.torletor.onenight.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.tencent.imsdk.TIMManager;
import com.torletor.onenight.AppTest;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.base.WebActivity;
import com.torletor.onenight.ui.main.MainActivity;
import com.torletor.onenight.ui.setting.SettingActivity;

import java.util.Map;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.UserInfo;
import app.session.ConfigManager;
import app.session.UserSession;
import app.util.PreferenceStore;

/** The settings screen: switches, restore and hide (VIP), delete, log out, links and pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTest {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Works only after an action has shown a dialog. Otherwise getLatestAlertDialog has nothing to
     * return and the click fails.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    @Test
    public void switchesAndVersion() throws Exception {
        // Keeps this user's object id so a push can be aimed at it at the end.
        String me = logIn("Switch").getObjectId();
        SettingActivity settings = open();
        assertEquals("OneNight 2.09", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        // Turning the in-app switch off stores a local preference and also disables the offline
        // push setting held by TIMManager. That setting is read back through the field helper.
        settings.findViewById(R.id.sc_in_app).performClick();
        assertFalse(PreferenceStore.isInAppNotify(settings));
        assertEquals(false, field(field(TIMManager.getInstance(), "offlinePushSettings"), "enabled"));

        settings.findViewById(R.id.sc_push_all).performClick();
        // The push-all value round-trips through the server, so the test waits until ConfigManager
        // reports it off.
        waitFor("push_config read back through ConfigManager", () -> !ConfigManager.getInstance().isPushAllEnabled());
        // A fresh screen shows both switches off, which proves they are read back from stored
        // state.
        SettingActivity again = open();
        assertFalse(((Switch) again.findViewById(R.id.sc_push_all)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.sc_in_app)).isChecked());
        registerAccount("Writer", null);   // a chat message to me is pushed to none of my devices now
        // The result is read as a Number, so an integral value of any boxed type compares as an
        // int.
        assertEquals(0, ((Number) call("ca_push_fa", Map.of("to_user", me, "content", "hi"))).intValue());
    }

    @Test
    public void restoreAndHideForVipsOnly() throws Exception {
        UserInfo me = logIn("Hider");
        SettingActivity settings = open();
        settings.onRestorePurchase(null);   // nothing owned: the code says nothing
        // The sleep and then the idle give the restore query time to answer and any toast time to
        // post. A fixed wait is used because success here means nothing is shown.
        Thread.sleep(500);
        idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        TextView hide = settings.findViewById(R.id.tv_hide);
        // A non-VIP who taps hide and confirms is sent to the VIP screen, with the actionType
        // extra checked below.
        hide.performClick();
        confirm();
        Intent vip = shadowOf(settings).getNextStartedActivity();
        assertEquals(".ui.base.VIPActivity", vip.getComponent().getShortClassName());
        assertEquals(11, vip.getIntExtra("actionType", -1));
        // The backend refuses the same request when made directly, so hiding is enforced by the
        // server and not only by the button.
        try {
            call("hide_ac", Map.of("hide", true));
            fail("hide_ac hid a non-VIP");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }

        // Registers an owned purchase for this subscription id, so the next restore finds it.
        BillingClient.testPurchase(settings, "sub.one.month199");
        settings.onRestorePurchase(null);
        waitFor("restore_success", () -> settings.getString(R.string.restore_success).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("VIP", () -> UserSession.instance.isVip());
        // Once VIP is set, a third restore answers with the already-member toast and no wait.
        settings.onRestorePurchase(null);
        assertEquals(settings.getString(R.string.already_member), ShadowToast.getTextOfLatestToast());
        hide.performClick();
        confirm();
        // The hidden state shows up as the button text switching to the show-account string.
        waitFor("the account hidden", () -> settings.getString(R.string.show_account).equals(hide.getText().toString()));
        // hd is the flag on the user object that the server sets; it is seen once the user has
        // been refreshed.
        waitFor("hd on the refreshed user", () -> me.getBoolean("hd"));
        // The same button and confirm toggle hiding back off.
        hide.performClick();
        confirm();
        waitFor("hd off again", () -> !me.getBoolean("hd"));
    }

    /** Runs `action` on the settings screen opened over the main screen; returns what main opens once back. */
    private static String backOnMain(Consumer<SettingActivity> action) {
        // Main is set up and then paused, as if covered by the settings screen. The later resume
        // is when it reacts to the logout.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        SettingActivity settings = open();
        waitForRequests();   // the screen's user refresh, which would set the user again after a logout
        action.accept(settings);
        // Both conditions must hold: the settings screen is finishing and the session has no user.
        waitFor("the settings screen to close and the logout", () -> settings.isFinishing() && !UserSession.instance.isLoggedIn());
        main.resume();
        // After the resume, the first activity that main starts is the screen it redirects to.
        return shadowOf(main.get()).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void logOutGoesToLogin() throws Exception {
        UserInfo me = logIn("Bye");
        // Waits for the IM login first, so the check after logout shows the IM user was cleared
        // and not merely never set.
        waitFor("IM login", () -> me.getObjectId().equals(TIMManager.getInstance().getLoginUser()));
        assertEquals(".ui.user.LoginActivity", backOnMain(s -> s.onLogout(null)));
        assertNull(ParseUser.getCurrentUser());
        assertEquals("", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void deletedAccountIsGoneWithItsSession() throws Exception {
        // registerAccount returns the login id and leaves the new user as the current Parse user.
        String loginId = registerAccount("Gone", null);
        UserInfo me = (UserInfo) ParseUser.getCurrentUser();
        // The session token is saved before deletion so it can be tried afterwards.
        String session = me.getSessionToken();
        // Tells UserSession about the user, so the settings screen treats it as logged in.
        UserSession.instance.onLogin(me);
        assertEquals(".ui.user.LoginActivity", backOnMain(s -> {
            s.onDeleteAccount(null);
            confirm();
        }));
        assertEquals(app().getString(R.string.account_delect_success), ShadowToast.getTextOfLatestToast());
        try {
            // become with the old token must fail with an invalid-session code, which shows the
            // server revoked the session along with the account.
            become(session);
            fail("the old session still works");
        } catch (ParseException e) {
            assertEquals(ParseException.INVALID_SESSION_TOKEN, e.getCode());
        }
        // the same sign-in has no account any more (the app would register it anew)
        assertFalse(call("can_go_v2", Map.of("login_id", loginId, "login_type", 4, "login_token", "t")) instanceof String);
    }

    @Test
    public void linksAndPages() throws Exception {
        logIn("Links");
        SettingActivity settings = open();
        settings.onManageSubscriptions(null);   // no Play Store here
        assertEquals(settings.getString(R.string.can_not_perform), ShadowToast.getTextOfLatestToast());
        // Share starts a chooser whose wrapped intent is ACTION_SEND.
        settings.onShare(null);
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        settings.onFeedBack(null);
        // The data string is compared exactly, so the feedback mail intent carries no recipient in
        // its data.
        assertEquals("mailto:", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.onTouClick(null);
        // Terms and privacy each start WebActivity. assertPage checks the page title, the loaded
        // url and that the url answers.
        assertPage(shadowOf(settings).getNextStartedActivity(), R.string.tou_url, R.string.tou);
        settings.onPrivacyClick(null);
        assertPage(shadowOf(settings).getNextStartedActivity(), R.string.pp_url, R.string.pp);
    }

    /**
     * Launches the very intent the settings screen started, so its extras decide both the action
     * bar title and the url.
     */
    private static void assertPage(Intent intent, int url, int title) throws Exception {
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(page.getString(title), page.getSupportActionBar().getTitle().toString());
        // The WebView is the first child of the web_fragment container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_fragment)).getChildAt(0);
        assertEquals(page.getString(url), shadowOf(web).getLastLoadedUrl());
        Request get = new Request.Builder().url(page.getString(url)).build();
        assertEquals(200, new OkHttpClient().newCall(get).execute().code());   // the local backend serves it
    }
}
