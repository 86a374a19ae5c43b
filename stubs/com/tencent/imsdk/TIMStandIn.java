// Stand-in for the Tencent IM SDK (imsdk 5.1.62): NOT a class of the real SDK; the in-process IM service behind TIM* and V2TIM*, with test hooks.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;
import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN ONLY: the real SDK has no such class. This is the "IM server" the TIM and V2TIM classes share:
 * per user, conversations keyed by (type, peer), each a time-ordered list of messages plus a draft.
 * A sent message is stored twice: in the sender's conversation and, for C2C, a copy (same ids and
 * elements, unread) in the receiver's. All callbacks and listeners run later on the main looper
 * (under Robolectric: idle the main looper to see them).
 *
 * Test hooks (public static):
 * - deliver(fromId, toId, msg): fromId sends msg to toId (as TIMConversation.sendMessage does).
 *   When toId is logged in, its TIMMessageListeners get the receiver's copy and the conversation
 *   listeners (V2 onNewConversation/onConversationChanged, TIMRefreshListener) are told.
 * - read(readerId, peerId): readerId reads its conversation with peerId; when peerId is logged in,
 *   its TIMMessageReceiptListener gets a receipt whose getConversation().getPeer() is readerId.
 * - setProfile(id, nickName, faceUrl): the IM profile TIMFriendshipManager and V2 show names use.
 * - sigFor(id): the only signature TIMManager.login accepts for id. reset(): empties everything.
 *
 * Signature rule (the backend cloud function get_sig issues the same): sig = lowercase hex of
 * HMAC-SHA256(key = UTF-8 of the system property "imsdk.secret", or "onenight-im-secret" when unset,
 * data = UTF-8 of the identifier). In node: crypto.createHmac('sha256', key).update(id).digest('hex').
 */
public final class TIMStandIn {
    public static final String DEFAULT_SECRET = "onenight-im-secret";
    /** The SDK's ERR_SDK_NOT_LOGGED_IN. */
    static final int ERR_NOT_LOGGED_IN = 6014;

    private static final class Conv {
        final TIMConversationType type;
        final String peer;
        final List<TIMMessage> msgs = new ArrayList<>();
        TIMMessageDraft draft;

        Conv(TIMConversationType type, String peer) {
            this.type = type;
            this.peer = peer;
        }

        TIMMessage last() {
            return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
        }
    }

    /** owner -> ("type:peer" -> conversation). */
    private static final Map<String, Map<String, Conv>> store = new HashMap<>();
    private static long seq;
    private static volatile V2TIMConversationListener conversationListener;

    private TIMStandIn() {
    }

    // ---- test hooks ----

