/*
 * Robolectric tests of the app's IM session, unread badges, notifications, in-app popups and push
 * handling against the local Parse server. The IM login follows from UserSession after a Parse
 * login. Tests therefore call imLogIn and poll with waitFor, since SDK callbacks and server calls
 * finish later. Incoming pushes are simulated by starting MyFirebaseMessagingService with the
 * Firebase new-token and receive actions. Outgoing chat pushes are checked through PushLog records
 * on the server. A test that changes shared server config restores it in a finally block.
 */
package com.torletor.onenight.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.torletor.onenight.R;
import com.torletor.onenight.chat.ChatActivity;
import com.torletor.onenight.service.MyFirebaseMessagingService;
import com.torletor.onenight.ui.base.VIPActivity;
import com.torletor.onenight.ui.main.MainActivity;
import com.torletor.onenight.ui.message.ChatListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.ChatPresenter;
import app.core.ImManager;
import app.model.UserInfo;
import app.resources.PurchaseListener;
import app.session.ConfigManager;
import app.session.UserSession;
import app.util.PopupManager;
import app.util.PreferenceStore;

/** IM login and logout, the unread total with its badges, the Messages tab, notifications, push. */
@RunWith(RobolectricTestRunner.class)
public class ImTest extends ImTestBase {

    @Test
    public void imLoginSetsTheProfileALostSessionLogsInAgainAndLogoutEndsIt() throws Exception {
        UserInfo ann = imLogIn("Ann");
        // The profile set at IM login has the user's name as nickname and the tiny photo URL as
        // face URL.
        TIMUserProfile profile = TIMFriendshipManager.getInstance().queryUserProfile(ann.getObjectId());
        assertEquals("Ann", profile.getNickName());
        assertEquals(ann.getPhotoTinyUrl(), profile.getFaceUrl());
        deliver("peer-b", ann.getObjectId(), "hi");
        waitFor("the unread count", () -> ImManager.getInstance().getUnreadCount() == 1);

        // the IM session is lost: the conversation list fetches a signature and logs in first
        TIMManager.getInstance().logout(null);
        // Logout completes asynchronously, so the test waits until the login user is empty.
        waitFor("IM logout", () -> TIMManager.getInstance().getLoginUser().isEmpty());
        // Opening the list has to restore Ann's IM session before it can load her conversation.
        RecyclerView list = ConversationsTest.open().findViewById(R.id.list);
        waitFor("the conversation", () -> list.getAdapter().getItemCount() == 1);
        // The list logged in again as Ann.
        assertEquals(ann.getObjectId(), TIMManager.getInstance().getLoginUser());

        // UserSession.logOut ends the IM session as well as the Parse session, and the unread
        // total drops to 0.
        UserSession.instance.logOut(null);
        waitFor("IM logout", () -> TIMManager.getInstance().getLoginUser().isEmpty());
        assertEquals(0, ImManager.getInstance().getUnreadCount());
        assertNull(UserSession.instance.getCurrentUser());
    }

