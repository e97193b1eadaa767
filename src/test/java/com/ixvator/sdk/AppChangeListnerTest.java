package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ixvator.sdk.dao.AdListDownloadSoftDao;
import com.ixvator.sdk.db.LMDatabaseOpenHelper;
import com.ky.sdk.data.OfferEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Install tracking: PACKAGE_ADDED for an app downloaded from the wall. */
@RunWith(RobolectricTestRunner.class)
public class AppChangeListnerTest {
	private Application app;

	@Before
	public void start() throws Exception {
		AdServer.start();
		app = RuntimeEnvironment.getApplication();
		AdListActivityTest.install(app, "org.example.weather");
		OfferEntity offer = new OfferEntity();
		offer.setAppPackage("org.example.weather");
		offer.setAdvertiseidAd("1002");
		offer.setName("Weather");
		AdListDownloadSoftDao dao = new AdListDownloadSoftDao(app);
		dao.addSoft(offer);
		dao.updateSoftDownloadStatu(1, "1002");
		SDK.isRefresh = false;
	}

	@Test
	public void aFreshDownloadIsReportedLaunchedAndCleared() throws Exception {
		added("org.example.weather");
		assertTrue(SDK.isRefresh);
		assertEquals("org.example.weather", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(AdServer.sent("reportInstall", "1002"));
		assertTrue(AdServer.sent("uploadInstallADAPP", "org.example.weather"));
		AdServer.waitFor(() -> records() == 0);
		assertEquals(0, records());
	}

	@Test
	public void anOldRecordClearsStaleRecordsInstead() throws Exception {
		sql("update downloadsofts set downloadtime=?", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		added("org.example.weather");
		assertEquals(0, records());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(SDK.isRefresh);
	}

	@Test
	public void anUnknownPackageDoesNothing() throws Exception {
		AdListActivityTest.install(app, "org.example.other");
		added("org.example.other");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, records());
	}

	private void added(String packageName) {
		new AppChangeListner().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
	}

	private int records() {
		LMDatabaseOpenHelper db = new LMDatabaseOpenHelper(app);
		Cursor c = db.getReadableDatabase().rawQuery("select count(*) from downloadsofts", null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
			db.close();
		}
	}

	private void sql(String sql, Object value) {
		LMDatabaseOpenHelper db = new LMDatabaseOpenHelper(app);
		db.getWritableDatabase().execSQL(sql, new Object[] {value});
		db.close();
	}
}
