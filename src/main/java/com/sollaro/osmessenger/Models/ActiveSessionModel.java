/*
 * Holds the strings that describe one session exactly as the constructor receives them and exposes
 * them through getters only.
 */
package com.sollaro.osmessenger.Models;

/** One logged-in session of the user (a device). */
public class ActiveSessionModel {
    private String ip;
    private String deviceName;
    private String accessToken;
    /**
     * Stored as the given text; nothing here parses or formats it.
     */
    private String date;
    private String appVersion;

    public ActiveSessionModel(String ip, String deviceName, String accessToken, String date, String appVersion) {
        this.ip = ip;
        this.deviceName = deviceName;
        this.accessToken = accessToken;
        this.date = date;
        this.appVersion = appVersion;
    }

    public String getIp() { return ip; }
    public String getDeviceName() { return deviceName; }
    public String getAccessToken() { return accessToken; }
    public String getDate() { return date; }
    public String getAppVersion() { return appVersion; }
}
