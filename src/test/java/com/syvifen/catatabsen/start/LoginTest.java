/*
 * Exercises the login path under Robolectric without a real Google sign-in. openLogin starts the
 * splash with nothing stored and follows it to LoginActivity. signIn taps the login card, checks
 * that a sign-in activity was requested for a result, and feeds a prepared result Intent back.
 * account supplies the signed-in account built from JSON. The tests then check preferences, the
 * server's view of the token, toasts and the message dialog. The last test logs in through the
 * server, starts MainActivity, logs out and follows the app back through the splash to the login
 * screen.
 */
package com.syvifen.catatabsen.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.syvifen.catatabsen.AppTestBase;
import com.syvifen.catatabsen.MainActivity;
import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.SplashActivity;
import com.syvifen.catatabsen.home.HomeActivity;
import com.syvifen.catatabsen.login.LoginActivity;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Google login, login help, and the Google logout of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    private final AbsenPrefmanager prefs = new AbsenPrefmanager(RuntimeEnvironment.getApplication());

    /** A Google account as the sign-in service hands it back (build-facts §7). */
    private static GoogleSignInAccount account(String id) throws Exception {
        // The expiry time is in seconds and set one hour ahead. The id varies per test, and a
        // blank id is what the refusal case uses.
        return GoogleSignInAccount.zab(new JSONObject()
                .put("id", id).put("tokenId", "id-token-" + id).put("email", "guru@example.com")
                .put("displayName", "Bu Guru").put("givenName", "Guru").put("familyName", "Bu")
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "obf-" + id)
                .put("grantedScopes", new JSONArray().put("email").put("profile").put("openid"))
                .toString());
    }

    /** The login screen as a new user meets it: the app starts, the splash opens the login. */
    private static LoginActivity openLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric starts each test with fresh preferences, so no login is stored and the
        // splash picks the login screen.
        waitUntil("the login screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return followIntent(splash, LoginActivity.class);
    }

    /** Taps the login card and hands the sign-in answer back to the login screen. */
    private static LoginActivity signIn(Intent answer) {
        LoginActivity login = openLogin();
        login.findViewById(R.id.cvLogin).performClick();
        // Reads the request that went out for a result, with the intent to use when answering.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // Also drops the same sign-in intent from the plain started list. Otherwise the later wait
        // for home's intent would return the sign-in intent instead.
        shadowOf(login).getNextStartedActivity();
        // The requested activity must be the sign-in hub.
        assertTrue(asked.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
        // Delivers RESULT_OK with the prepared extras to the login screen's result handling.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        return login;
    }

    /** The message dialog (layout dialog_allow) once it shows. */
    private static Dialog messageDialog() {
        waitUntil("a message dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Requiring txtMessage skips dialogs without it, such as a loading dialog shown before
            // the message.
            return d != null && d.isShowing() && d.findViewById(R.id.txtMessage) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage(Dialog d) {
        return ((TextView) d.findViewById(R.id.txtMessage)).getText().toString();
    }

    @Test
    public void googleLoginStoresTheLoginAndOpensHome() throws Exception {
        LoginActivity login = signIn(new Intent().putExtra("googleSignInAccount", account("g-200"))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        waitUntil("home to open", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // showInfo "Y" is passed to home on this path, as it is from the splash after a stored
        // login.
        assertEquals("Y", home.getStringExtra("showInfo"));
        assertTrue(login.isFinishing());

        // The stored login flag is set and the sync state starts at "N".
        assertTrue(prefs.getSPBoolean("keySudahlogin"));
        assertEquals("N", prefs.getSPNilai("keySyncdata"));
        // Asks the server about the stored token. A live session has token_exp "N", and its
        // admin_idcode must be what the app stored under keyCheckboxarray.
        JSONObject session = dataInfo(post("admin/mobile/action", prefs.getSPNilai("keyToken"), "aksi", "cekToken"))
                .getJSONObject(0);
        assertEquals("N", session.getString("token_exp"));
        assertEquals(session.getString("admin_idcode"), prefs.getSPNilai("keyCheckboxarray"));
    }

    @Test
    public void cancelledSignInAndServerRefusalAreShown() throws Exception {
        // Carries a non-success status and no account, which the login screen reports with a
        // toast.
        LoginActivity login = signIn(new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals(login.getString(R.string.all_loginfailed), ShadowToast.getTextOfLatestToast());

        // An account the server can't place: its "failed" message is shown and nothing is stored.
        LoginActivity refused = signIn(new Intent().putExtra("googleSignInAccount", account(" "))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        Dialog warning = messageDialog();
        assertEquals(login.getString(R.string.all_textwarning),
                ((TextView) warning.findViewById(R.id.mydialogtitle)).getText().toString());
        assertEquals("Google account not found", dialogMessage(warning));
        // The refused login leaves the login flag unset and starts no screen.
        assertFalse(prefs.getSPBoolean("keySudahlogin"));
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void helpShowsTheContactDialog() {
        LoginActivity login = openLogin();
        // The help link needs no server call and shows the information dialog.
        login.findViewById(R.id.tvHelp).performClick();
        Dialog d = messageDialog();
        assertEquals(login.getString(R.string.all_textinformation),
                ((TextView) d.findViewById(R.id.mydialogtitle)).getText().toString());
        assertEquals("Need help? Contact us at antrianport@gmail.com", dialogMessage(d));
    }

    @Test
    public void mainActivityLogsOutOfGoogleAndTheServer() throws Exception {
        String token = loginAs("g-300", "Bu Guru");
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        // Sets up the Google sign-in state for g-300 with email requested before MainActivity is
        // built, since its greeting shows the account's display name and email from account().
        zbn.zbc(RuntimeEnvironment.getApplication()).zbe(options, account("g-300"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String shown = ((TextView) main.findViewById(R.id.tvHelloWorld)).getText().toString();
        assertTrue(shown, shown.startsWith("Welcome Bu Guru\n") && shown.contains("personEmail guru@example.com"));

        main.findViewById(R.id.btnLogoutGoogle).performClick();
        // Logging out ends by starting the splash, so the checks below run after that intent
        // appears.
        waitUntil("the splash to open", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertNull(GoogleSignIn.getLastSignedInAccount(main));
        assertFalse(prefs.getSPBoolean("keySudahlogin"));
        // The stored token is cleared to "", and the server now reports the old token as expired
        // ("Y").
        assertEquals("", prefs.getSPNilai("keyToken"));
        assertEquals("Y", dataInfo(post("admin/mobile/action", token, "aksi", "cekToken")).getJSONObject(0)
                .getString("token_exp"));
        // With the login cleared, the splash goes on to the login screen again.
        SplashActivity splash = followIntent(main, SplashActivity.class);
        waitUntil("the login screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        followIntent(splash, LoginActivity.class);
    }
}
