/*
 * Gives the DAOs a shared LMDatabaseOpenHelper and one db field. doDB opens the database, runs a
 * single statement in a transaction and closes it. Each query leaves the database open for its
 * cursor until close(cur) is called.
 */
package com.ixvator.sdk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvator.sdk.db.LMDatabaseOpenHelper;

/**
 * 基本的数据相关的操作
 */
public class BaseDAO {
	protected LMDatabaseOpenHelper helper = null;
	protected SQLiteDatabase db = null;
	protected Context context;

	public BaseDAO(Context context) {
		this.context = context;
		helper = new LMDatabaseOpenHelper(context);
	}

	/**
	 * 对数据库进行操作的方法，ADD,UPDATE，DELETE
	 * 
	 * @param sql
	 * @param params
	 */
	protected void doDB(String sql, Object[] params) {
		db = helper.getWritableDatabase();
		try {
			// 使用事务
			db.beginTransaction();
			db.execSQL(sql, params);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 查询的方法
	 */
	protected Cursor query(String sql, String[] params) {
		db = helper.getWritableDatabase();
		Cursor cursor;
		try {
			cursor = db.rawQuery(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed query returns null instead of throwing, so callers must test the cursor.
			cursor = null;
		}
		return cursor;
	}

	protected Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupby, String having,
			String orderby) {
		db = helper.getWritableDatabase();
		Cursor cursor;
		try {
			cursor = db.query(table, columns, selection, selectionArgs,
					groupby, having, orderby);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * 关闭数据库的方法
	 */
	protected void close(Cursor cur) {
		try {
			if (cur != null)
				cur.close();
			if (db != null) {
				db.close();// 关闭数据库操作
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// db is cleared even if closing throws, so the next call opens the database afresh.
			db = null;
		}
	}

}
