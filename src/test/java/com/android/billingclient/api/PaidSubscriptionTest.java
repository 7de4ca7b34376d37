/*
 * Checks that a user who owns the monthly subscription sees no alert dialog when the home screen
 * opens on a later launch.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evritra.dgscale.AppTestBase;
import com.evritra.dgscale.activity.HomeActivity;
import com.evritra.dgscale.data.DataHolder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The only place the billing stand-in is made paid: a test-only purchase of the monthly subscription. */
public class PaidSubscriptionTest extends AppTestBase {
    @After
    public void clearPurchases() {
        // ownedPurchases is static, so it is emptied after each test to keep later tests
        // unsubscribed.
        BillingClient.ownedPurchases.clear();
    }

    @Test
    public void subscribedUserSeesNoDialogOnSecondLaunch() {
        BillingClient.ownedPurchases.add(new Purchase("subscription_monthly", System.currentTimeMillis()));
        // Adds one launch on top of the one counted when the application started.
        DataHolder.getInstance().intcreaseAppLaunchCount();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Runs the tasks posted to the main looper, so a dialog posted during start-up would
        // already exist before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
