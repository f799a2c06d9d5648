/*
 * Defines the table and column names and the creation SQL for the app's single SQLite file,
 * DorteRio.db, and opens it through SQLiteOpenHelper. The service classes each build their own
 * LocalDb and use these constants when they insert, query and delete. onCreate runs the six create
 * statements when the file does not yet exist; onUpgrade drops those tables and rebuilds them
 * empty when DATABASE_VERSION is raised.
 */
package com.dorterio.procode.ndy.dorterio.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocalDb extends SQLiteOpenHelper {

    // SQLite

    public static final String TABLE_USER = "USER";
    /**
     * TABLE_MS is the same string as MS_MESSAGE, so MESSAGE names the table or the column
     * depending on where it appears in SQL.
     */
    public static final String TABLE_FAV = "FAVOURITE";
    public static final String TABLE_MS = "MESSAGE";
    public static final String TABLE_BLOCK = "BLOCKLIST";
    public static final String TABLE_SETTING = "SETTING";
    public static final String TABLE_SEARCH = "PROFILE_SEARCH";


    /**
     * Several tables reuse the names _ID and U_ID; each constant group below belongs to one table.
     */
    public static final String COLUMN_ID = "_ID";
    public static final String COLUMN_USER_ID = "USERID";
    public static final String COLUMN_USER_STATUS = "STATUS";
    public static final String COLUMN_USER_SEX = "SEX";
    public static final String COLUMN_PROFILE_JSON_DATA = "PROFILE_JSON_DATA";
    public static final String COLUMN_U_ID = "U_ID";

    public static final String FAV_ID = "_ID";
    public static final String FAV_USER_ID = "USER_ID";
    public static final String FAV_USER_DATA = "USER_DATA";

    /**
     * LocalMessageSvc.getLastMessageFromAll writes MESSAGE, _ID and CHAT_WITH into its SQL
     * directly, so renaming these constants does not change that query.
     */
    public static final String MS_ID = "_ID";
    public static final String MS_CHAT_WITH = "CHAT_WITH";
    public static final String MS_MESSAGE = "MESSAGE";
    public static final String MS_FROM_ME = "FROM_ME";
    public static final String MS_CREATED = "CREATED";
    public static final String MS_READ = "READ";
    public static final String MS_RECEIVER_NAME = "RECEIVER_NAME";


    public static final String BL_ID = "_ID";
    public static final String BL_U_ID = "U_ID";
    public static final String BL_PUSH_ID = "PUSH_ID";

    public static final String ST_ID = "_ID";
    public static final String ST_NOTIFICATION = "NOTIFICATION";
    public static final String ST_SOUND = "SOUND";
    public static final String ST_SOUND_URI = "SOUND_URI";
    public static final String ST_VIBRATION = "VIBRATION";

    public static final String S_ID = "_ID";
    public static final String S_STATUS = "STATUS";
    public static final String S_NEGERI = "NEGERI";
    public static final String S_SCHOOL = "SCHOOL";
    public static final String S_AGE_1 = "AGE1";
    public static final String S_AGE_2 = "AGE2";
    public static final String S_JOB = "JOB";
    public static final String S_CHECKED = "CHECKED";


    private static final String DATABASE_NAME = "DorteRio.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes all
     * stored data.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE_USER = "create table "
            + TABLE_USER
            + "("
            + COLUMN_ID
            + " INTEGER primary key autoincrement, "
            + COLUMN_USER_ID
            + " text not null,"
            + COLUMN_USER_STATUS
            + " text,"
            + COLUMN_USER_SEX
            + " text,"
            + COLUMN_PROFILE_JSON_DATA
            + " text,"
            + COLUMN_U_ID
            + " text"
            + ");";

    /**
     * FAV_USER_ID is unique, so SQLite rejects a second favourite with the same user id; no other
     * table here has a unique column besides its _ID.
     */
    private static final String DATABASE_CREATE_FAV = "create table "
            + TABLE_FAV
            + "("
            + FAV_ID
            + " INTEGER primary key autoincrement, "
            + FAV_USER_ID
            + " text unique,"
            + FAV_USER_DATA
            + " text"
            + ");";

    /**
     * MS_CREATED is declared long, which SQLite gives numeric affinity, so whole-number values are
     * stored as integers; READ is written as 0 on insert and 1 once marked read.
     */
    private static final String DATABASE_CREATE_MS = "create table "
            + TABLE_MS
            + "("
            + MS_ID
            + " INTEGER primary key autoincrement, "
            + MS_CHAT_WITH
            + " text ,"
            + MS_MESSAGE
            + " text,"
            + MS_FROM_ME
            + " integer,"
            + MS_CREATED
            + " long,"
            + MS_READ
            + " integer,"
            + MS_RECEIVER_NAME
            + " text"
            + ");";


    /**
     * No column besides _ID is constrained, so rows may repeat or hold nulls.
     */
    private static final String DATABASE_CREATE_BL = "create table "
            + TABLE_BLOCK
            + "("
            + BL_ID
            + " INTEGER primary key autoincrement, "
            + BL_U_ID
            + " text, "
            + BL_PUSH_ID
            + " text "
            + ");";


    /**
     * SETTING and PROFILE_SEARCH are each treated by their services as a single row, updated at
     * _ID 1.
     */
    private static final String DATABASE_CREATE_ST = "create table "
            + TABLE_SETTING
            + "("
            + ST_ID
            + " INTEGER primary key autoincrement, "
            + ST_NOTIFICATION
            + " integer, "
            + ST_SOUND
            + " integer, "
            + ST_SOUND_URI
            + " text, "
            + ST_VIBRATION
            + " integer "
            + ");";


    private static final String DATABASE_CREATE_SEARCH = "create table "
            + TABLE_SEARCH
            + "("
            + S_ID
            + " INTEGER primary key autoincrement, "
            + S_STATUS
            + " text, "
            + S_NEGERI
            + " text, "
            + S_SCHOOL
            + " text, "
            + S_AGE_1
            + " integer, "
            + S_AGE_2
            + " integer, "
            + S_JOB
            + " text, "
            + S_CHECKED
            + " integer "
            + ");";

    /**
     * Opening is lazy: the file is only created or upgraded when a service calls
     * getWritableDatabase.
     */
    public LocalDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once when the file is first created; the six statements execute in order, and a failing
     * one throws so the helper rolls the creation back.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_USER);
        database.execSQL(DATABASE_CREATE_FAV);
        database.execSQL(DATABASE_CREATE_MS);
        database.execSQL(DATABASE_CREATE_BL);
        database.execSQL(DATABASE_CREATE_ST);
        database.execSQL(DATABASE_CREATE_SEARCH);
    }

    /**
     * Drops every table and reruns the create statements when DATABASE_VERSION rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(LocalDb.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // A table added to onCreate must be added to this list too, or rerunning its create
        // statement finds it still present and fails.
        for (String table : new String[]{TABLE_USER, TABLE_FAV, TABLE_MS, TABLE_BLOCK, TABLE_SETTING, TABLE_SEARCH})
            db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

}
