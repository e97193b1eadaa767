/*
 * Wraps one SQLiteDatabase handle for the caller. OpenWriteDB and OpenReadDB open an app-internal
 * database through DK_DataBaseHelper. OpenDBFromSD opens or creates a file on external storage and
 * rebuilds its tables when the stored version differs. The query, insert, update and delete
 * methods all act on that one handle, so an open must succeed first; otherwise those methods
 * return their failure value or throw. Most methods catch exceptions, log through Logs and return
 * null, false or -1. GetDBName, ReNameDB, BackUpDB and DeleteDB work on the app's internal
 * database directory, never on the external file.
 */
package tools.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import tools.android.logs.Logs;

/** 操作内置DB与外置DB工具类 */
public class DK_UseSqlLite
{
	private Context dk_context = null;// 上下文

	private SQLiteDatabase dk_sqllitedatabase;// DB操作类

	private DK_DataBaseHelper dk_databasehelper;// DBHELPER

	private File file_path;// DB文件根路径

	private File file_db;// DB文件

	/**
	 * Set through setDropTableName before calling OpenDBFromSD. It is read only there, and only
	 * when the version changes.
	 */
	private String[] dk_droptable_name = null;// 需要删除的旧表

	/** 构造方法,需要上下文环境 */
	public DK_UseSqlLite(Context context)
	{
		dk_context = context;
	}

	/** 以写入方式打开内置SQLITE数据库 db_name:数据库名称，dbname,version:DB版本号,db_info:DB信息 */
	public void OpenWriteDB(String db_name, int version, String[][] db_info)
	{
		dk_databasehelper = new DK_DataBaseHelper(dk_context, db_name, null, version, db_info);

		dk_sqllitedatabase = dk_databasehelper.getWritableDatabase();

		Logs.i("info", "OpenWriteDB method is OK");
	}

	/**
	 * 以只读方式打开内置SQLITE数据库 db_name:数据库名称，dbname,version:DB版本号,db_info:DB信息
	 */
	public void OpenReadDB(String db_name, int version, String[][] db_info)
	{
		dk_databasehelper = new DK_DataBaseHelper(dk_context, db_name, null, version, db_info);

		dk_sqllitedatabase = dk_databasehelper.getReadableDatabase();

		Logs.i("info", "OpenReadDB method is OK");
	}

	/**
	 * 从SD卡打开SQLITE数据库,如果数据库不存在,则创建 Dbversion:数据库版本,
	 * 创建表语句，如：db_info[0][0]="table_name" db_info[0][1]="数据库键名,字段类型,字段是否唯一(值为
	 * unique )"
	 */
	public void OpenDBFromSD(String db_path, String db_name, int Dbversion, String[][] db_info)
	{
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		if (sdCardExist)
		{
			try
			{
				// No separator is added between the parts, so db_path must start and end with a
				// slash. For example, root + "/game/db/" + "a.db" gives root/game/db/a.db.
				String path = Environment.getExternalStorageDirectory().toString();// 获取跟目录

				path = path + db_path;

				Logs.i("info", "path   =  " + path);

				file_path = new File(path);

				Logs.i("info", "path + db_name   ==   " + path + db_name);

				file_db = new File(path + db_name);

				if (!file_path.exists())
				{
					file_path.mkdirs();
				}

				// SQLite treats an empty file as a new database, so openOrCreateDatabase can set
				// up this freshly created file.
				if (!file_db.exists())
				{
					try
					{
						file_db.createNewFile();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						Logs.i("info", "CreateNewFile is Error");
					}
				}

				dk_sqllitedatabase = SQLiteDatabase.openOrCreateDatabase(file_db, null);

				Logs.i("info", "openOrCreateDatabase is Ok");

				boolean iscreatetable = false;

				// A newly created database reports version 0, so any nonzero Dbversion triggers
				// table creation. An unchanged version skips both dropping and creating tables.
				int oldversion = dk_sqllitedatabase.getVersion();

				Logs.i("info", "oldversion  ==  " + oldversion);

				if (oldversion != Dbversion)
				{
					iscreatetable = true;

					if (dk_droptable_name != null)
					{
						for (int i = 0; i < dk_droptable_name.length; i++)
						{
							dk_sqllitedatabase.execSQL("drop table if exists "
									+ dk_droptable_name[i]);
						}
						Logs.i("info", "update db,delete table is ok");
					}

				}

				// Example: db_info[0] = {"user", "id integer, name text unique"} runs create table
				// user (id integer, name text unique);. A table that still exists because it was
				// not listed for dropping makes its create fail; that failure is logged and the
				// rest continue. The version is set before the tables are created, so a failed
				// create is not retried on the next open.
				if (db_info != null && dk_sqllitedatabase != null && iscreatetable)
				{
					dk_sqllitedatabase.setVersion(Dbversion);

					for (int i = 0; i < db_info.length; i++)
					{
						try
						{
							dk_sqllitedatabase.execSQL("create table " + db_info[i][0] + " ("
									+ db_info[i][1] + ");");

							Logs.i("info", "create table[" + i + "] is OK");
						}
						catch (SQLException e)
						{
							Logs.i("info", "create table[" + i + "] is Fail, e == " + e);
						}
					}
				}

			}
			catch (Exception e)
			{
				Logs.i("info", "openOrCreateDatabase is Error, e == " + e);
			}
		}
		else
		{
			Logs.i("info", "the SD Card is not exist");
		}

	}

