/*
 * Tests the course screen (PelajaranActivity) under Robolectric, running each scenario once
 * against the server and once after Settings > Sync, where the screen works on the phone's
 * mst_course table. Each scenario starts with open(), which signs in, creates its courses on the
 * server and opens the Course tile from Home. open() stores the token and the activity in fields
 * the helpers read. Checks compare what the list shows with the server's course list and, in
 * synced runs, with SQLite rows.
 */
package com.syvifen.catatabsen.pelajaran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvifen.catatabsen.AppTestBase;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.pelajaran.transaction.PelajaranTransacData;
import com.syvifen.catatabsen.setting.SettingActivity;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.CrudCourse;
import com.syvifen.catatabsen.storage.DatabaseHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The course jobs, each from Home's Course tile, in server mode and after a sync. */
@RunWith(RobolectricTestRunner.class)
public class PelajaranTest extends AppTestBase {

    /**
     * Set by open(); every scenario calls open() before any helper that uses these fields.
     */
    private String token;
    private PelajaranActivity pa;

    /**
     * Each scenario runs twice, with synced false and true; the private methods below hold the
     * steps.
     */
    @Test
    public void courseListServer() throws Exception {
        courseList(false);
    }

    @Test
    public void courseListSynced() throws Exception {
        courseList(true);
    }

    @Test
    public void addCourseServer() throws Exception {
        addCourse(false);
    }

    @Test
    public void addCourseSynced() throws Exception {
        addCourse(true);
    }

    @Test
    public void editCourseServer() throws Exception {
        editCourse(false);
    }

    @Test
    public void editCourseSynced() throws Exception {
        editCourse(true);
    }

    @Test
    public void deleteCourseServer() throws Exception {
        deleteCourse(false);
    }

    @Test
    public void deleteCourseSynced() throws Exception {
        deleteCourse(true);
    }

    /** The list with its total, search by name, refresh. */
    private void courseList(boolean synced) throws Exception {
        // Courses are made in the order Kimia, Biologi, Fisika but listed by name, and the search
        // matches part of the name regardless of case.
        open(synced, "Kimia", "Biologi", "Fisika");
        assertEquals(Arrays.asList("Biologi", "Fisika", "Kimia"), shown());
        assertEquals("3", pa.tvTotal.getText().toString());

        search("FIS");
        assertEquals(Arrays.asList("Fisika"), shown());
        pa.findViewById(R.id.imgClearsearch).performClick();
        assertEquals(3, shown().size());

        // A course that arrives where the screen reads from shows after Refresh.
        if (synced) new CrudCourse(pa).tambahCourse("99", "Astronomi", "Y");
        else course("Astronomi");
        // The new course shows only after Refresh, which sits in the FAB menu.
        pa.findViewById(R.id.fabOption).performClick();
        pa.findViewById(R.id.fabRefresh).performClick();
        waitUntil("refreshed list", () -> shown().size() == 4);
        assertEquals(Arrays.asList("Astronomi", "Biologi", "Fisika", "Kimia"), shown());
        assertEquals("4", pa.tvTotal.getText().toString());
    }

    /** An empty name is refused, an existing name asks first, the limit (20) holds. */
    private void addCourse(boolean synced) throws Exception {
        // C10 to C27 plus Biologi make 19 courses, one below the limit of 20; the two-digit
        // numbers keep all the C names the same length.
        String[] seed = new String[19];
        for (int i = 0; i < 18; i++) seed[i] = "C" + (i + 10);
        seed[18] = "Biologi";
        open(synced, seed);

        Dialog form = addForm();
        form.findViewById(R.id.cvSave).performClick();
        EditText name = form.findViewById(R.id.edtFullnm);
        // An empty name sets the empty-field error, and the form stays open.
        assertEquals(pa.cPublic.strFieldempty, String.valueOf(name.getError()));
        assertTrue(form.isShowing());

        name.setText("Biologi");
        form.findViewById(R.id.cvSave).performClick();
        // A name already on the list asks for confirmation (course_saveeksis) instead of saving.
        // Confirming adds the duplicate, brings the total to 20 and closes the form.
        AlertDialog ask = alert();
        assertEquals(pa.getString(R.string.course_saveeksis), messageOf(ask));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("course added", () -> "20".equals(pa.tvTotal.getText().toString()));
        assertFalse(form.isShowing());

        // The new course stays in the list when the search changes.
        search("bio");
        // Both Biologi rows match 'bio'. The server holds two, while the phone table holds two
        // only in the synced run and one in the server run.
        assertEquals(Arrays.asList("Biologi", "Biologi"), shown());
        assertEquals(2, serverNames().stream().filter("Biologi"::equals).count());
        assertEquals(synced ? 2 : 1, sqliteNames().stream().filter("Biologi"::equals).count());

        // At 20 courses, the add button shows course_limitlist with 20 rather than a form.
        pa.findViewById(R.id.fabOption).performClick();
        pa.findViewById(R.id.fabAdd).performClick();
        assertEquals(pa.getString(R.string.course_limitlist, 20), message());
    }

