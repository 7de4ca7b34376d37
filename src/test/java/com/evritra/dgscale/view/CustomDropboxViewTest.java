/*
 * A CustomDropboxView is built in a plain activity with an empty attribute set. The test sets
 * options twice, opens the list with the dropdown and picks a row, then checks the list size, the
 * list height, the visibility, the shown text and the listener.
 */
package com.evritra.dgscale.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.dgscale.AppTestBase;
import com.evritra.dgscale.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomDropboxViewTest extends AppTestBase {
    @Test
    public void optionsFillTheListAndAPickedRowIsShownAndTold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDropboxView dropbox = new CustomDropboxView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(dropbox);
        List<View> told = new ArrayList<>();
        // The listener keeps only selection callbacks.
        dropbox.setListener((item, isSelected) -> {
            if (isSelected) told.add(item);
        });
        ListView list = dropbox.findViewById(R.id.listview);
        dropbox.setOptions(Arrays.asList("Scale A", "Scale B"));
        // The height after two options is kept to show that three options make the list taller.
        int twoRowsHigh = list.getLayoutParams().height;
        dropbox.setOptions(Arrays.asList("Scale C", "Scale D", "Scale E"));
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(twoRowsHigh > 0 && list.getLayoutParams().height > twoRowsHigh);
        // The list stays hidden until the dropdown view is clicked.
        assertEquals(View.GONE, list.getVisibility());
        dropbox.findViewById(R.id.dropdown).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        View row = list.getAdapter().getView(1, null, list);
        // Picking position 1 selects "Scale D": it becomes the selected index and the shown text,
        // and the listener gets that row view.
        list.performItemClick(row, 1, 1);
        assertEquals(1, dropbox.getSelectedIndex());
        assertEquals("Scale D", ((TextView) dropbox.findViewById(R.id.textview)).getText().toString());
        assertEquals(Arrays.asList(row), told);
    }
}
