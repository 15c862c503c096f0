/*
 * Holds a chat-list row's display fields as strings, plus a mutable selection flag, and orders
 * rows by the text of dateTime.
 */
package com.sollaro.osmessenger.Models;

/** One row of the chat list (a personal chat or a group). Sorted newest dateTime first. */
public class ChatListModel implements Comparable<ChatListModel> {
    private String profilePicUrl;
    private String name;
    private String lastMessage;
    private String dateTime;
    private String idList;
    private String newMessageCount;
    private String recipent_id;
    private String isGroup;
    /**
     * The only mutable field; it starts false and changes only through setSelected.
     */
    private boolean selected;

    public ChatListModel(String profilePicUrl, String name, String lastMessage, String dateTime,
                         String idList, String newMessageCount, String recipent_id, String isGroup) {
        this.profilePicUrl = profilePicUrl;
        this.name = name;
        this.lastMessage = lastMessage;
        this.dateTime = dateTime;
        this.idList = idList;
        this.newMessageCount = newMessageCount;
        this.recipent_id = recipent_id;
        this.isGroup = isGroup;
    }

    public String getProfilePicUrl() { return profilePicUrl; }
    public String getName() { return name; }
    public String getLastMessage() { return lastMessage; }
    public String getDateTime() { return dateTime; }
    public String getIdList() { return idList; }
    public String getNewMessageCount() { return newMessageCount; }
    public String getRecipent_id() { return recipent_id; }
    public String getIsGroup() { return isGroup; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    /** Newest first; "yyyy-MM-dd HH:mm:ss" strings compare in time order. A missing date sorts last. */
    @Override
    public int compareTo(ChatListModel other) {
        String a = dateTime == null ? "" : dateTime;
        String b = other.dateTime == null ? "" : other.dateTime;
        // Swapping the operands gives descending order: with times "… 09:30:00" here and "…
        // 10:00:00" in other on the same day, the hour digit decides, so other sorts first. A null
        // date becomes "", and every non-empty string compares greater than "", so such a row goes
        // after all dated ones.
        return b.compareTo(a);
    }
}
