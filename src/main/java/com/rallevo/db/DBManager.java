/*
 * Holds one shared writable SQLite database opened through DBHelper, built on the first
 * getInstance call; closeDataBase closes the helper and the database and clears both fields.
 */
package com.rallevo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	private static volatile DBManager mDBManager = null;
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private static Object INSTANCE_LOCK = new Object();
	public static DBManager getInstance(Context context){
		// Double-checked locking: the volatile field lets later calls skip the lock, and the
		// second check inside the lock stops two threads that both saw null from each building an
		// instance.
		if(mDBManager==null){
			synchronized (INSTANCE_LOCK) {
				if(mDBManager==null){
					mDBManager = new DBManager(context);
				}
			}
		}
		return mDBManager;
	}
	private DBManager(Context context){
		dbHelper = DBHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}
	public void closeDataBase(){
		if (dbHelper!=null){
			try {
				dbHelper.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				dbHelper = null;
			}
		}
		if (db!=null){
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db = null;
			}
		}
	}
}