    /** An unchanged form says nothing changed; rename and switch inactive. */
    private void editCourse(boolean synced) throws Exception {
        // Saving the edit form unchanged shows strNothingchange.
        open(synced, "Fisika", "Kimia");
        row("Fisika").performClick();
        pa.dialog.findViewById(R.id.cvSave).performClick();
        assertEquals(pa.cPublic.strNothingchange, message());

        row("Fisika").performClick();
        Dialog form = pa.dialog;
        ((EditText) form.findViewById(R.id.edtFullnm)).setText("Fisika Dasar");
        // The switch turns the course inactive, and its label then reads strNo.
        form.findViewById(R.id.swAktif).performClick();
        assertEquals(pa.cPublic.strNo, ((TextView) form.findViewById(R.id.tvAktif)).getText().toString());
        form.findViewById(R.id.cvSave).performClick();
        waitUntil("course renamed", () -> shown().contains("Fisika Dasar"));
        // Only the inactive course shows the imgNonaktif marker.
        assertEquals(View.VISIBLE, row("Fisika Dasar").findViewById(R.id.imgNonaktif).getVisibility());
        assertEquals(View.GONE, row("Kimia").findViewById(R.id.imgNonaktif).getVisibility());

        // kelas_shownonaktif Y makes the server list include inactive courses; its first entry is
        // the renamed one.
        JSONArray list = post("admin/mobile_course/get_datacourse", token, "kelas_shownonaktif", "Y")
                .getJSONObject("dataInfo").getJSONArray("dataPelajaran");
        assertEquals("Fisika Dasar", list.getJSONObject(0).getString("pelajaranNama"));
        assertEquals("N", list.getJSONObject(0).getString("pelajaranAktif"));
        // The phone's course_id is the server id without leading zeros, so an id such as 0007 is
        // looked up as 7; name and active flag are joined as name:flag.
        if (synced) assertEquals("Fisika Dasar:N", sqlite("SELECT course_name || ':' || course_aktif FROM mst_course "
                + "WHERE course_id = ?", list.getJSONObject(0).getString("pelajaranId").replaceFirst("^0+", "")).get(0));
    }

    /** Delete after the confirmation; the course stays gone when the search changes. */
    private void deleteCourse(boolean synced) throws Exception {
        // Kimia is deleted after the strSure confirmation, leaving a total of 2.
        open(synced, "Fisika", "Kimia", "Biologi");
        row("Kimia").performClick();
        pa.dialog.findViewById(R.id.cvDelete).performClick();
        AlertDialog sure = alert();
        assertEquals(pa.cPublic.strSure, messageOf(sure));
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("course deleted", () -> "2".equals(pa.tvTotal.getText().toString()));
        assertEquals(Arrays.asList("Biologi", "Fisika"), shown());

        // Searching and then clearing rebuilds the list from its source, which must no longer
        // contain Kimia.
        search("k");
        search("");
        assertEquals(Arrays.asList("Biologi", "Fisika"), shown());
        assertEquals(Arrays.asList("Biologi", "Fisika"), serverNames());
        // The phone table is read in course_id order, so it lists Fisika before Biologi, the order
        // they were made, unlike the name-sorted screen and server.
        if (synced) assertEquals(Arrays.asList("Fisika", "Biologi"), sqliteNames());
    }

