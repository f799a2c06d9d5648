/*
 * Keeps a locally stored user profile in the SQLite table USER, reached through the LocalDb
 * helper. open() must run before createUser, updateUser, updateU_ID or getUser, because they use
 * the database handle it sets. After each insert or update, the method queries the written row
 * again and maps it to a User with cursorToUser, which reads columns by their position in
 * allColumns. getUser reads every row and returns the first one, or null when the table is empty,
 * and updateU_ID uses it to find which row to change.
 */
package com.dorterio.procode.ndy.dorterio.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.User;

import java.util.ArrayList;
import java.util.List;

public class LocalUserSvc {
    // Database fields
    private SQLiteDatabase database;
    private LocalDb dbHelper;
    /**
     * The order of this array fixes the indexes that cursorToUser reads: 0 is _ID, 1 USERID, 2
     * STATUS, 3 SEX and 5 U_ID, while PROFILE_JSON_DATA at index 4 is fetched but never mapped.
     */
    private String[] allColumns = { "_ID", "USERID", "STATUS", "SEX", "PROFILE_JSON_DATA", "U_ID" };
    public LocalUserSvc(Context context) {
        dbHelper = new LocalDb(context);
    }

    public void open() throws SQLException {
        // Sets the shared handle that every method except deleteAllUser uses, so an instance is
        // unusable until this has been called.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public User createUser(ProfileBean user) {
        ContentValues values = new ContentValues();
        values.put("USERID", user.getUserId());
        values.put("STATUS", user.getStatus().toString());
        values.put("SEX", user.getSex());

        // SQLiteDatabase.insert returns the new row id, and querying that id reads the row back as
        // a User that includes its generated _ID.
        long insertId = database.insert("USER", null,
                values);
        Cursor cursor = database.query("USER",
                allColumns, "_ID = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        User newUser = cursorToUser(cursor);
        cursor.close();
        return newUser;
    }

    public User updateUser(ProfileBean user) {
        ContentValues data = new ContentValues();
        // A column is written only when its value is non-null, so a null status or sex leaves the
        // stored value unchanged.
        if(user.getStatus()!=null) {
            data.put("STATUS", user.getStatus().toString());
        }
        if(user.getSex()!=null) {
            data.put("SEX", user.getSex());
        }

        // The update and the read that follows both target the row whose _ID is 1, whatever the
        // bean's own id is.
        database.update("USER", data,"_ID=1", null);
        Cursor cursor = database.query("USER",
                allColumns, "_ID = 1"  , null,
                null, null, null);
        cursor.moveToFirst();
        User newUser = cursorToUser(cursor);
        cursor.close();
        return newUser;
    }
    public User updateU_ID(String u_id) {
        ContentValues data = new ContentValues();
        data.put("U_ID", u_id);
        // The update and the read both use the id of the first row returned by getUser(), so a row
        // must already exist before this is called.
        database.update("USER", data,"_ID="+ getUser().getId(), null);
        Cursor cursor = database.query("USER",
                allColumns, "_ID = " + getUser().getId()  , null,
                null, null, null);
        cursor.moveToFirst();
        User savedUser = cursorToUser(cursor);
        cursor.close();
        return savedUser;
    }

    public void deleteAllUser() {
        // Fetches its own writable handle, so this works even when open() was not called first.
        database = dbHelper.getWritableDatabase();
        database.delete("USER", null, null);
    }

    public User getUser() {
        List<User> users = new ArrayList<User>();
        Cursor cursor = database.query("USER",
                allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        // Every row is collected, but only the first one is returned below.
        while (!cursor.isAfterLast()) {
            User user = cursorToUser(cursor);
            users.add(user);
            cursor.moveToNext();
        }
        cursor.close();

        User ret = null;
        if(users.size()>0) {
            ret = users.get(0);
        }
        return ret;
    }

    private User cursorToUser(Cursor cursor) {
        User ob = new User();
        // Column indexes follow allColumns, and index 4 is skipped.
        ob.setId(cursor.getLong(0));
        ob.setUserId(cursor.getString(1));
        ob.setStatus(cursor.getString(2));
        ob.setSex(cursor.getString(3));
        ob.setU_id(cursor.getString(5));
        return ob;
    }

}
