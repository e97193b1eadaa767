/*
 * Shows one ad's detail page, or acts on the ad at once, depending on the "action" extra. onCreate
 * reads the extras, initializes the SDK if needed, builds the view and a cancellable progress
 * dialog, then branches. With a package name, action "0" starts NotificationProgressBarService and
 * finishes, and action "1" passes an installed package to SDK.startSoftBy; any other case fetches
 * the ad detail asynchronously. When the detail arrives, setDataToView fills the title and wires
 * both content buttons, which launch the app or call download. download opens DownLoadApp with a
 * held URL or one fetched from the server.
 */
package com.ixvator.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ixvator.sdk.api.AsyncSDKAPI;
import com.ixvator.sdk.api.DownLoadApp;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;
import com.ixvator.sdk.service.NotificationProgressBarService;
import com.ixvator.sdk.ui.AdDetailContentView;
import com.ixvator.sdk.ui.AdDetailTitleView;
import com.ixvator.sdk.ui.AdDetailView;
import com.ixvator.sdk.util.LogUtil;
import com.ixrivan.async.AsyncData;
import com.ixrivan.async.AsyncListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FUN: 广告详情页面
 */
public class AdDetailActivity extends Activity {
	// 需要显示的广告
	private JSONObject ad;
	// 下载URL
	private String downloadurl = null;
	// 异步操作API
	private AsyncSDKAPI async;
	// 广告详情页面
	private AdDetailView adDetailView;
	// 进度条
	private ProgressDialog pd;
	// 应用上下文
	private Context context;

	private String tag="AdDetailActivity";

	private String action;
	private String actionDesc;
	private String appPackage;
	private String advertiseidAd;
	private String entranceid;
	
