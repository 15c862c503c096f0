/*
 * Has getters only, so each value stays as parsed, and a key missing from the JSON leaves its
 * getter returning null.
 */
package com.sollaro.osmessenger.Activities.Ktp.model;

/**
 * One family member of a KTP record as the server sends it (Gson fills the fields by their JSON
 * keys). FOTO is Base64 image bytes, or null when there is no photo.
 */
public class Flower {
    private String NAMA_LGKP;
    private String NIK;
    private String STAT_HBKEL;
    private String FOTO;

    public String getNAMA_LGKP() {
        return NAMA_LGKP;
    }

    public String getNIK() {
        return NIK;
    }

    public String getSTAT_HBKEL() {
        return STAT_HBKEL;
    }

    public String getFOTO() {
        return FOTO;
    }
}
