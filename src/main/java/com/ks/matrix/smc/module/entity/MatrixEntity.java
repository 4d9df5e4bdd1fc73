/*
 * One matrix device as stored in the matrix table and sent between tablets as JSON.
 */
package com.ks.matrix.smc.module.entity;

public class MatrixEntity {
    private int id;
    private String name;
    /**
     * The model, such as SMC or S-MIX-E, the two choices the login spinner offers.
     */
    private String type;
    private String ip;
    private int port;
    /**
     * Channel count for each direction. With 8, login stores 8 input and 8 output channel rows for
     * this matrix.
     */
    private int channelNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }
}
