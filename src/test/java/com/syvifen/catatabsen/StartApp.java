/*
 * Launches the app's launcher activity under Robolectric and prints the visible texts of each
 * screen and dialog it reaches. Every 200 ms it settles the main looper and then checks two
 * things: whether the current screen started another activity, which is then built and becomes the
 * current screen, and whether a new dialog is showing. Each screen or dialog it finds resets an
 * 8-second quiet window, and the run ends once that window passes with nothing new.
 */
package com.syvifen.catatabsen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): with the stand-in server running, launches the manifest's launcher
 * activity in Robolectric, follows each screen it opens and prints what every screen and dialog shows.
 * Not a test (surefire's default includes skip it); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives the activity through create, start and resume, so its first requests are
        // already queued.
        Activity screen = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        show(screen);
        Dialog shownDialog = null;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 8_000) {
            settle(200);
            // Only activities started by the current screen are followed, and reading the intent
            // consumes it.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Intents without a component cannot be mapped to a class, so they are skipped.
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
                show(screen);
                quietSince = System.currentTimeMillis();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Keeping the last printed dialog stops the same dialog from being printed again on
            // every pass.
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
                quietSince = System.currentTimeMillis();
            }
        }
        System.out.println("got to: " + screen.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void show(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName() + " " + texts(screen.getWindow().getDecorView()));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is gone or invisible hides its whole subtree, so none of its texts are
        // collected.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Texts are gathered depth-first in child order, so the printed list follows the layout
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
