/*
 * Robolectric tests drive the Classroom list (RuangkelasActivity) and a class's detail screen
 * (EditKelasActivity), each opened from Home's tile. Each scenario logs in first, because the
 * token it gets is used by every later post. It then seeds classes and students through the admin
 * endpoints and checks the screens against both the server and the phone's SQLite. Most scenarios
 * run twice. With synced false the screens read the server. With synced true a Settings sync runs
 * first, after which data added only on the server stays hidden and data written straight to
 * SQLite shows up.
 */
package com.syvifen.catatabsen.ruangkelas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syvifen.catatabsen.AppTestBase;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.ruangkelas.transaction.KelasSiswaTransacData;
import com.syvifen.catatabsen.setting.SettingActivity;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.CrudKelas;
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

/** The class jobs, each from Home's Classroom tile, in server mode and after a sync. */
@RunWith(RobolectricTestRunner.class)
public class RuangkelasTest extends AppTestBase {

    /**
     * Login token shared by the kelas, siswa and serverClasses helpers, so it must be set before
     * any of them runs.
     */
    private String token;

    @Test
    public void classListServer() throws Exception {
        classList(false);
    }

    @Test
    public void classListSynced() throws Exception {
        classList(true);
    }

    /** The list with each class's total, search by name, refresh. */
    private void classList(boolean synced) throws Exception {
        // The classes are created out of order so the sorting assertion below means something.
        token = loginAs("g1", "Bu Guru");
        String k7 = kelas("7A");
        kelas("10B");
        kelas("2C");
        siswa("Ani", k7);
        siswa("Budi", k7);
        RuangkelasActivity ra = classroom(synced);
        // Loading is asynchronous, so the test polls until all three rows are laid out before it
        // reads them.
        waitUntil("class list", () -> rows(ra.recycleViewList).size() == 3);
        // The order is neither creation order (7A, 10B, 2C) nor plain string order ("10B" < "2C" <
        // "7A"), so the list sorts by the leading number. 7A shows 2 because Ani and Budi were put
        // in it.
        assertEquals(Arrays.asList("2C:0", "7A:2", "10B:0"), rows(ra.recycleViewList));
        // tvTotal counts classes, not students.
        assertEquals("3", ra.tvTotal.getText().toString());

        ((EditText) ra.findViewById(R.id.edtSearch)).setText("a");
        // "a" keeps only 7A, so the name filter ignores case.
        assertEquals(Arrays.asList("7A:2"), rows(ra.recycleViewList));
        // Clearing the search brings back the full list of three.
        ra.findViewById(R.id.imgClearsearch).performClick();
        assertEquals(3, rows(ra.recycleViewList).size());

        // A class that arrives where the screen reads from shows after Refresh.
        if (synced) new CrudKelas(ra).tambahKelas("99", "8D", "Y", "0");
        else kelas("8D");
        // The option FAB has to be opened first so that the refresh FAB is reachable.
        ra.findViewById(R.id.fabOption).performClick();
        ra.findViewById(R.id.fabRefresh).performClick();
        waitUntil("refreshed list", () -> rows(ra.recycleViewList).size() == 4);
        // 8D lands between 7A and 10B, which confirms the numeric ordering for a row added by
        // refresh.
        assertEquals(Arrays.asList("2C:0", "7A:2", "8D:0", "10B:0"), rows(ra.recycleViewList));
        assertEquals("4", ra.tvTotal.getText().toString());
    }

    @Test
    public void addClassServer() throws Exception {
        addClass(false);
    }

    @Test
    public void addClassSynced() throws Exception {
        addClass(true);
    }

