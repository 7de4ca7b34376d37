/*
 * Decides where the app goes at launch. initView first handles an exit request made by exitApp,
 * then checks coarse location permission. It asks for the permission if needed and continues from
 * onRequestPermissionsResult. Whether or not the permission is granted, processNext opens
 * WelcomeActivity on a first launch or HomeActivity otherwise, and the splash then finishes.
 * AppLog.getInstance is called only when the permission is held.
 */
package com.evritra.dgscale.activity;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.dradevex.base.BaseActivity;
import com.evritra.dgscale.AppLog;
import com.evritra.dgscale.R;
import com.evritra.dgscale.data.DataHolder;

public class SplashActivity extends BaseActivity  {

    int REQUEST_CODE_UPGRADE_APP = 0, REQUEST_CODE_RESOLVE_GOOGLE_SERVICE = 1;
    /**
     * The new-task and clear flags start the splash in a fresh task over a cleared one, and the
     * "EXIT" extra makes it finish at once.
     */
    public static void exitApp(Service service){
        Intent intent = new Intent(service, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXIT", true);
        service.startActivity(intent);
    }

    boolean versionChecked = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // exitApp has cleared the task, so closing the splash too ends the app.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        checkLocationPermission();

    }

    void checkLocationPermission(){
        // When the permission is missing it is requested with code 0, and the flow continues in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        } else {
            processNext();
            AppLog.getInstance();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request (empty grantResults) still moves on; only AppLog is
        // skipped.
        if(requestCode == 0){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLog.getInstance();
            }
            processNext();
        }
    }

    void processNext(){
        // After a 10 ms delay the next screen is started, and the splash finishes so Back does not
        // return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DataHolder.getInstance().isFirstTimeLauch()) {
                    startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                }
                else {
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);

                    startActivity(intent);

                }
                finish();
            }
        }, 10);
    }
    @Override
    public int getLayoutResource(){
        return R.layout.activity_splash;
    }
}
