/*
 * The settings of one serial port of a matrix, as its network configuration reply gives them.
 */
package com.ks.matrix.smc.module.service;

public class SerialPortEntity {
    private int id;
    private int baudRate;
    private int checkDigit;
    private int dataBit;
    private int stopBit;

    public void setId(int id) {
        this.id = id;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setCheckDigit(int checkDigit) {
        this.checkDigit = checkDigit;
    }

    public void setDataBit(int dataBit) {
        this.dataBit = dataBit;
    }

    public void setStopBit(int stopBit) {
        this.stopBit = stopBit;
    }
}
