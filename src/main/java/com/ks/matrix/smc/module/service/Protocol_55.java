/*
 * Speaks a UDP matrix protocol by patching fixed byte templates and parsing replies through the
 * base class's send and connect. Scene save and recall rewrite the shared scene template.
 * findSceneInfo reads per-output states and, for scene 0, builds or refreshes the cached
 * video_switch_status packet, which switchVideo later edits and resends. getNetworkConfig caches
 * the raw reply in system_config, and setNetworkConfig patches that reply with new addresses and
 * sends it back. These buffers belong to each instance, that is to one matrix, and its methods
 * take turns on them, so findSceneInfo(0) must run on the same instance before switchVideo and
 * getNetworkConfig before setNetworkConfig.
 */
package com.ks.matrix.smc.module.service;

import com.ks.matrix.smc.module.tool.HexString;
import com.ks.matrix.smc.module.tool.Is;
import com.ks.matrix.smc.module.tool.MiniBaseConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口实现类。YKB800系统协议。
 */
public class Protocol_55 extends AbstractMatrixService {

    /**
     * 发送协议yikb801 视频切换状态获取和设置
     */
    private byte[] video_switch_status;

    /**
     * 用于获取 YKB801协议 视频切换状态。
     */
    private final byte[] scene_video_switch_status = new byte[]{
            0x55, 0x55, 0x00, 0x0d, 0x00, 0x01, 0x01, 0x04, 0x02, 0x00, 0x01, 0x01, 0x00};

    /**
     * 用于 YKB800协议 的场景切换和保存
     */
    private final byte[] scene = new byte[]{
            0x55, 0x55, 0x00, 0x0d, 0x00, 0x01, 0x02, 0x04, 0x04, 0x00, 0x01, 0x09, 0x00};

    /**
     * 获取网络参数， YKB800
     */
    private static final byte[] NETWORK_CONFIG = new byte[]{
            0x55, 0x55, 0x00, 0x0C, 0x00, 0x01, 0x01, 0x00, (byte) 0xFE, 0x00, 0x00, 0x00};

    /**
     * 心跳包
     */
    public static final byte[] HEARTBEAT_PACKAGE = new byte[]{
            0x55, 0x55, 0x00, 0x0d, 0x00, 0x01, 0x01, 0x04, 0x02, 0x00, 0x01, 0x01, 0x00
    };

    /**
     * Holds the last raw reply to NETWORK_CONFIG, stored by getNetworkConfig and rewritten in
     * place by setNetworkConfig. It is null before the first fetch or after a fetch whose reply
     * could not be parsed.
     */
    private byte[] system_config;

    public Protocol_55(String ip, int port, String local_ip) {
        super(ip, port, local_ip);
    }

    /**
     * 保存场景(YKB800)
     */
    @Override
    public synchronized boolean saveScene(int sceneNum) {
        // Byte 8 of the shared scene template selects the action (0x04 here, 0x03 in callScene)
        // and byte 11 carries the scene number. The int is narrowed to a byte, so 300 becomes 44.
        scene[8] = 0x04;
        scene[11] = (byte) sceneNum;
        send(scene);
        // The packet is sent without waiting for a reply, so true is returned whether or not the
        // matrix acted on it.
        return true;
    }

    /**
     * 调用场景(YKB800)
     */
    @Override
    public synchronized boolean callScene(int sceneNum) {
        // Uses the same template as saveScene with action byte 0x03.
        scene[8] = 0x03;
        scene[11] = (byte) sceneNum;
        send(scene);
        return true;
    }

