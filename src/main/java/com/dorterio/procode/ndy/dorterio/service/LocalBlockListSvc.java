/*
 * Stores blocked users in the BLOCKLIST table, one row per block holding a user id and a push id.
 * Callers construct it, call open() to get the writable database, then insert, list, look up or
 * delete rows, and call close() when done. insert, getAll and findByUserId use the handle set by
 * open(), while delete and deleteAll fetch the writable database themselves. Every read turns rows
 * into BlockBean objects through cursorToBL.
 */
package com.dorterio.procode.ndy.dorterio.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorterio.procode.ndy.dorterio.bean.BlockBean;

import java.util.ArrayList;
import java.util.List;

public class LocalBlockListSvc {

    // Database fields
    private SQLiteDatabase database;
    private LocalDb dbHelper;

    /**
     * Order must stay _ID, U_ID, PUSH_ID, because cursorToBL reads by position 0, 1 and 2.
     */
    private String[] allColumns = {LocalDb.BL_ID,
            LocalDb.BL_U_ID, LocalDb.BL_PUSH_ID};

    public LocalBlockListSvc(Context context) {
        dbHelper = new LocalDb(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts the user id and push id, then reads the new row back by its generated _ID so the
     * returned bean carries that id.
     */
    public BlockBean insert(BlockBean bean) {
        BlockBean BL;
        ContentValues values = new ContentValues();
        values.put(LocalDb.BL_U_ID, bean.getU_id());
        values.put(LocalDb.BL_PUSH_ID, bean.getPushId());
        long insertId = database.insert(LocalDb.TABLE_BLOCK, null,
                values);
        Cursor cursor = database.query(LocalDb.TABLE_BLOCK,
                allColumns, LocalDb.BL_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        BL = cursorToBL(cursor);
        cursor.close();

        return BL;

    }

    /**
     * Removes every row with this user id; U_ID has no unique constraint, so one call can delete
     * several blocks of the same user.
     */
    public void delete(String userId) {
        database = dbHelper.getWritableDatabase();
        database.delete(LocalDb.TABLE_BLOCK, LocalDb.BL_U_ID
                + " = ?", new String[]{String.valueOf(userId)});
    }

    public List<BlockBean> getAll() {
        List<BlockBean> list = new ArrayList<BlockBean>();

        Cursor cursor = database.query(LocalDb.TABLE_BLOCK,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BlockBean ob = cursorToBL(cursor);
            list.add(ob);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * Returns the first row for the user id, or null when none matches; SELECT * yields columns in
     * table order, which matches the positions cursorToBL reads.
     */
    public BlockBean findByUserId(String userId) {
        BlockBean h = null;
        String query = "SELECT * FROM "
                + LocalDb.TABLE_BLOCK + " WHERE "
                + LocalDb.BL_U_ID + "=?";
        Cursor c = database.rawQuery(query, new String[]{String.valueOf(userId)});


        if (c.moveToFirst()) {
            h = cursorToBL(c);
        }
        c.close();
        return h;
    }


    private BlockBean cursorToBL(Cursor cursor) {
        BlockBean ob = new BlockBean();

        ob.setId(cursor.getInt(0));
        ob.setU_id(cursor.getString(1));
        ob.setPushId(cursor.getString(2));

        return ob;
    }

    /**
     * Clears the whole BLOCKLIST table.
     */
    public int deleteAll() {
        database = dbHelper.getWritableDatabase();
        int doneDelete = 0;
        doneDelete = database.delete(LocalDb.TABLE_BLOCK, null, null);
        return doneDelete;
    }
}
