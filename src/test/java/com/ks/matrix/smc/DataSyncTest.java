/*
 * Robolectric tests of the data sync window that the login screen opens, and of the progress and
 * confirm dialogs it uses. In receive mode the app binds SyncAppDataService's UDP and TCP ports.
 * It answers address queries and replaces its matrix, channel and scene tables from messages of
 * the form <Table&json>, replying true or false. In send mode the app pushes each table to every
 * client that answers. client() binds those same ports on loopback and records what arrives. The
 * udp, tcp and threads fields belong to that client, and closeTheClient must run after each test
 * so the ports are free for the next one.
 */
package com.ks.matrix.smc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ks.matrix.smc.activity.LoginActivity;
import com.ks.matrix.smc.module.dao.MatrixChDAO;
import com.ks.matrix.smc.module.dao.MatrixDAO;
import com.ks.matrix.smc.module.dao.MatrixSceneDAO;
import com.ks.matrix.smc.module.dialog.ConfirmDialog;
import com.ks.matrix.smc.module.service.SyncAppDataService;
import com.ks.matrix.smc.window.DataSyncWindow;
import com.ks.matrix.smc.window.HandleTaskWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    private LoginActivity activity;
    private Dialog window;
    /**
     * Set only by client(). Closing them in closeTheClient makes the client's blocking receive and
     * accept throw, which ends its threads.
     */
    private DatagramSocket udp;
    private ServerSocket tcp;
    private final List<Thread> threads = new CopyOnWriteArrayList<>();

    /** The ports are free again only once the client's threads have left their closed sockets. */
    @After
    public void closeTheClient() throws Exception {
        if (udp != null) udp.close();
        if (tcp != null) tcp.close();
        for (Thread thread : threads) thread.join();
    }

    @Before
    public void openTheWindow() throws Exception {
        Local.wifiAt("127.0.0.1");
        activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.dataSync).performClick();
        // Clicking dataSync shows the window as the latest dialog, which each test then works
        // through.
        window = ShadowDialog.getLatestDialog();
        assertTrue(window instanceof DataSyncWindow);
    }

    /** What a tablet on the other side answers to one message over TCP. */
    private static String deliver(String message) throws Exception {
        // One read of at most 16 bytes takes the whole reply, which here is "true" or "false". If
        // the service closes without replying, read gives -1 and building the string throws,
        // failing the test.
        try (Socket socket = new Socket("127.0.0.1", SyncAppDataService.TCP_PORT)) {
            socket.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
            byte[] answer = new byte[16];
            int length = socket.getInputStream().read(answer);
            return new String(answer, 0, length, StandardCharsets.UTF_8);
        }
    }

    private static boolean free(int port) {
        // Binds both a TCP and a UDP socket on the port. It is true only when both bind, so it
        // stays false while the service holds either one.
        try (ServerSocket tcp = new ServerSocket(port); DatagramSocket udp = new DatagramSocket(port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void receiveAnswersQueriesAndReplacesTheTables() throws Exception {
        Button receive = window.findViewById(R.id.receive);
        receive.performClick();
        // Receive mode marks its button selected and paints it in the selected colour.
        assertTrue(receive.isSelected());
        assertEquals(activity.getColor(R.color.selected), ((android.graphics.drawable.ColorDrawable) receive.getBackground()).getColor());
        TextView localIp = window.findViewById(R.id.displayLocalIp);
        Local.until(() -> localIp.getText().toString().equals(activity.getString(R.string.receiveServiceOpenPrompt) + "127.0.0.1"), 10);
        // Messages are sent only once the service listens on TCP, otherwise deliver would be
        // refused.
        Local.until(() -> !free(SyncAppDataService.TCP_PORT), 10);

        try (DatagramSocket peer = new DatagramSocket()) {
            peer.setSoTimeout(5000);
            // A query in the form <GetClientIp,name> must be answered. Only the sender address of
            // the reply is checked, not its content.
            byte[] query = "<GetClientIp,another-tablet>".getBytes();
            peer.send(new DatagramPacket(query, query.length, new InetSocketAddress("127.0.0.1", SyncAppDataService.UDP_PORT)));
            DatagramPacket answer = new DatagramPacket(new byte[64], 64);
            peer.receive(answer);
            assertEquals("127.0.0.1", answer.getAddress().getHostAddress());
        }

        // A readable message is stored and answered "true".
        assertEquals("true", deliver("<MatrixData&[{\"id\":7,\"name\":\"SMC\",\"type\":\"SMC\",\"ip\":\"127.0.0.5\",\"port\":4000,\"channelNum\":1}]>"));
        assertEquals("true", deliver("<ChannelData&[{\"chId\":1,\"name\":\"1\",\"number\":1,\"type\":\"IN\",\"matrixId\":7},"
                + "{\"chId\":2,\"name\":\"1\",\"number\":1,\"type\":\"OUT\",\"matrixId\":7}]>"));
        assertEquals("true", deliver("<SceneData&[{\"sceneId\":1,\"name\":\"0\",\"number\":0,\"matrixId\":7}]>"));
        // SyncName picks the matrix by ip, then renames by key. T1 names input channel 1, R1 names
        // output channel 1, and SCENCE1 names the first scene, as the asserts below read back.
        assertEquals("true", deliver("<SyncName&{\"ip\":\"127.0.0.5\",\"T1\":\"Camera\",\"R1\":\"Screen\",\"SCENCE1\":\"Stage\"}>"));
        assertEquals(7, new MatrixDAO(activity).findByIp("127.0.0.5").getId());
        assertEquals("Camera", new MatrixChDAO(activity).findByMatrixId(7).get(0).getName());
        assertEquals("Screen", new MatrixChDAO(activity).findByMatrixId(7).get(1).getName());
        assertEquals("Stage", new MatrixSceneDAO(activity).findByMatrixId(7).get(0).getName());
        // A message with no & part, unreadable JSON and a JSON null are each answered "false".
        assertEquals("false", deliver("<MatrixData>"));
        assertEquals("false", deliver("<SceneData&[not json>"));
        assertEquals("false", deliver("<ChannelData&null>"));
        // What cannot be read leaves the tables as they were.
        assertEquals("Stage", new MatrixSceneDAO(activity).findByMatrixId(7).get(0).getName());
        assertEquals("Camera", new MatrixChDAO(activity).findByMatrixId(7).get(0).getName());
        // A SyncName for an ip with no stored matrix is answered "false".
        assertEquals("false", deliver("<SyncName&{\"ip\":\"127.0.0.6\"}>"));

        window.findViewById(R.id.send).performClick();
        // Send cannot be selected while receive mode is on.
        assertFalse(window.findViewById(R.id.send).isSelected());

        // A second click stops receiving. Both ports must be released, which can take several
        // seconds.
        receive.performClick();
        assertFalse(receive.isSelected());
        Local.until(() -> free(SyncAppDataService.TCP_PORT) && free(SyncAppDataService.UDP_PORT), 15);
        receive.performClick();
        Local.until(() -> !free(SyncAppDataService.TCP_PORT), 10);
        // Closing the window also stops a running service and frees both ports.
        window.findViewById(R.id.close).performClick();
        assertFalse(window.isShowing());
        Local.until(() -> free(SyncAppDataService.TCP_PORT) && free(SyncAppDataService.UDP_PORT), 15);
    }

    /** A tablet that answers client queries and takes each table, refusing those named. */
    private List<String> client(List<String> refused) throws Exception {
        // Table names in order of arrival. "ready" is added before any send click, so every
        // expected list starts with it.
        List<String> taken = new CopyOnWriteArrayList<>();
        // The service's own ports are bound here, so no test that calls client() can switch
        // receive on.
        udp = new DatagramSocket(SyncAppDataService.UDP_PORT);
        tcp = new ServerSocket(SyncAppDataService.TCP_PORT);
        // Answers a single UDP query by echoing the packet to its sender, then ends.
        Thread queries = new Thread(() -> {
            try {
                DatagramPacket packet = new DatagramPacket(new byte[64], 64);
                udp.receive(packet);
                udp.send(packet);
            } catch (Exception ignored) {
            }
        });
        // Accepts one connection per table until tcp is closed, when accept throws and the loop
        // ends.
        Thread tables = new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = tcp.accept()) {
                        InputStream in = socket.getInputStream();
                        StringBuilder message = new StringBuilder();
                        while (message.indexOf(">") < 0) message.append((char) in.read());
                        // The name lies between < and &. For example, "<MatrixData&[...]>" gives
                        // "MatrixData".
                        String table = message.substring(1, message.indexOf("&"));
                        taken.add(table);
                        socket.getOutputStream().write(refused.contains(table) ? "false".getBytes() : "true".getBytes());
                    }
                }
            } catch (Exception ignored) {
            }
        });
        threads.add(queries);
        threads.add(tables);
        queries.start();
        tables.start();
        taken.add("ready");
        return taken;
    }

    @Test
    public void sendDeliversEveryTableToEachClient() throws Exception {
        // One stored matrix gives the send something to deliver.
        new MatrixDAO(activity).add(7, "SMC", "SMC", "127.0.0.5", 4000, 8);
        List<String> taken = client(List.of());
        window.findViewById(R.id.send).performClick();
        Local.until(() -> Local.toasted(R.string.dataUploadSuccess), 20);
        // One client receives the three tables in this fixed order.
        assertEquals(List.of("ready", "ChannelData", "MatrixData", "SceneData"), taken);
    }

    @Test
    public void sendReportsNoClientAndRefusingClients() throws Exception {
        // With no client bound on the ports, sending finds nobody and toasts noOnlineClient.
        window.findViewById(R.id.send).performClick();
        Local.until(() -> Local.toasted(R.string.noOnlineClient), 15);

        List<String> taken = client(List.of("ChannelData"));
        window.findViewById(R.id.send).performClick();
        // The second click, made while the first send runs, delivers nothing more, as the single
        // ChannelData entry in taken shows.
        window.findViewById(R.id.send).performClick();
        Local.until(() -> Local.toasted(R.string.executionFailed), 40);
        Local.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_title) != null, 5);
        TextView failure = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_title);
        assertEquals(activity.getString(R.string.sendFailure) + ":{127.0.0.1=false}", failure.getText().toString());
        // Once ChannelData is refused, that client is sent no further tables.
        assertEquals(List.of("ready", "ChannelData"), taken);
    }

    @Test
    public void syncWindowOpensOnTheScreenThatAsksForIt() {
        window.findViewById(R.id.close).performClick();
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        again.findViewById(R.id.dataSync).performClick();
        // The window opened from a new login screen wraps that screen as its base context, not the
        // closed one.
        assertSame(again, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void progressShownTwiceAtOnceLeavesOneDialog() throws Exception {
        Field shown = HandleTaskWindow.class.getDeclaredField("dialog");
        shown.setAccessible(true);
        // HandleTaskWindow keeps its dialog in a static field that can outlive a test. Clearing it
        // starts from the case where no dialog has been shown yet.
        shown.set(null, null); // none yet, as when the app has just started
        HandleTaskWindow progress = new HandleTaskWindow(activity);
        progress.show("1");
        progress.show("2");
        // A true condition just runs the main looper once for 50 ms, so the work both show calls
        // posted is done.
        Local.until(() -> true, 1);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The second show replaces the first: the earlier dialog is dismissed and only the last
        // one is showing.
        assertFalse(dialogs.get(dialogs.size() - 2).isShowing());
        assertTrue(dialogs.get(dialogs.size() - 1).isShowing());
    }

    @Test
    public void confirmDialogShowsItsTitleAndRunsTheChosenCall() {
        String[] chosen = new String[1];
        for (int button : new int[]{R.id.sure, R.id.cancel}) {
            // Each round builds a fresh dialog, because clicking either button dismisses it.
            ConfirmDialog dialog = new ConfirmDialog(activity, () -> chosen[0] = "sure", () -> chosen[0] = "cancel");
            dialog.show();
            // A title set after show still appears in confirm_title.
            dialog.setTitle("Overwrite?");
            assertEquals("Overwrite?", ((TextView) dialog.findViewById(R.id.confirm_title)).getText().toString());
            dialog.findViewById(button).performClick();
            assertEquals(button == R.id.sure ? "sure" : "cancel", chosen[0]);
            assertFalse(dialog.isShowing());
        }
    }
}
