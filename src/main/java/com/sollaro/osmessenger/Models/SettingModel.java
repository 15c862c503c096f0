/*
 * Holds a settings row whose id and name are fixed. Only status can change, through setStatus, so
 * a shown row can be updated in place.
 */
package com.sollaro.osmessenger.Models;

/** A settings (or detail) row: an id, a name and a status text. */
public class SettingModel {
    private int settingId;
    private String name;
    private String status;

    public SettingModel(int settingId, String name, String status) {
        this.settingId = settingId;
        this.name = name;
        this.status = status;
    }

    public int getSettingId() { return settingId; }
    public String getName() { return name; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
