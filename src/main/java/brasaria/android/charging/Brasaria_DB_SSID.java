/*
 * Keeps a local SQLite record of charging orders, one row per order, through the DK_UseSqlLite
 * helper. Every public method calls open(), which passes the schema in DB_INFO, then does one
 * insert, update or query and closes the database, so no connection outlives a call. Queries hand
 * rows back as plain string arrays in column order, sorted by dk_id so that older orders come
 * first.
 */
package brasaria.android.charging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import tools.android.sqlite.DK_UseSqlLite;

/**
 * 订单记录. 每行的列: 0 dk_id, 1 db_ssid, 2 db_pdid, 3 db_payres, 4 db_pbid, 5 db_price,
 * 6 db_time, 7 db_billingtype, 8 db_zoneid
 */
public class Brasaria_DB_SSID {
	private static final String DB_NAME = "Brasaria_SSID.DB";
	private static final String TABLE = "Brasaria_SSID";
	private static final int DB_VERSION = 1;
	/**
	 * Each inner array pairs a table name with its column definition list, and only one table is
	 * declared here.
	 */
	private static final String[][] DB_INFO = {{TABLE,
			"dk_id integer primary key autoincrement,db_ssid text,db_pdid text,db_payres text,db_pbid text,db_price text,db_time text,db_billingtype text,db_zoneid text"}};

	/** 记录一个订单 */
	public void AddSSID(Context context, String ssid, String pdid, String payres, String pbid, String price,
			String billingtype, String zoneid) {
		ContentValues values = new ContentValues();
		values.put("db_ssid", ssid);
		values.put("db_pdid", pdid);
		values.put("db_payres", payres);
		values.put("db_pbid", pbid);
		values.put("db_price", price);
		// The time is taken at insert as epoch milliseconds stored as text, so callers never
		// supply it.
		values.put("db_time", String.valueOf(System.currentTimeMillis()));
		values.put("db_billingtype", billingtype);
		values.put("db_zoneid", zoneid);
		DK_UseSqlLite db = open(context);
		db.AddDatatoDB(values, TABLE);
		db.CloseDB();
	}

	/** 该产品的全部订单, 没有时为 null */
	public String[][] GetSSIDAll(Context context, String pdid) {
		return query(context, "db_pdid=?", new String[] {pdid});
	}

	/** 该产品该区中结果为 fail 或 ordered 的订单, 没有时为 null */
	public String[][] GetSSIDFail(Context context, String fail, String ordered, String pdid, String zoneid) {
		return query(context, "(db_payres=? or db_payres=?) and db_pdid=? and db_zoneid=?",
				new String[] {fail, ordered, pdid, zoneid});
	}

	/** 把 key 列等于 value 的订单改为 payres, 并记下计费类型(订单号唯一, pdid 只标明产品) */
	public void UpdateAllSSID_PAYRES(Context context, String key, String value, String payres, String billingtype,
			String pdid) {
		ContentValues values = new ContentValues();
		values.put("db_payres", payres);
		values.put("db_billingtype", billingtype);
		DK_UseSqlLite db = open(context);
		db.UpdateDataFromDB(TABLE, key, value, values);
		db.CloseDB();
	}

	private String[][] query(Context context, String selection, String[] args) {
		DK_UseSqlLite db = open(context);
		// Passing null columns selects every column, so each row array holds all nine fields in
		// the order listed above, and ordering by dk_id keeps insertion order.
		Cursor c = db.QueryDB(TABLE, null, selection, args, null, null, "dk_id", null);
		String[][] rows = null;
		if (c != null) {
			// An empty result leaves rows null rather than a zero-length array, so callers must
			// check for null.
			if (c.getCount() > 0) {
				rows = new String[c.getCount()][c.getColumnCount()];
				// The row index advances together with the cursor, so rows fills top to bottom and
				// ends exactly at getCount.
				for (int i = 0; c.moveToNext(); i++) {
					for (int j = 0; j < c.getColumnCount(); j++) {
						rows[i][j] = c.getString(j);
					}
				}
			}
			// The cursor is closed before the database, while its connection is still open.
			c.close();
		}
		db.CloseDB();
		return rows;
	}

	private DK_UseSqlLite open(Context context) {
		DK_UseSqlLite db = new DK_UseSqlLite(context);
		db.OpenWriteDB(DB_NAME, DB_VERSION, DB_INFO);
		return db;
	}
}
