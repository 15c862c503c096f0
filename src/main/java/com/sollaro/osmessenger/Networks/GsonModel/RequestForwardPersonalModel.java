/*
 * Adds recipient and chatId to the shared forward fields. A list of these objects is the body of
 * forwardToPersonal.
 */
package com.sollaro.osmessenger.Networks.GsonModel;

/** One message forwarded to a person (a JSON body item; field names as the setters). */
public class RequestForwardPersonalModel extends RequestForwardModel {
    private String recipient;
    private String chatId;

    public void setRecipient(String recipient) { this.recipient = recipient; }
    public void setChatId(String chatId) { this.chatId = chatId; }
}
