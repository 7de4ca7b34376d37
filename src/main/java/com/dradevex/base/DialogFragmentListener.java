/*
 * Callbacks for a dialog's positive button, cancel and dismiss.
 */
package com.dradevex.base;

public interface DialogFragmentListener {
    void onPositiveButtonClicked(int requestCode);

    void onCancel(int requestCode);

    void onDismiss();
}
