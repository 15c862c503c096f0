/*
 * Gson fills it from the sync answer. A missing error key leaves error false, and a missing
 * contacts key makes getContacts return null, so callers check both.
 */
package com.sollaro.osmessenger.Networks.GsonModel;

import com.sollaro.osmessenger.Models.Contact;

import java.util.List;

/** Answer of the contact-sync endpoint: {"error":bool,"message":str,"contacts":[...]}. */
public class ResponseContacts {
    private boolean error;
    private String message;
    private List<Contact> contacts;

    public boolean getError() { return error; }
    public String getMessage() { return message; }
    public List<Contact> getContacts() { return contacts; }
}
