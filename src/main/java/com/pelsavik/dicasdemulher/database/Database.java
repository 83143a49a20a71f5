/*
 * Stores app data in a local SQLite file through three table descriptors: favourite posts copied
 * field by field from BlogPost, read-post ids with the time each was first marked read, and device
 * tokens. onCreate builds all three tables from each descriptor's create statement, and onUpgrade
 * walks the schema forward one version at a time. Queries name columns through the descriptors but
 * read cursor values by fixed index constants, so each descriptor's column order and its constants
 * must agree. Token rows take their Id from a shared-preferences counter rather than from SQLite.
 */
package com.pelsavik.dicasdemulher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsavik.dicasdemulher.basicas.BlogPost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Single helper for the favourite, read-post and device-token tables, shared process-wide through
 * getInstance. The main thread and worker threads both use it, and a write closes the database, so
 * its methods run one at a time.
 */
public class Database extends SQLiteOpenHelper {

	/**
	 * Created lazily by getInstance; every caller then shares this one helper and its table
	 * descriptors.
	 */
	private static Database instance = null;
	private FavoritePostTable favoritePostTable = new FavoritePostTable();
	private ReadPostTable readPostTable = new ReadPostTable();
	private DeviceTokenTable deviceTokenTable = new DeviceTokenTable();
	/**
	 * Kept for the shared-preferences counter that DeviceTokenTable uses to number token rows.
	 */
	private Context context;

	private static final String DATABASE_NAME = "database.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions, so each
	 * step needs its own case in upgradeFromVersion.
	 */
	private static final int DATABASE_VERSION = 2;

