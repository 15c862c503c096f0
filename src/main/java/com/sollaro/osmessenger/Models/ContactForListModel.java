/*
 * Immutable holder for one pick-list entry. All four values are fixed by the constructor and never
 * checked, so any of them may be null.
 */
package com.sollaro.osmessenger.Models;

/** A contact shown in a pick list: picture URL, name, user id, email. */
public class ContactForListModel {
    private String url;
    private String name;
    private String userId;
    private String email;

    /**
     * The argument order is url, name, userId, email; swapping two Strings compiles without any
     * warning.
     */
    public ContactForListModel(String url, String name, String userId, String email) {
        this.url = url;
        this.name = name;
        this.userId = userId;
        this.email = email;
    }

    public String getUrl() { return url; }
    public String getName() { return name; }
    public String getUserId() { return userId; }
    public String getEmail() { return email; }
}
