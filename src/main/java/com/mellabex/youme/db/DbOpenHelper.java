package com.mellabex.youme.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database; one instance per process.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
			+ UserDao.TABLE_NAME + " (" + UserDao.COLUMN_NAME_UID + " TEXT PRIMARY KEY, "
			+ UserDao.COLUMN_NAME_ACCOUNT + " TEXT, " + UserDao.COLUMN_NAME_TYPE + " TEXT, "
			+ UserDao.COLUMN_NAME_TYPENAME + " TEXT, " + UserDao.COLUMN_NAME_ID + " TEXT, "
			+ UserDao.COLUMN_NAME_NICKNAME + " TEXT, " + UserDao.COLUMN_NAME_SEX + " TEXT, "
			+ UserDao.COLUMN_NAME_AREA + " TEXT, " + UserDao.COLUMN_NAME_REMARK + " TEXT, "
			+ UserDao.COLUMN_NAME_PHOTOURI + " TEXT, " + UserDao.COLUMN_NAME_FEEL + " TEXT, "
			+ UserDao.COLUMN_NAME_REMARKNAME + " TEXT, " + UserDao.COLUMN_NAME_IS_STRANGER + " INTEGER);";

	private final Context context;

	private DbOpenHelper(Context context) {
		super(context, "youme.db", null, DATABASE_VERSION);
		this.context = context;
	}

	public static DbOpenHelper getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
