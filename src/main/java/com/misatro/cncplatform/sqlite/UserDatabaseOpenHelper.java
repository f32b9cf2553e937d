/*
 * Creates the userList table, with memberSeq, userId and info columns, on first open and rebuilds
 * it when the schema version rises.
 */
package com.misatro.cncplatform.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseOpenHelper extends SQLiteOpenHelper {

	public UserDatabaseOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table userList (memberSeq integer primary key autoincrement, userId text, info text);");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade drops every stored user row before onCreate recreates the table empty.
		db.execSQL("drop table if exists userList");

		onCreate(db);
	}

}