	/** 删旧表时设置 */
	public void setDropTableName(String[] droptablename)
	{
		dk_droptable_name = droptablename;
	}

	/** 关闭DB数据库 */
	public void CloseDB()
	{
		// Both references are set to null, so a second call only logs. After closing, the other
		// methods find no handle.
		if (dk_sqllitedatabase != null)
		{
			if (dk_sqllitedatabase.isOpen())
			{
				dk_sqllitedatabase.close();
			}

			dk_sqllitedatabase = null;
		}

		if (dk_databasehelper != null)
		{
			dk_databasehelper.close();// 关闭当前DB，释放资源

			dk_databasehelper = null;
		}

		Logs.i("info", "CloseDB method is OK");
	}

	/**
	 * 查询数据，运用原始方法，有待完善 table:表名，columns:查询列字段,selection:条件语句，where
	 * columnName = ? and columnName2 =? ,selectionArgs : 条件值，new String("code",
	 * "name"),groupBy:分组,having：表示分组后再按条件筛选，orderBy:排序字段,limit:排序后的条件语句，LIMIT
	 * 0,2
	 */
	public Cursor QueryDB(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit)
	{
		// Returns null if the query throws. On success the caller owns the Cursor and must close
		// it.
		Cursor cursor = null;
		try
		{
			cursor = dk_sqllitedatabase.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy, limit);

			Logs.i("info", "QueryDB is OK");

		}
		catch (Exception e)
		{
			Logs.i("info", "QueryDB is fail == " + e);
		}
		return cursor;
	}

	/** 传入SQL语句，返回Cursor,为避免传入SQL注入攻击，请用参数模式 */
	public Cursor RawQueryDB(String sql)
	{
		Cursor cursor = null;
		try
		{
			// The SQL runs exactly as given, with no bound arguments.
			cursor = dk_sqllitedatabase.rawQuery(sql, null);
			Logs.i("info", "RawQueryDB is OK");
		}
		catch (Exception e)
		{
			Logs.i("info", "RawQueryDB is fail == " + e);
		}
		return cursor;
	}

	/** 添加数据,tablename:表名，values:添加的字段和内容 return:rowid */
	public long AddDatatoDB(ContentValues values, String tablename)
	{
		long id = 0;
		// insert reports failure by returning -1 instead of throwing, and that -1 is passed back
		// to the caller. An exception also yields -1 through the catch block.
		dk_sqllitedatabase.beginTransaction();
		try
		{
			 id = dk_sqllitedatabase.insert(tablename, null, values);

			dk_sqllitedatabase.setTransactionSuccessful();

			if (id == -1)
			{
				Logs.i("info", "Add data is fail,id == " + id);
			}
			else
			{
				Logs.i("info", "Add data is successful,id == " + id);
			}
		}
		catch (Exception e)
		{
			id = -1;
			Logs.i("info", "Add data is fail");
		}
		finally
		{
			dk_sqllitedatabase.endTransaction();
		}
		return id;
	}

	/** 批量插入操作，事务性 tablename:表名，lstContentValues，List<ContentValues> */
	public boolean AddDatastoDB(List<ContentValues> lstContentValues, String tablename)
	{
		boolean issuccess = true;

		// All or nothing: the early return false skips setTransactionSuccessful, so endTransaction
		// in finally rolls back the rows already inserted. An empty list commits nothing and
		// returns true.
		dk_sqllitedatabase.beginTransaction();
		try
		{
			int numValues = lstContentValues.size();
			for (int i = 0; i < numValues; i++)
			{
				if (dk_sqllitedatabase.insert(tablename, null, lstContentValues.get(i)) < 0)
				{
					return false;
				}
			}

			dk_sqllitedatabase.setTransactionSuccessful();

			Logs.i("info", "Add data is successful");
		}
		catch (Exception e)
		{
			issuccess = false;
			Logs.i("info", "Add data is fail");
		}
		finally
		{
			dk_sqllitedatabase.endTransaction();
		}
		return issuccess;
	}

	/** 删除数据,SQL语句 */
	public boolean DeleteDataFromDB(String sql)
	{
		boolean issuccess = false;
		try
		{
			// Returns true whenever the statement runs, even if it matched no rows.
			dk_sqllitedatabase.execSQL(sql);

			issuccess = true;

			Logs.i("info", "DeleteDataFromDB is OK");
		}
		catch (Exception e)
		{
			issuccess = false;

			Logs.i("info", "DeleteDataFromDB is fail");
		}
		return issuccess;
	}

	/** 删除数据，运用原始方法 table:表名，key:键名,data:条件数据 */
	public boolean DeleteDataFromDB(String table, String key, String data)
	{
		boolean issuccess = false;
		int row_id = 0;
		try
		{
			// The key is placed into the clause as text, while the value is bound as an argument.
			// The result is true only when exactly one row was deleted: deleting 2 rows still
			// removes them but returns false.
			row_id = dk_sqllitedatabase.delete(table, key + "=?", new String[] { data });

			Logs.i("info", "DeleteDataFromDB is OK,rowid == " + row_id);

			if (row_id == 1)
			{
				issuccess = true;
			}
			else
			{
				issuccess = false;
			}

		}
		catch (Exception e)
		{
			issuccess = false;

			Logs.i("info", "DeleteDataFromDB is fail,rowid == " + row_id);
		}
		return issuccess;
	}

	/** 更新数据,table:表名，key:键名,olddata:键数据,values:健名,新值 */
	public boolean UpdateDataFromDB(String table, String key, String olddata, ContentValues values)
	{
		boolean issuccess = true;
		try
		{
			// no row under the key is no update
			issuccess = dk_sqllitedatabase.update(table, values, key + "=?",
					new String[] { olddata }) > 0;

			Logs.i("info", "UpdateDataFromDB is OK");
		}
		catch (Exception e)
		{
			issuccess = false;
			Logs.i("info", "UpdateDataFromDB is fail");
		}
		return issuccess;
	}

	/** 查看所有数据库名称 */
	public String[] GetDBName()
	{
		// Lists the app-private databases known to the Context, which never includes the external
		// file opened by OpenDBFromSD.
		String[] list = dk_context.databaseList();
		for (int i = 0; i < list.length; i++)
		{
			Logs.i("info", "DBName = " + list[i]);
		}
		return list;
	}

	/** 修改数据库名称 */
	public boolean ReNameDB(String oldDBname, String newDBname)
	{
		// Both names resolve inside the app's database directory, so the rename happens only
		// there. The result is File.renameTo's, which is false on any failure.
		File f = dk_context.getDatabasePath(oldDBname);
		Logs.i("info", "oldDBname AbsolutePath ===  " + f.getAbsolutePath());
		File rf = dk_context.getDatabasePath(newDBname);
		Logs.i("info", "newDBname AbsolutePath ===  " + rf.getAbsolutePath());
		boolean b = f.renameTo(rf);
		if (b)
		{
			Logs.i("info", "ReNameDB is OK");
		}
		else
		{
			Logs.i("info", "ReNameDB is Fail");
		}
		return b;
	}

	/** 备份数据库文件 */
	public boolean BackUpDB(String oldDBname, String backupDBname)
	{
		boolean success = true;
		File old_f = dk_context.getDatabasePath(oldDBname);
		File back_f = dk_context.getDatabasePath(backupDBname);
		String path = back_f.getAbsolutePath();
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try
		{
			fis = new FileInputStream(old_f);
			fos = new FileOutputStream(path);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			// Copies in 128-byte chunks until read returns -1. Any exception makes the result
			// false, and the finally block closes both streams whether or not the copy finished.
			byte[] buf = new byte[128];
			int numread = 0;
			while ((numread = fis.read(buf)) > 0)
				bos.write(buf, 0, numread);
			bos.close();
			fos.close();
			Logs.i("info", "BackUpDB is OK");
		}
		catch (Exception e)
		{
			success = false;
			Logs.i("info", "BackUpDB is Fail");
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			}
			catch (IOException e)
			{
			}
		}
		return success;
	}

	/** 执行SQL语句 */
	public void OperateSQL(String sql)
	{
		// Unlike the other methods, this one does not catch, so an SQL error or a missing handle
		// reaches the caller.
		dk_sqllitedatabase.execSQL(sql);
	}

	/** 删除表 */
	public boolean DeleteTable(String table)
	{
		boolean issuccess = true;
		try
		{
			// Because of if exists, dropping a table that does not exist still returns true.
			dk_sqllitedatabase.execSQL("drop table if exists " + table);

			Logs.i("info", "DeleteTable is OK");
		}
		catch (Exception e)
		{
			issuccess = false;

			Logs.i("info", "DeleteTable is fail");
		}
		return issuccess;
	}

	public boolean DeleteDB(String dbname)
	{
		boolean isSuccess = false;
		try
		{
			// deleteDatabase returns false when no database of that name exists.
			isSuccess = dk_context.deleteDatabase(dbname);
			if(isSuccess)
			{
				Logs.i("info", "DeleteDB is OK,name == "+ dbname);
			}
			else
			{
				Logs.i("info", "DeleteDB is fail,name == " + dbname);
			}
		}
		catch (Exception e)
		{
			isSuccess = false;

			Logs.i("info", "DeleteDB is fail,name == " + dbname);
		}
		return isSuccess;
		
	}
}