    public static String sigFor(String identifier) {
        String key = System.getProperty("imsdk.secret");
        if (key == null || key.isEmpty()) key = DEFAULT_SECRET;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(identifier.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void deliver(String fromId, String toId, TIMMessage msg) {
        send(fromId, TIMConversationType.C2C, toId, msg);
        msg.status = TIMMessageStatus.SendSucc;
    }

    public static void read(String readerId, String peerId) {
        markRead(readerId, TIMConversationType.C2C, peerId, null);
    }

    public static void setProfile(String identifier, String nickName, String faceUrl) {
        TIMUserProfile p = TIMFriendshipManager.profile(identifier);
        p.nickName = nickName;
        p.faceUrl = faceUrl;
        synchronized (TIMFriendshipManager.profiles) {
            TIMFriendshipManager.profiles.put(identifier, p);
        }
    }

    /** Forgets all messages, profiles, the login and every listener. */
    public static void reset() {
        synchronized (TIMStandIn.class) {
            store.clear();
        }
        synchronized (TIMFriendshipManager.profiles) {
            TIMFriendshipManager.profiles.clear();
        }
        conversationListener = null;
        TIMManager.getInstance().reset();
    }

    // ---- used by the stand-in's own classes ----

    /** V2TIMConversationManager.setConversationListener: one slot, the last setter wins. */
    public static void setConversationListener(V2TIMConversationListener listener) {
        conversationListener = listener;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void ok(TIMCallBack cb) {
        if (cb != null) post(cb::onSuccess);
    }

    static void fail(TIMCallBack cb, int code, String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }

    static <T> void value(TIMValueCallBack<T> cb, T value) {
        if (cb != null) post(() -> cb.onSuccess(value));
    }

    static void fail(TIMValueCallBack<?> cb, int code, String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }

    private static Conv conv(String owner, TIMConversationType type, String peer, boolean create) {
        Map<String, Conv> mine = store.get(owner);
        if (mine == null) {
            if (!create) return null;
            store.put(owner, mine = new HashMap<>());
        }
        Conv c = mine.get(type + ":" + peer);
        if (c == null && create) mine.put(type + ":" + peer, c = new Conv(type, peer));
        return c;
    }

    /** Stores msg as sent now by from to peer "to" (both sides for C2C) and schedules the listeners. */
    static void send(String from, TIMConversationType type, String to, TIMMessage msg) {
        TIMMessage copy = null;
        boolean newFrom, newTo = false;
        synchronized (TIMStandIn.class) {
            for (TIMElem e : msg.elems) prepare(e);
            msg.sender = from;
            msg.time = System.currentTimeMillis() / 1000;
            msg.seq = ++seq;
            msg.self = true;
            msg.read = true;
            msg.conversation = new TIMConversation(from, type, to);
            Conv c = conv(from, type, to, true);
            newFrom = c.msgs.isEmpty();
            c.msgs.add(msg);
            if (type == TIMConversationType.C2C && !from.equals(to)) {
                copy = new TIMMessage(msg);
                copy.seq = msg.seq;
                copy.self = false;
                copy.read = false;
                copy.status = TIMMessageStatus.SendSucc;
                copy.conversation = new TIMConversation(to, type, from);
                Conv p = conv(to, type, from, true);
                newTo = p.msgs.isEmpty();
                p.msgs.add(copy);
            }
        }
        changed(from, type, to, newFrom);
        if (copy != null) {
            received(to, copy);
            changed(to, type, from, newTo);
        }
    }

    private static void received(final String owner, final TIMMessage msg) {
        post(() -> {
            if (!owner.equals(TIMManager.getInstance().getLoginUser())) return;
            List<TIMMessage> list = new ArrayList<>(Collections.singletonList(msg));
            for (TIMMessageListener l : TIMManager.getInstance().messageListeners) {
                if (l.onNewMessages(list)) break;
            }
        });
    }

    /** Tells the logged-in user's listeners that this conversation changed (V2 only once it has a message). */
    private static void changed(final String owner, final TIMConversationType type, final String peer, final boolean isNew) {
        post(() -> {
            TIMManager manager = TIMManager.getInstance();
            if (!owner.equals(manager.getLoginUser())) return;
            TIMConversation c = new TIMConversation(owner, type, peer);
            V2TIMConversationListener l = conversationListener;
            if (l != null && c.getLastMsg() != null) {
                List<V2TIMConversation> list = new ArrayList<>(Collections.singletonList(new V2TIMConversation(c)));
                if (isNew) l.onNewConversation(list);
                else l.onConversationChanged(list);
            }
            TIMRefreshListener r = manager.getUserConfig().getRefreshListener();
            if (r != null) r.onRefreshConversation(new ArrayList<>(Collections.singletonList(c)));
        });
    }

    static synchronized List<TIMMessage> history(String owner, TIMConversationType type, String peer, int count, TIMMessage before) {
        List<TIMMessage> out = new ArrayList<>();
        Conv c = conv(owner, type, peer, false);
        if (c == null) return out;
        int end = c.msgs.size();
        if (before != null) {
            end = 0;
            for (int i = 0; i < c.msgs.size(); i++) {
                if (c.msgs.get(i).uniqueId == before.uniqueId) {
                    end = i;
                    break;
                }
            }
        }
        for (int i = end - 1; i >= 0 && out.size() < count; i--) out.add(c.msgs.get(i));
        return out;
    }

    static synchronized TIMMessage last(String owner, TIMConversationType type, String peer) {
        Conv c = conv(owner, type, peer, false);
        return c == null ? null : c.last();
    }

    static synchronized long unread(String owner, TIMConversationType type, String peer) {
        Conv c = conv(owner, type, peer, false);
        long n = 0;
        if (c != null) for (TIMMessage m : c.msgs) if (!m.read) n++;
        return n;
    }

    /** reader reads its conversation with peer up to upTo (all when null); peer's own messages become peer-read. */
    static void markRead(final String reader, TIMConversationType type, final String peer, TIMMessage upTo) {
        synchronized (TIMStandIn.class) {
            Conv c = conv(reader, type, peer, false);
            if (c == null) return;
            long limit = upTo == null ? Long.MAX_VALUE : upTo.seq;
            boolean changed = false;
            for (TIMMessage m : c.msgs) {
                if (!m.read && m.seq <= limit) {
                    m.read = true;
                    changed = true;
                }
            }
            if (!changed) return;
            Conv p = type == TIMConversationType.C2C ? conv(peer, type, reader, false) : null;
            if (p != null) for (TIMMessage m : p.msgs) if (m.self && m.seq <= limit) m.peerRead = true;
        }
        changed(reader, type, peer, false);
        if (type != TIMConversationType.C2C) return;
        final TIMMessageReceipt receipt = new TIMMessageReceipt(new TIMConversation(peer, type, reader), System.currentTimeMillis() / 1000);
        post(() -> {
            TIMManager manager = TIMManager.getInstance();
            TIMMessageReceiptListener l = manager.getUserConfig().getMessageReceiptListener();
            if (l != null && peer.equals(manager.getLoginUser())) l.onRecvReceipt(new ArrayList<>(Collections.singletonList(receipt)));
        });
    }

    static synchronized List<TIMConversation> conversations(String owner) {
        List<Conv> list = new ArrayList<>();
        Map<String, Conv> mine = store.get(owner);
        if (mine != null) for (Conv c : mine.values()) if (!c.msgs.isEmpty()) list.add(c);
        Collections.sort(list, (a, b) -> Long.compare(b.last().seq, a.last().seq));
        List<TIMConversation> out = new ArrayList<>();
        for (Conv c : list) out.add(new TIMConversation(owner, c.type, c.peer));
        return out;
    }

    static synchronized boolean delete(String owner, TIMConversationType type, String peer) {
        Map<String, Conv> mine = store.get(owner);
        return mine != null && mine.remove(type + ":" + peer) != null;
    }

    static synchronized TIMMessageDraft draft(String owner, TIMConversationType type, String peer) {
        Conv c = conv(owner, type, peer, false);
        return c == null ? null : c.draft;
    }

    static synchronized void setDraft(String owner, TIMConversationType type, String peer, TIMMessageDraft draft) {
        Conv c = conv(owner, type, peer, draft != null);
        if (c != null) c.draft = draft;
    }

    /** Gives an image element the stored image the SDK lists once the image is uploaded. */
    private static void prepare(TIMElem e) {
        if (e instanceof TIMImageElem && ((TIMImageElem) e).images.isEmpty() && ((TIMImageElem) e).getPath() != null) {
            TIMImage image = new TIMImage();
            image.src = ((TIMImageElem) e).getPath();
            ((TIMImageElem) e).images.add(image);
        }
    }
}
