/*
 * The settings of one network interface of a matrix, as its network configuration reply gives them.
 */
package com.ks.matrix.smc.module.service;

/**
 * Filled only through setters. Of its values, only ip, mask and gateway can be read back, each as
 * text.
 */
public class NetworkEntity {
    private int id;
    private String ip;
    private int port;
    /**
     * Kept as text beside ip and gateway, in the dotted form that Is.isIp accepts for a mask, such
     * as 255.255.255.0.
     */
    private String mask;
    private String gateway;
    private String mac;

    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
