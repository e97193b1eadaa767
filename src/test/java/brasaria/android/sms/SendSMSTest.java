package brasaria.android.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import tools.android.sqlite.DK_UseSqlLite;

@RunWith(RobolectricTestRunner.class)
public class SendSMSTest {
	private Application app;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theMessageIsSentAndItsResultRead() throws Exception {
		Brasaria_SendSMS sms = new Brasaria_SendSMS("10658000", "PAY 7", "http://billing.example/sync");
		sms.SendSMS(app);
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10658000", sent.getDestinationAddress());
		assertEquals("PAY 7", sent.getText());
		assertFalse(sms.isSendOut);
		deliver(Activity.RESULT_OK);
		assertTrue(sms.isSendOut && sms.isSendOk);

		sms.SendSMS(app);
		deliver(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertTrue(sms.isSendOut);
		assertFalse(sms.isSendOk);
	}

	@Test
	public void aMissingNumberIsNotSent() throws Exception {
		Brasaria_SendSMS sms = new Brasaria_SendSMS(null, "PAY 7", null);
		sms.SendSMS(app);
		assertTrue(sms.isSendOut);
		assertFalse(sms.isSendOk);
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void aFailedMessageIsStored() {
		Brasaria_SendSMS sms = new Brasaria_SendSMS("10658000", "PAY 7", "http://billing.example/sync");
		sms.Err_number = 2;
		sms.Add_SMS_Info_DB(app);
		DK_UseSqlLite db = new DK_UseSqlLite(app);
		db.OpenReadDB("Brasaria_SMS.DB", 1, null);
		Cursor c = db.RawQueryDB("select db_sms_spc, db_sms_msg, db_sms_num, db_sms_synok from Brasaria_SMS_Fail");
		assertTrue(c.moveToFirst());
		assertEquals("10658000 PAY 7 2 http://billing.example/sync", c.getString(0) + " " + c.getString(1) + " "
				+ c.getString(2) + " " + c.getString(3));
		c.close();
		db.CloseDB();
	}

	/** The radio's answer to the sent message, as the system delivers it. */
	private void deliver(int resultCode) {
		app.sendOrderedBroadcast(new Intent("brasaria.android.action.SEND_SMS"), null, null, null, resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
