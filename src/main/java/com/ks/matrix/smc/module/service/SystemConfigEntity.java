/*
 * Carries a device's system configuration as a plain mutable bean: channel counts, hardware and
 * software version strings, a serial number, and counters and flags held as raw ints, plus lists
 * of serial-port and network entries. Every field is set and read through a matching getter and
 * setter with no validation or conversion, so any value range is up to whoever fills it. The two
 * lists are held by reference, so a caller who keeps a list it passed in or got back shares it
 * with this object.
 */
package com.ks.matrix.smc.module.service;

import java.util.List;

public class SystemConfigEntity
{
  private String configSyncFlag;
  private int inputChannelNum;
  private int outputChannelNum;
  private String hardwareVersion;
  private String softwareVersion;
  private String productSerialNumber;
  private int powerOnTimes;
  private int buzzerSign;
  private int temperature;
  private int language;
  private List<SerialPortEntity> serialPortInfo;
  private List<NetworkEntity> networkInfo;

  /**
   * Leaves every int at 0 and every String and list at null until a setter runs, so readers must
   * allow for null lists.
   */
  public SystemConfigEntity()
  {
  }

  public String getConfigSyncFlag()
  {
    return this.configSyncFlag;
  }

  public void setConfigSyncFlag(String configSyncFlag)
  {
    this.configSyncFlag = configSyncFlag;
  }

  public int getInputChannelNum()
  {
    return this.inputChannelNum;
  }

  public void setInputChannelNum(int inputChannelNum)
  {
    this.inputChannelNum = inputChannelNum;
  }

  public int getOutputChannelNum()
  {
    return this.outputChannelNum;
  }

  public void setOutputChannelNum(int outputChannelNum)
  {
    this.outputChannelNum = outputChannelNum;
  }

  public String getHardwareVersion()
  {
    return this.hardwareVersion;
  }

  public void setHardwareVersion(String hardwareVersion)
  {
    this.hardwareVersion = hardwareVersion;
  }

  public String getSoftwareVersion()
  {
    return this.softwareVersion;
  }

  public void setSoftwareVersion(String softwareVersion)
  {
    this.softwareVersion = softwareVersion;
  }

  public String getProductSerialNumber()
  {
    return this.productSerialNumber;
  }

  public void setProductSerialNumber(String productSerialNumber)
  {
    this.productSerialNumber = productSerialNumber;
  }

  public int getPowerOnTimes()
  {
    return this.powerOnTimes;
  }

  public void setPowerOnTimes(int powerOnTimes)
  {
    this.powerOnTimes = powerOnTimes;
  }

  public int getBuzzerSign()
  {
    return this.buzzerSign;
  }

  public void setBuzzerSign(int buzzerSign)
  {
    this.buzzerSign = buzzerSign;
  }

  public int getTemperature()
  {
    return this.temperature;
  }

  public void setTemperature(int temperature)
  {
    this.temperature = temperature;
  }

  public int getLanguage()
  {
    return this.language;
  }

  public void setLanguage(int language)
  {
    this.language = language;
  }

  /**
   * Returns the stored list itself, not a copy; adding to it changes this object's serial-port
   * entries.
   */
  public List<SerialPortEntity> getSerialPortInfo()
  {
    return this.serialPortInfo;
  }

  public void setSerialPortInfo(List<SerialPortEntity> serialPortInfo)
  {
    this.serialPortInfo = serialPortInfo;
  }

  public List<NetworkEntity> getNetworkInfo()
  {
    return this.networkInfo;
  }

  public void setNetworkInfo(List<NetworkEntity> networkInfo)
  {
    this.networkInfo = networkInfo;
  }

  /**
   * Only configSyncFlag and productSerialNumber are wrapped in single quotes; the list fields
   * print through their elements' own toString, and a null field prints as null.
   */
  public String toString()
  {
    return "SystemConfigEntity{configSyncFlag='" + this.configSyncFlag + '\'' + ", inputChannelNum=" + this.inputChannelNum + ", outputChannelNum=" + this.outputChannelNum + ", hardwareVersion=" + this.hardwareVersion + ", softwareVersion=" + this.softwareVersion + ", productSerialNumber='" + this.productSerialNumber + '\'' + ", powerOnTimes=" + this.powerOnTimes + ", buzzerSign=" + this.buzzerSign + ", temperature=" + this.temperature + ", language=" + this.language + ", serialPortInfo=" + this.serialPortInfo + ", networkInfo=" + this.networkInfo + '}';
  }
}
