/*
 * Stores and reads mail rows in one SQLite table named Mail, through the database helper this
 * class extends. Each instance method opens the database, does its work inside a transaction, and
 * in a finally block ends the transaction and closes the database, so no connection is held
 * between calls. The three list queries select all sixteen columns ordered by mailSeq descending
 * and turn each row into a MailDbBean through the static cursorToBean. The FIELD_ constants name
 * the columns both in getQueryForCreateTable and in every query, so changing one changes the
 * schema and all access together. Errors are logged and swallowed; callers get an empty or partly
 * filled list, or 0, instead of an exception.
 */
package com.misatro.cncplatform.mail.db.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.misatro.cncplatform.mail.db.MailDbHelper;
import com.misatro.cncplatform.mail.db.data.MailDbBean;

import java.util.ArrayList;

/**
 * Mail 테이블 접근 클래스.
 */
public class MailDb extends MailDbHelper {
	private static final String TAG = "MailDb";

	public static final String TABLE_NAME = "Mail";
	
	/**
	 * Autoincrement primary key assigned by SQLite; every list query sorts on it descending, so
	 * rows inserted later come first.
	 */
	public static final String FIELD_MAIL_SEQ = "mailSeq";				// 키값
	public static final String FIELD_MAIL_ID = "mailId";				// 메일 아이디
	public static final String FIELD_MAIL_UID = "mailUid";				// 메일 UID
	public static final String FIELD_MAIL_INDEX = "mailIndex";			// 메일 INDEX
	/**
	 * Compared against the strings "0", "1" and "2" in getMailSearchList and rewritten by
	 * setGarbageTypeUpdate.
	 */
	public static final String FIELD_MAIL_TYPE = "mailType";			// 메일 타입
	public static final String FIELD_MAIL_PART = "mailPart";			// 메일 파트
	public static final String FIELD_MAIL_SENDER = "mailSender";
	public static final String FIELD_MAIL_SENDER_NAME = "mailSenderName";
	public static final String FIELD_MAIL_RECEIVER = "mailReceiver";
	public static final String FIELD_MAIL_RECEIVER_NAME = "mailReceiverName";
	public static final String FIELD_MAIL_RELATION_MEMBER = "mailRelationMember";
	public static final String FIELD_MAIL_TITLE = "mailTitle";
	public static final String FIELD_MAIL_CONTENT = "mailContent";
	public static final String FIELD_MAIL_TIME = "mailTime";
	public static final String FIELD_MAIL_PHOTO_URL = "mailPhotoUrl";
	/**
	 * Stored as TEXT and changed by setMailCheckUpdate, which matches rows by mailId.
	 */
	public static final String FIELD_MAIL_CHECKED = "mailChecked";		// 메일 읽음 분류.
	
	
	public MailDb(Context context) {
		super(context);
	}
	