    /**
     * Returns the source on each output for the given scene. Returns null when no reply arrives or
     * the reply is too short for its own output count.
     */
    @Override
    public synchronized int[] findSceneInfo(int sceneNum) {
        // 发送 YKB801 协议查看视频切换状态
        scene_video_switch_status[11] = (byte) sceneNum;
        byte[] videoStatusInfo = connect(scene_video_switch_status);
        // A reply under 12 bytes cannot hold the count at byte 10 and the header before the state
        // bytes.
        if (videoStatusInfo == null || videoStatusInfo.length < 12) return null;

        // 从第 12 字节起依次为各通道的状态
        int outputChannel = videoStatusInfo[10] - 1;
        // Byte 10 holds one more than the number of outputs. Example: byte 10 = 9 gives 8 outputs
        // read from bytes 12 to 19, so the reply needs at least 20 bytes. A byte 10 of 0 gives -1
        // and returns null.
        if (outputChannel < 0 || 12 + outputChannel > videoStatusInfo.length) return null;
        int[] ret = new int[outputChannel];
        for (int i = 0, j = 12; i < outputChannel; i++, j++) {
            // States are copied as signed bytes, so a value above 127 comes back negative.
            ret[i] = videoStatusInfo[j];
        }

        // 如果是当前场景就更新 video_switch_status 数组。方便下次进行切换通道操作。
        if (sceneNum == 0) {
            // Scene 0 is treated as the live routing. On the first such reply a send packet is
            // built: one byte shorter than the reply, with the first 11 bytes copied and the total
            // length written into byte 3. Bytes 6 to 8 are changed to 0x02 0x01 0x03 and byte 10
            // is set to the output count. For example, a 21-byte reply yields a 20-byte packet.
            // Later replies never resize it.
            if (video_switch_status == null) {
                video_switch_status = new byte[videoStatusInfo.length - 1];
                System.arraycopy(videoStatusInfo, 0, video_switch_status, 0, 11);
                video_switch_status[3] = (byte) (videoStatusInfo.length - 1);
                video_switch_status[6] = 0x02;
                video_switch_status[7] = 0x01;
                video_switch_status[8] = 0x03;
                video_switch_status[10] = (byte) outputChannel;
            }
            // 更新 video_switch_status 数组
            if (12 + outputChannel <= video_switch_status.length) {
                // Refreshes the cached states on every scene-0 query, output x at byte 10 + x as
                // switchVideo reads them. The copy is skipped if the cached packet is too small for
                // this reply's output count.
                System.arraycopy(videoStatusInfo, 12, video_switch_status, 11, outputChannel);
            }
        }
        return ret;
    }

    /**
     * 设置视频切换 (YKB800)
     *
     * @param source 输入通道号
     * @param dest   输出通道号
     * @return 是否设置成功
     */
    @Override
    public synchronized boolean switchVideo(int source, List<Integer> dest) {
        // Edits the cached packet in place, so each switch builds on the previous one. Only
        // findSceneInfo(0) creates this packet.
        byte[] sendBuf = video_switch_status;

        // 先清空该输入源原先对应的输出通道
        for (int i = 11; i < sendBuf.length - 1; i++) {
            // Scans the output bytes 11 through length-2 and zeroes every byte equal to source, leaving
            // the output count at byte 10 alone. This releases
            // outputs that currently show this source but are not listed in dest.
            if (source == sendBuf[i]) {
                sendBuf[i] = 0x00;
            }
        }

        // 更改对应通道的值
        for (int x : dest) {
            // Each dest value x writes the source into byte x + 10, so x + 10 must stay inside the
            // packet. For example, source 5 with dest [2, 3] sets bytes 12 and 13 to 5.
            video_switch_status[x + 10] = (byte) source;
        }

        // Sent without a reply, so true is returned regardless of delivery.
        send(video_switch_status);
        return true;
    }

