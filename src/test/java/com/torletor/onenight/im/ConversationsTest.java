/*
 * Robolectric tests of the conversation list screen. Messages from peers are injected with
 * deliver, and the user who logged in last is the one who receives them. Conversations arrive
 * asynchronously, so the tests poll the adapter with waitFor. They read rows through row, which
 * forces a layout so that views are bound. Message times have one-second precision, so tests that
 * depend on order sleep just over a second between deliveries.
 */
package com.torletor.onenight.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.torletor.onenight.R;
import com.torletor.onenight.chat.ChatActivity;
import com.torletor.onenight.ui.message.ChatListActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.ChatPresenter;
import app.core.ConversationAdapter;
import app.core.ConversationListPresenter;
import app.core.ImManager;
import app.model.UserInfo;

/** The conversation list (ChatListActivity): rows, order, paging, tap, delete; unread counts of sent messages. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest extends ImTestBase {

    /**
     * Built with no extras. Each call creates a fresh activity that loads the conversations again.
     */
    static ChatListActivity open() {
        return Robolectric.buildActivity(ChatListActivity.class).setup().get();
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void longPress(View view) {
        // Both events share the down time t. The up event's time is read after the hold, so it
        // comes one second later.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper by a second, which is longer than the default long-press
        // timeout, lets the long-click callback fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs whatever the up event posted before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsPeersNewestFirstAndATapOpensTheChat() throws Exception {
        // Ann logs in last, so she is the current user whose list is shown. Bob and Cat only
        // supply sender ids.
        UserInfo bob = imLogIn("Bob");
        UserInfo cat = imLogIn("Cat");
        String ann = imLogIn("Ann").getObjectId();
        deliver(bob.getObjectId(), ann, "hello");
        deliver(bob.getObjectId(), ann, "there");
        Thread.sleep(1100); // message times are in seconds
        // Cat's message is at least a second later, so Cat's conversation sorts first.
        deliver(cat.getObjectId(), ann, "hi ann");

        ChatListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor("two conversations", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Cat", text(row(list, 0), R.id.name));
        assertEquals("hi ann", text(row(list, 0), R.id.last_message));
        // Unread counts are per conversation: Cat has 1, and Bob has 2 from his two messages.
        assertEquals("1", text(row(list, 0), R.id.unread_num));
        // A message from today shows only the hour and minute.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(row(list, 0), R.id.message_time));
        assertEquals("Bob", text(row(list, 1), R.id.name));
        assertEquals("there", text(row(list, 1), R.id.last_message));
        assertEquals("2", text(row(list, 1), R.id.unread_num));
        // The conversation's face URL is the sender's tiny photo URL.
        assertEquals(bob.getPhotoTinyUrl(), ((ConversationAdapter) list.getAdapter()).getConversations().get(1).getFaceUrl());

        Thread.sleep(1100);
        // Sent a second after Cat's message, so Bob's row moves back to the top and his unread
        // count becomes 3.
        deliver(bob.getObjectId(), ann, "again");
        waitFor("Bob's conversation moved up", () -> "Bob".equals(text(row(list, 0), R.id.name)));
        assertEquals("again", text(row(list, 0), R.id.last_message));
        assertEquals("3", text(row(list, 0), R.id.unread_num));

        // Tapping a row starts ChatActivity with the peer id as identify and the display name as
        // name.
        row(list, 0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.getObjectId(), chat.getStringExtra("identify"));
        assertEquals("Bob", chat.getStringExtra("name"));
    }

    @Test
    public void longPressDeletesTheConversationAndItsHistory() throws Exception {
        String ann = imLogIn("Ann").getObjectId();
        // These peers are not registered users. Their rows show the peer id as the name.
        deliver("peer-b", ann, "one");
        deliver("peer-c", ann, "two");
        ChatListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor("two conversations", () -> list.getAdapter().getItemCount() == 2);

        // peer-c's message arrived last, so peer-b is at position 1.
        assertEquals("peer-b", text(row(list, 1), R.id.name));
        longPress(row(list, 1));
        assertNull(shadowOf(activity).getNextStartedActivity());   // the press opened no chat
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.delete_conversation), shadowOf(dialog).getTitle().toString());
        // The positive button confirms the deletion.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the row gone", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("peer-c", text(row(list, 0), R.id.name));

        List<String> calls = new ArrayList<>();
        // A fresh presenter reads peer-b's local history. The deletion must have removed the
        // stored messages, so onHistoryLoaded receives an empty list.
        new ChatPresenter(recorder(calls), "peer-b", TIMConversationType.C2C).loadLocalMessages(null);
        waitFor("no history", () -> calls.contains("onHistoryLoaded:[]"));
        // Reopening the screen shows the deletion persisted beyond this adapter.
        RecyclerView again = open().findViewById(R.id.list);
        waitFor("the list reloaded", () -> again.getAdapter().getItemCount() == 1);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String ann = imLogIn("Ann").getObjectId();
        // 101 peers is one more than the first page of 100, so exactly one conversation must come
        // from the second page.
        for (int i = 0; i < 101; i++) deliver("peer-" + i, ann, "m" + i);
        RecyclerView list = open().findViewById(R.id.list);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 100);
        list.scrollToPosition(90);
        // Lays out the list so that position 90 is bound before scrolling.
        row(list, 90);
        // A large scroll reaches the end of the list and asks for the next page.
        list.scrollBy(0, 100_000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);   // on at the end while that page is on its way
        waitFor("the next page", () -> list.getAdapter().getItemCount() > 100);
        assertEquals(101, list.getAdapter().getItemCount());
        // peer-0 was delivered first, so newest-first order puts it last, at index 100.
        assertEquals("peer-0", ((ConversationAdapter) list.getAdapter()).getConversations().get(100).getUserID());
    }

    @Test
    public void aConversationReportedWithNoMessageYetIsNotListed() throws Exception {
        String ann = imLogIn("Ann").getObjectId();
        deliver("peer-b", ann, "one");
        RecyclerView list = open().findViewById(R.id.list);
        waitFor("the conversation", () -> list.getAdapter().getItemCount() == 1);
        // Yields a peer-c conversation that has no message. It is fed straight to the adapter's
        // presenter, read by reflection, through onNewConversation.
        TIMConversation empty = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "peer-c");
        ((ConversationListPresenter) field(list.getAdapter(), "presenter"))
                .onNewConversation(Collections.singletonList(new V2TIMConversation(empty)));
        // The row count must stay 1.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void sentMessageRaisesThePeersUnreadOnlyAndADraftOnAnEmptyChatChangesNoRow() throws Exception {
        UserInfo bob = imLogIn("Bob");
        // Bob's token is kept so the test can switch back to him after Ann logs in.
        String bobSession = bob.getSessionToken();
        imLogIn("Ann");
        RecyclerView list = open().findViewById(R.id.list);
        List<String> calls = new ArrayList<>();
        ChatPresenter chat = new ChatPresenter(recorder(calls), bob.getObjectId(), TIMConversationType.C2C);
        // A draft on a chat with no messages must not create a row.
        chat.saveDraft(text("draft"));
        waitFor("idle", () -> true);
        assertEquals(0, list.getAdapter().getItemCount());

        chat.sendMessage(text("hi bob"));
        // The recorder logs onNewMessage with a null first argument once the send has completed.
        waitFor("the send", () -> calls.contains("onNewMessage:null"));
        waitFor("the new conversation row", () -> list.getAdapter().getItemCount() == 1);
        // The sender's own message leaves Ann's row with no unread badge and her total at 0.
        assertEquals("", text(row(list, 0), R.id.unread_num));
        assertEquals(0, ImManager.getInstance().getUnreadCount());

        // Back as Bob, the same message counts as one unread.
        logInAgain(bobSession);
        waitFor("Bob's unread count", () -> ImManager.getInstance().getUnreadCount() == 1);
    }
}
