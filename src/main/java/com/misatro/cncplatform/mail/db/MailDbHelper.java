/*
 * Opens the SQLite database named "mail" and builds its Mail and Attach tables from the create
 * queries that MailDb and AttachDb supply. On an upgrade, both tables and all their rows are
 * dropped and then built again empty.
 */
package com.misatro.cncplatform.mail.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.misatro.cncplatform.mail.db.service.AttachDb;
import com.misatro.cncplatform.mail.db.service.MailDb;

public class MailDbHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME = "mail";
	/**
	 * Raising this number makes the next open run onUpgrade, which wipes every stored mail and
	 * attachment row.
	 */
	private static final int DB_VERSION = 6;

	public MailDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		/*테이블 생성 쿼리 실행 */
		database.execSQL(MailDb.getQueryForCreateTable());
		database.execSQL(AttachDb.getQueryForCreateTable());

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		/*테이블 삭제 쿼리 실행*/
		database.execSQL("DROP TABLE IF EXISTS Mail");
		database.execSQL("DROP TABLE IF EXISTS Attach");
		// Rebuilding through onCreate keeps both tables on the same schema as a fresh install.
		onCreate(database);
	}

}
