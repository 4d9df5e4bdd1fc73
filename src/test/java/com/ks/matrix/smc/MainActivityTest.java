/*
 * Robolectric tests of the main screen's four tabs against a MatrixDevice on loopback. They cover
 * scene show, save and call, signal routing with take, network settings, the connection monitor
 * and renaming. A device holds each scene as an array indexed by output, whose value is the
 * 1-based input feeding it, with 0 for none. scenes[0] is the live routing. Each test logs in
 * through LoginActivityTest.login, and endScreens must run afterwards so the screens' timers stop.
 * SceneAdapter and OutputChAdapter keep their selection maps statically, so onThisMachine clears
 * the scene map first.
 */
package com.ks.matrix.smc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ks.matrix.smc.activity.MainActivity;
import com.ks.matrix.smc.module.adapter.OutputChAdapter;
import com.ks.matrix.smc.module.adapter.SceneAdapter;
import com.ks.matrix.smc.module.dao.MatrixDAO;
import com.ks.matrix.smc.module.entity.MatrixChEntity;
import com.ks.matrix.smc.module.entity.MatrixSceneEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;

import stubs.MatrixDevice;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * MODELS[i] matches spinner position i, and ADDRESSES[i] is where its device listens.
     */
    private static final String[] MODELS = {"SMC", "S-MIX-E"};
    private static final String[] ADDRESSES = {"127.0.0.1", "127.0.0.2"};

    @Before
    public void onThisMachine() throws Exception {
        Local.wifiAt("127.0.0.1");
        // SceneAdapter keeps its selection map in a static field across activities.
        SceneAdapter.getSceneSelectState().clear();
    }

    @After
    public void endScreens() {
        Local.endScreens();
    }

    private static MainActivity open(int model) throws Exception {
        // Logging in and opening MainActivity leaves the screen registered with Local for
        // endScreens.
        MainActivity main = LoginActivityTest.mainFrom(LoginActivityTest.login(ADDRESSES[model], "4000", model));
        // The scene tab opens first and shows scene 0 once the device has answered.
        Local.until(() -> grid(main, R.id.scene_inChAndOutCh).getAdapter() != null, 10);
        return main;
    }

    private static GridView grid(MainActivity main, int id) {
        return main.findViewById(id);
    }

    private static void tap(MainActivity main, int grid, int position) {
        // A null view is enough, because the screen's item listeners go by position.
        grid(main, grid).performItemClick(null, position, position);
    }

    private static String label(MainActivity main, int output) {
        GridView outputs = grid(main, R.id.outCh_list);
        // Builds the output's cell from the adapter. Its inputCh_name text is the name of the
        // routed input, empty when the value is 0.
        View view = outputs.getAdapter().getView(output, null, outputs);
        return ((TextView) view.findViewById(R.id.inputCh_name)).getText().toString();
    }

    @Test
    public void tabsShowOnlyTheirContent() throws Exception {
        try (MatrixDevice device = new MatrixDevice(MODELS[0], ADDRESSES[0], 4000, 8)) {
            MainActivity main = open(0);
            int[] tabs = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};
            int[] contents = {R.id.tab_sceneManage, R.id.tab_signalSwitch, R.id.tab_networkSet, R.id.tab_about};
            // The tabs are clicked in reverse order, so each click has to move the selection away
            // from another tab.
            for (int shown : new int[]{3, 2, 1, 0}) {
                main.findViewById(tabs[shown]).performClick();
                for (int i = 0; i < 4; i++) {
                    assertEquals(i == shown, main.findViewById(tabs[i]).isSelected());
                    assertEquals(i == shown ? View.VISIBLE : View.GONE, main.findViewById(contents[i]).getVisibility());
                }
            }
            // Ended while the device still answers the reads that the tabs started.
            Local.endScreens();
        }
    }

    @Test
    public void sceneTabShowsSavesAndCallsScenes() throws Exception {
        for (int model = 0; model < 2; model++) {
            try (MatrixDevice device = new MatrixDevice(MODELS[model], ADDRESSES[model], 4000, 8)) {
                // Scene 3 feeds outputs 1 and 2 from input 2 and output 8 from input 1.
                device.scenes[3] = new int[]{2, 2, 0, 0, 0, 0, 0, 1};
                MainActivity main = open(model);
                // Scene 0, the live routing, is neither saved nor called, and nothing is left showing.
                Dialog shown = ShadowDialog.getLatestDialog();
                // The screen opens on scene 0, so Save sends nothing and opens no new dialog.
                main.findViewById(R.id.save_scene).performClick();
                Local.settle();
                assertSame(shown, ShadowDialog.getLatestDialog());

                tap(main, R.id.scene_list, 3);
                // Rows are listed by input, each giving the outputs it feeds. In scene 3, input 1
                // feeds "8,", input 2 feeds "1,2,", and input 3 feeds nothing, so its row is null.
                Local.until(() -> "1,2,".equals(grid(main, R.id.scene_inChAndOutCh).getAdapter().getItem(1)), 10);
                ListAdapter rows = grid(main, R.id.scene_inChAndOutCh).getAdapter();
                assertEquals("8,", rows.getItem(0));
                assertEquals(null, rows.getItem(2));

                tap(main, R.id.scene_list, 5);
                main.findViewById(R.id.save_scene).performClick();
                // Saving scene 5 copies the live routing. The wait ends once scenes[5][7] holds 8,
                // as the live routing does there.
                Local.until(() -> device.scenes[5][7] == 8, 10);
                assertArrayEquals(device.scenes[0], device.scenes[5]);

                tap(main, R.id.scene_list, 3);
                // Calling scene 3 loads it into the live routing, scenes[0].
                main.findViewById(R.id.call_scene).performClick();
                Local.until(() -> device.scenes[0][0] == 2, 10);
                assertArrayEquals(new int[]{2, 2, 0, 0, 0, 0, 0, 1}, device.scenes[0]);
            }
        }
    }

    @Test
    public void sceneTabNamesInputsAboveTheOutputCount() throws Exception {
        try (MatrixDevice larger = new MatrixDevice(MODELS[0], ADDRESSES[0], 4000, 8)) {
            open(0);
        }
        // The matrix at the same address now has 4 outputs fed from its 8 inputs.
        try (MatrixDevice smaller = new MatrixDevice(MODELS[0], ADDRESSES[0], 4000, 4)) {
            smaller.scenes[0] = new int[]{8, 8, 7, 1};
            ListAdapter rows = grid(open(0), R.id.scene_inChAndOutCh).getAdapter();
            assertEquals("4,", rows.getItem(0));
            // With routing {8,8,7,1}, input 7 feeds output 3, input 8 feeds outputs 1 and 2, and
            // input 1 feeds output 4.
            assertEquals("3,", rows.getItem(6));
            assertEquals("1,2,", rows.getItem(7));
        }
    }

    @Test
    public void signalTabTakesTheTickedOutputs() throws Exception {
        for (int model = 0; model < 2; model++) {
            try (MatrixDevice device = new MatrixDevice(MODELS[model], ADDRESSES[model], 4000, 8)) {
                // Outputs 2 and 3 are fed from input 3, and output 8 is fed from nothing.
                device.scenes[0] = new int[]{1, 3, 3, 4, 5, 6, 7, 0};
                MainActivity main = open(model);
                main.findViewById(R.id.tab_2).performClick();
                Local.until(() -> "3".equals(label(main, 1)), 10);
                assertEquals("", label(main, 7));

                // Tapping input 3 ticks the outputs it now feeds, at positions 1 and 2, and leaves
                // the others unticked.
                tap(main, R.id.inCh_list, 2);
                assertEquals(Boolean.TRUE, OutputChAdapter.getChSelectState().get(1));
                assertEquals(Boolean.TRUE, OutputChAdapter.getChSelectState().get(2));
                assertEquals(Boolean.FALSE, OutputChAdapter.getChSelectState().get(0));
                main.findViewById(R.id.selectAll).performClick();
                assertFalse(OutputChAdapter.getChSelectState().containsValue(false));
                main.findViewById(R.id.cancel_selectAll).performClick();
                assertFalse(OutputChAdapter.getChSelectState().containsValue(true));

                // Input 8 goes to outputs 1 and 8, which turns {1,3,3,4,5,6,7,0} into
                // {8,3,3,4,5,6,7,8}.
                tap(main, R.id.inCh_list, 7);
                tap(main, R.id.outCh_list, 0);
                tap(main, R.id.outCh_list, 7);
                main.findViewById(R.id.take).performClick();
                Local.until(() -> Local.toasted(R.string.executionSucceed), 10);
                assertArrayEquals(new int[]{8, 3, 3, 4, 5, 6, 7, 8}, device.scenes[0]);
                assertEquals("8", label(main, 0));
                // The next model's wait has to see its own toast, not this one.
                ShadowToast.reset();
            }
        }
    }

    @Test
    public void takeOnASmallerMatrixAfterALargerOne() throws Exception {
        try (MatrixDevice larger = new MatrixDevice(MODELS[0], ADDRESSES[0], 4000, 8);
             MatrixDevice smaller = new MatrixDevice(MODELS[1], ADDRESSES[1], 4000, 6)) {
            // A login to the 8-channel matrix comes first, so the 6-channel screen must not carry
            // its size over.
            open(0);
            smaller.scenes[0] = new int[]{1, 1, 1, 1, 1, 1};
            MainActivity main = open(1);
            main.findViewById(R.id.tab_2).performClick();
            Local.until(() -> "1".equals(label(main, 5)), 10);

            tap(main, R.id.inCh_list, 1);
            main.findViewById(R.id.selectAll).performClick();
            // Select all ticks only the 6 outputs the smaller matrix has, and each takes input 2.
            main.findViewById(R.id.take).performClick();
            Local.until(() -> Local.toasted(R.string.executionSucceed), 10);
            assertArrayEquals(new int[]{2, 2, 2, 2, 2, 2}, smaller.scenes[0]);
        }
    }

    @Test
    public void commandsTheDeviceDoesNotAnswerAreShownAsFailed() throws Exception {
        MainActivity main;
        try (MatrixDevice device = new MatrixDevice(MODELS[1], ADDRESSES[1], 4000, 8)) {
            main = open(1);
            tap(main, R.id.scene_list, 3);
            main.findViewById(R.id.tab_2).performClick();
            // The routing is read before the device closes, and output 8 shows input 8.
            Local.until(() -> "8".equals(label(main, 7)), 10);
        }
        // With the device gone, calling scene 3 toasts executionFailed and never executionSucceed.
        main.findViewById(R.id.call_scene).performClick();
        Local.until(() -> Local.toasted(R.string.executionFailed), 15);
        assertFalse(Local.toasted(R.string.executionSucceed));
        ShadowToast.reset();

        tap(main, R.id.inCh_list, 2);
        tap(main, R.id.outCh_list, 0);
        main.findViewById(R.id.take).performClick();
        // The label changes as soon as take is pressed, before the device answers.
        assertEquals("3", label(main, 0));
        Thread.sleep(1000);
        try (MatrixDevice restarted = new MatrixDevice(MODELS[1], ADDRESSES[1], 4000, 8)) {
            // The take sent while the device was gone still ends as failed once it returns.
            Local.until(() -> Local.toasted(R.string.executionFailed), 15);
            assertFalse(Local.toasted(R.string.executionSucceed));
            // The routing is read again from the device.
            Local.until(() -> "1".equals(label(main, 0)), 10);
        }
    }

    @Test
    public void commandsBeforeTheDeviceAnsweredDoNothing() throws Exception {
        MainActivity main = LoginActivityTest.mainFrom(LoginActivityTest.login("0.0.0.0", "4000", 0));
        Dialog shown = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.tab_2).performClick();
        tap(main, R.id.inCh_list, 1);
        tap(main, R.id.outCh_list, 0);
        tap(main, R.id.outCh_list, 0);
        tap(main, R.id.outCh_list, 0);
        main.findViewById(R.id.take).performClick();

        main.findViewById(R.id.tab_3).performClick();
        ((EditText) main.findViewById(R.id.matrix_ip)).setText("127.0.0.3");
        ((EditText) main.findViewById(R.id.matrix_mask)).setText("255.0.0.0");
        ((EditText) main.findViewById(R.id.matrix_gateway)).setText("127.0.0.1");
        main.findViewById(R.id.set_networkConfig).performClick();
        Local.settle();
        // Neither take nor the network change opened a dialog, and the screen stays open.
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
    }

    @Test
    public void networkTabShowsAndSetsTheDeviceSettings() throws Exception {
        for (int model = 0; model < 2; model++) {
            try (MatrixDevice device = new MatrixDevice(MODELS[model], ADDRESSES[model], 4000, 8)) {
                MainActivity main = open(model);
                main.findViewById(R.id.tab_3).performClick();
                EditText ip = main.findViewById(R.id.matrix_ip);
                // The network tab fills in once the device's settings have arrived.
                Local.until(() -> ip.getText().length() > 0, 10);
                assertEquals(ADDRESSES[model], ip.getText().toString());
                assertEquals("255.0.0.0", ((EditText) main.findViewById(R.id.matrix_mask)).getText().toString());

                EditText gateway = main.findViewById(R.id.matrix_gateway);
                gateway.setText("");
                // With the gateway empty, pressing Set sends nothing and the screen stays open.
                main.findViewById(R.id.set_networkConfig).performClick();
                Local.until(() -> true, 1);
                assertFalse(main.isFinishing());

                gateway.setText("127.0.0.254");
                // An address with only three parts toasts updateFailure and leaves the stored
                // matrix at its old address.
                ip.setText("127.0.0");
                main.findViewById(R.id.set_networkConfig).performClick();
                Local.until(() -> Local.toasted(R.string.updateFailure), 10);
                assertFalse(main.isFinishing());
                assertEquals(ADDRESSES[model], new MatrixDAO(main).findByIp(ADDRESSES[model]).getIp());

                String moved = "127.0.0." + (3 + model);
                ip.setText(moved);
                main.findViewById(R.id.set_networkConfig).performClick();
                // A valid change closes the screen and toasts configUpdate. The device gets the
                // new address and gateway as raw bytes, and the stored matrix gets the new
                // address.
                Local.until(main::isFinishing, 10);
                assertTrue(Local.toasted(R.string.configUpdate));
                assertArrayEquals(InetAddress.getByName(moved).getAddress(), device.network[0][0]);
                assertArrayEquals(InetAddress.getByName("127.0.0.254").getAddress(), device.network[0][2]);
                assertEquals(moved, new MatrixDAO(main).findByIp(moved).getIp());
                ShadowToast.reset();
            }
        }
    }

    @Test
    public void monitorShowsTheDisconnectAndTheReconnect() throws Exception {
        // Ping fails at once for an empty address, without a packet; the matrix behind it answers nothing.
        Intent lost = new Intent().putExtra("matrixType", "SMC").putExtra("matrixIp", "").putExtra("matrixPort", 4999);
        // A screen closed earlier leaves the next one watching.
        Robolectric.buildActivity(MainActivity.class, lost).setup().destroy();
        // The disconnect is shown in a loading dialog whose text is the prompt.
        MainActivity main = Local.screen(lost);
        Local.until(() -> Local.toasted(R.string.disconnectPrompt), 15);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.disconnectPrompt),
                ((TextView) prompt.findViewById(R.id.loading_text)).getText().toString());

        Intent back = new Intent().putExtra("matrixType", "SMC").putExtra("matrixIp", "127.0.0.1").putExtra("matrixPort", 4999);
        // A second screen at a reachable address brings reconnectPrompt and closes the prompt the
        // first screen showed.
        Local.screen(back);
        Local.until(() -> Local.toasted(R.string.reconnectPrompt), 20);
        assertFalse(prompt.isShowing());
    }

    @Test
    public void backShowsTheExitPrompt() throws Exception {
        try (MatrixDevice device = new MatrixDevice(MODELS[0], ADDRESSES[0], 4000, 8)) {
            MainActivity main = open(0);
            // Back on the main screen only toasts exit. The screens end inside the try, while the
            // device still answers.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(Local.toasted(R.string.exit));
            Local.endScreens();
        }
    }

    private static void rename(MainActivity main, int id, int position, String now, String name, int button) {
        GridView grid = grid(main, id);
        // A long click opens the rename dialog, filled with the current name.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.rename_text);
        assertEquals(now, text.getText().toString());
        text.setText(name);
        // Either button closes the dialog. Only sure keeps the new name.
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    private static String name(MainActivity main, int id, int position) {
        Object item = grid(main, id).getAdapter().getItem(position);
        // Channel lists hold MatrixChEntity items and the scene list holds MatrixSceneEntity
        // items.
        return item instanceof MatrixChEntity ? ((MatrixChEntity) item).getName() : ((MatrixSceneEntity) item).getName();
    }

    @Test
    public void renameStoresNamesAndRelabelsRoutedOutputs() throws Exception {
        try (MatrixDevice device = new MatrixDevice("SMC", "127.0.0.1", 4000, 8)) {
            // Outputs 1 and 2 are both fed from input 2.
            device.scenes[0] = new int[]{2, 2, 3, 4, 5, 6, 7, 8};
            MainActivity main = open(0);
            rename(main, R.id.inCh_list, 0, "1", "Camera A", R.id.sure);
            main.findViewById(R.id.tab_2).performClick();
            Local.until(() -> "2".equals(label(main, 0)), 10);

            rename(main, R.id.inCh_list, 1, "2", "Camera B", R.id.sure);
            // Renaming input 2 relabels every output it feeds.
            assertEquals("Camera B", label(main, 0));
            assertEquals("Camera B", label(main, 1));
            rename(main, R.id.outCh_list, 2, "3", "Screen", R.id.sure);
            rename(main, R.id.scene_list, 4, "4", "Stage", R.id.sure);
            rename(main, R.id.inCh_list, 2, "3", "Ignored", R.id.cancel);
            assertEquals("3", name(main, R.id.inCh_list, 2));

            // A fresh login reads the names back from the stored tables, so renamed entries keep
            // their new names.
            MainActivity again = open(0);
            assertEquals("Camera A", name(again, R.id.inCh_list, 0));
            assertEquals("Camera B", name(again, R.id.inCh_list, 1));
            assertEquals("Screen", name(again, R.id.outCh_list, 2));
            assertEquals("Stage", name(again, R.id.scene_list, 4));
            assertEquals("3", name(again, R.id.inCh_list, 2));
        }
    }
}
