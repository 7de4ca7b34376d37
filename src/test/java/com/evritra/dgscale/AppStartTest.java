package com.evritra.dgscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dradevex.base.menu.MyMenuItem;
import com.evritra.dgscale.activity.HomeActivity;
import com.evritra.dgscale.activity.WelcomeActivity;

import org.junit.Test;

public class AppStartTest extends AppTestBase {
    @Test
    public void launcherOpensWelcomeFirstThenHomeWithSevenRows() throws Exception {
        assertTrue(AppStart.launch() instanceof WelcomeActivity);

        Activity home = AppStart.launch();
        assertTrue(home instanceof HomeActivity);
        ListView menu = home.findViewById(R.id.listview);
        assertEquals(7, menu.getAdapter().getCount());
        assertEquals("Upgrade Drench Gun Firmware", ((MyMenuItem) menu.getAdapter().getItem(6)).getTitle());
    }
}