    /** With the server gone, each request's error closes the loading dialog: edit, delete, add, refresh. */
    @Test
    public void offlineRequestsCloseTheLoadingDialog() throws Exception {
        // One request per lambda with the server gone. The save and add requests are sent through
        // PelajaranTransacData directly, each after its check step.
        open(false, "Fisika", "Kimia");
        assertLoadingClosesOffline("edit check", () -> {
            row("Fisika").performClick();
            ((EditText) pa.dialog.findViewById(R.id.edtFullnm)).setText("Fisika Dasar");
            pa.dialog.findViewById(R.id.cvSave).performClick();
        });
        assertLoadingClosesOffline("edit save", () -> new PelajaranTransacData()
                .requestEdit(pa.pelajaranDataList.get(0), "Fisika Dasar", "Y"));
        assertLoadingClosesOffline("delete", () -> {
            row("Kimia").performClick();
            pa.dialog.findViewById(R.id.cvDelete).performClick();
            alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        assertLoadingClosesOffline("add check", () -> {
            Dialog form = addForm();
            ((EditText) form.findViewById(R.id.edtFullnm)).setText("Biologi");
            form.findViewById(R.id.cvSave).performClick();
        });
        assertLoadingClosesOffline("add save", () -> new PelajaranTransacData().requestNew("Biologi"));
        assertLoadingClosesOffline("refresh", () -> {
            pa.findViewById(R.id.fabOption).performClick();
            pa.findViewById(R.id.fabRefresh).performClick();
        });
    }

    // ---------------------------------------------------------------- helpers

    private void course(String name) throws Exception {
        // Creates a course on the server; the answer is not read.
        post("admin/mobile_course/action", token, "aksi", "saveNewCourse", "pelajaran_name", name,
                "admin_language", "en");
    }

    /**
     * A new preference manager on each call, over the app's shared preferences.
     */
    private static AbsenPrefmanager prefs() {
        return new AbsenPrefmanager(RuntimeEnvironment.getApplication());
    }

    /** Signs in with these courses on the server; Home, optionally Settings > Sync, then the Course tile. */
    private void open(boolean synced, String... courses) throws Exception {
        token = loginAs("g1", "Bu Guru");
        for (String c : courses) course(c);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's data load is treated as done once keyLimitcourse is stored.
        waitUntil("home data", () -> prefs().getSPNilai("keyLimitcourse") != null);
        if (synced) {
            runSync(openHomeTile(home, R.string.home_setting, SettingActivity.class));
        }
        pa = openHomeTile(home, R.string.home_course, PelajaranActivity.class);
        // The list is ready once its adapter is set.
        waitUntil("course list", () -> pa.recycleViewList.getAdapter() != null);
    }

    private void search(String text) {
        ((EditText) pa.findViewById(R.id.edtSearch)).setText(text);
    }

    /**
     * Opens the add form through the FAB menu; the form is the activity's dialog field.
     */
    private Dialog addForm() {
        pa.findViewById(R.id.fabOption).performClick();
        pa.findViewById(R.id.fabAdd).performClick();
        return pa.dialog;
    }

    /** The names the list shows, in order. */
    private List<String> shown() {
        // Names of the RecyclerView's attached children after layout, top to bottom.
        layout(pa.recycleViewList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pa.recycleViewList.getChildCount(); i++) {
            out.add(((TextView) pa.recycleViewList.getChildAt(i).findViewById(R.id.tvPelajarannama)).getText().toString());
        }
        return out;
    }

    /**
     * An index in shown() is also the child index, so the child at that position is the named row.
     */
    private View row(String name) {
        int i = shown().indexOf(name);
        assertTrue(name + " not shown", i >= 0);
        return pa.recycleViewList.getChildAt(i);
    }

    /**
     * Waits until the latest dialog is an AlertDialog and is showing.
     */
    private static AlertDialog alert() {
        waitUntil("confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String messageOf(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The text of the message dialog (CPublic.showDialogAllow) once it shows. */
    private static String message() {
        // Waits until the latest dialog is showing and contains a txtMessage view.
        waitUntil("message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
    }

    private List<String> serverNames() throws Exception {
        JSONArray list = post("admin/mobile_course/get_datacourse", token, "kelas_shownonaktif", "Y")
                .getJSONObject("dataInfo").getJSONArray("dataPelajaran");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) out.add(list.getJSONObject(i).getString("pelajaranNama"));
        return out;
    }

    /**
     * Course names in the phone table for the admin_idcode held in keyCheckboxarray, in course_id
     * order.
     */
    private List<String> sqliteNames() {
        return sqlite("SELECT course_name FROM mst_course WHERE admin_idcode = ? ORDER BY course_id",
                prefs().getSPNilai("keyCheckboxarray"));
    }

    /**
     * Runs a query with one argument and collects the first column of each row; try-with-resources
     * closes the cursor.
     */
    private static List<String> sqlite(String sql, String arg) {
        List<String> out = new ArrayList<>();
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery(sql, new String[]{arg})) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }
}
