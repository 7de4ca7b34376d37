/*
 * Drives the new-session form and the product list and editor through the real activities and the
 * Room database, and holds the static helpers that the other activity tests import. The helpers
 * idle the main looper after clicks and before reading rows or alerts, so that work the screens
 * post has landed before any assertion runs. Product picking follows the app's start-for-result
 * path: the form's request intent is replayed into a ProductListActivity, and that list's result
 * is fed back into the form.
 */
package com.evritra.dgscale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.evritra.dgscale.AppTestBase;
import com.evritra.dgscale.Constants;
import com.evritra.dgscale.Model.Product;
import com.evritra.dgscale.Model.Session;
import com.evritra.dgscale.R;
import com.evritra.dgscale.data.DataHolder;
import com.evritra.dgscale.database.AppDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** J4 new session form and J5 products, through the real screens and the Room database. */
public class SessionFormTest extends AppTestBase {

    @Test
    public void newSessionFromHomeIsStoredAsCurrentAndOpensDosing() throws Exception {
        // Set before the form opens so the stored session carries the imperial unit type.
        DataHolder.getInstance().setUnitType(Constants.UNIT_TYPE_IMPERIAL);
        SessionActivity form = startFromHome(0);

        assertEquals("New Session", text(form, R.id.tv_title));
        click(form.findViewById(R.id.input_date));
        // The day picked here fills the date field in year/month/day form.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, 15);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2024/03/15", text(form, R.id.input_date));

        type(form, R.id.input_name, "Lambs");
        // Choosing the pour-on type is what stores the machine type as Pour On below.
        tap(form.findViewById(R.id.checkbox_type_pour_on));
        type(form, R.id.input_product_name, "Wormex");
        type(form, R.id.input_calculated_dose, "10");
        type(form, R.id.input_calculated_weight, "100");
        click(form.findViewById(R.id.btn_start));

        // The stored row carries each field from the form; the created date is compared only down
        // to the day.
        Session stored = AppDatabase.getAppDatabase().sessionDao().getAll().get(0);
        assertEquals("Lambs", stored.getName());
        assertEquals("Pour On", stored.getMachineType());
        assertEquals("Wormex", stored.getProductName());
        assertFalse(stored.isFixedDose());
        assertEquals(10, stored.getCalculatedDoseAmount(), 0);
        assertEquals(100, stored.getCalculatedDoseWeightt(), 0);
        assertEquals(Constants.UNIT_TYPE_IMPERIAL, stored.getUnitType());
        assertEquals("2024-03-15", new SimpleDateFormat("yyyy-MM-dd").format(stored.getCreatedDate()));
        assertEquals(stored.id, DataHolder.getInstance().getCurrentSession().id);

        // Starting finishes the form and hands over to the dosing screen, titled with the session
        // name.
        assertTrue(form.isFinishing());
        MainActivity main = startNext(form);
        assertEquals("Session: Lambs", text(main, R.id.tv_title));
    }