    /** An empty name is refused, a name in use asks first, the limit holds. */
    private void addClass(boolean synced) throws Exception {
        token = loginAs("g1", "Bu Guru");
        kelas("7A");
        // These eighteen classes plus 7A make 19, one short of the limit of 20 checked at the end.
        for (int i = 1; i <= 18; i++) kelas(String.format("K%02d", i));
        RuangkelasActivity ra = classroom(synced);
        waitUntil("class list", () -> ra.ruangkelasAdapter.getItemCount() == 19);
        Dialog add = openAdd(ra);
        EditText name = add.findViewById(R.id.edtNamakelas);
        // Saving with an empty name only sets an error on the field.
        add.findViewById(R.id.cvSave).performClick();
        assertEquals(ra.getString(R.string.all_textfieldempty), String.valueOf(name.getError()));

        name.setText("7A");
        add.findViewById(R.id.cvSave).performClick();
        AlertDialog ask = alert();
        assertEquals(ra.getString(R.string.kelas_saveeksis), messageOf(ask));
        // The duplicate-name question is asked before anything is posted, so the server still has
        // 19 classes.
        assertEquals(19, serverClasses().length());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the user confirms, a second class named 7A is created and the add dialog closes.
        waitUntil("new class", () -> ra.ruangkelasAdapter.getItemCount() == 20);
        assertFalse(add.isShowing());
        assertEquals("20", ra.tvTotal.getText().toString());
        // The new class is read from index 19, the end of the adapter's list.
        String created = ra.ruangkelasAdapter.getKelasDataList().get(19).getKelasId();
        assertEquals("7A", serverClasses().getJSONObject(1).getString("kelasNama"));
        // Integer.parseInt normalises the server id to the integer key used in mst_kelas. The
        // local row is written in server mode as well.
        assertEquals(Arrays.asList("7A|Y"), sqlite("SELECT kelas_nama, kelas_aktif FROM mst_kelas WHERE kelas_id = ?",
                String.valueOf(Integer.parseInt(created))));
        EditText search = ra.findViewById(R.id.edtSearch);
        search.setText("7A");
        // Searching "7A" finds both classes that share the name.
        assertEquals(2, ra.ruangkelasAdapter.getItemCount());
        search.setText("");
        assertEquals(20, ra.ruangkelasAdapter.getItemCount());

        // With 20 classes, opening Add shows the limit message instead of the form, and nothing is
        // posted.
        openAdd(ra);
        TextView limit = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
        assertEquals(ra.getString(R.string.kelas_limitlist, 20), limit.getText().toString());
        assertEquals(20, serverClasses().length());
    }

    @Test
    public void openClassServer() throws Exception {
        openClass(false);
    }

    @Test
    public void openClassSynced() throws Exception {
        openClass(true);
    }