	private Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	public static Database getInstance(Context context) {
		if (instance == null) {
			instance = new Database(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is new, so it builds the current schema directly,
		// writer column included, and no upgrade step runs afterwards.
		db.execSQL(this.favoritePostTable.getCreateCommandString());
		db.execSQL(this.readPostTable.getCreateCommandString());
		db.execSQL(deviceTokenTable.getCreateCommandString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies each step from oldVersion up to newVersion minus one in order; going from 1 to 2
		// runs only step 1, which adds the writer column.
		for (int i = oldVersion; i < newVersion; i++) {
			upgradeFromVersion(db, i);
		}
	}

	private void upgradeFromVersion(SQLiteDatabase db, int version) {
		// Versions with no case here pass through with no schema change.
		switch (version) {
		case 1:
			this.addWriterColumInFavoritePost(db);
			break;
		}
	}

	private void addWriterColumInFavoritePost(SQLiteDatabase db) {
		// SQLite's ADD COLUMN leaves the writer empty (null) on favourites saved before the
		// upgrade.
		String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT;",
				favoritePostTable.getName(), FavoritePostTable.WRITER_COL);
		db.execSQL(sql);
	}

	// FAVORITE POSTS REGION BEGIN

	public synchronized void insertFavoritePost(BlogPost favoritePost) {
		// A null post is ignored rather than inserted as an empty row.
		if (favoritePost != null) {
			ContentValues values = new ContentValues();
			values.put(FavoritePostTable.ID_COL, favoritePost.getId());
			values.put(FavoritePostTable.TITLE_COL, favoritePost.getTitle());
			values.put(FavoritePostTable.CONTENT_COL, favoritePost.getContent());
			values.put(FavoritePostTable.LINK_COL, favoritePost.getLink());
			values.put(FavoritePostTable.MAIN_IMAGE_URL_COL,
					favoritePost.getMainImage());
			values.put(FavoritePostTable.PUBLISH_DATE_COL,
					favoritePost.getPublishDateString());
			values.put(FavoritePostTable.WRITER_COL, favoritePost.getWriter());
			// The connection is closed after the insert, so the next call to getWritableDatabase
			// opens it again.
			SQLiteDatabase db = super.getWritableDatabase();
			db.insert(favoritePostTable.getName(), null, values);
			db.close();
		}
	}

	public synchronized void deleteFavoritePostById(int identifier) {
		SQLiteDatabase db = super.getWritableDatabase();
		// The id is bound as text; the column's integer affinity makes SQLite compare it as a
		// number, so "5" matches Id 5.
		db.delete(favoritePostTable.getName(), FavoritePostTable.ID_COL
				+ " = ?", new String[] { identifier + "" });
		db.close();
	}

	public synchronized ArrayList<BlogPost> getAllFavoritePost() {

		ArrayList<BlogPost> returnValue = new ArrayList<BlogPost>();

		SQLiteDatabase db = super.getWritableDatabase();
		// Columns come back in descriptor order, which the *_COL_INDEX constants rely on; with no
		// selection every favourite is returned, in no guaranteed order.
		Cursor cursor = db.query(favoritePostTable.getName(),
				favoritePostTable.getColumnsName(), null, null, null, null,
				null);
		// A row whose setters throw ParseException is logged and skipped, so the list can be
		// shorter than the table.
		while (cursor.moveToNext()) {
			try {
				BlogPost blogPostTemp = new BlogPost();
				blogPostTemp.setId(cursor.getInt(FavoritePostTable.ID_COL_INDEX));
				blogPostTemp.setTitle(cursor
						.getString(FavoritePostTable.TITLE_COL_INDEX));
				blogPostTemp.setContent(cursor
						.getString(FavoritePostTable.CONTENT_COL_INDEX));
				blogPostTemp.setLink(cursor
						.getString(FavoritePostTable.LINK_COL_INDEX));
				blogPostTemp.setMainImage(cursor
						.getString(FavoritePostTable.MAIN_IMAGE_URL_COL_INDEX));
				blogPostTemp.setPublishDateString(cursor
						.getString(FavoritePostTable.PUBLISH_DATE_COL_INDEX));
				blogPostTemp.setWriter(cursor
						.getString(FavoritePostTable.WRITER_COL_INDEX));
				returnValue.add(blogPostTemp);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		return returnValue;
	}

	public synchronized ArrayList<BlogPost> getAllFavoritePostByTitle(String title) {

		ArrayList<BlogPost> returnValue = new ArrayList<BlogPost>();

		SQLiteDatabase db = super.getWritableDatabase();
		// The title is wrapped in % wildcards, so any title containing it matches; for example
		// "bolo" matches "Receita de bolo". A null title turns into the pattern "%null%".
		Cursor cursor = db.query(favoritePostTable.getName(),
				favoritePostTable.getColumnsName(),
				FavoritePostTable.TITLE_COL + " LIKE ?",
				new String[] { "%" + title + "%" }, null, null, null);
		while (cursor.moveToNext()) {
			try {
				BlogPost blogPostTemp = new BlogPost();
				blogPostTemp.setId(cursor.getInt(FavoritePostTable.ID_COL_INDEX));
				blogPostTemp.setTitle(cursor
						.getString(FavoritePostTable.TITLE_COL_INDEX));
				blogPostTemp.setContent(cursor
						.getString(FavoritePostTable.CONTENT_COL_INDEX));
				blogPostTemp.setLink(cursor
						.getString(FavoritePostTable.LINK_COL_INDEX));
				blogPostTemp.setMainImage(cursor
						.getString(FavoritePostTable.MAIN_IMAGE_URL_COL_INDEX));
				blogPostTemp.setPublishDateString(cursor
						.getString(FavoritePostTable.PUBLISH_DATE_COL_INDEX));
				blogPostTemp.setWriter(cursor
						.getString(FavoritePostTable.WRITER_COL_INDEX));
				returnValue.add(blogPostTemp);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		return returnValue;
	}

	public synchronized boolean isFavoriteByPostIdentifier(int identifier) {
		SQLiteDatabase db = super.getWritableDatabase();
		// The identifier is an int, so the concatenated clause is always a plain number; any
		// matching row makes the result true.
		Cursor cursor = db.query(favoritePostTable.getName(),
				favoritePostTable.getColumnsName(), FavoritePostTable.ID_COL
						+ " = " + identifier, null, null, null, null);
		int rowsCount = cursor.getCount();
		cursor.close();
		return rowsCount > 0;
	}

	// FAVORITE POSTS REGION END

	// POST READED REGION BEGIN

	public synchronized void addReadPostByIdentifier(int identifier) {
		SQLiteDatabase db = super.getWritableDatabase();
		// Checks for an existing row first, so each post id is stored once and keeps the time it
		// was first read.
		Cursor cursor = db.query(readPostTable.getName(),
				readPostTable.getColumnsName(), ReadPostTable.ID_COL + " = "
						+ identifier, null, null, null, null);
		if (cursor.getCount() == 0) {
			// This pattern must stay the same as the one in wasReadRecentlyByIdentifier, because
			// the two strings are compared as text in SQL.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mmZ");
			Calendar cal = Calendar.getInstance();
			String todayFormatDate = dateFormat.format(cal.getTime());

			ContentValues values = new ContentValues();
			values.put(ReadPostTable.ID_COL, identifier);
			values.put(ReadPostTable.PUBLISH_DATE_COL, todayFormatDate);

			db.insert(readPostTable.getName(), null, values);
		}
		cursor.close();
	}

	public synchronized void deleteReadPostByIdentifier(int identifier) {
		SQLiteDatabase db = super.getWritableDatabase();
		db.delete(readPostTable.getName(), ReadPostTable.ID_COL + " = ?",
				new String[] { identifier + "" });
		db.close();
	}

	public synchronized boolean wasReadRecentlyByIdentifier(int identifier) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mmZ");
		Calendar todayCalendar = Calendar.getInstance();
		// 720 hours is 30 days, so the limit is the current time minus 30 days.
		todayCalendar.add(Calendar.HOUR_OF_DAY, -720);
		String limitDateFormat = dateFormat.format(todayCalendar.getTime());

		SQLiteDatabase db = super.getWritableDatabase();
		// The > test compares TEXT values, so it follows time order only while both strings share
		// the same pattern and zone offset.
		Cursor cursor = db.query(readPostTable.getName(),
				readPostTable.getColumnsName(), ReadPostTable.PUBLISH_DATE_COL
						+ " > '" + limitDateFormat + "' AND "
						+ ReadPostTable.ID_COL + " = " + identifier, null,
				null, null, null);
		int resultRowsCount = cursor.getCount();
		cursor.close();

		// addReadPostByIdentifier stores at most one row per id, so a match gives a count of
		// exactly 1.
		return resultRowsCount == 1;
	}

	// POST READED REGION END

	// DEVICE TOKEN REGION BEGIN

	public synchronized void addDeviceToken(String token) {
		// Null or empty tokens are ignored.
		if (token != null && token.length() > 0) {
			SQLiteDatabase db = super.getWritableDatabase();
			Cursor cursor = db.query(deviceTokenTable.getName(),
					deviceTokenTable.getColumnsName(), DeviceTokenTable.REG_ID_COL+" LIKE ?", new String[] { token }, null,
					null, null, null);
			if (cursor.getCount() == 0) {
				// The Id comes from the preference counter, which starts at 1. The counter is
				// advanced only after the insert, so the next new token gets the next number.
				int lastDeviceTokenId = DeviceTokenTable.getLastInsertId(context);
				ContentValues values = new ContentValues();
				values.put(DeviceTokenTable.ID_COL, lastDeviceTokenId);
				values.put(DeviceTokenTable.REG_ID_COL, token);
				db.insert(deviceTokenTable.getName(), null, values);
				db.close();
				DeviceTokenTable.updateLastInsertId(context);
			}
			cursor.close();
		}
	}

	public synchronized void deleteDeviceToken(String token) {
		SQLiteDatabase db = super.getWritableDatabase();
		db.delete(deviceTokenTable.getName(), DeviceTokenTable.REG_ID_COL
				+ " LIKE ?", new String[] { token + "" });
		db.close();
	}

	public synchronized String getMostRecentToken() {
		SQLiteDatabase db = super.getWritableDatabase();
		Cursor cursor = db.query(deviceTokenTable.getName(),
				deviceTokenTable.getColumnsName(), null, null, null, null,
				DeviceTokenTable.ID_COL + " DESC", "1");
		String mostRecentToken = "";
		if (cursor.moveToNext()) {
			mostRecentToken = cursor
					.getString(DeviceTokenTable.REG_ID_COL_INDEX);
		}
		cursor.close();
		return mostRecentToken;
	}

	public synchronized ArrayList<String> getOldTokens() {
		// The counter has already been advanced past the newest token, so subtracting one gives
		// that token's Id. For example, a counter of 4 means the newest row has Id 3, and rows 1
		// and 2 are returned. Before any token is added the counter is 1, giving 0, so every row
		// matches.
		int lastIdentifier = DeviceTokenTable.getLastInsertId(context)-1;
		SQLiteDatabase db = super.getWritableDatabase();
		Cursor cursor = db.query(deviceTokenTable.getName(),
				deviceTokenTable.getColumnsName(), DeviceTokenTable.ID_COL+" != "+lastIdentifier, null, null,
				null, null, null);
		ArrayList<String> tokens = new ArrayList<String>();
		while (cursor.moveToNext()) {
			tokens.add(cursor.getString(DeviceTokenTable.REG_ID_COL_INDEX));
		}
		cursor.close();
		return tokens;
	}

}
