/*
 * Persists one set of profile search filters (status, negeri, school, an age range, job and a
 * checked flag) in PROFILE_SEARCH. create inserts a row with CHECKED at 0, update rewrites the row
 * whose _ID is 1, and getProfileSearch returns the first row or null when none exists. open() must
 * come before create, update and getProfileSearch; deleteAll fetches the database itself.
 */
package com.dorterio.procode.ndy.dorterio.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorterio.procode.ndy.dorterio.bean.ProfileSearch;

import java.util.ArrayList;
import java.util.List;

public class LocalSearchSvc {

    // Database fields
    private SQLiteDatabase database;
    private LocalDb dbHelper;

    /**
     * Order must stay as is, because cursorToBean reads these columns by position.
     */
    private String[] allColumns = {LocalDb.S_ID,
            LocalDb.S_STATUS, LocalDb.S_NEGERI, LocalDb.S_SCHOOL, LocalDb.S_AGE_1, LocalDb.S_AGE_2, LocalDb.S_JOB, LocalDb.S_CHECKED};

    public LocalSearchSvc(Context context) {
        dbHelper = new LocalDb(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Writes the bean's filters with CHECKED set to 0, ignoring the bean's own value, then reads
     * the stored row back by its new _ID.
     */
    public ProfileSearch create(ProfileSearch bean) {
        ProfileSearch b;
        ContentValues values = new ContentValues();
        values.put(LocalDb.S_STATUS, bean.getUserStatus());
        values.put(LocalDb.S_NEGERI, bean.getNegeri());
        values.put(LocalDb.S_SCHOOL, bean.getSchool());
        values.put(LocalDb.S_AGE_1, bean.getAge1());
        values.put(LocalDb.S_AGE_2, bean.getAge2());
        values.put(LocalDb.S_JOB, bean.getJob());
        values.put(LocalDb.S_CHECKED, 0);
        long insertId = database.insert(LocalDb.TABLE_SEARCH,
                null,
                values);
        Cursor cursor = database.query(LocalDb.TABLE_SEARCH,
                allColumns, LocalDb.S_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        b = cursorToBean(cursor);
        cursor.close();

        return b;

    }

    /**
     * Targets only _ID 1, the id of the first row ever inserted into the table, and returns that
     * row as now stored; unlike create it copies the bean's checked value.
     */
    public ProfileSearch update(ProfileSearch bean) {
        ContentValues data = new ContentValues();
        data.put(LocalDb.S_STATUS, bean.getUserStatus());
        data.put(LocalDb.S_NEGERI, bean.getNegeri());
        data.put(LocalDb.S_SCHOOL, bean.getSchool());
        data.put(LocalDb.S_AGE_1, bean.getAge1());
        data.put(LocalDb.S_AGE_2, bean.getAge2());
        data.put(LocalDb.S_JOB, bean.getJob());
        data.put(LocalDb.S_CHECKED, bean.getChecked());
        database.update(LocalDb.TABLE_SEARCH, data, LocalDb.S_ID
                + "=1", null);


        Cursor cursor = database.query(LocalDb.TABLE_SEARCH,
                allColumns, LocalDb.S_ID + " = 1", null,
                null, null, null);
        cursor.moveToFirst();
        ProfileSearch updatedProfileSearch = cursorToBean(cursor);
        cursor.close();

        return updatedProfileSearch;
    }


    public void deleteAll() {
        database = dbHelper.getWritableDatabase();
        database.delete(LocalDb.TABLE_SEARCH, null, null);
    }


    /**
     * Loads every row but returns only the first, so extra rows from repeated create calls are
     * ignored here.
     */
    public ProfileSearch getProfileSearch() {
        ProfileSearch b = null;
        List<ProfileSearch> ProfileSearchs = new ArrayList<ProfileSearch>();

        Cursor cursor = database.query(LocalDb.TABLE_SEARCH,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProfileSearch profileSearch = cursorToBean(cursor);
            ProfileSearchs.add(profileSearch);
            cursor.moveToNext();
        }

        if (ProfileSearchs.size() > 0)
            b = ProfileSearchs.get(0);
        // Make sure to close the cursor
        cursor.close();

        return b;
    }


    /**
     * Builds the bean from columns 1 to 7 by position and leaves its id unset.
     */
    private ProfileSearch cursorToBean(Cursor cursor) {
        ProfileSearch ob = new ProfileSearch();

        ob.setUserStatus(cursor.getString(1));
        ob.setNegeri(cursor.getString(2));
        ob.setSchool(cursor.getString(3));
        ob.setAge1(cursor.getInt(4));
        ob.setAge2(cursor.getInt(5));
        ob.setJob(cursor.getString(6));
        ob.setChecked(cursor.getInt(7));

        return ob;
    }


}
