/*
 * Tests the packet rules of Protocol_55 and Protocol_EB90 over UDP on the loopback address. Most
 * tests call answer once with a function from each received packet to a reply; the peer thread
 * records every packet in received, so assertions index it by send order, and close frees the port
 * after each test. The last test skips answer and runs two MatrixDevice peers that keep routing
 * state.
 */
package com.ks.matrix.smc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ks.matrix.smc.module.service.Protocol_55;
import com.ks.matrix.smc.module.service.Protocol_EB90;
import com.ks.matrix.smc.module.tool.Is;

import org.junit.After;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

import stubs.MatrixDevice;

/** The packet rules under the device jobs, against a peer that answers what each case needs. */
public class ProtocolTest {
    /**
     * Every test binds this one port, so each must release it (close, or MatrixDevice.close)
     * before the next starts.
     */
    private static final int PORT = 4300;
    /**
     * Written by the peer thread and read by the test thread, hence a copy-on-write list.
     */
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private DatagramSocket peer;
    private Thread thread;

    /** Answers each packet with the reply the function gives (none for null). */
    private void answer(UnaryOperator<byte[]> reply) throws Exception {
        peer = new DatagramSocket(new InetSocketAddress("127.0.0.1", PORT));
        thread = new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                    // Blocks until a packet arrives; once close() shuts the socket this throws,
                    // and the empty catch is the loop's only exit.
                    peer.receive(packet);
                    // Trims the 256-byte buffer to the packet's real length; longer packets arrive
                    // cut to 256.
                    byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                    received.add(data);
                    byte[] out = reply.apply(data);
                    if (out != null) peer.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** The port is free again only once the receiving thread has left the closed socket. */
    @After
    public void close() throws InterruptedException {
        // JUnit builds a new instance per test, so peer stays null in tests that never call
        // answer.
        if (peer == null) return;
        peer.close();
        thread.join();
    }

    /**
     * Builds an SMC scene reply of 13 + n bytes: 0x55 0x55, count at byte 10, states from byte 12,
     * 0x7E last; smcScene(9, 1..8) is 21 bytes with states at bytes 12 to 19.
     */
    private static byte[] smcScene(int count, int... states) {
        byte[] reply = new byte[13 + states.length];
        reply[0] = 0x55;
        reply[1] = 0x55;
        reply[10] = (byte) count;
        for (int i = 0; i < states.length; i++) reply[12 + i] = (byte) states[i];
        reply[reply.length - 1] = 0x7E;
        return reply;
    }

    @Test
    public void smcSceneRepliesTooShortForTheirCountAreRefused() throws Exception {
        // A one-element array lets each case swap the reply the lambda returns.
        byte[][] reply = new byte[1][];
        answer(request -> reply[0]);
        Protocol_55 smc = new Protocol_55("127.0.0.1", PORT, "127.0.0.1");
        reply[0] = new byte[11];
        assertNull(smc.findSceneInfo(2));
        reply[0] = smcScene(0);
        assertNull(smc.findSceneInfo(2));
        // Count 9 stands for eight states (bytes 12 to 19), but 19 bytes hold only seven.
        reply[0] = Arrays.copyOf(smcScene(9, 1, 2, 3, 4, 5, 6, 7, 8), 19);
        assertNull(smc.findSceneInfo(2));
        reply[0] = smcScene(9, 1, 2, 3, 4, 5, 6, 7, 8);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8}, smc.findSceneInfo(2));
        // The fourth packet sent carries the queried scene number at byte 11.
        assertEquals(2, received.get(3)[11]);
    }

    @Test
    public void smcSwitchRoutesTheOutputsAndKeepsTheOthers() throws Exception {
        // Only packets with byte 6 equal to 1 get the scene reply; the switch packet goes
        // unanswered.
        answer(request -> request[6] == 1 ? smcScene(9, 1, 2, 3, 0, 5, 6, 7, 8) : null);
        Protocol_55 smc = new Protocol_55("127.0.0.1", PORT, "127.0.0.1");
        // Loads the live routing 1,2,3,0,5,6,7,8 that switchVideo builds on.
        smc.findSceneInfo(0);
        smc.switchVideo(3, List.of(1, 4));
        Thread.sleep(200);
        byte[] sent = received.get(1);
        assertArrayEquals(new byte[]{2, 1, 3}, Arrays.copyOfRange(sent, 6, 9));
        // Byte 10 holds 8 outputs, then each output's input: outputs 1 and 4 get input 3, output
        // 3, which showed input 3 before, drops to 0, and the rest keep theirs.
        assertArrayEquals(new byte[]{8, 3, 2, 0, 3, 5, 6, 7, 8}, Arrays.copyOfRange(sent, 10, 19));
        assertEquals(20, sent.length);
    }

    @Test
    public void smcNetworkSettingsNeedSixAddressesAndTheFullReply() throws Exception {
        // Every reply is 108 bytes, one short of the 109 a device sends.
        answer(request -> new byte[108]);
        Protocol_55 smc = new Protocol_55("127.0.0.1", PORT, "127.0.0.1");
        assertNull(smc.getNetworkConfig());
        // The sixth address has a part above 255.
        assertFalse(smc.setNetworkConfig("127.0.0.3", "255.0.0.0", "127.0.0.1", "127.0.0.2", "255.0.0.0", "256.0.0.1"));
        // The short reply is not patched and sent back.
        assertFalse(smc.setNetworkConfig("127.0.0.3", "255.0.0.0", "127.0.0.1", "127.0.0.2", "255.0.0.0", "127.0.0.1"));
        // Across the three calls only one packet reached the peer.
        assertEquals(1, received.size());
        assertTrue(Is.isIp("255.255.255.0"));
        assertFalse(Is.isIp("127.0.0"));
        assertFalse(Is.isIp("127.0.0.1.5"));
        assertFalse(Is.isIp(null));
    }

    @Test
    public void eb90SceneRepliesTooShortForTheirCountAreRefused() throws Exception {
        int[] shape = new int[2]; // reply length, output count at byte 14
        answer(request -> {
            // Echoes the request, cut or zero-padded to shape[0] bytes.
            byte[] reply = Arrays.copyOf(request, shape[0]);
            if (reply.length > 14) reply[14] = (byte) shape[1];
            return reply;
        });
        Protocol_EB90 eb90 = new Protocol_EB90("127.0.0.1", PORT, "127.0.0.1");
        // Refused: 14 bytes leave no count byte, 20 bytes are short of the 16 + 2 × 4 = 24 four
        // outputs need, and a count of -1.
        for (int[] refused : new int[][]{{14, 0}, {20, 4}, {20, -1}}) {
            shape[0] = refused[0];
            shape[1] = refused[1];
            assertNull(eb90.findSceneInfo(0));
        }
        shape[0] = 24;
        shape[1] = 4;
        // The 24-byte reply is accepted and yields four zero states.
        assertArrayEquals(new int[4], eb90.findSceneInfo(0));
    }

    @Test
    public void matricesOfDifferentSizesKeepTheirOwnPackets() throws Exception {
        try (MatrixDevice small = new MatrixDevice("SMC", "127.0.0.1", PORT, 4);
             MatrixDevice large = new MatrixDevice("SMC", "127.0.0.2", PORT, 10)) {
            Protocol_55 first = new Protocol_55("127.0.0.1", PORT, "127.0.0.1");
            Protocol_55 second = new Protocol_55("127.0.0.2", PORT, "127.0.0.1");
            first.findSceneInfo(0);
            second.findSceneInfo(0);
            second.switchVideo(3, List.of(10));
            first.switchVideo(2, List.of(1));
            Thread.sleep(200);
            // On the large matrix input 3 moves to output 10 and output 3 drops to 0; on the small
            // one input 2 moves to output 1 and output 2 drops to 0.
            assertArrayEquals(new int[]{1, 2, 0, 4, 5, 6, 7, 8, 9, 3}, large.scenes[0]);
            assertArrayEquals(new int[]{2, 0, 3, 4}, small.scenes[0]);
        }
        // Reuses the port, freed because close joined both serving threads.
        try (MatrixDevice small = new MatrixDevice("S-MIX-E", "127.0.0.1", PORT, 4);
             MatrixDevice large = new MatrixDevice("S-MIX-E", "127.0.0.2", PORT, 8)) {
            Protocol_EB90 first = new Protocol_EB90("127.0.0.1", PORT, "127.0.0.1");
            Protocol_EB90 second = new Protocol_EB90("127.0.0.2", PORT, "127.0.0.1");
            first.findSceneInfo(0);
            second.findSceneInfo(0);
            assertTrue(first.switchVideo(2, List.of(1)));
            // Unlike SMC, output 2 keeps input 2 here.
            assertArrayEquals(new int[]{2, 2, 3, 4}, small.scenes[0]);
        }
    }

    @Test
    public void eb90RepliesMustEchoTheRequest() throws Exception {
        answer(request -> {
            byte[] reply = Arrays.copyOf(request, 20);
            reply[14] = 2;
            reply[18] = 4;
            reply[19] = 1;
            // Zeroing byte 5 only for the scene-3 query makes that reply stop echoing the request;
            // save (byte 6 equal to 9) gets no reply at all.
            reply[5] = request[6] == 7 && request[8] == 3 ? 0 : request[5];
            return request[6] == 9 ? null : reply;
        });
        Protocol_EB90 eb90 = new Protocol_EB90("127.0.0.1", PORT, "127.0.0.1");
        assertNull(eb90.findSceneInfo(3));
        assertArrayEquals(new int[]{4, 1}, eb90.findSceneInfo(0));
        assertFalse(eb90.saveScene(2));
        assertTrue(eb90.callScene(2));
        assertTrue(eb90.switchVideo(3, List.of(1, 2)));
        // Switch packet: length 13 at byte 2, command 0x0C, 3 at byte 7 for two outputs, input 3
        // as 2, then outputs 1 and 2 as 2 + 1 - 1 = 2 and 2 + 2 - 1 = 3, where 2 is the output
        // count from the earlier query.
        assertArrayEquals(new byte[]{-21, -112, 13, 0, 0, 1, 0x0C, 3, 2, 2, 3, 0, 0}, received.get(received.size() - 1));
    }
}
