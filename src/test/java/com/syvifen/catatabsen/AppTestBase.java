package com.syvifen.catatabsen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.internal.zbn;
import com.syvifen.catatabsen.setting.SettingActivity;
import com.syvifen.catatabsen.storage.AbsenPrefmanager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each test against a fresh stand-in server (stubs/server) on the port of the app's url_server
 * setting, and gives the tests the wait loop and the calls they share.
 */
public abstract class AppTestBase {

    protected static final String BASE_URL = readBaseUrl();
    protected Process server;
    protected Path dataDir;

    private static String readBaseUrl() {
        try {
            String xml = new String(Files.readAllBytes(new File("src/main/res/values/server.xml").toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"url_server\"[^>]*>([^<]+)<").matcher(xml);
            if (!m.find()) throw new IllegalStateException("url_server not found");
            return m.group(1).trim();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Extra command-line options for the server (e.g. the app-version settings). */
    protected String[] serverOptions() {
        return new String[0];
    }

    @Before
    public void startServer() throws Exception {
        zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
        startServerProcess(serverOptions());
    }

    protected void startServerProcess(String... options) throws Exception {
        dataDir = Files.createTempDirectory("catatabsen-server");
        URL url = new URL(BASE_URL);
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList(
                "/usr/bin/python3", "stubs/server/server.py", "--port", String.valueOf(url.getPort()),
                "--db", dataDir.resolve("server.db").toString()));
        cmd.addAll(java.util.Arrays.asList(options));
        server = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(dataDir.resolve("server.log").toFile()).start();
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            try (Socket ignored = new Socket(url.getHost(), url.getPort())) {
                return;
            } catch (Exception e) {
                if (!server.isAlive() || System.currentTimeMillis() > end) {
                    fail("stand-in server did not start: " + new String(Files.readAllBytes(dataDir.resolve("server.log"))));
                }
                Thread.sleep(50);
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    /** Posts form fields to the stand-in server as the app does; returns its JSON answer. */
    public static JSONObject post(String path, String token, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        if (token != null) c.setRequestProperty("Token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8));
    }

    public static byte[] readAll(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** The dataInfo of an answer as an array ("null" and absent give an empty one). */
    public static JSONArray dataInfo(JSONObject answer) throws Exception {
        Object d = answer.opt("dataInfo");
        if (d instanceof JSONArray) return (JSONArray) d;
        if (d == null || "null".equals(String.valueOf(d))) return new JSONArray();
        return new JSONArray(String.valueOf(d));
    }

    /**
     * Signs an admin in on the server (loginAccount, as LoginActivity sends it) and stores the login
     * in the preferences the way LoginActivity.suksesLogin does. Returns the token.
     */
    protected String loginAs(String googleId, String displayName) throws Exception {
        JSONObject answer = post("admin/mobile/action", null, "aksi", "loginAccount",
                "admin_googleemail", googleId + "@example.com", "admin_googledispname", displayName,
                "admin_googleid", googleId, "admin_googletoken", "id-token-" + googleId,
                "admin_appversion", BuildConfig.VERSION_NAME, "admin_language", "en", "admin_country", "US");
        JSONObject row = dataInfo(answer).getJSONObject(0);
        AbsenPrefmanager prefs = new AbsenPrefmanager(RuntimeEnvironment.getApplication());
        prefs.saveSPString("keyCheckboxarray", row.getString("admin_idcode"));
        prefs.saveSPString("keySyncdata", row.getString("admin_syncdata"));
        prefs.saveSPBoolean("keySudahlogin", true);
        prefs.saveSPString("keyToken", row.getString("admin_token"));
        prefs.saveSPString("keyLanguage", "en");
        prefs.saveSPString("keyLangCountry", "US");
        return row.getString("admin_token");
    }

    /**
     * Runs the main looper (where Volley delivers answers), its clock going with real time, until the
     * condition holds, at most 15 s.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles the main looper for a while, letting Volley's answers arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog, once one is showing. */
    public static Dialog waitForDialog(String what) {
        waitUntil(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * With the server stopped, runs a step whose request goes out behind the loading dialog, and
     * waits until the request's error has closed that dialog.
     */
    protected void assertLoadingClosesOffline(String what, Runnable step) throws Exception {
        stopServer();
        int before = loadingDialogs().size();
        step.run();
        waitUntil(what + ": the loading dialog to close", () -> {
            java.util.List<Dialog> shown = loadingDialogs();
            return shown.size() > before && !shown.get(shown.size() - 1).isShowing();
        });
    }

    private static java.util.List<Dialog> loadingDialogs() {
        java.util.List<Dialog> out = new java.util.ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) out.add(d);
        return out;
    }

    /** Starts, as the system would, the activity that the given one asked for last. */
    public static <T extends Activity> T followIntent(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started from " + from.getClass().getSimpleName(), next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getName() + " but got " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Measures and lays the view out on a 1080x1920 screen (a RecyclerView then binds its rows). */
    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Clicks Home's grid tile of that label, as a user does. */
    public static void clickHomeTile(Activity home, int label) {
        RecyclerView grid = home.findViewById(R.id.btnHomeRecycle);
        layout(grid);
        String want = home.getString(label);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (want.contentEquals(((TextView) tile.findViewById(R.id.idTextView)).getText())) {
                tile.performClick();
                return;
            }
        }
        fail("no tile " + want);
    }

    /** Clicks Home's tile of that label and starts the screen it asks for. */
    public static <T extends Activity> T openHomeTile(Activity home, int label, Class<T> screen) {
        clickHomeTile(home, label);
        return followIntent(home, screen);
    }

    /** Settings' sync as the app runs it: the Sync card, its question confirmed, until keySyncdata is "Y". */
    public static void runSync(SettingActivity settings) {
        settings.findViewById(R.id.cvSync).performClick();
        waitUntil("the sync question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AbsenPrefmanager prefs = new AbsenPrefmanager(settings);
        waitUntil("the sync", () -> "Y".equals(prefs.getSPNilai("keySyncdata")));
    }
}
