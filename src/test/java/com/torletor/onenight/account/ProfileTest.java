/*
 * Robolectric tests of editing the logged-in user in ProfileActivity. They cover name, bio and
 * height edits reached from the Me tab; the photo grid (avatar cell, added, in-review and deleted
 * photos); and the Instagram connection. They also check how an ended session reaches callbacks
 * and screens. Before each test Eve is logged in with camera and storage permissions granted. The
 * grid's contents are read by reflection from the photo adapter, and the RecyclerView is measured
 * and laid out by hand so that cell view holders exist.
 */
package com.torletor.onenight.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.dailycation.base.widget.SettingItemView;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.tencent.imsdk.TIMCallBack;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.me.MeFragment;
import com.torletor.onenight.ui.user.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import app.account.*;
import app.model.*;
import app.session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountTest {

    /**
     * The user logged in before each test; modifyProfileChangesOnlyTheKeysSent compares the
     * server's answer with its fields.
     */
    private UserInfo me;

    @Before
    public void logInEve() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        me = logIn("Eve");
    }

    private static ProfileActivity openProfile() {
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<MediaItem> grid(ProfileActivity p) {
        // The adapter's private photos list. In these tests position 0 is the avatar cell and
        // added photos follow from position 1.
        return (List<MediaItem>) field(field(p, "photoAdapter"), "photos");
    }

    private static boolean inGrid(ProfileActivity p, String url) {
        return grid(p).stream().anyMatch(m -> url.equals(m.getMainUrl()));
    }

    private static View cell(ProfileActivity p, int position) {
        RecyclerView cells = p.findViewById(R.id.rv_medias);
        // Measures 900 px wide with the height unspecified, then lays out, so
        // findViewHolderForAdapterPosition has holders to return.
        cells.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), 0);
        cells.layout(0, 0, 900, cells.getMeasuredHeight());
        return cells.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapCell(ProfileActivity p, int position) {
        click(cell(p, position));
    }

    private static ProfileActivity openWithPhotoInReview() throws Exception {
        // add_photo puts an uploaded PNG into review on the server and returns its URL; the
        // profile then opens and waits for the grid to list it.
        String url = call("add_photo", Collections.singletonMap("image_file", savedPng()));
        ProfileActivity p = openProfile();
        waitFor("the photo in review", () -> inGrid(p, url));
        return p;
    }

    private static WebView redirect(ConnectInsActivity c) {
        WebView web = c.findViewById(R.id.web_view);
        // Simulates the web view finishing on the redirect URL with a code, which starts
        // ConnectInsActivity's connection step.
        shadowOf(web).getWebViewClient().onPageFinished(web, c.getString(R.string.instagram_auth_back) + "?code=abc");
        return web;
    }

    @Test
    public void editProfileFromMeTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment tab = new MeFragment();
        // commitNow makes the tab's view exist at once, so the edit button can be clicked.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        click(tab.getView().findViewById(R.id.tv_edit));
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, started(host, ProfileActivity.class)).setup().get();
        assertEquals("Eve", ((SettingItemView) p.findViewById(R.id.siv_name)).getContent());

        click(p, R.id.siv_name);
        enterText(p, "input_name", "Eva");
        ((EditText) p.findViewById(R.id.et_bio)).setText("new bio");
        click(p, R.id.siv_hw);
        // The height picker is a plain AlertDialog rather than a dialog fragment, so it comes from
        // ShadowAlertDialog instead of a tag lookup.
        AlertDialog height = ShadowAlertDialog.getLatestAlertDialog();
        inDialog(height, NumberPicker.class).setValue(60);
        click(height.getButton(AlertDialog.BUTTON_POSITIVE));
        done(p);

        waitFor("the saved profile", p::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        UserInfo saved = UserSession.instance.getCurrentUser();
        // Expected: name Eva, bio and short bio both "new bio", and getAvSg 60 from the picker.
        assertEquals("Eva new bio new bio 60", saved.getName() + " " + saved.getBio() + " " + saved.getShortBio() + " " + saved.getAvSg());
    }

    @Test
    public void emptyNameIsRefused() {
        ProfileActivity p = openProfile();
        click(p, R.id.siv_name);
        enterText(p, "input_name", "");
        done(p);
        assertEquals(p.getString(R.string.name_required), ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
    }

    @Test
    public void modifyProfileChangesOnlyTheKeysSent() throws Exception {
        // modify_profile given only age must change only age. Every other key checked keeps the
        // value held in the session, including the etd pointer.
        ParseUser after = call("modify_profile", Collections.singletonMap("age", 33));
        assertEquals(33, after.getInt("age"));
        for (String key : new String[]{"name", "photo_url", "loc", "gender", "bio"}) assertEquals(me.get(key), after.get(key));
        assertEquals(me.getExtendUser().getObjectId(), after.getParseObject("etd").getObjectId());
    }

    @Test
    public void changeAvatar() throws Exception {
        ProfileActivity p = openProfile();
        String old = me.getPhotoTinyUrl();
        // Tapping cell 0 replaces the avatar, after which photo_url and the tiny URL must hold the
        // same value.
        tapCell(p, 0);
        pickImage(p);
        waitFor("the new avatar", () -> !old.equals(UserSession.instance.getCurrentUser().getPhotoTinyUrl()));
        UserInfo user = UserSession.instance.getCurrentUser();
        assertEquals(user.getPhotoTinyUrl(), user.getString("photo_url"));
        waitFor("the avatar cell", () -> inGrid(p, user.getPhotoTinyUrl()));
    }

    @Test
    public void addPhoto() throws Exception {
        ProfileActivity p = openProfile();
        // Cell 4 is past the filled cells and adds a photo. The grid then has size 2, and its
        // entry at index 1 is the server's first photo in review.
        tapCell(p, 4);
        pickImage(p);
        waitFor("the added photo", () -> grid(p).size() == 2);
        List<String> inReview = call("my_in_review_photos", new HashMap<>());
        assertEquals(grid(p).get(1).getMainUrl(), inReview.get(0));
    }

    @Test
    public void photosInReview() throws Exception {
        ProfileActivity p = openWithPhotoInReview();
        // the cell that shows it, recycled into an empty slot, shows no photo
        ImageView photo = cell(p, 1).findViewById(R.id.iv_photo);
        waitFor("the photo shown", () -> photo.getDrawable() instanceof BitmapDrawable);
        RecyclerView cells = p.findViewById(R.id.rv_medias);
        // Rebinding the same holder to position 8 must clear its image, or a recycled cell would
        // keep showing the old photo.
        cells.getAdapter().bindViewHolder(cells.getChildViewHolder(cell(p, 1)), 8);
        assertNull(photo.getDrawable());
    }

    @Test
    public void deletePhoto() throws Exception {
        ProfileActivity p = openWithPhotoInReview();
        String url = grid(p).get(1).getMainUrl();
        tapCell(p, 1);
        // Item 0 of the photo's menu deletes it, and the server's in-review list must end up
        // empty.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the photo gone", () -> !inGrid(p, url));
        assertEquals(Collections.emptyList(), call("my_in_review_photos", new HashMap<>()));
    }

    @Test
    public void connectInstagram() {
        // The Instagram button only shows when the config enables it, so the config is awaited
        // first.
        waitFor("the config", () -> app().isInsEnabled());
        ProfileActivity p = openProfile();
        Button ins = p.findViewById(R.id.btn_ins);
        assertEquals(View.VISIBLE, ins.getVisibility());
        click(ins);
        Intent connect = started(p, ConnectInsActivity.class);
        ConnectInsActivity c = Robolectric.buildActivity(ConnectInsActivity.class, connect).setup().get();
        WebView web = redirect(c);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.instagram.com/oauth/authorize?client_id="));
        waitFor("connected", c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The two activities are built separately, so the connect result is fed to the profile by
        // hand.
        shadowOf(p).receiveResult(connect, Activity.RESULT_OK, null);
        waitFor("the connected label", () -> "- Instagram Photos".contentEquals(ins.getText()));
    }

    @Test
    public void connectInstagramErrorReachesTheView() throws Exception {
        ConnectInsActivity c = Robolectric.buildActivity(ConnectInsActivity.class).setup().get();
        // The session dies after the screen opens, so only the connect call fails. The screen then
        // cancels and goes to LoginActivity.
        killSession();
        redirect(c);
        waitFor("the failure", c::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        started(c, LoginActivity.class);
    }

    @Test
    public void failedSessionCallsAnswerTheirCallbacks() throws Exception {
        killSession();
        // Each callback writes into a Result. The checks read back the IM error code and expect
        // both Parse calls to surface a ParseException.
        Result<Integer> im = new Result<>();
        UserSession.instance.fetchImSig(new TIMCallBack() {
            public void onError(int code, String desc) { im.set(code, null); }
            public void onSuccess() { im.set(0, null); }
        });
        Result<ExtendUserObject> etd = new Result<>();
        UserSession.instance.fetchEtd(etd::set);
        Result<UserInfo> refreshed = new Result<>();
        UserSession.instance.refreshCurrentUser(refreshed::set);
        // The IM signature fetch reports the Parse INVALID_SESSION_TOKEN code through onError.
        assertEquals(ParseException.INVALID_SESSION_TOKEN, (int) im.get());
        assertThrows(ParseException.class, etd::get);
        assertThrows(ParseException.class, refreshed::get);
    }

    @Test
    public void updateOrientation() {
        // With a null listener the orientation must still reach the session's user.
        new AccountPresenter((AccountListener) null).updateOrientation(2);
        waitFor("ori on the user", () -> UserSession.instance.getCurrentUser().getOrientation() == 2);
    }
}
