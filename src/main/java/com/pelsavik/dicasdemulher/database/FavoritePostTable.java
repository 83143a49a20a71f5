/*
 * Names the FavoritePost table and its seven columns for DBTable, and gives Database both the
 * column names used as ContentValues keys and the positions used to read cursor rows.
 */
package com.pelsavik.dicasdemulher.database;

public class FavoritePostTable extends DBTable {

	private static final String TABLE_NAME = "FavoritePost";
	/**
	 * Cursor reads use the *_INDEX constants, so this order must match them; inserts are keyed by
	 * name and do not depend on it.
	 */
	private static final DBColumn DB_COLUMNS[] = {
			new DBColumn("Id", "INTEGER"), new DBColumn("Title", "TEXT"),
			new DBColumn("PublishDate", "TEXT"),
			new DBColumn("Content", "TEXT"),
			new DBColumn("MainImageUrl", "TEXT"),
			new DBColumn("Link", "TEXT"), new DBColumn("Writer", "TEXT") };

	/**
	 * Each name must equal its entry in DB_COLUMNS; the version 1 upgrade also adds the column
	 * named by WRITER_COL.
	 */
	public static final String ID_COL = "Id";
	public static final String TITLE_COL = "Title";
	public static final String PUBLISH_DATE_COL = "PublishDate";
	public static final String CONTENT_COL = "Content";
	public static final String MAIN_IMAGE_URL_COL = "MainImageUrl";
	public static final String LINK_COL = "Link";
	public static final String WRITER_COL = "Writer";

	// indices
	public static final int ID_COL_INDEX = 0;
	public static final int TITLE_COL_INDEX = 1;
	public static final int PUBLISH_DATE_COL_INDEX = 2;
	public static final int CONTENT_COL_INDEX = 3;
	public static final int MAIN_IMAGE_URL_COL_INDEX = 4;
	public static final int LINK_COL_INDEX = 5;
	public static final int WRITER_COL_INDEX = 6;

	/* Constructor */
	public FavoritePostTable() {
		super(TABLE_NAME, DB_COLUMNS);
	}

}
