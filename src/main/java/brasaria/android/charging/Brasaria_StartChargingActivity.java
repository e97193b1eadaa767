/*
 * Launches the charging screen with order identifiers, and settles orders stored locally as unpaid
 * by asking the billing server about them. The nine-argument constructor is the one that suits
 * Start_Brasaria_ChargingActivity, which puts its callback in the static mResult, bundles the
 * identifiers and starts Brasaria_ChargingActivity for a result. GetReplenishments loads unsettled
 * rows from Brasaria_DB_SSID, then a worker thread queries each order, updates its row, reports
 * paid ones to the sync URL and passes them to Res. ReplenishmentsInfo is called on the worker
 * thread, or at once with null if no rows were loaded.
 */
package brasaria.android.charging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import brasaria.android.https.Brasaria_Go_Cmwap;

import tools.android.logs.Logs;

public class Brasaria_StartChargingActivity {
	private Context mContext;
	private Activity mActivity;
	/**
	 * Static so the launched activity can reach the callback; each start call replaces it.
	 */
	public static Brasaria_ChargingResult mResult;

	private String PdId, PbId, CdId, PbName, Gssid, Gud,ZoneId;

	private Brasaria_ReplenishmentsResult Res;
	private Brasaria_DB_SSID db_ssid;
	private String[][] ssid_info_fail;
	private String[][] ssid_info_ok;
	private final String QueryUrl = "http://billing.example:8080/Billingcentre/ConterBilling?action=querySsid&ssid=";
	private final String SYNOK = "http://billing.example:8080/Billingcentre/ConterBilling?action=printLOG";
	
	 public Brasaria_StartChargingActivity(Context context,String cdid,String pdid,String zoneid){
		 this.mContext=context;
		 this.CdId=cdid;
		 this.PdId=pdid;
		 this.ZoneId=zoneid;
	 }

	public Brasaria_StartChargingActivity(Activity act ,Context context, String pdid, String pbid,
			String cdid, String pbname, String gssid, String gud,String zoneid) {
		this.mActivity=act;
		this.mContext = context;
		this.PdId = pdid;
		this.PbId = pbid;
		this.CdId = cdid;
		this.PbName = pbname;
		this.Gssid = gssid;
		this.Gud = gud;
		this.ZoneId=zoneid;
	}

	/**
	 * Uses mActivity, which the four-argument constructor never sets, so that constructor leaves
	 * it null here.
	 */
	public void Start_Brasaria_ChargingActivity(Brasaria_ChargingResult result) {
		mResult=result;
		Bundle mbundle = new Bundle();
		mbundle.putString("pdid", PdId);
		mbundle.putString("pbid", PbId);
		mbundle.putString("cdid", CdId);
		mbundle.putString("pbname", PbName);
		mbundle.putString("gssid", Gssid);
		mbundle.putString("gud", Gud);
		mbundle.putString("zoneid", ZoneId);
		Intent it = new Intent(mContext, Brasaria_ChargingActivity.class);
		it.putExtras(mbundle);
		mActivity.startActivityForResult(it,334455);
	}

	public String[][] Query_SSID_INFO() {
		Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
		String[][] ssid_info = db_ssid.GetSSIDAll(mContext, PdId);
		return ssid_info;
	}

	public void GetReplenishments(Brasaria_ReplenishmentsResult res) {
		this.Res = res;
		try {
			db_ssid = new Brasaria_DB_SSID();
			// Loads rows that match either status literal for this product and zone; the worker
			// reads columns 1 (ssid), 4 (pbid), 5 (price), 7 (billing type) and 8 (zone id).
			ssid_info_fail = db_ssid.GetSSIDFail(mContext, "支付失败", "下单成功", PdId,ZoneId);
		} catch (Exception e) {
			Logs.i("info", "GetReplenishments e == " + e);
		}
		if (ssid_info_fail != null) {
			Thread t = new Thread(get_Replenishments);
			t.start();
		} else {
			Res.ReplenishmentsInfo(null);
		}
	}

