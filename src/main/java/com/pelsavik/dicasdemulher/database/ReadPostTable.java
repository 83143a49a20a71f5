/*
 * Names the ReadPost table, which has an Id and a text timestamp; Database keeps one row per read
 * post with the time it was first marked read.
 */
package com.pelsavik.dicasdemulher.database;

public class ReadPostTable extends DBTable {

	private static final String TABLE_NAME = "ReadPost";
	/**
	 * Order must match the two index constants below.
	 */
	private static final DBColumn DB_COLUMNS[] = {
			new DBColumn("Id", "INTEGER"), new DBColumn("PublishDate", "TEXT") };

	public static final String ID_COL = "Id";
	public static final String PUBLISH_DATE_COL = "PublishDate";

	// indices
	public static final int ID_COL_INDEX = 0;
	public static final int PUBLISH_DATE_COL_INDEX = 1;

	/* Constructor */
	public ReadPostTable() {
		super(TABLE_NAME, DB_COLUMNS);
	}

}
