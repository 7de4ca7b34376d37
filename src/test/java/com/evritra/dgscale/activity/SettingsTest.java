/*
 * Checks the settings list and its choice dialogs: rows show the stored values, and each dialog
 * marks the current option with the selected radio icon. In a dialog Cancel discards a change,
 * while OK stores it in DataHolder and refreshes the row. The chosen date format also reaches
 * DateTimeHelper.formatDate.
 */
package com.evritra.dgscale.activity;

import static com.evritra.dgscale.activity.SessionFormTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.dgscale.AppTestBase;
import com.evritra.dgscale.R;
import com.evritra.dgscale.data.DataHolder;
import com.evritra.dgscale.helper.DateTimeHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.GregorianCalendar;

public class SettingsTest extends AppTestBase {
    @Test
    public void dateFormatChoiceIsMarkedStoredShownAndReachesFormatDate() {
        // Calendar months count from zero, so 11 is December; the default format type 0 gives
        // day/month/year.
        Date christmas = new GregorianCalendar(2020, 11, 25).getTime();
        assertEquals("25/12/2020", DateTimeHelper.formatDate(christmas));
        ListView rows = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.listview);
        assertEquals("DD/MM/YYYY", text(rows.getChildAt(0), R.id.tv_description));

        Dialog dialog = open(rows, 0);
        assertEquals("Date Format", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ListView options = dialog.findViewById(R.id.listview);
        assertMarked(options, 0);
        // Marking option 1 moves the radio icon at once but stores nothing yet.
        options.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertMarked(options, 1);
        // Cancel closes without saving, so the format type is still 0.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, DataHolder.getInstance().getDateFormatType());

        dialog = open(rows, 0);
        options = dialog.findViewById(R.id.listview);
        assertMarked(options, 0);
        options.getChildAt(1).performClick();
        // OK stores type 1, which refreshes the row's description and switches formatDate to
        // month/day/year.
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, DataHolder.getInstance().getDateFormatType());
        assertEquals("MM/DD/YYYY", text(rows.getChildAt(0), R.id.tv_description));
        assertEquals("12/25/2020", DateTimeHelper.formatDate(christmas));
    }

    @Test
    public void rowsShowStoredValuesAndSoundChoiceMapsNoToDisabled() {
        // Stored values are set before the screen is built so its rows show them.
        DataHolder.getInstance().setUnitType(1);
        DataHolder.getInstance().setBrand(3);
        ListView rows = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.listview);
        assertEquals("Imperial", text(rows.getChildAt(1), R.id.tv_description));
        assertEquals("Gallagher", text(rows.getChildAt(2), R.id.tv_description));
        assertEquals("Enable Sound", text(rows.getChildAt(3), R.id.tv_name));
        assertEquals("Yes", text(rows.getChildAt(3), R.id.tv_description));

        Dialog dialog = open(rows, 3);
        ListView options = dialog.findViewById(R.id.listview);
        assertMarked(options, 0);
        // Option 1 is No, which turns sound off; reopening the dialog then marks option 1.
        options.getChildAt(1).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DataHolder.getInstance().isSoundEnable());
        assertEquals("No", text(rows.getChildAt(3), R.id.tv_description));
        assertMarked(open(rows, 3).findViewById(R.id.listview), 1);
    }

    /** Taps a settings row and returns the list dialog it shows. */
    private static Dialog open(ListView rows, int row) {
        // Passes the row's child view and position as a real tap would, then idles so the dialog
        // is showing.
        rows.performItemClick(rows.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void assertMarked(ListView options, int selected) {
        // Every option must be laid out as a child, so the loop below checks all of them.
        assertEquals(options.getAdapter().getCount(), options.getChildCount());
        for (int i = 0; i < options.getChildCount(); i++) {
            ImageView icon = options.getChildAt(i).findViewById(R.id.icon);
            // The drawable's source resource id tells the selected radio icon from the normal one.
            assertEquals("option " + i, i == selected ? R.drawable.icon_radio_selected : R.drawable.icon_radio_normal,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
