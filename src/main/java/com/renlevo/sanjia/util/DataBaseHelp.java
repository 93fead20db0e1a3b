/*
 * Wraps one writable SQLite database named "smrecord" and turns rows of its smrecord table into
 * SMRecord objects, adds rows and clears the table. Callers get it through DataBaseContext, which
 * builds a replacement once close() has closed the database.
 */
package com.renlevo.sanjia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tv.raldalia.m.bean.SMRecord;

public class DataBaseHelp {

	private static int DB_VERSION=1;  
	private static String DB_NAME="smrecord";  
	private SqliteHelp sqliteHelp;
	private SQLiteDatabase db; 
	
	public DataBaseHelp(Context context){
		 sqliteHelp = new SqliteHelp(context,DB_NAME,null,DB_VERSION);
		 sqliteHelp.close();
		 db = sqliteHelp.getWritableDatabase();	
	}
	
	public SQLiteDatabase getDB(){
		 return db;
	}
	
	public void close(){
		db.close();
		sqliteHelp.close();
	}
	
	//获取数据表中数据
	public List<SMRecord> selectSMRecord(){
		List<SMRecord> mList = new ArrayList<SMRecord>();
    	// Rows come newest id first, and columns are read by position as id, url and time, so the
    	// table's column order matters.
    	Cursor cursor = db.query("smrecord", null, null, null, null, null, "id desc");
		cursor.moveToFirst();
		// An empty table gives an empty list, and the first row with a null id ends the reading
		// early.
		while(!cursor.isAfterLast() && (cursor.getString(0) != null))
		{
			SMRecord smRecord = new SMRecord();
			smRecord.setId(cursor.getString(0));
			smRecord.setUrl(cursor.getString(1));
			smRecord.setTime(cursor.getString(2));
			cursor.moveToNext();
			mList.add(smRecord);
		}
		cursor.close();
    	return mList;
	}
	
	//增加
	public long insertSMRecord(SMRecord smRecord){
		ContentValues cv = new ContentValues();
		// Only url and time are written, and the record's own id is not used. The call returns the
		// new row id, or -1 on error.
		cv.put("url", smRecord.getUrl());
		cv.put("time", smRecord.getTime());

		return db.insert("smrecord", null, cv);
	}
	
	//删除
	public long deleteSMRecord(){
		// With no where clause, every row is removed and the count of removed rows is returned.
		return db.delete("smrecord", null, null);
	}
	
     
}
