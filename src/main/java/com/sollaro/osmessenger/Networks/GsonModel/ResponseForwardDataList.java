/*
 * Read-only record that Gson fills from one element of the forward answer's data array; it has no
 * setters. Text values are Strings and flags are ints, so a missing string key reads as null while
 * a missing flag reads as 0.
 */
package com.sollaro.osmessenger.Networks.GsonModel;

/** One message the server stored for a forward. */
public class ResponseForwardDataList {
    private String chatListId;
    private String senderId;
    private String recipientId;
    private String id;
    private String message;
    private String timeKey;
    private String fileName;
    private String filePath;
    private String replyId;
    private String forwardedFrom;
    private String forwardName;
    private String mapLongitude;
    private String mapLatitude;
    private String burnTime;
    private String createdAt;
    /**
     * These five flags are ints here, although the request side sends the same flags as Strings.
     * Compare them with 0 and 1, not "0" and "1".
     */
    private int hasFile;
    private int isReply;
    private int isForwarded;
    /**
     * Gson matches JSON keys to field names, so this value comes from a key spelled exactly ismap,
     * in lower case.
     */
    private int ismap;
    private int isBurn;

    public String getChatListId() { return chatListId; }
    public String getSenderId() { return senderId; }
    public String getRecipientId() { return recipientId; }
    public String getId() { return id; }
    public String getMessage() { return message; }
    public String getTimeKey() { return timeKey; }
    public String getFileName() { return fileName; }
    public String getFilePath() { return filePath; }
    public String getReplyId() { return replyId; }
    public String getForwardedFrom() { return forwardedFrom; }
    public String getForwardName() { return forwardName; }
    public String getMapLongitude() { return mapLongitude; }
    public String getMapLatitude() { return mapLatitude; }
    public String getBurnTime() { return burnTime; }
    public String getCreatedAt() { return createdAt; }
    public int getHasFile() { return hasFile; }
    public int getIsReply() { return isReply; }
    public int getIsForwarded() { return isForwarded; }
    public int getIsmap() { return ismap; }
    public int getIsBurn() { return isBurn; }
}
