/*
 * Static helpers for the account tests, built on Robolectric shadows. They click views and then
 * run the main looper, search view trees with a predicate, and fetch dialogs by their fragment
 * tag. They also take started intents and answer startActivityForResult requests. Others prepare
 * server-side state, such as a Facebook-only account or an ended session. They act on whatever
 * activity a test passes in, and enableClicks runs before every test so ButterKnife clicks are not
 * dropped.
 */
package com.torletor.onenight.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.parse.*;
import com.torletor.onenight.AppTest;
import com.torletor.onenight.R;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Predicate;
import okhttp3.*;
import org.junit.Before;
import org.robolectric.shadows.*;

/** Helpers of the account tests: clicks, dialogs, started screens, the picker's answer, a dead session. */
public abstract class AccountTest extends AppTest {

    @Before
    public void enableClicks() throws Exception {
        // ButterKnife's debounce flag is a static field, so it carries over between tests, and
        // while it is false clicks on bound views are ignored. Reflection forces it back to true.
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** Clicks and lets the main looper run (ButterKnife takes one click per looper turn; dialogs post their clicks). */
    static void click(View v) {
        // Idling first runs any pending re-enable of the debounce flag. Idling after runs what the
        // click posted, such as a dialog button's handler.
        ShadowLooper.idleMainLooper();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity a, int id) { click(a.findViewById(id)); }

    static void done(Activity a) {
        // The Done action is found by its text anywhere in the toolbar's view tree.
        click(view(a.findViewById(R.id.toolBar), v -> v instanceof TextView && "Done".contentEquals(((TextView) v).getText())));
    }

    /** Waits until `a` starts `c` (skipping other screens it started) and takes that intent. */
    static Intent started(Activity a, Class<?> c) {
        try {
            // peek leaves the queue alone. An intent for another screen is taken off so the next
            // check sees the one behind it, and the match itself is taken only after the wait.
            waitFor(c.getSimpleName(), () -> {
                Intent i = shadowOf(a).peekNextStartedActivity();
                boolean found = i != null && i.getComponent() != null && c.getName().equals(i.getComponent().getClassName());
                if (i != null && !found) shadowOf(a).getNextStartedActivity();
                return found;
            });
        } catch (AssertionError e) {
            // The latest toast is added to the failure message as a hint at why the screen never
            // started.
            throw new AssertionError(e.getMessage() + ", last toast: " + ShadowToast.getTextOfLatestToast());
        }
        return shadowOf(a).getNextStartedActivity();
    }

    /** Answers the activity's last startActivityForResult. */
    static void answer(Activity a, int resultCode, Intent data) {
        // Takes the oldest pending request and delivers the result to the same activity, so each
        // answer pairs with one earlier startActivityForResult.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, resultCode, data);
    }

    /** Answers the image picker with a PNG file, as a gallery app returns it. */
    static void pickImage(Activity a) throws Exception {
        // The shared PNG bytes go into a fresh temporary file each call, and its file Uri becomes
        // the result's data.
        File png = File.createTempFile("pick", ".png");
        Files.write(png.toPath(), PNG);
        answer(a, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    static AlertDialog dialog(FragmentActivity a, String tag) {
        // A dialog fragment is shown through a fragment transaction, so the looper is idled before
        // the fragment and its dialog can be looked up.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static <T extends View> T inDialog(Dialog d, Class<T> type) {
        return type.cast(view(d.getWindow().getDecorView(), type::isInstance));
    }

    /** Types into an input dialog and presses OK. */
    static void enterText(FragmentActivity a, String tag, String text) {
        AlertDialog d = dialog(a, tag);
        inDialog(d, EditText.class).setText(text);
        click(d.getButton(Dialog.BUTTON_POSITIVE));
    }

    /**
     * Depth-first search that checks the root itself, then each child subtree in order. It returns
     * the first match, or null when none matches, and a view that is not a ViewGroup ends the
     * recursion.
     */
    static View view(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = view(((ViewGroup) root).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    static ParseFile savedPng() throws Exception {
        ParseFile file = new ParseFile("photo.png", PNG);
        file.save();
        return file;
    }

    /** A new account whose only sign-in is Facebook (login type 1); Parse is logged in as it. */
    static void registerFacebook(String fbId) throws Exception {
        // The image file is saved first so u_register receives an uploaded ParseFile. become then
        // switches Parse to what the call returns.
        become(call("u_register", Map.of("login_id", fbId, "login_type", 1, "image_file", savedPng(), "name", "Fay")));
    }

    /** Ends the current session on the server; the app still holds its token. */
    static void killSession() throws Exception {
        // Posts an empty body to the REST logout with the current token, going around the SDK's
        // own logout.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:1337/parse/logout")
                .header("X-Parse-Application-Id", "YOUR_PARSE_APP_ID")
                .header("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken())
                .post(RequestBody.create(null, new byte[0])).build()).execute().close();
    }
}