    /**
     * 设置网络参数(YKB800)
     *
     * @param ip    第一块网卡的 ip 地址
     * @param mask  第一块网卡的子网掩码
     * @param gway  第一块网卡的网关
     * @param ip_   第二块网卡的 ip 地址
     * @param mask_ 第二块网卡的子网掩码
     * @param gway_ 第二块网卡的网关
     * @return 是否设置成功
     */
    @Override
    public synchronized boolean setNetworkConfig(String ip, String mask, String gway,
                                           String ip_, String mask_, String gway_) {

        // 验证用户输入的有效性
        if (!Is.isIp(ip) || !Is.isIp(mask) || !Is.isIp(gway)
                || !Is.isIp(ip_) || !Is.isIp(mask_) || !Is.isIp(gway_)) {
            // If any of the six addresses fails Is.isIp, the whole request is rejected before
            // anything is changed or sent.
            return false;
        }

        byte[] sendBuf = system_config;
        // Works only on the packet cached by getNetworkConfig. With none cached nothing is sent,
        // and false is returned.
        if (sendBuf != null) {

            // Bytes 6 to 8 are changed from the fetched reply's values to 0x02 0x00 0xFE before
            // the packet goes back.
            sendBuf[6] = 0x02;
            sendBuf[7] = 0x00;
            sendBuf[8] = (byte) 0xFE;

            // One 4-byte scratch buffer is reused for every address. Each dotted string fills it
            // octet by octet and is then copied into its slot.
            byte[] data = new byte[4];

            String[] splitGway = gway.split("\\.");
            for (int i = 0; i < splitGway.length; i++) {
                // Octets are masked to a byte, so "192" becomes (byte) 0xC0, which is -64.
                data[i] = (byte) (Integer.parseInt(splitGway[i]) & 0XFF);
            }
            // Offsets mirror analyzeNetworkConfig. The first card uses gateway 67, mask 71 and IP
            // 75; the second card uses gateway 88, mask 92 and IP 96.
            System.arraycopy(data, 0, system_config, 67, 4);

            String[] splitMask = mask.split("\\.");
            for (int i = 0; i < splitMask.length; i++) {
                data[i] = HexString.toBytes(Integer.toHexString(Integer.parseInt(splitMask[i])))[0];
            }
            System.arraycopy(data, 0, system_config, 71, 4);

            String[] splitIp = ip.split("\\.");
            for (int i = 0; i < splitIp.length; i++) {
                data[i] = HexString.toBytes(Integer.toHexString(Integer.parseInt(splitIp[i])))[0];
            }
            System.arraycopy(data, 0, system_config, 75, 4);


            String[] splitGway_ = gway_.split("\\.");
            for (int i = 0; i < splitGway_.length; i++) {
                data[i] = HexString.toBytes(Integer.toHexString(Integer.parseInt(splitGway_[i])))[0];
            }
            System.arraycopy(data, 0, system_config, 88, 4);

            String[] splitMask_ = mask_.split("\\.");
            for (int i = 0; i < splitMask_.length; i++) {
                data[i] = HexString.toBytes(Integer.toHexString(Integer.parseInt(splitMask_[i])))[0];
            }
            System.arraycopy(data, 0, system_config, 92, 4);

            String[] splitIp_ = ip_.split("\\.");
            for (int i = 0; i < splitIp_.length; i++) {
                data[i] = HexString.toBytes(Integer.toHexString(Integer.parseInt(splitIp_[i])))[0];
            }
            System.arraycopy(data, 0, system_config, 96, 4);

            // Parsing the patched packet only prints it for debugging; the returned entity is
            // discarded.
            analyzeNetworkConfig(system_config);
            send(system_config);
        }
        return sendBuf != null;
    }

    /**
     * 查看矩阵的网络参数
     *
     * @return 解析后的网络参数实体类
     */
    @Override
    public synchronized SystemConfigEntity getNetworkConfig() {
        // Keeps the raw reply for setNetworkConfig only when it parses, so a short one is never
        // patched.
        byte[] reply = connect(NETWORK_CONFIG);
        SystemConfigEntity config = analyzeNetworkConfig(reply);
        system_config = config == null ? null : reply;
        return config;
    }

