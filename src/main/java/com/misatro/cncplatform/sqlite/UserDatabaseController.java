/*
 * Keeps user entries in a local SQLite table through UserDatabaseOpenHelper, keyed by memberSeq
 * with a text info column. Every method opens the database from the helper, runs one statement and
 * closes it, so calls need no setup and can come in any order. selectAll returns every info value,
 * while select looks one up by key.
 */
package com.misatro.cncplatform.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class UserDatabaseController {
	UserDatabaseOpenHelper helper;
	SQLiteDatabase db;

	public UserDatabaseController(Context context) {
		helper = new UserDatabaseOpenHelper(context, "userList.db", null, 1);
	}

	public void insert(int memberSeq, String info) 
	{
		db = helper.getWritableDatabase();

		ContentValues cv;

		cv = new ContentValues();
		// memberSeq comes from the caller, so a key that already exists makes the insert fail and
		// return -1 instead of overwriting; the userId column is never written here.
		cv.put("memberSeq", memberSeq);
		cv.put("info", info);

		db.insert("userList", null, cv);

		db.close();

	}

	public void update(int memberSeq, String info) 
	{
		db = helper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("info", info);

		db.update("userList", cv, "memberSeq=?",
				new String[] { String.valueOf(memberSeq) });

		db.close();
	}

	public void delete(int memberSeq) 
	{
		db = helper.getWritableDatabase();

		db.delete("userList", "memberSeq=?", new String[] { String.valueOf(memberSeq) });
		
		// Logged after the delete whether or not a row matched.
		Log.i("db", memberSeq+"정상적으로 삭제 되었습니다.");
		
		db.close();

	}

	public ArrayList<String> selectAll() 
	{
		db = helper.getReadableDatabase();

		Cursor cursor = db.query("userList", null, null, null, null, null, null);

		ArrayList<String> userDataList = new ArrayList<String>();

		while (cursor.moveToNext()) {
			userDataList.add(cursor.getString(cursor.getColumnIndex("info")));
		}

		db.close();
		cursor.close();
		return userDataList;

	}
	
	/**
	 * Returns null when no row has this memberSeq; otherwise the first column of the first row,
	 * which is the info text.
	 */
	public String select(int memberSeq){
		
		String sql = "select info from userList where memberSeq = "+memberSeq+";";
		db = helper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(sql, null);
		
		
		String result = null;
		
		if(cursor.moveToFirst()){
			result = cursor.getString(0);
		}
		
		db.close();
		cursor.close();
		return result;
	}

}