    @Test
    public void messageInTheBackgroundNotifiesAndTheListCancelsIt() throws Exception {
        String ann = imLogIn("Ann").getObjectId();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // No screen is open, so the message posts a notification.
        deliver("peer-b", ann, "are you there");
        waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals("are you there", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());

        ConversationsTest.open();
        // Opening the list clears the notification. While the list is shown, new messages only
        // raise the unread count.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        deliver("peer-b", ann, "hello?"); // on screen: no notification
        waitFor("the unread count", () -> ImManager.getInstance().getUnreadCount() == 2);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    static String badge(MainActivity main, int row) {
        // The third child of each row is its count badge. A hidden badge reads as empty, so zero
        // and hidden look the same.
        View badge = ((ViewGroup) main.findViewById(row)).getChildAt(2);
        return badge.isShown() ? ((android.widget.TextView) badge).getText().toString() : "";
    }

    static int tabBadge(MainActivity main) throws Exception {
        // The first tab of rg_top keeps its count in a private unreadCount field, which is read
        // through reflection.
        View tab = ((RadioGroup) main.findViewById(R.id.rg_top)).getChildAt(0);
        java.lang.reflect.Field count = tab.getClass().getDeclaredField("unreadCount");
        count.setAccessible(true);
        return count.getInt(tab);
    }

    static String opens(MainActivity main, int row) {
        // Clicks the row, waits, and returns the class of the activity it started. If none was
        // started, getNextStartedActivity returns null and this throws.
        main.findViewById(row).performClick();
        waitFor("idle", () -> true);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void messagesTabShowsEachRowsCountAndOpensItsList() throws Exception {
        UserInfo ann = imLogIn("Ann");
        String annSession = ann.getSessionToken();
        UserInfo bob = imLogIn("Bob");
        // Bob likes Ann and views her profile, which gives Ann one like-me and one view-me.
        call("like_other", Collections.singletonMap("ot_uid", ann.getObjectId()));
        call("view_other", Collections.singletonMap("ot_uid", ann.getObjectId()));
        logInAgain(annSession);
        // Ann's like back makes a match.
        call("like_other", Collections.singletonMap("ot_uid", bob.getObjectId())); // a match
        deliver(bob.getObjectId(), ann.getObjectId(), "hi");
        deliver(bob.getObjectId(), ann.getObjectId(), "ann?");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.rg_top)).check(R.id.rb_message);
        // The match badge is the signal that the counters have loaded after switching to the
        // Messages tab.
        waitFor("the refreshed counters", () -> "1".equals(badge(main, R.id.siv_matches)));
        assertEquals("1", badge(main, R.id.siv_like_me));
        assertEquals("1", badge(main, R.id.siv_view_me));
        assertEquals("2", badge(main, R.id.siv_messages));
        // The tab badge totals every row: 1 match + 1 like-me + 1 view-me + 2 unread messages = 5.
        assertEquals(5, tabBadge(main));
        assertTrue(main.findViewById(R.id.siv_secrets).isShown());
        assertEquals(main.getString(R.string.vip_tip), text(main.getWindow().getDecorView(), R.id.tv_vip_tip));
        assertEquals(VIPActivity.class.getName(), opens(main, R.id.cl_vip));
        assertEquals(ChatListActivity.class.getName(), opens(main, R.id.siv_messages));

        // reading Bob's chat lowers the total and both badges
        ChatListActivity chats = ConversationsTest.open();
        RecyclerView rows = chats.findViewById(R.id.list);
        waitFor("Bob's conversation", () -> rows.getAdapter().getItemCount() == 1);
        row(rows, 0).performClick();
        Intent chat = shadowOf(chats).getNextStartedActivity();
        // Starting ChatActivity with the tap's intent reads Bob's messages, and the total falls to
        // 0.
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        waitFor("no unread left", () -> ImManager.getInstance().getUnreadCount() == 0);
        assertEquals("", badge(main, R.id.siv_messages));
        // With the 2 messages read, the tab badge is 5 - 2 = 3.
        assertEquals(3, tabBadge(main));
    }

    @Test
    public void secretsRowHiddenWhenTheConfigClosesSecrets() throws Exception {
        imLogIn("Ann");
        try {
            // The server config is changed before the refresh. It is reset in finally so that
            // later tests see secrets open.
            setCloseSecrets(true);
            ConfigManager.getInstance().refresh();
            // The config refresh completes asynchronously, so the flag is polled.
            waitFor("the config", ConfigManager.getInstance()::isSecretsClosed);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(View.GONE, main.findViewById(R.id.siv_secrets).getVisibility());
        } finally {
            setCloseSecrets(false);
        }
    }

