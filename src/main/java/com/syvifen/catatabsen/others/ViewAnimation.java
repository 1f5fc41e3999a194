package com.syvifen.catatabsen.others;

import android.view.View;

/**
 * Animations of the floating option menus: the main button turns, and the menu buttons slide in
 * and out below it.
 */
public class ViewAnimation {

    private static final long DURATION = 200;

    /** Turns v to 135 degrees when rotate is true, back to 0 otherwise; returns rotate. */
    public static boolean rotateFab(View v, boolean rotate) {
        v.animate().setDuration(DURATION).rotation(rotate ? 135f : 0f);
        return rotate;
    }

    /** Hides a menu button until showIn. */
    public static void init(View v) {
        v.setVisibility(View.GONE);
        v.setTranslationY(v.getHeight());
        v.setAlpha(0f);
    }

    public static void showIn(View v) {
        // Ends a running showOut first, so its end action cannot hide the button afterwards.
        v.animate().cancel();
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);
        v.setTranslationY(v.getHeight());
        v.animate().setDuration(DURATION).translationY(0f).alpha(1f);
    }

    public static void showOut(final View v) {
        v.animate().cancel();
        v.setVisibility(View.VISIBLE);
        v.setAlpha(1f);
        v.setTranslationY(0f);
        v.animate().setDuration(DURATION).translationY(v.getHeight()).alpha(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.GONE);
            }
        });
    }
}
