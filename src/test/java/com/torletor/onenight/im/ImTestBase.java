/*
 * Helpers for the IM tests. Before each test they enable ButterKnife clicks. They log users in
 * through UserSession so the IM login follows, inject messages from peers with TIMStandIn.deliver,
 * and read texts off laid-out views. The IM login and the user fetches finish asynchronously, so
 * the login helpers block with waitFor until both are done.
 */
package com.torletor.onenight.im;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMStandIn;
import com.torletor.onenight.AppTest;
import com.torletor.onenight.chat.TextMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Before;

import app.core.ChatView;
import app.model.UserInfo;
import app.session.UserSession;

/** Helpers of the IM tests: users logged in to Parse and IM through the app's own login, messages from peers. */
abstract class ImTestBase extends AppTest {

    @Before
    public void enableButterKnifeClicks() throws Exception {
        // DebouncingOnClickListener's static enabled flag turns off after a handled click until a
        // posted task turns it back on. It is forced on before each test so that performClick
        // reaches the handlers.
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** logIn(name), then waits for the IM login that UserSession starts (get_sig, TIMManager.login, ImManager.login). */
    static UserInfo imLogIn(String name) throws Exception {
        UserInfo user = logIn(name);
        // UserSession starts the IM login after logIn; it completes once TIMManager reports this
        // user.
        waitFor("IM login of " + name, () -> user.getObjectId().equals(TIMManager.getInstance().getLoginUser()));
        return user;
    }

    /** Logs in again (UserSession.onLogin) as the user of that session token; its fetches are done when it returns. */
    static void logInAgain(String sessionToken) throws Exception {
        become(sessionToken);
        UserInfo user = (UserInfo) ParseUser.getCurrentUser();
        UserSession.instance.onLogin(user);
        // Waits for both the IM login and the ExtendUser fetch, so callers get a complete session.
        waitFor("IM login again", () -> user.getObjectId().equals(TIMManager.getInstance().getLoginUser()));
        waitFor("the user's ExtendUser", () -> user.getExtendUser() != null && user.getExtendUser().isDataAvailable());
    }

    static TIMMessage text(String s) {
        // The TIMMessage inside a TextMessage, the form that deliver and the presenters take.
        return new TextMessage(s).getTimMessage();
    }

    /** The peer writes to the user (the stand-in's delivery, as from another device). */
    static void deliver(String from, String to, String s) {
        TIMStandIn.deliver(from, to, text(s));
    }

    /** A chat screen that records the presenter's calls as "method:first argument". */
    static ChatView recorder(List<String> calls) {
        // Each call is logged as the method name, a colon and the first argument, or just the name
        // and colon when there are no arguments.
        return (ChatView) Proxy.newProxyInstance(ChatView.class.getClassLoader(), new Class<?>[]{ChatView.class},
                (proxy, m, args) -> calls.add(m.getName() + ":" + (args == null ? "" : args[0])));
    }

    /** The row at position i of a conversation list, laid out. */
    static View row(RecyclerView list, int i) {
        // An exact 480 by 4000 px layout binds the rows in view. findViewHolderForAdapterPosition
        // returns null for a position that is not laid out, and this then throws
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // A hidden view reads as an empty string.
        return text.isShown() ? text.getText().toString() : "";
    }
}
