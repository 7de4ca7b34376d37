/*
 * Drives the pending-session, history, session-detail and session-info screens end to end under
 * Robolectric. Sessions and doses are seeded straight through the Room DAOs with the store, dose
 * and at helpers, and the tests then check both what the screens show and what the database holds
 * afterwards. Screens are either reached from the home menu through startFromHome or built
 * directly, and each hop to the next screen goes through startNext. Row and text lookups come from
 * SessionFormTest. A session with isFinish 0 is pending and one with 1 is finished, which is how
 * the two lists split them.
 */
package com.evritra.dgscale.activity;

import static com.evritra.dgscale.activity.SessionFormTest.click;
import static com.evritra.dgscale.activity.SessionFormTest.row;
import static com.evritra.dgscale.activity.SessionFormTest.startFromHome;
import static com.evritra.dgscale.activity.SessionFormTest.text;
import static com.evritra.dgscale.activity.SessionFormTest.type;
import static com.evritra.dgscale.Constants.UNIT_TYPE_IMPERIAL;
import static com.evritra.dgscale.Constants.UNIT_TYPE_METRIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.evritra.dgscale.AppTestBase;
import com.evritra.dgscale.Model.Dose;
import com.evritra.dgscale.Model.KeyValueItem;
import com.evritra.dgscale.Model.Session;
import com.evritra.dgscale.R;
import com.evritra.dgscale.data.DataHolder;
import com.evritra.dgscale.database.AppDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** J7 resume a pending session, J8 history, session detail and export, J9 session info. */
public class HistoryTest extends AppTestBase {

    @Test
    public void pendingSessionShowsItsLastEntryResumesAndIsUpdated() throws Exception {
        Session spring = store("Spring", 0, UNIT_TYPE_METRIC, at(10, 8, 0));
        // Created on day 10 but given a last dose time on day 20, so the row's Last entry text
        // shows the list reads the last dose time, not the creation date; the update is needed
        // because store has already inserted the row.
        spring.setLastDoseTime(at(20, 14, 45));
        AppDatabase.getAppDatabase().sessionDao().update(spring);
        // Doses of 4 and 6 ml give the dose count of 2 and the 10.0 ml used total checked on the
        // resume form.
        dose(spring, "T1", 40, 4, at(20, 14, 40));
        dose(spring, "T2", 60, 6, at(20, 14, 45));
        // A finished session, which must not appear among the pending ones, hence the single row
        // expected below.
        store("Done", 1, UNIT_TYPE_METRIC, at(9, 8, 0));

        // Menu row 1 is the pending list.
        PendingSessionActivity pending = startFromHome(1);
        ListView list = pending.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Last entry: 20/03/2024 14:45", text(row, R.id.tv_description));

        // Tapping the row reopens the session form in resume mode, where the start button reads
        // RESUME and the cancel button becomes DELETE.
        list.performItemClick(row, 0, 0);
        SessionActivity form = startNext(pending);
        assertEquals("RESUME", text(form, R.id.btn_start));
        assertEquals("DELETE", text(form, R.id.btn_cancel));
        assertEquals("Spring", text(form, R.id.input_name));
        assertEquals("2", text(form, R.id.tv_dose_count));
        assertEquals("10.0 ml", text(form, R.id.tv_used_total));

        // Renaming then resuming must update the same row in place: still one pending session,
        // same id, new name, and it becomes the current session whose name titles the dosing
        // screen.
        type(form, R.id.input_name, "Spring mob");
        click(form.findViewById(R.id.btn_start));
        List<Session> sessions = AppDatabase.getAppDatabase().sessionDao().findPendingSessions();
        assertEquals(1, sessions.size());
        assertEquals(spring.id, sessions.get(0).id);
        assertEquals("Spring mob", sessions.get(0).getName());
        assertEquals(spring.id, DataHolder.getInstance().getCurrentSession().id);
        MainActivity main = startNext(form);
        assertEquals("Session: Spring mob", text(main, R.id.tv_title));
    }