    /** A class's students, rename (a name in use asks first), active flag. */
    private void openClass(boolean synced) throws Exception {
        token = loginAs("g1", "Bu Guru");
        String k7 = kelas("7A");
        kelas("8B");
        siswa("Budi", k7);
        siswa("Ani", k7);
        RuangkelasActivity ra = classroom(synced);
        waitUntil("class list", () -> rows(ra.recycleViewList).size() == 2);
        // In synced mode the screen reads only what the sync copied, so Cici is expected only in
        // server mode.
        siswa("Cici", k7); // after the sync: only the server has her
        List<String> expected = synced ? Arrays.asList("Ani", "Budi") : Arrays.asList("Ani", "Budi", "Cici");
        EditKelasActivity ek = open(ra, 0);
        // Students are sorted by name: Ani comes before Budi even though Budi was added first.
        waitUntil("students", () -> rows(ek.recycleViewList).equals(expected));
        assertEquals("7A", ek.tvKelasnama.getText().toString());
        assertEquals(String.valueOf(expected.size()), ek.tvTotalmurid.getText().toString());

        // Tapping the class header opens the rename dialog.
        ek.findViewById(R.id.linKelas).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtKelasnama)).setText("8B");
        edit.findViewById(R.id.cvSave).performClick();
        // 8B is already used by another class, so saving asks for confirmation first.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("renamed", () -> ek.tvKelasnama.getText().toString().equals("8B"));
        assertFalse(edit.isShowing());

        // Toggling the switch marks the class inactive, and the label changes to the "no" text.
        ek.swAktif.performClick();
        waitUntil("inactive", () -> ek.tvAktif.getText().toString().equals(ek.getString(R.string.all_textno)));
        JSONObject server = serverClasses().getJSONObject(1);
        // The rename and the inactive flag both reach the server record at index 1.
        assertEquals("8B N", server.getString("kelasNama") + " " + server.getString("kelasAktif"));
        if (synced) {
            // In synced mode the same change must also land in the local mst_kelas row.
            assertEquals(Arrays.asList("8B|N"), sqlite("SELECT kelas_nama, kelas_aktif FROM mst_kelas WHERE kelas_id = ?",
                    String.valueOf(Integer.parseInt(k7))));
        }

        // Back starts RuangkelasActivity through an intent, so the test follows that intent
        // instead of reusing ra.
        ek.onBackPressed();
        RuangkelasActivity back = followIntent(ek, RuangkelasActivity.class);
        // Both rows are now named 8B. The renamed class is second and keeps its student count.
        waitUntil("class list", () -> rows(back.recycleViewList).equals(Arrays.asList("8B:0", "8B:" + expected.size())));
        // Only the renamed class, now inactive, shows the inactive icon.
        assertEquals(View.VISIBLE, back.recycleViewList.getChildAt(1).findViewById(R.id.imgNonaktif).getVisibility());
    }

    @Test
    public void studentsServer() throws Exception {
        students(false);
    }

    @Test
    public void studentsSynced() throws Exception {
        students(true);
    }

    /** Add students without a class (only those are offered), remove one; totals follow. */
    private void students(boolean synced) throws Exception {
        token = loginAs("g1", "Bu Guru");
        String k7 = kelas("7A");
        String k8 = kelas("8B");
        siswa("Ani", k7);
        // Budi, Citra and Eko are created without a class, and Dewi is placed in 8B.
        siswa("Budi", "");
        siswa("Citra", "");
        siswa("Dewi", k8);
        String eko = siswa("Eko", "");
        // Eko is then made inactive while still classless, and the picker below leaves him out.
        post("admin/mobile_siswa/action", token, "aksi", "saveEditSiswa", "siswa_id", eko, "siswa_fullname", "Eko",
                "siswa_nickname", "Ek", "siswa_kelasid", "", "siswa_aktif", "N", "admin_language", "en");
        RuangkelasActivity ra = classroom(synced);
        waitUntil("class list", () -> rows(ra.recycleViewList).size() == 2);
        EditKelasActivity ek = open(ra, 0);
        // Only Ani belongs to 7A at the start.
        waitUntil("students", () -> rows(ek.recycleViewList).equals(Arrays.asList("Ani")));

        ek.findViewById(R.id.cvAddsiswa).performClick();
        AlertDialog picker = alert();
        ListView items = picker.getListView();
        List<String> offered = new ArrayList<>();
        // The test collects the picker's labels to check which students are offered.
        for (int i = 0; i < items.getAdapter().getCount(); i++) offered.add(items.getAdapter().getItem(i).toString());
        // Only active students without a class are offered: Ani and Dewi have classes and Eko is
        // inactive.
        assertEquals(Arrays.asList("Budi", "Citra"), offered);
        // Position 1 is Citra, so she is checked before OK.
        items.performItemClick(null, 1, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("added", () -> rows(ek.recycleViewList).equals(Arrays.asList("Ani", "Citra")));
        assertEquals("2", ek.tvTotalmurid.getText().toString());

        // Row 0 is Ani. Deleting her takes her out of the class and leaves Citra.
        ek.recycleViewList.getChildAt(0).findViewById(R.id.cvDelete).performClick();
        waitUntil("removed", () -> rows(ek.recycleViewList).equals(Arrays.asList("Citra")));
        assertEquals("1", ek.tvTotalmurid.getText().toString());
        EditText search = ek.findViewById(R.id.edtSearch);
        // A search and clear round trip shows the filter's base list was updated by the removal.
        search.setText("a");
        search.setText("");
        assertEquals(Arrays.asList("Citra"), rows(ek.recycleViewList));

        // Inactive students are included in this query, so the count of 1 shows that Ani really
        // left 7A on the server.
        JSONArray inClass = dataList(post("admin/mobile_siswa/get_datasiswa", token, "kelas_id", k7,
                "siswa_shownonaktif", "Y", "admin_language", "en"), "dataSiswa");
        assertEquals(1, inClass.length());
        assertEquals("Citra", inClass.getJSONObject(0).getString("siswaFullnm"));
        if (synced) {
            // "Ani|" means her local class id is an empty string, because a null would print as
            // "null". Citra's class id is the normalised integer id of 7A.
            assertEquals(Arrays.asList("Ani|", "Citra|" + Integer.parseInt(k7)), sqlite(
                    "SELECT siswa_fullnama, siswa_kelasid FROM mst_siswa WHERE siswa_fullnama IN ('Ani', 'Citra') "
                            + "ORDER BY siswa_fullnama"));
        }

        ek.onBackPressed();
        RuangkelasActivity back = followIntent(ek, RuangkelasActivity.class);
        // Back on the list, 7A has Citra and 8B has Dewi.
        waitUntil("class list", () -> rows(back.recycleViewList).equals(Arrays.asList("7A:1", "8B:1")));
    }

    /** With the server gone, each request's error closes the loading dialog, on the list and in a class. */
    @Test
    public void offlineRequestsCloseTheLoadingDialog() throws Exception {
        token = loginAs("g1", "Bu Guru");
        String k7 = kelas("7A");
        // Ani is created without a class, so she is a candidate for the direct addSiswa call.
        String ani = siswa("Ani", "");
        RuangkelasActivity ra = classroom(false);
        waitUntil("class list", () -> rows(ra.recycleViewList).size() == 1);
        EditKelasActivity ek = open(ra, 0);
        // The test waits until the student list has an adapter, so the screen's first load has
        // finished.
        waitUntil("students", () -> ek.recycleViewList.getAdapter() != null);
        // Each action sends one request from the class or list screen. The rename check goes
        // through the dialog, so its request is the name check.
        assertLoadingClosesOffline("rename check", () -> {
            ek.findViewById(R.id.linKelas).performClick();
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.edtKelasnama)).setText("9C");
            edit.findViewById(R.id.cvSave).performClick();
        });
        // The rename save and the add are called directly on KelasSiswaTransacData, so each
        // request runs without the confirmation step that comes before it in the UI.
        assertLoadingClosesOffline("rename save", () -> new KelasSiswaTransacData().saveEditKelas(k7, "9C"));
        assertLoadingClosesOffline("active flag", () -> ek.swAktif.performClick());
        assertLoadingClosesOffline("students without a class", () -> ek.findViewById(R.id.cvAddsiswa).performClick());
        assertLoadingClosesOffline("add students", () -> new KelasSiswaTransacData().addSiswa(k7, "7A", ani));
        assertLoadingClosesOffline("students", ek::ambilDataSiswa);
        assertLoadingClosesOffline("class list", () -> {
            ra.findViewById(R.id.fabOption).performClick();
            ra.findViewById(R.id.fabRefresh).performClick();
        });
    }

    // ---------------------------------------------------------------- helpers

    private String kelas(String name) throws Exception {
        JSONObject a = post("admin/mobile_class/action", token, "aksi", "saveNewKelas", "kelas_classname", name,
                "admin_language", "en");
        // The new class id is read from the first entry of the action's dataInfo.
        return dataInfo(a).getJSONObject(0).getString("kelasId");
    }

    private String siswa(String name, String kelasId) throws Exception {
        // The nickname is the first two characters, so names need at least two characters or
        // substring throws.
        JSONObject a = post("admin/mobile_siswa/action", token, "aksi", "saveNewSiswa", "siswa_fullname", name,
                "siswa_nickname", name.substring(0, 2), "siswa_kelasid", kelasId, "admin_language", "en");
        return dataInfo(a).getJSONObject(0).getString("siswaId");
    }

    private JSONArray serverClasses() throws Exception {
        // The query asks for inactive classes too, so flag changes can be checked.
        return dataList(post("admin/mobile_classnew/get_datakelas", token, "kelas_shownonaktif", "Y",
                "admin_language", "en"), "dataKelas");
    }

    private static JSONArray dataList(JSONObject answer, String key) throws Exception {
        // dataInfo holds JSON as a string, so it is parsed a second time before the list is read.
        return new JSONObject(answer.getString("dataInfo")).getJSONArray(key);
    }

    private static List<String> sqlite(String sql, String... args) {
        List<String> out = new ArrayList<>();
        // Try-with-resources closes the cursor. Rows are read with the app's own DatabaseHelper.
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // Columns are joined with "|". An empty value leaves nothing after the bar, and a
                // null prints as "null".
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }

    private static Dialog openAdd(RuangkelasActivity ra) {
        ra.findViewById(R.id.fabOption).performClick();
        ra.findViewById(R.id.fabAddclass).performClick();
        // The dialog the FAB opened is the latest one, whether it is the add form or the limit
        // message.
        return ShadowDialog.getLatestDialog();
    }

    private static EditKelasActivity open(RuangkelasActivity ra, int row) {
        // Without a layout pass the RecyclerView has no children to click.
        layout(ra.recycleViewList);
        ra.recycleViewList.getChildAt(row).performClick();
        return followIntent(ra, EditKelasActivity.class);
    }

    /** The alert dialog that shows next (the loading dialog may still be up before it). */
    private static AlertDialog alert() {
        // Both checks are needed: a loading dialog can be the latest dialog, or a closed alert can
        // still be the latest.
        waitUntil("alert dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String messageOf(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static AbsenPrefmanager prefs() {
        return new AbsenPrefmanager(RuntimeEnvironment.getApplication());
    }

    /** Home, optionally Settings > Sync, then the Classroom tile. */
    private RuangkelasActivity classroom(boolean synced) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's load writes keyLimitkelas. The test waits for it so the Classroom screen has its
        // class limit.
        waitUntil("home data", () -> prefs().getSPNilai("keyLimitkelas") != null);
        if (synced) {
            // Sync runs from Settings before the Classroom tile is opened, so the list is read
            // from the copied data.
            runSync(openHomeTile(home, R.string.home_setting, SettingActivity.class));
        }
        return openHomeTile(home, R.string.home_classroom, RuangkelasActivity.class);
    }

    /** Rows of a class list as "name:total", or of a student list as the full names. */
    private static List<String> rows(RecyclerView rv) {
        // Layout first, so the visible rows exist as children.
        layout(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView total = row.findViewById(R.id.tvTotalsiswa);
            // Class rows are recognised by having a student-total view. Student rows show only the
            // full name.
            TextView name = row.findViewById(total != null ? R.id.tvKelasnama : R.id.tvSiswafullnama);
            out.add(name.getText() + (total != null ? ":" + total.getText() : ""));
        }
        return out;
    }
}
