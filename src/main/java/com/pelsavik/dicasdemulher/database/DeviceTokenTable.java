/*
 * Describes the DeviceToken table and keeps, in the "user_prefs" preferences, the counter Database
 * uses as the next token row Id: read by getLastInsertId before an insert, then advanced by
 * updateLastInsertId.
 */
package com.pelsavik.dicasdemulher.database;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceTokenTable extends DBTable {

	private static final String TABLE_NAME = "DeviceToken";
	/**
	 * Array order sets the positions given by the index constants below.
	 */
	private static final DBColumn DB_COLUMNS[] = {
			new DBColumn("Id", "INTEGER"), new DBColumn("RegId", "TEXT") };

	public static final String ID_COL = "Id";
	public static final String REG_ID_COL = "RegId";

	// indices
	public static final int ID_COL_INDEX = 0;
	public static final int REG_ID_COL_INDEX = 1;

	private static final String LAST_INSERT_ID_KEY = "last_identifier";

	/* Constructor */
	public DeviceTokenTable() {
		super(TABLE_NAME, DB_COLUMNS);
	}

	public static int getLastInsertId(Context appContext) {
		SharedPreferences prefs = appContext.getSharedPreferences("user_prefs",
				Context.MODE_PRIVATE);
		// Defaults to 1 when nothing is stored yet, so the first token gets Id 1.
		return prefs.getInt(LAST_INSERT_ID_KEY, 1);
	}

	public static void updateLastInsertId(Context appContext) {
		SharedPreferences prefs = appContext.getSharedPreferences("user_prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		int lastInsertId = getLastInsertId(appContext) + 1;
		editor.putInt(LAST_INSERT_ID_KEY, lastInsertId);
		// commit writes synchronously, so the next getLastInsertId already sees the new value.
		editor.commit();
	}

}
