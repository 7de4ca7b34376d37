package com.evritra.dgscale.activity;

import static com.evritra.dgscale.activity.SessionFormTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.dgscale.AppTestBase;
import com.evritra.dgscale.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DrenchGun;

public class WelcomeTourTest extends AppTestBase {
    @Test
    public void helpOpensTourThatConnectsScaleAndGunThenOpensHome() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView rows = help.findViewById(R.id.listview);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Tutorial", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_name)).getText().toString());
        // Clicking the only row, at position 0, starts the tour activity.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        WelcomeActivity tour = startNext(help);

        try (DrenchGun gun = new DrenchGun(2000, 50, 0)) {
            toGunPage(tour);
            click(tour.btnStart);
            // The page change comes after the click returns, so the test waits for it rather than
            // asserting at once.
            waitFor(() -> tour.viewPager.getCurrentItem() == 3);
        }
        assertEquals("Done", tour.btnStart.getText().toString());
        click(tour.btnStart);
        assertTrue(startNext(tour) instanceof HomeActivity);
        assertTrue(tour.isFinishing());
    }

    @Test
    public void gunAbsentShowsChangeWifiOrSkipDialogAndSkipGoesToLastPage() {
        WelcomeActivity tour = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        toGunPage(tour);
        click(tour.btnStart);
        // String.valueOf turns a missing title into "null" instead of throwing, so the wait goes
        // on until the failure dialog shows.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Connection Failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change Wifi", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs what the click posted, so the pager has moved before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tour.viewPager.getCurrentItem());
        assertEquals("Done", tour.btnStart.getText().toString());
    }

    /** Page 0 → 1, then the Bluetooth-only connect screen for result; its Close button's result moves to page 2. */
    private static void toGunPage(WelcomeActivity tour) {
        assertEquals("Get Started", tour.btnStart.getText().toString());
        click(tour.btnStart);
        assertEquals(1, tour.viewPager.getCurrentItem());
        assertEquals("Connect", tour.btnStart.getText().toString());

        click(tour.btnStart);
        // The Connect click started an activity for result, and request code 0 is the one the tour
        // answers by moving to page 2.
        ShadowActivity.IntentForResult request = shadowOf(tour).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        DeviceConnectActivity connect = Robolectric.buildActivity(DeviceConnectActivity.class, request.intent).setup().get();
        assertEquals(View.GONE, connect.findViewById(R.id.layout_drench).getVisibility());
        connect.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connect.isFinishing());
        // Robolectric does not deliver results by itself. receiveResult passes the finished
        // connect screen's result code and data back to the tour.
        shadowOf(tour).receiveResult(request.intent, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
        assertEquals(2, tour.viewPager.getCurrentItem());
        assertEquals("Connect", tour.btnStart.getText().toString());
    }
}
