package com.talsavia.ptbirds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): launches the Birds game, MainActivity through the Lime stand-in, under
 * Robolectric as the Android host, runs the main looper while the extensions work, and prints
 * what the game showed. It does not click or assert.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + Long.getLong("start.millis", 5000);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        System.out.println("== Dialogs shown:");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            String text = dialog instanceof AlertDialog
                    ? " " + Shadows.shadowOf((AlertDialog) dialog).getTitle() + ": "
                            + ((ShadowAlertDialog) Shadows.shadowOf((AlertDialog) dialog)).getMessage()
                    : "";
            System.out.println(dialog.getClass().getSimpleName() + (dialog.isShowing() ? " (showing)" : " (hidden)") + text);
        }
        System.out.println("== Intents started:");
        Intent intent;
        while ((intent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            System.out.println(intent + " " + intent.getData());
        }
    }
}
