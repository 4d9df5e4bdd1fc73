/*
 * Stand-in for a video matrix device, for runs and tests on this machine: not a device's
 * firmware. It answers one model's UDP packets, SMC (0x55 0x55) or S-MIX-E (0xEB 0x90), on one
 * loopback address and port, and keeps real state: the live routing (scene 0: for each output,
 * the 1-based input shown on it, 0 for none), scenes 1 to 11 and the settings of two network
 * interfaces. Each packet reads or changes that state; packets of the other model get no answer.
 *
 * Run: java stubs/MatrixDevice.java SMC|S-MIX-E [address [port [outputs]]]
 * (defaults 127.0.0.1, 4000 and 8 outputs).
 */
package stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class MatrixDevice implements AutoCloseable {
    public final boolean smc;
    public final int outputs;
    /** scenes[0] is the live routing. */
    public final int[][] scenes = new int[12][];
    /** Per interface: ip, mask, gateway, each 4 bytes. */
    public final byte[][][] network = new byte[2][3][];
    private final DatagramSocket socket;
    private final Thread thread;

    public MatrixDevice(String model, String address, int port, int outputs) throws Exception {
        this.smc = !"S-MIX-E".equals(model);
        this.outputs = outputs;
        for (int s = 0; s < scenes.length; s++) scenes[s] = new int[outputs];
        for (int o = 0; o < outputs; o++) scenes[0][o] = o + 1;
        byte[] ip = InetAddress.getByName(address).getAddress();
        network[0] = new byte[][]{ip, {(byte) 255, 0, 0, 0}, ip.clone()};
        network[1] = new byte[][]{{127, 0, 0, 2}, {(byte) 255, 0, 0, 0}, {127, 0, 0, 1}};
        socket = new DatagramSocket(new InetSocketAddress(address, port));
        thread = new Thread(this::serve, "matrix-device");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        String model = args.length > 0 ? args[0] : "SMC";
        String address = args.length > 1 ? args[1] : "127.0.0.1";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 4000;
        int outputs = args.length > 3 ? Integer.parseInt(args[3]) : 8;
        new MatrixDevice(model, address, port, outputs);
        System.out.printf("%s stand-in with %d inputs and outputs on %s:%d%n", model, outputs, address, port);
        Thread.currentThread().join();
    }

    private void serve() {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                byte[] request = Arrays.copyOf(packet.getData(), packet.getLength());
                System.out.println("device got " + hex(request));
                byte[] reply = smc ? smc(request) : eb90(request);
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (Exception e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private synchronized byte[] smc(byte[] p) {
        if (p.length < 12 || p[0] != 0x55 || p[1] != 0x55) return null;
        int command = (p[6] & 0xFF) << 16 | (p[7] & 0xFF) << 8 | (p[8] & 0xFF);
        switch (command) {
            case 0x010402: { // query a scene: states from byte 12, one trailing byte
                int[] states = scenes[p[11]];
                byte[] reply = Arrays.copyOf(p, 13 + outputs);
                reply[3] = (byte) reply.length;
                reply[10] = (byte) (outputs + 1);
                for (int o = 0; o < outputs; o++) reply[12 + o] = (byte) states[o];
                reply[reply.length - 1] = 0;
                return reply;
            }
            case 0x020103: // set the live routing: output x's input at byte 10 + x
                for (int o = 0; o < Math.min(p[10], Math.min(outputs, p.length - 12)); o++) scenes[0][o] = p[11 + o];
                return null;
            case 0x020404:
                scenes[p[11]] = scenes[0].clone();
                return null;
            case 0x020403:
                scenes[0] = scenes[p[11]].clone();
                return null;
            case 0x0100FE:
                return smcSettings(p);
            case 0x0200FE:
                if (p.length == 109) {
                    for (int n = 0; n < 2; n++) {
                        int at = 67 + 21 * n;
                        network[n] = new byte[][]{Arrays.copyOfRange(p, at + 8, at + 12),
                                Arrays.copyOfRange(p, at + 4, at + 8), Arrays.copyOfRange(p, at, at + 4)};
                    }
                }
                return null;
            default:
                return null;
        }
    }

    /** 109 bytes: interface n has its id at 66 + 21n, then gateway, mask, ip, mac and port. */
    private byte[] smcSettings(byte[] p) {
        byte[] reply = Arrays.copyOf(p, 109);
        reply[3] = 109;
        reply[15] = (byte) outputs;
        reply[16] = (byte) outputs;
        for (int n = 0; n < 2; n++) {
            int at = 66 + 21 * n;
            reply[at] = (byte) (n + 1);
            System.arraycopy(network[n][2], 0, reply, at + 1, 4);
            System.arraycopy(network[n][1], 0, reply, at + 5, 4);
            System.arraycopy(network[n][0], 0, reply, at + 9, 4);
            byte[] mac = {2, 0, 0, 0, 0, (byte) (n + 1)};
            System.arraycopy(mac, 0, reply, at + 13, 6);
            reply[at + 19] = (byte) (socket.getLocalPort() & 0xFF);
            reply[at + 20] = (byte) (socket.getLocalPort() >> 8);
        }
        return reply;
    }

    private synchronized byte[] eb90(byte[] p) {
        if (p.length < 10 || p[0] != (byte) 0xEB || p[1] != (byte) 0x90) return null;
        switch (p[6]) {
            case 7: { // query a scene: outputs at byte 14, states at 16 + n
                int[] states = scenes[p[8]];
                byte[] reply = Arrays.copyOf(p, 16 + 2 * outputs);
                reply[2] = (byte) reply.length;
                reply[14] = (byte) outputs;
                for (int o = 0; o < outputs; o++) {
                    reply[16 + o] = (byte) (outputs + o);
                    reply[16 + outputs + o] = (byte) states[o];
                }
                return reply;
            }
            case 0x0C: // switch: byte 8 is input - 1, then n + output - 1 for each output
                for (int k = 0; k < p[7] - 1; k++) scenes[0][p[9 + k] - outputs] = p[8] + 1;
                return p;
            case 9:
                scenes[p[8]] = scenes[0].clone();
                return p;
            case 8:
                scenes[0] = scenes[p[9]].clone();
                return p;
            case 5: {
                byte[] reply = Arrays.copyOf(p, 40);
                reply[2] = (byte) reply.length;
                System.arraycopy(network[0][2], 0, reply, 20, 4);
                System.arraycopy(network[0][1], 0, reply, 24, 4);
                System.arraycopy(network[0][0], 0, reply, 34, 4);
                return reply;
            }
            case 6:
                if (p.length >= 38) {
                    network[0] = new byte[][]{Arrays.copyOfRange(p, 34, 38),
                            Arrays.copyOfRange(p, 24, 28), Arrays.copyOfRange(p, 20, 24)};
                }
                return null;
            default:
                return null;
        }
    }

    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) text.append(String.format("%02x ", b));
        return text.toString().trim();
    }

    /** Returns once the address is free again, that is once the serving thread has left the socket. */
    @Override
    public void close() throws InterruptedException {
        socket.close();
        thread.join();
    }
}
