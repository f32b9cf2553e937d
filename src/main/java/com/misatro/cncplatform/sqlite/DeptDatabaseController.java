/*
 * Stores department entries in a local SQLite table through DeptDatabaseOpenHelper, keyed by an
 * integer division with one text info column. Each method opens the database from the helper, runs
 * one insert, update, delete or full read, and closes it again, so the shared db field only holds
 * the handle opened most recently.
 */
package com.misatro.cncplatform.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DeptDatabaseController {

	DeptDatabaseOpenHelper helper;
	/**
	 * Reassigned by every method and closed before the method returns; nothing stays open between
	 * calls.
	 */
	SQLiteDatabase db;
	
	public DeptDatabaseController(Context context){
		helper = new DeptDatabaseOpenHelper(context, "deptList.db", null, 1);
	}
	
	public void insert(int division, String info)
	{
		db = helper.getWritableDatabase();
		
		ContentValues cv;
		
		cv = new ContentValues();
		cv.put("division", division);
		cv.put("info", info);
		
		db.insert("deptList", null, cv);
		
		db.close();
		
	}
	
	public void update(int division, String info){
		db = helper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("info", info);
		
		// Rows are matched on the primary key, so at most one row changes, and an unknown division
		// changes nothing.
		db.update("deptList", cv, "division=?", new String[]{String.valueOf(division)});
		
		db.close();
	}
	
	public void delete(int division){
		db = helper.getWritableDatabase();
		
		db.delete("deptList", "division=?", new String[]{String.valueOf(division)});
		
		db.close();
	}
	
	public ArrayList<String> selectAll(){
		db = helper.getReadableDatabase();
		
		Cursor cursor = db.query("deptList", null, null, null, null, null, null);
		
		ArrayList<String> deptDataList = new ArrayList<String>();
		
		while(cursor.moveToNext()){
			// Only the info column is collected, in query order; division values are dropped, so
			// the list cannot be mapped back to keys.
			deptDataList.add(cursor.getString(cursor.getColumnIndex("info")));			
		}
		
		db.close();
		cursor.close();
		return deptDataList;
		
	}
	
}
