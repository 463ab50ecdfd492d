/*
 * Describes the device and game; SDKManager fills it at start and passes it to AppUtil for the
 * native server.
 */
package com.lorletec.tv.sdk.config;

public class HostInfo {
    public String imei;
    public String brand;
    public String model;
    public String version;
    public String appName;
    public long totalmemory;
    public long availablememory;
    public String lastConnectedIp;
}
