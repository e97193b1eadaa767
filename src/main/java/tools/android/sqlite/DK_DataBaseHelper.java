/*
 * Creates every table described by db_info when the database file is first made; on upgrade it
 * drops each listed table and creates them all again, so stored rows are lost.
 */
package tools.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import tools.android.logs.Logs;

/** 内置DB的帮助类: 创建时按 db_info 建表, 如 db_info[0][0]="table_name" db_info[0][1]="字段定义" */
public class DK_DataBaseHelper extends SQLiteOpenHelper
{
	private String[][] dk_db_info;

	public DK_DataBaseHelper(Context context, String name, CursorFactory factory, int version, String[][] db_info)
	{
		super(context, name, factory, version);
		dk_db_info = db_info;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		if (dk_db_info != null)
		{
			for (int i = 0; i < dk_db_info.length; i++)
			{
				// Each row gives a table name and its column definitions, both pasted into the SQL
				// text as given.
				db.execSQL("create table if not exists " + dk_db_info[i][0] + " (" + dk_db_info[i][1] + ");");
				Logs.i("info", "create table[" + i + "] is OK");
			}
		}
	}

	/** 版本变化时删除旧表并重建 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (dk_db_info != null)
		{
			for (int i = 0; i < dk_db_info.length; i++)
			{
				db.execSQL("drop table if exists " + dk_db_info[i][0]);
			}
		}
		// Recreation reuses onCreate, so both paths build exactly the same tables.
		onCreate(db);
	}
}
