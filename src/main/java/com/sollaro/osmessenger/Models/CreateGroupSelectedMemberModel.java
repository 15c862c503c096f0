/*
 * Immutable holder for a chosen group member, set once by the constructor. The id, name and email
 * are stored as given, null included.
 */
package com.sollaro.osmessenger.Models;

/** A member picked for a new group. */
public class CreateGroupSelectedMemberModel {
    private String id;
    private String name;
    private String email;

    public CreateGroupSelectedMemberModel(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
}
