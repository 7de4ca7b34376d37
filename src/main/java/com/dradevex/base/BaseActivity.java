package com.dradevex.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Abstract base class for activity, which is the basic class to implement for all Activity
 */
public abstract class BaseActivity extends AppCompatActivity{
    /**
     * The handler for running thread
     */
    protected Handler mHandler = new Handler();

    /**
     * loading dialog
     */
    protected ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initActivity runs after super.onCreate, so the window exists before setContentView is
        // called.
        initActivity(savedInstanceState);
    }

    /**
     * @param savedInstanceState initialize activity, must call this method
     */
    protected void initActivity(Bundle savedInstanceState){
        setContentView(this.getLayoutResource());
        // Binding must follow setContentView, because the bound views are looked up in the content
        // view; initView comes after so bound fields are already set.
        ButterKnife.bind(this);
        initView(savedInstanceState);
    }

    /**
     * initialize the views required for activity
     * @param savedInstanceState
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * return layout resource
     * @return
     */
    protected abstract int getLayoutResource();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * show loading progress dialog
     */
    public void showLoading(){
        // The dialog is created only while the field is null, so repeated calls show one dialog
        // until hideLoading clears it.
        if (mLoadingDialog == null) {
            mLoadingDialog = ProgressDialog.show(this, "", getString(R.string.common_loading), true);
            mLoadingDialog.show();
        }
    }

    /**
     * hide loading progress dialog
     */
    public void hideLoading(){
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if dismiss throws, so the next showLoading always creates a fresh dialog.
        mLoadingDialog = null;
    }

    /**
     * shows alert dialog with error message with default title
     * @param message error message to be shown
     */
    public void showAlertDialog(String message){
        showAlertDialog(getString(R.string.common_error), message);
    }

    /***
     * shows alert dialog with error message with customized title
     * @param title
     * @param message
     */
    public void showAlertDialog(String title, String message){
        // A null or empty message falls back to the default error text; the title is passed on
        // unchanged.
        String displayErrorMsg = TextUtils.isEmpty(message) ? getString(R.string.common_error_message) : message;
        final String displayTitle = title;
        // Posted to the handler, which was created on the thread that built the activity, so the
        // dialog is shown there later. Any exception from show is swallowed and the alert is
        // dropped.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(displayTitle, displayErrorMsg, getString(R.string.common_ok));
                    alertDialog.show(getSupportFragmentManager(), alertDialog.getClass().getSimpleName());
                } catch (Exception e) {
                }
            }
        });
    }

    /***
     * shows alert dialog with error message with default title
     * @param message
     */
    public void showMessage(String message){
        final String displayErrorMsg = message;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passes a null title.
                    AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, displayErrorMsg, getString(R.string.common_ok));
                    alertDialog.show(getSupportFragmentManager(), alertDialog.getClass().getSimpleName());
                } catch (Exception e) {
                }
            }
        });

    }

    /***
     * @return getting activity's Handler
     */
    public Handler getHandler() {
        return mHandler;
    }
}
