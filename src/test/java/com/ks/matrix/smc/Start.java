/*
 * Builds the package's launcher activity under Robolectric after seeding its network settings,
 * then walks the visible view tree and prints each text field and drop-down with its resource id.
 */
package com.ks.matrix.smc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, from its launcher intent, under Robolectric with this machine's
 * settings (Wi-Fi address and scan address 127.0.0.1), and prints what its first screen holds.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Local.wifiAt("127.0.0.1");
        // commit writes synchronously, so the preference is stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("local_info", 0).edit()
                .putString("broadcast", "127.0.0.1").commit();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ks.matrix.smc");
        // Throws if the package has no launcher intent; setup() drives the activity through
        // create, start and resume so its views exist.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.findViewById(android.R.id.content));
    }

    /**
     * Views that are not visible are skipped with their whole subtree; leaf views that are neither
     * Spinner nor TextView print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id print with an empty name.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Spinner is tested before ViewGroup because a Spinner is itself a ViewGroup and would
        // otherwise be walked as children.
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder items = new StringBuilder();
            // Lists every adapter item joined by " / ", with the selected one in brackets on the
            // line below.
            for (int i = 0; i < spinner.getCount(); i++) items.append(i == 0 ? "" : " / ").append(spinner.getItemAtPosition(i));
            System.out.println(id + " [" + spinner.getSelectedItem() + "] of " + items);
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(id + " " + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() == null ? "" : " (" + text.getHint() + ")"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
