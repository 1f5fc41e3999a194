/*
 * Drives HomeActivity under Robolectric against the server that AppTestBase's post talks to. Each
 * test first logs in with loginAs and may seed data through direct posts. It then opens home
 * either through the splash (openHome) or by building HomeActivity directly. Before asserting, it
 * waits in loaded until the month label leaves its "-" placeholder. Screen values are read through
 * text and pie, which return TextView text and the chart's entries as a label-to-value map. The
 * checks cover the greeting, the month's counts, preferences copied from the home answer, a month
 * switch, the sync prompt, the tiles, the coffee dialog, the double back press and a failed load.
 */
package com.syvifen.catatabsen.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.syvifen.catatabsen.AppTestBase;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.SplashActivity;
import com.syvifen.catatabsen.daftarsiswa.DaftarsiswaActivity;
import com.syvifen.catatabsen.download.DownloadActivity;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.kehadiran.KehadiranActivity;
import com.syvifen.catatabsen.nilai.NilaiActivity;
import com.syvifen.catatabsen.pelajaran.PelajaranActivity;
import com.syvifen.catatabsen.ruangkelas.RuangkelasActivity;
import com.syvifen.catatabsen.setting.SettingActivity;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.upload.UploadActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** The home dashboard: name, month, chart, settings, month choice, sync prompt, tiles, coffee, back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /**
     * Compares the values the app keeps in preferences with the server's answer. It is built on
     * the Robolectric application, which is the one the activities run in.
     */
    private final AbsenPrefmanager prefs = new AbsenPrefmanager(RuntimeEnvironment.getApplication());

    /** Home as a returning user reaches it: the splash checks the stored login and opens it. */
    private static HomeActivity openHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts home only after its own checks finish, so this polls.
        // peekNextStartedActivity leaves the intent in place, so followIntent can still read it.
        waitUntil("home to open", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return loaded(followIntent(splash, HomeActivity.class));
    }

    private static HomeActivity loaded(HomeActivity home) {
        // The month label reads "-" until the home data has arrived. Waiting on it keeps later
        // reads of the chart and preferences from seeing an empty screen.
        waitUntil("the home data", () -> !"-".contentEquals(((TextView) home.findViewById(R.id.tvChartmonth)).getText()));
        return home;
    }

    private static String text(HomeActivity home, int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    /**
     * Takes any root view, so dialogs, which are not part of the activity's layout, can be read
     * too.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Map<String, Float> pie(HomeActivity home) {
        // A TreeMap, like the expected maps, so a failing assertion lists labels in the same
        // order. A label that appears twice keeps only its last value.
        Map<String, Float> slices = new TreeMap<>();
        // getData() is null until the activity sets data, which is why callers go through loaded
        // first.
        for (PieEntry e : ((PieChart) home.findViewById(R.id.pieChart_view)).getData().getDataSet().getEntries()) {
            slices.put(e.getLabel(), e.getValue());
        }
        return slices;
    }

    private static String monthLabel(Calendar c) {
        // Locale.US fixes English month names, so the label compares equal whatever the JVM's
        // default locale is.
        return new SimpleDateFormat("MMMM yyyy", Locale.US).format(c.getTime());
    }

    /** One class of three students, two sessions today: all present; then all absent but one sick. */
    private static void seedAttendance(String token) throws Exception {
        // Today's date, so both sessions fall in the current month that home shows first.
        String day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime());
        // The new class's id is taken from the first record of the answer's data and links the
        // students and sessions to it.
        String kelas = dataInfo(post("admin/mobile_class/action", token, "aksi", "saveNewKelas",
                "kelas_classname", "7A")).getJSONObject(0).getString("kelasId");
        for (String name : new String[]{"Ani", "Budi", "Citra"}) {
            post("admin/mobile_siswa/action", token, "aksi", "saveNewSiswa", "siswa_fullname", name,
                    "siswa_nickname", name, "siswa_kelasid", kelas);
        }
        // Keeps only the last session created (09:00), so the absence edits below touch that one
        // alone.
        JSONObject session = null;
        for (String start : new String[]{"07:00", "09:00"}) {
            session = dataInfo(post("admin/mobile_hadir/action", token, "aksi", "saveNewHadir", "hadir_tanggal", day,
                    "hadir_kelasid", kelas, "hadir_pelajaranid", "0", "hadir_jammulai", start,
                    "hadir_jamselesai", "", "hadir_informasi", "")).getJSONObject(0);
        }
        // Worked count: 3 students in 2 sessions give 6 marks. The 07:00 session keeps its 3
        // present marks. Here the second session's 3 become absent, and the next post turns its
        // first record sick, leaving Present 3, Absent 2, Sick 1.
        post("admin/mobile_absen/action", token, "aksi", "saveAbsenCheckAll",
                "hadir_id", session.getString("hadirId"), "absen_status", "A");
        post("admin/mobile_absen/action", token, "aksi", "saveEditStatusAbsen", "absen_id",
                session.getJSONArray("dataAbsen").getJSONObject(0).getString("absenId"), "absen_status", "S");
    }

    @Test
    public void homeShowsTheMonthsCountsAndAnotherMonth() throws Exception {
        String token = loginAs("g-400", "Bu Guru");
        seedAttendance(token);
        HomeActivity home = openHome();
        Calendar now = Calendar.getInstance();
        assertEquals("Bu Guru", text(home, R.id.tvDispname));
        assertEquals(monthLabel(now), text(home, R.id.tvChartmonth));
        Map<String, Float> expected = new TreeMap<>();
        expected.put("Present", 3f);
        expected.put("Absent", 2f);
        expected.put("Sick", 1f);
        assertEquals(expected, pie(home));

        // Fetches the same month's home data straight from the server in English. The app should
        // have copied this answer into preferences.
        JSONObject answer = post("admin/mobile_home/get_datahome", token, "month_select",
                String.valueOf(now.get(Calendar.MONTH) + 1), "year_select", String.valueOf(now.get(Calendar.YEAR)),
                "admin_language", "en").getJSONObject("dataInfo");
        // Pairs of preference key and answer field, read two at a time by the loop below.
        String[] stored = {"keyShowAds", "showAds", "keyCallfullnama", "callFullnama", "keyScoreNumberonly",
                "scoreNumberonly", "keyLimitkelas", "limitKelas", "keyMaxlengthclassnm", "maxLengthKelasNama",
                "keyLimitcourse", "limitPelajaran", "keyMaxlengthcoursenm", "maxLengthPelajaranNama",
                "keyLimitsiswa", "limitSiswa", "keyMaxlengthsiswafullnmm", "maxLengthSiswaFullnama",
                "keyMaxlengthsiswanicknm", "maxLengthSiswaNicknama", "keyMaxlengthadirinfo", "maxLengthHadirInfo",
                "keyMaxlengthnilaitask", "maxLengthNilaiTask", "keyAdsintersync", "adsInterSync",
                "keyAdsinterreport", "adsInterReport", "app_adsinterimport", "adsInterImport"};
        for (int i = 0; i < stored.length; i += 2) {
            // The key is the assertion message, so a failure names the preference that differs.
            assertEquals(stored[i], answer.getString(stored[i + 1]), prefs.getSPNilai(stored[i]));
        }

        // The month card: a month without attendance gives the placeholder quarters.
        home.findViewById(R.id.cvChartmonth).performClick();
        DatePickerDialog picker = (DatePickerDialog) waitForDialog("the month picker");
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MONTH, -1);
        // Day 1 always exists, so moving back a month cannot produce an invalid date when today
        // is, say, the 31st.
        picker.updateDate(before.get(Calendar.YEAR), before.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label switches only after the other month's data loads, so the pie is read after
        // this wait.
        waitUntil("the other month", () -> monthLabel(before).equals(text(home, R.id.tvChartmonth)));
        expected.clear();
        // Nothing was seeded in the previous month, so the chart shows four equal quarters of 25
        // as its placeholder, including a Permit slice.
        for (String label : new String[]{"Present", "Absent", "Permit", "Sick"}) expected.put(label, 25f);
        assertEquals(expected, pie(home));
    }

    @Test
    public void syncPromptOnlyForAnUnsyncedLogin() throws Exception {
        // A fresh login has not synced, so home raises the sync prompt.
        String token = loginAs("g-500", "Bu Guru");
        HomeActivity home = openHome();
        Dialog prompt = syncPrompt();
        prompt.findViewById(R.id.btnAllow).performClick();
        // getNextStartedActivity consumes the intent, so later checks in this test do not see it
        // again.
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Marks the data as synced on the server before home is opened a second time.
        post("admin/mobile_setting/action", token, "aksi", "syncData", "admin_language", "en");
        openHome();
        // ShadowDialog keeps every dialog shown in the test. The latest matching prompt still
        // being the first one proves the second home showed none.
        assertEquals(prompt, syncPrompt());
    }

    /** The latest sync prompt shown (one whose text asks for a sync). */
    private static Dialog syncPrompt() {
        Dialog found = null;
        // Scans all shown dialogs and keeps the last match, because other dialogs such as loading
        // ones may come after the prompt.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.txtMessage) != null && text(d.getWindow().getDecorView(), R.id.txtMessage)
                    .startsWith("Your data is not synced")) {
                found = d;
            }
        }
        // fail throws, so null is never returned.
        if (found == null) fail("no sync prompt");
        return found;
    }

    @Test
    public void tilesOpenTheirScreensAndCoffeePlaysTheAd() throws Exception {
        loginAs("g-600", "Bu Guru");
        // Building home directly skips the splash; it relies on the login loginAs stored.
        HomeActivity home = loaded(Robolectric.buildActivity(HomeActivity.class).setup().get());
        int[] labels = {R.string.home_classroom, R.string.home_course, R.string.home_studentlist,
                R.string.home_recordattendance, R.string.home_recordvalue, R.string.home_datadownload,
                R.string.home_dataupload, R.string.home_setting};
        Class<?>[] screens = {RuangkelasActivity.class, PelajaranActivity.class, DaftarsiswaActivity.class,
                KehadiranActivity.class, NilaiActivity.class, DownloadActivity.class, UploadActivity.class,
                SettingActivity.class};
        // labels and screens are parallel arrays of eight. Consuming each intent with
        // getNextStartedActivity keeps every tile's check apart from the previous one.
        for (int i = 0; i < labels.length; i++) {
            clickHomeTile(home, labels[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        for (int round = 0; round < 2; round++) {  // the ad is loaded again after it has played
            clickHomeTile(home, R.string.home_kopi);
            Dialog treat = waitForDialog("the coffee dialog");
            assertTrue(text(treat.getWindow().getDecorView(), R.id.txtMessage).startsWith("Enjoying the app?"));
            treat.findViewById(R.id.btnAllow).performClick();
            // Lets pending work from the Allow press run before checking that the dialog has
            // closed.
            settle(100);
            assertFalse(treat.isShowing());
        }
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        loginAs("g-700", "Bu Guru");
        HomeActivity home = loaded(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // The first back press only shows the exit hint toast and keeps the task in front.
        home.onBackPressed();
        assertEquals(home.getString(R.string.all_clickagainexit), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(home).isTaskMovedToBack());
        // A second press moves the task to the back.
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }

    @Test
    public void failedLoadClosesTheLoadingDialog() throws Exception {
        loginAs("g-800", "Bu Guru");
        // The server is stopped before home is built, so its data request fails.
        stopServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil("the error toast", () -> home.getString(R.string.all_somethingiswrong)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is taken to be the loading dialog, which must be closed after the
        // error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