    @Test
    public void missingNameDoseOrWeightShowsItsMessageAndStoresNothing() {
        SessionActivity form = Robolectric.buildActivity(SessionActivity.class).setup().get();
        // Validation reports only the first missing field per click, in the order name, then dose,
        // then weight.
        click(form.findViewById(R.id.btn_start));
        assertEquals("Session name is required", lastMessage());

        type(form, R.id.input_name, "Lambs");
        click(form.findViewById(R.id.btn_start));
        assertEquals("Dose value is required", lastMessage());

        type(form, R.id.input_calculated_dose, "10");
        click(form.findViewById(R.id.btn_start));
        assertEquals("Weight value is required", lastMessage());

        // Switching to fixed dose shows its own input, and the weight check gives way to a
        // dose-amount check; a lone "." counts as missing, not as zero.
        tap(form.findViewById(R.id.checkbox_fixed_dose));
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_fixed_input).getVisibility());
        click(form.findViewById(R.id.btn_start));
        assertEquals("Dose amount is required", lastMessage());
        type(form, R.id.input_fixed_dose, ".");
        click(form.findViewById(R.id.btn_start));
        assertEquals("Dose amount is required", lastMessage());

        // None of the failed attempts stored a session or moved on to another screen.
        assertTrue(AppDatabase.getAppDatabase().sessionDao().getAll().isEmpty());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void productCreatedEditedAndPickedFillsTheFormThenDeletes() throws Exception {
        SessionActivity form = Robolectric.buildActivity(SessionActivity.class).setup().get();
        click(form.findViewById(R.id.btn_select_product));
        // The select-product button starts the list for a result; building the list from that same
        // intent gives it the extras it gets in the app.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        ActivityController<ProductListActivity> list = Robolectric.buildActivity(ProductListActivity.class, request.intent).setup();
        ListView rows = list.get().findViewById(R.id.listview);
        assertEquals(0, rows.getAdapter().getCount());

        // create, with the empty-name mistake first
        click(list.get().findViewById(R.id.btn_create));
        EditProductActivity editor = startNext(list.get());
        // An empty name is refused before anything is stored; the fixed-dose amount then goes
        // through the same "." check as on the session form.
        click(editor.findViewById(R.id.btn_start));
        assertEquals("Product name is required", lastMessage());
        assertTrue(AppDatabase.getAppDatabase().productDao().getAll().isEmpty());
        type(editor, R.id.input_name, "Wormex");
        type(editor, R.id.input_batch_number, "B7");
        type(editor, R.id.input_drench_per_litre, "250");
        tap(editor.findViewById(R.id.checkbox_type_injection));
        tap(editor.findViewById(R.id.checkbox_fixed_dose));
        type(editor, R.id.input_fixed_dose, ".");
        click(editor.findViewById(R.id.btn_start));
        assertEquals("Dose amount is required", lastMessage());
        type(editor, R.id.input_fixed_dose, "12.5");
        click(editor.findViewById(R.id.btn_start));
        assertTrue(editor.isFinishing());
        // The new product keeps the Injection type and the fixed dose of 12.5.
        Product created = AppDatabase.getAppDatabase().productDao().getAll().get(0);
        assertEquals("Injection", created.getMachineType());
        assertTrue(created.isFixedDose());
        assertEquals(12.5, created.getFixedDoseAmount(), 0);

        // edit: the editor opens filled, and the change updates the same row
        list.pause().resume();
        assertEquals(1, rows.getAdapter().getCount());
        click(row(rows, 0).findViewById(R.id.btn_edit));
        editor = startNext(list.get());
        assertEquals("Edit Product", text(editor, R.id.tv_title));
        assertEquals("Wormex", text(editor, R.id.input_name));
        assertEquals("12.5", text(editor, R.id.input_fixed_dose));
        type(editor, R.id.input_name, "Wormex Plus");
        // Switching the product to calculated dose clears its fixed-dose flag, and the same id is
        // updated rather than a second row inserted.
        tap(editor.findViewById(R.id.checkbox_calculated_dose));
        type(editor, R.id.input_calculated_dose, "5");
        type(editor, R.id.input_calculated_weight, "50");
        click(editor.findViewById(R.id.btn_start));
        List<Product> products = AppDatabase.getAppDatabase().productDao().getAll();
        assertEquals(1, products.size());
        assertEquals(created.id, products.get(0).id);
        assertEquals("Wormex Plus", products.get(0).getName());
        assertFalse(products.get(0).isFixedDose());

        // pick: the row goes back to the session form as its result
        list.pause().resume();
        // Tapping the row body, not its edit button, finishes the list with RESULT_OK and the
        // picked product in the result intent, which receiveResult hands to the form the way the
        // app would deliver it.
        click(row(rows, 0).findViewById(R.id.container));
        assertTrue(list.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
        assertEquals("Wormex Plus", text(form, R.id.input_product_name));
        assertEquals("B7", text(form, R.id.input_batch_number));
        assertEquals("250", text(form, R.id.input_drench_per_litre));
        // The stored doubles come back as "5.0" and "50.0", and the form switches to its
        // calculated-dose inputs.
        assertEquals("5.0", text(form, R.id.input_calculated_dose));
        assertEquals("50.0", text(form, R.id.input_calculated_weight));
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_calculated_input).getVisibility());
        type(form, R.id.input_name, "Ewes");
        click(form.findViewById(R.id.btn_start));
        // A session created from the picked product takes the product's Injection machine type.
        assertEquals("Injection", AppDatabase.getAppDatabase().sessionDao().getAll().get(0).getMachineType());

        // delete: nothing goes until the dialog's Delete
        list = Robolectric.buildActivity(ProductListActivity.class).setup();
        click(row((ListView) list.get().findViewById(R.id.listview), 0).findViewById(R.id.btn_edit));
        editor = startNext(list.get());
        click(editor.findViewById(R.id.btn_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertEquals(1, AppDatabase.getAppDatabase().productDao().getAll().size());
        click(editor.findViewById(R.id.btn_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertTrue(AppDatabase.getAppDatabase().productDao().getAll().isEmpty());
        assertTrue(editor.isFinishing());
    }

    static <T extends Activity> T startFromHome(int menuRow) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ListView) home.findViewById(R.id.listview)).performItemClick(null, menuRow, menuRow);
        return startNext(home);
    }

    static View row(ListView list, int position) {
        // Idles first so data the screen posted has reached the adapter, then inflates a fresh row
        // from it, which works whether or not the list has been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getView(position, null, list);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        // Searching from the content root lets the View overload serve both activities and list
        // rows.
        return text(activity.findViewById(android.R.id.content), id);
    }

    public static String text(View root, int id) {
        // Buttons and EditTexts are TextViews too, so this reads labels and typed input alike.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A click, then the frame that lets ButterKnife's debouncing take the next one. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap: the view is pressed while it clicks, as CheckboxListControl expects. */
    static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the last alert that BaseActivity.showMessage posted. */
    static String lastMessage() {
        // Idles so the alert posted by the last click is showing, then reads the message text of
        // the most recent dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
