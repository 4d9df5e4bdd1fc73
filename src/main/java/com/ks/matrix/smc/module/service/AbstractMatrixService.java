/*
 * Base for model-specific matrix protocols. It stores the matrix address and port plus the local
 * address, and gives subclasses two UDP primitives built on MiniUDP. connect sends a packet and
 * returns a copy of the reply, or null. send fires a packet without handling any reply. Both open
 * a fresh MiniUDP for each call and log the packet bytes in hex. Subclasses implement scene,
 * switching and network commands on top of these.
 */
package com.ks.matrix.smc.module.service;

import com.ks.matrix.smc.module.tool.MiniUDP;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 矩阵服务接口类。
 * 该类期望抽象出来操作矩阵的方法。与矩阵型号无关。
 */
public abstract class AbstractMatrixService {

    private final String ip;
    private final int port;
    private final String local_ip;

    public AbstractMatrixService(String ip, int port, String local_ip) {
        this.ip = ip;
        this.port = port;
        this.local_ip = local_ip;
        System.out.println(local_ip);
    }


    // =================================== 私有方法 ================================================

    /**
     * 连接矩阵发送数据包并返回应答消息。
     *
     * @param sendBuf 数据包
     * @return 矩阵应答消息
     */
    protected synchronized byte[] connect(byte[] sendBuf) {

        // connect is synchronized on the instance, so two requests through one service never
        // overlap. Separate service instances can still talk at the same time.
        printByteArray(sendBuf);
        // The reply leaves the lambda through this reference. It is read right after udp.send
        // returns, so only a reply stored by then is returned; otherwise the result is null.
        AtomicReference<byte[]> reference = new AtomicReference<>();
        try {
            MiniUDP udp = new MiniUDP(ip, port, local_ip);
            udp.send(sendBuf, packet -> {
                byte[] data = packet.getData();
                int length = packet.getLength();

                // Copies only getLength() bytes, because the packet's backing array may be larger
                // than the datagram actually received.
                byte[] receiveMatrixBuffer = new byte[length];

                System.arraycopy(data, 0, receiveMatrixBuffer, 0, length);

                printByteArray(receiveMatrixBuffer);

                reference.set(receiveMatrixBuffer);
            });

        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller sees the same null as for a
            // missing reply.
            e.printStackTrace();
        }

        return reference.get();
    }

    /**
     * 发送数据包，不等待矩阵应答
     *
     * @param sendBuf 即将发送给矩阵的数据包
     */
    protected byte[] send(byte[] sendBuf) {
        try {
            MiniUDP udp = new MiniUDP(ip, port, local_ip);
            // A null callback means no reply is processed.
            udp.send(sendBuf, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * debug 用，打印数据包
     */
    private static void printByteArray(byte[] buffer) {
        for (byte b : buffer) {
            // Masking with 0xFF treats the byte as unsigned, and single digits get a leading zero.
            // For example, -1 prints "ff" and 5 prints "05".
            int i = 0xFF & b;
            String hex = Integer.toHexString(i);
            if (hex.length() == 1) hex = "0" + hex;
            System.out.print(hex + " ");
        }
        System.out.println("");
    }

    // ===================== 接口方法(需要根据不同型号矩阵进行实现) ====================================

    /**
     * 保存场景
     *
     * @param scene 要保存的场景号
     * @return 是否保存成功
     */
    public abstract boolean saveScene(int scene);

    /**
     * 调用场景
     *
     * @param scene 要调用的场景号
     * @return 是否调用成功
     */
    public abstract boolean callScene(int scene);

    /**
     * 查询场景的视频切换状态
     */
    public abstract int[] findSceneInfo(int scene);

    /**
     * 视频切换
     *
     * @param source 输入通道号
     * @param dest   输出通道号
     * @return 是否设置成功
     */
    public abstract boolean switchVideo(int source, List<Integer> dest);

    /**
     * 设置网络参数
     *
     * @param ip     第一块网卡的 ip 地址
     * @param mask   第一块网卡的子网掩码
     * @param gway   第一块网卡的网关
     * @param ip2    第二块网卡的 ip 地址
     * @param mask2  第二块网卡的子网掩码
     * @param gway2  第二块网卡的网关
     * @return 是否设置成功
     */
    public abstract boolean setNetworkConfig(String ip, String mask, String gway,
                                                    String ip2, String mask2, String gway2);

    /**
     * 获取网络参数
     * @return 获取网络参数
     */
    public abstract SystemConfigEntity getNetworkConfig();

}
