/*
 * Creates the deptList table the first time the database is opened and rebuilds it when the schema
 * version passed to the constructor rises.
 */
package com.misatro.cncplatform.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeptDatabaseOpenHelper extends SQLiteOpenHelper{

	public DeptDatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table deptList (division integer primary key autoincrement, info text);");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// An upgrade discards every stored row, since the table is dropped and onCreate recreates
		// it empty.
		db.execSQL("drop table if exists deptList");
		
		onCreate(db);
	}

}