	/*
	 * Writes the given mails to the DB; existing rows are left as they are on conflict.
	 */
	public void insertMailData(ArrayList<MailDbBean> listMailDbBean) {
		
		SQLiteDatabase db = null;
		
		try {
			// All rows of the batch go through one transaction, so the whole list is committed at
			// once instead of once per row.
			db = this.getWritableDatabase();
			db.beginTransaction();
			
			// An empty list still opens and commits an empty transaction; a null list throws here
			// and is only logged.
			for(int i = 0; i < listMailDbBean.size(); i++) {
				ContentValues mailValues = new ContentValues();
				mailValues.put(FIELD_MAIL_TYPE, listMailDbBean.get(i).getMailType());
				mailValues.put(FIELD_MAIL_PART, listMailDbBean.get(i).getMailPart());
				mailValues.put(FIELD_MAIL_ID, listMailDbBean.get(i).getMailId());
				mailValues.put(FIELD_MAIL_UID, listMailDbBean.get(i).getMailUid());
				mailValues.put(FIELD_MAIL_INDEX, listMailDbBean.get(i).getMailIndex());
				mailValues.put(FIELD_MAIL_SENDER, listMailDbBean.get(i).getMailSender());
				mailValues.put(FIELD_MAIL_SENDER_NAME, listMailDbBean.get(i).getMailSenderName());
				mailValues.put(FIELD_MAIL_RECEIVER, listMailDbBean.get(i).getMailReceiver());
				mailValues.put(FIELD_MAIL_RECEIVER_NAME, listMailDbBean.get(i).getMailReceiverName());
				mailValues.put(FIELD_MAIL_RELATION_MEMBER, listMailDbBean.get(i).getMailRelationMember());
				mailValues.put(FIELD_MAIL_TITLE, listMailDbBean.get(i).getMailTitle());
				mailValues.put(FIELD_MAIL_CONTENT, listMailDbBean.get(i).getMailContent());
				mailValues.put(FIELD_MAIL_TIME, listMailDbBean.get(i).getMailTime());
				mailValues.put(FIELD_MAIL_PHOTO_URL, listMailDbBean.get(i).getMailPhotoUrl());
				mailValues.put(FIELD_MAIL_CHECKED, listMailDbBean.get(i).getMailChecked());
				// mailSeq is not put, so SQLite assigns the next key. CONFLICT_IGNORE skips a row
				// that breaks a table constraint instead of aborting the batch; the schema from
				// getQueryForCreateTable has no constraint besides that key.
				db.insertWithOnConflict(TABLE_NAME, null, mailValues, SQLiteDatabase.CONFLICT_IGNORE);
			}	
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if(db != null) {
				// Marked successful even when the catch ran, so rows inserted before a failing row
				// stay committed.
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * 메일 리스트 검색. 유형별, 파트별, 검색어에 의한 메일 리스트를 보여줌.
	 * param 1 : 유형, param 2 : 파트, param3 : 검색어.
	 */
	public ArrayList<MailDbBean> getMailSearchList(String mailTypeSelected, String mailPartSelected, String strEditTextSearch) {
		ArrayList<MailDbBean> listMailDbBean = new ArrayList<MailDbBean>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = this.getReadableDatabase();
			db.beginTransaction();
			
			// Type "0" filters by type and part and searches sender name, title and content. Type
			// "1" ignores the part and searches receiver name instead of sender name. Type "2" is
			// like "0" without the part filter. Any other value leaves cursor null, so moveToFirst
			// throws, the catch logs it and an empty list is returned; a null type does the same
			// at equals.
			if (mailTypeSelected.equals("0")) {
				// The search text is wrapped as a substring pattern, e.g. "abc" becomes "%abc%",
				// bound once for each of the three LIKE terms. The text is not escaped, so % or _
				// typed by the user act as wildcards. The first argument asks for DISTINCT, but
				// since the unique mailSeq is selected no rows are merged.
				cursor = db.query(true, TABLE_NAME, new String[] { FIELD_MAIL_SEQ, FIELD_MAIL_ID, FIELD_MAIL_UID, FIELD_MAIL_INDEX,
								FIELD_MAIL_TYPE, FIELD_MAIL_PART, FIELD_MAIL_SENDER, FIELD_MAIL_SENDER_NAME, FIELD_MAIL_RECEIVER,
								FIELD_MAIL_RECEIVER_NAME, FIELD_MAIL_RELATION_MEMBER, FIELD_MAIL_TITLE,
								FIELD_MAIL_CONTENT, FIELD_MAIL_TIME, FIELD_MAIL_PHOTO_URL, FIELD_MAIL_CHECKED },
						FIELD_MAIL_TYPE + " = ? " + "AND " + FIELD_MAIL_PART + " = ? "
						+ "AND (" + FIELD_MAIL_SENDER_NAME + " LIKE ? OR " + FIELD_MAIL_TITLE + " LIKE ? OR " + FIELD_MAIL_CONTENT + " LIKE ?" + ")",
						new String[] {mailTypeSelected, mailPartSelected, "%" + strEditTextSearch + "%", "%" + strEditTextSearch + "%", "%" + strEditTextSearch + "%"},
						null, null, FIELD_MAIL_SEQ + " desc" , null);
			} else if (mailTypeSelected.equals("1")) {
				cursor = db.query(true, TABLE_NAME, new String[] { FIELD_MAIL_SEQ, FIELD_MAIL_ID, FIELD_MAIL_UID, FIELD_MAIL_INDEX,
								FIELD_MAIL_TYPE, FIELD_MAIL_PART, FIELD_MAIL_SENDER, FIELD_MAIL_SENDER_NAME, FIELD_MAIL_RECEIVER,
								FIELD_MAIL_RECEIVER_NAME, FIELD_MAIL_RELATION_MEMBER, FIELD_MAIL_TITLE,
								FIELD_MAIL_CONTENT, FIELD_MAIL_TIME, FIELD_MAIL_PHOTO_URL, FIELD_MAIL_CHECKED },
						FIELD_MAIL_TYPE + " = ? "
						+ "AND (" + FIELD_MAIL_RECEIVER_NAME + " LIKE ? OR " + FIELD_MAIL_TITLE + " LIKE ? OR " + FIELD_MAIL_CONTENT + " LIKE ?" + ")",
						new String[] {mailTypeSelected, "%" + strEditTextSearch + "%", "%" + strEditTextSearch + "%", "%" + strEditTextSearch + "%"},
						null, null, FIELD_MAIL_SEQ + " desc" , null);	
			} else if (mailTypeSelected.equals("2")) {
				cursor = db.query(true, TABLE_NAME, new String[] { FIELD_MAIL_SEQ, FIELD_MAIL_ID, FIELD_MAIL_UID, FIELD_MAIL_INDEX,
								FIELD_MAIL_TYPE, FIELD_MAIL_PART, FIELD_MAIL_SENDER, FIELD_MAIL_SENDER_NAME, FIELD_MAIL_RECEIVER,
								FIELD_MAIL_RECEIVER_NAME, FIELD_MAIL_RELATION_MEMBER, FIELD_MAIL_TITLE,
								FIELD_MAIL_CONTENT, FIELD_MAIL_TIME, FIELD_MAIL_PHOTO_URL, FIELD_MAIL_CHECKED },
						FIELD_MAIL_TYPE + " = ? "
						+ "AND (" + FIELD_MAIL_SENDER_NAME + " LIKE ? OR " + FIELD_MAIL_TITLE + " LIKE ? OR " + FIELD_MAIL_CONTENT + " LIKE ?" + ")",
						new String[] {mailTypeSelected, "%" + strEditTextSearch + "%", "%" + strEditTextSearch + "%", "%" + strEditTextSearch + "%"},
						null, null, FIELD_MAIL_SEQ + " desc" , null);
			}
			
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and the list stays empty.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				MailDbBean mailDbBean = this.cursorToBean(cursor);
				listMailDbBean.add(mailDbBean);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			// db is null only if opening the database threw, and then no cursor was created
			// either, so skipping the cursor close in that case leaks nothing.
			if (db != null) {
				if (cursor != null) cursor.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				db = null;
			}
		}
		
		return listMailDbBean;
	}
	
	/**
	 * 메일 리스트 읽어옴., 유형별
	 */
	public ArrayList<MailDbBean> getMailTypeList(String mailTypeSelected) {
		ArrayList<MailDbBean> listMailDbBean = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			// Created before the database is opened, so even a failure to open returns an empty
			// list rather than null.
			listMailDbBean = new ArrayList<MailDbBean>();
			
			db = this.getReadableDatabase();
			db.beginTransaction();
			
			// Unlike the search, this query is not DISTINCT and applies no part or text filter,
			// only equality on mailType.
			cursor = db.query(TABLE_NAME, new String[] { FIELD_MAIL_SEQ, FIELD_MAIL_ID, FIELD_MAIL_UID, FIELD_MAIL_INDEX,
							FIELD_MAIL_TYPE, FIELD_MAIL_PART, FIELD_MAIL_SENDER, FIELD_MAIL_SENDER_NAME, FIELD_MAIL_RECEIVER,
							FIELD_MAIL_RECEIVER_NAME, FIELD_MAIL_RELATION_MEMBER, FIELD_MAIL_TITLE,
							FIELD_MAIL_CONTENT, FIELD_MAIL_TIME, FIELD_MAIL_PHOTO_URL, FIELD_MAIL_CHECKED },
					FIELD_MAIL_TYPE + " = ? ", new String[] {mailTypeSelected}, null, null, FIELD_MAIL_SEQ + " desc" , null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				MailDbBean messageBean = this.cursorToBean(cursor);
				listMailDbBean.add(messageBean);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (db != null) {
				if (cursor != null) cursor.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				db = null;
			}
		}
		
		return listMailDbBean;
	}
	
	/**
	 * 메일 리스트 읽어옴. 파트별
	 */
	public ArrayList<MailDbBean> getMailPartList(String mailTypeSelected, String mailPartSelected) {
		ArrayList<MailDbBean> listMailDbBean = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			listMailDbBean = new ArrayList<MailDbBean>();
			
			db = this.getReadableDatabase();
			db.beginTransaction();
			
			cursor = db.query(TABLE_NAME, new String[] { FIELD_MAIL_SEQ, FIELD_MAIL_ID, FIELD_MAIL_UID, FIELD_MAIL_INDEX,
							FIELD_MAIL_TYPE, FIELD_MAIL_PART, FIELD_MAIL_SENDER, FIELD_MAIL_SENDER_NAME, FIELD_MAIL_RECEIVER,
							FIELD_MAIL_RECEIVER_NAME, FIELD_MAIL_RELATION_MEMBER, FIELD_MAIL_TITLE,
							FIELD_MAIL_CONTENT, FIELD_MAIL_TIME, FIELD_MAIL_PHOTO_URL, FIELD_MAIL_CHECKED },
					FIELD_MAIL_TYPE + " = ? " + " AND " + FIELD_MAIL_PART + " = ? ", new String[] {mailTypeSelected, mailPartSelected},
					null, null, FIELD_MAIL_SEQ + " desc" , null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				MailDbBean messageBean = this.cursorToBean(cursor);
				listMailDbBean.add(messageBean);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (db != null) {
				if (cursor != null) cursor.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				db = null;
			}
		}
		
		// The list cannot be null here because it is allocated at the start of the try block.
		Log.i(TAG, "List Size : " + listMailDbBean.size());
		return listMailDbBean;
	}
	
	/**
	 * Mail 테이블의 전체 행 갯수.
	 */
	public int getMaxCount() {
		int maxCount = 0;
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = this.getReadableDatabase();
			db.beginTransaction();
			
			// count(*) without a WHERE clause yields exactly one row holding the total, e.g. 0 for
			// an empty table.
			cursor = db.query(TABLE_NAME, new String[] { "count(*)" }, null,
					null, null, null, null);

			cursor.moveToFirst();

			// Guards the read; if the query or cursor failed the method keeps its initial 0.
			if ((cursor.getCount() > 0) && (cursor.getColumnCount() > 0)) {
				maxCount = cursor.getInt(0);
			}
			
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (db != null) {
				if (cursor != null) cursor.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				db = null;
			}
		}
		return maxCount;
	}

	/**
	 * Builds a MailDbBean from the current row of the cursor.
	 */
	public static MailDbBean cursorToBean(final Cursor cursor) {
		// Reads columns by name, so it works with any cursor whose projection holds these names. A
		// missing column gives index -1, getString throws, and the bean is returned with only the
		// fields set before that point. mailSeq is selected by the queries but not copied into the
		// bean.
		MailDbBean mailDbBean = new MailDbBean();
		try {
			mailDbBean.setMailType(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_TYPE)));
			mailDbBean.setMailPart(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_PART)));
			mailDbBean.setMailId(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_ID)));
			mailDbBean.setMailUid(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_UID)));
			// mailIndex is the only numeric field read, matching its INTEGER column; all others
			// are TEXT.
			mailDbBean.setMailIndex(cursor.getInt(cursor.getColumnIndex(FIELD_MAIL_INDEX)));
			mailDbBean.setMailSender(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_SENDER)));
			mailDbBean.setMailSenderName(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_SENDER_NAME)));
			mailDbBean.setMailReceiver(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_RECEIVER)));
			mailDbBean.setMailReceiverName(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_RECEIVER_NAME)));
			mailDbBean.setMailRelationMember(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_RELATION_MEMBER)));
			mailDbBean.setMailTitle(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_TITLE)));
			mailDbBean.setMailTime(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_TIME)));
			mailDbBean.setMailPhotoUrl(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_PHOTO_URL)));
			mailDbBean.setMailContent(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_CONTENT)));
			mailDbBean.setMailChecked(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_CHECKED)));
			
			Log.i(TAG, "MailId : " + cursor.getString(cursor.getColumnIndex(FIELD_MAIL_ID)));
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return mailDbBean;
	}

	public static final String getQueryForInsertOrReplace(
			MailDbBean mailDbBean) {
		String sql = null;

		Log.d(TAG, "sql : " + sql);
		Log.i(TAG, "body : " + mailDbBean.getMailContent());

		return sql;
	}

	/**
	 * The statement has no IF NOT EXISTS clause, so it must run only when the table is absent;
	 * SQLite rejects creating a table that already exists.
	 */
	public static final String getQueryForCreateTable() {
		StringBuilder sql = new StringBuilder();

		sql.append("CREATE TABLE ");
		sql.append(TABLE_NAME);
		sql.append("(");
		// With AUTOINCREMENT SQLite never reuses a key, and a plain DELETE does not reset its
		// counter, so sequence numbers keep rising after deleteMailDbTable.
		sql.append(FIELD_MAIL_SEQ).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append(FIELD_MAIL_ID).append(" TEXT, ");
		sql.append(FIELD_MAIL_UID).append(" TEXT, ");
		sql.append(FIELD_MAIL_INDEX).append(" INTEGER, ");
		sql.append(FIELD_MAIL_TYPE).append(" TEXT, ");
		sql.append(FIELD_MAIL_PART).append(" TEXT, ");
		sql.append(FIELD_MAIL_SENDER).append(" TEXT, ");
		sql.append(FIELD_MAIL_SENDER_NAME).append(" TEXT, ");
		sql.append(FIELD_MAIL_RECEIVER).append(" TEXT, ");
		sql.append(FIELD_MAIL_RECEIVER_NAME).append(" TEXT, ");
		sql.append(FIELD_MAIL_RELATION_MEMBER).append(" TEXT, ");
		sql.append(FIELD_MAIL_TITLE).append(" TEXT, ");
		sql.append(FIELD_MAIL_CONTENT).append(" TEXT, ");
		sql.append(FIELD_MAIL_TIME).append(" TEXT, ");
		sql.append(FIELD_MAIL_PHOTO_URL).append(" TEXT, ");
		sql.append(FIELD_MAIL_CHECKED).append(" TEXT ");
		sql.append(")");
	
		return sql.toString();
	}

	/**
	 * Delete All From Mail DB
	 */
	public void deleteMailDbTable() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Here setTransactionSuccessful is reached only when the delete succeeded, so a failed
			// delete is rolled back instead of partly committed.
			db.beginTransaction();
			db.execSQL("DELETE FROM " + TABLE_NAME);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Get All Uid
	 * : Parameter : ArrayList<String> 변수. 읽은 UID를 추가하여 돌려줌.
	 */
	public ArrayList<String> getUid(ArrayList<String> arrayList) {
		// Appends to the caller's list and returns that same list, so entries already in it stay
		// and come first, followed by every stored UID from newest to oldest.
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = this.getReadableDatabase();
			db.beginTransaction();
			
			// Only the UID column is selected; duplicates are kept because the query is not
			// DISTINCT.
			cursor = db.query(TABLE_NAME, new String[] { FIELD_MAIL_UID },
					null, null, null, null, "mailSeq DESC");

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				arrayList.add(cursor.getString(cursor.getColumnIndex(FIELD_MAIL_UID)));
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if(db != null) {
				if (cursor != null) cursor.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				db = null;
			}
		}
		return arrayList;
	}

	/**
	 * Get Mail 유형 Updator
	 * : mailIdSelected : 선택한 메일 아이디, mailType : 저장할 유형.
	 */
	public void setGarbageTypeUpdate(String mailIdSelected, String mailType) {
		// Rewrites mailType on every row whose mailId matches, which may be zero or several rows;
		// iRet is that row count and is only logged.
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("mailType", mailType);
			int iRet = db.update(TABLE_NAME, values, "mailId = ?", new String[] { mailIdSelected });
			
			Log.i(TAG, iRet + "");

		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if(db != null) {
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Get Mail 읽음 상태 Updator
	 * : mailSearchValue : 선택한 메일 아이디, mailChecked : 저장할 읽음 상태.
	 */
	public void setMailCheckUpdate(String mailSearchValue, String mailChecked) {
		// Matches by mailId, not by UID, and may update several rows or none; the count in iRet is
		// only logged.
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("mailChecked", mailChecked);
			
			int iRet = db.update(TABLE_NAME, values, "mailId = ?", new String[] { mailSearchValue });
			Log.i(TAG, iRet+"");
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if(db != null) {
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * delete row from "Mail" table
	 */
	public void deleteMailByUid(String mailUid) {
		// Removes every row with the given UID, bound as a parameter rather than concatenated, and
		// commits only when the delete succeeded.
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();

			// The UID is passed as a bound argument, so quotes in it cannot change the statement.
			db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + FIELD_MAIL_UID + "=?", new Object[] { mailUid });
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
