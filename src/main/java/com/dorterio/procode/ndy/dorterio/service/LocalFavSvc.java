/*
 * Keeps favourite users in the FAVOURITE table as a user id plus a stored data string. After
 * open(), insert, getAll and findByUserId use the held database; delete fetches the writable
 * database itself. Rows become Favourite objects through cursorToFav, which reads columns by
 * position.
 */
package com.dorterio.procode.ndy.dorterio.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorterio.procode.ndy.dorterio.bean.Favourite;

import java.util.ArrayList;
import java.util.List;

public class LocalFavSvc {

	// Database fields
	private SQLiteDatabase database;
	private LocalDb dbHelper;
	/**
	 * Positions 0, 1 and 2 of this array are what cursorToFav reads, so the order must not change.
	 */
	private String[] allColumns = { LocalDb.FAV_ID,
			LocalDb.FAV_USER_ID, LocalDb.FAV_USER_DATA };

	public LocalFavSvc(Context context) {
		dbHelper = new LocalDb(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Favourite insert(Favourite bean) {
		Favourite fav = null;
		ContentValues values = new ContentValues();
		values.put(LocalDb.FAV_USER_ID, bean.getUserId());
		values.put(LocalDb.FAV_USER_DATA, bean.getUserData());

		// A duplicate user id hits the unique constraint, and SQLiteDatabase.insert then reports
		// -1 instead of throwing; no row has that id, so null is returned.
		long insertId = database.insert(LocalDb.TABLE_FAV, null,
				values);
		Cursor cursor = database.query(LocalDb.TABLE_FAV,
				allColumns, LocalDb.FAV_ID + " = " + insertId, null,
				null, null, null);
		if (cursor.moveToFirst())
			fav = cursorToFav(cursor);
		cursor.close();

		return fav;
	}

	/**
	 * Deletes the favourite row for the user id; since FAV_USER_ID is unique, at most one row
	 * goes.
	 */
	public void delete(String userId) {
		database = dbHelper.getWritableDatabase();
		database.delete(LocalDb.TABLE_FAV, LocalDb.FAV_USER_ID
				+ " = ?", new String[] { String.valueOf(userId) });
	}

	/**
	 * Returns every favourite, or an empty list when the table is empty, because isAfterLast is
	 * already true after moveToFirst on no rows.
	 */
	public List<Favourite> getAll() {
		List<Favourite> list = new ArrayList<Favourite>();

		Cursor cursor = database.query(LocalDb.TABLE_FAV,
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Favourite ob = cursorToFav(cursor);
			list.add(ob);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return list;
	}

	/**
	 * Returns the single matching favourite or null; SELECT * columns follow table order, the same
	 * order cursorToFav expects.
	 */
	public Favourite findByUserId(String userId) {
		Favourite h = null;
		String query = "SELECT * FROM "
				+ LocalDb.TABLE_FAV + " WHERE "
				+ LocalDb.FAV_USER_ID + "=?";
		Cursor c = database.rawQuery(query, new String[] { String.valueOf(userId) });


		if (c.moveToFirst()) {
			h = cursorToFav(c);
		}
		c.close();
		return h;
	}


	private Favourite cursorToFav(Cursor cursor) {
		Favourite ob = new Favourite();

		ob.setId(cursor.getInt(0));
		ob.setUserId(cursor.getString(1));
		ob.setUserData(cursor.getString(2));

		return ob;
	}
}
