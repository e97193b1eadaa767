package tools.android.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DK_UseSqlLiteTest {
	private static final String[][] INFO = {{"items", "dk_id integer primary key autoincrement,name text,price text"}};
	private Application app;
	private DK_UseSqlLite db;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		db = new DK_UseSqlLite(app);
		db.OpenWriteDB("shop.db", 1, INFO);
	}

	@Test
	public void rowsAreAddedQueriedUpdatedAndDeleted() {
		assertEquals(1, db.AddDatatoDB(row("sword", "5"), "items"));
		assertTrue(db.AddDatastoDB(Arrays.asList(row("shield", "3"), row("bow", "4")), "items"));
		assertTrue(db.UpdateDataFromDB("items", "name", "bow", row("bow", "9")));
		assertTrue(db.DeleteDataFromDB("items", "name", "shield"));
		assertFalse("no such row", db.DeleteDataFromDB("items", "name", "shield"));
		assertEquals(Arrays.asList("sword 5", "bow 9"), names(db.QueryDB("items", null, null, null, null, null, "dk_id", null)));
		assertEquals(-1, db.AddDatatoDB(row("x", "1"), "nothing"));
	}

	@Test
	public void databasesAreBackedUpRenamedDeletedAndTablesDropped() {
		db.AddDatatoDB(row("sword", "5"), "items");
		db.CloseDB();
		assertTrue(db.BackUpDB("shop.db", "shop-backup.db"));
		assertTrue(db.ReNameDB("shop-backup.db", "old-shop.db"));
		assertTrue(Arrays.asList(db.GetDBName()).contains("old-shop.db"));

		db.OpenReadDB("old-shop.db", 1, INFO);
		assertEquals(Arrays.asList("sword 5"), names(db.QueryDB("items", null, null, null, null, null, null, null)));
		assertTrue(db.DeleteTable("items"));
		Cursor tables = db.RawQueryDB("select count(*) from sqlite_master where name='items'");
		tables.moveToFirst();
		assertEquals(0, tables.getInt(0));
		tables.close();
		db.CloseDB();
		assertTrue(db.DeleteDB("old-shop.db"));
		assertFalse(Arrays.asList(db.GetDBName()).contains("old-shop.db"));
	}

	private static ContentValues row(String name, String price) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("price", price);
		return values;
	}

	private static List<String> names(Cursor c) {
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			out.add(c.getString(c.getColumnIndex("name")) + " " + c.getString(c.getColumnIndex("price")));
		}
		c.close();
		return out;
	}
}
