package com.pelsavik.dicasdemulher.database;

/**
 * A column of a DBTable: its name and its SQLite type.
 */
public class DBColumn {
	private String name;
	private String type;

	public DBColumn(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
