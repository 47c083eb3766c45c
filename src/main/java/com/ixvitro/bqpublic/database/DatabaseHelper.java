/*
 * Opens the per-account SQLite database named "BqPublic_" plus the account name, and creates every
 * message table in onCreate. onUpgrade adds the tables missing from an older schema version.
 * getDatabaseHelper keeps one shared instance for the company account, built from the application
 * context.
 */
package com.ixvitro.bqpublic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvitro.bqpublic.common.Constants;
import com.ixvitro.bqpublic.common.GlobalData;

import org.apache.log4j.Logger;

/**
 * 公用号消息的保存,保存到BqPublic_加账号名的数据库中
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final Logger logger = Logger.getLogger(DatabaseHelper.class);
	private static DatabaseHelper dbHelper;
	public static final int DEFAULT_VERSION = 3;
	public static final String DB_NAME = "BqPublic_";

	public static DatabaseHelper getDatabaseHelper() {
		Context context = GlobalData.applicationContext;
		// The helper is created on the first call and reused afterwards;
		// GlobalData.applicationContext must already be set by then.
		if (dbHelper == null)
			dbHelper = new DatabaseHelper(context, Constants.Company.COMPANY_ACCOUNT);
		return dbHelper;
	}

	public DatabaseHelper(Context context, String account) {
		super(context, DB_NAME + account, null, DEFAULT_VERSION);
	}

	public static void deleteAccountDb(Context context, String accName) {
		context.deleteDatabase(DB_NAME + accName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		logger.warn("onCreate");
		// One try covers all the statements, so the first failing statement skips the remaining
		// tables, and the error is only printed.
		try {
			db.execSQL(ChatDB.getCreateSQL());
			db.execSQL(TextMessageDB.getCreateSQL());
			db.execSQL(SinglePicMessageDB.getCreateSQL());
			db.execSQL(MorePicMessageDB.getCreateSQL());
			db.execSQL(ImageMessageDB.getCreateSQL());
			db.execSQL(VoiceMessageDB.getCreateSQL());
			db.execSQL(VideoMessageDB.getCreateSQL());
			db.execSQL(MenuDB.getCreateSQL());
			db.execSQL(SingleChatDB.getCreateSQL());
			db.execSQL(FileTranslationDB.getCreateSQL());
			db.execSQL(RecentSidDB.getCreateSQL());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		logger.warn("onUpgrade...");
		// The steps are cumulative: a version-1 database runs both blocks and reaches version 3,
		// while a version-2 database runs only the second block.
		if (oldVersion < 2) {
			db.execSQL(ImageMessageDB.getCreateSQL());
			db.execSQL(VoiceMessageDB.getCreateSQL());
			db.execSQL(VideoMessageDB.getCreateSQL());
		}
		if (oldVersion < 3) {
			db.execSQL(SingleChatDB.getCreateSQL());
			db.execSQL(FileTranslationDB.getCreateSQL());
			db.execSQL(RecentSidDB.getCreateSQL());
		}
	}

}
