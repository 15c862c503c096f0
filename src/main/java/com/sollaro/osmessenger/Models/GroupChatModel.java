/*
 * Extends the personal chat row with the sender's id. Group rows therefore reuse every field,
 * default and the date-header flag of PersonalChatModel.
 */
package com.sollaro.osmessenger.Models;

/**
 * One row of a group conversation: a message, or a date-header row (see {@link #dateHeader}); a
 * personal row with the sender's id. No String is ever null.
 */
public class GroupChatModel extends PersonalChatModel {
    private String senderId = "";

    /** A message row, e.g. from a LocalDBHandler cursor row (int columns given as their text); nulls become defaults. */
    public GroupChatModel(String messageID, String senderId, String senderName, String textMessage, String datetime,
                          boolean fromMe, boolean hasFile, String isReply, String replyId,
                          String isForward, String forwardFrom, String forwardName,
                          String isMap, String latitude, String longitude) {
        super(messageID, senderName, textMessage, datetime, fromMe, hasFile, isReply, replyId, isForward, forwardFrom,
                forwardName, isMap, latitude, longitude);
        // Uses the package-private PersonalChatModel.or, so a null sender id becomes "" like the
        // inherited fields.
        this.senderId = or(senderId, "");
    }

    /**
     * Private so that header rows come only from dateHeader. It leaves senderId at its
     * initializer, "", and all message fields at the parent's defaults.
     */
    private GroupChatModel(String datetime) {
        super(datetime);
    }

    /** A date-header row for the day of datetime ("yyyy-MM-dd HH:mm:ss"). */
    public static GroupChatModel dateHeader(String datetime) {
        return new GroupChatModel(datetime);
    }

    public String getSenderId() { return senderId; }
}
