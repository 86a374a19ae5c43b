/*
 * Launches the app under Robolectric on a fixed 360x640 dp xhdpi screen with native graphics,
 * follows the chain of launcher redirects and writes a PNG of the last activity. Given a user
 * name, launch first gets a session for that name through can_go_v2, or registers it. It then
 * resets Parse and reruns MyApplication.onCreate so the app starts logged in. save lays out the
 * decor view at screen size and draws it into a bitmap.
 */
package com.torletor.onenight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a person would: the manifest's Application, then its launcher activity and whatever
 * that one opens, and saves a screenshot of the screen shown. Not part of `mvn test` (the name doesn't end in Test):
 *   mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false [-Dshot=target/app.png] [-Duser=NAME]
 * With a user name, the app starts as that user, logged in before (made through the cloud code on first use).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty default means no user, so the app starts logged out.
        String name = System.getProperty("user", "");
        if (!name.isEmpty()) {
            java.util.Map<String, Object> login = new java.util.HashMap<>();
            login.put("login_id", "run-" + name);
            login.put("login_type", 4);
            login.put("login_token", "");
            login.put("device_type", "5");
            login.put("is_vpn", false);
            Object token = call("can_go_v2", login);
            // Anything other than a non-empty String counts as no account yet, so the name is
            // registered under the same run- login id.
            if (!(token instanceof String) || ((String) token).isEmpty()) {
                registerAccount("run-" + name, name, new com.parse.ParseGeoPoint(40.0, -74.0));
            } else {
                become((String) token);
            }
            // resetParse waits for pending requests before Parse is destroyed; onCreate then
            // initialises it again.
            resetParse();
            app().onCreate();   // the app starts with the cached user
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // Follows at most 3 hops. An activity that finishes during setup hands over to the one it
        // started, and one that stays open ends the loop as the screen shown.
        for (int i = 0; i < 3 && intent != null; i++) {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            shown = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shown.isFinishing() ? shadowOf(shown).getNextStartedActivity() : null;
        }
        File shot = save(shown, new File(System.getProperty("shot", "target/screenshots/app.png")));
        System.out.println("Application " + app.getClass().getName() + " shows " + shown.getClass().getName()
                + "; screenshot: " + shot.getAbsolutePath());
    }

    private static File save(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Exact measure specs at the display size make the decor view fill the screen before
        // drawing; 360 dp at xhdpi is 720 px wide and 640 dp is 1280 px tall.
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Creates any missing parent folders, so the default target/screenshots path works on a
        // clean checkout.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
