/*
 * Write-only holder: it has no getter, so phone is read only when Gson serializes the list by
 * reflection.
 */
package com.sollaro.osmessenger.Networks.GsonModel;

/** One phone number sent to the contact-sync endpoint: {"phone": "62812..."}. */
public class RequestContactsModel {
    private String phone;

    public void setPhone(String phone) { this.phone = phone; }
}
