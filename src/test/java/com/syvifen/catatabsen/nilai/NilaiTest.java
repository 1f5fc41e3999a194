/*
 * Drives the grades screens under Robolectric: NilaiActivity's calendar of graded tasks and
 * NilaisiswaActivity's score sheet for one task, both working against the server that
 * AppTestBase's loginAs and post talk to. Each test first calls seed() to sign in and create
 * classes, courses and students through the server API. It then adds tasks with task(), opens the
 * screen from Home, and checks views, calendar dots, the server's answers and the phone's SQLite
 * tables. The screens load behind ProgressDialogs, so each click that starts a request is followed
 * by idle() or waitUntil before anything is read. The synced tests run Settings > Sync first, and
 * their assertions show that the screens then read from and write to the phone database.
 */
package com.syvifen.catatabsen.nilai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.syvifen.catatabsen.AppTestBase;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.nilai.transaction.NilaiTransacData;
import com.syvifen.catatabsen.setting.SettingActivity;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;
import com.syvifen.catatabsen.storage.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Grades: the calendar of graded tasks and the score sheet of a task, from Home's Record value tile. */
@RunWith(RobolectricTestRunner.class)
public class NilaiTest extends AppTestBase {

    /**
     * Passed as the course id of a task that has no course; list rows of such tasks hide their
     * course line, as the first test asserts.
     */
    static final String NONE = "00000000000";
    /**
     * Reads the app's shared preferences, so home() can tell when Home has stored its settings.
     */
    final AbsenPrefmanager prefs = new AbsenPrefmanager(RuntimeEnvironment.getApplication());
    /**
     * Tasks made for this day are the ones the calendar lists when the screen opens.
     */
    final CalendarDay today = CalendarDay.today();
    /** A date of this year in the month before (after, in January). */
    final CalendarDay other = CalendarDay.from(today.getYear(), today.getMonth() + (today.getMonth() == 0 ? 1 : -1), 15);
    /**
     * Login token and server ids filled by seed(); each test calls seed() before using them.
     */
    String token, k7a, k8b, math, science;

