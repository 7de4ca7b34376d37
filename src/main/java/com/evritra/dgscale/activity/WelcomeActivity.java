/*
 * Runs a four-page quick tour in which one button's label and action follow the current pager
 * page. onClickStart moves from page 0 to page 1, opens Bluetooth device connection on page 1, and
 * connects to the gun on page 2. On page 3 it opens HomeActivity and finishes. Every later page
 * change, by swipe or by setCurrentItem, reaches updateButton through the page-change listener. A
 * gun connection attempt puts a one-shot listener on the shared GunClient, then either jumps to
 * page 3 or shows a dialog offering wifi settings or a skip.
 */
package com.evritra.dgscale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradevex.base.BaseActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.evritra.dgscale.GunClient;
import com.evritra.dgscale.Model.MachineManager;
import com.evritra.dgscale.R;

public class WelcomeActivity extends BaseActivity {

    /**
     * These three fields are set by the view binder before use and cleared on unbind.
     */
    ViewPager viewPager;
    SmartTabLayout viewPagerTab;
    TextView btnStart;

    /**
     * Matched against requestCode in onActivityResult: a scale result moves to page 2 and a drench
     * result moves to page 3.
     */
    int REQUEST_CODE_CONNECT_SCALE = 0;
    int REQUEST_CODE_CONNECT_DRENCH = 1;

    @Override
    protected int getLayoutResource() {
        // This layout must contain viewpager, viewpagertab and btn_start, because the binder
        // requires all three.
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        // viewPager and viewPagerTab must already be bound here, or setupTabHost fails on a null
        // reference.
        setupTabHost();
    }

    private void setupTabHost() {
        QuickTourViewAdapter adapter = new QuickTourViewAdapter();
        viewPager.setAdapter(adapter);
        // The adapter is set first because the tab strip builds its tabs from the pager's adapter.
        viewPagerTab.setViewPager(viewPager);
        // The listener is added after the adapter, so no selection event fires for the first page
        // and updateButton is not called for it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * getCount is 4, so pages 0 to 3 each have a label, and pages 1 and 2 share the connect label.
     */
    void updateButton(){
        switch (viewPager.getCurrentItem()) {
            case 0:
                btnStart.setText(R.string.get_started_label);
            break;
            case 1:
            case  2:
                btnStart.setText(R.string.connect_label);
            break;
            case 3:
                btnStart.setText(R.string.done_label);
            break;
        }
    }

    /**
     * Each page is inflated fresh on demand and removed on destroy. The page view itself is the
     * key object, which is why isViewFromObject compares identity.
     */
    public class QuickTourViewAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v =null;
            // Position 2 shows fragment_welcome_4, and position 3 falls to the default,
            // fragment_welcome_3.
            switch (position) {
                case 0:
                    v = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.fragment_welcome_1, container, false);

                    break;
                case 1:
                    v = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.fragment_welcome_2, container, false);

                    break;
                case 2:
                    v = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.fragment_welcome_4, container, false);

                    break;
                default:
                    v = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.fragment_welcome_3, container, false);

            }
            // Inflating with attachToRoot false and then calling addView keeps to the PagerAdapter
            // contract that instantiateItem adds the page to the container.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Empty titles leave the tab strip without text labels.
            return "";
        }
    }


    /**
     * On pages 1 and 2 the button never moves the pager itself. The page advances only when a
     * connection reports back, through onActivityResult or the gun listener.
     */
    public void onClickStart() {
        switch (viewPager.getCurrentItem()) {
            case 0:
                viewPager.setCurrentItem(1);
            break;
            case 1:
                DeviceConnectActivity.openBluetoothOnly(this);
            break;
            case 2:
                connectToGun();
            break;
            case 3:
                Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                // SINGLE_TOP with CLEAR_TOP removes activities above an existing HomeActivity and
                // hands it this intent instead of creating a new instance. finish then drops the
                // tour from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            break;
        }
    }

    private void connectToGun() {
        GunClient gunClient = MachineManager.getsInstance().getGunClient();
        // Only connect when the gun client is idle
        if (gunClient.getState() != GunClient.STATE_NONE) {
            return;
        }
        // Each of the three callbacks below hides this loading indicator again.
        showLoading();
        gunClient.setConnectionListener(new GunClient.ConnectionListener() {
            @Override
            public void onConnected() {
                hideLoading();
                // Clearing the listener after each outcome stops later events on the shared client
                // from reaching this screen.
                gunClient.setConnectionListener(null);
                viewPager.setCurrentItem(3);
            }

            @Override
            public void onConnectFailed() {
                hideLoading();
                shoConnectGunFailed();
                gunClient.setConnectionListener(null);
            }

            @Override
            public void onConnectionClose() {
                hideLoading();
                shoConnectGunFailed();
                gunClient.setConnectionListener(null);
            }
        });
        // The listener is installed before connecting so that an outcome reported at once is not
        // missed.
        gunClient.connectToGun();
    }

    /**
     * Neither button retries. After picking a network in the system wifi screen, the user stays on
     * page 2 and taps the button again, while skip goes straight to page 3.
     */
    private void shoConnectGunFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.welcome_connect_fail);
        builder.setMessage(R.string.welcom_connect_fail_message);
        builder.setPositiveButton(R.string.change_wifi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK));
            }
        });
        builder.setNegativeButton(R.string.skip_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewPager.setCurrentItem(3);
            }
        });

        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK moves the pager. A cancelled or failed result leaves the current page
        // showing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CONNECT_SCALE) {
                viewPager.setCurrentItem(2);

            } else if (requestCode == REQUEST_CODE_CONNECT_DRENCH) {
                viewPager.setCurrentItem(3);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
