/*
 * Checks that a fresh install, with the server running but no stored account, goes from the splash
 * screen to the login screen.
 */
package in.draroria.wearables;

import static in.draroria.wearables.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import in.draroria.wearables.activities.LoginActivity;
import in.draroria.wearables.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        server();
    }

    @Test
    public void freshInstallStartsAtLogin() {
        SplashActivity splash = launch(SplashActivity.class);
        // After 2000 ms of looper time the splash must have started the login screen and be
        // finishing itself.
        idleFor(2000);
        Activity login = next(splash);
        assertTrue(login instanceof LoginActivity);
        assertTrue(splash.isFinishing());
        assertEquals("Login", text(login, R.id.loginSubmit));
    }
}
