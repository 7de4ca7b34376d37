package com.dradevex.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

/**
 * Abstract base class for fragment, which is the basic class to implement for all Fragments
 */
public abstract class BaseFragment extends Fragment {

    /***
     * Fragment root view
     */
    protected View mView;

    /***
     * The handler for running thread
     */
    protected Handler mHandler = new Handler();

    ProgressDialog mLoadingDialog;

    /***
     * return layout resource
     * @return
     */
    protected abstract int getLayoutResource();

    /***
     * Initialize the views required for the Fragment
     * getView() is available
     * @param savedInstanceState
     */
    protected abstract void initView(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view is inflated only on first creation. On later calls the kept mView is reused and
        // detached from its old parent, since a view can have only one parent.
        if (mView == null) {
            // mView is assigned in onViewCreated, which then calls initView
            View view = inflater.inflate(getLayoutResource(), container, false);
            ButterKnife.bind(this, view);
            return view;
        } else {
            if (mView.getParent() != null)
                ((ViewGroup) mView.getParent()).removeView(mView);
            ButterKnife.bind(this, mView);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs once per fragment instance; a reused view keeps its state and is not
        // initialized again.
        if (mView == null) {
            mView = getView();
            initView(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * show loading progress dialog
     */
    public void showLoading(){
        // A dialog is created only while none shows, so repeated calls show one dialog until
        // hideLoading dismisses it or the user cancels a cancelable one.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = ProgressDialog.show(getContext(), "", getString(R.string.common_loading), true);
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }

    public void showLoadingCancelable(String message, DialogInterface.OnDismissListener listener) {
        String loadingText;
        // A null or empty message falls back to the default loading text.
        if (TextUtils.isEmpty(message))
            loadingText = getString(R.string.common_loading);
        else
            loadingText = message;
        // A dialog already showing is dismissed first, so hideLoading always reaches the one shown.
        hideLoading();
        mLoadingDialog = ProgressDialog.show(getContext(), "", loadingText, true);
        mLoadingDialog.setCancelable(true);
        // The listener fires on every dismiss, whether the user cancels or hideLoading is called.
        mLoadingDialog.setOnDismissListener(listener);
        if (!mLoadingDialog.isShowing()) {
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
            String displayErrorMsg = TextUtils.isEmpty(message) ? getString(R.string.common_error_message) : message;
            // Both an empty title and an empty message are replaced with defaults.
            final String displayTitle = TextUtils.isEmpty(title) ? getString(R.string.common_error) : title;
            final String displayErrorMsgFinal = displayErrorMsg;
            // If the fragment is detached before the runnable runs, getActivity() returns null;
            // the exception is swallowed and the alert is dropped.
            getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(displayTitle, displayErrorMsgFinal, getString(R.string.common_ok));
                    alertDialog.show(getActivity().getSupportFragmentManager(), alertDialog.getClass().getSimpleName());
                } catch (Exception e) {
                }
            }
        });
    }

    /***
     * shows alert dialog with error message with default title string, title = ""
     * @param message
     */
    public void showMessage(String message){
        showMessage("", message);
    }

    /***
     * shows alert dialog with error message with with customized title
     * @param title
     * @param message
     */
    public void showMessage(String title, String message){
        // Shown immediately rather than posted, so this must be called on the main thread.
        try {
            AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(title, message, getString(R.string.common_ok));
            alertDialog.show(getActivity().getSupportFragmentManager(), alertDialog.getClass().getSimpleName());
        } catch (Exception e) {
        }
    }

    /***
     * shows alert dialog with error message with with customized title and button text
     * @param title
     * @param message
     * @param buttonName
     */
    public void showMessage(String title, String message, String buttonName){
        try {
            AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(title, message, buttonName);
            alertDialog.show(getActivity().getSupportFragmentManager(), alertDialog.getClass().getSimpleName());
        } catch (Exception e) {
        }
    }

    /***
     * @return getting activity's Handler
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Default does nothing; subclasses override to handle back presses.
     */
    public void onBackButtonClick() {
    }
}
