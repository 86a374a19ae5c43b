/*
 * Robolectric tests of the one-to-one chat screen against the local backend and the IM SDK as the
 * tests drive it through TIMStandIn. They cover history and paging, text, emoji, image, video and
 * location messages, read receipts, drafts, report and block, the VIP-or-match gate, free chat and
 * sending after a lost IM session. pair registers Me and Peer, optionally matches them, and leaves
 * Me logged in to both Parse and IM. open starts ChatActivity the way the app does and waits for
 * the peer to load. deliver and history write and read IM messages directly. bubble, count and
 * last read the message list after a forced layout.
 */
package com.torletor.onenight.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.tencent.imsdk.*;
import com.torletor.onenight.AppTest;
import com.torletor.onenight.R;
import com.torletor.onenight.chat.video.CameraActivity;
import com.torletor.onenight.settings.MapsActivityTest;
import com.torletor.onenight.ui.base.VIPActivity;
import com.torletor.onenight.ui.detail.DetailActivity;
import com.torletor.onenight.ui.setting.MapsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;

import okhttp3.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import app.core.EmojiTable;
import app.match.UserListPresenter;
import app.model.UserInfo;
import app.session.UserSession;

/** The chat screen between "Me" (logged in, IM included) and "Peer", opened as the conversation list and detail open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTest {
    /**
     * Object id of the user last passed to imLogIn; after pair it is Me.
     */
    String me;
    /**
     * Object id of Peer, set by pair.
     */
    String peer;

    /** Both register and log in (each gets its IM profile); with match, each likes the other through like_other. */
    void pair(boolean match) throws Exception {
        // Me's token and id are kept here because logging in Peer next replaces both the Parse
        // user and me.
        String token = imLogIn(logIn("Me")).getSessionToken(), id = me;
        UserInfo p = imLogIn(logIn("Peer"));
        // like_other runs as Peer, so on the server Peer likes Me; Me's like follows through the
        // app.
        if (match) call("like_other", Collections.singletonMap("ot_uid", id));
        // Back to Me's session. onLogin and the ExtendUser wait then bring the app's session up as
        // a real login would.
        become(token);
        UserInfo user = (UserInfo) ParseUser.getCurrentUser();
        UserSession.instance.onLogin(user);
        waitFor("the ExtendUser", () -> user.getExtendUser() != null && user.getExtendUser().isDataAvailable());
        peer = p.getObjectId();
        // Resets me to Me's id and waits until IM is logged in as Me again.
        imLogIn(user);
        if (match) {
            // Me's like completes the mutual like, and the session must report a match before
            // sending is allowed.
            new UserListPresenter().like(p);
            waitFor("the match", () -> UserSession.instance.isVipOrMatched(peer));
        }
    }

    UserInfo imLogIn(UserInfo user) {
        me = user.getObjectId();
        waitFor("IM login", () -> me.equals(TIMManager.getInstance().getLoginUser()));
        return user;
    }

    ActivityController<ChatActivity> open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start runs on a throwaway host so the intent carries the app's own extras; the chat is
        // then built from that intent.
        ChatActivity.start(host, peer, "Peer", TIMConversationType.C2C, null);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // friend is set once get_user answers; the title, block and report checks rely on it.
        waitFor("the peer from get_user", () -> field(chat.get(), "friend") != null);
        return chat;
    }

    static void deliver(String from, String to, String text) {
        TIMStandIn.deliver(from, to, new TextMessage(text).getTimMessage());
    }

    static List<TIMMessage> history(String with) {
        List<List<TIMMessage>> r = new ArrayList<>();
        // Reads up to 20 local messages of the current IM user's C2C conversation. The tests take
        // index 0 as the newest message.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, with).getLocalMessage(20, null, new TIMValueCallBack<List<TIMMessage>>() {
            public void onError(int code, String desc) {
                // An error fails the test from inside the callback.
                throw new AssertionError(code + desc);
            }

            public void onSuccess(List<TIMMessage> list) {
                r.add(list);
            }
        });
        waitFor("the history", () -> !r.isEmpty());
        return r.get(0);
    }

    /**
     * Unread count of the conversation with Peer, as seen by whichever IM user is logged in.
     */
    long unread() {
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).getUnreadMessageNum();
    }

    /** Master-key REST call (another device's installation, the server's config). */
    static void rest(String method, String path, String json) throws Exception {
        // execute blocks until the server answers, so the change is in place when rest returns.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:1337/parse/" + path)
                .header("X-Parse-Application-Id", "YOUR_PARSE_APP_ID").header("X-Parse-Master-Key", "onenight-master-key")
                .method(method, RequestBody.create(MediaType.get("application/json"), json)).build()).execute().close();
    }

    static View bubble(ChatActivity chat, int i) {
        RecyclerView list = chat.findViewById(R.id.list);
        // An exact 480 by 20000 layout leaves room for every bubble the tests look up, so each of
        // those positions has a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int count(ChatActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    static String last(ChatActivity chat, int id) {
        // The last adapter position is the newest message, since history shows newest last.
        return text(bubble(chat, count(chat) - 1), id);
    }

    static EditText input(ChatActivity chat) {
        return chat.findViewById(R.id.input_text);
    }

    static void send(ChatActivity chat, String s) {
        input(chat).setText(s);
        chat.findViewById(R.id.input_send).performClick();
    }

    @Test
    public void openShowsThePeerAndHistoryNewestLastPagesOlderAndMarksRead() throws Exception {
        pair(false);
        // 25 messages against a page of 20: open shows the newest 20, and pulling up loads the
        // other 5.
        for (int i = 0; i < 25; i++) deliver(peer, me, "m" + i);
        waitFor("unread", () -> unread() == 25);
        ChatActivity chat = open().get();
        assertEquals("Peer", text(chat.findViewById(R.id.chat_title), R.id.tv_title));
        assertEquals(20, count(chat));
        // Opening the chat marks the conversation read.
        waitFor("read", () -> unread() == 0);
        ((RecyclerView) chat.findViewById(R.id.list)).scrollBy(0, -100000); // pull up
        waitFor("the older page", () -> count(chat) == 25);
        // After paging, positions 0 to 24 hold m0 to m24, oldest first.
        for (int i = 0; i < 25; i++) assertEquals("m" + i, text(bubble(chat, i), R.id.msg_text));
    }

    @Test
    public void sendTextAndEmojiReachesThePeerWithAPush() throws Exception {
        pair(true);
        String device = UUID.randomUUID().toString(); // the peer's phone
        // Registers an installation for Peer as another device would, so the push the send
        // triggers can be found in PushLog by this id.
        rest("POST", "installations", "{\"deviceType\":\"android\",\"installationId\":\"" + device
                + "\",\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + peer + "\"}}");
        ChatActivity chat = open().get();
        // An empty send is refused with a toast.
        send(chat, "");
        assertEquals(chat.getString(R.string.content_empty), ShadowToast.getTextOfLatestToast());
        input(chat).setText("hi ");
        // The cursor sits after "hi ", so the emoji from item 2, EmojiTable.emojis[2], lands at
        // the end.
        input(chat).setSelection(3);
        chat.findViewById(R.id.input_emoji).performClick();
        ((GridView) chat.findViewById(R.id.input_emoji_panel)).performItemClick(null, 2, 2);
        chat.findViewById(R.id.input_send).performClick();
        String sent = "hi " + EmojiTable.emojis[2];
        assertEquals(sent, last(chat, R.id.msg_text));
        // A successful send clears the input.
        assertEquals("", input(chat).getText().toString());

        ParseQuery<ParseObject> pushes = ParseQuery.getQuery("PushLog").whereEqualTo("installation_id", device);
        // ca_push_fa is checked by its effect, a single PushLog row for the peer's installation;
        // count's checked exception is rethrown as an assertion failure.
        waitFor("ca_push_fa", () -> {
            try {
                return pushes.count() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(sent, pushes.getFirst().getMap("data").get("body"));
        // IM logs in as Peer to read the message from Peer's side. Element 1 is the emoji with
        // index 2, and the summary rebuilds the full text.
        TIMManager.getInstance().login(peer, TIMStandIn.sigFor(peer), null); // the peer's own IM login
        waitFor("the peer's IM login", () -> peer.equals(TIMManager.getInstance().getLoginUser()));
        TIMMessage got = history(me).get(0);
        assertEquals(2, ((TIMFaceElem) got.getElement(1)).getIndex());
        assertEquals(sent, new TextMessage(got).getSummary());
    }

    /** Picks with the button's picker, sends through the preview (original size offered: btn_ori is on). */
    void sendPicked(ChatActivity chat, int button, String action, Intent picked) {
        // Flow: the button's picker request, its answer, then the preview screen, whose own result
        // is fed back to the chat; the list must grow by one.
        chat.findViewById(button).performClick();
        IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, picked);
        IntentForResult preview = shadowOf(chat).getNextStartedActivityForResult();
        ImagePreviewActivity p = Robolectric.buildActivity(ImagePreviewActivity.class, preview.intent).setup().get();
        assertEquals(View.VISIBLE, p.findViewById(R.id.preview_original).getVisibility());
        p.findViewById(R.id.preview_send).performClick();
        // Counted after the preview's send but before its result reaches the chat, so the wait
        // covers only this image.
        int before = count(chat);
        shadowOf(chat).receiveResult(preview.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        waitFor("the image sent", () -> count(chat) == before + 1);
        // The sent element points to a non-empty file under an images directory rather than to the
        // picked file.
        String path = ((TIMImageElem) history(peer).get(0).getElement(0)).getPath();
        assertTrue(path, path.contains("/images/") && new File(path).length() > 0); // the compressed copy
    }

    static Bitmap bitmap() {
        // A blank 64 by 48 bitmap, used as the gallery JPEG's content and as the camera's data
        // extra.
        return Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void sendAnImageFromTheGalleryAndFromTheCamera() throws Exception {
        pair(true);
        ChatActivity chat = open().get();
        File photo = new File(app().getCacheDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        sendPicked(chat, R.id.input_image, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(photo)));
        sendPicked(chat, R.id.input_camera, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", bitmap()));
    }

    @Test
    public void sendAVideoRecordedByTheDevice() throws Exception {
        pair(true);
        // Camera, storage and audio permissions let CameraActivity request a recording.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = open().get();
        chat.findViewById(R.id.input_video).performClick();
        Intent start = shadowOf(chat).getNextStartedActivity();
        assertEquals(258, start.getIntExtra("camera_type", 0));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        File clip = new File(app().getCacheDir(), "clip.mp4");
        new FileOutputStream(clip).close();
        // The clip file is empty; the shadow retriever supplies a 3000 ms duration and a frame, so
        // the app can read the length and make a snapshot.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, bitmap());
        IntentForResult record = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        shadowOf(camera).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertTrue(camera.isFinishing());
        waitFor("the video sent", () -> count(chat) == 1);
        // 3000 ms shows as 0:03 after the play sign, and the element records 3 seconds.
        assertEquals("\u25B6 0:03", last(chat, R.id.msg_text));
        TIMVideoElem video = (TIMVideoElem) history(peer).get(0).getElement(0);
        assertEquals(clip.getPath(), video.getVideoPath());
        assertEquals(3, video.getVideoInfo().getDuaration());
        assertTrue(new File(video.getSnapshotPath()).length() > 0);
    }

    @Test
    public void sendALocationPickedOnTheMap() throws Exception {
        pair(true);
        ChatActivity chat = open().get();
        chat.findViewById(R.id.input_location).performClick();
        IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The location button opens MapsActivity in pick mode.
        assertEquals(MapsActivity.MODE_PICK, pick.intent.getIntExtra(MapsActivity.EXTRA_TYPE, -1));
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, pick.intent).setup().get();
        Address place = new Address(Locale.US);
        place.setLatitude(40.5);
        place.setLongitude(-74.25);
        place.setThoroughfare("Main St");
        // The map's geocoder is reached by reflection and given one address, so the tap at 40.5,
        // -74.25 resolves to Main St.
        shadowOf((Geocoder) field(field(maps, "mapPresenter"), "geocoder")).setFromLocation(Collections.singletonList(place));
        ((GoogleMap) field(maps, "googleMap")).performMapClick(new LatLng(40.5, -74.25)); // a tap on the map
        waitFor("the address", () -> field(maps, "selectedAddress") != null);
        maps.findViewById(R.id.btn_done).performClick();
        shadowOf(chat).receiveResult(pick.intent, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        waitFor("the location sent", () -> count(chat) == 1);
        // The bubble shows a [Location] prefix and the thoroughfare, and the element keeps the
        // exact coordinates.
        assertEquals("[Location] Main St", last(chat, R.id.msg_text));
        TIMLocationElem sent = (TIMLocationElem) history(peer).get(0).getElement(0);
        assertEquals(40.5, sent.getLatitude(), 0);
        assertEquals(-74.25, sent.getLongitude(), 0);

        bubble(chat, 0).findViewById(R.id.msg_bubble).performClick();   // the map, with the place in its row
        // Tapping the location bubble opens MapsActivity on the sent place.
        MapsActivity view = Robolectric.buildActivity(MapsActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("Main St", MapsActivityTest.firstRow(view));
    }

    @Test
    public void aMessageReceivedWhileOpenShowsOnceAndIsRead() throws Exception {
        pair(false);
        ChatActivity chat = open().get();
        deliver(peer, me, "hello");
        // A message arriving while the chat is open is marked read at once and shown exactly once.
        waitFor("read", () -> unread() == 0);
        assertEquals(1, count(chat));
        assertEquals("hello", last(chat, R.id.msg_text));
    }

    @Test
    public void thePeerReadingMarksSentMessagesRead() throws Exception {
        pair(true);
        ChatActivity chat = open().get();
        send(chat, "are you there");
        // An empty status means sent. TIMStandIn.read has Peer read Me's messages, and the receipt
        // turns the status into the read label.
        waitFor("sent", () -> "".equals(last(chat, R.id.msg_status)));
        TIMStandIn.read(peer, me);
        waitFor("the receipt", () -> chat.getString(R.string.chat_status_read).equals(last(chat, R.id.msg_status)));
    }

    @Test
    public void aDraftIsKeptWhenTheChatClosesAndShownWhenItOpens() throws Exception {
        pair(false);
        ActivityController<ChatActivity> chat = open();
        String draft = "see you " + EmojiTable.emojis[0];
        input(chat.get()).setText(draft);
        // Destroying the chat keeps the draft, emoji included, for the next open, and an emptied
        // input leaves no draft.
        chat.pause().stop().destroy();
        chat = open();
        assertEquals(draft, input(chat.get()).getText().toString());
        input(chat.get()).setText("");
        chat.pause().stop().destroy();
        assertEquals("", input(open().get()).getText().toString());
    }

    @Test
    public void reportAndBlockFromTheChatMenuAndOpenThePeersProfile() throws Exception {
        pair(false);
        deliver(peer, me, "look");
        ChatActivity chat = open().get();
        chat.findViewById(R.id.tv_title).performClick();
        // The title and the peer's avatar each open DetailActivity for Peer, so two started
        // intents are taken in order.
        bubble(chat, 0).findViewById(R.id.msg_left_avatar).performClick();
        for (int i = 0; i < 2; i++) {
            Intent detail = shadowOf(chat).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(peer, detail.getStringExtra(DetailActivity.friendIdExtra));
        }
        // The menu is the title bar's second child. Item 1 blocks, and after that the same item
        // reads as unblock.
        View menu = ((ViewGroup) chat.findViewById(R.id.chat_title)).getChildAt(1);
        menu.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("blocked", () -> UserSession.instance.isBlocked((UserInfo) field(chat, "friend"))
                && chat.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        menu.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.unblock_user), shadowOf(dialog).getItems()[1]);
        shadowOf(dialog).clickOnItem(0);
        // Item 0 reports: it opens the input_reason dialog fragment, whose custom view's first
        // child is the reason field.
        waitFor("the reason dialog", () -> chat.getSupportFragmentManager().findFragmentByTag("input_reason") != null);
        androidx.appcompat.app.AlertDialog reason = (androidx.appcompat.app.AlertDialog)
                ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("input_reason")).getDialog();
        ((EditText) ((ViewGroup) reason.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("spam");
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("report_user_v2", () -> chat.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        // The report reached the server: get_user now shows a report count of 1 for Peer.
        assertEquals(1, ((UserInfo) call("get_user", Collections.singletonMap("ot_uid", peer))).getReportCount());
    }

    @Test
    public void sendingNeedsVipOrAMatchElseTheVipScreenOpens() throws Exception {
        pair(false);
        ChatActivity chat = open().get();
        input(chat).setText("hello");
        Intent vip = null;
        // Without VIP or a match, every send button opens VIPActivity with actionType 1 and the
        // peer's id, and nothing is added to the list.
        for (int id : new int[]{R.id.input_image, R.id.input_camera, R.id.input_video, R.id.input_location, R.id.input_send}) {
            chat.findViewById(id).performClick();
            vip = shadowOf(chat).getNextStartedActivity();
            assertEquals(VIPActivity.class.getName(), vip.getComponent().getClassName());
            assertEquals(1, vip.getIntExtra("actionType", 0));
            assertEquals(peer, vip.getStringExtra("userId"));
        }
        assertEquals(0, count(chat));
        VIPActivity screen = Robolectric.buildActivity(VIPActivity.class, vip).setup().get();
        waitFor("the price", () -> text(screen.getWindow().getDecorView(), R.id.tvPrice).contains("$1.99"));
        // The test purchase for sub.one.month199 is set before btn_try is pressed; VIP then
        // arrives through sb_register_google, as the wait expects.
        BillingClient.testPurchase(app(), "sub.one.month199");
        screen.findViewById(R.id.btn_try).performClick();
        waitFor("VIP through sb_register_google", () -> UserSession.instance.isVip());
        chat.findViewById(R.id.input_send).performClick();
        // The input still holds the text, so the same send now goes through.
        assertEquals("hello", last(chat, R.id.msg_text));
    }

    @Test
    public void freeChatOpensOnceThePeerHasWritten() throws Exception {
        pair(false);
        // free_chat is turned on in the server config and turned off again in finally, since other
        // tests expect it off.
        rest("PUT", "config", "{\"params\":{\"free_chat\":true}}");
        try {
            app().fetchRemoteConfig();
            waitFor("free_chat", () -> app().isFreeChat());
            ChatActivity chat = open().get();
            send(chat, "first");
            // Even with free chat the first message is blocked until Peer has written; after
            // Peer's message a reopened chat sends.
            assertEquals(VIPActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
            deliver(peer, me, "hi");
            chat = open().get();
            send(chat, "reply");
            assertEquals("reply", last(chat, R.id.msg_text));
        } finally {
            rest("PUT", "config", "{\"params\":{\"free_chat\":false}}");
        }
    }

    @Test
    public void aFailedSendShowsOnItsBubbleAndLogsInToImAgain() throws Exception {
        pair(true);
        ChatActivity chat = open().get();
        TIMManager.getInstance().logout(null); // the IM session is lost
        waitFor("IM logout", () -> TIMManager.getInstance().getLoginUser().isEmpty());
        send(chat, "lost");
        waitFor("IM login again (6014 -> get_sig)", () -> me.equals(TIMManager.getInstance().getLoginUser()));
        // The send made during the IM outage is marked failed on its bubble. Only the second send
        // reaches Peer, so the history holds one message.
        assertEquals(chat.getString(R.string.chat_status_failed), last(chat, R.id.msg_status));
        send(chat, "again");
        waitFor("sent", () -> "".equals(last(chat, R.id.msg_status)));
        assertEquals(1, history(peer).size());
    }
}