    /** Parse Config close_secrets, set with the master key as an operator does. */
    static void setCloseSecrets(boolean closed) throws Exception {
        // Parse Server accepts config writes only with the master key header. The response is
        // closed without checking its status, so a failed write shows only as a later assertion
        // failure.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:1337/parse/config")
                .header("X-Parse-Application-Id", "YOUR_PARSE_APP_ID").header("X-Parse-Master-Key", "onenight-master-key")
                .put(RequestBody.create(MediaType.get("application/json"), "{\"params\":{\"close_secrets\":" + closed + "}}"))
                .build()).execute().close();
    }

    static void push(Intent intent) {
        // Creates the service and hands it the intent through onStartCommand, with flags 0 and
        // start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void chatPushReachesTheReceiversInstallationAndOpensTheChatList() throws Exception {
        // Only a Parse login is needed here, not the IM one.
        UserInfo bob = logIn("Bob");
        String bobSession = bob.getSessionToken();
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        String token = "tok-" + UUID.randomUUID();
        // A new-token push stores the token in preferences and saves it, with the user, on the
        // current installation.
        push(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));
        assertEquals(token, PreferenceStore.getFcmToken(app()));
        // Waits until the installation is on the server with no unsaved deviceToken or user, so a
        // server-side push can find Bob's token.
        waitFor("the installation saved with Bob and the new token", () -> installation.getObjectId() != null
                && token.equals(installation.getString("deviceToken")) && !installation.isDirty("deviceToken") && !installation.isDirty("user")
                && bob.getObjectId().equals(installation.getParseUser("user").getObjectId()));

        // a like push refreshes the user (and through the session's listeners the badges)
        List<UserInfo> updated = new ArrayList<>();
        // Collects each user the session hands to a PurchaseListener when it refreshes.
        UserSession.instance.addListener((PurchaseListener) updated::add);
        // An ac_like push makes the app refresh the current user.
        push(new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("action", "ac_like"));
        waitFor("the refreshed user", () -> !updated.isEmpty());

        // Ann, on another device, writes to Bob: the chat sends the push through ca_push_fa
        registerAccount("Ann", null);
        new ChatPresenter(recorder(new ArrayList<>()), bob.getObjectId(), TIMConversationType.C2C).sendPush(app(), bob, "hello bob");
        List<ParseObject> pushes = new ArrayList<>();
        waitFor("the recorded push", () -> {
            try {
                // Each poll adds one query result. Polling stops at the first non-empty result, so
                // the list holds exactly that result.
                pushes.addAll(ParseQuery.getQuery("PushLog").whereEqualTo("to_user", bob).find());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return !pushes.isEmpty();
        });
        assertEquals(1, pushes.size());
        // The log carries the token Bob's installation saved, so the push targeted his device.
        assertEquals(token, pushes.get(0).getString("device_token"));
        Map<String, Object> data = pushes.get(0).getMap("data");
        assertEquals("Ann", data.get("title"));
        assertEquals("hello bob", data.get("body"));

        // Bob's device gets it: the service broadcasts it in the app
        Intent receive = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
        // Every data value is passed on as a String extra, as FCM data payloads are. A non-string
        // value would fail the cast.
        for (Map.Entry<String, Object> e : data.entrySet()) receive.putExtra(e.getKey(), (String) e.getValue());
        push(receive);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The newest broadcast is the one this push produced.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("msg_body", broadcast.getAction());
        assertEquals("Ann", broadcast.getStringExtra("msg_title"));
        assertEquals("hello bob", broadcast.getStringExtra("msg_body"));
        assertEquals("chat", broadcast.getStringExtra("msg_action"));

        // Bob taps the push: the app starts with its payload and opens the conversation list
        logInAgain(bobSession);
        // The launch intent carries the push payload under com.parse.Data, as a tapped
        // notification would.
        Intent launch = new Intent(app(), MainActivity.class).putExtra("com.parse.Data", new JSONObject(data).toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        boolean opened = false;
        // Drains every started activity, because MainActivity may start others before the chat
        // list.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            opened |= next.getComponent() != null && next.getComponent().getClassName().equals(ChatListActivity.class.getName());
        }
        assertTrue(opened);
    }

    /** A push that arrives while a screen is shown: a popup with its title and body, unless in-app notify is off. */
    @Test
    public void pushWhileTheAppIsOpenPopsUpItsTexts() throws Exception {
        logIn("Pia");
        // A shown activity is needed for the popup to attach to.
        Robolectric.buildActivity(MainActivity.class).setup();
        push(new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("title", "New message")
                .putExtra("body", "Are you free tonight?").putExtra("action", "chat"));
        waitFor("the popup", () -> PopupManager.getInstance().getContentView() != null
                && PopupManager.getInstance().getContentView().isAttachedToWindow());
        View popup = PopupManager.getInstance().getContentView();
        assertEquals("New message Are you free tonight?", text(popup, R.id.tv_title) + " " + text(popup, R.id.tv_content));

        PreferenceStore.setInAppNotify(app(), false);   // Settings' in-app switch off
        push(new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("body", "Still there?").putExtra("action", "chat"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the first one's time is up
        // With in-app notify off, the second push shows nothing. The first popup stays the content
        // view, now detached.
        assertSame(popup, PopupManager.getInstance().getContentView());
        assertFalse(popup.isAttachedToWindow());

        PreferenceStore.setInAppNotify(app(), true);
        // Turned back on, a push shows a new popup with its own text.
        push(new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("body", "Still there?").putExtra("action", "chat"));
        waitFor("the second popup", () -> PopupManager.getInstance().getContentView().isAttachedToWindow());
        assertEquals("Still there?", text(PopupManager.getInstance().getContentView(), R.id.tv_content));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The third popup replaces the second two seconds after the second appeared.
        push(new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("body", "And now?").putExtra("action", "chat"));
        waitFor("the third popup", () -> PopupManager.getInstance().getContentView().isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the second one's time is up, not this one's
        // The third popup must still be shown when the second one's display time has ended.
        assertTrue(PopupManager.getInstance().getContentView().isAttachedToWindow());
    }

    @Test
    public void noChatPushToAReceiverWhoTurnedPushesOff() throws Exception {
        UserInfo bob = logIn("Bob");
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Bob's installation must be saved with his user before the server can look him up.
        waitFor("Bob's installation", () -> !installation.isDirty("user") && installation.getObjectId() != null
                && bob.getObjectId().equals(installation.getParseUser("user").getObjectId()));
        // A push_all of 0 turns off all pushes for the current user, Bob.
        call("push_config", Collections.singletonMap("push_all", 0));
        registerAccount("Ann", null);
        Map<String, String> params = new java.util.HashMap<>();
        params.put("to_user", bob.getObjectId());
        params.put("content", "hi");
        // The cloud function's numeric result is 0 when the receiver has pushes off.
        assertEquals(0, ((Number) call("ca_push_fa", params)).intValue());
    }
}
