/*
 * Robolectric tests of the base library, each starting from a fresh Host activity built in
 * startHost. They cover alert and loading dialogs on an activity and on a navigation fragment, the
 * fragment stack, the plain and sectioned menu adapters, tab and custom views, a Gson store, the
 * date and file helpers and the app log. Dialog checks first idle the main looper, because dialogs
 * may be shown from posted tasks.
 */
package com.dradevex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dradevex.base.data.BasePersistentStore;
import com.dradevex.base.menu.MenuListAdapter;
import com.dradevex.base.menu.MyMenuItem;
import com.dradevex.base.menu.SectionMenuListAdapter;
import com.dradevex.base.util.DateUtil;
import com.dradevex.base.util.FileUtil;
import com.dradevex.base.view.TabItemView;
import com.evritra.dgscale.AppLog;
import com.evritra.dgscale.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

public class BaseLibraryTest extends AppTestBase {
    /** A bare screen of the library: its own layout, nothing bound. */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, where the window takes its theme, so the
            // window and the dialogs built later use the app theme rather than the manifest
            // default.
            setTheme(com.evritra.dgscale.R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected int getLayoutResource() {
            // This R is the base library's own class. The layout must hold frame_fragment, the
            // container the fragment tests add into.
            return R.layout.fragment_navigation;
        }

        @Override
        protected void initView(Bundle savedInstanceState) {
        }
    }

    /**
     * Minimal navigation fragment with nothing bound, used as the stack and loading host.
     */
    public static class Navigation extends BaseNavigationFragment {
        @Override
        protected void initView(Bundle savedInstanceState) {
        }
    }

    static class Store extends BasePersistentStore {
        Store() {
            super(RuntimeEnvironment.getApplication());
        }

        /** Saves under "animal" in this store and reads it back through a fresh one. */
        Animal keep(Animal animal) {
            saveGsonObject("animal", animal, Animal.class);
            // Reading through a new Store shows that the value came back from persistent storage
            // and not from a field of this object.
            return new Store().loadGsonObject("animal");
        }
    }

    /**
     * Plain fields that Gson writes and reads by name.
     */
    static class Animal {
        String tag;
        double weight;
    }

    ActivityController<Host> controller;
    Host host;

    @Before
    public void startHost() {
        // setup() takes the activity through create, start and resume. The controller is kept so
        // the stack test can later pause, stop, save and restart it.
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
    }

    static void idle() {
        // Advancing the looper clock by 50 ms also runs tasks posted with short delays, not just
        // those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static AlertDialog latestAlert() {
        idle();
        // Expects an androidx AlertDialog; any other dialog type fails with ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static CharSequence text(Dialog dialog, int id) {
        // A missing view id fails here with NullPointerException.
        return ((TextView) dialog.findViewById(id)).getText();
    }