	/**
	 * Guards every show and hide of pd; nothing in this class reassigns it, so the dialog is
	 * always toggled.
	 */
	private boolean flg=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		LogUtil.i(tag, "onCreate()");
		// All extras are read before SDK.init so that entranceid can be passed to it.
		entranceid=(String)getIntent().getSerializableExtra("entranceid");
		action = (String)this.getIntent().getSerializableExtra("action");
		this.setActionDesc((String)this.getIntent().getSerializableExtra("actionDesc"));
		appPackage=(String)this.getIntent().getSerializableExtra("packagename");
		// SDK.init runs only while SDK.clientusernumAd is still null.
		if (SDK.clientusernumAd == null) {
			SDK.init(this,entranceid);
		}
		// 隐藏title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化广告信息布局
		adDetailView = new AdDetailView(this, this, action);
		// Android requires requestWindowFeature before setContentView, so the title is hidden
		// first.
		setContentView(adDetailView);
		advertiseidAd = getIntent().getStringExtra("advertiseidAd");
		// 初始化进度条
		pd = new ProgressDialog(context);
		pd.setMessage("请稍等..");
		pd.setCancelable(true);
		// Cancelling the dialog cancels only the request held in async, which stays null until
		// initIntentWithAdId assigns it.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (async != null) {
					async.cancel();
				}
			}
		});
		LogUtil.i(tag, "onCreate() -- the appPackage is:" + appPackage+"; the action is:"+action);
		// Branches "0" and "1" need a package name; without one, even action "0" or "1" falls
		// through to loading the ad detail.
		if( appPackage!=null && action!=null && "0".equals(action) ){
			startService();//开启service服务
			finish();
		}else if( appPackage!=null && action!=null && "1".equals(action) ){
			// A null list skips both the launch and the not-installed toast.
			List<PackageInfo> infos= SDK.getAllInstallSoft(this);			
			if( infos!=null ){
				int index=-1;
				for(int i=0;i<infos.size();i++){
					PackageInfo info=infos.get(i);
					// Only the wanted name is trimmed; installed names are compared as reported.
					if(info.packageName.equals(appPackage.trim())){
						index=i;
						break;
					}
				}
				if(index<0){
					Toast.makeText(context, "当前没有安装此软件", Toast.LENGTH_SHORT).show();
				}else{
					SDK.startSoftBy(context,appPackage);		
				}
			}
		}else{
			initIntentWithAdId(advertiseidAd);
		}
	}

	/*
	 * 用advertiseidAd初始化Intent
	 */
	private void initIntentWithAdId(String advertiseidAd) {
		// An entrance id selects the detail request for that entrance; otherwise the notification
		// variant is used.
		if(entranceid != null)
		{
			async = SDKAPI.getAdDetail(advertiseidAd,entranceid,"POST");
		}
		else
		{
			async = SDKAPI.getAdDetailByNotification(advertiseidAd,"POST");
		}	
		async.getAsyncData(new AsyncListener() {
			@Override
			public void onStateChange(AsyncData asyncData, int state,
					Object data, Object syncHolder) {
				// State 1 shows the dialog; states 2, 3 and 5 all carry an HttpResult; state 4
				// shows data's text as a toast.
				switch (state) {
				case 1:
					if(flg){
						pd.show();
					}
					break;
				case 2:
				case 3:
				case 5:
					HttpResult httpResult = (HttpResult) data;
					ad = (JSONObject) httpResult.getData();
					// A null detail leaves the view unfilled but still hides the dialog.
					if (ad != null)
						setDataToView(ad);
					if(flg){
						pd.hide();
					}
					break;
				case 4:
					Toast.makeText(context, data.toString(), 2000).show();
					if(flg){
						pd.hide();
					}
					break;
				}
			}
		}, null);
	}

	
	/*
	 * 加载数据到页面
	 */
	private void setDataToView(JSONObject ad) {
		try {
			/*******************标题**********************/
			AdDetailTitleView title = adDetailView.getTitle();
			// getString throws JSONException when softnameAd is absent, so the catch skips all
			// later steps and neither button gets a listener. Names over 8 characters keep their
			// first 7: a 10-character name shows 7 characters, an 8-character name shows in full.
			String sn=ad.getString("softnameAd");
			if(sn!=null && sn.length()>8){
				sn=sn.substring(0,7);
			}
			title.getText().setText(sn);
			title.getBack().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SDK.isRefresh = true;
					AdDetailActivity.this.finish();
				}
			});

			/*******************内容**********************/
			adDetailView.setAD(ad,this);
			AdDetailContentView content = adDetailView.getContent();
			content.getButtonHeadDown().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any action other than "1" downloads.
						if ("0".equals(action)) {
							download();
						} else if ("1".equals(action)) {
							// 没有包名或应用已被卸载时没有启动意图
							Intent intent = appPackage == null ? null : context.getPackageManager()
									.getLaunchIntentForPackage(appPackage);
							// With no launch intent the click does nothing, and no open report is
							// sent.
							if (intent == null)
								return;
							startActivity(intent);
							SDK.openReportToServer(advertiseidAd);
						} else {
							download();
						}
					}
				});
			
			// Same rule as the head button, so both buttons behave alike.
			content.getButtonFootDown().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if ("0".equals(action)) {
								download();
							} else if ("1".equals(action)) {
								// 没有包名或应用已被卸载时没有启动意图
								Intent intent = appPackage == null ? null : context.getPackageManager()
										.getLaunchIntentForPackage(appPackage);
								if (intent == null)
									return;
								startActivity(intent);
								SDK.openReportToServer(advertiseidAd);
							} else {
								download();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void download() {	
		// A held URL skips the network request and opens DownLoadApp at once with the URL and ad
		// id.
		if(downloadurl!=null){
			Toast.makeText(context, "开始下载:"+downloadurl, 200).show();
			Intent offersIntent = new Intent(AdDetailActivity.this, DownLoadApp.class);
			offersIntent.putExtra("operationURL", downloadurl);
			offersIntent.putExtra("advertiseidAd", advertiseidAd);
			startActivity(offersIntent);
		}else{
			AsyncSDKAPI downloadapi;
			if(entranceid != null)
			{
				 downloadapi= SDKAPI.getAdDownloadpath(advertiseidAd,entranceid);
			}
			else 
			{
				 downloadapi= SDKAPI.getAdDownloadpath(advertiseidAd,entranceid);
			}
			
			// This request is not stored in async, so cancelling the dialog does not cancel it.
			downloadapi.getAsyncData(new AsyncListener() {					
					@Override
					public void onStateChange(AsyncData asyncData, int state, Object data,
							Object syncHolder) {
						Log.e( getClass().getName(), "onStateChange22>>>"+state);
						switch (state) {
						case 1:
							if(flg){
								pd.show();
							}
							break;
						case 2:
						case 3:
						case 5:
							HttpResult httpResult=(HttpResult)data;
							// This local variable hides the field, so the fetched URL is not kept
							// and the next call fetches again.
							String downloadurl=(String)httpResult.getData();
							// The download starts only when the ad detail has loaded; otherwise
							// the fetched URL is dropped.
							if(ad!=null){
								Toast.makeText(context, "开始下载:"+downloadurl, 200).show();
								Intent offersIntent = new Intent(AdDetailActivity.this, DownLoadApp.class);
								offersIntent.putExtra("operationURL", downloadurl);
								offersIntent.putExtra("advertiseidAd", advertiseidAd);
								startActivity(offersIntent);
							}
							if(flg){
								pd.hide();
							}
							break;
						case 4:
							Toast.makeText(context, data.toString(), 2000).show();
							if(flg){
								pd.hide();
							}
							break;
						}
						
					}
				}, null);
		}

	}

	public String getActionDesc() {
		return actionDesc;
	}

	/**
	 * onCreate fills this from the "actionDesc" extra.
	 */
	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        LogUtil.i(tag, "onPause()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i(tag, "onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(tag, "onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i(tag, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(tag, "onStop()");
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(tag, "onDestroy()");
	}
    
    /**
     * 开启service服务
     */
    private void startService(){
    	LogUtil.i(tag, "startService()");
		// Explicit intent to the service, carrying the ad id, package name and entrance id that
		// the activity read from its own extras.
		Intent service = new Intent();
		service.setClass(this, NotificationProgressBarService.class);
		service.putExtra("advertiseidAd", advertiseidAd);
		service.putExtra("packagename", appPackage);
		service.putExtra("entranceid", entranceid);
		// Calls the Activity startService(Intent) overload, not this no-argument method.
		startService(service);
    }
    
}