    @Test
    public void deletingAPendingSessionAsksThenRemovesItWithItsDoses() throws Exception {
        Session spring = store("Spring", 0, UNIT_TYPE_METRIC, at(10, 8, 0));
        dose(spring, "T1", 40, 4, at(10, 9, 0));
        Session summer = store("Summer", 0, UNIT_TYPE_METRIC, at(11, 8, 0));
        dose(summer, "T9", 45, 4.5, at(11, 9, 0));

        // Built directly rather than from home; row 0 is expected to be Spring, which the dose
        // assertions further down rely on.
        PendingSessionActivity pending = Robolectric.buildActivity(PendingSessionActivity.class).setup().get();
        ListView list = pending.findViewById(R.id.listview);
        list.performItemClick(row(list, 0), 0, 0);
        SessionActivity form = startNext(pending);
        click(form.findViewById(R.id.btn_cancel));
        // Cancelling the confirmation dialog must leave both sessions and both doses untouched.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertEquals(2, AppDatabase.getAppDatabase().sessionDao().getAll().size());
        assertEquals(2, AppDatabase.getAppDatabase().doseDao().getAll().size());

        // Confirming removes Spring together with its dose while Summer and its single dose stay,
        // and the form closes.
        click(form.findViewById(R.id.btn_cancel));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        List<Session> left = AppDatabase.getAppDatabase().sessionDao().getAll();
        assertEquals(1, left.size());
        assertEquals(summer.id, left.get(0).id);
        assertTrue(AppDatabase.getAppDatabase().doseDao().findAllDoseBySessionId(spring.id).isEmpty());
        assertEquals(1, AppDatabase.getAppDatabase().doseDao().getAll().size());
        assertTrue(form.isFinishing());
    }

