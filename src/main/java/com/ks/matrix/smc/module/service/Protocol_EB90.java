/*
 * Drives a video matrix over a byte protocol: each command fills a byte frame, passes it to the
 * inherited connect or send, and the scene and switch commands count a reply as success only when
 * its byte 5 equals the sent frame's byte 5. The two scene frames are fields that the calls using
 * them rewrite in place, which is why the public methods are synchronized. findSceneInfo stores
 * the output count in channel_num, which switchVideo adds to each destination index.
 * getNetworkConfig keeps the raw reply in system_config, which setNetworkConfig edits and sends
 * back. So in each of those pairs, the first call has to succeed before the second is useful.
 */
package com.ks.matrix.smc.module.service;

import com.ks.matrix.smc.module.tool.HexString;
import com.ks.matrix.smc.module.tool.Is;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Protocol_EB90 extends AbstractMatrixService {
    /**
     * Output count from the last valid findSceneInfo reply; it stays 0 until then, so switchVideo
     * sends destinations as plain zero-based indexes.
     */
    private int channel_num;

    private final byte[] scene_video_switch_status = new byte[]{-21, -112, 0, 1, -117, -122, 7, 1, 4, 0, 0};
    private final byte[] scene = new byte[]{-21, -112, 12, 0, 0, 1, 9, 2, 1, 0, 0, 0};

    public Protocol_EB90(String ip, int port, String local_ip) {
        super(ip, port, local_ip);
    }

    /**
     * Save and call share the scene frame. Index 6 differs (9 versus 8), and the scene number goes
     * in index 8 for save but index 9 for call. The other slot is zeroed so a value left by the
     * previous call is not sent.
     */
    @Override
    public synchronized boolean saveScene(int scene_number) {
        this.scene[6] = 9;
        this.scene[8] = (byte) scene_number;
        this.scene[9] = 0;
        byte[] receive = connect(this.scene);
        return receive != null && receive[5] == this.scene[5];
    }

    @Override
    public synchronized boolean callScene(int scene_number) {
        this.scene[6] = 8;
        this.scene[8] = 0;
        this.scene[9] = (byte) scene_number;
        byte[] receive = connect(this.scene);
        return receive != null && receive[5] == this.scene[5];
    }

    @Override
    public synchronized int[] findSceneInfo(int scene_number) {
        this.scene_video_switch_status[8] = (byte) scene_number;
        byte[] receive = connect(this.scene_video_switch_status);
        if (receive == null || 15 > receive.length || receive[5] != this.scene_video_switch_status[5]) {
            return null;
        }
        // Byte 14 holds the output count, and the states start at byte 16 + count, one per output.
        int count = receive[14];
        // The reply must hold 16 + 2 * count bytes; for count 4 that is 24 bytes, and the states
        // are read from bytes 20 to 23. A negative count, from a byte of 128 or more, is rejected.
        if (count < 0 || 16 + 2 * count > receive.length) {
            return null;
        }
        // Written only after the bounds check, so a bad reply keeps the count from the previous
        // good one.
        channel_num = count;
        int[] data = new int[channel_num];
        for (int i = 0, j = (16 + channel_num); i < channel_num; i++)
            data[i] = receive[j++];
        return data;
    }

    /**
     * Builds an 8-byte header, one source byte, one byte per destination and two trailing bytes
     * left at zero. With two destinations len is 3 and the frame is 13 bytes, so header byte 2 is
     * 13 and byte 7 is 3. Source 3 is sent as 2, and destination 2 with channel_num 4 is sent as
     * 5.
     */
    @Override
    public synchronized boolean switchVideo(int source, List<Integer> dest) {
        boolean success = true;
        int len = dest.size() + 1;
        byte[] head = new byte[]{-21, -112, 0, 0, 0, 1, 0x0C, 0};
        byte[] data = new byte[head.length + len + 2];
        head[2] = (byte) data.length;
        head[7] = (byte) len;
        System.arraycopy(head, 0, data, 0, head.length);
        data[head.length] = (byte) (source - 1);
        byte[] body = new byte[len - 1];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (channel_num + (dest.get(i) - 1));
        }
        System.arraycopy(body, 0, data, head.length + 1, body.length);
        byte[] receive = connect(data);
        System.out.println(Arrays.toString(data));
        if (receive == null || receive[5] != head[5])
            success = false;
        return success;

    }

    @Override
    public synchronized boolean setNetworkConfig(String ip, String subnetMask, String gateway, String ip2, String mask2, String gway2) {
        if (!Is.isIp(ip) || !Is.isIp(subnetMask) || !Is.isIp(gateway))
            return false;
        // system_config is set only by getNetworkConfig, so without an earlier successful read
        // this returns false. The edit writes gateway, mask and ip at offsets 20, 24 and 34, the
        // same ones getNetworkConfig reads, and sets index 6 before the frame is resent.
        if (this.system_config != null) {
            this.system_config[6] = 6;
            //网络设置
            byte[] values = new byte[4];
            String[] info1 = gateway.split("\\.");
            for (int i = 0; i < info1.length; i++) {
                values[i] = (byte) (Integer.parseInt(info1[i]) & 0xFF);
            }
            System.arraycopy(values, 0, this.system_config, 20, 4);
            String[] info2 = subnetMask.split("\\.");
            for (int i = 0; i < info2.length; i++)
                values[i] = HexString.toBytes(Integer.toHexString(Integer.parseInt(info2[i])))[0];
            System.arraycopy(values, 0, this.system_config, 24, 4);
            String[] info3 = ip.split("\\.");
            for (int i = 0; i < info3.length; i++)
                values[i] = HexString.toBytes(Integer.toHexString(Integer.parseInt(info3[i])))[0];
            System.arraycopy(values, 0, this.system_config, 34, 4);
            // Returns true as soon as the frame is handed to send; no reply is read.
            send(this.system_config);
            return true;
        }
        return false;
    }

    private static final byte[] NETWORK_CONFIG = new byte[]{-21, -112, 10, 0, 0, 1, 5, 0, 0,
            0};

    @Override
    public synchronized SystemConfigEntity getNetworkConfig() {
        // Overwrites system_config on every call, null included, so a failed read also makes
        // setNetworkConfig return false.
        system_config = connect(NETWORK_CONFIG);
        // The ip ends at byte 37, so a shorter reply is neither read nor kept for setNetworkConfig.
        if (system_config != null && system_config.length < 38)
            system_config = null;
        if (system_config == null)
            return null;
        StringBuilder string = new StringBuilder();
        byte[] info = new byte[4];
        System.arraycopy(system_config, 20, info, 0, 4);
        // Masking with 0xff turns signed bytes into 0 to 255, so the bytes -64, -88, 1, 10 read as
        // 192.168.1.10.
        for (int i = 0; i < 4; i++) {
            string.append(info[i] & 0xff).append(".");
        }
        String gateway = string.substring(0, string.length() - 1);
        string = new StringBuilder();
        System.arraycopy(system_config, 24, info, 0, 4);
        for (int i = 0; i < 4; i++) {
            string.append(info[i] & 0xff).append(".");
        }
        String mask = string.substring(0, string.length() - 1);

        string = new StringBuilder();
        System.arraycopy(system_config, 34, info, 0, 4);
        for (int i = 0; i < 4; i++) {
            string.append(info[i] & 0xff).append(".");
        }
        String ip = string.substring(0, string.length() - 1);

        NetworkEntity dto = new NetworkEntity();
        dto.setIp(ip);
        dto.setMask(mask);
        dto.setGateway(gateway);
        // The list holds the same entry twice.
        List<NetworkEntity> info2 = new ArrayList<>();
        info2.add(dto);
        info2.add(dto);
        SystemConfigEntity result = new SystemConfigEntity();
        result.setNetworkInfo(info2);
        return result;
    }

    /**
     * Raw network reply, shared between getNetworkConfig and setNetworkConfig.
     */
    private byte[] system_config;
    //心跳包
    public final static byte[] HEARTBEAT_PACKAGE = new byte[]{-21, -112, 11, 0, 0, 1, 7, 1, 0, 0, 0};

}
