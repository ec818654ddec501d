/*
 * Process-wide SQLiteOpenHelper for the local database, created lazily with double-checked locking
 * on the volatile field. onCreate and onUpgrade do no work, so the database holds no tables.
 */
package com.rallevo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "hnxc.db";
	private static final int DB_VERSION = 1;
	private static volatile DBHelper dbHelper = null;
	private static Object INSTANCE_LOCK = new Object();

	public static DBHelper getInstance(Context context) {
		if (dbHelper == null) {
			synchronized (INSTANCE_LOCK) {
				if (dbHelper == null) {
					// Keeps the application context, so the singleton does not hold on to the
					// Activity that first asked for it.
					dbHelper = new DBHelper(context.getApplicationContext());
				}
			}
		}
		return dbHelper;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 暂无数据表
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
