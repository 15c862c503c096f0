/*
 * Wraps the SQLite database from LocalDBHelper with insert, update, delete and query calls for
 * five tables: contacts, chat list entries, burn settings, personal messages and group messages.
 * Every method fetches its own handle from the helper into mDb, so calls need no prior open() and
 * may come in any order. Write methods close that handle before returning. Query methods leave it
 * open and return a Cursor that the caller reads and closes. Chat list rows are hidden through
 * delete_status and messages through deleteMessage, so soft deletes change these flags and leave
 * the rows in place.
 */
package com.sollaro.osmessenger.LocalDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class LocalDBHandler {
    private Context mContext;
    /**
     * Holds the last handle obtained from mDbHelper. Every method overwrites it, so its value
     * after a call does not show which table was touched, and nothing should rely on it staying
     * open.
     */
    private SQLiteDatabase mDb;
    /**
     * Created once per handler in the constructor. It owns the database and returns its cached
     * connection from getWritableDatabase and getReadableDatabase.
     */
    private LocalDBHelper mDbHelper;

    /**
     * These table names are used in every statement. Changing any of the strings points all
     * statements at a different table name, so Tbl_CHAT keeps its spelling exactly as written.
     */
    private static final String Tbl_CONTACTS = "tbl_contacts";
    private static final String Tbl_CHAT = "tbel_chat_list";
    private static final String Tbl_BURN_RECORD = "burn_record";
    private static final String Tbl_PERSONAL_CHAT = "tbl_personal_chat";
    private static final String Tbl_GROUP_CHAT = "tbl_group_chat";

    /**
     * Only builds the helper. No database is opened until some method asks the helper for a
     * handle.
     */
    public LocalDBHandler(Context context)
    {
        this.mContext = context;
        mDbHelper = new LocalDBHelper(mContext);
    }

    /**
     * Optional, because each method below fetches its own handle. Calling it opens or creates the
     * database early, and an SQLException surfaces here if the database cannot be opened.
     */
    public void open() throws SQLException {
        mDb = mDbHelper.getWritableDatabase();
    }

    public void close()
    {
        // Closing the helper closes its cached database. A later call on this handler reopens it
        // through the helper, so closing is not final.
        mDbHelper.close();
    }

    //set chat list
    public void setChatList(String chat_list_id, String sender_id, String recipient_id,
                            String recipient_name, String recipient_pic_path, int is_group,
                            String last_message, String last_message_created_at, int last_message_has_file,
                            String last_message_user_id, int time_key, int new_message_count)
    {
        // Inserts one chat list row and never checks for uniqueness; callers can test
        // isChatListExist first. The result of insert is discarded, so a failed insert, which
        // Android reports as -1, goes unnoticed.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("chat_list_id",chat_list_id);
        values.put("sender_id",sender_id);
        values.put("recipient_id",recipient_id);
        values.put("recipient_name",recipient_name);
        values.put("recipient_pic_path",recipient_pic_path);
        values.put("is_group",is_group);
        values.put("last_message",last_message);
        values.put("last_message_created_at",last_message_created_at);
        values.put("last_message_has_file",last_message_has_file);
        values.put("last_message_user_id",last_message_user_id);
        values.put("time_key",time_key);
        values.put("new_message_count",new_message_count);
        // Always set to 0 whatever the arguments are, so a newly inserted entry shows up in
        // getChatList at once.
        values.put("delete_status",0);
        mDb.insert(Tbl_CHAT,null,values);
        // Each write closes the handle when it is done, and the next method reopens it through the
        // helper.
        mDb.close();
    }

    public void clearChatList()
    {
        // Removes every chat list row, the same as deleteChatList, but the handle stays open
        // afterwards.
        mDb = mDbHelper.getWritableDatabase();
        mDb.execSQL("delete from "+ Tbl_CHAT);
    }

    //set burn record
    public void setBurnRecord(String recipient, int isBurn, int burnTime)
    {
        // Adds a new row on every call, even when the recipient already has one. updateBurnRecord
        // then changes every row for that recipient, and getBurnRecord positions on whichever
        // matching row the query returns first.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("recipient",recipient);
        values.put("is_burn",isBurn);
        values.put("burn_time",burnTime);
        mDb.insert(Tbl_BURN_RECORD,null,values);
        mDb.close();
    }

    //set contacts
    public void setContacts(String nomer, String userid, String name, String email, String phone)
    {
        // Inserts the contact without any check. isContactExist lets callers avoid adding a second
        // row with the same userid.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nomer",nomer);
        values.put("userid",userid);
        values.put("name",name);
        values.put("email",email);
        values.put("phone",phone);
        mDb.insert(Tbl_CONTACTS,null,values);
        mDb.close();
    }

    //update to contacts
    public void updateContacts(String nomer, String userid, String name, String email, String phone)
    {
        // Matches rows by userid and writes userid back unchanged. If no row matches, nothing
        // changes and no row is created.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nomer",nomer);
        values.put("userid",userid);
        values.put("name",name);
        values.put("email",email);
        values.put("phone",phone);
        mDb.update(Tbl_CONTACTS,
                values,
                "userid=?",
                new String[]{userid});
        mDb.close();
    }

    //set personal chat
    public void setPersonalMessage(String chatListId, String sender, String senderName, String recipient, String messageID,
                                   String textMessage, String timeKey, int hasFile, String fileName,
                                   String filePath, String serverFilePath, String fileUrl, String realFileName,
                                   int isFileFinish, int isReply, String replyID, int isForward,
                                   String forwardFrom, String forwardName, int isMap, String longitude,
                                   String latitude, int isBurn, String burnTime, int sendStatus, String readTime,
                                   String createdAt, int deleteMessage)
    {
        // Stores one personal message with every field exactly as given. messageID is the key that
        // all later updates and lookups use, and chatListId is the column that
        // updateAllSendStatusPersonal filters on.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("chatListId",chatListId);
        values.put("sender",sender);
        values.put("senderName",senderName);
        values.put("recipient",recipient);
        values.put("messageID",messageID);
        values.put("textMessage",textMessage);
        values.put("timeKey",timeKey);
        values.put("hasFile",hasFile);
        values.put("fileName",fileName);
        values.put("filePath",filePath);
        values.put("serverFilePath",serverFilePath);
        values.put("fileUrl",fileUrl);
        values.put("realFileName",realFileName);
        values.put("isFileFinish",isFileFinish);
        values.put("isReply",isReply);
        values.put("replyID",replyID);
        values.put("isForward",isForward);
        values.put("forwardFrom",forwardFrom);
        values.put("forwardName",forwardName);
        values.put("isMap",isMap);
        values.put("longitude",longitude);
        values.put("latitude",latitude);
        values.put("isBurn",isBurn);
        values.put("burnTime",burnTime);
        values.put("sendStatus",sendStatus);
        values.put("readTime",readTime);
        values.put("createdAt",createdAt);
        // A deleteMessage of 0 keeps the row visible to getPersonalChat and
        // getUnreadPersonalMessage. Any other value hides it from both.
        values.put("deleteMessage",deleteMessage);
        mDb.insert(Tbl_PERSONAL_CHAT,null,values);
        mDb.close();
    }

    //set group chat
    public void setGroupMessage(String sender, String senderName, String groupID, String messageID,
                                String textMessage, String timeKey, int hasFile, String fileName,
                                String filePath, String serverFilePath, String fileUrl, String realFileName,
                                int isFileFinish, int isReply, String replyID, int isForward,
                                String forwardFrom, String forwardName, int isMap, String longitude,
                                String latitude, int isBurn, String burnTime, int sendStatus, String readTime,
                                String createdAt, int deleteMessage)
    {
        // Uses the same columns as the personal table, minus chatListId and recipient. groupID is
        // stored in the groupId column, which getGroupChat, getUnreadGroupMessage and
        // updateAllSendStatusGroup filter on.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sender",sender);
        values.put("senderName",senderName);
        values.put("groupId",groupID);
        values.put("messageID",messageID);
        values.put("textMessage",textMessage);
        values.put("timeKey",timeKey);
        values.put("hasFile",hasFile);
        values.put("fileName",fileName);
        values.put("filePath",filePath);
        values.put("serverFilePath",serverFilePath);
        values.put("fileUrl",fileUrl);
        values.put("realFileName",realFileName);
        values.put("isFileFinish",isFileFinish);
        values.put("isReply",isReply);
        values.put("replyID",replyID);
        values.put("isForward",isForward);
        values.put("forwardFrom",forwardFrom);
        values.put("forwardName",forwardName);
        values.put("isMap",isMap);
        values.put("longitude",longitude);
        values.put("latitude",latitude);
        values.put("isBurn",isBurn);
        values.put("burnTime",burnTime);
        values.put("sendStatus",sendStatus);
        values.put("readTime",readTime);
        values.put("createdAt",createdAt);
        values.put("deleteMessage",deleteMessage);
        mDb.insert(Tbl_GROUP_CHAT,null,values);
        mDb.close();
    }

    //delete chat list
    public void deleteChatList()
    {
        // Removes every chat list row outright, including rows that are only hidden through
        // delete_status.
        mDb = mDbHelper.getWritableDatabase();
        mDb.execSQL("DELETE FROM " + Tbl_CHAT);
        mDb.close();
    }

    //delete burn record
    public void deleteBurnRecord()
    {
        // Empties the burn table for all recipients at once; no method here deletes the rows of a
        // single recipient.
        mDb = mDbHelper.getWritableDatabase();
        mDb.execSQL("DELETE FROM " + Tbl_BURN_RECORD);
        mDb.close();
    }

    //delete one from contacts
    public void deleteOneContact(String userid)
    {
        // Deletes every contact row whose userid matches, so duplicate rows with the same userid
        // all go.
        mDb = mDbHelper.getWritableDatabase();
        mDb.delete(Tbl_CONTACTS,
                "userid=?",
                new String[]{userid});
        mDb.close();
    }

    //delete all from contacts
    public void deleteAllContact()
    {
        mDb = mDbHelper.getWritableDatabase();
        mDb.execSQL("DELETE FROM " + Tbl_CONTACTS);
        mDb.close();
    }

    //delete all personal and group chat
    public void deleteAllChat()
    {
        // Clears both message tables with two separate statements, group first. Each statement
        // commits on its own, so if the second one fails, the group rows are already gone.
        mDb = mDbHelper.getWritableDatabase();
        mDb.execSQL("DELETE FROM "+Tbl_GROUP_CHAT);
        mDb.execSQL("DELETE FROM "+Tbl_PERSONAL_CHAT);
        mDb.close();
    }

    //update chat list
    public void updateChatList(String chatListID, String recipient_id, String lastMessage,
                               String lastMessageCreated, int lastMessageFile, String lastMessageUserId,
                               String countTime, String recipientName, String newMessageCount)
    {
        // Matches rows by recipient_id, not chat_list_id, and also rewrites chat_list_id, so it
        // can attach a new chat_list_id to an existing recipient's row. new_message_count is
        // replaced with the given value, not added to as in the notification updates.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("chat_list_id",chatListID);
        values.put("recipient_name",recipientName);
        values.put("last_message",lastMessage);
        values.put("last_message_created_at",lastMessageCreated);
        values.put("last_message_has_file",lastMessageFile);
        values.put("last_message_user_id",lastMessageUserId);
        values.put("new_message_count",newMessageCount);
        values.put("time_key",countTime);
        // Resetting delete_status to 0 brings a soft-deleted entry back into getChatList whenever
        // it receives a new last message.
        values.put("delete_status",0);
        mDb.update(Tbl_CHAT,
                values,
                "recipient_id=?",
                new String[]{recipient_id});

        mDb.close();
    }

    public void updateChatListFromSenderByRecipientId(String recipient_id, String lastMessage,
                                                      String lastMessageCreated, int lastMessageFile,
                                                      String lastMessageUserId, String countTime)
    {
        // Refreshes only the last-message fields and time_key of the rows with this recipient_id,
        // and resets delete_status to 0. recipient_name, chat_list_id and new_message_count keep
        // their stored values.
        mDb = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("last_message",lastMessage);
        values.put("last_message_created_at",lastMessageCreated);
        values.put("last_message_has_file",lastMessageFile);
        values.put("last_message_user_id",lastMessageUserId);
        values.put("time_key",countTime);
        values.put("delete_status",0);
        mDb.update(Tbl_CHAT,
                values,
                "recipient_id=?",
                new String[]{recipient_id});

        mDb.close();
    }

    //update chat list from notification
    public void updateChatListForNotification(String chatListID, String lastMessage, String lastMessageCreated,
                                              int lastMessagefile, String lastMessageUserId, String countTime,
                                              int newMessageCount)
    {
        // Uses raw SQL so that new_message_count can grow in place: a stored 3 with
        // newMessageCount 2 becomes 5. The two int arguments are written into the statement as
        // decimal text. The strings are bound to the ? placeholders in order: last_message,
        // last_message_created_at, last_message_user_id, time_key, then chat_list_id for the WHERE
        // clause.
        mDb = mDbHelper.getWritableDatabase();
        // String.valueOf turns a null lastMessage or lastMessageCreated into the text "null", so
        // this method never writes SQL NULL to those two columns. lastMessageUserId and countTime
        // are bound as given.
        mDb.execSQL("UPDATE " + Tbl_CHAT + " " +
                "SET last_message=?, " +
                "last_message_created_at=?," +
                "last_message_has_file="+ String.valueOf(lastMessagefile) +", " +
                "last_message_user_id=?," +
                "new_message_count=new_message_count + "+String.valueOf(newMessageCount)+", " +
                "time_key=?," +
                "delete_status=0" +
                " WHERE chat_list_id=?;",
                new Object[]{String.valueOf(lastMessage), String.valueOf(lastMessageCreated),
                        lastMessageUserId, countTime, chatListID});
        mDb.close();
    }

    public void updateChatListForNotificationGroup(String recipient_id, String lastMessage,
                                                   String lastMessageCreated, int lastMessagefile,
                                                   String lastMessageUserId, String countTime, int newMessageCount)
    {
        // Runs the same statement and increment as updateChatListForNotification, but matches rows
        // by recipient_id instead of chat_list_id. Every row with that recipient_id receives the
        // added count.
        mDb = mDbHelper.getWritableDatabase();
        mDb.execSQL("UPDATE " + Tbl_CHAT +" " +
                "SET last_message=?, " +
                "last_message_created_at=?," +
                "last_message_has_file="+ String.valueOf(lastMessagefile) +", " +
                "last_message_user_id=?," +
                "new_message_count=new_message_count + "+String.valueOf(newMessageCount)+", " +
                "time_key=?," +
                "delete_status=0" +
                " WHERE recipient_id=?;",
                new Object[]{String.valueOf(lastMessage), String.valueOf(lastMessageCreated),
                        lastMessageUserId, countTime, recipient_id});
        mDb.close();
    }

    //update new message count
    public void updateNewCount(String recipient_id, int newMessageCount)
    {
        // Sets new_message_count to an absolute value instead of adding to it; for example,
        // passing 0 clears the count for that recipient_id.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("new_message_count",newMessageCount);
        mDb.update(Tbl_CHAT,
                values,
                "recipient_id=?",
                new String[]{recipient_id});
        mDb.close();
    }

    //update chat list delete status
    public void updateChatListDeleteStatus(String recipient_id, int deleteStatus)
    {
        // Soft delete: any value other than 0 hides the entry from getChatList and keeps its row.
        // The next updateChatList or notification update sets delete_status back to 0.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("delete_status",deleteStatus);
        mDb.update(Tbl_CHAT,
                values,
                "recipient_id=?",
                new String[]{recipient_id});
        mDb.close();
    }

    //update chat file status
    public void updateChatFileStatusPersonal(String messageID, String filePath, int isFileFinish)
    {
        // Records the file location and the isFileFinish flag for the message with this messageID.
        // getFileRecordPersonal reads these same two columns back.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("filePath",filePath);
        values.put("isFileFinish",isFileFinish);
        mDb.update(Tbl_PERSONAL_CHAT,
                values,
                "messageID=?",
                new String[]{messageID});
        mDb.close();
    }

    public void updateChatFileStatusGroup(String messageID, String filePath, int isFileFinish)
    {
        // Works like updateChatFileStatusPersonal but on the group table; getFileRecordGroup reads
        // these two columns back.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("filePath",filePath);
        values.put("isFileFinish",isFileFinish);
        mDb.update(Tbl_GROUP_CHAT,
                values,
                "messageID=?",
                new String[]{messageID});
        mDb.close();
    }

    //file upload status
    public void updateChatFileUploadStatusPersonal(String oldID, String newID, int isFileFinish, int sendStatus)
    {
        // Changes the row's messageID from oldID to newID, together with its file and send status.
        // After this call, lookups must use newID, because oldID no longer matches any row.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("messageID",newID);
        values.put("isFileFinish",isFileFinish);
        values.put("sendStatus",sendStatus);
        mDb.update(Tbl_PERSONAL_CHAT,
                values,
                "messageID=?",
                new String[]{oldID});
        mDb.close();
    }

    public void updateChatFileUploadStatusGroup(String oldID, String newID, int isFileFinish, int sendStatus)
    {
        // Applies the same change of key from oldID to newID, this time to the group table.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("messageID",newID);
        values.put("isFileFinish",isFileFinish);
        values.put("sendStatus",sendStatus);
        mDb.update(Tbl_GROUP_CHAT,
                values,
                "messageID=?",
                new String[]{oldID});
        mDb.close();
    }

    //group name
    public void updateGroupNameChatList(String recipient_id, ContentValues contentValues)
    {
        // Applies whatever columns the caller put in contentValues to every chat list row with
        // this recipient_id. Nothing here limits the update to the name.
        mDb = mDbHelper.getWritableDatabase();
        mDb.update(Tbl_CHAT,
                contentValues,
                "recipient_id=?",
                new String[]{recipient_id});
        mDb.close();
    }

    //update burn record
    public void updateBurnRecord(String recipient, int isBurn, int burnTime)
    {
        // Changes existing rows only. A recipient without a row still has none afterwards, so
        // setBurnRecord must run first for getBurnRecord to find anything.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_burn",isBurn);
        values.put("burn_time",burnTime);
        mDb.update(Tbl_BURN_RECORD,
                values,
                "recipient=?",
                new String[]{recipient});
        mDb.close();
    }

    //update personal chat by message id
    public void updatePersonalChatByMessageId(String messageId, ContentValues contentValues)
    {
        // The caller chooses every column to change, and rows are matched by messageID. If
        // contentValues includes messageID, the row gets a new key.
        mDb = mDbHelper.getWritableDatabase();
        mDb.update(Tbl_PERSONAL_CHAT,
                contentValues,
                "messageID=?",
                new String[]{messageId});
        mDb.close();
    }

    //update group chat by message id
    public void updateGroupChatByMessageId(String messageId, ContentValues contentValues)
    {
        // Works like updatePersonalChatByMessageId but on the group table.
        mDb = mDbHelper.getWritableDatabase();
        mDb.update(Tbl_GROUP_CHAT,
                contentValues,
                "messageID=?",
                new String[]{messageId});
        mDb.close();
    }

    //update personal chat delete status by message id
    public void updatePersonalChatDeleteStatusByMessageId(String messageId, int deleteStatus)
    {
        // A nonzero deleteMessage drops the message from getPersonalChat and
        // getUnreadPersonalMessage, but the row stays, so isPersonalMessageIdExist still finds it.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("deleteMessage",deleteStatus);
        mDb.update(Tbl_PERSONAL_CHAT,
                values,
                "messageID=?",
                new String[]{messageId});
        mDb.close();
    }

    //update group chat delete status by message id
    public void updateGroupChatDeleteStatusByMessageId(String messageId, int deleteStatus)
    {
        // A nonzero value hides the message from getGroupChat and getUnreadGroupMessage, and the
        // row stays in place.
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("deleteMessage",deleteStatus);
        mDb.update(Tbl_GROUP_CHAT,
                values,
                "messageID=?",
                new String[]{messageId});
        mDb.close();
    }

    //update all personal message to read
    public void updateAllSendStatusPersonal(String chatListID, ContentValues contentValues)
    {
        // Touches only rows of this chat list whose sendStatus is still 1, so messages with any
        // other status keep it. The new values come entirely from contentValues.
        mDb = mDbHelper.getWritableDatabase();
        mDb.update(Tbl_PERSONAL_CHAT,
                contentValues,
                "chatListId=? AND sendStatus=?",
                new String[]{chatListID,"1"}); //sendstatus = 1 --> unread status
        mDb.close();
    }

    //update personal message status by message id
    public void updateSendStatusPersonal(String messageID, ContentValues contentValues)
    {
        // Updates one personal message by messageID with caller-supplied columns, whatever its
        // current sendStatus is.
        mDb = mDbHelper.getWritableDatabase();
        mDb.update(Tbl_PERSONAL_CHAT,
                contentValues,
                "messageID=?",
                new String[]{messageID});
        mDb.close();
    }

    //update all group message to read
    public void updateAllSendStatusGroup(String groupID, ContentValues contentValues)
    {
        // Limited to this groupId and sendStatus 1. No sender filter is applied, so the user's own
        // messages in the group change as well.
        mDb = mDbHelper.getWritableDatabase();
        mDb.update(Tbl_GROUP_CHAT,
                contentValues,
                "groupId=? AND sendStatus=?",
                new String[]{groupID,"1"});
        mDb.close();
    }

    //update group message status by message id
    public void updateSendStatusGroup(String messageID, ContentValues contentValues)
    {
        // Updates one group message by messageID with caller-supplied columns, whatever its
        // current sendStatus is.
        mDb = mDbHelper.getWritableDatabase();
        mDb.update(Tbl_GROUP_CHAT,
                contentValues,
                "messageID=?",
                new String[]{messageID});
        mDb.close();
    }

    //get chat list id
    public Cursor checkChatListID(String chat_list_id)
    {
        // Returns a cursor already moved to its first row, so the caller can read chat_list_id
        // directly. With no match, moveToNext leaves the cursor past the end, so the caller should
        // check getCount or isAfterLast before reading, and must close it.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_CHAT,
                new String[]{ "chat_list_id"},
                "chat_list_id=?",
                new String[] {chat_list_id},
                null,
                null,
                null);
        if (c != null)
        {
            c.moveToNext();
        }
        return c;
    }

    //get chat list
    public Cursor getChatList()
    {
        // Returns every visible chat list row, meaning delete_status 0. No orderBy is given, so
        // the row order is not defined. The cursor starts before the first row and the caller
        // closes it.
        mDb = mDbHelper.getReadableDatabase();

        Cursor c = mDb.query(Tbl_CHAT,
                new String[]{ "*"},
                "delete_status=?",
                new String[] {"0"},
                null,
                null,
                null);
        return c;
    }

    //get file record personal status
    public Cursor getFileRecordPersonal(String messageID)
    {
        // The single projection string holds two names and goes into the SELECT unchanged, so the
        // cursor has both filePath and isFileFinish columns. The cursor is moved to the first row,
        // or past the end when no message matches.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_PERSONAL_CHAT,
                new String[]{"filePath,isFileFinish"},
                "messageID=?",
                new String[]{messageID},
                null,
                null,
                null);
        if (c != null)
        {
            c.moveToNext();
        }
        return c;
    }

    //get file record group status
    public Cursor getFileRecordGroup(String messageID)
    {
        // Because of the getCount guard, a cursor with no match stays before the first row instead
        // of moving past the end. Reading a column from such a cursor throws in either case, so
        // callers check getCount first.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_GROUP_CHAT,
                new String[]{"filePath,isFileFinish"},
                "messageID=?",
                new String[]{messageID},
                null,
                null,
                null);
        if (c != null && c.getCount() != 0)
        {
            c.moveToNext();
        }
        return c;
    }

    //get burn record for recipient
    public Cursor getBurnRecord(String recipient)
    {
        // Returns is_burn and burn_time, with the cursor on the first matching row. If
        // setBurnRecord ran more than once for this recipient, the other rows are reached only if
        // the caller moves the cursor on.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_BURN_RECORD,
                new String[]{"is_burn,burn_time"},
                "recipient=?",
                new String[]{recipient},
                null,
                null,
                null);

        if (c != null)
        {
            c.moveToNext();
        }
        return c;
    }

    //get contacts
    public Cursor getContacts()
    {
        // Returns all contacts sorted by nomer, with the cursor left before the first row.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_CONTACTS,
                new String[]{"*"},
                null,
                null,
                null,
                null,
                "nomer");
        return c;
    }

    //get contact for invite members
    public Cursor getContactForAddMember(String list_id)
    {
        // list_id is placed as text inside the NOT IN parentheses, so it must already be a
        // comma-separated list that SQLite can parse. Contacts whose userid is in that list are
        // left out, and the rest are sorted by name.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_CONTACTS,
                new String[]{"userid,name,email,phone"},
                "userid not in ("+list_id+")",
                new String[]{},
                null,
                null,
                "name");
        return c;
    }

    //get one contact
    public Cursor getOneContacts(String userid)
    {
        // Returns the cursor on the first row for this userid, or past the end when there is none.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_CONTACTS,
                new String[]{"userid,name,email,phone"},
                "userid=?",
                new String[]{userid},
                null,
                null,
                null);

        if (c != null)
        {
            c.moveToNext();
        }
        return c;
    }

    //get personal chat
    public Cursor getPersonalChat(String sender, String recipient)
    {
        // Binds the two users twice, in swapped order, so messages in both directions come back in
        // one cursor. For example, sender A and recipient B match both A→B and B→A rows. Rows are
        // ordered by createdAt, and soft-deleted ones are skipped.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_PERSONAL_CHAT,
                new String[]{"*"},
                "((sender=? AND recipient=?) OR (sender=? AND " +
                        "recipient=?)) AND " +
                        "deleteMessage=0",
                new String[]{String.valueOf(sender), String.valueOf(recipient),
                        String.valueOf(recipient), String.valueOf(sender)},
                null,
                null,
                "createdAt");
        return c;
    }

    //get personal message by message id
    public Cursor getPersonalMessageById(String messageID)
    {
        // Moves to the first row only when one exists, so an unknown id yields an empty cursor
        // that stays before its first row.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_PERSONAL_CHAT,
                new String[]{"*"},
                "messageID=?",
                new String[]{messageID},
                null,
                null,
                null);

        if (c != null && c.getCount() > 0)
        {
            c.moveToNext();
        }
        return c;
    }

    //get group message by message id
    public Cursor getGroupMessageById(String messageID)
    {
        // Works like getPersonalMessageById but on the group table: it moves to the first row only
        // when one exists.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_GROUP_CHAT,
                new String[]{"*"},
                "messageID=?",
                new String[]{messageID},
                null,
                null,
                null);

        if (c != null && c.getCount() > 0)
        {
            c.moveToNext();
        }
        return c;
    }

    //get group message
    public Cursor getGroupChat(String group_id)
    {
        // Returns the group's visible messages ordered by createdAt, with the cursor before the
        // first row.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_GROUP_CHAT,
                new String[]{"*"},
                "groupId=? AND " +
                "deleteMessage=?", //deletemessage = 0 --> message haven't deleted
                new String[]{group_id,"0"},
                null,
                null,
                "createdAt");
        return c;
    }

    //unread message personal
    public Cursor getUnreadPersonalMessage(String sender)
    {
        // Filters only by sender, so it returns that user's matching messages whatever chat list
        // or recipient they belong to. Only messageID is selected.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_PERSONAL_CHAT,
                new String[]{"messageID"},
                "sendStatus=? AND " +
                        "deleteMessage=? AND " +
                        "sender=?",
                new String[]{"1","0",sender},//sendstatus=1 --> unread status, deletemessage=0 --> message haven't deleted
                null,
                null,
                null);
        return c;
    }

    //unread message group
    public Cursor getUnreadGroupMessage(String userID, String group_id)
    {
        // The sender!=? condition leaves out messages written by userID, so only other members'
        // messages in the group are returned.
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_GROUP_CHAT,
                new String[]{"messageID"},
                "groupId=? AND " +
                        "sendStatus=? AND " +
                        "deleteMessage=? AND " +
                        "sender!=?",
                new String[]{group_id,"1","0",userID},//sendstatus=1 --> unread status, deletemessage=0 --> message haven't deleted
                null,
                null,
                null);
        return c;
    }

    //get personal message status
    public int getStatusReadPersonal(String messageID)
    {
        // Returns 0 both when the message is absent and when its stored sendStatus is 0, so the
        // result alone cannot tell the two apart. The cursor is closed here, unlike in the lookups
        // that return a Cursor.
        int status_read = 0;
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_PERSONAL_CHAT,
                new String[]{"sendStatus"},
                "messageID=?",
                new String[]{messageID},
                null,
                null,
                null);
        if (c != null && c.getCount() != 0)
        {
            c.moveToNext();
            status_read = c.getInt(c.getColumnIndex("sendStatus"));
        }
        c.close();
        return status_read;
    }

    //get group message status
    public int getStatusReadGroup(String messageID)
    {
        // Works like getStatusReadPersonal but on the group table, with the same default of 0 for
        // a missing message.
        int status_read = 0;
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_GROUP_CHAT,
                new String[]{"sendStatus"},
                "messageID=?",
                new String[]{messageID},
                null,
                null,
                null);
        if (c != null && c.getCount() != 0)
        {
            c.moveToNext();
            status_read = c.getInt(c.getColumnIndex("sendStatus"));
        }
        c.close();
        return status_read;
    }

    //check contact
    public boolean isContactExist(String userid)
    {
        // Returns true when at least one row has this userid. The cursor is closed on both
        // branches, so nothing is left open for the caller.
        boolean haveRecord = false;
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_CONTACTS,
                new String[]{"userid,name,email,phone"},
                "userid=?",
                new String[]{userid},
                null,
                null,
                null);
        if (c != null && c.getCount() != 0)
        {
            c.close();
            haveRecord = true;
        }else {
            c.close();
            haveRecord = false;
        }
        return haveRecord;
    }

    //check chat list
    public boolean isChatListExist(String chat_list_id)
    {
        // Matches on chat_list_id and ignores delete_status, so a soft-deleted entry still counts
        // as existing.
        boolean haveRecord = false;
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_CHAT,
                new String[]{ "chat_list_id"},
                "chat_list_id=?",
                new String[] {chat_list_id},
                null,
                null,
                null);
        if (c != null && c.getCount() != 0)
        {
            c.close();
            haveRecord = true;
        }else {
            c.close();
            haveRecord = false;
        }
        return haveRecord;
    }

    //check chat list by recipient id
    public boolean isChatListExistByRecipientId(String recipient_id)
    {
        // Runs the same test on recipient_id, the column that most chat list updates match on, and
        // likewise counts hidden rows.
        boolean haveRecord = false;
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_CHAT,
                new String[]{ "chat_list_id"},
                "recipient_id=?",
                new String[] {recipient_id},
                null,
                null,
                null);
        if (c != null && c.getCount() != 0)
        {
            c.close();
            haveRecord = true;
        }else {
            c.close();
            haveRecord = false;
        }
        return haveRecord;
    }

    //detect personal chat message id
    public boolean isPersonalMessageIdExist(String messageID)
    {
        // Soft-deleted messages count as existing too, because deleteMessage is not filtered.
        boolean haveRecord = false;
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_PERSONAL_CHAT,
                new String[]{"messageID"},
                "messageID=?",
                new String[]{messageID},
                null,
                null,
                null);
        if (c != null && c.getCount() != 0)
        {
            c.close();
            haveRecord = true;
        }else {
            c.close();
            haveRecord = false;
        }
        return haveRecord;
    }

    //check group message
    public boolean isGroupMessageExist(String messageID)
    {
        // Works like isPersonalMessageIdExist but on the group table, and likewise ignores
        // deleteMessage.
        boolean haveRecord = false;
        mDb = mDbHelper.getReadableDatabase();
        Cursor c = mDb.query(Tbl_GROUP_CHAT,
                new String[]{"messageID"},
                "messageID=?",
                new String[]{messageID},
                null,
                null,
                null);
        if (c != null && c.getCount() != 0)
        {
            c.close();
            haveRecord = true;
        }else {
            c.close();
            haveRecord = false;
        }
        return haveRecord;
    }
}
