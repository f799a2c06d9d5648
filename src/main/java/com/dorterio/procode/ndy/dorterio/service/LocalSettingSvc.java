/*
 * Keeps the app's notification settings (notification, sound, sound URI, vibration) as one row of
 * SETTING. create inserts that row with everything switched on and an empty sound URI,
 * updateSetting overwrites the row whose _ID is 1, and getSetting returns the first row or null.
 * open() must be called before these three; deleteAll fetches the database itself.
 */
package com.dorterio.procode.ndy.dorterio.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorterio.procode.ndy.dorterio.bean.SettingBean;

import java.util.ArrayList;
import java.util.List;

public class LocalSettingSvc {

    // Database fields
    private SQLiteDatabase database;
    private LocalDb dbHelper;

    private String[] allColumns = {LocalDb.ST_ID,
            LocalDb.ST_NOTIFICATION, LocalDb.ST_SOUND, LocalDb.ST_SOUND_URI, LocalDb.ST_VIBRATION};

    public LocalSettingSvc(Context context) {
        dbHelper = new LocalDb(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Defaults are notification, sound and vibration set to 1 and an empty sound URI; the stored
     * row is read back by its new _ID and returned.
     */
    public SettingBean create() {
        SettingBean b;
        ContentValues values = new ContentValues();
        values.put(LocalDb.ST_NOTIFICATION, 1);
        values.put(LocalDb.ST_SOUND, 1);
        values.put(LocalDb.ST_SOUND_URI, "");
        values.put(LocalDb.ST_VIBRATION, 1);

        long insertId = database.insert(LocalDb.TABLE_SETTING,
                null,
                values);
        Cursor cursor = database.query(LocalDb.TABLE_SETTING,
                allColumns, LocalDb.ST_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        b = cursorToSettingBean(cursor);
        cursor.close();

        return b;

    }

    /**
     * Writes to _ID 1 only and returns that row as stored after the update.
     */
    public SettingBean updateSetting(SettingBean setting) {
        ContentValues data = new ContentValues();
        data.put(LocalDb.ST_NOTIFICATION, setting.getNotification());
        data.put(LocalDb.ST_SOUND, setting.getSound());
        // A null or empty URI leaves the stored URI unchanged; for example, an update with an
        // empty URI keeps a URI saved earlier.
        if (setting.getSoundUri() != null && !setting.getSoundUri().isEmpty())
            data.put(LocalDb.ST_SOUND_URI, setting.getSoundUri());
        data.put(LocalDb.ST_VIBRATION, setting.getVibration());
        database.update(LocalDb.TABLE_SETTING, data, LocalDb.ST_ID
                + "=1", null);


        Cursor cursor = database.query(LocalDb.TABLE_SETTING,
                allColumns, LocalDb.ST_ID + " = 1", null,
                null, null, null);
        cursor.moveToFirst();
        SettingBean updatedSettingBean = cursorToSettingBean(cursor);
        cursor.close();

        return updatedSettingBean;
    }


    public void deleteAll() {
        database = dbHelper.getWritableDatabase();
        database.delete(LocalDb.TABLE_SETTING, null, null);
    }


    /**
     * Returns the first row, or null when create has not run or deleteAll emptied the table.
     */
    public SettingBean getSetting() {
        SettingBean b = null;
        List<SettingBean> SettingBeans = new ArrayList<SettingBean>();

        Cursor cursor = database.query(LocalDb.TABLE_SETTING,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SettingBean settingBean = cursorToSettingBean(cursor);
            SettingBeans.add(settingBean);
            cursor.moveToNext();
        }

        if (SettingBeans.size() > 0)
            b = SettingBeans.get(0);
        // Make sure to close the cursor
        cursor.close();

        return b;
    }


    private SettingBean cursorToSettingBean(Cursor cursor) {
        SettingBean ob = new SettingBean();
        // The long id goes through a string to an int; Integer.parseInt throws
        // NumberFormatException if it ever exceeds the int range.
        ob.setId(Integer.parseInt(String.valueOf(cursor.getLong(0))));
        ob.setNotification(cursor.getInt(1));
        ob.setSound(cursor.getInt(2));
        ob.setSoundUri(cursor.getString(3));
        ob.setVibration(cursor.getInt(4));

        return ob;
    }


}
