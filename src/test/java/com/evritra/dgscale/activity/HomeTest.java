/*
 * Checks the home screen: every one of the seven menu rows shows an icon and opens its own screen.
 * It also checks that no subscription check runs on first launch, that one shows on a later
 * launch, and that it comes back after a purchase flow that bought nothing.
 */
package com.evritra.dgscale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.dgscale.AppTestBase;
import com.evritra.dgscale.R;
import com.evritra.dgscale.data.DataHolder;
import com.evritra.dgscale.firmware.Activity_Firmware;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTestBase {
    @Test
    public void rowsShowIconsAndOpenTheirScreens() throws Exception {
        // Listed in menu order, so position i must open screens[i]; the row's title text serves as
        // the failure message.
        Class<?>[] screens = {SessionActivity.class, PendingSessionActivity.class, HistoryActivity.class,
                DeviceConnectActivity.class, SettingsActivity.class, HelpActivity.class, Activity_Firmware.class};
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.listview);
        for (int i = 0; i < screens.length; i++) {
            // getView with no convert view inflates a fresh row, so the icon check does not depend
            // on the list having been laid out.
            View row = menu.getAdapter().getView(i, null, menu);
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
            menu.performItemClick(row, i, i);
            Activity screen = startNext(home);
            assertEquals(((TextView) row.findViewById(R.id.title)).getText().toString(), screens[i], screen.getClass());
        }
    }

    @Test
    public void secondLaunchUnpaidShowsSubscriptionDialogWhoseFlowEndsWithoutPurchase() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Idling runs whatever the launch posted to the main looper, which is where the dialog
        // would be shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("first launch: no check", ShadowAlertDialog.getLatestAlertDialog());

        // Raising the launch count makes the next HomeActivity a second launch, which triggers the
        // check.
        DataHolder.getInstance().intcreaseAppLaunchCount();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Subscription", shadowOf(dialog).getTitle().toString());
        // It cannot be dismissed by back or by touching outside.
        assertFalse(shadowOf(dialog).isCancelable());

        // The positive button starts the purchase flow; the home screen must stay open once the
        // dialog closes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.get().isFinishing());

        // Pausing and resuming runs the check again, and since nothing was bought a new dialog
        // shows.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("the flow bought nothing: the check stands", dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
