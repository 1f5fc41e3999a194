/*
 * Robolectric tests of the download screen's daily, monthly and yearly tabs. seed() builds the
 * data through the server's action endpoints, and openDownload goes through Home, optionally after
 * a Settings sync. Each test then drives the date pickers and choice dialogs and reads the
 * workbook whose URL the screen gave to DownloadManager. sheet() unzips that xlsx and rebuilds
 * each row from shared strings and cell values with regular expressions. In synced tests
 * serverOnly() runs after the sync, so any list that leaves its records out is shown to read local
 * data; it needs seed() first for token and kelas8b.
 */
package com.syvifen.catatabsen.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.syvifen.catatabsen.AppTestBase;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.others.CPublic;
import com.syvifen.catatabsen.setting.SettingActivity;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Home's Data download tile: the daily, monthly and yearly Excel recaps, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestBase {

    /**
     * Both are set by seed() and reused by save() and serverOnly().
     */
    private String token, kelas8b;

    /**
     * Through the server calls the app makes: class 7A (Ani, Budi) and 8B (Cici), course Math; on 5 March
     * 2024 a 7A Math session (Budi sick) and a 7A Math task "Quiz 1" (Ani 90); on 9 May 2024 an 8B
     * session without course; then Dedi joins 7A (no attendance, no score).
     */
    private void seed() throws Exception {
        token = loginAs("g1", "Bu Guru");
        String kelas7a = save("admin/mobile_class/action", "saveNewKelas", "kelas_classname", "7A").getString("kelasId");
        kelas8b = save("admin/mobile_class/action", "saveNewKelas", "kelas_classname", "8B").getString("kelasId");
        String math = save("admin/mobile_course/action", "saveNewCourse", "pelajaran_name", "Math").getString("pelajaranId");
        // The students are added out of name order, yet every sheet lists them alphabetically.
        for (String[] s : new String[][]{{"Budi", kelas7a}, {"Ani", kelas7a}, {"Cici", kelas8b}}) {
            save("admin/mobile_siswa/action", "saveNewSiswa", "siswa_fullname", s[0], "siswa_nickname", "", "siswa_kelasid", s[1]);
        }
        // The answer's dataAbsen holds one attendance row per student of the class, which is how
        // each student's absen id is found.
        JSONObject hadir = save("admin/mobile_hadir/action", "saveNewHadir", "hadir_tanggal", "05/03/2024",
                "hadir_kelasid", kelas7a, "hadir_pelajaranid", math, "hadir_jammulai", "07:00",
                "hadir_jamselesai", "08:00", "hadir_informasi", "");
        for (int i = 0; i < hadir.getJSONArray("dataAbsen").length(); i++) {
            JSONObject a = hadir.getJSONArray("dataAbsen").getJSONObject(i);
            // Only the named student is marked S, so the sheets show one sick and one present
            // student.
            if (a.getString("siswaFullnama").equals("Budi")) {
                save("admin/mobile_absen/action", "saveEditStatusAbsen", "absen_id", a.getString("absenId"), "absen_status", "S");
            }
        }
        JSONObject nilai = save("admin/mobile_nilai/action", "saveNewNilai", "nilai_tanggal", "05/03/2024",
                "nilai_kelasid", kelas7a, "nilai_pelajaranid", math, "nilai_tugasinfo", "Quiz 1");
        // The task answer's dataNiswa gives one score row per student; only one student gets 90,
        // the other's score stays blank.
        for (int i = 0; i < nilai.getJSONArray("dataNiswa").length(); i++) {
            JSONObject n = nilai.getJSONArray("dataNiswa").getJSONObject(i);
            if (n.getString("siswaFullnama").equals("Ani")) {
                save("admin/mobile_nilaisiswa/action", "saveEditNilaiSiswa", "niswa_id", n.getString("niswaId"),
                        "nilai_id", n.getString("nilaiId"), "niswa_nilai", "90");
            }
        }
        save("admin/mobile_hadir/action", "saveNewHadir", "hadir_tanggal", "09/05/2024", "hadir_kelasid", kelas8b,
                "hadir_pelajaranid", "00000000000", "hadir_jammulai", "", "hadir_jamselesai", "", "hadir_informasi", "");
        // This student joins 7A after the sessions and the task, so they have no attendance or
        // score rows.
        save("admin/mobile_siswa/action", "saveNewSiswa", "siswa_fullname", "Dedi", "siswa_nickname", "", "siswa_kelasid", kelas7a);
    }

    private JSONObject save(String path, String aksi, String... keyValues) throws Exception {
        // Every action call carries aksi and admin_language en, which keeps server messages in
        // English.
        List<String> kv = new ArrayList<>(List.of("aksi", aksi, "admin_language", "en"));
        kv.addAll(List.of(keyValues));
        JSONObject answer = post(path, token, kv.toArray(new String[0]));
        // The full answer is the failure message, so a refused seed step shows why.
        assertEquals(answer.toString(), "success", answer.getString("status"));
        // Each action returns its saved record as the first object of its data info.
        return dataInfo(answer).getJSONObject(0);
    }

    /** An 8B session and an 8B task on 5 March, made on the server after the sync. */
    private void serverOnly() throws Exception {
        // Both records are created after the sync, so a list that reads local data must leave them
        // out.
        save("admin/mobile_hadir/action", "saveNewHadir", "hadir_tanggal", "05/03/2024", "hadir_kelasid", kelas8b,
                "hadir_pelajaranid", "", "hadir_jammulai", "", "hadir_jamselesai", "", "hadir_informasi", "");
        save("admin/mobile_nilai/action", "saveNewNilai", "nilai_tanggal", "05/03/2024", "nilai_kelasid", kelas8b,
                "nilai_pelajaranid", "", "nilai_tugasinfo", "Quiz 2");
    }

    /** Home, once its data (with the ad flags Settings reads) has loaded. */
    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AbsenPrefmanager prefs = new AbsenPrefmanager(home);
        // Home is ready once it has stored the ad flag that Settings later reads.
        waitUntil("Home's data", () -> prefs.getSPNilai("keyAdsintersync") != null);
        return home;
    }

    /** Home's Data download tile; with sync, Settings' sync card (confirmed) first, so the lists read SQLite. */
    private static DownloadActivity openDownload(boolean sync) {
        HomeActivity home = home();
        if (sync) {
            runSync(openHomeTile(home, R.string.home_setting, SettingActivity.class));
        }
        return openHomeTile(home, R.string.home_datadownload, DownloadActivity.class);
    }

    private static void tab(DownloadActivity a, int position) {
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(position).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(DownloadActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the choice dialog, then returns its items. */
    private static List<String> items(String what) {
        waitUntil(what, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    /** Picks the item that starts with the given text in the showing choice dialog. */
    private static void pick(String what, String item) {
        List<String> shown = items(what);
        int position = -1;
        // The loop keeps the last item starting with the text, so with several matches the lowest
        // one is picked.
        for (int i = 0; i < shown.size(); i++) if (shown.get(i).startsWith(item)) position = i;
        assertTrue(item + " not in " + shown, position >= 0);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item view is built through the adapter so the click listener receives a real view at
        // that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are given from 1, while DatePickerDialog counts from 0: setDate(2024, 3, 5) sets
        // 2024, index 2, day 5, which is 5 March.
        d.updateDate(year, month - 1, day);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowDownloadManager downloads(Context c) {
        return shadowOf((DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Waits for Download to hand a request to DownloadManager; returns its URL after checking the title. */
    private static String downloaded(DownloadActivity a) {
        waitUntil("the download request", () -> downloads(a).getRequestCount() > 0);
        // The newest request is checked, so an earlier download cannot satisfy a later test.
        DownloadManager.Request r = downloads(a).getRequest(downloads(a).getRequestCount() - 1);
        String url = shadowOf(r).getUri().toString();
        assertTrue(url, url.startsWith(BASE_URL + "files/"));
        // The URL must end with the request's title, so the file name and the title are the same.
        assertTrue(url, url.endsWith("/" + shadowOf(r).getTitle()));
        return url;
    }

    /** The first sheet of the workbook at url, row by row, cells joined with "|". */
    private static List<String> sheet(String url) throws Exception {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new URL(url).openStream())) {
            // The whole archive is read into memory, keyed by entry name.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) parts.put(e.getName(), zip.readAllBytes());
        }
        List<String> strings = new ArrayList<>();
        Matcher s = Pattern.compile("<si>(.*?)</si>", Pattern.DOTALL)
                .matcher(new String(parts.getOrDefault("xl/sharedStrings.xml", new byte[0]), StandardCharsets.UTF_8));
        while (s.find()) strings.add(s.group(1).replaceAll("<[^>]+>", ""));
        List<String> rows = new ArrayList<>();
        Matcher r = Pattern.compile("<row [^>]*>(.*?)</row>", Pattern.DOTALL)
                .matcher(new String(parts.get("xl/worksheets/sheet1.xml"), StandardCharsets.UTF_8));
        while (r.find()) {
            StringBuilder row = new StringBuilder();
            // Group 2 is the cell type, group 3 a plain value and group 4 an inline string; a cell
            // with neither becomes "".
            Matcher c = Pattern.compile("<c [^>]*?(t=\"(\\w+)\")?[^>]*>(?:<v>(.*?)</v>|<is><t>(.*?)</t></is>)?</c>").matcher(r.group(1));
            while (c.find()) {
                String v = c.group(3) != null ? c.group(3) : c.group(4) != null ? c.group(4) : "";
                // A cell of type s holds an index: a value of 3 turns into the fourth shared
                // string. Other cells keep their raw value.
                row.append(row.length() > 0 ? "|" : "").append("s".equals(c.group(2)) ? strings.get(Integer.parseInt(v)) : v);
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void dailyGradesDownloadsTheChosenTask() throws Exception {
        seed();
        DownloadActivity a = openDownload(false);
        click(a, R.id.cvDownload);
        // Downloading before any data is chosen only shows a toast.
        assertEquals(a.getString(R.string.download_notselectdata), ShadowToast.getTextOfLatestToast());

        click(a, R.id.linWaktu);
        setDate(2024, 3, 5);
        click(a, R.id.linTipedata);
        pick("the data types", "Grades");
        click(a, R.id.linPilihdata);
        pick("the tasks of 5 March", "7A");
        click(a, R.id.cvDownload);
        // The sublist skips the sheet's first row; the student with no score gets an empty Score
        // cell.
        assertEquals(List.of("No|Name|Nick name|Score", "1|Ani||90", "2|Budi||"), sheet(downloaded(a)).subList(1, 4));
    }

    @Test
    public void dailyAttendanceSyncedListsLocalSessions() throws Exception {
        seed();
        DownloadActivity a = openDownload(true);
        serverOnly();
        click(a, R.id.linWaktu);
        setDate(2024, 3, 5);
        click(a, R.id.linPilihdata);
        // The server-only 8B session of the same day is missing, so the list comes from local
        // data.
        assertEquals(1, items("the local sessions of 5 March").size());
        pick("the local sessions of 5 March", "7A");
        click(a, R.id.cvDownload);
        assertEquals(List.of("No|Name|Nick name|Status|Information", "1|Ani||Present|", "2|Budi||Sick|"),
                sheet(downloaded(a)).subList(1, 4));
    }

    @Test
    public void monthlyDownloadsTheClassMonthWithoutBlanks() throws Exception {
        seed();
        DownloadActivity a = openDownload(false);
        tab(a, 1);
        click(a, R.id.linWaktu);
        setDate(2024, 3, 1);
        click(a, R.id.cvDownload);
        // The monthly download needs a class, and says so in a toast.
        assertEquals(a.getString(R.string.download_notselectclass), ShadowToast.getTextOfLatestToast());
        click(a, R.id.linKelas);
        // Only 7A has a session in March; the 8B session falls in May.
        assertEquals(List.of("7A"), items("the classes of March"));
        pick("the classes of March", "7A");
        click(a, R.id.linCourse);
        pick("the courses of March", "Math");
        // The blank switch is toggled before downloading, which the test name ties to leaving out
        // blanks.
        click(a, R.id.linShowblank);
        click(a, R.id.cvDownload);
        // Only day 5 gets a column, holding each student's status letter; the count columns give H
        // 1 for the present student and S 1 for the sick one.
        assertEquals(List.of("No|Name|5|H|A|I|S", "1|Ani|H|1|0|0|0", "2|Budi|S|0|0|0|1"),
                sheet(downloaded(a)).subList(1, 4));
    }

    @Test
    public void monthlyGradesSyncedListsLocalClasses() throws Exception {
        seed();
        DownloadActivity a = openDownload(true);
        serverOnly();
        tab(a, 1);
        click(a, R.id.linWaktu);
        setDate(2024, 3, 1);
        click(a, R.id.linTipedata);
        pick("the data types", "Grades");
        click(a, R.id.linKelas);
        assertEquals(List.of("7A"), items("the local classes of March"));
        pick("the local classes of March", "7A");
        click(a, R.id.linCourse);
        pick("the local courses of March", "Math");
        click(a, R.id.cvDownload);
        // The single task becomes one column labelled with its date and name, and Average equals
        // its only score, 90; the late student is listed with blanks.
        assertEquals(List.of("No|Name|05/03 Quiz 1|Average", "1|Ani|90|90", "2|Budi||", "3|Dedi||"),
                sheet(downloaded(a)).subList(1, 5));
    }

    private static void months(DownloadActivity a, int... months) {
        click(a, R.id.linMonth);
        items("the months");
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Months are given from 1, and each is clicked at list position m - 1 before the positive
        // button confirms the whole set.
        for (int m : months) list.performItemClick(list.getAdapter().getView(m - 1, null, list), m - 1, m - 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void yearlyDownloadsTheClassMonthsWithoutBlanks() throws Exception {
        seed();
        DownloadActivity a = openDownload(false);
        tab(a, 2);
        click(a, R.id.linYear);
        setDate(2024, 1, 1);
        months(a, 3, 5);
        click(a, R.id.linKelas);
        // Both classes are offered, since 7A has a session in March and 8B one in May.
        assertEquals(List.of("7A", "8B"), items("the classes of March and May"));
        pick("the classes of March and May", "7A");
        click(a, R.id.linShowblank);
        click(a, R.id.cvDownload);
        List<String> rows = sheet(downloaded(a));
        // Each chosen month gets four status columns, and the Total columns add those months up.
        assertEquals("No|Name|Mar H|Mar A|Mar I|Mar S|May H|May A|May I|May S|Total H|Total A|Total I|Total S", rows.get(1));
        // With the blank switch toggled, only the two students with attendance remain; the late
        // student is absent.
        assertEquals(List.of("1|Ani|1|0|0|0|0|0|0|0|1|0|0|0", "2|Budi|0|0|0|1|0|0|0|0|0|0|0|1"), rows.subList(2, rows.size()));
    }

    @Test
    public void yearlySyncedListsLocalClasses() throws Exception {
        seed();
        DownloadActivity a = openDownload(true);
        serverOnly();
        tab(a, 2);
        click(a, R.id.linYear);
        setDate(2024, 1, 1);
        months(a, 3);
        click(a, R.id.linKelas);
        assertEquals(List.of("7A"), items("the local classes of March"));
        pick("the local classes of March", "7A");
        click(a, R.id.linCourse);
        pick("the local courses of March", "Math");
        click(a, R.id.cvDownload);
        // Without the blank switch, the late student is listed with zeros in every column.
        assertEquals(List.of("No|Name|Mar H|Mar A|Mar I|Mar S|Total H|Total A|Total I|Total S",
                "1|Ani|1|0|0|0|1|0|0|0", "2|Budi|0|0|0|1|0|0|0|1", "3|Dedi|0|0|0|0|0|0|0|0"), sheet(downloaded(a)).subList(1, 5));
    }

    @Test
    public void offlineListsCloseTheLoadingDialog() throws Exception {
        seed();
        DownloadActivity a = openDownload(false);
        click(a, R.id.linWaktu);
        setDate(2024, 3, 5);
        // Each list opened after the date is picked is checked for closing its loading dialog when
        // its request fails.
        assertLoadingClosesOffline("daily sessions", () -> click(a, R.id.linPilihdata));
        click(a, R.id.linTipedata);
        pick("the data types", "Grades");
        assertLoadingClosesOffline("daily tasks", () -> click(a, R.id.linPilihdata));
        tab(a, 1);
        click(a, R.id.linWaktu);
        setDate(2024, 3, 1);
        assertLoadingClosesOffline("monthly classes", () -> click(a, R.id.linKelas));
        assertLoadingClosesOffline("monthly courses", () -> click(a, R.id.linCourse));
        tab(a, 2);
        click(a, R.id.linYear);
        setDate(2024, 1, 1);
        months(a, 3);
        assertLoadingClosesOffline("yearly classes", () -> click(a, R.id.linKelas));
        assertLoadingClosesOffline("yearly courses", () -> click(a, R.id.linCourse));
    }

    @Test
    public void dailyDownloadErrorClosesTheLoadingDialog() throws Exception {
        seed();
        DownloadActivity a = openDownload(false);
        click(a, R.id.linWaktu);
        setDate(2024, 3, 5);
        click(a, R.id.linPilihdata);
        pick("the sessions of 5 March", "7A");
        // The server stops after the session is chosen, so only the download request fails.
        stopServer();
        click(a, R.id.cvDownload);
        String wrong = new CPublic(a).strSomethingwrong;
        waitUntil("the error toast", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // After the error toast, the latest dialog, the loading dialog, must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
