package brasaria.android.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import tools.android.logs.Logs;
import tools.android.sqlite.DK_UseSqlLite;

public class Brasaria_SendSMS {
	private String Brasaria_smsnumber;
	private String Brasaria_smsmessage;
	private String Brasaria_url;
	private int Brasaria_number;
	private int Brasaria_index=0;
	
	public int Err_number;
	public int Ok_number;
	
	public boolean isSendOk;
	public boolean isSendOut;
	
	private final String Brasaria_SMS_DB_Name =  "Brasaria_SMS.DB";
	private final String Brasaria_SMS_Table_Name =  "Brasaria_SMS_Fail";
	private int Brasaria_SMS_DB_Version = 1;
	
	private final String db_sms_spc = "db_sms_spc";
	private final String db_sms_msg = "db_sms_msg";
	private final String db_sms_cue = "db_sms_cue";
	private final String db_sms_img = "db_sms_img";
	private final String db_sms_num = "db_sms_num";
	private final String db_sms_synok = "db_sms_synok";

	
	private String[][] Brasaria_SMS_DB_Info = {
			{Brasaria_SMS_Table_Name,"dk_id integer primary key autoincrement,db_sms_spc text,db_sms_msg text,db_sms_cue text,db_sms_img text,db_sms_num text,db_sms_synok text"},	
	};
	public Brasaria_SendSMS(String s_number,String s_message,String url){
		Brasaria_smsnumber = s_number;
		Brasaria_smsmessage = s_message;
		Brasaria_url = url;
		Brasaria_number = 0;
		Brasaria_index = 0;
	}

	public void Set_smsnumber(String number){
		Brasaria_smsnumber = number;
	}
	
	public void Set_smsmessage(String message){
		Brasaria_smsmessage = message;
	}
	
	public void Set_smsurl(String url){
		Brasaria_url = url;
	}
	
	public void Init_index(int index){
		Brasaria_index = index;
	}
	
	public void Set_smsNumber(int number){
		Brasaria_number = number;
	}
	
	public String Get_smsnumber(){
		return Brasaria_smsnumber;
	}
	
	public String Get_smsmessage(){
		return Brasaria_smsmessage;
	}

	public int Get_smsNumber(){
		return Brasaria_number;
	}
	
	public void SendSMS(final Context context) throws Exception{
		isSendOut = false;
		isSendOk =false;
			if(Brasaria_smsnumber!=null&&Brasaria_smsmessage!=null)
			{
				Intent sentIntent = new Intent("brasaria.android.action.SEND_SMS");
				PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,sentIntent, 0);
				context.registerReceiver(mBroadcastReceiver,new IntentFilter("brasaria.android.action.SEND_SMS"));
				SmsManager sms = SmsManager.getDefault();
				sms.sendTextMessage(Brasaria_smsnumber,null,Brasaria_smsmessage, sentPI, null);   
			}
			else
			{
				isSendOk =false;
				isSendOut = true;
			}
	}

	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch(getResultCode())
    		{
    		case Activity.RESULT_OK:
    			Logs.i("info", "SendSMS is ok!!!  "+ Brasaria_smsnumber+"  ::==::  "+Brasaria_smsmessage);
    			isSendOut = true;
    			isSendOk = true;
    			break;
    		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
    			Logs.i("info", "SendSMS is fail!!!  "+ Brasaria_smsnumber+"  ::==::  "+Brasaria_smsmessage);
    			isSendOut = true;
    			isSendOk = false;
    			break;
    		case SmsManager.RESULT_ERROR_RADIO_OFF:
    			Logs.i("info", "SendSMS is fail!!!  "+ Brasaria_smsnumber+"  ::==::  "+Brasaria_smsmessage); 
    			isSendOut = true;
    			isSendOk = false;
    			break;
    		case SmsManager.RESULT_ERROR_NULL_PDU:
    			Logs.i("info", "SendSMS is fail!!!  "+ Brasaria_smsnumber+"  ::==::  "+Brasaria_smsmessage);
    			isSendOut = true;
    			isSendOk = false;
    			break;
    		case SmsManager.RESULT_ERROR_NO_SERVICE:
    		default:
    			Logs.i("info", "SendSMS is fail!!!  "+ Brasaria_smsnumber+"  ::==::  "+Brasaria_smsmessage);
    			isSendOut = true;
    			isSendOk = false;
    			break;
    	   }
				context.unregisterReceiver(mBroadcastReceiver);
		}
	};
	
	public void Add_SMS_Info_DB(Context context){
		DK_UseSqlLite dksqllite = new DK_UseSqlLite(context);
		dksqllite.OpenWriteDB(Brasaria_SMS_DB_Name, Brasaria_SMS_DB_Version, Brasaria_SMS_DB_Info);
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(db_sms_spc, Brasaria_smsnumber);
		contentvalues.put(db_sms_msg, Brasaria_smsmessage);
		contentvalues.put(db_sms_num, Err_number);
		contentvalues.put(db_sms_synok, Brasaria_url);
		dksqllite.AddDatatoDB(contentvalues, Brasaria_SMS_Table_Name);
		dksqllite.CloseDB();
	}
	public void unregisterReceiver(Context context){
		
		context.unregisterReceiver(mBroadcastReceiver);
	}
}
