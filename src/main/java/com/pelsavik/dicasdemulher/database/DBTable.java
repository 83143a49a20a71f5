package com.pelsavik.dicasdemulher.database;

/**
 * A table's name and columns. getColumnsName keeps the columns' order, which the *_COL_INDEX
 * constants of the subclasses follow.
 */
public class DBTable {
	private String name;
	private DBColumn[] columns;

	public DBTable(String name, DBColumn[] columns) {
		this.name = name;
		this.columns = columns;
	}

	public String getName() {
		return name;
	}

	public String[] getColumnsName() {
		String[] columnsName = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			columnsName[i] = columns[i].getName();
		}
		return columnsName;
	}

	public String getCreateCommandString() {
		StringBuilder command = new StringBuilder("CREATE TABLE " + name + " (");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				command.append(", ");
			}
			command.append(columns[i].getName()).append(" ").append(columns[i].getType());
		}
		return command.append(");").toString();
	}
}
