package com.ixvator.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns ixvator.db. onCreate runs only when the file is first created, so later changes to the table
 * need a version bump.
 */
public class LMDatabaseOpenHelper extends SQLiteOpenHelper {
	private static final String name = "ixvator.db";
	private static final int version = 1;
	
	public LMDatabaseOpenHelper(Context context){
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite accepts column types like string as declared names; _id fills itself through
		// AUTOINCREMENT.
		String downloadListSoftSql = "CREATE TABLE downloadsofts (_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,packagename string,adid string,downloadtime string,isdownloadsuccess integer,imgurl String,downloadurl string,_action string,appName string)";
		db.execSQL(downloadListSoftSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
