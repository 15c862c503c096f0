/*
 * Creates the SQLite schema the first time the database is opened; on a version bump it drops
 * every table and builds them again. The personal and group message tables share one column list
 * and differ only in their leading key columns: a chat-list id and recipient for personal chats, a
 * group id for groups.
 */
package com.sollaro.osmessenger.LocalDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database: the five tables that LocalDBHandler reads and writes (names and columns as it
 * spells them, "tbel_chat_list" included), each with an autoincrement id.
 */
public class LocalDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "osmessenger.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which deletes every
     * local row.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Flag-like columns are INTEGER, while ids, times and coordinates are stored as TEXT.
     */
    private static final String MESSAGE_COLUMNS =
            "sender TEXT, senderName TEXT, messageID TEXT, textMessage TEXT, timeKey TEXT, hasFile INTEGER, " +
            "fileName TEXT, filePath TEXT, serverFilePath TEXT, fileUrl TEXT, realFileName TEXT, " +
            "isFileFinish INTEGER, isReply INTEGER, replyID TEXT, isForward INTEGER, forwardFrom TEXT, " +
            "forwardName TEXT, isMap INTEGER, longitude TEXT, latitude TEXT, isBurn INTEGER, burnTime TEXT, " +
            "sendStatus INTEGER, readTime TEXT, createdAt TEXT, deleteMessage INTEGER";

    /**
     * Must name every table onCreate makes; a table left out would survive the drop, and
     * recreating it would fail because it already exists.
     */
    private static final String[] TABLES = {"tbl_contacts", "tbel_chat_list", "burn_record",
            "tbl_personal_chat", "tbl_group_chat"};

    public LocalDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_contacts (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "nomer TEXT, userid TEXT, name TEXT, email TEXT, phone TEXT)");
        db.execSQL("CREATE TABLE tbel_chat_list (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "chat_list_id TEXT, sender_id TEXT, recipient_id TEXT, recipient_name TEXT, " +
                "recipient_pic_path TEXT, is_group INTEGER, last_message TEXT, last_message_created_at TEXT, " +
                "last_message_has_file INTEGER, last_message_user_id TEXT, time_key TEXT, " +
                "new_message_count INTEGER DEFAULT 0, delete_status INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE burn_record (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "recipient TEXT, is_burn INTEGER, burn_time INTEGER)");
        db.execSQL("CREATE TABLE tbl_personal_chat (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "chatListId TEXT, recipient TEXT, " + MESSAGE_COLUMNS + ")");
        db.execSQL("CREATE TABLE tbl_group_chat (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "groupId TEXT, " + MESSAGE_COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
