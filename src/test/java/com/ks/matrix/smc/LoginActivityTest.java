/*
 * Robolectric tests of the login screen. They cover its defaults and the settings saved in the
 * local_info preferences, offline login, login against a MatrixDevice of each model, and the scan
 * that fills the form from whichever device answers. Login stores the matrix with its channels and
 * scenes, then starts MainActivity with matrixType and matrixId extras. login() and mainFrom() are
 * shared with MainActivityTest, and every main screen they open must be ended by endScreens after
 * the test.
 */
package com.ks.matrix.smc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.ks.matrix.smc.activity.LoginActivity;
import com.ks.matrix.smc.activity.MainActivity;
import com.ks.matrix.smc.module.dao.MatrixChDAO;
import com.ks.matrix.smc.module.dao.MatrixDAO;
import com.ks.matrix.smc.module.dao.MatrixSceneDAO;
import com.ks.matrix.smc.module.entity.MatrixEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MatrixDevice;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void onThisMachine() throws Exception {
        Local.wifiAt("127.0.0.1");
        // The scan's query goes to the saved broadcast address, so pointing it at loopback keeps
        // it on this machine.
        prefs().edit().putString("broadcast", "127.0.0.1").commit();
    }

    @After
    public void endScreens() {
        // Main screens keep timers running until destroyed, so they are ended before the next test
        // starts.
        Local.endScreens();
    }

    private static android.content.SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("local_info", 0);
    }

    /** Types the settings and presses Login, as a user would. */
    static LoginActivity login(String ip, String port, int model) {
        // The model is a spinner position: 0 is SMC and 1 is S-MIX-E.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.matrix_ip)).setText(ip);
        ((EditText) activity.findViewById(R.id.matrix_port)).setText(port);
        ((Spinner) activity.findViewById(R.id.matrix_mode)).setSelection(model);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    /** Waits for Login to start MainActivity and opens it with the intent it was given. */
    static MainActivity mainFrom(LoginActivity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is kept in started[0] for
        // the return.
        Local.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10);
        // Opened through Local.screen so that endScreens destroys it.
        return Local.screen(started[0]);
    }

    private static String field(LoginActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsDefaultsThenTheSavedSettings() {
        LoginActivity first = Robolectric.setupActivity(LoginActivity.class);
        // With nothing saved, the form shows these defaults.
        assertEquals("192.168.0.80", field(first, R.id.matrix_ip));
        assertEquals("4000", field(first, R.id.matrix_port));
        Spinner mode = first.findViewById(R.id.matrix_mode);
        assertEquals("SMC", mode.getItemAtPosition(0));
        assertEquals("S-MIX-E", mode.getItemAtPosition(1));

        // commit writes at once, so the activity started next reads the new values.
        prefs().edit().putString("ip", "127.0.0.9").putString("port", "4321").putString("type", "S-MIX-E").commit();
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("127.0.0.9", field(again, R.id.matrix_ip));
        assertEquals("4321", field(again, R.id.matrix_port));
        assertEquals("S-MIX-E", ((Spinner) again.findViewById(R.id.matrix_mode)).getSelectedItem());
    }

    @Test
    public void offlineLoginOpensMainWithItsLists() throws Exception {
        MainActivity main = mainFrom(login("0.0.0.0", "4000", 0));
        assertEquals(72, ((GridView) main.findViewById(R.id.inCh_list)).getAdapter().getCount());
        assertEquals(72, ((GridView) main.findViewById(R.id.outCh_list)).getAdapter().getCount());
        assertEquals(12, ((GridView) main.findViewById(R.id.scene_list)).getAdapter().getCount());
        assertEquals("0.0.0.0", prefs().getString("ip", null));
    }

    @Test
    public void loginAsksEachModelForItsChannels() throws Exception {
        String[][] devices = {{"SMC", "127.0.0.1"}, {"S-MIX-E", "127.0.0.2"}};
        for (int model = 0; model < 2; model++) {
            // Each model runs at its own loopback address and closes before the next one starts.
            try (MatrixDevice device = new MatrixDevice(devices[model][0], devices[model][1], 4000, 8)) {
                LoginActivity activity = login(devices[model][1], "4000", model);
                Local.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10);
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(devices[model][0], intent.getStringExtra("matrixType"));
                MatrixEntity matrix = new MatrixDAO(activity).findByIp(devices[model][1]);
                // The device reports 8 channels, which gives 16 channel rows and 12 scene rows,
                // under the id sent as matrixId.
                assertEquals(8, matrix.getChannelNum());
                assertEquals(matrix.getId(), intent.getIntExtra("matrixId", -1));
                assertEquals(16, new MatrixChDAO(activity).findByMatrixId(matrix.getId()).size());
                assertEquals(12, new MatrixSceneDAO(activity).findByMatrixId(matrix.getId()).size());
            }
        }
    }

    @Test
    public void loginWithoutDeviceFailsAndEmptyFieldsDoNothing() throws Exception {
        // An empty address or port is ignored before any connection: no dialog and no toast.
        login("", "4000", 0);
        login("127.0.0.1", "", 0);
        Local.until(() -> true, 1);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        // No device listens on port 4999, so login toasts connectionFailure and starts nothing.
        LoginActivity activity = login("127.0.0.1", "4999", 0);
        Local.until(() -> activity.getString(R.string.connectionFailure).equals(ShadowToast.getTextOfLatestToast()), 10);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void scanFillsTheFormFromTheDeviceThatAnswers() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.scan_device).performClick();
        // The screen is busy until the scan has stopped waiting, so its dialog comes late.
        Thread.sleep(3500);
        Local.until(() -> activity.getString(R.string.noAvailableDeviceFound).equals(ShadowToast.getTextOfLatestToast()), 10);
        // The scan's progress dialog is dismissed once nothing has answered.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String[][] devices = {{"SMC", "127.0.0.3"}, {"S-MIX-E", "127.0.0.2"}};
        for (String[] device : devices) {
            // The scan's query is aimed at this device's address, so only it answers.
            prefs().edit().putString("broadcast", device[1]).commit();
            try (MatrixDevice answering = new MatrixDevice(device[0], device[1], 4000, 8)) {
                activity.findViewById(R.id.scan_device).performClick();
                Local.until(() -> device[1].equals(field(activity, R.id.matrix_ip)), 10);
                // Both the address field and the model spinner take the answering device's values.
                assertEquals(device[0], ((Spinner) activity.findViewById(R.id.matrix_mode)).getSelectedItem());
            }
        }
    }

    @Test
    public void backShowsTheExitPrompt() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Back on the login screen only toasts the exit prompt.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
    }
}