	private Runnable get_Replenishments = new Runnable() {
		@Override
		public void run() {
			ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
			try {
				if (ssid_info_fail != null) {
					String billinguid;
					// The billing id is CdId when given, otherwise the channel id from
					// Brasaria_Statics.
					if (CdId != null) {billinguid = CdId;} else {billinguid = Brasaria_Statics.GetChId(mContext);}
					Brasaria_Go_Cmwap go = new Brasaria_Go_Cmwap(null);
					// use the CMWAP proxy when neither Wi-Fi nor CMNET is available
					if (Brasaria_Statics.IsNetWorkEnable(mContext)) {
						if(!Brasaria_Statics.IsWifiNet){
							if (!Brasaria_Statics.IsCMNET(mContext)) {
								Logs.i("info", "go connect is cmwap");
								go = new Brasaria_Go_Cmwap("10.0.0.172");
							}
						}
					} else {
						// With no network it tries to switch on mobile data; if that fails, go
						// keeps its no-proxy setting and the queries are still tried.
						boolean isopen = Brasaria_Statics.SetMobileNetEnable(mContext);
						if (isopen) {
							if (!Brasaria_Statics.IsCMNET(mContext)) {
								Logs.i("info", "go connect is cmwap");
								go = new Brasaria_Go_Cmwap("10.0.0.172");
							}
						}
					}
					for (int i = 0; i < ssid_info_fail.length; i++) {
						HashMap<String, String> map = new HashMap<String, String>(); 
						String queryurl = QueryUrl + ssid_info_fail[i][1]+"&ud="+Brasaria_Statics.GetUserId(mContext)+"&billingtype="+ssid_info_fail[i][7];
						String queryres = go.Query_Charging_result(queryurl, billinguid);
						Logs.i("info", "queryres == " + queryres);
						// An answer of "1" marks the row paid with billing type "9" and collects
						// it, and "2" marks it finally failed. Any other answer leaves the row as
						// it was, so a later call queries it again.
						if (queryres.equals("1")) {
							db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid", ssid_info_fail[i][1], "支付成功","9", PdId);
							map.put("db_ssid", ssid_info_fail[i][1]);
							map.put("db_pbid", ssid_info_fail[i][4]);
							map.put("db_price", ssid_info_fail[i][5]);
							map.put("db_zoneid",ssid_info_fail[i][8]);
							list.add(map);
						} else if (queryres.equals("2")) {
							db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid", ssid_info_fail[i][1], "支付失败(Query End)","9", PdId);
						}
					}
					// Turns the collected maps into rows of [ssid, pbid, price, zoneid] and
					// reports each ssid to the sync URL; for example, two paid orders give a 2×4
					// array.
					int l=list.size();
					if(l>0){
						ssid_info_ok = new String[l][4];
						for(int i=0;i<l;i++){
							HashMap<String, String> map2 = list.get(i);
							String[] db_ssid =new String[4];
							db_ssid[0]=map2.get("db_ssid");
							db_ssid[1]=map2.get("db_pbid");
							db_ssid[2]=map2.get("db_price");
							db_ssid[3]=map2.get("db_zoneid");
							 ssid_info_ok[i]=db_ssid;
							String syn_url=SYNOK+"&ssid="+db_ssid[0]+"&billingtype=9&ud="+Brasaria_Statics.GetUserId(mContext);
							go.Send_Result(syn_url, null, CdId);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logs.i("info", "query ssid is fail");
			}
			// Reached even after an exception, so the callback always fires; with no paid orders,
			// ssid_info_ok may be null.
			Res.ReplenishmentsInfo(ssid_info_ok);
		}
	};

	/**
	 * Maps the result code to a status: "10000" means paid, "10001" means a final failure, and
	 * anything else means a plain failure. The row is saved with billing type "10".
	 */
	public static void UpdateYiLianRes(Context context, String yilian_ssid, String res,String pdid) {
		String res_1 = "支付失败";
		if (res.equals("10000")) {res_1 = "支付成功";} else if (res.equals("10001")) {res_1 = "支付失败(YILIAN_END)";} else if (res.equals("10002")) {res_1 = "支付失败";}
		Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
		db_ssid.UpdateAllSSID_PAYRES(context, "db_ssid", yilian_ssid, res_1, "10",pdid);
	}
}
