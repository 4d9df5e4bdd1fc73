/*
 * Shares the local matrix, channel and scene tables between app instances on a LAN. A sender finds
 * peers with queryIp, which broadcasts a UDP request and collects the addresses that answer. send
 * then pushes each table as a "<Model&json>" text message over TCP and reads back "true" or
 * "false". On the other side, listenerQueryIp answers those broadcasts, and receive accepts TCP
 * connections, serves each on a pool thread and replies with the result of handleReceive.
 * handleReceive either replaces a whole table or renames the channels and scenes of one matrix.
 * clientId_, random per process, lets a listener ignore its own broadcast.
 */
package com.ks.matrix.smc.module.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ks.matrix.smc.module.dao.MatrixChDAO;
import com.ks.matrix.smc.module.dao.MatrixDAO;
import com.ks.matrix.smc.module.dao.MatrixSceneDAO;
import com.ks.matrix.smc.module.entity.MatrixChEntity;
import com.ks.matrix.smc.module.entity.MatrixEntity;
import com.ks.matrix.smc.module.entity.MatrixSceneEntity;
import com.ks.matrix.smc.module.tool.GetIpFromAndroid;
import com.ks.matrix.smc.module.tool.MiniThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class SyncAppDataService {
    /**
     * UDP_PORT carries discovery requests and their echoed replies; TCP_PORT carries the table
     * messages.
     */
    public static final int UDP_PORT = 7784;
    public static final int TCP_PORT = 7785;
    private final Context context;

    public SyncAppDataService(Context context) {
        this.context = context;
        this.matrixDAO = new MatrixDAO(context);
        this.matrixChDAO = new MatrixChDAO(context);
        this.matrixSceneDAO = new MatrixSceneDAO(context);
    }

    /**
     * Returns the addresses of peers that answered; the list is empty when the device has no ip or
     * no peer replies. Replies are read until 5 s pass without one, so a call that reaches the
     * loop lasts at least 5 s.
     */
    public List<String> queryIp() {
        List<String> result = new CopyOnWriteArrayList<>();
        byte[] sendBuf = String.format("<GetClientIp,%s>", clientId_).getBytes();
        String ip = GetIpFromAndroid.get(context);
        if (ip == null) {
            return result;
        }
        String broadcast = String.format("%s.%s.255.255", ip.split("\\.")[0], ip.split("\\.")[1]);
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setReuseAddress(true);
            socket.setSoTimeout(5000);
            DatagramPacket dp = new DatagramPacket(sendBuf, sendBuf.length, InetAddress.getByName(broadcast), UDP_PORT);
            socket.send(dp);
            TimeUnit.MILLISECONDS.sleep(100);
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Only the sender's address is used, so a 1-byte buffer is enough and longer
                    // echoes are cut off. The 5 s timeout throws here and the break ends the loop.
                    byte[] receBuf = new byte[1];
                    DatagramPacket rp = new DatagramPacket(receBuf, 1);
                    socket.receive(rp);
                    result.add(rp.getAddress().getHostAddress());
                } catch (Exception receiveError) {
                    receiveError.printStackTrace();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
                System.out.println("udp socket close");
            }
        }
        return result;
    }

    private final MatrixDAO matrixDAO;
    private final MatrixChDAO matrixChDAO;
    private final MatrixSceneDAO matrixSceneDAO;

    /**
     * Sends channels, then matrices, then scenes, each on its own connection, and stops at the
     * first reply that is not exactly "true". A peer running handleReceive that fails on the
     * second step is left with new channels but old matrices and scenes.
     */
    public boolean send(String ip) {
        List<MatrixChEntity> chs = matrixChDAO.findAll();
        String chString = String.format("<%s&%s>", "ChannelData", new Gson().toJson(chs));
        String chOk = handleSend(chString.getBytes(), ip);
        if (chOk == null || !chOk.equals("true")) {
            return false;
        }
        List<MatrixEntity> matrixs = matrixDAO.findAll();
        String matrixString = String.format("<%s&%s>", "MatrixData", new Gson().toJson(matrixs));
        String matrixOk = handleSend(matrixString.getBytes(), ip);
        if (matrixOk == null || !matrixOk.equals("true")) {
            return false;
        }
        List<MatrixSceneEntity> scenes = matrixSceneDAO.findAll();
        String sceneString = String.format("<%s&%s>", "SceneData", new Gson().toJson(scenes));
        String sceneOk = handleSend(sceneString.getBytes(), ip);
        return sceneOk != null && sceneOk.equals("true");
    }

    /**
     * Random per process and sent in every discovery request, so listenerQueryIp can skip requests
     * from its own process.
     */
    public static String clientId_ = String.valueOf(UUID.randomUUID());

    /**
     * Returns the peer's reply text, read once after a 100 ms pause into a 64-byte buffer. Any
     * error, including a 5 s connect or read timeout, gives null. If the peer closes without
     * writing, read gives -1, the String constructor throws, and null is returned.
     */
    private static String handleSend(byte[] buf, String ip) {
        String result = null;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, TCP_PORT), 5000);
            socket.setSoTimeout(5000);
            socket.setTcpNoDelay(true);
            socket.getOutputStream().write(buf);
            TimeUnit.MILLISECONDS.sleep(100);
            InputStream is = socket.getInputStream();
            byte[] receiveBuf = new byte[64];
            int len = is.read(receiveBuf);
            result = new String(receiveBuf, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs until the thread is interrupted or the socket cannot be opened. The 5 s receive timeout
     * throws inside the loop and is only printed, which lets the loop check for an interrupt. A
     * "<GetClientIp,id>" request from another id is answered by sending the same packet back,
     * since rp still holds the sender's address. A packet without a comma throws on info[1] and is
     * skipped.
     */
    public void listenerQueryIp() throws Exception {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket(UDP_PORT);
            socket.setReuseAddress(true);
            socket.setSoTimeout(5000);

            while (!Thread.currentThread().isInterrupted()) {
                byte[] buf = new byte[64];
                DatagramPacket rp = new DatagramPacket(buf, 64);
                try {
                    socket.receive(rp);
                    //解析收到的包
                    byte[] data = rp.getData();
                    // getData returns the whole 64-byte buffer, so it is cut to the received
                    // length before decoding.
                    data = Arrays.copyOf(data, rp.getLength());
                    String receiveString = new String(data);
                    // Drops the first and last characters, the angle brackets of a queryIp
                    // request.
                    receiveString = receiveString.substring(1, receiveString.length() - 1);
                    String[] info = receiveString.split(",");
                    String order = info[0];
                    String clientId = info[1];
                    if (!clientId_.equals(clientId) && "GetClientIp".equals(order)) {
                        socket.send(rp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (socket != null) {
                socket.close();
                System.out.println("close udp socket");
            }
        }
    }

    /**
     * Public and static, so it can be reached without this instance. Closing it makes accept throw
     * SocketException, which ends the receive loop.
     */
    public static ServerSocket serverSocket_;

    public void receive() throws IOException {
        serverSocket_ = new ServerSocket(TCP_PORT);
        System.out.printf("tcp service successfully started,use port:%s%n", TCP_PORT);
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Socket socket = serverSocket_.accept();
                // Each connection is served on a pool thread so accept can take the next one at
                // once.
                MiniThreadPool.task(() -> {
                    try {
                        StringBuilder string = new StringBuilder();
                        InputStream is = socket.getInputStream();
                        OutputStream os = socket.getOutputStream();
                        // Reads until the buffered text holds both '<' and '>'. If the peer closes
                        // first, read returns -1 and the String constructor throws, so no reply is
                        // written and the socket is closed.
                        while (!Thread.currentThread().isInterrupted()) {
                            byte[] buf = new byte[8192];
                            int len = is.read(buf);
                            string.append(new String(buf, 0, len));
                            String temp = string.toString();
                            if (temp.contains("<") && temp.contains(">"))
                                break;
                        }
                        String data = string.toString();
                        if (!data.isEmpty()) {
                            // Keeps the text from the first '<' to the first '>', e.g.
                            // "xx<ChannelData&[]>yy" becomes "<ChannelData&[]>". The reply is the
                            // boolean as text, "true" or "false", which is what send compares
                            // against.
                            data = data.substring(data.indexOf("<"), data.indexOf(">") + 1);
                            data = (handleReceive(data) + "");
                            os.write(data.getBytes());
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        if (!socket.isClosed() && socket.isConnected()) {
                            try {
                                socket.close();
                                System.out.println("close tcp socket");
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } finally {
            System.out.println("try close tcp service");
            if (!serverSocket_.isClosed() && serverSocket_.isBound()) {
                try {
                    serverSocket_.close();
                    System.out.println("close tcp service");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The list that a message carries, or null when its data is not one, read before any table is
     * emptied so that such a message leaves the tables as they were.
     */
    private static <T> List<T> parse(String data, Type type) {
        try {
            return new Gson().fromJson(data, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only when the action for a known model fully succeeds. Text that does not start
     * with '<' and end with '>', an unknown model, or a wrong part count all give false.
     */
    private boolean handleReceive(String msg) {
        boolean result = false;
        System.out.println("receive:" + msg);
        if (msg.startsWith("<") && msg.endsWith(">")) {
            msg = msg.substring(msg.indexOf("<") + 1, msg.lastIndexOf(">"));
            // Exactly two parts are required, so an '&' anywhere inside the JSON makes the message
            // return false.
            String[] info = msg.split("&");
            if (info.length == 2) {
                String model = info[0];
                String data = info[1];
                if ("ChannelData".equals(model)) {
                    List<MatrixChEntity> chs = parse(data, new TypeToken<List<MatrixChEntity>>() {
                    }.getType());
                    if (chs == null) return false;
                    // The table is emptied first, and rows are added only if it then reads back
                    // empty; an empty list gives true with an empty table. Adding stops at the
                    // first failed row, leaves the rows added so far in place, and returns false.
                    matrixChDAO.deleteAll();
                    if (matrixChDAO.findAll().isEmpty()) {
                        result = true;
                        try {
                            for (MatrixChEntity ch : chs) {
                                if (!matrixChDAO.add(ch.getName(), ch.getNumber(), ch.getType(), ch.getMatrixId())) {
                                    result = false;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                        }
                    }
                } else if ("MatrixData".equals(model)) {
                    List<MatrixEntity> ms = parse(data, new TypeToken<List<MatrixEntity>>() {
                    }.getType());
                    if (ms == null) return false;
                    // Same replace rule as for channels; each matrix is stored with its own id so
                    // channels and scenes keep pointing at it.
                    matrixDAO.deleteAll();
                    if (matrixDAO.findAll().isEmpty()) {
                        result = true;
                        try {
                            for (MatrixEntity m : ms) {
                                if (!matrixDAO.add(m.getId(), m.getName(), m.getType(), m.getIp(), m.getPort(), m.getChannelNum())) {
                                    result = false;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                        }
                    }
                } else if ("SceneData".equals(model)) {
                    List<MatrixSceneEntity> s = parse(data, new TypeToken<List<MatrixSceneEntity>>() {
                    }.getType());
                    if (s == null) return false;
                    // Same replace rule; scenes are stored with their name, number and matrix id.
                    matrixSceneDAO.deleteAll();
                    if (matrixSceneDAO.findAll().isEmpty()) {
                        result = true;
                        try {
                            for (MatrixSceneEntity sc : s) {
                                if (!matrixSceneDAO.add(sc.getName(), sc.getNumber(), sc.getMatrixId())) {
                                    result = false;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                        }
                    }
                } else if ("SyncName".equals(model)) {
                    try {
                        Map<String, String> map = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {
                        }.getType());
                        String ip = map.get("ip");
                        if (ip != null) {
                            MatrixEntity matrix = matrixDAO.findByIp(ip);
                            if (matrix != null) {
                                result = true;
                                int matrixId = matrix.getId();
                                List<MatrixChEntity> chs = matrixChDAO.findByMatrixId(matrixId);
                                for (MatrixChEntity ch : chs) {
                                    // Input channels use a "T" key and every other type uses "R",
                                    // followed by the channel number, so input 3 looks up "T3" and
                                    // output 3 looks up "R3".
                                    String name = map.get(String.format("%s%s", "IN".equals(ch.getType()) ? "T" : "R", ch.getNumber()));
                                    if (name != null) {
                                        // A failed rename sets the result to false, but the loop
                                        // goes on with the remaining channels.
                                        if (!matrixChDAO.modifyName(ch.getChId(), name))
                                            result = false;
                                    }
                                }
                                List<MatrixSceneEntity> scenes = matrixSceneDAO.findByMatrixId(matrixId);
                                for (MatrixSceneEntity s : scenes) {
                                    // Scene keys are one above the stored number, so scene number
                                    // 0 is looked up as "SCENCE1".
                                    String name = map.get(String.format("%s%s", "SCENCE", s.getNumber() + 1));
                                    if (name != null) {
                                        if (!matrixSceneDAO.modifyName(s.getSceneId(), name)) {
                                            result = false;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = false;
                    }
                }
            }
        }
        return result;
    }
}