    @Test
    public void finishedSessionShowsTotalsExportsItsDosesAndDeletesWithThem() throws Exception {
        // Autumn's doses total 2 + 5 + 3 = 10 ml used; the expected maximum of 15 ml and saved 5
        // ml fit 15 − 10 = 5.
        Session autumn = store("Autumn", 1, UNIT_TYPE_METRIC, at(2, 9, 0));
        dose(autumn, "T1", 20, 2, at(2, 9, 5));
        dose(autumn, "T2", 50, 5, at(2, 9, 7));
        dose(autumn, "T3", 30, 3, at(2, 9, 12));
        Session winter = store("Winter", 1, UNIT_TYPE_METRIC, at(3, 9, 0));
        dose(winter, "W1", 25, 2.5, at(3, 9, 5));
        // A pending session, left out of history, so only Autumn and Winter are listed.
        store("Spring", 0, UNIT_TYPE_METRIC, at(4, 9, 0));

        // Menu row 2 is history; each row shows the session name and its creation date in
        // day/month/year order.
        HistoryActivity history = startFromHome(2);
        ListView list = history.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Autumn", text(row, R.id.tv_name));
        assertEquals("02/03/2024", text(row, R.id.tv_description));

        list.performItemClick(row, 0, 0);
        SessionDetailActivity detail = startNext(history);
        assertEquals("Session: Autumn", text(detail, R.id.tv_title));
        assertEquals("3", text(detail, R.id.tv_dose_count));
        assertEquals("10.0 ml", text(detail, R.id.tv_used_total));
        assertEquals("15.0 ml", text(detail, R.id.tv_dose_maximum));
        assertEquals("5.0 ml", text(detail, R.id.tv_dose_saved));
        // Row 1 is T2, the second dose by both insertion and time; the detail row shows a
        // two-digit year while the CSV below uses four digits.
        View doseRow = row(detail.findViewById(R.id.listview), 1);
        assertEquals("T2 50.0 kg 5.0 ml 02/03/24 09:07", text(doseRow, R.id.tv_tag_number) + " " + text(doseRow, R.id.tv_weight)
                + " " + text(doseRow, R.id.tv_dose) + " " + text(doseRow, R.id.tv_date) + " " + text(doseRow, R.id.tv_time));

        // Export writes Session.csv into the app's files directory: a header line, then one
        // comma-separated line per dose with no spaces between fields.
        click(detail.findViewById(R.id.btn_export));
        File csv = new File(detail.getFilesDir(), "Session.csv");
        List<String> expected = Arrays.asList("Tag Number, Weight, Dose, Date, Time",
                "T1,20.0 kg,2.0 ml,02/03/2024,09:05",
                "T2,50.0 kg,5.0 ml,02/03/2024,09:07",
                "T3,30.0 kg,3.0 ml,02/03/2024,09:12");
        assertEquals(expected, Files.readAllLines(csv.toPath()));
        // The file is offered through a chooser wrapping ACTION_SEND, whose EXTRA_STREAM is a
        // content URI under the app's provider authority; reading it back through the content
        // resolver must give the same lines as the file on disk.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.evritra.dgscale.provider", uri.getAuthority());
        try (InputStream in = detail.getContentResolver().openInputStream(uri)) {
            assertEquals(expected, new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().collect(Collectors.toList()));
        }

        // Confirming delete on the detail screen removes Autumn and its three doses, leaves Winter
        // with its one dose, and closes the screen.
        click(detail.findViewById(R.id.btn_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertTrue(detail.isFinishing());
        List<Session> finished = AppDatabase.getAppDatabase().sessionDao().findFinishedSessions();
        assertEquals(1, finished.size());
        assertEquals(winter.id, finished.get(0).id);
        assertTrue(AppDatabase.getAppDatabase().doseDao().findAllDoseBySessionId(autumn.id).isEmpty());
        assertEquals(1, AppDatabase.getAppDatabase().doseDao().findAllDoseBySessionId(winter.id).size());
    }

    @Test
    public void sessionInfoFromTheDosingScreenSummarisesItsDoses() throws Exception {
        // Imperial units make weights show in lb; doses of 4, 10 and 7 ml on 40, 100 and 70 lb
        // give max 100, min 40, average (40 + 100 + 70) / 3 = 70 and total 4 + 10 + 7 = 21 ml.
        Session hoggets = store("Hoggets", 0, UNIT_TYPE_IMPERIAL, at(5, 9, 0));
        dose(hoggets, "H1", 40, 4, at(5, 9, 1));
        dose(hoggets, "H2", 100, 10, at(5, 9, 2));
        dose(hoggets, "H3", 70, 7, at(5, 9, 3));
        // A calculated-dose session lists 14 rows, including Dose and Weight taken from its 10 per
        // 100 settings.
        Map<String, String> rows = info(hoggets, 14);
        assertEquals("Calculated Dose", rows.get("Dose Type"));
        assertEquals("10.0 ml", rows.get("Dose"));
        assertEquals("100.0 lb", rows.get("Weight"));
        assertEquals("3", rows.get("Number of animals"));
        assertEquals("100.0 lb", rows.get("Maximum weight"));
        assertEquals("40.0 lb", rows.get("Minimum weight"));
        assertEquals("70.0 lb", rows.get("Average weight"));
        assertEquals("21.0 ml", rows.get("Total amount of drench applied"));

        // A fixed-dose session with no doses lists 13 rows, with Dose Amount where the calculated
        // session had Dose and Weight, and every statistic comes out as zero rather than failing
        // on the empty set.
        Session empty = store("Empty", 0, UNIT_TYPE_METRIC, at(6, 9, 0));
        empty.setFixedDose(true);
        empty.setFixedDoseAmount(12);
        AppDatabase.getAppDatabase().sessionDao().update(empty);
        rows = info(empty, 13);
        assertEquals("Fixed Dose", rows.get("Dose Type"));
        assertEquals("12.0 ml", rows.get("Dose Amount"));
        assertEquals("0", rows.get("Number of animals"));
        assertEquals("0.0 kg", rows.get("Maximum weight"));
        assertEquals("0.0 kg", rows.get("Minimum weight"));
        assertEquals("0.0 kg", rows.get("Average weight"));
        assertEquals("0.0 ml", rows.get("Total amount of drench applied"));
    }

    /** Makes the session current, opens the dosing screen and its info button, and reads the rows. */
    private static Map<String, String> info(Session session, int count) throws Exception {
        // The dosing screen reads its session from DataHolder, so this must be set before the
        // screen is built.
        DataHolder.getInstance().setCurrentSession(session);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The right-hand button of the dosing screen opens the info screen.
        click(main.findViewById(R.id.btn_right));
        SessionInfoActivity info = startNext(main);
        ListView list = info.findViewById(R.id.listview);
        assertEquals(count, list.getAdapter().getCount());
        // Keyed by label so assertions can look rows up by name whatever their order; a repeated
        // label would keep only its last value.
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < count; i++) {
            KeyValueItem item = (KeyValueItem) list.getAdapter().getItem(i);
            rows.put(item.getKey(), item.getValue());
        }
        // Close must finish the info screen.
        click(info.findViewById(R.id.btn_close));
        assertTrue(info.isFinishing());
        return rows;
    }

    /** A calculated-dose session (10 ml per 100) stored through the app's DAO. */
    private static Session store(String name, int finished, int unitType, Date created) {
        Session session = new Session();
        session.setName(name);
        session.setCreatedDate(created);
        session.setMachineType("Pour On");
        session.setCalculatedDoseAmount(10);
        session.setCalculatedDoseWeightt(100);
        session.setUnitType(unitType);
        // 0 keeps the session pending and 1 marks it finished, which is what the pending and
        // history lists split on.
        session.isFinish = finished;
        // The id from insert is written back so doses can point at this session and later update
        // calls hit the same row.
        session.id = AppDatabase.getAppDatabase().sessionDao().insert(session);
        return session;
    }

    private static void dose(Session session, String tag, double weight, double amount, Date date) {
        Dose dose = new Dose();
        // This link is what the per-session dose lookups and the session deletes checked above go
        // by.
        dose.sessionId = session.id;
        dose.tagNumber = tag;
        dose.weight = weight;
        dose.dose = amount;
        dose.date = date;
        AppDatabase.getAppDatabase().doseDao().insert(dose);
    }

    /** A time on the given day of March 2024. */
    private static Date at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds, milliseconds and every other field not set next, so times format
        // and compare to the exact minute; the default time zone applies.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day, hour, minute);
        return calendar.getTime();
    }
}
