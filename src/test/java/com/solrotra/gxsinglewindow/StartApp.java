/*
 * Finds the app's launcher activity from its launch intent and builds it through setup. It then
 * prints the first dialog that activity shows: the title, the first message line and the two
 * buttons.
 */
package com.solrotra.gxsinglewindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android's launcher would, under Robolectric, and prints its first screen.
 * Not part of the test run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Loading the class named in the intent makes the printout follow the manifest's launcher,
        // whatever activity that is.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        // The launcher must show a dialog at once; with none, getLatestDialog gives null and the
        // next line throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        System.out.println("Started " + launcher.getSimpleName() + ", showing:");
        System.out.println("  " + ((TextView) dialog.findViewById(R.id.title)).getText());
        // A message without a newline would make indexOf return -1, and substring would then
        // throw.
        System.out.println("  " + message.substring(0, message.indexOf('\n')) + " …");
        System.out.println("  [" + ((TextView) dialog.findViewById(R.id.no)).getText() + "]  ["
                + ((TextView) dialog.findViewById(R.id.yes)).getText() + "]");
    }
}