    /**
     * Today gets two tasks: one with a course, and one with neither course nor text. A third task
     * is in the other month. Opening selects today and lists today's tasks in the order they were
     * made. The course-less row hides its course line and shows '-' for the empty text.
     */
    @Test
    public void calendarShowsTasksOfPickedDateWithDotsJumpsToMonthAndRefreshes() throws Exception {
        seed();
        task(today, k7a, math, "Quiz 1");
        task(today, k7a, NONE, "");
        task(other, k7a, math, "Essay");
        NilaiActivity a = openGrades();
        assertEquals(today, a.calendarView.getSelectedDate());
        assertEquals(today.getMonth(), a.calendarView.getCurrentDate().getMonth());
        List<View> rows = rows(a.recycleViewList);
        assertEquals(2, rows.size());
        assertEquals("Math", text(rows.get(0), R.id.tvMatapelajaran));
        assertEquals("Quiz 1", text(rows.get(0), R.id.tvTugasinfo));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.linPelajaran).getVisibility());
        assertEquals("-", text(rows.get(1), R.id.tvTugasinfo));
        assertTrue(dot(a, today));

        // Day 1 of the current month, or day 2 when today is the 1st, so it is a day in the shown
        // month that differs from today and has no task.
        CalendarDay empty = CalendarDay.from(today.getYear(), today.getMonth(), today.getDay() == 1 ? 2 : 1);
        day(a, empty).performClick();
        idle();
        assertEquals(empty, a.calendarView.getSelectedDate());
        assertEquals(0, rows(a.recycleViewList).size());
        assertFalse(dot(a, empty));

        // Jumping through the period picker moves the calendar to that month and also selects the
        // picked day, listing its task.
        pickMonth(a, other);
        assertEquals(other.getMonth(), a.calendarView.getCurrentDate().getMonth());
        assertEquals(Calendar.SUNDAY, a.calendarView.getFirstDayOfWeek());
        assertEquals(other, a.calendarView.getSelectedDate());
        assertEquals("Essay", text(rows(a.recycleViewList).get(0), R.id.tvTugasinfo));
        assertTrue(dot(a, other));

        // A task added on the server after the list loaded shows only once Refresh reloads it;
        // Refresh sits inside the FAB menu, so fabOption is clicked first.
        task(other, k8b, NONE, "Oral");
        a.findViewById(R.id.fabOption).performClick();
        a.findViewById(R.id.fabRefresh).performClick();
        idle();
        assertEquals(2, rows(a.recycleViewList).size());
    }

    /**
     * Seed gives 7A two active students (Ani, Budi Santoso) and the inactive Dodi, while Eka is in
     * 8B. A new 7A task must therefore get exactly two score rows: both the server's totalSiswa
     * and the tbl_nilaisiswa count are 2.
     */
    @Test
    public void createTaskNeedsClassAndGetsOneScoreRowPerActiveStudent() throws Exception {
        seed();
        NilaiActivity a = openGrades();
        // No task exists yet, so today starts without a dot and gains one once the task is saved.
        assertFalse(dot(a, today));
        createTask(a, "7A", "Math", "Quiz 1");
        List<View> rows = rows(a.recycleViewList);
        assertEquals(1, rows.size());
        assertEquals("7A", text(rows.get(0), R.id.tvRuangkelas));
        assertEquals("Math", text(rows.get(0), R.id.tvMatapelajaran));
        assertEquals("Quiz 1", text(rows.get(0), R.id.tvTugasinfo));
        assertTrue(dot(a, today));
        String id = a.nilaiAdapter.getNilaiDataList().get(0).getNilaiId();
        JSONObject sheet = sheet(id);
        assertEquals("2", sheet.getString("totalSiswa"));
        assertEquals("Math", sheet.getString("pelajaranNama"));
        // Besides the server's sheet, the new task and its score rows are checked in the phone's
        // SQLite tables.
        assertEquals(1, count("SELECT * FROM mst_nilai WHERE nilai_id = ?", id));
        assertEquals(2, count("SELECT * FROM tbl_nilaisiswa WHERE nilai_id = ?", id));
    }

    /**
     * Deleting one of a day's two tasks keeps the day's dot; deleting the last removes it, and the
     * server's list for that date (dataNilaiEksis) is then empty.
     */
    @Test
    public void deleteTaskAfterConfirmationDropsDotWithLastTaskOfDate() throws Exception {
        seed();
        task(today, k7a, math, "Quiz 1");
        task(today, k7a, NONE, "Quiz 2");
        NilaiActivity a = openGrades();
        deleteRow(a, 0);
        assertEquals(1, rows(a.recycleViewList).size());
        assertTrue(dot(a, today));
        deleteRow(a, 0);
        assertEquals(0, rows(a.recycleViewList).size());
        assertFalse(dot(a, today));
        JSONObject day = dataObject(post("admin/mobile_nilai/get_datanilai", token, "nilai_tanggal", ui(today),
                "admin_language", "en"));
        assertEquals(0, day.getJSONArray("dataNilaiEksis").length());
    }

    /**
     * Filling Ani with 85 raises the filled count to 1, while Budi's 0 leaves it at 1. This holds
     * both on screen and in the server's totalNilaitidakkosong, so a zero score is not counted as
     * filled.
     */
    @Test
    public void scoreSheetSavesEachScoreAndCountsFilledOnes() throws Exception {
        seed();
        String id = task(today, k7a, math, "Quiz 1");
        NilaisiswaActivity s = openSheet(openGrades(), 0);
        assertEquals("7A", s.tvKelasnama.getText().toString());
        assertEquals("2", s.tvTotalsiswa.getText().toString());
        assertEquals("0", s.tvTotalscorenotempty.getText().toString());
        // Before the setting is changed, the score field takes the number input class.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) student(s, "Ani").findViewById(R.id.edtNilai)).getInputType());
        score(s, "Ani", "85");
        assertEquals("85", text(student(s, "Ani"), R.id.tvNilai));
        assertEquals("1", s.tvTotalscorenotempty.getText().toString());
        score(s, "Budi Santoso", "0");
        assertEquals("1", s.tvTotalscorenotempty.getText().toString());
        assertEquals("1", sheet(id).getString("totalNilaitidakkosong"));

        // With changeScorenumber set to N on the server, the sheet is left and reopened, and the
        // reopened score field's input class is no longer number.
        post("admin/mobile_setting/action", token, "aksi", "changeScorenumber", "value_yesno", "N", "admin_language", "en");
        s.onBackPressed();
        // Back from the sheet starts NilaiActivity again; followIntent picks up that activity so a
        // new sheet can be opened from it.
        s = openSheet(followIntent(s, NilaiActivity.class), 0);
        int type = ((EditText) student(s, "Ani").findViewById(R.id.edtNilai)).getInputType();
        assertTrue((type & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * The search matches part of the full name regardless of case ('SANT' finds 'Budi Santoso'),
     * and the clear icon brings both rows back. The order is by name, not by creation: Budi was
     * created before Ani.
     */
    @Test
    public void searchSheetByName() throws Exception {
        seed();
        task(today, k7a, math, "Quiz 1");
        NilaisiswaActivity s = openSheet(openGrades(), 0);
        ((EditText) s.findViewById(R.id.edtSearch)).setText("SANT");
        assertEquals(List.of("Budi Santoso"), names(s));
        s.findViewById(R.id.imgClearsearch).performClick();
        assertEquals(List.of("Ani", "Budi Santoso"), names(s));
    }

    /**
     * The sheet's course picker writes straight through to the task, including the '-' entry that
     * clears the course. An empty task text is stored empty but shown as '-'.
     */
    @Test
    public void changeCourseAndTaskText() throws Exception {
        seed();
        String id = task(today, k7a, math, "Quiz 1");
        NilaisiswaActivity s = openSheet(openGrades(), 0);
        assertEquals("Math", s.tvPelajarannama.getText().toString());
        s.findViewById(R.id.linPelajaran).performClick();
        idle();
        choose("Science");
        idle();
        assertEquals("Science", s.tvPelajarannama.getText().toString());
        assertEquals("Science", sheet(id).getString("pelajaranNama"));
        s.findViewById(R.id.linPelajaran).performClick();
        idle();
        choose("-");
        idle();
        assertEquals("-", s.tvPelajarannama.getText().toString());
        assertEquals("-", sheet(id).getString("pelajaranNama"));

        editText(s, "Oral test");
        assertEquals("Oral test", s.tvTugas.getText().toString());
        assertEquals("Oral test", sheet(id).getString("tugasInfo"));
        editText(s, "");
        assertEquals("-", s.tvTugas.getText().toString());
        assertEquals("", sheet(id).getString("tugasInfo"));
    }

    /**
     * Citra is created after the task, so she is the only 7A student missing from its sheet: Dodi
     * is inactive and Eka is in 8B. Once she is added, the picker has nothing left, and the
     * message dialog shows all_datanoavail instead.
     */
    @Test
    public void addStudentsNotYetOnTaskAndRemoveOne() throws Exception {
        seed();
        String id = task(today, k7a, math, "Quiz 1");
        siswa("Citra", "Cit", k7a);
        NilaisiswaActivity s = openSheet(openGrades(), 0);
        s.findViewById(R.id.cvAddsiswa).performClick();
        idle();
        assertEquals(List.of("Citra"), items());
        choose("Citra");
        button(DialogInterface.BUTTON_POSITIVE);
        idle();
        assertEquals(List.of("Ani", "Budi Santoso", "Citra"), names(s));
        assertEquals("3", s.tvTotalsiswa.getText().toString());
        s.findViewById(R.id.cvAddsiswa).performClick();
        idle();
        assertEquals(s.getString(R.string.all_datanoavail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());

        // Removing Budi needs the confirmation. The search is then set to empty before the names
        // are read, and the server's totalSiswa drops back to 2.
        student(s, "Budi Santoso").findViewById(R.id.cvDelete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        idle();
        assertEquals("2", s.tvTotalsiswa.getText().toString());
        ((EditText) s.findViewById(R.id.edtSearch)).setText("");
        assertEquals(List.of("Ani", "Citra"), names(s));
        assertEquals("2", sheet(id).getString("totalSiswa"));
    }

    /**
     * Month index 0 is January. The task is placed there, so returning from its sheet must reopen
     * the calendar on January with the task's date selected and its row listed.
     */
    @Test
    public void backFromSheetReturnsToTheTaskMonthEvenInJanuary() throws Exception {
        seed();
        CalendarDay january = CalendarDay.from(today.getYear(), 0, 15);
        task(january, k7a, math, "Quiz 1");
        NilaiActivity a = openGrades();
        pickMonth(a, january);
        NilaisiswaActivity s = openSheet(a, 0);
        s.onBackPressed();
        a = followIntent(s, NilaiActivity.class);
        idle();
        assertEquals(january, a.calendarView.getSelectedDate());
        assertEquals(0, a.calendarView.getCurrentDate().getMonth());
        assertEquals(1, rows(a.recycleViewList).size());
    }

    /**
     * After a sync the calendar reads the phone: a task added on the server only after the sync
     * gets no dot. The two synced tasks show, with the course-less one hiding its course line. A
     * task made on the phone with course '-' appears after Refresh. Deleting all three drops the
     * dot and leaves tbl_nilaisiswa empty.
     */
    @Test
    public void syncedCalendarReadsPhoneCreatesAndDropsDotWithLastTask() throws Exception {
        seed();
        task(today, k7a, math, "Quiz 1");
        task(today, k7a, NONE, "");
        sync();
        CalendarDay serverOnly = CalendarDay.from(today.getYear(), today.getMonth(), today.getDay() == 1 ? 2 : 1);
        task(serverOnly, k7a, NONE, "");
        NilaiActivity a = openGrades();
        assertFalse(dot(a, serverOnly));
        assertTrue(dot(a, today));
        List<View> rows = rows(a.recycleViewList);
        assertEquals(2, rows.size());
        assertEquals("Math", text(rows.get(0), R.id.tvMatapelajaran));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.linPelajaran).getVisibility());

        createTask(a, "8B", "-", "Oral");
        a.findViewById(R.id.fabOption).performClick();
        a.findViewById(R.id.fabRefresh).performClick();
        idle();
        rows = rows(a.recycleViewList);
        assertEquals(3, rows.size());
        assertEquals("Oral", text(rows.get(2), R.id.tvTugasinfo));
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.linPelajaran).getVisibility());
        deleteRow(a, 0);
        deleteRow(a, 0);
        assertTrue(dot(a, today));
        deleteRow(a, 0);
        assertEquals(0, rows(a.recycleViewList).size());
        assertFalse(dot(a, today));
        assertEquals(0, count("SELECT * FROM tbl_nilaisiswa", null));
    }

    /**
     * Citra exists before the sync but is not on the task's sheet, which still lists only the two
     * students it was created with. Each change made on the synced sheet is checked against the
     * phone's tbl_nilaisiswa and the server's sheet.
     */
    @Test
    public void syncedScoreSheetReadsPhoneAndMirrorsEachChange() throws Exception {
        seed();
        String id = task(today, k7a, math, "Quiz 1");
        siswa("Citra", "Cit", k7a);
        sync();
        NilaisiswaActivity s = openSheet(openGrades(), 0);
        assertEquals("7A", s.tvKelasnama.getText().toString());
        assertEquals("2", s.tvTotalsiswa.getText().toString());
        score(s, "Ani", "85");
        assertEquals("1", s.tvTotalscorenotempty.getText().toString());
        // The saved score is found in the phone's score table.
        assertEquals(1, count("SELECT * FROM tbl_nilaisiswa WHERE niswa_nilai = '85'", null));

        s.findViewById(R.id.linPelajaran).performClick();
        choose("Science");
        idle();
        assertEquals("Science", s.tvPelajarannama.getText().toString());
        editText(s, "Oral");
        s.findViewById(R.id.cvAddsiswa).performClick();
        assertEquals(List.of("Citra"), items());
        choose("Citra");
        button(DialogInterface.BUTTON_POSITIVE);
        idle();
        assertEquals(List.of("Ani", "Budi Santoso", "Citra"), names(s));
        student(s, "Budi Santoso").findViewById(R.id.cvDelete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        idle();
        assertEquals(List.of("Ani", "Citra"), names(s));
        // The server's filled count is also 1, so Ani's score reached the server as well.
        assertEquals("1", sheet(id).getString("totalNilaitidakkosong"));

        // The list row and the reopened sheet keep the changed course, text, student list and
        // score.
        s.onBackPressed();
        NilaiActivity a = followIntent(s, NilaiActivity.class);
        idle();
        View row = rows(a.recycleViewList).get(0);
        assertEquals("Science", text(row, R.id.tvMatapelajaran));
        assertEquals("Oral", text(row, R.id.tvTugasinfo));
        s = openSheet(a, 0);
        assertEquals(List.of("Ani", "Citra"), names(s));
        assertEquals("85", text(student(s, "Ani"), R.id.tvNilai));
    }

    /** With the server gone, each request's error closes the loading dialog, on a sheet and on the task list. */
    @Test
    public void offlineRequestsCloseTheLoadingDialog() throws Exception {
        seed();
        task(today, k7a, math, "Quiz 1");
        NilaiActivity a = openGrades();
        NilaisiswaActivity s = openSheet(a, 0);
        // The sheet, the list and later the add form stay open between steps, so each offline step
        // reuses a, s or form.
        assertLoadingClosesOffline("students to add", () -> s.findViewById(R.id.cvAddsiswa).performClick());
        assertLoadingClosesOffline("course picker", () -> s.findViewById(R.id.linPelajaran).performClick());
        assertLoadingClosesOffline("sheet", () -> {
            rows(a.recycleViewList).get(0).performClick();
            followIntent(a, NilaisiswaActivity.class);
        });
        assertLoadingClosesOffline("delete", () -> {
            rows(a.recycleViewList).get(0).findViewById(R.id.cvDelete).performClick();
            button(DialogInterface.BUTTON_POSITIVE);
        });
        // The create request is sent through NilaiTransacData directly rather than through the
        // form.
        assertLoadingClosesOffline("create", () -> new NilaiTransacData().requestNewNilai(ui(today), k7a, math, "Quiz 2"));
        a.findViewById(R.id.fabOption).performClick();
        a.findViewById(R.id.fabAdd).performClick();
        // The add form is opened outside the offline steps and kept, so its class and course
        // pickers can each be tried offline.
        Dialog form = ShadowDialog.getLatestDialog();
        assertLoadingClosesOffline("class picker", () -> form.findViewById(R.id.edtRuangkelas).performClick());
        assertLoadingClosesOffline("course list", () -> form.findViewById(R.id.edtMatapelajaran).performClick());
        assertLoadingClosesOffline("task list", () -> pickMonth(a, other));
    }

    // --- helpers ---

    void seed() throws Exception {
        // Signs in and creates classes 7A and 8B and courses Math and Science. It then creates
        // students Budi Santoso and Ani, active in 7A, Dodi in 7A (switched inactive with
        // saveEditSiswa), and Eka in 8B. This leaves 7A with two active students, which the sheet
        // totals rely on.
        token = loginAs("g1", "Bu Guru");
        k7a = dataInfo(post("admin/mobile_class/action", token, "aksi", "saveNewKelas", "kelas_classname", "7A",
                "admin_language", "en")).getJSONObject(0).getString("kelasId");
        k8b = dataInfo(post("admin/mobile_class/action", token, "aksi", "saveNewKelas", "kelas_classname", "8B",
                "admin_language", "en")).getJSONObject(0).getString("kelasId");
        math = course("Math");
        science = course("Science");
        siswa("Budi Santoso", "Budi", k7a);
        siswa("Ani", "", k7a);
        String dodi = siswa("Dodi", "", k7a);   // inactive
        post("admin/mobile_siswa/action", token, "aksi", "saveEditSiswa", "siswa_id", dodi, "siswa_fullname", "Dodi",
                "siswa_nickname", "", "siswa_kelasid", k7a, "siswa_aktif", "N", "admin_language", "en");
        siswa("Eka", "", k8b);
    }

    /**
     * Creates a course on the server and returns the pelajaranId of the first dataInfo entry.
     */
    String course(String name) throws Exception {
        return dataInfo(post("admin/mobile_course/action", token, "aksi", "saveNewCourse", "pelajaran_name", name,
                "admin_language", "en")).getJSONObject(0).getString("pelajaranId");
    }

    /**
     * Creates a student in the given class on the server and returns the new siswaId.
     */
    String siswa(String fullname, String nickname, String kelasId) throws Exception {
        return dataInfo(post("admin/mobile_siswa/action", token, "aksi", "saveNewSiswa", "siswa_fullname", fullname,
                "siswa_nickname", nickname, "siswa_kelasid", kelasId, "admin_language", "en"))
                .getJSONObject(0).getString("siswaId");
    }

    /**
     * Creates a task on the server for the day, class and course with the given text; the date is
     * sent in ui() form and the new nilaiId is returned.
     */
    String task(CalendarDay day, String kelasId, String courseId, String info) throws Exception {
        return dataInfo(post("admin/mobile_nilai/action", token, "aksi", "saveNewNilai", "nilai_tanggal", ui(day),
                "nilai_kelasid", kelasId, "nilai_pelajaranid", courseId, "nilai_tugasinfo", info,
                "admin_language", "en")).getJSONObject(0).getString("nilaiId");
    }

    /**
     * The server's view of one task's sheet, with fields such as totalSiswa, pelajaranNama,
     * tugasInfo and totalNilaitidakkosong that the tests compare with the screen.
     */
    JSONObject sheet(String nilaiId) throws Exception {
        return dataObject(post("admin/mobile_nilaisiswa/get_datanilaisiswa", token, "nilai_id", nilaiId,
                "admin_language", "en"));
    }

    /**
     * dataInfo is read as a string and parsed again into an object.
     */
    static JSONObject dataObject(JSONObject answer) throws Exception {
        return new JSONObject(answer.getString("dataInfo"));
    }

    /**
     * Formats a CalendarDay as dd/MM/yyyy; the library's month is zero-based, hence the +1, so day
     * 5 of month index 2 becomes 05/03/ followed by the year.
     */
    static String ui(CalendarDay d) {
        return String.format("%02d/%02d/%d", d.getDay(), d.getMonth() + 1, d.getYear());
    }

    /**
     * Counts the rows a query returns in the phone's database; a null arg runs it with no
     * selection arguments, and try-with-resources closes the cursor.
     */
    static int count(String sql, String arg) {
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery(sql, arg == null ? null : new String[]{arg})) {
            return c.getCount();
        }
    }

    /**
     * Builds and starts Home, then waits until its data load has stored keyMaxlengthnilaitask, so
     * the grade screens open with their settings in place.
     */
    HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil("home data", () -> prefs.getSPNilai("keyMaxlengthnilaitask") != null);
        return home;
    }

    /**
     * Opens the Record value tile and waits for the task list to finish loading.
     */
    NilaiActivity openGrades() {
        HomeActivity home = home();
        NilaiActivity nilai = openHomeTile(home, R.string.home_recordvalue, NilaiActivity.class);
        idle();
        return nilai;
    }

    /** Settings > Sync, confirmed, as the app runs it. */
    void sync() {
        HomeActivity home = home();
        SettingActivity setting = openHomeTile(home, R.string.home_setting, SettingActivity.class);
        idle();
        runSync(setting);
        idle();
    }

    /**
     * Waits for loading first so the rows are final, clicks the row, follows the intent to the
     * sheet, then waits for the sheet's own loading.
     */
    static NilaisiswaActivity openSheet(NilaiActivity a, int row) {
        idle();
        rows(a.recycleViewList).get(row).performClick();
        NilaisiswaActivity s = followIntent(a, NilaisiswaActivity.class);
        idle();
        return s;
    }

    /**
     * The period button sits in the FAB menu; the day passed becomes the picker's date, and OK
     * makes the calendar jump to it.
     */
    static void pickMonth(NilaiActivity a, CalendarDay d) {
        a.findViewById(R.id.fabOption).performClick();
        a.findViewById(R.id.fabPeriod).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(d.getYear(), d.getMonth(), d.getDay());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Saving with no class must set an error on the class field and keep the form open. Class and
     * course are then picked from their lists, the text typed, and the form saved.
     */
    static void createTask(NilaiActivity a, String kelas, String course, String info) {
        a.findViewById(R.id.fabOption).performClick();
        a.findViewById(R.id.fabAdd).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.cvSave).performClick();
        assertNotNull(((EditText) d.findViewById(R.id.edtRuangkelas)).getError());
        assertTrue(d.isShowing());
        d.findViewById(R.id.edtRuangkelas).performClick();
        idle();
        choose(kelas);
        d.findViewById(R.id.edtMatapelajaran).performClick();
        idle();
        choose(course);
        ((EditText) d.findViewById(R.id.edtTaskinfo)).setText(info);
        d.findViewById(R.id.cvSave).performClick();
        idle();
    }

    /**
     * Deleting a task needs the confirmation dialog's positive button.
     */
    static void deleteRow(NilaiActivity a, int row) {
        rows(a.recycleViewList).get(row).findViewById(R.id.cvDelete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        idle();
    }

    /**
     * Opens the row's editor, types the value and saves. The wait looks the row up again on each
     * check, so a view the list has rebound is not missed, and it ends once cvWait is gone.
     */
    static void score(NilaisiswaActivity s, String name, String value) {
        View row = student(s, name);
        row.findViewById(R.id.cvEdit).performClick();
        ((EditText) row.findViewById(R.id.edtNilai)).setText(value);
        row.findViewById(R.id.cvSave).performClick();
        waitUntil("score saved", () -> student(s, name).findViewById(R.id.cvWait).getVisibility() == View.GONE);
    }

    static void editText(NilaisiswaActivity s, String value) {
        s.findViewById(R.id.linInfo).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtTugas)).setText(value);
        d.findViewById(R.id.cvSave).performClick();
        idle();
    }

    /** The labels of the picker on screen. */
    static List<String> items() {
        // Labels are String.valueOf of each adapter item, in list order.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(String.valueOf(list.getAdapter().getItem(i)));
        return items;
    }

    /** Picks (or ticks) the item with this label in the picker on screen. */
    static void choose(String label) {
        // Fails with the label in its message when the picker lacks it; the row view passed is
        // null, and only position and id are given.
        int i = items().indexOf(label);
        assertTrue("no item " + label, i >= 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
    }

    static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** Waits until no loading dialog is showing. */
    static void idle() {
        // Polls until none of the shown dialogs is a ProgressDialog still showing; dialogs of
        // other kinds, such as pickers, do not hold it up.
        waitUntil("loading", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /**
     * Returns the child views the RecyclerView has attached after layout(rv), in screen order.
     */
    static List<View> rows(RecyclerView rv) {
        layout(rv);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Full names as the sheet lists them, top to bottom.
     */
    static List<String> names(NilaisiswaActivity s) {
        List<String> names = new ArrayList<>();
        for (View row : rows(s.recycleViewList)) names.add(text(row, R.id.tvSiswafullnama));
        return names;
    }

    /**
     * First row whose full name matches exactly; no match fails the test.
     */
    static View student(NilaisiswaActivity s, String name) {
        for (View row : rows(s.recycleViewList)) if (text(row, R.id.tvSiswafullnama).equals(name)) return row;
        throw new AssertionError("no row " + name);
    }

    /** The calendar's view of a day (a DayView, which the library keeps package-private). */
    static View day(NilaiActivity a, CalendarDay d) {
        View v = find(a.calendarView, d);
        assertNotNull("no day " + d, v);
        return v;
    }

    /**
     * Depth-first walk of the view tree. A DayView is matched by calling getDate reflectively, and
     * setAccessible is needed because the class is not public. A DayView with another date ends
     * its branch with null.
     */
    static View find(View v, CalendarDay d) {
        // Matched by simple class name, since the type cannot be referenced from this package.
        if (v.getClass().getSimpleName().equals("DayView")) {
            try {
                Method getDate = v.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                return d.equals(getDate.invoke(v)) ? v : null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), d);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A day's dot is a DotSpan in its label text, so the day counts as dotted when at least one
     * DotSpan lies over the text; unspanned text means no dot.
     */
    static boolean dot(NilaiActivity a, CalendarDay d) {
        CharSequence t = ((TextView) day(a, d)).getText();
        return t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), DotSpan.class).length > 0;
    }
}
