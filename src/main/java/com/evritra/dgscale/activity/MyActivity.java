/*
 * Base class for the app's screens, adding a shared title bar on top of BaseActivity. The bar has
 * a back button that finishes the screen unless a subclass overrides showBackButton to return
 * false, an optional right image button, and a title setter. onCreate looks up btn_left after
 * super.onCreate, so the layout set up there must contain it. On each resume the activity
 * registers itself with MyApplication as the current activity.
 */
package com.evritra.dgscale.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevex.base.BaseActivity;
import com.evritra.dgscale.MyApplication;
import com.evritra.dgscale.R;

public abstract class MyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (showBackButton()) {
            findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            findViewById(R.id.btn_left).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the most recently resumed screen is the one recorded.
        MyApplication.getInstance().setCurrentActivity(this);
    }

    /**
     * Sets the image, shows the button and replaces its click listener. It can be called again to
     * change the button.
     */
    protected void setRightButton(int imageId, View.OnClickListener clickListener) {
        ((ImageView) findViewById(R.id.img_right)).setImageResource(imageId);
        findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_right).setOnClickListener(clickListener);
    }

    void setTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    protected boolean showBackButton() {
        return true;
    }
}