    /**
     * 解析矩阵返回的系统配置参数包
     */
    private static SystemConfigEntity analyzeNetworkConfig(byte[] buffer) {
        if (buffer == null) return null;
        // Only a reply of exactly 109 bytes is parsed; null or any other length gives null. Every
        // offset below assumes that layout.
        if (buffer.length != 109) return null;

        // 配置参数标志(4 字节)
        StringBuilder configSyncFlag = new StringBuilder();
        byte[] syncFlag = new byte[4];
        System.arraycopy(buffer, 11, syncFlag, 0, 4);
        // Bytes 11 to 14 become unpadded hex, each followed by a space. For example, 0A 00 01 FF
        // gives "a 0 1 ff ".
        for (int i = 0; i < 4; i++) configSyncFlag.append(Integer.toHexString(syncFlag[i] & 0xFF)).append(" ");

        SystemConfigEntity systemConfig = new SystemConfigEntity();
        systemConfig.setConfigSyncFlag(configSyncFlag.toString());
        System.out.println(configSyncFlag.toString());

        systemConfig.setInputChannelNum(buffer[15]);

        systemConfig.setOutputChannelNum(buffer[16]);

        StringBuilder hardwareVersion = new StringBuilder();
        byte[] hw = new byte[2];
        System.arraycopy(buffer, 17, hw, 0, 2);
        for (int i = 0; i < 2; i++) hardwareVersion.append(hw[i] & 0xFF).append(".");
        // The two bytes are printed as unsigned decimals joined by a dot, with the trailing dot
        // trimmed. For example, 1 and 12 give "1.12". The software version at bytes 19 and 20 is
        // handled the same way.
        systemConfig.setHardwareVersion(hardwareVersion.substring(0, hardwareVersion.length()-1));

        StringBuilder softwareVersion = new StringBuilder();
        byte[] sw = new byte[2];
        System.arraycopy(buffer, 19, sw, 0, 2);
        for (int i = 0; i < 2; i++) softwareVersion.append(sw[i] & 0xFF).append(".");
        systemConfig.setSoftwareVersion(softwareVersion.substring(0, softwareVersion.length()-1));

        StringBuilder productSerialNumber = new StringBuilder();
        byte[] ps = new byte[6];
        System.arraycopy(buffer, 21, ps, 0, 6);
        for (int i = 0; i < 6; i++) productSerialNumber.append(Integer.toHexString(ps[i] & 0xFF)).append(" ");
        // Serial bytes 21 to 26 become unpadded hex separated by spaces, with the last space
        // trimmed. Bytes 27 to 30 are not read.
        systemConfig.setProductSerialNumber(productSerialNumber.substring(0, productSerialNumber.length()-1));

        // Bytes 31 to 33 are stored as raw signed bytes.
        systemConfig.setBuzzerSign(buffer[31]);
        systemConfig.setTemperature(buffer[32]);
        systemConfig.setLanguage(buffer[33]);

        // 串口信息，每个串口 8 字节
        byte[] serialPortInfo = new byte[32];
        // Bytes 34 to 65 hold four 8-byte port records. The loop acts only when i is 0, 8, 16 or
        // 24, so each iteration that acts reads one record.
        System.arraycopy(buffer, 34, serialPortInfo, 0, 32);
        List<SerialPortEntity> serialPortInfoList = new ArrayList<>();
        for (int i = 0; i < serialPortInfo.length; i++) {
            if (i % 8 == 0) {
                int channelNum = serialPortInfo[i]&0xFF;

                byte[] baudRateBytes = new byte[4];
                // Record bytes 1 to 4 are copied in reverse order into baudRateBytes before
                // MiniBaseConversion.bytesToInt converts them.
                baudRateBytes[3] = serialPortInfo[i+1];
                baudRateBytes[2] = serialPortInfo[i+2];
                baudRateBytes[1] = serialPortInfo[i+3];
                baudRateBytes[0] = serialPortInfo[i+4];
                int baudRate = MiniBaseConversion.bytesToInt(baudRateBytes);

                // Record bytes 5 to 7 are kept as raw signed bytes.
                byte checkNum =  serialPortInfo[i+5];
                byte dataBits =  serialPortInfo[i+6];
                byte stopBits =  serialPortInfo[i+7];
                SerialPortEntity serialPortEntity = new SerialPortEntity();
                serialPortEntity.setId(channelNum);
                serialPortEntity.setBaudRate(baudRate);
                serialPortEntity.setCheckDigit(checkNum);
                serialPortEntity.setDataBit(dataBits);
                serialPortEntity.setStopBit(stopBits);
                serialPortInfoList.add(serialPortEntity);
            }
        }
        systemConfig.setSerialPortInfo(serialPortInfoList);
        //第一块网卡
        NetworkEntity networkEntity = new NetworkEntity();

        List<NetworkEntity> networkInfo = new ArrayList<>();
        // Byte 66 is the first card's id. It is followed by gateway at 67 to 70, mask at 71 to 74,
        // IP at 75 to 78, MAC at 79 to 84 and port at 85 to 86.
        int channelNum = buffer[66] & 0xFF;

        byte[] ipGatway = new byte[4];
        StringBuilder ipInfo = new StringBuilder();
        System.arraycopy(buffer, 67, ipGatway, 0, 4);
        for (int i = 0; i < 4; i++) ipInfo.append(ipGatway[i] & 0xFF).append(".");
        String ip_gway = ipInfo.substring(0,ipInfo.length()-1);

        byte[] ipMask = new byte[4];
        ipInfo = new StringBuilder();
        System.arraycopy(buffer, 71, ipMask, 0, 4);
        for (int i = 0; i < 4; i++) ipInfo.append(Integer.toString(ipMask[i] & 0xFF)).append(".");
        String ip_mask = ipInfo.substring(0,ipInfo.length()-1);

        byte[] localIP = new byte[4];
        ipInfo = new StringBuilder();
        System.arraycopy(buffer, 75, localIP, 0, 4);
        for (int i = 0; i < 4; i++) ipInfo.append(Integer.toString(localIP[i] & 0xFF)).append(".");
        String ip = ipInfo.substring(0,ipInfo.length()-1);

        byte[] macAddress = new byte[6];
        StringBuilder macInfo = new StringBuilder();
        System.arraycopy(buffer, 79, macAddress, 0, 6);
        // MAC bytes become two-digit hex joined by dashes, so 0x0A is written "0a".
        for (int i = 0; i < 6; i++) {
            String s = Integer.toHexString(macAddress[i] & 0xFF);
            if (s.length() == 1) {
                s = "0" + s;
            }
            macInfo.append(s).append("-");
        }
        String mac = macInfo.substring(0,macInfo.length()-1);

        byte[] portBuf = new byte[2];
        // The two port bytes are swapped into portBuf before conversion, as with the baud rate.
        portBuf[1] = buffer[85];
        portBuf[0] = buffer[86];
        int port_ = MiniBaseConversion.bytesToInt(portBuf);


        networkEntity.setId(channelNum);
        networkEntity.setIp(ip);
        networkEntity.setPort(port_);
        networkEntity.setMask(ip_mask);
        networkEntity.setGateway(ip_gway);
        networkEntity.setMac(mac);
        networkInfo.add(networkEntity);


        //第二块网卡
        channelNum = buffer[87] &0xFF;

        // The second card uses the same layout shifted by 21 bytes: id 87, gateway 88, mask 92, IP
        // 96, MAC 100 to 105 and port 106 to 107. The byte arrays are reused because the first
        // card's values are already strings.
        ipInfo = new StringBuilder();
        System.arraycopy(buffer, 88, ipGatway, 0, 4);
        for (int i = 0; i < 4; i++) ipInfo.append(ipGatway[i] & 0xFF).append(".");
        ip_gway = ipInfo.substring(0,ipInfo.length()-1);


        ipInfo = new StringBuilder();
        System.arraycopy(buffer, 92, ipMask, 0, 4);
        for (int i = 0; i < 4; i++) ipInfo.append(Integer.toString(ipMask[i] & 0xFF)).append(".");
        ip_mask = ipInfo.substring(0,ipInfo.length()-1);


        ipInfo = new StringBuilder();
        System.arraycopy(buffer, 96, localIP, 0, 4);
        for (int i = 0; i < 4; i++) ipInfo.append(Integer.toString(localIP[i] & 0xFF)).append(".");
        ip = ipInfo.substring(0,ipInfo.length()-1);


        macInfo = new StringBuilder();
        System.arraycopy(buffer, 100, macAddress, 0, 6);
        for (int i = 0; i < 6; i++) {
            String s = Integer.toHexString(macAddress[i] & 0xFF);
            if (s.length() == 1) {
                s = "0" + s;
            }
            macInfo.append(s).append("-");
        }
        mac = macInfo.substring(0,macInfo.length()-1);

        portBuf[1] = buffer[106];
        portBuf[0] = buffer[107];
        port_ = MiniBaseConversion.bytesToInt(portBuf);

        // A new entity is needed because the first one is already in networkInfo.
        networkEntity = new NetworkEntity();
        networkEntity.setId(channelNum);
        networkEntity.setIp(ip);
        networkEntity.setPort(port_);
        networkEntity.setMask(ip_mask);
        networkEntity.setGateway(ip_gway);
        networkEntity.setMac(mac);
        networkInfo.add(networkEntity);

        systemConfig.setNetworkInfo(networkInfo);

        // The parsed result is printed for debugging before being returned.
        System.out.println(systemConfig.toString());
        return systemConfig;
    }
}
