/*
 * Drives the attendance screens end to end on a Robolectric device against a live test server, and
 * runs every test twice, once per mode. Each test first seeds data through the same server calls
 * the app makes, using a token and class id that seedClass stores. It then opens the screens the
 * way a user would: Home's tile, then the calendar, then a session row, then the sheet. It acts
 * through dialogs, pickers and list rows, and checks the server's answer and, where the mode
 * writes it, the phone's SQLite. Many clicks start requests in the background, so loaded() must
 * follow them before anything is read back.
 */
package com.syvifen.catatabsen.kehadiran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.syvifen.catatabsen.AppTestBase;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.kehadiran.transaction.KehadiranTransacData;
import com.syvifen.catatabsen.setting.SettingActivity;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Attendance, from Home's Record attendance tile: the calendar and its sessions, the attendance
 * sheet of a session and its edits, names read aloud. Each job runs in server mode and in synced
 * mode (Settings' sync done first, the screens then read SQLite).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class KehadiranTest extends AppTestBase {

    /**
     * The runner builds one test instance per array here, passing false first and then true into
     * the constructor; the display name shows which mode a failure belongs to.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "synced={0}")
    public static Collection<Object[]> modes() {
        return Arrays.asList(new Object[]{false}, new Object[]{true});
    }

    /**
     * Chooses the mode: when true, openCalendar runs Settings' sync before the screens open, and
     * some checks also read SQLite.
     */
    private final boolean synced;
    /**
     * Taken when the instance is built, so all dates in one test come from the same moment.
     */
    private final Calendar today = Calendar.getInstance();
    /**
     * Both are empty until seedClass runs, and every seeding and server-read helper sends them, so
     * each test calls seedClass first.
     */
    private String token, kelasId;

    public KehadiranTest(boolean synced) {
        this.synced = synced;
    }

    // ---- jobs of the calendar

    @Test
    public void calendarMarksDatesListsAPickedDateJumpsToAMonthAndRefreshes() throws Exception {
        // Two students, so a fresh session totals "2 0 0 0" because each student starts counted in
        // the first column.
        seedClass("Ani Lestari/Ani", "Budi Santoso/Budi");
        Calendar other = (Calendar) today.clone();
        // Picks a second day in the same month as today: day 2 when today is the 1st, otherwise
        // day 1. Both dots then show without changing month.
        other.set(Calendar.DATE, today.get(Calendar.DATE) == 1 ? 2 : 1);
        Calendar later = (Calendar) today.clone();
        // Six months ahead on the 15th, a month the calendar does not show at first; its dot is
        // checked only after the period picker moves there.
        later.add(Calendar.MONTH, 6);
        later.set(Calendar.DATE, 15);
        String id = session(ui(today), "07:00");
        session(ui(other), "07:00");
        session(ui(later), "09:00");
        // Marks the second student of today's session with status "A", which turns today's totals
        // into one in the first column and one in the second.
        post("admin/mobile_absen/action", token, "aksi", "saveEditStatusAbsen", "absen_status", "A",
                "absen_id", sheet(id).getJSONArray("dataAbsen").getJSONObject(1).getString("absenId"));

        // The calendar opens on today, showing only today's session: dots on both days of this
        // month, one row, totals "1 1 0 0".
        KehadiranActivity k = openCalendar();
        assertEquals(CalendarDay.from(today), k.calendarView.getSelectedDate());
        assertTrue(hasDot(k, today) && hasDot(k, other));
        assertEquals(1, count(k.recycleViewList));
        assertEquals("1 1 0 0", totals(row(k.recycleViewList, 0)));

        // Clicking the other day's cell loads that day's list, whose session is unedited, so it
        // reads "2 0 0 0".
        dayView(k.calendarView, CalendarDay.from(other)).performClick();
        loaded();
        assertEquals(1, count(k.recycleViewList));
        assertEquals("2 0 0 0", totals(row(k.recycleViewList, 0)));

        // This session is added on the server after the screen loaded. In synced mode it reaches
        // SQLite only after a new sync, so refresh then shows both sessions of that day.
        session(ui(other), "10:00");
        if (synced) sync();
        menu(k, R.id.fabRefresh);
        loaded();
        assertEquals(2, count(k.recycleViewList));

        menu(k, R.id.fabPeriod);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based like Calendar's, so later's own month and day 15 are
        // passed straight through.
        picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        assertEquals(CalendarDay.from(later), k.calendarView.getSelectedDate());
        assertEquals(later.get(Calendar.MONTH), k.calendarView.getCurrentDate().getMonth());
        // The calendar is set to start its weeks on Sunday.
        assertEquals(Calendar.SUNDAY, k.calendarView.getFirstDayOfWeek());
        assertTrue(hasDot(k, later));
        assertEquals(1, count(k.recycleViewList));
        // The session was saved with an empty end time, so the time label ends in "09:00 - " with
        // nothing after the dash.
        assertTrue(text(row(k.recycleViewList, 0), R.id.tvJam).endsWith("09:00 - "));
    }

    @Test
    public void createSessionForThePickedDate() throws Exception {
        seedClass("Ani Lestari/Ani", "Budi Santoso/Budi", "Citra Dewi/Citra");
        // Dedi joins the class and is then made inactive, so a new session must take only the
        // three active students.
        JSONObject dedi = dataInfo(post("admin/mobile_siswa/action", token, "aksi", "saveNewSiswa",
                "siswa_fullname", "Dedi Putra", "siswa_nickname", "Dedi", "siswa_kelasid", kelasId)).getJSONObject(0);
        post("admin/mobile_siswa/action", token, "aksi", "saveEditSiswa", "siswa_id", dedi.getString("siswaId"),
                "siswa_fullname", "Dedi Putra", "siswa_nickname", "Dedi", "siswa_kelasid", kelasId, "siswa_aktif", "N");
        course("Math");

        KehadiranActivity k = openCalendar();
        menu(k, R.id.fabAdd);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText kelas = d.findViewById(R.id.edtRuangkelas);
        // Saving with every field blank puts the empty-field error on the class field and keeps
        // the dialog open.
        d.findViewById(R.id.cvSave).performClick();
        assertEquals(k.getString(R.string.all_textfieldempty), String.valueOf(kelas.getError()));
        assertTrue(d.isShowing());

        saveNewSession(d, "Bring books");
        assertFalse(d.isShowing());
        assertEquals(1, count(k.recycleViewList));
        View row = row(k.recycleViewList, 0);
        // The row joins class name and course name; the time label ends in the picked 07:30 and
        // 08:15.
        assertEquals("7A Math", text(row, R.id.tvRuangkelas) + " " + text(row, R.id.tvMatapelajaran));
        assertTrue(text(row, R.id.tvJam).endsWith("07:30 - 08:15"));
        assertEquals("3 0 0 0", totals(row));
        assertTrue(hasDot(k, today));
        JSONObject saved = day(ui(today)).getJSONArray("dataHadir").getJSONObject(0);
        assertEquals("Bring books", saved.getString("hadirInformasi"));
        assertEquals(3, sheet(saved.getString("hadirId")).getJSONArray("dataAbsen").length());
        // Runs in both modes: SQLite holds one session row on today's date and three attendance
        // rows. db(today) gives the yyyy-MM-dd form those tables store, whereas the server takes
        // the dd/MM/yyyy form from ui(today).
        assertEquals("1 3", sql("SELECT COUNT(*) FROM mst_hadir WHERE hadir_tanggal = ?", db(today))
                + " " + sql("SELECT COUNT(*) FROM tbl_absen WHERE absen_tanggal = ?", db(today)));

        menu(k, R.id.fabAdd);
        // Same class, course and times as the saved session. The app answers with a message dialog
        // instead of a second row, and the list keeps one.
        saveNewSession(ShadowDialog.getLatestDialog(), "");
        assertEquals("This attendance already exists",
                text((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)));
        assertEquals(1, count(k.recycleViewList));
    }

    /** Fills the new-session dialog with 7A, Math, 07:30 to 08:15 and the info, and saves it. */
    private static void saveNewSession(Dialog d, String info) {
        // Order of steps: class list, course list, start picker, end picker, then the free text.
        // choose() and pickTime() act on whichever dialog is latest, so each pick must follow its
        // own click.
        d.findViewById(R.id.edtRuangkelas).performClick();
        choose("7A");
        d.findViewById(R.id.edtMatapelajaran).performClick();
        choose("Math");
        d.findViewById(R.id.btnJammulai).performClick();
        pickTime(7, 30);
        d.findViewById(R.id.btnJamselesai).performClick();
        pickTime(8, 15);
        ((EditText) d.findViewById(R.id.edtInformation)).setText(info);
        d.findViewById(R.id.cvSave).performClick();
        // The save starts a request, so this waits for its loading dialog to close before the
        // caller reads the list.
        loaded();
    }

    /**
     * Two sessions on one day. The first delete is cancelled, then each confirmed delete removes
     * one row, and the dot goes only with the last.
     */
    @Test
    public void deleteSessionsAfterConfirmationDropsTheDotWithTheLast() throws Exception {
        seedClass("Ani Lestari/Ani");
        session(ui(today), "07:00");
        session(ui(today), "09:00");

        KehadiranActivity k = openCalendar();
        row(k.recycleViewList, 0).findViewById(R.id.cvDelete).performClick();
        // The negative button cancels, so both rows stay.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, count(k.recycleViewList));
        // Passes run with left = 1 and then 0. After the first delete one row remains and the dot
        // stays; after the second the list is empty and the dot is gone.
        for (int left = 1; left >= 0; left--) {
            row(k.recycleViewList, 0).findViewById(R.id.cvDelete).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            loaded();
            assertEquals(left, count(k.recycleViewList));
            assertEquals(left > 0, hasDot(k, today));
        }
        assertEquals(0, day(ui(today)).getJSONArray("dataHadir").length());
        // In synced mode the session's attendance rows leave SQLite as well.
        if (synced) assertEquals("0", sql("SELECT COUNT(*) FROM tbl_absen"));
    }

    /**
     * A sheet opened from a January session must bring the calendar back to January, not to today.
     */
    @Test
    public void backFromTheSheetReturnsToTheSessionsMonth() throws Exception {
        seedClass("Ani Lestari/Ani");
        // The 15th of January in the current year; when today is in January this test also passes
        // without any month change.
        Calendar january = new GregorianCalendar(today.get(Calendar.YEAR), Calendar.JANUARY, 15);
        session(ui(january), "07:00");

        KehadiranActivity k = openCalendar();
        menu(k, R.id.fabPeriod);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(january.get(Calendar.YEAR), Calendar.JANUARY, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        row(k.recycleViewList, 0).performClick();
        AbsenActivity a = followIntent(k, AbsenActivity.class);
        loaded();
        // Back from the sheet starts a new calendar activity through an intent; that new instance
        // is the one checked.
        a.onBackPressed();
        KehadiranActivity back = followIntent(a, KehadiranActivity.class);
        loaded();
        assertEquals(CalendarDay.from(january), back.calendarView.getSelectedDate());
        assertEquals(Calendar.JANUARY, back.calendarView.getCurrentDate().getMonth());
        assertEquals(1, count(back.recycleViewList));
    }

    // ---- jobs of the attendance sheet

    @Test
    public void sheetSetsStatusesAndChecksAllAndTheCalendarCountsFollow() throws Exception {
        // Three students, so the sheet rows are indexed 0 to 2.
        seedClass("Ani Lestari/Ani", "Budi Santoso/Budi", "Citra Dewi/Citra");
        String id = session(ui(today), "07:00");

        AbsenActivity a = openSheet();
        // The fourth toggle goes back to row 0 (i % 3 with i = 3). Row 0 ends Hadir, row 1 Izin
        // and row 2 Sakit, so the statuses read "HIS".
        int[] toggles = {R.id.rbAlfa, R.id.rbIzin, R.id.rbSakit, R.id.rbHadir};
        for (int i = 0; i < 4; i++) {
            row(a.recycleViewList, i % 3).findViewById(toggles[i]).performClick();
            loaded();
        }
        assertEquals("HIS", statuses(id));
        assertTrue(((ToggleButton) row(a.recycleViewList, 1).findViewById(R.id.rbIzin)).isChecked());
        // Check-all for Alfa asks first; confirming sets every row to "A".
        a.findViewById(R.id.cvCheckallalpa).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        loaded();
        assertEquals("AAA", statuses(id));
        assertTrue(((ToggleButton) row(a.recycleViewList, 2).findViewById(R.id.rbAlfa)).isChecked());
        // Check-all for Hadir, confirmed, then row 1 back to Alfa, gives "HAH".
        a.findViewById(R.id.cvChekcallhadir).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        loaded();
        row(a.recycleViewList, 1).findViewById(R.id.rbAlfa).performClick();
        loaded();
        assertEquals("HAH", statuses(id));

        a.onBackPressed();
        KehadiranActivity k = followIntent(a, KehadiranActivity.class);
        loaded();
        // Back on the calendar, the day's row counts two in the first column and one in the
        // second, matching "HAH".
        assertEquals("2 1 0 0", totals(row(k.recycleViewList, 0)));
    }

    @Test
    public void searchTheSheetByName() throws Exception {
        // "Budi" is one student's first name and part of another's last name, so a single query
        // hits two rows.
        seedClass("Ani Lestari/Ani", "Budi Santoso/Budi", "Citra Budiman/Citra");
        session(ui(today), "07:00");

        AbsenActivity a = openSheet();
        EditText search = a.findViewById(R.id.edtSearch);
        // Upper case still finds both: the match ignores case and looks inside the full name. Budi
        // Santoso is listed first.
        search.setText("BUDI");
        assertEquals(2, count(a.recycleViewList));
        assertEquals("Budi Santoso", text(row(a.recycleViewList, 0), R.id.tvSiswafullnama));
        // A query with a space matches across the first and last name, leaving Citra Budiman
        // first.
        search.setText("citra b");
        assertEquals("Citra Budiman", text(row(a.recycleViewList, 0), R.id.tvSiswafullnama));
        // The clear icon empties the search, and all three rows come back.
        a.findViewById(R.id.imgClearsearch).performClick();
        assertEquals(3, count(a.recycleViewList));
    }

    @Test
    public void changeCourseTimesAndInfoOfTheSession() throws Exception {
        seedClass("Ani Lestari/Ani");
        course("Math");
        String id = session(ui(today), "07:00");

        AbsenActivity a = openSheet();
        // Each of the four edits saves as soon as it is picked, so each is followed by loaded()
        // before the next click.
        a.findViewById(R.id.linPelajaran).performClick();
        choose("Math");
        loaded();
        a.findViewById(R.id.linJammulai).performClick();
        pickTime(9, 0);
        loaded();
        a.findViewById(R.id.linJamselesai).performClick();
        pickTime(10, 30);
        loaded();
        a.findViewById(R.id.linInfo).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtTugas)).setText("Quiz");
        d.findViewById(R.id.cvSave).performClick();
        loaded();

        // The header shows course, start, end and info, and the server's sheet must hold the same
        // four values.
        assertEquals("Math 09:00 10:30 Quiz", text(a.tvPelajarannama) + " " + text(a.tvJammulai) + " "
                + text(a.tvJamselesai) + " " + text(a.tvInfo));
        JSONObject s = sheet(id);
        assertEquals("Math 09:00 10:30 Quiz", s.getString("pelajaranNama") + " " + s.getString("jamMulai") + " "
                + s.getString("jamSelesai") + " " + s.getString("hadirInfo"));
        if (synced) {
            // In synced mode the session row in SQLite carries the same four values.
            assertEquals("Math 09:00 10:30 Quiz", sql("SELECT pelajaran_nama || ' ' || hadir_jammulai || ' ' || "
                    + "hadir_jamselesai || ' ' || hadir_informasi FROM mst_hadir"));
        }
    }

    @Test
    public void addStudentsNotYetInTheSessionAndRemoveOneFoundBySearch() throws Exception {
        seedClass("Ani Lestari/Ani", "Budi Santoso/Budi");
        String id = session(ui(today), "07:00");
        // Both students join after the session was made, so neither is on its sheet; Dedi is then
        // made inactive.
        student("Citra Dewi/Citra");
        JSONObject dedi = student("Dedi Putra/Dedi");
        post("admin/mobile_siswa/action", token, "aksi", "saveEditSiswa", "siswa_id", dedi.getString("siswaId"),
                "siswa_fullname", "Dedi Putra", "siswa_nickname", "Dedi", "siswa_kelasid", kelasId, "siswa_aktif", "N");

        AbsenActivity a = openSheet();
        a.findViewById(R.id.cvAddsiswa).performClick();
        loaded();
        // The add-student list offers just Citra: Dedi is inactive and the two present students
        // are left out.
        assertEquals(1, listView(ShadowDialog.getLatestDialog()).getAdapter().getCount());
        choose("Citra Dewi");
        // The positive button adds the chosen student; the sheet grows to three, in full-name
        // order.
        press(DialogInterface.BUTTON_POSITIVE);
        loaded();
        assertEquals(3, count(a.recycleViewList));
        assertEquals("Ani Lestari, Budi Santoso, Citra Dewi", names(id));

        EditText search = a.findViewById(R.id.edtSearch);
        // "ani" matches only Ani Lestari, so the delete button of row 0 under this search belongs
        // to her.
        search.setText("ani");
        row(a.recycleViewList, 0).findViewById(R.id.cvDelete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        loaded();
        // The filtered list is empty after the delete, and clearing the search shows the two
        // students left.
        assertEquals(0, count(a.recycleViewList));
        search.setText("");
        assertEquals(2, count(a.recycleViewList));
        assertEquals("Budi Santoso, Citra Dewi", names(id));
        // Synced, SQLite keeps two attendance rows for this session.
        if (synced) assertEquals("2", sql("SELECT COUNT(*) FROM tbl_absen WHERE hadir_id = ?", id));
    }

    /** With no search first, removing a row drops exactly that row (synced, it once dropped two and crashed). */
    @Test
    public void removeTheMiddleStudentWithNoSearch() throws Exception {
        seedClass("Ani Lestari/Ani", "Budi Santoso/Budi", "Citra Dewi/Citra");
        String id = session(ui(today), "07:00");

        AbsenActivity a = openSheet();
        // Row 1 is Budi, the middle of three in full-name order.
        row(a.recycleViewList, 1).findViewById(R.id.cvDelete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        loaded();
        assertEquals(2, count(a.recycleViewList));
        // The remaining rows close up: Ani stays at position 0 and Citra moves to position 1.
        assertEquals("Ani Lestari", text(row(a.recycleViewList, 0), R.id.tvSiswafullnama));
        assertEquals("Citra Dewi", text(row(a.recycleViewList, 1), R.id.tvSiswafullnama));
        assertEquals("Ani Lestari, Citra Dewi", names(id));
    }

    @Test
    public void readANameAloudByNicknameOrFullNameAsSet() throws Exception {
        seedClass("Budi Santoso/Budi");
        session(ui(today), "07:00");
        // Stored before the sheet opens, so the speech engine is built with the Indonesian locale.
        AbsenPrefmanager prefs = new AbsenPrefmanager(RuntimeEnvironment.getApplication());
        prefs.saveSPString("keyLanguage", "in");  // as Settings stores the choice of Indonesian
        prefs.saveSPString("keyLangCountry", "ID");

        AbsenActivity a = openSheet();
        // The first click lacks RECORD_AUDIO, so it only requests that permission and nothing is
        // spoken.
        row(a.recycleViewList, 0).findViewById(R.id.cvPanggil).performClick();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNull(shadowOf(tts).getLastSpokenText());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        row(a.recycleViewList, 0).findViewById(R.id.cvPanggil).performClick();
        // With the permission granted, the nickname is spoken in lower case.
        assertEquals("budi", shadowOf(tts).getLastSpokenText());

        // Switches the server setting to read full names. The sheet is then reached anew through
        // Home and the calendar, and the new sheet speaks "budi santoso".
        post("admin/mobile_setting/action", token, "aksi", "changeCallfullname", "value_yesno", "Y");
        a.onBackPressed();
        KehadiranActivity k = followIntent(a, KehadiranActivity.class);
        loaded();
        k.onBackPressed();
        a = sheetFrom(calendarFrom(followIntent(k, HomeActivity.class)));
        row(a.recycleViewList, 0).findViewById(R.id.cvPanggil).performClick();
        assertEquals("budi santoso", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Closing a sheet releases its speech engines.
        ActivityController<AbsenActivity> sheet = Robolectric.buildActivity(AbsenActivity.class, a.getIntent()).setup();
        // A second sheet on the same intent, built here so the test controls its lifecycle through
        // to destroy.
        loaded();
        sheet.pause().stop().destroy();
        // After destroy, the newest speech engine, the one this sheet made, reports that it is
        // shut down.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    /** Edits that fail on the network say so and change nothing (they once crashed the app). */
    @Test
    public void sheetEditsReportANetworkError() throws Exception {
        seedClass("Ani Lestari/Ani", "Budi Santoso/Budi");
        course("Math");
        session(ui(today), "07:00");

        AbsenActivity a = openSheet();
        // Stops the server process and waits for it to end, so every later request fails.
        server.destroy();
        server.waitFor();
        // Each failed edit shows one toast; waitUntil blocks until the count reaches 1, 2 and 3 in
        // turn, so the toasts are counted in order.
        a.findViewById(R.id.linJammulai).performClick();
        pickTime(9, 0);
        waitUntil("start time error", () -> ShadowToast.shownToastCount() == 1);
        a.findViewById(R.id.linJamselesai).performClick();
        pickTime(10, 0);
        waitUntil("end time error", () -> ShadowToast.shownToastCount() == 2);
        row(a.recycleViewList, 0).findViewById(R.id.cvDelete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("remove error", () -> ShadowToast.shownToastCount() == 3);
        // The failed remove leaves both rows on the sheet.
        assertEquals(2, count(a.recycleViewList));
        if (synced) {
            // The course edit is checked for its toast only in synced mode.
            a.findViewById(R.id.linPelajaran).performClick();
            choose("Math");
            waitUntil("course error", () -> ShadowToast.shownToastCount() == 4);
        }
        // The last toast shown is the app's generic error text.
        assertEquals(a.getString(R.string.all_somethingiswrong), ShadowToast.getTextOfLatestToast());
    }

    /** With the server gone, each request's error closes the loading dialog; a failed reload empties the day. */
    @Test
    public void offlineRequestsCloseTheLoadingDialog() throws Exception {
        seedClass("Ani Lestari/Ani");
        session(ui(today), "07:00");
        KehadiranActivity k = openCalendar();
        AbsenActivity a = sheetFrom(k);
        // Course list, add-student list and sheet reload are checked only in server mode; the base
        // class's assertLoadingClosesOffline runs each action in turn.
        if (!synced) {
            assertLoadingClosesOffline("course list", () -> a.findViewById(R.id.linPelajaran).performClick());
            assertLoadingClosesOffline("students to add", () -> a.findViewById(R.id.cvAddsiswa).performClick());
            assertLoadingClosesOffline("sheet", a::ambilDataAbsen);
        }
        // Calls the request class directly with today's date, the class, an empty course, 08:00
        // and empty end time and info.
        assertLoadingClosesOffline("create", () -> new KehadiranTransacData()
                .requestNewHadir(ui(today), kelasId, "", "08:00", "", ""));
        assertLoadingClosesOffline("delete", () -> {
            row(k.recycleViewList, 0).findViewById(R.id.cvDelete).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
        });
        if (!synced) {
            // Server mode only: after a failed refresh and a short settle, the calendar shows no
            // rows at all.
            assertLoadingClosesOffline("day list", () -> menu(k, R.id.fabRefresh));
            settle(100);
            assertEquals(0, k.recycleViewList.getChildCount());
        }
    }

    // ---- seeding, through the server calls the app uses

    private void seedClass(String... students) throws Exception {
        // Logs in and creates class 7A; the token and class id kept here feed every later seeding
        // call and server read.
        token = loginAs("guru8", "Bu Guru");
        kelasId = dataInfo(post("admin/mobile_class/action", token, "aksi", "saveNewKelas", "kelas_classname", "7A"))
                .getJSONObject(0).getString("kelasId");
        for (String s : students) student(s);
    }

    /** "Full name/Nick" into the class. */
    private JSONObject student(String names) throws Exception {
        // Splits on "/" into full name and nickname. A value with no "/" leaves n[1] missing and
        // throws.
        String[] n = names.split("/");
        // Returns the first object of the reply's dataInfo array, which holds the new siswaId.
        return dataInfo(post("admin/mobile_siswa/action", token, "aksi", "saveNewSiswa", "siswa_fullname", n[0],
                "siswa_nickname", n[1], "siswa_kelasid", kelasId)).getJSONObject(0);
    }

    private void course(String name) throws Exception {
        post("admin/mobile_course/action", token, "aksi", "saveNewCourse", "pelajaran_name", name);
    }

    private String session(String date, String start) throws Exception {
        // Creates a session with no course, no end time and no information, and returns its
        // hadirId. date must be dd/MM/yyyy, as from ui().
        return dataInfo(post("admin/mobile_hadir/action", token, "aksi", "saveNewHadir", "hadir_tanggal", date,
                "hadir_kelasid", kelasId, "hadir_pelajaranid", "", "hadir_jammulai", start, "hadir_jamselesai", "",
                "hadir_informasi", "")).getJSONObject(0).getString("hadirId");
    }

    // ---- what the server holds

    private JSONObject day(String date) throws Exception {
        // The server's view of one day: its dataInfo object, whose dataHadir array lists that
        // day's sessions.
        return post("admin/mobile_hadir/get_datahadir", token, "hadir_tanggal", date).getJSONObject("dataInfo");
    }

    private JSONObject sheet(String hadirId) throws Exception {
        // The server's sheet of one session: dataAbsen holds a row per student, and the header
        // fields sit beside it.
        return post("admin/mobile_absen/get_dataabsen", token, "hadir_id", hadirId).getJSONObject("dataInfo");
    }

    /**
     * Joins each row's one-letter status in the server's row order. E.g. three rows H, A, H give
     * "HAH".
     */
    private String statuses(String hadirId) throws Exception {
        StringBuilder s = new StringBuilder();
        JSONArray rows = sheet(hadirId).getJSONArray("dataAbsen");
        for (int i = 0; i < rows.length(); i++) s.append(rows.getJSONObject(i).getString("absenStatus"));
        // In synced mode SQLite must give the same string when its rows are sorted by full name,
        // so the server's order has to match that sort.
        if (synced) assertEquals(s.toString(), sql("SELECT GROUP_CONCAT(absen_status, '') FROM "
                + "(SELECT absen_status FROM tbl_absen WHERE hadir_id = ? ORDER BY siswa_fullname)", hadirId));
        return s.toString();
    }

    /**
     * Full names in server order, joined by ", ".
     */
    private String names(String hadirId) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray rows = sheet(hadirId).getJSONArray("dataAbsen");
        for (int i = 0; i < rows.length(); i++) names.add(rows.getJSONObject(i).getString("siswaFullnama"));
        return String.join(", ", names);
    }

    // ---- the way there: Settings' sync in synced mode, Home's tile, a row of the day

    private void sync() {
        // Opens Settings and runs its sync through the base class's runSync, copying server data
        // into SQLite.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        loaded();
        runSync(s);
    }

    private KehadiranActivity openCalendar() {
        // Home opens first; in synced mode the sync runs after that and before the tile is
        // clicked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        loaded();
        if (synced) sync();
        return calendarFrom(home);
    }

    private KehadiranActivity calendarFrom(HomeActivity home) {
        loaded();
        // Clicks Home's tile labelled by this string and follows the intent to the calendar, then
        // waits for its day list.
        KehadiranActivity k = openHomeTile(home, R.string.home_recordattendance, KehadiranActivity.class);
        loaded();
        return k;
    }

    private AbsenActivity openSheet() {
        return sheetFrom(openCalendar());
    }

    private AbsenActivity sheetFrom(KehadiranActivity k) {
        // Opens the first session of the day shown and waits for the sheet's rows.
        row(k.recycleViewList, 0).performClick();
        AbsenActivity a = followIntent(k, AbsenActivity.class);
        loaded();
        return a;
    }

    // ---- clicks and reads on the screen

    /** Waits until no loading dialog shows (the answer it waits for has arrived). */
    private static void loaded() {
        // Returns at once when no dialog was ever shown, because null is not a ProgressDialog. A
        // dialog of another type also counts as loaded.
        waitUntil("answer", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Opens the calendar's speed-dial and clicks one of its buttons. */
    private static void menu(KehadiranActivity k, int fab) {
        // The speed-dial buttons appear only after fabOption opens it; the settle lets that finish
        // before the click.
        k.findViewById(R.id.fabOption).performClick();
        settle(150);
        k.findViewById(fab).performClick();
    }

    private static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which)).performClick();
        // Runs the work the click posted to the main thread, such as dismissing the dialog and
        // starting the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the named items of the list dialog now showing (after its loading). */
    private static void choose(String... items) {
        // Waits for the list's loading first, since several lists fill from a request.
        loaded();
        ListView list = listView(ShadowDialog.getLatestDialog());
        for (String item : items) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Items are compared by their String.valueOf text. Every match is clicked, and an
                // item that is not found is skipped without error.
                if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) list.performItemClick(null, i, i);
            }
        }
        // Lets the clicks' posted work run before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static ListView listView(Dialog d) {
        // Only AppCompat alert dialogs have their list reached here; another type throws.
        return ((androidx.appcompat.app.AlertDialog) d).getListView();
    }

    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker's clock and confirms it, which hands the time to the screen that opened
        // the picker.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int count(RecyclerView rv) {
        // Counts adapter items, including rows not on screen, unlike getChildCount.
        return rv.getAdapter().getItemCount();
    }

    private static View row(RecyclerView rv, int position) {
        // Lays the list out first; a row that is still not bound after layout gives null and the
        // next line throws.
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return text((TextView) row.findViewById(id));
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    /** The H A I S counts of a session row. */
    private static String totals(View row) {
        // Joins the four total fields of a session row with spaces, in the order Hadir, Alfa,
        // Izin, Sakit.
        return text(row, R.id.tvTotalhadir) + " " + text(row, R.id.tvTotalalfa) + " " + text(row, R.id.tvTotalizin)
                + " " + text(row, R.id.tvTotalsakit);
    }

    /** The calendar's cell of a day of the month it shows around (its DayView, which is not public). */
    private static View dayView(MaterialCalendarView calendar, CalendarDay day) throws Exception {
        // Lays out the calendar, then walks its whole view tree.
        layout(calendar);
        List<View> all = new ArrayList<>();
        collect(calendar, all);
        for (View v : all) {
            // Cells of other months are disabled and skipped, so only a day of the month on show
            // can be found. getDate is reached through reflection.
            if (v.getClass().getSimpleName().equals("DayView") && v.isEnabled()) {
                Method date = v.getClass().getMethod("getDate");
                date.setAccessible(true);
                if (day.equals(date.invoke(v))) return v;
            }
        }
        // No enabled cell for that day fails the test instead of returning null.
        throw new AssertionError("no cell for " + day);
    }

    private static void collect(View v, List<View> out) {
        // Depth-first: a view is added before its children.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static boolean hasDot(KehadiranActivity k, Calendar date) throws Exception {
        CharSequence t = ((TextView) dayView(k.calendarView, CalendarDay.from(date))).getText();
        // A day has a dot when its cell's text carries at least one DotSpan.
        return t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), DotSpan.class).length > 0;
    }

    // ---- the phone's SQLite

    private static String sql(String query, String... args) {
        // Reads the first column of the first row; a query with no rows makes getString throw. The
        // cursor is closed by try-with-resources.
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(query, args)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static String ui(Calendar c) {
        // The dd/MM/yyyy form the app and server take. Calendar months are zero-based, so March
        // (2) prints as 03.
        return String.format("%02d/%02d/%04d", c.get(Calendar.DATE), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    private static String db(Calendar c) {
        // The yyyy-MM-dd form used in SQLite's date columns, with the same +1 on the month.
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }
}