    @Test
    public void alertsFallBackToDefaultTextsAndLoadingShowsOnce() {
        // An empty message is expected to be replaced by a default text, and the button by "OK".
        host.showAlertDialog("Scale", "");
        AlertDialog alert = latestAlert();
        assertEquals("Scale", text(alert, androidx.appcompat.R.id.alertTitle).toString());
        assertEquals("Something went wrong. Please try again.", text(alert, android.R.id.message).toString());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        host.showMessage("Saved");
        alert = latestAlert();
        assertEquals("Saved", text(alert, android.R.id.message).toString());
        // Without a title, the title area is expected to be hidden.
        assertEquals(View.GONE, alert.findViewById(androidx.appcompat.R.id.title_template).getVisibility());

        host.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        // A second showLoading is expected to reuse the dialog already showing rather than open
        // another.
        host.showLoading();
        assertTrue(loading == ShadowDialog.getLatestDialog() && loading.isShowing());
        host.hideLoading();
        assertFalse(loading.isShowing());

        Navigation nav = new Navigation();
        host.getSupportFragmentManager().beginTransaction().add(R.id.frame_fragment, nav).commitNow();
        nav.showLoading();
        loading = ShadowDialog.getLatestDialog();
        nav.showLoading();
        assertTrue(loading == ShadowDialog.getLatestDialog());
        // A cancelable loading dialog opened over the plain one; the single hideLoading that
        // follows is expected to close both.
        nav.showLoadingCancelable("Joining", null);
        nav.hideLoading();
        assertFalse(loading.isShowing() || ShadowDialog.getLatestDialog().isShowing());
        nav.showLoadingCancelable("", null);
        // Cancelling, as the back key would, must not stop a later showLoading from showing a
        // dialog again.
        ShadowDialog.getLatestDialog().cancel();
        nav.showLoading();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void navigationPushesCountsPopsAndReplaysAPushMadeWhileStateIsSaved() {
        Navigation nav = new Navigation();
        host.getSupportFragmentManager().beginTransaction().add(R.id.frame_fragment, nav).commitNow();
        Fragment root = new Fragment();
        nav.pushFragment(root);
        nav.pushFragment(new Fragment());
        idle();
        assertEquals(2, nav.getSize());
        // The root was replaced by the second push, so its view is gone while its container id
        // remains frame_fragment.
        assertTrue(root.getView() == null && root.getId() == R.id.frame_fragment);

        // Popping returns true while more than one fragment is stacked; on the root it returns
        // false and leaves the root in place.
        assertTrue(nav.popFragment());
        idle();
        assertEquals(1, nav.getSize());
        assertFalse(nav.popFragment());

        // After the state is saved, a fragment transaction can no longer be committed. The push is
        // therefore expected to wait: the size stays 1 until the activity resumes, and then the
        // queued fragment lands on top.
        controller.pause().stop().saveInstanceState(new Bundle());
        Fragment queued = new Fragment();
        nav.pushFragment(queued);
        idle();
        assertEquals(1, nav.getSize());
        controller.restart().resume();
        idle();
        assertEquals(2, nav.getSize());
        assertTrue(nav.isTopFragment(queued));

        nav.pushFragment(new Fragment());
        idle();
        // popToRoot is expected to leave only the first fragment pushed.
        nav.popToRoot();
        idle();
        assertEquals(1, nav.getSize());
        assertTrue(nav.isTopFragment(root));
    }

    @Test
    public void menuKeepsOneSelectedRowAndShowsIt() {
        MenuListAdapter menu = new MenuListAdapter(host, Arrays.asList(new MyMenuItem("New"), new MyMenuItem("Resume"), new MyMenuItem("History")));
        // An icon id of 0 means rows are built without an icon view.
        menu.setMenuItemResource(com.evritra.dgscale.R.layout.view_menu_item, 0, com.evritra.dgscale.R.id.title);
        assertEquals(-1, menu.getItemSelectedPosition());
        menu.setItemSelected(2);
        // Selecting row 1 after row 2 is expected to clear row 2, so at most one row is selected;
        // -1 means none.
        menu.setItemSelected(1);
        assertEquals(1, menu.getItemSelectedPosition());
        assertFalse(menu.getItem(2).isSelected());
        TextView title = menu.getView(1, null, new FrameLayout(host)).findViewById(com.evritra.dgscale.R.id.title);
        // The selected state is expected to reach the row's title view.
        assertTrue(title.isSelected() && title.getText().toString().equals("Resume"));
        menu.clearSelection();
        assertEquals(-1, menu.getItemSelectedPosition());
    }

    @Test
    public void groupsMapPositionsToSectionsAndRowsAndSearchListsMatchingRows() {
        SectionMenuListAdapter groups = new SectionMenuListAdapter(host);
        groups.setMenuItemResource(com.evritra.dgscale.R.layout.view_menu_item, 0, com.evritra.dgscale.R.id.title);
        MyMenuItem b1 = new MyMenuItem("b1");
        MyMenuItem a2 = new MyMenuItem("a2");
        groups.addItem("A", new MyMenuItem("a1"));
        for (MyMenuItem item : Arrays.asList(b1, new MyMenuItem("b2"), new MyMenuItem("b3"))) groups.addItem("B", item);
        groups.addItem("A", a2);
        // Adding to an existing section name joins that section. The positions are therefore 0 A,
        // 1 a1, 2 a2, 3 B, 4 b1, 5 b2 and 6 b3: seven in all, with headers at 0 and 3.
        assertEquals(7, groups.getCount());
        assertTrue(groups.isGroup(3) && groups.isItem(4));
        assertEquals(3, groups.positionForSection(1));
        assertEquals(1, groups.sectionFromPosition(4));
        assertEquals(0, groups.rowFromPosition(4));
        // A header position has no row, so rowFromPosition gives -1.
        assertEquals(-1, groups.rowFromPosition(3));
        assertEquals(b1, groups.getRowItem(1, 0));
        assertEquals("B", ((TextView) groups.getView(3, null, new FrameLayout(host))).getText().toString());

        groups.setItemSelected(1, 2);
        assertTrue(groups.getRowItem(1, 2).isSelected() && !groups.getRowItem(1, 0).isSelected());

        groups.setSearcher((item, keywords) -> ((MyMenuItem) item).getTitle().startsWith(keywords));
        groups.search("b");
        // Searching "b" leaves only the three matching rows, with no headers, so position 0 is b1.
        assertEquals(3, groups.getCount());
        assertTrue(groups.isItem(0) && groups.getItem(0) == b1);
        // Section and row still address the full data while a search is active.
        assertEquals(b1, groups.getRowItem(1, 0));
        int[] clicked = new int[2];
        groups.setOnRowClickListener((section, row) -> { clicked[0] = section; clicked[1] = row; });
        groups.getView(1, null, new FrameLayout(host)).performClick();
        // Clicking filtered position 1, which holds b2, reports its place in the full data:
        // section 1, row 1.
        assertEquals("1 1", clicked[0] + " " + clicked[1]);
        groups.search("");
        // An empty search restores all seven positions.
        assertEquals(7, groups.getCount());

        // Removing position 1 drops a1, so a2 becomes row 0 of A and the B header moves to
        // position 2.
        groups.removeItem(1);
        assertEquals(a2, groups.getRowItem(0, 0));
        assertEquals(2, groups.positionForSection(1));
        assertEquals(1, groups.sectionFromPosition(3));
        groups.removeItem(0);
        // Removing header position 0 is expected to drop section A with its last row. That leaves
        // B's header and three rows, and B becomes section 0.
        assertEquals(4, groups.getCount());
        assertTrue(groups.isGroup(0) && groups.getRowItem(0, 0) == b1);
    }

    @Test
    public void sectionMenuMadeWithItemsShowsItsRows() {
        SectionMenuListAdapter section = new SectionMenuListAdapter(host, Arrays.asList(new MyMenuItem("Scale", com.evritra.dgscale.R.drawable.ic_info)));
        section.setMenuItemResource(com.evritra.dgscale.R.layout.view_menu_item, com.evritra.dgscale.R.id.icon, com.evritra.dgscale.R.id.title);
        View row = section.getView(0, null, new FrameLayout(host));
        assertEquals("Scale", ((TextView) row.findViewById(com.evritra.dgscale.R.id.title)).getText().toString());
        // A menu item given a drawable is expected to show its icon view.
        assertEquals(View.VISIBLE, row.findViewById(com.evritra.dgscale.R.id.icon).getVisibility());
    }

    @Test
    public void tabItemAndCustomViewInflateTheirLayouts() {
        TabItemView tab = new TabItemView.Builder().setTitle("Doses").setTextColorId(com.evritra.dgscale.R.color.red)
                .setResId(com.evritra.dgscale.R.drawable.ic_info).setBgColorId(com.evritra.dgscale.R.color.white).build(host);
        TextView title = tab.findViewById(R.id.title);
        assertEquals("Doses", title.getText().toString());
        // The title color is expected to be the one set by color resource, resolved as an opaque
        // ARGB int.
        assertEquals(0xFFD32F2F, title.getCurrentTextColor());

        BaseCustomView custom = new BaseCustomView(host) {
            @Override
            protected int getViewLayoutResId() {
                return R.layout.view_tab_item_default;
            }

            @Override
            public void updateView() {
            }
        };
        // The layout is expected to be inflated during construction, so the icon can be found
        // straight after new.
        assertNotNull(custom.findViewById(R.id.icon));
    }

    @Test
    public void storeReadsBackAGsonObjectAndForgetsANullOne() {
        Animal animal = new Animal();
        animal.tag = "982 000123";
        animal.weight = 42.5;
        Animal back = new Store().keep(animal);
        assertEquals("982 000123", back.tag);
        assertEquals(42.5, back.weight, 0);
        // Saving null over the earlier value is expected to read back as null.
        assertNull(new Store().keep(null));
    }

    @Test
    public void daySuffixesAndPastDates() {
        StringBuilder suffixes = new StringBuilder();
        for (int day : new int[]{1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 31}) suffixes.append(day).append(DateUtil.getDayNumberSuffix(day)).append(' ');
        // Days 11 to 13 take "th"; every other day takes the suffix of its last digit.
        assertEquals("1st 2nd 3rd 4th 11th 12th 13th 21st 22nd 23rd 31st ", suffixes.toString());

        Calendar now = Calendar.getInstance();
        // Today is not past, the last day of last year is past and the first day of next year is
        // not; months use Calendar's zero-based constants.
        assertFalse(DateUtil.isPastDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)));
        assertTrue(DateUtil.isPastDate(now.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31));
        assertFalse(DateUtil.isPastDate(now.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1));
    }

    @Test
    public void filesRoundTripAndACancelledCopyStops() throws Exception {
        String folder = host.getFilesDir().getPath();
        FileUtil.saveStringToFile("tag\nweight", folder, "a.txt");
        // The text is expected back with a newline after each line, the last line included.
        assertEquals("tag\nweight\n", FileUtil.getStringFromFile(folder, "a.txt"));

        FileUtil.Canceller canceller = new FileUtil.Canceller();
        canceller.setShouldCancel(true);
        // A canceller already set to cancel makes the copy return null.
        assertNull(FileUtil.saveStreamToFile(new ByteArrayInputStream(new byte[10]), folder, "b.bin", canceller));
        // With no canceller, all ten bytes are copied and the full path of the new file is
        // returned.
        assertEquals(folder + "/c.bin", FileUtil.saveStreamToFile(new ByteArrayInputStream(new byte[10]), folder, "c.bin", null));
        assertEquals(10, new File(folder, "c.bin").length());
    }

    @Test
    public void appLogStartsAfreshAndWritesOneLinePerAdd() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        FileUtil.saveStringToFile("old run", downloads.getPath(), "ScaleLog.txt");
        AppLog.getInstance().add("Tcp received: <R02>");
        AppLog.getInstance().add("Bluetooth received: 42.5");
        // The expected text lacks "old run", so the log is expected to replace any earlier
        // ScaleLog.txt and then write one line per add.
        assertEquals("Tcp received: <R02>\nBluetooth received: 42.5\n", FileUtil.getStringFromFile(downloads, "ScaleLog.txt"));
    }
}
