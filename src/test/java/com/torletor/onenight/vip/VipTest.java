/*
 * Robolectric tests that drive the VIP purchase screen, the settings restore row and the main
 * screen's start-up restore against BillingClient, then check toasts, the acknowledgement, the
 * server's is_vip field and UserSession. Each test logs a user in through AppTest's logIn and then
 * builds activities. Every billing answer is posted to the main looper, so results are awaited
 * with waitFor instead of being read right after a click. openVip, fromServer and idleFor wrap
 * those waits: for the quoted price, for a fresh fetch of the Parse user, and for a fixed stretch
 * of wall time. A purchase exists only when a test calls BillingClient.testPurchase before the
 * flow or the restore runs.
 */
package com.torletor.onenight.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.torletor.onenight.AppTest;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.base.VIPActivity;
import com.torletor.onenight.ui.base.WebActivity;
import com.torletor.onenight.ui.main.MainActivity;
import com.torletor.onenight.ui.setting.SettingActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.UserInfo;
import app.session.UserSession;

/** VIP screen, purchase through the billing stand-in, restore on start and from settings. */
@RunWith(RobolectricTestRunner.class)
public class VipTest extends AppTest {

    /**
     * Must equal the SKU the VIP screen launches: testPurchase queues its delivery under this key,
     * and launchBillingFlow for any other SKU finds nothing and cancels.
     */
    static final String SKU = "sub.one.month199";

    static VIPActivity openVip() {
        Intent intent = new Intent(app(), VIPActivity.class).putExtra("actionType", 3).putExtra("userId", "someone");
        VIPActivity vip = Robolectric.buildActivity(VIPActivity.class, intent).setup().get();
        // The price comes from querySkuDetailsAsync in a later main-looper message, so tvPrice is
        // not yet filled when setup returns; BillingClient.PRICE is $1.99 for every SKU.
        waitFor("the price from the billing stand-in", () -> text(vip, R.id.tvPrice).contains("$1.99"));
        return vip;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view showing this text (rows with only an android:onClick). */
    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose shown text contains the given text, ignoring
        // case, and the first match in tree order is taken; with no match, get(0) throws
        // IndexOutOfBoundsException.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The current user as the server has it now. */
    static ParseUser fromServer() {
        AtomicReference<ParseUser> fetched = new AtomicReference<>();
        // The callback may run after this method has moved on, so the user is handed over through
        // an AtomicReference; a failed fetch sets null, so only a successful fetch ends the wait.
        ParseUser.getCurrentUser().fetchInBackground((ParseUser u, ParseException e) -> fetched.set(u));
        waitFor("the user from the server", () -> fetched.get() != null);
        return fetched.get();
    }

    static void idleFor(long ms) {
        // Wall-clock deadline: idleFor(1500) keeps waitFor running until 1.5 s after the call.
        long end = System.currentTimeMillis() + ms;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void vipScreenShowsSlidesPriceLabelAndTerms() throws Exception {
        logIn("Vera");
        VIPActivity vip = openVip();
        assertEquals("Then $1.99/month", text(vip, R.id.tvPrice));
        assertEquals(vip.getString(R.string.vip_tip_2, "$1.99"), text(vip, R.id.tvTip2));
        // never VIP (vip_expired_time 0) and free trial on: the trial label
        assertEquals(vip.getString(R.string.vip_free_trial), text(vip, R.id.btn_try));
        assertEquals(4, ((ViewPager) vip.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(4, ((TabLayout) vip.findViewById(R.id.tabDots)).getTabCount());

        vip.findViewById(R.id.terms_service).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call, after the
        // privacy click, sees only that click's intent.
        Intent web = shadowOf(vip).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(vip.getString(R.string.tou_url), web.getStringExtra("extra_url"));
        vip.findViewById(R.id.privacy_policy).performClick();
        assertEquals(vip.getString(R.string.pp_url), shadowOf(vip).getNextStartedActivity().getStringExtra("extra_url"));
    }

    @Test
    public void withoutATestPurchaseEveryPathLeavesTheUserUnpaid() throws Exception {
        logIn("Una");
        VIPActivity vip = openVip();
        // No testPurchase was made, so launchBillingFlow posts USER_CANCELED and the screen
        // answers with its cancel toast.
        vip.findViewById(R.id.btn_try).performClick();
        waitFor("the canceled flow", () -> "user canceled.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, vip.findViewById(R.id.pb).getVisibility());
        assertFalse(vip.isFinishing());

        // Both restore paths then run with nothing owned, and queryPurchasesAsync answers with an
        // empty list; BillingClient keeps purchases in static lists, so none may be left from an
        // earlier test.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        withText(settings.getWindow().getDecorView(), "Restore purchase").performClick();
        Robolectric.buildActivity(MainActivity.class).setup();
        // When nothing gets registered there is no event to wait for, so the test lets 1.5 s pass
        // before reading the server and the session.
        idleFor(1500);
        assertFalse(fromServer().getBoolean("is_vip"));
        assertFalse(UserSession.instance.isVip());
    }

    @Test
    public void testPurchaseIsAcknowledgedRegisteredAndOpensTheGatedJobs() throws Exception {
        UserInfo me = logIn("Vince");
        // Baseline: without VIP this user cannot chat with "someone", so the later true comes from
        // the purchase.
        assertFalse(UserSession.instance.canChatWith("someone"));
        VIPActivity vip = openVip();
        // Recorded before the click so that the flow delivers it; the returned object is the one
        // in the owned list that acknowledgePurchase flags, so isAcknowledged below sees the
        // change.
        Purchase purchase = BillingClient.testPurchase(app(), SKU);
        vip.findViewById(R.id.btn_try).performClick();

        waitFor("sb_register_google", vip::isFinishing);
        assertEquals(vip.getString(R.string.purchase_succed), ShadowToast.getTextOfLatestToast());
        assertTrue(purchase.isAcknowledged());
        waitFor("the refreshed user", () -> UserSession.instance.isVip());
        // Reads the UserInfo that logIn returned, so the refresh has to update that same object
        // with a future expiry time.
        assertTrue(me.getVipExpiredTime() > System.currentTimeMillis());
        assertTrue(UserSession.instance.isPaidVip());
        assertTrue(UserSession.instance.canChatWith("someone"));

        // a VIP opening the screen again sees the member labels
        VIPActivity again = Robolectric.buildActivity(VIPActivity.class).setup().get();
        assertEquals(again.getString(R.string.already_member), text(again, R.id.btn_try));
    }

    @Test
    public void restoreOnStartRegistersAnOwnedSubscription() throws Exception {
        logIn("Rosa");
        // No billing flow runs here; queryPurchasesAsync lists this owned purchase when
        // MainActivity restores on start.
        BillingClient.testPurchase(app(), SKU);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the restored VIP", () -> UserSession.instance.isVip());
        assertTrue(fromServer().getBoolean("is_vip"));
    }

    @Test
    public void restoreFromSettingsRegistersAnOwnedSubscription() throws Exception {
        logIn("Sam");
        BillingClient.testPurchase(app(), SKU);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Success shows first as the restore toast, then as the refreshed session and the server's
        // is_vip.
        withText(settings.getWindow().getDecorView(), "Restore purchase").performClick();
        waitFor("the restore toast", () -> settings.getString(R.string.restore_success).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the refreshed user", () -> UserSession.instance.isVip());
        assertTrue(fromServer().getBoolean("is_vip"));
    }
}
