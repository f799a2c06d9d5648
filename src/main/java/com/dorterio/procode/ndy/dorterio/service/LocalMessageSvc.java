/*
 * Stores chat messages in the MESSAGE table, each tied to a conversation partner through
 * CHAT_WITH, and answers the queries a chat list and chat screen need. open() must run before any
 * method except deleteByChatWith, which fetches the writable database itself. New messages start
 * unread; updateRead marks a whole conversation read, and the count methods count unread messages
 * received, not sent. Every row is turned into a ChatBean by cursorToBean, which reads the seven
 * columns by position.
 */
package com.dorterio.procode.ndy.dorterio.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorterio.procode.ndy.dorterio.bean.ChatBean;

import java.util.ArrayList;
import java.util.List;

public class LocalMessageSvc {

    // Database fields
    private SQLiteDatabase database;
    private LocalDb dbHelper;
    private String[] allColumns = {LocalDb.MS_ID,
            LocalDb.MS_CHAT_WITH, LocalDb.MS_MESSAGE, LocalDb.MS_FROM_ME, LocalDb.MS_CREATED, LocalDb.MS_READ, LocalDb.MS_RECEIVER_NAME};

    public LocalMessageSvc(Context context) {
        dbHelper = new LocalDb(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The read flag is put as the string "0"; the integer column converts it to 0, which is what
     * the unread counts compare against.
     */
    public ChatBean insert(ChatBean bean) {
        ChatBean chat;
        ContentValues values = new ContentValues();
        values.put(LocalDb.MS_CHAT_WITH, bean.getChatWith());
        values.put(LocalDb.MS_MESSAGE, bean.getMessage());
        values.put(LocalDb.MS_FROM_ME, bean.getFromMe());
        values.put(LocalDb.MS_CREATED, bean.getCreated());
        values.put(LocalDb.MS_READ, "0");
        values.put(LocalDb.MS_RECEIVER_NAME, bean.getReceiverName());

        long insertId = database.insert(LocalDb.TABLE_MS, null,
                values);
        Cursor cursor = database.query(LocalDb.TABLE_MS,
                allColumns, LocalDb.MS_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        chat = cursorToBean(cursor);
        cursor.close();

        return chat;

    }


    /**
     * Deletes the whole conversation with this partner.
     */
    public void deleteByChatWith(String userId) {
        database = dbHelper.getWritableDatabase();
        database.delete(LocalDb.TABLE_MS, LocalDb.MS_CHAT_WITH
                + " = ?", new String[]{String.valueOf(userId)});
    }

    /**
     * Picks the highest _ID per partner rather than the latest CREATED, so ordering follows
     * insertion order; for row 1 with A, row 2 with B and row 3 with A it returns row 3 then row
     * 2.
     */
    public List<ChatBean> getLastMessageFromAll() {
        List<ChatBean> list = new ArrayList<ChatBean>();

        // Latest message of each conversation, newest first
        String query = "SELECT MESSAGE.*\n" +
                "FROM MESSAGE INNER JOIN\n" +
                "(\n" +
                "    SELECT MAX(_ID) AS _ID" +
                "    FROM MESSAGE" +
                "    GROUP BY CHAT_WITH" +
                ") lastMsg ON MESSAGE._ID = lastMsg._ID order by _ID DESC";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChatBean ob = cursorToBean(cursor);
            list.add(ob);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * Returns all messages with the partner, or an empty list if none; no ORDER BY is given, so
     * row order is left to SQLite.
     */
    public List<ChatBean> findByChatWith(String userId) {
        List<ChatBean> list = new ArrayList<ChatBean>();
        String selection = LocalDb.MS_CHAT_WITH + " = ?";
        String[] selectionArgs = new String[]{userId};

        Cursor cursor = database.query(LocalDb.TABLE_MS,
                allColumns, selection, selectionArgs, null,
                null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChatBean ob = cursorToBean(cursor);
            list.add(ob);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * Positions 0 to 6 must match allColumns and the table's own column order, since
     * getLastMessageFromAll passes rows selected with MESSAGE.*.
     */
    private ChatBean cursorToBean(Cursor cursor) {
        ChatBean ob = new ChatBean();
        if (cursor != null) {
            ob.setId(cursor.getLong(0));
            ob.setChatWith(cursor.getString(1));
            ob.setMessage(cursor.getString(2));
            ob.setFromMe(cursor.getInt(3));
            ob.setCreated(cursor.getLong(4));
            ob.setRead(cursor.getInt(5));
            ob.setReceiverName(cursor.getString(6));
        }
        return ob;
    }

    /**
     * Does nothing and returns null when nothing from this partner is unread. Otherwise sets READ
     * to 1 on every message with the partner, sent or received, and returns the first row the
     * follow-up query yields.
     */
    public ChatBean updateRead(String recepientId) {
        ChatBean bean = null;
        if (countUnreadMessage(recepientId) > 0) {
            ContentValues data = new ContentValues();
            data.put(LocalDb.MS_READ, String.valueOf(1));
            database.update(LocalDb.TABLE_MS, data,
                    LocalDb.MS_CHAT_WITH + "=?",
                    new String[]{String.valueOf(recepientId)});

            Cursor cursor = database.query(LocalDb.TABLE_MS,
                    allColumns, LocalDb.MS_CHAT_WITH +
                            " = ?", new String[]{String.valueOf(recepientId)},
                    null, null, null);
            cursor.moveToFirst();
            bean = cursorToBean(cursor);
            cursor.close();
        }
        return bean;
    }

    /**
     * COUNT(*) always yields one row, so moveToFirst succeeds even on an empty table and the
     * result is 0.
     */
    public int getTotalMessage() {
        int total = 0;
        String query = "SELECT COUNT(*) FROM " + LocalDb.TABLE_MS;

        Cursor c = database.rawQuery(query, null);
        c.moveToFirst();
        total = c.getInt(0);
        c.close();

        return total;
    }

    /**
     * Counts messages received from this partner (FROM_ME 0) that are still unread; updateRead
     * uses it to skip the update when the count is 0.
     */
    public int countUnreadMessage(String chatWith) {
        int total = 0;
        String query = "SELECT COUNT(*) FROM " + LocalDb.TABLE_MS
                + " where "
                + LocalDb.MS_CHAT_WITH + " = ?" + " AND " +
                LocalDb.MS_READ + " = 0 AND " +
                LocalDb.MS_FROM_ME + " = 0";
        Cursor c = database.rawQuery(query, new String[]{String.valueOf(chatWith)});
        c.moveToFirst();
        total = c.getInt(0);
        c.close();

        return total;
    }

    /**
     * Same count as countUnreadMessage but across every conversation.
     */
    public int countAllUnreadMessage() {
        int total = 0;
        String query = "SELECT COUNT(*) FROM " + LocalDb.TABLE_MS
                + " where "
                + LocalDb.MS_READ + " = 0 AND " +
                LocalDb.MS_FROM_ME + " = 0";
        Cursor c = database.rawQuery(query, null);
        c.moveToFirst();
        total = c.getInt(0);
        c.close();

        return total;
    }
}
