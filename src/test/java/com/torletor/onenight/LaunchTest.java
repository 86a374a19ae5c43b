/*
 * Checks that with no saved user the launcher activity forwards to the login screen, and that
 * login shows both sign-in buttons.
 */
package com.torletor.onenight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torletor.onenight.ui.main.MainActivity;
import com.torletor.onenight.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherWithoutUserOpensLogin() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs create, start and resume, so any redirect made in those steps has been
        // recorded by now.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("MainActivity started nothing", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login activity is built from the captured intent, so it receives any extras
        // MainActivity added.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.login_button));
        assertNotNull(login.findViewById(R.id.btn_log_google));
    }
}
