/*
 * Main menu screen. It builds a seven-row list whose positions match the ITEM_ constants and
 * starts the matching screen when a row is tapped. On every resume, if the checkSubscription
 * resource flag is on and DataHolder reports at least two launches, it creates a billing client
 * through PurchaseHelper. Only once that client reports it is created does it check the purchase
 * state. When nothing is purchased, a dialog that cannot be dismissed offers just Subscribe or
 * Exit.
 */
package com.evritra.dgscale.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradevex.base.BaseActivity;
import com.dradevex.base.menu.MenuListAdapter;
import com.dradevex.base.menu.MyMenuItem;
import com.evritra.dgscale.R;
import com.evritra.dgscale.data.DataHolder;
import com.evritra.dgscale.firmware.Activity_Firmware;
import com.evritra.dgscale.helper.PurchaseHelper;

public class HomeActivity extends BaseActivity {
    String TAG = HomeActivity.class.getSimpleName();

    /**
     * These are row positions. They must stay in the same order as the addItem calls in setupMenu,
     * because handleMenuClick and the separator rule compare them with the clicked or bound
     * position.
     */
    final int
            ITEM_NEW_SESSION = 0,
            ITEM_RESUME_SESSION = 1,
            ITEM_HISTORY = 2,
            ITEM_CONNECTED_DEVICE = 3,
            ITEM_SETTINGS = 4,
            ITEM_HELP = 5,
            ITEM_UPGRADE = 6;


    @Override
    protected void onResume() {
        super.onResume();

        if (getResources().getBoolean(R.bool.checkSubscription)) {
            // Any launch count below 2 skips billing entirely. From 2 on, every resume creates a
            // billing client again.
            if (DataHolder.getInstance().getAppLaunchCount() >= 2) {
                setupSubcription();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("abc", "onNewIntent: " + intent.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("abc", "onCreate: " + getIntent());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setupMenu();
    }

    /**
     * One helper per activity instance, shared by the client setup, the status check and the
     * Subscribe button.
     */
    PurchaseHelper purchaseHelper = new PurchaseHelper();

    void setupSubcription() {
        // onClientFailed and onSubscribed have empty bodies, so only a created client leads on to
        // the status check.
        purchaseHelper.createBillingClient(this, new PurchaseHelper.Listener() {
            @Override
            public void onClientFailed() {

            }

            @Override
            public void onClientCreated() {
                checkSupcriptionStatus();
            }

            @Override
            public void onSubscribed() {

            }
        });
    }

    /**
     * Runs from the billing callback after the client exists. checkPurchased is called twice, once
     * for the log and once for the decision.
     */
    void checkSupcriptionStatus() {
        Log.d("HomeActivity", "Supscription stauts: " + purchaseHelper.checkPurchased());
        if (!purchaseHelper.checkPurchased()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Subscription");
            builder.setMessage("You need to subscribe to continue using app, you will have 7 trial day before being charged. Subscription can be canceled at any time in Play Store App");
            // With cancelable off, back and outside taps cannot close the dialog, so the user must
            // pick one of the two buttons.
            builder.setCancelable(false);
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                }
            });
            builder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    purchaseHelper.subscribe(HomeActivity.this);
                }
            });
            builder.create().show();
        }
    }


    /**
     * Finds the list by id itself and tells the adapter which row layout and which icon and title
     * views to use.
     */
    void setupMenu() {
        ListView v_menuList = (ListView) findViewById(R.id.listview);
        MenuAdapter adapter = new MenuAdapter(this);
        adapter.setMenuItemResource(R.layout.view_menu_item, R.id.icon, R.id.title);

        v_menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleMenuClick(position);
            }
        });

        // Adding order defines the positions: New Session is 0 and Upgrade Drench Gun Firmware is
        // 6, matching the constants.
        adapter.addItem(new MyMenuItem("New Session", R.drawable.ic_new_session));
        adapter.addItem(new MyMenuItem("Resume Session", R.drawable.ic_resume));
        adapter.addItem(new MyMenuItem("History", R.drawable.ic_history));
        adapter.addItem(new MyMenuItem("Connected Devices", R.drawable.ic_connected_device));
        adapter.addItem(new MyMenuItem("Settings", R.drawable.ic_settings));
        adapter.addItem(new MyMenuItem("Help", R.drawable.ic_help));
        adapter.addItem(new MyMenuItem("Upgrade Drench Gun Firmware", R.drawable.ic_upgrade));

        v_menuList.setAdapter(adapter);
    }

    /**
     * Cases are listed out of numeric order but are matched by value. An index outside 0 to 6
     * starts nothing.
     */
    void handleMenuClick(int index) {
        switch (index) {
            case ITEM_NEW_SESSION:
                startActivity(new Intent(this, SessionActivity.class));
                break;
            case ITEM_HISTORY:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case ITEM_CONNECTED_DEVICE:
                startActivity(new Intent(this, DeviceConnectActivity.class));
                break;
            case ITEM_SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case ITEM_RESUME_SESSION:
                startActivity(new Intent(this, PendingSessionActivity.class));
                break;
            case ITEM_HELP:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case ITEM_UPGRADE:
                startActivity(new Intent(this, Activity_Firmware.class));
                break;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_home;
    }

    /**
     * Adds a per-row separator rule on top of the base menu adapter's binding.
     */
    class MenuAdapter extends MenuListAdapter {
        public MenuAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindDataForView(int position, View convertView) {
            super.bindDataForView(position, convertView);
            View separator = convertView.findViewById(R.id.separator);
            // Only the History row at position 2 shows its separator. Every other row hides it,
            // which also resets a recycled row that once showed it.
            if (position == ITEM_HISTORY) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }
        }
    }

}
