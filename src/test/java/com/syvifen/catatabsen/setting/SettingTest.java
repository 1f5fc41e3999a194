/*
 * Robolectric tests reach SettingActivity through Home's Settings tile and check its jobs: showing
 * saved values, editing the name and school with a confirmation, switching language (which
 * restarts through Splash), yes/no switches, sync into SQLite, sync help, logout, back, and
 * behaviour with the server down. home() logs in and stores the token used by server(), then waits
 * for Home's preferences. settings() also waits for the name label to be filled. setting() and
 * dataHome() read server state back, so each edit can be checked where it is stored.
 */
package com.syvifen.catatabsen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.syvifen.catatabsen.AppTestBase;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.SplashActivity;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.login.LoginActivity;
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
import org.robolectric.shadows.ShadowToast;

/** Settings, each job reached from Home's Settings tile, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTestBase {

    /**
     * Set by home(), and read by every server() call after it.
     */
    private String token;
    /**
     * Read against the application context, so it sees the values activities write.
     */
    private final AbsenPrefmanager prefs = new AbsenPrefmanager(RuntimeEnvironment.getApplication());

    private String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private HomeActivity home() throws Exception {
        token = loginAs("g-1", "Bu Guru");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home has finished loading once keyAdsintersync is stored.
        waitUntil("home data", () -> prefs.getSPNilai("keyAdsintersync") != null);
        return home;
    }

    private SettingActivity settings() throws Exception {
        SettingActivity s = openHomeTile(home(), R.string.home_setting, SettingActivity.class);
        // A filled name label means the settings response has been applied.
        waitUntil("settings data", () -> s.tvYourname.getText().length() > 0);
        return s;
    }

    private JSONObject server(String path, String... kv) throws Exception {
        return post(path, token, kv);
    }

    private JSONObject setting() throws Exception {
        // Here dataInfo is read directly as an object, unlike the class and student lists.
        return server("admin/mobile_setting/get_data", "admin_language", "en").getJSONObject("dataInfo");
    }

    private JSONObject dataHome() throws Exception {
        // Only the name and flag fields of this response are read.
        return server("admin/mobile_home/get_datahome", "month_select", "3", "year_select", "2024",
                "admin_language", "en").getJSONObject("dataInfo");
    }

    private void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling the main looper runs the work the button click posted, before the test asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String snackbar(SettingActivity s) {
        TextView t = s.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when no snackbar has been shown.
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void openSettingsShowsServerValuesAndLanguage() throws Exception {
        HomeActivity home = home();
        // These values are changed on the server before Settings opens, so the screen must load
        // them from there.
        server("admin/mobile_setting/action", "aksi", "saveField", "setting_field", "schoolname",
                "setting_isifield", "SD Negeri 1");
        server("admin/mobile_setting/action", "aksi", "changeCallfullname", "value_yesno", "Y");
        String last = server("admin/mobile_setting/action", "aksi", "syncData")
                .getJSONObject("dataInfo").getString("lastSyncdata");
        SettingActivity s = openHomeTile(home, R.string.home_setting, SettingActivity.class);
        waitUntil("settings data", () -> s.tvYourname.getText().length() > 0);

        assertEquals("Bu Guru", s.tvYourname.getText().toString());
        assertEquals("SD Negeri 1", s.tvSchoolname.getText().toString());
        assertEquals("English (US)", s.tvLanguage.getText().toString());
        assertEquals(str(R.string.all_textyes), s.tvCallfullname.getText().toString());
        assertTrue(s.swCallfullname.isChecked());
        // Score-number-only shows yes even though the test never set it.
        assertEquals(str(R.string.all_textyes), s.tvScorenumber.getText().toString());
        assertEquals("Last : " + last, s.tvSynclasttime.getText().toString());
        // The length limits for the two input dialogs are loaded along with the settings.
        assertEquals(50, s.maxLengthYournm);
        assertEquals(100, s.maxLengthSchoolnm);
    }

    private EditText openInputDialog(SettingActivity s, int rowId) {
        s.findViewById(rowId).performClick();
        return waitForDialog("input dialog").findViewById(R.id.edtIsiparam);
    }

    @Test
    public void editYourNameAndSchoolName() throws Exception {
        SettingActivity s = settings();
        EditText edt = openInputDialog(s, R.id.linYourname);
        assertEquals("Bu Guru", edt.getText().toString());
        Dialog input = ShadowDialog.getLatestDialog();
        // Spaces-only input counts as empty: the dialog stays open and no confirmation appears.
        edt.setText("   ");
        input.findViewById(R.id.btnSave).performClick();
        assertEquals(str(R.string.all_textfieldempty), String.valueOf(edt.getError()));
        assertTrue(input.isShowing());
        assertEquals(input, ShadowDialog.getLatestDialog());

        // The padded name is saved trimmed.
        edt.setText(" Pak Budi ");
        input.findViewById(R.id.btnSave).performClick();
        assertEquals(str(R.string.all_textareyousure), ((TextView) waitForDialog("confirm")
                .findViewById(android.R.id.message)).getText().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("name label", () -> s.tvYourname.getText().toString().equals("Pak Budi"));
        assertFalse(input.isShowing());
        assertEquals("Pak Budi", setting().getString("yourName"));
        // The new name also reaches the home data endpoint.
        assertEquals("Pak Budi", dataHome().getString("displayName"));

        edt = openInputDialog(s, R.id.linSchoolname);
        edt.setText("SMP 2 " + "x".repeat(200));
        // The input is capped at maxLengthSchoolnm, which is 100, so the long text is cut.
        assertEquals(100, edt.getText().length());
        edt.setText("SMP 2");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        waitForDialog("confirm");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("school label", () -> s.tvSchoolname.getText().toString().equals("SMP 2"));
        assertEquals("SMP 2", setting().getString("schoolName"));
    }

    @Test
    public void changeLanguageRestartsFromSplashInIt() throws Exception {
        SettingActivity s = settings();
        s.findViewById(R.id.linLanguage).performClick();
        AlertDialog picker = (AlertDialog) waitForDialog("language picker");
        // The language currently in use, English (US), is checked at position 1.
        assertEquals(1, picker.getListView().getCheckedItemPosition());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Picking the language already in use only shows a toast.
        assertEquals(str(R.string.all_languagebeingused), ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.linLanguage).performClick();
        picker = (AlertDialog) waitForDialog("language picker");
        assertEquals("Bahasa Indonesia", picker.getListView().getAdapter().getItem(2));
        picker.getListView().performItemClick(null, 2, 2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("restart notice");
        assertEquals(str(R.string.setting_needrestart), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the restart notice finishes Settings.
        waitUntil("restart", s::isFinishing);
        // The new language and country are stored server-side on the token's record.
        JSONObject tokenCheck = dataInfo(server("admin/mobile/action", "aksi", "cekToken")).getJSONObject(0);
        assertEquals("in", tokenCheck.getString("admin_language"));
        assertEquals("ID", tokenCheck.getString("admin_country"));
        SplashActivity splash = followIntent(s, SplashActivity.class);
        assertEquals("ID", splash.getResources().getConfiguration().locale.getCountry());
        waitUntil("home", splash::isFinishing);
        HomeActivity home = followIntent(splash, HomeActivity.class);
        TextView month = home.findViewById(R.id.tvChartmonth);
        // Indonesian month names on Home's chart show that the restarted app uses the new locale.
        waitUntil("home data", () -> month.getText().toString().matches(
                "(Januari|Februari|Maret|April|Mei|Juni|Juli|Agustus|September|Oktober|November|Desember) \\d{4}"));
        assertEquals("in", prefs.getSPNilai("keyLanguage"));
        assertEquals("ID", prefs.getSPNilai("keyLangCountry"));
        RecyclerView grid = home.findViewById(R.id.btnHomeRecycle);
        layout(grid);
        // Home's first tile label is now in Indonesian.
        assertEquals("Ruang kelas", ((TextView) grid.getChildAt(0).findViewById(R.id.idTextView)).getText().toString());
    }

    @Test
    public void switchesSaveYesNoAndLabelsFollow() throws Exception {
        SettingActivity s = settings();
        // Call-full-name starts off.
        assertFalse(s.swCallfullname.isChecked());
        s.swCallfullname.performClick();
        waitUntil("full-name label", () -> s.tvCallfullname.getText().toString().equals(str(R.string.all_textyes)));
        assertTrue(s.swCallfullname.isChecked());
        // The snackbar is still in English, because this test does not change the language.
        assertEquals("Saved", snackbar(s));
        assertEquals("Y", setting().getString("callFullname"));
        // Home data reports the same flag under a different key.
        assertEquals("Y", dataHome().getString("callFullnama"));

        assertTrue(s.swScorenumber.isChecked());
        s.swScorenumber.performClick();
        waitUntil("score label", () -> s.tvScorenumber.getText().toString().equals(str(R.string.all_textno)));
        assertFalse(s.swScorenumber.isChecked());
        assertEquals("N", setting().getString("scoreNumber"));
        assertEquals("N", dataHome().getString("scoreNumberonly"));
    }

    private static int count(SQLiteDatabase db, String sql) {
        // Reads the first column of the first row, so it is meant for COUNT queries.
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void syncCopiesEveryListToThePhone() throws Exception {
        HomeActivity home = home();
        String kelas = dataInfo(server("admin/mobile_class/action", "aksi", "saveNewKelas",
                "kelas_classname", "7A")).getJSONObject(0).getString("kelasId");
        String course = dataInfo(server("admin/mobile_course/action", "aksi", "saveNewCourse",
                "pelajaran_name", "Math")).getJSONObject(0).getString("pelajaranId");
        for (String name : new String[]{"Ani Lestari", "Budi Santoso"}) {
            server("admin/mobile_siswa/action", "aksi", "saveNewSiswa", "siswa_fullname", name,
                    "siswa_nickname", name.split(" ")[0], "siswa_kelasid", kelas);
        }
        server("admin/mobile_hadir/action", "aksi", "saveNewHadir", "hadir_tanggal", "05/03/2024",
                "hadir_kelasid", kelas, "hadir_pelajaranid", course, "hadir_jammulai", "07:00",
                "hadir_jamselesai", "08:00", "hadir_informasi", "");
        server("admin/mobile_nilai/action", "aksi", "saveNewNilai", "nilai_tanggal", "06/03/2024",
                "nilai_kelasid", kelas, "nilai_pelajaranid", course, "nilai_tugasinfo", "Quiz 1");
        SQLiteDatabase db = new DatabaseHelper(home).getWritableDatabase();
        // A stale local class with id 99 is seeded. Its absence after sync shows the sync replaces
        // the local table and does not merge into it.
        db.execSQL("INSERT INTO mst_kelas(kelas_id, kelas_nama, admin_idcode) VALUES (99, 'old', ?)",
                new Object[]{prefs.getSPNilai("keyCheckboxarray")});

        SettingActivity s = openHomeTile(home, R.string.home_setting, SettingActivity.class);
        waitUntil("settings data", () -> s.tvYourname.getText().length() > 0);
        runSync(s);
        // The sync is done when a message dialog appears.
        waitUntil("sync done", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        assertEquals("Data synced to this phone", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.txtMessage)).getText().toString());

        db = new DatabaseHelper(home).getReadableDatabase();
        // The synced class stores its student total as the text '2'.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM mst_kelas WHERE kelas_nama = '7A' AND total_siswa = '2'"));
        assertEquals(0, count(db, "SELECT COUNT(*) FROM mst_kelas WHERE kelas_id = 99"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM mst_course WHERE course_name = 'Math'"));
        assertEquals(2, count(db, "SELECT COUNT(*) FROM mst_siswa WHERE siswa_kelasid = " + Integer.parseInt(kelas)));
        // The day-first date posted to the server is stored in year-month-day form, and the course
        // name is copied onto the attendance row.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM mst_hadir WHERE hadir_tanggal = '2024-03-05' AND pelajaran_nama = 'Math'"));
        // One attendance row per student, both with status H.
        assertEquals(2, count(db, "SELECT COUNT(*) FROM tbl_absen WHERE absen_tanggal = '2024-03-05' AND absen_status = 'H'"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM mst_nilai WHERE nilai_tanggal = '2024-03-06' AND nilai_tugasinfo = 'Quiz 1'"));
        // One score row per student, matched by nickname.
        assertEquals(2, count(db, "SELECT COUNT(*) FROM tbl_nilaisiswa WHERE niswa_tanggal = '2024-03-06' AND siswa_nickname IN ('Ani', 'Budi')"));
        assertEquals("Y", prefs.getSPNilai("keySyncdata"));
        assertEquals("Last : " + setting().getString("lastSyncdata"), s.tvSynclasttime.getText().toString());

        // keySyncdata stays Y across a fresh start from Splash.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("next start", splash::isFinishing);
        followIntent(splash, HomeActivity.class);
        assertEquals("Y", prefs.getSPNilai("keySyncdata"));
    }

    @Test
    public void syncHelpShowsItsDialog() throws Exception {
        SettingActivity s = settings();
        s.findViewById(R.id.cvSynchelp).performClick();
        Dialog d = waitForDialog("sync help");
        assertEquals(str(R.string.all_textsynchelp), ((TextView) d.findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void logoutSignsOutAndGoesToLogin() throws Exception {
        SettingActivity s = settings();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(str(R.string.server_client_id)).requestEmail().build();
        // A signed-in account is written into Google Sign-In's stored state with an expiry an hour
        // ahead, so logout has an account to sign out.
        zbn.zbc(s).zbe(gso, GoogleSignInAccount.zab(new JSONObject()
                .put("id", "g-1").put("tokenId", "id-token-g-1").put("email", "g-1@example.com")
                .put("displayName", "Bu Guru").put("obfuscatedIdentifier", "obf-1")
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray().put("email").put("profile").put("openid")).toString()));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(s));

        s.findViewById(R.id.linLogout).performClick();
        waitUntil("logout", s::isFinishing);
        assertNull(GoogleSignIn.getLastSignedInAccount(s));
        // Logout clears the login flag and the token locally, and the server then rejects the old
        // token with status "failed".
        assertFalse(prefs.getSPBoolean("keySudahlogin"));
        assertEquals("", prefs.getSPNilai("keyToken"));
        assertEquals("failed", server("admin/mobile_setting/get_data").getString("status"));
        SplashActivity splash = followIntent(s, SplashActivity.class);
        waitUntil("login", splash::isFinishing);
        followIntent(splash, LoginActivity.class);
    }

    @Test
    public void backReturnsHome() throws Exception {
        SettingActivity s = settings();
        ((android.view.ViewGroup) s.findViewById(R.id.linHeader)).getChildAt(0).performClick();
        assertTrue(s.isFinishing());
        followIntent(s, HomeActivity.class);
    }

    @Test
    public void serverUnreachableClosesLoadingAndSaysSo() throws Exception {
        HomeActivity home = home();
        // The server is stopped before Settings opens, so its first data request fails.
        stopServer();
        SettingActivity s = openHomeTile(home, R.string.home_setting, SettingActivity.class);
        waitUntil("error toast", () -> str(R.string.all_somethingiswrong).equals(ShadowToast.getTextOfLatestToast()));
        // The failure shows a toast and closes the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
