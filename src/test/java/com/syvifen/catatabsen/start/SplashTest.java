/*
 * Checks the choices SplashActivity makes at start against a server whose behaviour each test sets
 * through startServerProcess options: maintenance, a newer version with its download link, no
 * network, and a stored login whose token is live or ended. startSplash builds the splash and
 * polls until it has either started an activity or shows a dialog. The tests then follow the
 * started intent or press dialog buttons. Restart and Exit on the no-connection dialog end the
 * process, so assertExits runs those presses with System.exit turned into an exception.
 */
package com.syvifen.catatabsen.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.syvifen.catatabsen.AppTestBase;
import com.syvifen.catatabsen.MaintenanceActivity;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.SplashActivity;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.login.LoginActivity;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** The start: version check, maintenance, update offer, no connection, and the stored-login check. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestBase {

    private final AbsenPrefmanager prefs = new AbsenPrefmanager(RuntimeEnvironment.getApplication());

    /** Starts the splash and runs it until it opens a screen or shows a dialog. */
    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Either outcome ends the wait because the server options decide which one comes. peek
        // leaves the intent for followIntent.
        waitUntil("the splash to move on", () -> shadowOf(splash).peekNextStartedActivity() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return splash;
    }

    private void restartServer(String... options) throws Exception {
        // The options are given when the server process starts, so it is stopped and started again
        // to change them.
        stopServer();
        startServerProcess(options);
    }

    @Test
    public void notLoggedInGoesToLogin() {
        SplashActivity splash = startSplash();
        // The splash layout is in place, and the splash finishes once it hands over to the login
        // screen.
        assertNotNull(splash.findViewById(R.id.imgRefresh));
        assertTrue(splash.isFinishing());
        followIntent(splash, LoginActivity.class);
    }

    @Test
    public void maintenanceOpensMaintenanceScreen() throws Exception {
        restartServer("--maintenance", "Y");
        followIntent(startSplash(), MaintenanceActivity.class);
    }

    @Test
    public void newerVersionOffersUpdate() throws Exception {
        // "1.7" is newer than the installed "1.6", so the splash waits for the update offer
        // instead of moving on.
        restartServer("--version-name", "1.7", "--url-download", "http://download.invalid/app.apk");
        SplashActivity splash = startSplash();
        AlertDialog offer = (AlertDialog) waitForDialog("the update dialog");
        assertNull(shadowOf(splash).peekNextStartedActivity());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button press posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting opens the download link as a view intent and finishes the splash.
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://download.invalid/app.apk", view.getDataString());
        assertTrue(splash.isFinishing());

        // Cancel goes on with the installed version: not logged in, so to the login screen.
        splash = startSplash();
        ((AlertDialog) waitForDialog("the update dialog")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        followIntent(splash, LoginActivity.class);

        // Versions compare part by part: "2" is newer than the installed "1.6".
        restartServer("--version-name", "2");
        splash = startSplash();
        waitForDialog("the update dialog for 2");
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void noConnectionRestartAndExitEndTheProcess() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = startSplash();
        AlertDialog dialog = (AlertDialog) waitForDialog("the no-connection dialog");
        assertEquals(splash.getString(R.string.all_textrestart),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Restart must exit with status 0, and the new splash intent it starts must already be
        // recorded before the exit.
        assertExits(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        SplashActivity again = startSplash();
        AlertDialog second = (AlertDialog) waitForDialog("the no-connection dialog");
        // Exit also ends the process with 0 but starts nothing.
        assertExits(() -> second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void storedLoginChecksTokenAndOpensHome() throws Exception {
        String token = loginAs("g-100", "Bu Guru");
        String idcode = dataInfo(post("admin/mobile/action", token, "aksi", "cekToken")).getJSONObject(0)
                .getString("admin_idcode");
        // Both values are blanked so that their values after the splash prove the splash wrote
        // them from the cekToken check.
        prefs.saveSPString("keyCheckboxarray", "");
        prefs.saveSPString("keySyncdata", "");
        SplashActivity splash = startSplash();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Y", home.getStringExtra("showInfo"));
        assertEquals(idcode, prefs.getSPNilai("keyCheckboxarray"));
        assertEquals("N", prefs.getSPNilai("keySyncdata"));
        // The language and country stored after the check are "en" and "US".
        assertEquals("en", prefs.getSPNilai("keyLanguage"));
        assertEquals("US", prefs.getSPNilai("keyLangCountry"));

        // The session ended on the server: the login is cleared and the login screen opens.
        post("admin/mobile/action", token, "aksi", "logoutAccount");
        splash = startSplash();
        followIntent(splash, LoginActivity.class);
        // The splash clears the login flag and token before opening the login screen.
        assertFalse(prefs.getSPBoolean("keySudahlogin"));
        assertEquals("", prefs.getSPNilai("keyToken"));
    }

    /** Runs a press whose listener ends the process, trapping System.exit; asserts it exited with 0. */
    private static void assertExits(Runnable press) {
        // Saved so the previous manager is put back in finally, even when the press fails.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Throws instead of exiting, so the JVM running the tests keeps going and the
                // status can be checked.
                throw new ExitTrapped(status);
            }

            // Both checkPermission overrides allow everything, so only exit is blocked, including
            // the later call that restores the old manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            press.run();
            // Runs listener work posted to the main looper, where the exit may happen.
            shadowOf(Looper.getMainLooper()).idle();
            // The AssertionError from fail is caught below too; having no ExitTrapped among its
            // causes, it is thrown again.
            fail("the process did not end");
        } catch (Throwable t) {
            Throwable c = t;
            while (c != null && !(c instanceof ExitTrapped)) c = c.getCause();
            if (c == null) throw t;
            assertEquals(0, ((ExitTrapped) c).status);
        } finally {
            System.setSecurityManager(old);
        }
    }

    /**
     * A SecurityException, so it is unchecked and of the kind checkExit is declared to throw.
     */
    private static class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }
}
