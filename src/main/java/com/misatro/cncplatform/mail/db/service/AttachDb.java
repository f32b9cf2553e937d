/*
 * Stores and reads mail attachment records in the Attach table of the shared mail database, each
 * row holding a message id, file name, size and path as text. getQueryForCreateTable gives
 * MailDbHelper.onCreate the table schema. getAttachList turns one message's rows into AttachDbBean
 * objects through cursorToBean, insertAttachData writes a list of beans, and deleteAttachDbTable
 * removes every row. Each method opens its own database handle and closes it in its finally block.
 */
package com.misatro.cncplatform.mail.db.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.misatro.cncplatform.mail.db.MailDbHelper;
import com.misatro.cncplatform.mail.db.data.AttachDbBean;

import java.util.ArrayList;

/**
 * 메일 모듈 첨부파일 DB
 *
 */
public class AttachDb extends MailDbHelper {

	private static final String TAG = "AttachDb";

	/* Table 이름 */
	public static final String TABLE_NAME = "Attach";

	/* 컬럼명: 메일 아이디, 첨부파일 이름, 첨부파일 크기, 첨부파일 경로 */
	public static final String FIELD_ATTACH_ID = "attachMessageId";
	public static final String FIELD_ATTACH_FILE_NAME = "attachFileName";
	public static final String FIELD_ATTACH_FILE_SIZE = "attachFileSize";
	public static final String FIELD_ATTACH_FILE_PATH = "attachFilePath";

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public AttachDb(Context context) {
		super(context);
	}
	
	/**
	 * 테이블 생성
	 * @return
	 */
	// 테이블 생성 쿼리문을 반환
	public static final String getQueryForCreateTable() {
		// The file path is the primary key, so two attachments with the same path cannot both be
		// stored, even under different message ids, while one message id may have many rows.
		return "CREATE TABLE " + TABLE_NAME + "("
				+ FIELD_ATTACH_ID + " TEXT, "
				+ FIELD_ATTACH_FILE_NAME	+ " TEXT, "
				+ FIELD_ATTACH_FILE_SIZE 	+ " TEXT, "
				+ FIELD_ATTACH_FILE_PATH 	+ " TEXT PRIMARY KEY"
				+ ")";
	}
	
	/**
	 * 메일 아이디로 메일 첨부파일 목록 가져오기
	 * @param messageId 메일 아이디
	 * @return
	 */
	public ArrayList<AttachDbBean> getAttachList(String messageId) {
		
		// The list is created first inside the try, so a failure partway through the read returns
		// the rows read so far instead of null.
		ArrayList<AttachDbBean> attachList = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			attachList = new ArrayList<AttachDbBean>();
			db = getReadableDatabase();
	
			db.beginTransaction();
		
			c = db.query(TABLE_NAME, new String[] { FIELD_ATTACH_ID,
					FIELD_ATTACH_FILE_NAME, FIELD_ATTACH_FILE_SIZE, FIELD_ATTACH_FILE_PATH},
					FIELD_ATTACH_ID + " = ? ", new String[] { messageId }, null,
					null, null, null);
			
			// With no matching rows, moveToFirst leaves the cursor after the last row, so the loop
			// is skipped and an empty list is returned.
			c.moveToFirst();
			
			while (!c.isAfterLast()) {
				AttachDbBean data = cursorToBean(c);
				attachList.add(data);
				c.moveToNext();
			}
	
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (db != null) {
				if (c != null) c.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}
	
		return attachList;
	}
	
	/**
	 * 첨부파일 정보 리스트를 DB에 Insert
	 * @param attachdbbean
	 */
	public void insertAttachData(ArrayList<AttachDbBean> attachdbbean) {
		SQLiteDatabase db = null;

		try {
			db = getWritableDatabase();
	
			db.beginTransaction();
			
			// DB Insert
			for(int i=0; i < attachdbbean.size(); i++){
				ContentValues values = new ContentValues();
				values.put(FIELD_ATTACH_ID, attachdbbean.get(i).getAttachMessageId());
				values.put(FIELD_ATTACH_FILE_NAME, attachdbbean.get(i).getAttachFileName());
				values.put(FIELD_ATTACH_FILE_SIZE, attachdbbean.get(i).getAttachFileSize());
				values.put(FIELD_ATTACH_FILE_PATH, attachdbbean.get(i).getAttachFilePath());
				// With CONFLICT_IGNORE, a bean whose path is already stored is skipped; retVal is
				// then -1, otherwise the new row id.
				long retVal = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
				Log.i(TAG, "RetValue : " + retVal);
			}
		
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			if (db != null) {
				// Because success is marked in finally, every insert made before an exception is
				// committed and kept.
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * DB 테이블 비우기
	 */
	public void deleteAttachDbTable() {
		SQLiteDatabase db = null;
	
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			
			db.execSQL("DELETE FROM " + TABLE_NAME);
			// Success is marked only after the delete runs, so a failed delete is rolled back by
			// endTransaction.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			db.endTransaction();
			db.close();
		}
		
	}

	/**
	 * Helper method : cursor to bean
	 * @param cursor
	 * @return
	 */
	public static AttachDbBean cursorToBean(Cursor cursor) {
		// Columns are looked up by name, so the cursor must carry all four attachment columns.
		AttachDbBean attachdbbean = new AttachDbBean();
		
		attachdbbean.setAttachMessageId(cursor.getString(cursor.getColumnIndex(AttachDb.FIELD_ATTACH_ID))); //메일 아이디
		attachdbbean.setAttachFileName(cursor.getString(cursor.getColumnIndex(AttachDb.FIELD_ATTACH_FILE_NAME))); //첨부파일 이름 
		attachdbbean.setAttachFileSize(cursor.getString(cursor.getColumnIndex(AttachDb.FIELD_ATTACH_FILE_SIZE))); //첨부파일 크기
		attachdbbean.setAttachFilePath(cursor.getString(cursor.getColumnIndex(AttachDb.FIELD_ATTACH_FILE_PATH))); //첨부파일 경로
		
		return attachdbbean;
	}
}
