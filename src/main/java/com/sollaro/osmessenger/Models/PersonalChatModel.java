/*
 * Holds a chat row for display, built either from a stored message through the long constructor or
 * as a day separator through dateHeader. Every String field has a default, and both constructors
 * pass their inputs through or, so readers can compare flags such as isReply with "0" without null
 * checks. A date header carries only datetime: the other fields keep their defaults, and fromMe
 * and hasFile stay false.
 */
package com.sollaro.osmessenger.Models;

/**
 * One row of a personal conversation: a message, or a date-header row (see {@link #dateHeader}).
 * No String is ever null: flags default to "0", the rest to "".
 */
public class PersonalChatModel {
    private String messageID = "";
    private String senderName = "";
    private String textMessage = "";
    private String datetime = "";
    /**
     * Set only by the one-argument constructor. This flag is what separates a header row from a
     * message row whose other fields may equally be defaults.
     */
    private boolean dateHeader;
    private boolean fromMe;
    private boolean hasFile;
    /**
     * Flags and coordinates default to the text "0", not "", so they can still be compared or
     * parsed as numbers when the source value was null.
     */
    private String isReply = "0";
    private String replyId = "";
    private String isForward = "0";
    private String forwardFrom = "";
    private String forwardName = "";
    private String isMap = "0";
    private String latitude = "0";
    private String longitude = "0";

    /** A message row, e.g. from a LocalDBHandler cursor row (int columns given as their text); nulls become defaults. */
    public PersonalChatModel(String messageID, String senderName, String textMessage, String datetime,
                             boolean fromMe, boolean hasFile, String isReply, String replyId,
                             String isForward, String forwardFrom, String forwardName,
                             String isMap, String latitude, String longitude) {
        this.messageID = or(messageID, "");
        this.senderName = or(senderName, "");
        this.textMessage = or(textMessage, "");
        this.datetime = or(datetime, "");
        this.fromMe = fromMe;
        this.hasFile = hasFile;
        this.isReply = or(isReply, "0");
        this.replyId = or(replyId, "");
        this.isForward = or(isForward, "0");
        this.forwardFrom = or(forwardFrom, "");
        this.forwardName = or(forwardName, "");
        this.isMap = or(isMap, "0");
        this.latitude = or(latitude, "0");
        this.longitude = or(longitude, "0");
    }

    /** A date-header row (GroupChatModel's too). */
    PersonalChatModel(String datetime) {
        this.dateHeader = true;
        this.datetime = or(datetime, "");
    }

    /** A date-header row for the day of datetime ("yyyy-MM-dd HH:mm:ss"). */
    public static PersonalChatModel dateHeader(String datetime) {
        return new PersonalChatModel(datetime);
    }

    /**
     * Null coalescing shared with GroupChatModel: or(null, "0") gives "0", while an empty string
     * is kept as it is.
     */
    static String or(String value, String def) {
        return value == null ? def : value;
    }

    public String getMessageID() { return messageID; }
    public String getSenderName() { return senderName; }
    public String getTextMessage() { return textMessage; }
    public String getDatetime() { return datetime; }
    public boolean isDateHeader() { return dateHeader; }
    public boolean isFromMe() { return fromMe; }
    public boolean isHasFile() { return hasFile; }
    public String getIsReply() { return isReply; }
    public String getReplyId() { return replyId; }
    public String getIsForward() { return isForward; }
    public String getForwardFrom() { return forwardFrom; }
    public String getForwardName() { return forwardName; }
    public String getIsMap() { return isMap; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
}
