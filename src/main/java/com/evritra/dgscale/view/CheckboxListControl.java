/*
 * Makes a set of checkboxes behave as a single-choice group. The constructor looks up each id,
 * registers itself as the change listener and checks the first box. When the user taps a box,
 * onCheckedChanged checks only that box and reports its index to the listener. selectIndex does
 * the same from code but does not notify the listener.
 */
package com.evritra.dgscale.view;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

public class CheckboxListControl implements CompoundButton.OnCheckedChangeListener {
    List<CheckBox> checkboxList;
    /**
     * Position in checkboxList of the checked box. The constructor sets it to 0, and with no ids
     * the call to selectIndex(0) throws IndexOutOfBoundsException.
     */
    int selectedIndex = -1;
    Listener listener;

    public CheckboxListControl(Activity activity, int... ids) {
        checkboxList = new ArrayList<>();
        for (int id : ids) {
            CheckBox checkBox = activity.findViewById(id);
            checkboxList.add(checkBox);
            checkBox.setOnCheckedChangeListener(this);
        }
        selectIndex(0);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The setChecked calls below run this method again, but the button is not pressed then, so
        // those calls return here instead of recursing or notifying the listener again.
        if (!buttonView.isPressed()) { // was check called from java code
            return;
        }
        selectedIndex = checkboxList.indexOf(buttonView);
        for (CheckBox checkBox : checkboxList) {
            if (checkBox == buttonView){
                // Checking the tapped box again means that tapping a box that is already checked
                // leaves it checked, so the group never ends up with none selected.
                checkBox.setChecked(true);
            }
            else {
                checkBox.setChecked(false);
            }
        }
        if (listener != null) {
            listener.onSelectCheckbox(selectedIndex);
        }
    }

    /**
     * The index must be within checkboxList or get throws; the listener is not called.
     */
    public void selectIndex(int index) {
        selectedIndex = index;
        CheckBox check = checkboxList.get(index);
            for (CheckBox checkBox : checkboxList) {
                if (check == checkBox)
                    checkBox.setChecked(true);
                else {
                    checkBox.setChecked(false);
                }
            }
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }
    public interface Listener {
        void onSelectCheckbox(int index);
    }
}
