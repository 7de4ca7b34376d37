/*
 * Checks the two ways the app starts: through AppStart.launch, and through SplashActivity.exitApp
 * called from a service.
 */
package com.evritra.dgscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.dradevex.base.menu.MyMenuItem;
import com.evritra.dgscale.activity.HomeActivity;
import com.evritra.dgscale.activity.SplashActivity;
import com.evritra.dgscale.activity.WelcomeActivity;
import com.evritra.dgscale.service.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class AppStartTest extends AppTestBase {
    @Test
    public void launcherOpensWelcomeFirstThenHomeWithSevenRows() throws Exception {
        // Both launches run in one test, and AppTestBase resets singletons only after it. The
        // second launch therefore sees whatever state the first left, and it ends on HomeActivity
        // rather than WelcomeActivity.
        assertTrue(AppStart.launch() instanceof WelcomeActivity);

        Activity home = AppStart.launch();
        assertTrue(home instanceof HomeActivity);
        ListView menu = home.findViewById(R.id.listview);
        assertEquals(7, menu.getAdapter().getCount());
        // Index 6 is the seventh and last row of the menu adapter.
        assertEquals("Upgrade Drench Gun Firmware", ((MyMenuItem) menu.getAdapter().getItem(6)).getTitle());
    }

    @Test
    public void exitFromAServiceClosesTheSplashWithoutOpeningAScreen() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // exitApp is given the service as its context. The intent it starts is read back from the
        // service's shadow and delivered to a fresh splash, which must finish without starting any
        // screen.
        SplashActivity.exitApp(service);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
        // Idling lets work the splash posted during setup run before its state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
