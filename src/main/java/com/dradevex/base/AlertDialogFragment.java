/*
 * Builds a one-button alert from three strings carried in the fragment's arguments Bundle, so the
 * dialog can be rebuilt from them whenever the fragment is recreated.
 */
package com.dradevex.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * An alert with an optional title, a message and one button that closes it.
 */
public class AlertDialogFragment extends DialogFragment {
    static final String ARG_TITLE = "title";
    static final String ARG_MESSAGE = "message";
    static final String ARG_BUTTON = "button";

    public static AlertDialogFragment newInstance(String title, String message, String buttonText) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_BUTTON, buttonText);
        // The strings go into the arguments rather than into fields because the framework
        // recreates a fragment with its no-argument constructor and restores only its arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_BUTTON), null)
                .create();
    }
}
