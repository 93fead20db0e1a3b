/*
 * Creates the smrecord table the first time the database is opened: SQLite assigns id, and url and
 * time are stored as text.
 */
package com.renlevo.sanjia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 扫描记录表，DataBaseHelp 按列的位置读取：id, url, time
 */
public class SqliteHelp extends SQLiteOpenHelper {

	public SqliteHelp(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table smrecord (id integer primary key autoincrement, url text, time text)");
	}

	/**
	 * A version change does nothing here, so the existing table stays as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
