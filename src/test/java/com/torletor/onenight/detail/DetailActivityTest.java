/*
 * Drives DetailActivity, the profile screen of another user, under Robolectric against a running
 * Parse server, and checks both what it shows and what it changes on the server. Each test
 * registers users through PeopleTest, switches to a viewer with as, opens the screen with
 * openLoaded and then inspects views, started intents or server state fetched afresh. Server work
 * is asynchronous, so every check on its result goes through waitFor rather than a plain assert.
 * UserSession.instance holds the viewer's session state that the screen updates, such as matches,
 * blocks and VIP.
 */
package com.torletor.onenight.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.parse.ParseFile;
import com.google.android.material.tabs.TabLayout;
import com.parse.ParseUser;
import com.tencent.imsdk.TIMConversationType;
import com.torletor.onenight.R;
import com.torletor.onenight.chat.ChatActivity;
import com.torletor.onenight.ui.base.VIPActivity;
import com.torletor.onenight.ui.detail.DetailActivity;
import com.torletor.onenight.ui.detail.MediaFragment;
import com.torletor.onenight.ui.detail.MediasActivity;
import com.torletor.onenight.ui.main.MainActivity;
import com.torletor.onenight.ui.video.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.UserInfo;
import app.model.VideoObject;
import app.session.UserSession;
import billing.BillingListener;
import billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends PeopleTest {

    private static String text(DetailActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static DetailActivity openLoaded(String id, String name) {
        DetailActivity d = open(DetailActivity.class, DetailActivity.friendIdExtra, id);
        // The name view is only filled once get_user answers, so waiting on it is the point from
        // which every other view can be read.
        waitFor("the user from get_user", () -> name.equals(text(d, R.id.tv_name)));
        return d;
    }

    private static AlertDialog reportMenu(DetailActivity d) {
        d.findViewById(R.id.btn_report).performClick();
        // Robolectric keeps the last AlertDialog shown, which here is the menu the report button
        // opens.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent next(DetailActivity d, Class<?> type) {
        // Only the next started activity is taken, so each call consumes one intent and a second
        // tap must be read with a second call.
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsTheUserAndCountsTheView() throws Exception {
        register("Bea", 50, "Loves hiking", 40.3);
        String bea = myId();
        as(register("Al"));
        DetailActivity d = openLoaded(bea, "Bea");
        assertEquals("25", text(d, R.id.tv_age));
        // The profile's first argument is an index into the height string array, so index 50 must
        // show that array's entry.
        assertEquals(d.getResources().getStringArray(R.array.height)[50], text(d, R.id.tv_height));
        assertEquals("Loves hiking", text(d, R.id.tv_bio));
        // 0.1 degree of latitude is about 6.9 miles, which the screen rounds to 7.
        assertEquals("7 " + d.getString(R.string.miles_away), text(d, R.id.tv_distance)); // 0.1 degree apart
        waitFor("the view counted", () -> fetch(bea).getViewUnread() == 1);
    }

    @Test
    public void viewOtherCountsOnce() throws Exception {
        String cy = register("Cy");
        String cyId = myId();
        as(register("Di"));
        String di = myId();
        // Opening by the whole user object as well as by id checks that the two opens together
        // still count only one view.
        open(DetailActivity.class, DetailActivity.friendExtra, fetch(cyId)); // shows it, then again with its etd
        openLoaded(cyId, "Cy");
        waitFor("the view counted", () -> fetch(cyId).getViewUnread() == 1);
        // The pause gives any late second view_other time to land, so the count of 1 is known to
        // stay at 1.
        Thread.sleep(1000);
        assertEquals(1, fetch(cyId).getViewUnread());
        become(cy);
        // view_me2 lists the users who viewed the current user, first page of 30.
        List<UserInfo> viewers = call("view_me2", Map.of("skip", 0, "page_size", 30));
        assertEquals(1, viewers.size());
        assertEquals(di, viewers.get(0).getObjectId());
    }

    @Test
    public void likeBackShowsTheMatchAndUnlikeTakesItBack() throws Exception {
        String kim = register("Kim");
        String kimId = myId();
        String lou = register("Lou");
        String louId = myId();
        become(kim);
        // Kim likes Lou first, so Lou's like back turns into a match.
        like(louId);
        as(lou);
        DetailActivity d = openLoaded(kimId, "Kim");
        CheckBox like = d.findViewById(R.id.btn_like);
        assertFalse(like.isChecked());
        like.performClick();
        waitFor("the match from like_other", () -> UserSession.instance.isMatched(kimId));
        assertEquals(List.of(kimId), fetch(louId).getList("match"));

        CheckBox matched = openLoaded(kimId, "Kim").findViewById(R.id.btn_like);
        assertTrue(matched.isChecked());
        // A matched user's like box uses the sec_matched drawable, not the plain like look.
        assertEquals(R.drawable.sec_matched, shadowOf(matched.getBackground()).getCreatedFromResId());
        matched.performClick();
        // Unliking removes Kim from Lou's likes and the match from both users, checked on the
        // server and in the session.
        waitFor("the unlike", () -> fetch(louId).getList("likes_uid").isEmpty());
        waitFor("the match gone here", () -> !UserSession.instance.isMatched(kimId));
        assertTrue(fetch(kimId).getList("match").isEmpty());
    }

    @Test
    public void photosOpenForTheOwnerAndNotForAStranger() throws Exception {
        String quinn = register("Quinn");
        String id = myId();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ParseFile photo = new ParseFile("p.png", PNG);
            photo.save();
            // add_photo returns the photo's url, which goes into review rather than straight into
            // the profile.
            urls.add(call("add_photo", Map.of("image_file", photo)));
        }
        // Without this step the photos stay in review and the gallery would have nothing to show.
        approvePhotos(id, urls);
        as(quinn);
        DetailActivity own = openLoaded(id, "Quinn");
        View button = own.findViewById(R.id.btn_photos);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        MediasActivity gallery = Robolectric.buildActivity(MediasActivity.class, next(own, MediasActivity.class)).setup().get();
        assertEquals("Quinn's Photos", ((TextView) gallery.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(2, ((TabLayout) gallery.findViewById(R.id.tabDots)).getTabCount());
        // Fragments are created lazily by the pager, so this waits until one MediaFragment per
        // photo is resumed.
        waitFor("a MediaFragment per photo", () -> gallery.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MediaFragment && f.isResumed()).count() == 2);

        as(register("Rex"));
        DetailActivity stranger = openLoaded(id, "Quinn");
        stranger.findViewById(R.id.btn_photos).performClick();
        // Rex is neither owner nor VIP, so the tap leads to VIPActivity, with the actionType this
        // test expects to be 6.
        assertEquals(6, next(stranger, VIPActivity.class).getIntExtra("actionType", 0));
    }

    /** The photo review, a moderator's step outside the app: the photos in review become the user's photos. */
    private static void approvePhotos(String id, List<String> urls) throws Exception {
        // Parse REST operations: AddUnique appends the urls to photos without duplicates, Remove
        // takes the same urls out of review_photos; %1$s puts the one JSON array in both places.
        String body = String.format("{\"photos\": {\"__op\": \"AddUnique\", \"objects\": %1$s}, "
                + "\"review_photos\": {\"__op\": \"Remove\", \"objects\": %1$s}}", new JSONArray(urls));
        // The master key lets the request write another user's fields with no session of that
        // user.
        Request put = new Request.Builder().url("http://127.0.0.1:1337/parse/users/" + id)
                .header("X-Parse-Application-Id", "YOUR_PARSE_APP_ID").header("X-Parse-Master-Key", "onenight-master-key")
                .put(RequestBody.create(MediaType.get("application/json"), body)).build();
        try (Response r = new OkHttpClient().newCall(put).execute()) {
            // The response body is the assertion message, so a failed write shows the server's own
            // error.
            assertTrue(r.body().string(), r.isSuccessful());
        }
    }

    @Test
    public void messageOpensTheChat() throws Exception {
        register("Eve");
        String eve = myId();
        as(register("Fay"));
        DetailActivity d = openLoaded(eve, "Eve");
        d.findViewById(R.id.btn_message).performClick();
        Intent chat = next(d, ChatActivity.class);
        // The chat is opened as a one-to-one conversation keyed by the profile's object id.
        assertEquals(eve, chat.getStringExtra("identify"));
        assertEquals("Eve", chat.getStringExtra("name"));
        assertEquals(TIMConversationType.C2C, chat.getSerializableExtra("type"));
    }

    @Test
    public void reportBlockAndUnblock() throws Exception {
        double lat = 20 + Math.random(); // a place of their own, so both are near the top of get_list2
        String gusToken = register("Gus", 0, "", lat);
        String gus = myId();
        String hal = register("Hal", 0, "", lat);
        String halId = myId();
        // Checks the precondition that Gus is in the nearby list before the block, so his absence
        // later proves the block.
        assertTrue(nearbyIds().contains(gus));
        as(hal);
        UserInfo gusUser = fetch(gus);
        DetailActivity d = openLoaded(gus, "Gus");
        AlertDialog menu = reportMenu(d);
        // The menu offers report and block, and the second item reads block while Gus is not yet
        // blocked.
        assertArrayEquals(new String[]{d.getString(R.string.report_user), d.getString(R.string.block_user)},
                shadowOf(menu).getItems());
        shadowOf(menu).clickOnItem(0);
        waitFor("the reason dialog", () -> d.getSupportFragmentManager().findFragmentByTag("input_reason") != null);
        androidx.appcompat.app.AlertDialog reason = (androidx.appcompat.app.AlertDialog)
                ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag("input_reason")).getDialog();
        ((EditText) ((ViewGroup) reason.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("spam");
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the screen closed after the report", d::isFinishing);
        // The screen closes with a result that asks MainActivity to refresh its list.
        assertTrue(shadowOf(d).getResultIntent().getBooleanExtra(MainActivity.EXTRA_REFRESH, false));
        assertEquals(1, fetch(gus).getReportCount());

        DetailActivity d2 = openLoaded(gus, "Gus");
        shadowOf(reportMenu(d2)).clickOnItem(1); // block
        waitFor("the screen closed after the block", d2::isFinishing);
        waitFor("the block in the session user", () -> UserSession.instance.isBlocked(gusUser));
        // A block hides Gus from Hal's nearby list and, checked after switching to Gus, hides Hal
        // from his.
        assertFalse(nearbyIds().contains(gus));
        become(gusToken);
        assertFalse(nearbyIds().contains(halId));
        as(hal);

        DetailActivity d3 = openLoaded(gus, "Gus");
        AlertDialog menu3 = reportMenu(d3);
        // Once blocked, the second menu item turns into unblock.
        assertEquals(d3.getString(R.string.unblock_user), shadowOf(menu3).getItems()[1]);
        shadowOf(menu3).clickOnItem(1);
        waitFor("the unblock in the session user", () -> !UserSession.instance.isBlocked(gusUser));
        // Unlike report and block, unblocking leaves the screen open.
        assertFalse(d3.isFinishing());
    }

    @Test
    public void videoPlaysOnlyWithAccess() throws Exception {
        register("Ivy");
        String ivy = myId();
        VideoObject video = new VideoObject();
        for (String key : new String[]{"cover", "video"}) {
            ParseFile file = new ParseFile(key + ".png", PNG);
            file.save();
            video.put(key, file);
        }
        video.put("user", ParseUser.getCurrentUser());
        video.save();

        as(register("Jo"));
        DetailActivity d = openLoaded(ivy, "Ivy");
        View tile = d.findViewById(R.id.fl_video);
        // The video tile only appears after get_my_v returns Ivy's video.
        waitFor("the video tile from get_my_v", () -> tile.getVisibility() == View.VISIBLE);
        tile.performClick();
        Intent vip = next(d, VIPActivity.class);
        // Jo is not VIP, so the tap goes to VIPActivity with actionType 3 and the owner's id.
        assertEquals(3, vip.getIntExtra("actionType", 0));
        assertEquals(ivy, vip.getStringExtra("userId"));

        // VIP through a purchase the test makes, registered by the app's restore on start
        BillingClient.testPurchase(app(), "sub.one.month199");
        // The listener ignores every callback: the test needs only the connect, whose restore on
        // start registers the purchase on the server.
        new BillingManager(new BillingListener() {
            public void onError(String msg) { }
            public void setLoading(boolean isLoading) { }
            public void onPriceLoaded(String price) { }
            public void onPurchased(Purchase purchase) { }
        }).connect(app());
        // The server grants VIP in reply to sb_register_google, and the session reflects it.
        waitFor("VIP from sb_register_google", () -> UserSession.instance.isVip());
        tile.performClick();
        Intent play = next(d, VideoPlayActivity.class);
        // The saved object is refetched so its video url is read as the server stores it.
        video.fetch();
        assertEquals(video.getVideoUrl(), play.getStringExtra("video_url"));
        // Starting the player with the intent checks that it sets up without failing.
        Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
    }
}
