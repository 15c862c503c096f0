/*
 * Holds one matched contact as Gson fills it from the sync answer. It has only getters, so the
 * values come solely from deserialization.
 */
package com.sollaro.osmessenger.Models;

/** One item of the "contacts" list that the contact-sync endpoint returns (Gson). */
public class Contact {
    private String userid;
    private String name;
    private String email;
    private String phone;

    public String getUserid() { return userid; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getPhone() { return phone; }
}
