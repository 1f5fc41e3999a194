/*
 * Robolectric tests that drive the student list screen through its views and dialogs, then check
 * each result three ways: the RecyclerView rows, the server's student query and the local SQLite
 * table. Each public test runs a private scenario twice, once loading from the server and once
 * after a Settings sync. open() must run first, because it sets the token and da fields that every
 * helper reads. Helpers find rows by their full-name view and find dialogs through ShadowDialog's
 * latest dialog. Server JSON and SQLite rows are flattened into the same "full|nick|class|aktif"
 * strings so the two lists can be compared with equals.
 */
package com.syvifen.catatabsen.daftarsiswa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvifen.catatabsen.AppTestBase;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.daftarsiswa.pojo.SiswaData;
import com.syvifen.catatabsen.daftarsiswa.transaction.SiswaTransacData;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.setting.SettingActivity;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The student list (Home's Student list tile): list, search, refresh, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class DaftarsiswaTest extends AppTestBase {

    /**
     * Session token from loginAs in open(), sent with every post call; it stays null until open()
     * runs.
     */
    private String token;
    /**
     * The activity opened by open(); names(), row() and search() read its list view, and the tests
     * read tvTotal and siswaDataList from it.
     */
    private DaftarsiswaActivity da;

    @Test
    public void listServer() throws Exception {
        list(false);
    }

    @Test
    public void listSynced() throws Exception {
        list(true);
    }

    /** Loads with the total, searches by full name, refreshes (synced: from SQLite, not the server). */
    private void list(boolean synced) throws Exception {
        // A limit of 200 students and a 50-character full name keep both admin limits out of the
        // way for three seeded students.
        open(synced, 200, 50, "Budi Santoso", "Ani Wijaya", "Citra Dewi");
        assertEquals("3", text(da.tvTotal));
        // The list comes back sorted by full name, not in the order the students were added on the
        // server.
        assertEquals(Arrays.asList("Ani Wijaya", "Budi Santoso", "Citra Dewi"), names());
        // The uppercase query keeps two of the three names, one of them through a match in the
        // middle of its surname, so the filter ignores case and matches anywhere in the name; the
        // assertion follows setText with no wait.
        search("AN");
        assertEquals(Arrays.asList("Ani Wijaya", "Budi Santoso"), names());
        // This student is added only on the server after the list has loaded, so only a refresh
        // that asks the server can show it.
        addOnServer("Dodi Pratama", "");
        // The option button must be clicked first to reveal the refresh button.
        da.findViewById(R.id.fabOption).performClick();
        da.findViewById(R.id.fabRefresh).performClick();
        // The synced run stays at 3 because its refresh reads SQLite, which never got the new
        // student; the server run reaches 4.
        waitUntil("list reloaded", () -> names().size() == (synced ? 3 : 4));
        assertEquals(synced ? "3" : "4", text(da.tvTotal));
    }

    @Test
    public void addServer() throws Exception {
        add(false);
    }

    @Test
    public void addSynced() throws Exception {
        add(true);
    }

    /**
     * Full name required; class from the class list or "-"; same names ask first; the limit and the
     * full name's length from the admin's settings; the student shows in the list, on the server (with
     * the class's total), in SQLite.
     */
    private void add(boolean synced) throws Exception {
        // One seeded student and a limit of 3 let two form saves succeed, so the third add attempt
        // hits the limit; 12 caps the full name.
        open(synced, 3, 12, "Budi Santoso");
        // Class 7B is created after the sync, so only the server run's class picker lists it.
        post("admin/mobile_class/action", token, "aksi", "saveNewKelas", "kelas_id", "", "kelas_classname", "7B");
        Dialog form = openAddForm();
        form.findViewById(R.id.cvSave).performClick();
        // Saving with an empty full name puts an error on that field instead of saving.
        assertEquals(text(R.string.all_textfieldempty), ((TextView) form.findViewById(R.id.edtFullnm)).getError());
        ((TextView) form.findViewById(R.id.edtFullnm)).setText("Ani Wijaya Kusuma");
        // The 12-character setting caps the field, so a 17-character name keeps only its first 12
        // characters.
        assertEquals("Ani Wijaya K", text(form.findViewById(R.id.edtFullnm)));
        ((TextView) form.findViewById(R.id.edtFullnm)).setText("Ani Wijaya");
        ((TextView) form.findViewById(R.id.edtPanggilan)).setText("Ani");
        // "-" is always the first choice and means no class; the synced picker reads local classes
        // and lacks 7B.
        pickClass(form, "7A", synced ? Arrays.asList("-", "7A") : Arrays.asList("-", "7A", "7B"));
        form.findViewById(R.id.cvSave).performClick();
        waitUntil("Ani listed", () -> names().contains("Ani Wijaya"));
        assertEquals("2", text(da.tvTotal));

        // This full name already belongs to the seeded student, which makes the save ask before
        // adding a duplicate.
        form = openAddForm();
        ((TextView) form.findViewById(R.id.edtFullnm)).setText("Budi Santoso");
        ((TextView) form.findViewById(R.id.edtPanggilan)).setText("Budi");
        pickClass(form, "-", null);
        form.findViewById(R.id.cvSave).performClick();
        AlertDialog ask = question("same-names question");
        assertEquals(text(R.string.siswa_saveeksis), text(ask.findViewById(android.R.id.message)));
        // Confirming saves the duplicate, so the list grows from 2 to 3.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("second Budi listed", () -> names().size() == 3);
        assertEquals("3", text(da.tvTotal));

        da.findViewById(R.id.fabOption).performClick();
        da.findViewById(R.id.fabAdd).performClick();
        // With 3 students and a limit of 3, the add button shows the limit message formatted with
        // the limit instead of opening the form.
        assertEquals(da.getString(R.string.siswa_limitlist, 3), message("limit"));

        // Server order is by name and then by add order; the "-" choice leaves the class column
        // empty.
        List<String> rows = Arrays.asList("Ani Wijaya|Ani|7A|Y", "Budi Santoso|Budi|7A|Y", "Budi Santoso|Budi||Y");
        assertEquals(rows, serverRows());
        // Only the two students added through the form are required in SQLite, in either run; the
        // seeded one may be missing in the server run.
        assertTrue(sqliteRows().containsAll(Arrays.asList(rows.get(0), rows.get(2))));
        // The class list, with inactive classes included, reports 2 students for 7A: the seeded
        // one and the one picked into 7A.
        JSONArray kelas = post("admin/mobile_class/get_datakelas", token, "kelas_shownonaktif", "Y")
                .getJSONObject("dataInfo").getJSONArray("dataKelas");
        assertEquals("7A 2", kelas.getJSONObject(0).getString("kelasNama") + " "
                + kelas.getJSONObject(0).getString("totalSiswa"));

        // W1: the added students stay through a change of the search text.
        search("ani");
        // Clearing the search must bring back all three, including both students added after the
        // list loaded.
        search("");
        assertEquals(3, names().size());
    }

    @Test
    public void editServer() throws Exception {
        edit(false);
    }

    @Test
    public void editSynced() throws Exception {
        edit(true);
    }

    /** An unchanged form says nothing changed; then names, class and active flag change. */
    private void edit(boolean synced) throws Exception {
        // The first seeded student gets class 7A in open(), so its form shows 7A and active.
        open(synced, 200, 50, "Budi Santoso", "Ani Wijaya");
        Dialog form = openRow("Budi Santoso");
        assertEquals("7A", text(form.findViewById(R.id.edtRuangkelas)));
        assertEquals(text(R.string.all_textyes), text(form.findViewById(R.id.tvAktif)));
        // Saving the unchanged form shows this literal English text in the app's message dialog.
        form.findViewById(R.id.cvSave).performClick();
        assertEquals("Nothing changed", message("nothing changed"));
        // Dismissing the message keeps it from being taken for the next form's dialog.
        ShadowDialog.getLatestDialog().dismiss();

        form = openRow("Budi Santoso");
        ((TextView) form.findViewById(R.id.edtFullnm)).setText("Budi S.");
        ((TextView) form.findViewById(R.id.edtPanggilan)).setText("Bud");
        pickClass(form, "-", null);
        // The switch flips the active flag, and the label follows it from yes to no.
        form.findViewById(R.id.swAktif).performClick();
        assertEquals(text(R.string.all_textno), text(form.findViewById(R.id.tvAktif)));
        form.findViewById(R.id.cvSave).performClick();
        waitUntil("row edited", () -> names().contains("Budi S."));
        View row = row("Budi S.");
        assertEquals("Bud", text(row.findViewById(R.id.tvNicknm)));
        // Picking "-" leaves the row's class name empty.
        assertEquals("", text(row.findViewById(R.id.tvKelasnm)));
        // The inactive marker on the row shows the saved flag is N.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgNonaktif).getVisibility());
        // The server now lists the active student first and the edited, inactive one after it.
        assertEquals(Arrays.asList("Ani Wijaya|Ani||Y", "Budi S.|Bud||N"), serverRows());
        // SQLite gets the edit only in the synced run; in the server run the table stays empty.
        assertEquals(synced ? serverRows() : new ArrayList<>(), sqliteRows());
    }

    @Test
    public void deleteServer() throws Exception {
        delete(false);
    }

    @Test
    public void deleteSynced() throws Exception {
        delete(true);
    }

    /** Deletes after the confirmation; the student stays gone when the search text changes (W1). */
    private void delete(boolean synced) throws Exception {
        open(synced, 200, 50, "Budi Santoso", "Ani Wijaya", "Citra Dewi");
        // The delete happens from a filtered list, and clearing the search below checks the
        // deleted student does not come back.
        search("n");
        openRow("Budi Santoso").findViewById(R.id.cvDelete).performClick();
        AlertDialog sure = question("delete confirmation");
        assertEquals(text(R.string.all_textareyousure), text(sure.findViewById(android.R.id.message)));
        // Only the positive button of the confirmation sends the delete.
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("row gone", () -> !names().contains("Budi Santoso"));
        assertEquals("2", text(da.tvTotal));
        search("");
        assertEquals(Arrays.asList("Ani Wijaya", "Citra Dewi"), names());
        assertEquals(Arrays.asList("Ani Wijaya|Ani||Y", "Citra Dewi|Citra||Y"), serverRows());
        // As in edit, the delete reaches SQLite only in the synced run.
        assertEquals(synced ? serverRows() : new ArrayList<>(), sqliteRows());
    }

    /** W2: a refused name check for a new student shows the server's message. */
    @Test
    public void refusedCheckShowsStatusInfo() throws Exception {
        open(false, 200, 50, "Budi Santoso");
        // Logging the session out on the server makes the next name check fail for the app's
        // token.
        post("admin/mobile/action", token, "aksi", "logoutAccount");
        Dialog form = openAddForm();
        ((TextView) form.findViewById(R.id.edtFullnm)).setText("Ani Wijaya");
        // Saving with no class picked asks first, and the name check only starts after the
        // positive button.
        form.findViewById(R.id.cvSave).performClick();
        AlertDialog noClass = question("no class question");
        assertEquals(text(R.string.siswa_classempty), text(noClass.findViewById(android.R.id.message)));
        noClass.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The text shown is the server's own refusal, not the app's generic error.
        assertEquals("Your session has ended, please sign in again", message("warning"));
    }

    /** With the server gone, each request's error closes the loading dialog. */
    @Test
    public void offlineRequestsCloseTheLoadingDialog() throws Exception {
        open(false, 200, 50, "Budi Santoso");
        // The SiswaData is taken from the activity while the list is loaded, to feed the direct
        // save calls below.
        SiswaData budi = da.siswaDataList.get(0);
        assertLoadingClosesOffline("class list", () -> openRow("Budi Santoso").findViewById(R.id.edtRuangkelas).performClick());
        assertLoadingClosesOffline("edit check", () -> {
            Dialog form = openRow("Budi Santoso");
            ((TextView) form.findViewById(R.id.edtFullnm)).setText("Budi S.");
            form.findViewById(R.id.cvSave).performClick();
        });
        // The save request is called directly, since offline the form stops at its check step
        // before any save.
        assertLoadingClosesOffline("edit save", () -> new SiswaTransacData().requestEditMurid(budi, "Budi S.", "Budi", "", "Y"));
        assertLoadingClosesOffline("add check", () -> {
            Dialog form = openAddForm();
            ((TextView) form.findViewById(R.id.edtFullnm)).setText("Ani Wijaya");
            form.findViewById(R.id.cvSave).performClick();
            question("no class question").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // As with the edit, the add save is called directly because the offline check stops the
        // form first.
        assertLoadingClosesOffline("add save", () -> new SiswaTransacData().requestNewMurid("Ani Wijaya", "Ani", ""));
        assertLoadingClosesOffline("delete", () -> {
            openRow("Budi Santoso").findViewById(R.id.cvDelete).performClick();
            question("delete confirmation").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        assertLoadingClosesOffline("refresh", () -> {
            da.findViewById(R.id.fabOption).performClick();
            da.findViewById(R.id.fabRefresh).performClick();
        });
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Signs in, sets the admin's student limit and full name length, seeds the admin's data on the
     * server (class 7A holds the first student), opens Home (after a sync from Settings when synced)
     * and its Student list tile.
     */
    private void open(boolean synced, int limit, int maxFullname, String... students) throws Exception {
        // The login token is kept for every later post.
        token = loginAs("guru7", "Guru Tujuh");
        // python3 rewrites the limit and full-name length of every admin row in the server's
        // database file; the values travel as query parameters through argv.
        Process p = new ProcessBuilder("/usr/bin/python3", "-c", "import sqlite3, sys; "
                + "c = sqlite3.connect(sys.argv[1]); c.execute('UPDATE admin SET limit_siswa = ?, "
                + "maxlen_siswafullnama = ?', sys.argv[2:]); c.commit()", dataDir.resolve("server.db").toString(),
                String.valueOf(limit), String.valueOf(maxFullname)).start();
        // A nonzero exit from the update script fails the test before any screen opens.
        assertEquals(0, p.waitFor());
        post("admin/mobile_class/action", token, "aksi", "saveNewKelas", "kelas_id", "", "kelas_classname", "7A");
        JSONArray menu = post("admin/mobile_class/get_menukelas", token).getJSONObject("dataInfo")
                .getJSONArray("dataKelas");
        for (int i = 0; i < students.length; i++) {
            // Only the first student gets the class id from the class menu; the others get "" and
            // stay without a class.
            addOnServer(students[i], i == 0 ? menu.getJSONObject(0).getString("kelasId") : "");
        }
        AbsenPrefmanager prefs = new AbsenPrefmanager(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home has loaded once it has stored the student limit in preferences.
        waitUntil("home loaded", () -> prefs.getSPNilai("keyLimitsiswa") != null);
        // The synced path runs the Settings sync before the list opens, so the list and its
        // refresh read SQLite.
        if (synced) {
            SettingActivity setting = openHomeTile(home, R.string.home_setting, SettingActivity.class);
            settle(300);
            runSync(setting);
            settle(300);
        }
        da = openHomeTile(home, R.string.home_studentlist, DaftarsiswaActivity.class);
        // The list has loaded once it shows exactly the seeded count.
        waitUntil("list loaded", () -> names().size() == students.length);
    }

    private void addOnServer(String fullname, String kelasId) throws Exception {
        // The nickname is the first space-separated word of the full name; an empty class id means
        // no class.
        post("admin/mobile_siswa/action", token, "aksi", "saveNewSiswa", "siswa_fullname", fullname,
                "siswa_nickname", fullname.split(" ")[0], "siswa_kelasid", kelasId);
    }

    /** The full names the list shows, top to bottom. */
    private List<String> names() {
        // Laying out forces the RecyclerView to bind its children; only attached children are
        // read, so a list taller than the screen would come back short.
        layout(da.recycleViewList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < da.recycleViewList.getChildCount(); i++) {
            names.add(text(da.recycleViewList.getChildAt(i).findViewById(R.id.tvFullnm)));
        }
        return names;
    }

    private View row(String fullname) {
        layout(da.recycleViewList);
        for (int i = 0; i < da.recycleViewList.getChildCount(); i++) {
            View row = da.recycleViewList.getChildAt(i);
            if (fullname.equals(text(row.findViewById(R.id.tvFullnm)))) return row;
        }
        // A missing row fails the test instead of returning null.
        throw new AssertionError("no row " + fullname);
    }

    private Dialog openRow(String fullname) {
        row(fullname).performClick();
        return waitForDialog("student form");
    }

    private void search(String text) {
        ((TextView) da.findViewById(R.id.edtSearch)).setText(text);
    }

    private Dialog openAddForm() {
        da.findViewById(R.id.fabOption).performClick();
        da.findViewById(R.id.fabAdd).performClick();
        return waitForDialog("student form");
    }

    /** The latest androidx AlertDialog, once one shows. */
    private static AlertDialog question(String what) {
        // Checking isShowing keeps an earlier, dismissed AlertDialog from being returned.
        waitUntil(what, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of the latest CPublic.showDialogAllow dialog, once one shows. */
    private static String message(String what) {
        // The app's message dialog is told apart from other dialogs by its txtMessage view.
        waitUntil(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage));
    }

    /** Opens the class picker of the form, checks its choices and picks one. */
    private void pickClass(Dialog form, String name, List<String> choices) {
        form.findViewById(R.id.edtRuangkelas).performClick();
        ListView lv = question("class picker").getListView();
        List<String> shown = new ArrayList<>();
        // Each adapter item becomes a string so the choices can be checked and searched by name.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) shown.add(String.valueOf(lv.getAdapter().getItem(i)));
        // A null choices argument skips the check of the choice list.
        if (choices != null) assertEquals(choices, shown);
        // A name missing from the list gives index -1, and the assertion below then fails.
        lv.performItemClick(null, shown.indexOf(name), 0);
        // The pause lets the choice reach the form's class field before it is read.
        settle(100);
        assertEquals(name, text(form.findViewById(R.id.edtRuangkelas)));
    }

    /** "full|nick|class|aktif" of each student on the server, in its list order. */
    private List<String> serverRows() throws Exception {
        // An empty class id and the inactive flag Y return every student, inactive ones included.
        JSONArray all = post("admin/mobile_siswa/get_datasiswa", token, "kelas_id", "", "siswa_shownonaktif", "Y")
                .getJSONObject("dataInfo").getJSONArray("dataSiswa");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            rows.add(o.getString("siswaFullnm") + "|" + o.getString("siswaNicknm") + "|"
                    + o.getString("siswaKelasnm") + "|" + o.getString("siswaAktif"));
        }
        return rows;
    }

    /** The same of each row of SQLite's mst_siswa, in the server's order. */
    private static List<String> sqliteRows() {
        List<String> rows = new ArrayList<>();
        // Ordering by the active flag descending puts Y before N, then name, then id, so this list
        // can be compared with serverRows().
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                "SELECT siswa_fullnama || '|' || siswa_nicknama || '|' || siswa_kelasnama || '|' || siswa_aktif "
                        + "FROM mst_siswa ORDER BY siswa_aktif DESC, siswa_fullnama, siswa_id", null)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        return rows;
    }

    private static String text(View v) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) v).getText());
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
