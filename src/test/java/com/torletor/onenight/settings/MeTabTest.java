/*
 * Tests the Me tab inside MainActivity: the user's name and avatar, the items that start other
 * screens, and the filter dialog. That dialog writes PreferenceStore values and reloads the nearby
 * grid. meTab builds the main screen and switches to the tab. click idles the main looper, clicks
 * a view and reports what was started: a short class name, or the action for intents with no
 * component. Before each test the ButterKnife debounce flag is reopened and any pinned location is
 * cleared, since both are static state that an earlier click or test can leave set.
 */
package com.torletor.onenight.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseGeoPoint;
import com.torletor.onenight.AppTest;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.main.MainActivity;
import com.torletor.onenight.ui.setting.MapsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.session.UserSession;
import app.util.PreferenceStore;

/** The Me tab (MeFragment in MainActivity) and its filter dialog. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends AppTest {

    /**
     * ButterKnife's DebouncingOnClickListener refuses further clicks until its posted reset runs.
     * Setting the static enabled flag through reflection lets this test's first click through.
     */
    @Before
    public void clicksAgain() throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // Clears any pinned location on the session singleton, so only the test that pins one sees
        // it.
        UserSession.instance.setPinnedLocation(null);
    }

    private static MainActivity meTab() {
        // setup creates, starts and resumes MainActivity before the tab switch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        return main;
    }

    private static String click(MainActivity main, int id) {
        // Idles first so the debounce reset posted by the previous click runs; without it, a
        // second click in a row would be swallowed.
        idleMainLooper();
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Returns null when nothing was started. The short class name is relative to the package,
        // which is why the expected values start with a dot. A chooser intent has no component, so
        // its action is returned instead.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
    }

    @Test
    public void meTabShowsTheUserAndOpensItsScreens() throws Exception {
        logIn("Mia");
        MainActivity main = meTab();
        assertEquals("Mia", ((TextView) main.findViewById(R.id.tv_profile_tip)).getText().toString());
        ImageView avatar = main.findViewById(R.id.iv_avatar);
        // The avatar loads asynchronously, so this waits until the image view holds a bitmap.
        waitFor("the avatar from photo_tiny_url", () -> avatar.getDrawable() instanceof BitmapDrawable);

        assertEquals(".ui.user.ProfileActivity", click(main, R.id.tv_edit));   // no extra_register: edit mode
        assertEquals(".ui.me.MyVideoActivity", click(main, R.id.siv_video));
        assertEquals(".ui.setting.SettingActivity", click(main, R.id.siv_setting));
        // Share wraps its intent in a chooser, which is identified here by its action.
        assertEquals(Intent.ACTION_CHOOSER, click(main, R.id.siv_share));
        idleMainLooper();
        // The passport item is clicked directly so that the started-for-result entry, with its
        // request code, can be read.
        main.findViewById(R.id.siv_passport).performClick();
        ShadowActivity.IntentForResult passport = shadowOf(main).getNextStartedActivityForResult();
        // The request code and the pick-mode extra show that the tab asks MapsActivity for a
        // location to come back.
        assertEquals(1009, passport.requestCode);
        assertEquals(MapsActivity.MODE_PICK, passport.intent.getIntExtra(MapsActivity.EXTRA_TYPE, -1));
    }

    /**
     * Opens the filter dialog, sets distance 5, the given ages, the orientation spinner position
     * and the unlimited box, then confirms. The final idle runs the work the confirm posts.
     */
    private static void filter(MainActivity main, String from, String to, int orientation, boolean unlimited) {
        click(main, R.id.siv_filter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_distance)).setText("5");
        ((EditText) dialog.findViewById(R.id.et_age_start)).setText(from);
        ((EditText) dialog.findViewById(R.id.et_age_end)).setText(to);
        ((Spinner) dialog.findViewById(R.id.sp_orientation)).setSelection(orientation);
        ((CheckBox) dialog.findViewById(R.id.cb_infinity)).setChecked(unlimited);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    @Test
    public void filterStoresThePrefsAndReloadsTheLists() throws Exception {
        // Picks random coordinates rounded to four decimals, latitude in [-60, 60) and longitude
        // in [-170, 170). For example, a random value of 0.5 gives latitude 0.0 and longitude 0.0.
        // The point keeps this run's account apart from accounts made by other runs on the same
        // backend.
        double lat = Math.round((Math.random() * 120 - 60) * 1e4) / 1e4, lng = Math.round((Math.random() * 340 - 170) * 1e4) / 1e4;
        registerAccount("Near", new ParseGeoPoint(lat, lng));   // age 25, alone around (lat, lng)
        logIn("Filter");
        // Pinning the same point places the searching user right next to the registered account.
        UserSession.instance.setPinnedLocation(new ParseGeoPoint(lat, lng));
        MainActivity main = meTab();
        RecyclerView grid = main.findViewById(R.id.rv_friends);
        waitFor("the first nearby page", () -> grid.getAdapter().getItemCount() > 1);   // no filter yet: everyone

        // As the two calls show, spinner position 0 is stored as -1 and position 1 as 0. The typed
        // ages are stored as numbers.
        filter(main, "20", "30", 0, false);
        assertEquals(5, PreferenceStore.getShowDistance(main));
        assertEquals(20, PreferenceStore.getStartAge(main));
        assertEquals(30, PreferenceStore.getEndAge(main));
        assertEquals(-1, PreferenceStore.getOrientation(main));
        assertFalse(PreferenceStore.isInfinity(main));
        // Only the account registered at this point fits both the 5 km distance and the 20 to 30
        // age range.
        waitFor("only Near within 5 km and 20-30", () -> grid.getAdapter().getItemCount() == 1);

        // The second pass checks the other spinner mapping and the unlimited box. The grid is not
        // checked after it.
        filter(main, "30", "", 1, true);
        assertEquals(999, PreferenceStore.getEndAge(main));   // empty: no upper age
        assertEquals(0, PreferenceStore.getOrientation(main));
        assertTrue(PreferenceStore.isInfinity(main));
    }
}
