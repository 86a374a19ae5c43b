/*
 * Checks MainActivity beyond its lists: the tabs and pager staying in step, the redirect for users
 * without a tiny avatar, and the unread badge adding likes to IM messages. It also covers the
 * location permission flow, the passport point, pressing back twice to exit and the forced update
 * dialog. Each test registers the app's user through MainTestBase, opens the activity with
 * Robolectric, waits for server round trips with waitFor and reads server rows with the master
 * key. Location results are handed to onRequestPermissionsResult directly, using the request code
 * the activity asked with.
 */
package com.torletor.onenight.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dailycation.base.widget.UnreadRadioButton;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseUser;
import com.tencent.imsdk.*;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.main.MainActivity;
import com.torletor.onenight.ui.setting.MapsActivity;
import com.torletor.onenight.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.UserInfo;
import app.session.UserSession;
import app.util.PreferenceStore;

/** Main screen: tabs, unread badge, location, passport point, back to exit, forced update. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainTestBase {
    /**
     * This is the permission list passed back to onRequestPermissionsResult; only coarse location
     * is in it.
     */
    static final String[] COARSE = {Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void tabsFollowThePagerAndOnStartRuns() throws Exception {
        UserInfo me = me("Tabs");
        MainActivity main = openMain();
        RadioGroup tabs = main.findViewById(R.id.rg_top);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The pager opens at item 1, the match tab.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.rb_match, tabs.getCheckedRadioButtonId());
        main.findViewById(R.id.rb_list).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Moving the pager from code must check the matching radio button, the other direction
        // from the click just tested.
        pager.setCurrentItem(3);
        assertEquals(R.id.rb_me, tabs.getCheckedRadioButtonId());
        assertFalse(main.isFinishing());
        // last_start appears on the server row only once the activity's start call has reached the
        // backend.
        waitFor("on_start", () -> user(me.getObjectId()).has("last_start"));
    }

    @Test
    public void userWithoutTinyAvatarGoesToLogin() throws Exception {
        // The field is removed from the local user object before opening, and the activity reads
        // that object.
        me("NoTiny").remove("photo_tiny_url");
        MainActivity main = openMain();
        // Such a user is sent to login and the main screen finishes.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void badgeCountsUnreadLikesAndMessages() throws Exception {
        UserInfo me = me("Badge");
        String[] fan = other("Fan", lat, lng, 30, 2);
        MainActivity main = openMain();
        // The first child of the radio group is the message tab's UnreadRadioButton; badge() reads
        // its private count.
        UnreadRadioButton badge = (UnreadRadioButton) ((RadioGroup) main.findViewById(R.id.rg_top)).getChildAt(0);
        assertEquals(0, badge(badge));
        callAs(fan[1], "like_other", "ot_uid", me.getObjectId());
        // The like only counts once the user row has been fetched again.
        main.findViewById(R.id.rb_message).performClick();   // tab 0 refreshes the user
        waitFor("like_unread on the badge", () -> badge(badge) == 1);
        // An IM message can only be counted after the IM login under the user's objectId.
        waitFor("IM login", () -> me.getObjectId().equals(TIMManager.getInstance().getLoginUser()));
        TIMMessage msg = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("hi");
        msg.addElement(text);
        // This delivers a text message from Fan to the user. The badge should go from 1 to 2: one
        // unread like plus one unread IM message.
        TIMStandIn.deliver(fan[0], me.getObjectId(), msg);
        waitFor("the IM unread count on the badge", () -> badge(badge) == 2);
    }

    @Test
    public void grantedLocationIsStored() throws Exception {
        UserInfo me = me("Loc");
        // The fix is registered as the GPS last known location before the activity opens.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.25);
        fix.setLongitude(45.5);
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = openMain();
        // The activity asks for location on open. The same code, 130, is passed back with the
        // result below.
        assertEquals(130, shadowOf(main).getLastRequestedPermission().requestCode);
        waitForRequests();
        assertNotEquals(12.25, UserSession.instance.getLocation().getLatitude(), 0);   // not read before the grant
        // The permission is granted in the shadow application first, so the activity's own
        // permission check passes when it reads the fix.
        shadowOf(app()).grantPermissions(COARSE);
        main.onRequestPermissionsResult(130, COARSE, new int[]{0});
        // The point comes back into UserSession from the update_loc answer, and the server row
        // holds it too.
        waitFor("update_loc's point", () -> UserSession.instance.getLocation().getLatitude() == 12.25);
        assertEquals(45.5, UserSession.instance.getLocation().getLongitude(), 0);
        assertEquals(12.25, user(me.getObjectId()).getJSONObject("loc").getDouble("latitude"), 0);
    }

    @Test
    public void deniedLocationShowsTheDialogAndStillUpdates() throws Exception {
        // The account is registered with a null point, so the user starts without loc.
        registerAccount("NoLoc", null);
        UserInfo me = (UserInfo) ParseUser.getCurrentUser();
        UserSession.instance.onLogin(me);
        MainActivity main = openMain();
        assertEquals(main.getString(R.string.enable_loc), ShadowToast.getTextOfLatestToast());
        // isLocationEnabled turns true only after the server's config arrives, and the denial is
        // fed in after that.
        waitFor("the server's config", () -> app().isLocationEnabled());
        // -1 is PackageManager.PERMISSION_DENIED.
        main.onRequestPermissionsResult(130, COARSE, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.loc_permisson), shadowOf(dialog).getTitle().toString());
        // update_loc without a point: the server stores and answers a fallback point; the new user is reloaded
        waitFor("the fallback point", () -> UserSession.instance.getLocation().getLatitude() != 0);
        waitFor("the reloaded user's loc", () -> UserSession.instance.hasLocation());
        assertTrue(user(me.getObjectId()).has("loc"));
    }

    @Test
    public void passportPointIsSentByLaterRequests() throws Exception {
        me("Passport");
        // The far point is 10 degrees of latitude toward the equator. Because the own latitude
        // lies within about ±60, it stays in range, and with a show distance of 5 it is out of
        // reach from the own point.
        double farLat = lat > 0 ? lat - 10 : lat + 10;
        other("Far", farLat, lng, 30, 2);
        PreferenceStore.setShowDistance(app(), 5);
        MainActivity main = openMain();
        // At the own point nobody is in range, so the no-data panel shows.
        waitFor("the grid's first load, at the user's own point", () -> main.findViewById(R.id.ll_no_data).isShown());
        main.findViewById(R.id.siv_passport).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), pick.getComponent().getClassName());
        // -1 is Activity.RESULT_OK. new Intent(pick) copies the request, and the location and
        // refresh extras are added to it.
        shadowOf(main).receiveResult(pick, -1, new Intent(pick).putExtra(MapsActivity.EXTRA_LOCATION,
                new LatLng(farLat, lng)).putExtra(MainActivity.EXTRA_REFRESH, true));   // as MapsActivity answers
        RecyclerView grid = main.findViewById(R.id.rv_friends);
        // The grid reloads at the pinned point, where Far is the only user.
        waitFor("the users at the pinned point", () -> grid.getAdapter().getItemCount() == 1);
        assertEquals(java.util.List.of("Far"), ListsTest.names(grid));
    }

    @Test
    public void backTwiceExits() throws Exception {
        me("Back");
        MainActivity main = openMain();
        // The first back press only shows a toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedUpdateDialog() throws Exception {
        // This waits for the start's own update check to write 39, so that its write cannot land
        // after the values set below and replace them.
        waitFor("the start's update check", () -> PreferenceStore.getLatestVersion(app()) == 39);
        PreferenceStore.setNeedUpdate(app(), true);
        // 41 is above the stored 39, so the forced dialog must appear.
        PreferenceStore.setLatestVersion(app(), 41);
        me("Update");
        MainActivity main = openMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.update_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // Play Core: no update here
        waitFor("Play Core's answer", () -> main.getString(R.string.update_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed update the dialog stays up; only the negative button finishes the
        // activity.
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(main.isFinishing());
    }
}
