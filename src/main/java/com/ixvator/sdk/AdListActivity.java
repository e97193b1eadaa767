/*
 * Shows a paged list of ads and starts downloads or launches of the apps they offer. onCreate sets
 * up the window and view, checks the "adWallEnable" preference, and then either finishes or calls
 * accessNet2GetData. That starts InitSysThread, which makes sure a user code exists and then posts
 * MESSAGE_OFFERLIST_GETADLIST to the handler. The handler calls getAdList, and its success and
 * error cases call downloadSuccess or downloadError. The handler is the hub for replies from the
 * view, the broadcast receiver and the worker thread, and the field pagenum is the page counter
 * they all share. The static flag SDK.isRefresh is set when the user leaves to download or open an
 * app, and onResume then reloads page 1.
 */
package com.ixvator.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ky.sdk.data.OfferEntity;
import com.ixvator.sdk.api.AsyncSDKAPI;
import com.ixvator.sdk.api.DownLoadApp;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;
import com.ixvator.sdk.broadcastreceiver.IxvatorBroadcastreceiver;
import com.ixvator.sdk.dao.AdListDownloadSoftDao;
import com.ixvator.sdk.service.NotificationProgressBarService;
import com.ixvator.sdk.ui.AdListItemView;
import com.ixvator.sdk.ui.ListItemButton;
import com.ixvator.sdk.ui.OfferListView;
import com.ixvator.sdk.util.AdListParseJSON;
import com.ixvator.sdk.util.LogUtil;
import com.ixvator.sdk.util.MessageData;
import com.ixvator.sdk.util.MessageType;
import com.ixrivan.async.AsyncBitmap;
import com.ixrivan.async.AsyncData;
import com.ixrivan.async.AsyncListener;
import com.ixrivan.async.impl.AdListActivityAsyncListenerImpl;
import com.ixrivan.cache.ObjectCache;
import com.ixrivan.comm.AdListBean;
import com.ixrivan.comm.ENV;
import com.ixrivan.http.NetStatus;
import com.ixrivan.http.OpenReportToServerThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * it's the view activity for the adWall
 *
 */
public class AdListActivity extends Activity implements View.OnClickListener{

	/***
	 * the current page num, starting at 1
	 */
	private int pagenum = 1;

	/***
	 * every page has 15 rows
	 */
	private int pagesize = 15;

	/**
	 * Holds the JSON array of the last page loaded; the scroll-paging callback parses a new page
	 * only while this is non-null.
	 */
	private JSONArray array;
	private ListView list;
	/**
	 * Rows read by position in the adapter, the item click listener and the row download button;
	 * getCount returns its size.
	 */
	private ArrayList<AdListBean> listBean;
	/**
	 * Overwritten by newItemView with each row view it creates.
	 */
	private AdListItemView ad;
	/**
	 * Written by onScroll and compared in onScrollStateChanged to decide when to fetch the next
	 * page.
	 */
	private int visibleLastIndex;
	private ProgressBar loading;
	/**
	 * Set by download() when no URL is cached, and readable through getAdid.
	 */
	private String adid;
	/**
	 * Read from the launching intent and sent with every list, download-path and service request.
	 */
	private String entranceid;
	private String tag = "AdListActivity";
	/**
	 * Shown or hidden only while flg is true.
	 */
	private ProgressDialog pd;
	private AsyncSDKAPI async;

	private OfferListView view = null;

	/**
	 * Gets the handler, so its events arrive as messages; registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private IxvatorBroadcastreceiver re = null;
	private AdListDownloadSoftDao dao = null;

	/**
	 * True between onAttachedToWindow and onDetachedFromWindow; it stops callbacks from showing or
	 * hiding pd after the window is gone.
	 */
	private boolean flg = true;
	/**
	 * download() skips the network request and uses this URL directly when it is non-null.
	 */
	private String downloadurl = null;

	/**
	 * Created once the first page in initData yields rows; the paging callback calls
	 * notifyDataSetChanged on it when it exists.
	 */
	AdItemAdapter aditemadpater = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(tag," onCreate ");

		this.propertiesInit();

		//register the broadcast
        re = new IxvatorBroadcastreceiver(handler);
        IntentFilter filter = new IntentFilter();
        //the action for the download broadcast
        filter.addAction("com.ixvator.sdk.senddownloadsoftbroadcast");

        //the action for the install broadcast
        filter.addAction("com.ixvator.sdk.sendinstallsoftbroadcast");
        // propertiesInit may already have called finish(), but onCreate still reaches this line,
        // so the unregisterReceiver in onDestroy always has a matching registration.
        this.registerReceiver(re, filter);
        // Created before any install broadcast can reach queryDB2RefreshUI, which rebuilds it if
        // it is null.
        dao = new AdListDownloadSoftDao(AdListActivity.this);
        //clear the record for the download faile data
        dao.clearDownloadFaile();
	}

	/**
	 * init the system
	 */
	private void sysInit(){
		SDK.getScreenWidth(AdListActivity.this);		//get the screen's width
		// The view gets the handler, so its actions come back as messages to the handler below.
		view = new OfferListView(this,handler);
		view.setOnClickListener(this);
		setContentView(view);
	}

	/***
	 * initial the properties
	 */
	private void propertiesInit(){

		// Android requires requestWindowFeature before setContentView, which sysInit calls later
		// in this method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The assignment replaces every existing window flag with KEEP_SCREEN_ON alone.
        wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        wl.alpha =(float)0.9;
        window.setAttributes(wl);

        // Read before sysInit and before any request, because every request includes it.
        entranceid = (String) this.getIntent().getSerializableExtra("entranceid");
		SharedPreferences sp = this.getSharedPreferences("adWallEnable",MODE_PRIVATE);

        // The view is built before the enable check, so accessNet2GetData can hide its progress
        // bar when the device is offline.
        sysInit();

		// The default is false, so if the preference was never written the activity finishes at
		// once.
		boolean enable = sp.getBoolean("adWallEnable", false);
		if(enable == false){
			LogUtil.e(tag, "propertiesInit() -- finish the screen" );
			this.finish();
		}else{
			// accessNet2GetData does not use its argument; the request reads the field pagenum,
			// which is 1 at this point.
			this.accessNet2GetData(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(this.tag, "onResume");
		//the flag for refresh
		if(SDK.isRefresh){
			SDK.isRefresh = false;
			pagenum = 1;
			this.accessNet2GetData(pagenum);
			// The reload runs on a background thread and returns through the handler, so the view
			// is cleared before the new data arrives.
			view.setClearData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(this.tag, "onDestroy()");
		this.unregisterReceiver(re);
	}

	@Override
	public void onAttachedToWindow() {
		flg = true;
		LogUtil.i(tag,"onAttachedToWindow");
	}
	@Override
	public void onDetachedFromWindow() {
		LogUtil.i(tag,"onDetachedFromWindow");
		// The dialog is dismissed here because no window remains to hold it; flg then keeps later
		// network callbacks from touching it.
		if(pd!=null)
		    pd.dismiss();
		SDK.isRefresh = false;
		flg = false;
	}

	/**
	 * download the files
	 */
	private void download(final String advertiseidAd){
		if(downloadurl!=null){
			Toast.makeText(AdListActivity.this, "adListActivity:" + downloadurl, 200).show();
			Intent offersIntent = new Intent(AdListActivity.this, DownLoadApp.class);
			offersIntent.putExtra("operationURL", downloadurl);
			offersIntent.putExtra("advertiseidAd", advertiseidAd);
			AdListActivity.this.startActivity(offersIntent);
			// Set so that returning to this screen reloads page 1 in onResume.
			SDK.isRefresh = true;
		}else{
			// The callback sends its own advertiseidAd, so a second click before the reply cannot
			// replace it.
			adid = advertiseidAd;
			// Requests the download path for this ad and entrance; the reply arrives in the
			// listener below.
			AsyncSDKAPI downloadapi = SDKAPI.getAdDownloadpath(advertiseidAd,entranceid);
			downloadapi.getAsyncData(new AsyncListener() {
				@Override
				public void onStateChange(AsyncData asyncData,int state, Object data, Object syncHolder) {
					// States 2, 3 and 5 carry an HttpResult whose data is the URL string; state 4
					// carries an error object, which is shown as text.
					switch (state) {
					case 2:
					case 3:
						case 5:
						// This local variable hides the field of the same name, so the reply does
						// not fill the cached URL, and the next click requests the path again.
						String downloadurl = (String) ((HttpResult) data).getData();
						// If the reply holds no URL, nothing happens and no message is shown.
						if(downloadurl!=null){
							Intent offersIntent = new Intent(AdListActivity.this, DownLoadApp.class);
							offersIntent.putExtra("operationURL", downloadurl);
							offersIntent.putExtra("advertiseidAd", advertiseidAd);
							AdListActivity.this.startActivity(offersIntent);
							SDK.isRefresh = true;
						}
						break;
					case 4:
						Toast.makeText(AdListActivity.this, data.toString(), 2000).show();
						break;
					}

				}
			}, null);
		}

	}
	private void initData(){
		LogUtil.i(tag, "initData()");
		// The first page is requested again from page 1, whatever the counter held before.
		pagenum = 1;
		AsyncSDKAPI async = SDKAPI.getAdList(pagenum, pagesize,entranceid,"POST");
		async.getAsyncData(new AsyncListener() {
			@Override
			public void onStateChange(AsyncData asyncData, int state, Object data, Object syncHolder) {
				switch (state) {
				case 1:
					LogUtil.i(tag, "AsyncData.STATE_SYNC_LOADING");
					break;
				case 2:
					case 3:
					case 5:
					array = (JSONArray) ((HttpResult) data).getData();
					new AdListParseJSON(array,AdListActivity.this);
					// The adapter is set only when parsing produced rows, so an empty first page
					// leaves the list without an adapter.
					if(listBean.size()!=0){
						aditemadpater = new AdItemAdapter(list);
						list.setAdapter(aditemadpater);
						LogUtil.i(tag, "download success/!!!");
						// The progress bar is hidden through the handler rather than directly from
						// the callback.
						MessageData.sendMessage(handler, MessageType.MESSAGE_PROGRASS_INVISIABLE);
					}
					LogUtil.e(tag, "AsyncData:"+state);

					break;
				case 4:
					Toast.makeText(AdListActivity.this, "下载出错!!", 0).show();
					LogUtil.e(tag,"AsyncData.STATE_ASYNC_ERROR");
					// On error the progress bar is also hidden, and the view shows its error
					// state.
					MessageData.sendMessage(handler, MessageType.MESSAGE_PROGRASS_INVISIABLE);
					view.downloadError();
					break;
				default:
					LogUtil.i(tag, "AsyncData.STATE_SYNC_DEFAULT");
					break;
				}
			}
		}, null);

		// The clicked position indexes listBean directly, and that row's id, action, description
		// and package are passed on to the detail screen.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent(AdListActivity.this,AdDetailActivity.class);
				intent.putExtra("advertiseidAd",listBean.get(position).advertiseidAd);
				intent.putExtra("entranceid", entranceid);
				intent.putExtra("action", listBean.get(position).action);
				intent.putExtra("actionDesc", listBean.get(position).actionDesc);
				intent.putExtra("packagename", listBean.get(position).appPackage);
				AdListActivity.this.startActivity(intent);
			}

		});
		//load the next page when the list is scrolled to the bottom
		list.setOnScrollListener(new AbsListView.OnScrollListener(){
			// For example, with firstVisibleItem 10 and visibleItemCount 6, visibleLastIndex
			// becomes 15.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//计算最后可视项索引：第一个可视项索引加可视项个数再减去1。
				visibleLastIndex = firstVisibleItem + visibleItemCount -1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//计算列表中最后一个Item的索引,如果只有一个Item，索引从  0 开始计算
				int itemsLastIndex = listBean.size() - 1;
				// lastIndex equals listBean.size(); with 15 rows it is 15, one past the last row's
				// index 14, so a page is fetched only when the list reports a visible position
				// beyond the data rows.
				int lastIndex = itemsLastIndex + 1;

				// The idle check means the fetch happens once scrolling stops, not on every scroll
				// event.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex){
					// pagenum is advanced before the request is sent, and the error branch changes
					// it back.
					pagenum++;

					AsyncSDKAPI async = SDKAPI.getAdList(pagenum, pagesize,entranceid,"POST");
					async.getAsyncData(new AsyncListener() {
						@Override
						public void onStateChange(AsyncData asyncData, int state, Object data, Object syncHolder) {
							switch (state) {
							case 1:
								// The dialog is touched only while the window is attached.
								if(flg){
									pd.show();
								}
								break;
							case 2:
							case 3:
							case 5:
								JSONArray temparray = (JSONArray) ((HttpResult) data).getData();
								// The check looks at the first page's array, not temparray, so
								// pages are appended only after a first load has set it.
								if(array!=null){
									new AdListParseJSON(temparray,AdListActivity.this);
									if(aditemadpater!=null){
										aditemadpater.notifyDataSetChanged();
									}
								}
								if(flg){
									pd.hide();
								}
								break;
							case 4:
								// The counter is moved back, so the next scroll to the bottom asks
								// for the same page again.
								pagenum--;
									Toast.makeText(AdListActivity.this, data.toString(), 2000).show();
								if(flg){
									pd.hide();
								}
							break;
							}
						}
					}, null);
				}
			}
		});
	}

	public String getAdid() {
		return adid;
	}
	public void setAdid(String adid) {
		this.adid = adid;
	}


	/**
	 * the download error
	 */
	private void downloadError(){
		// the page that failed is asked for again next time
		pagenum--;
		// Uses the handler-driven view rather than the list adapter; view is null-checked because
		// sysInit creates it.
		Toast.makeText(AdListActivity.this, "加载广告列表出错!", 0).show();
		if(view!=null){
			view.setProgressBarUnShow();
			view.downloadError();
		}
	}

	/***
	 * the download success
	 */
	private void downloadSuccess(Object data){
		array = (JSONArray) ((HttpResult) data).getData();
		// Parsing turns the array into OfferEntity objects, which the view renders.
		AdListParseJSON parseJSON = new AdListParseJSON(array,AdListActivity.this);
		List<OfferEntity> entity = parseJSON.getAdList();
		view.setProgressBarUnShow();
		// An empty page is reported as a load error; unlike downloadError, pagenum is not moved
		// back here.
		if(entity.size()==0){
			Toast.makeText(AdListActivity.this, "加载广告列表出错!", 0).show();
			view.downloadError();
		}else{
			LogUtil.i(tag, "download success!!!");
			// The hasNext value from the HttpResult tells the view whether to offer loading more.
			boolean hasNext = ((HttpResult)data).isHasNext();
			LogUtil.i(tag, "downloadSuccess() -- the hasNext is:"+hasNext);
			view.refreshListView(entity,hasNext);
		}
	}

	/***
	 * print the TestData
	 * @param entity
	 */
	private void printTestData(List<OfferEntity> entity){
		// Logs every field of each entity; a null list logs nothing.
		if(entity!=null){
			for(int i=0;i<entity.size();i++){
				OfferEntity bean = entity.get(i);
				LogUtil.i(tag, "action is:"+bean.getAction());
				LogUtil.i(tag, "actionDesc is:"+bean.getSimpleInfo());
				LogUtil.i(tag, "advertiseidAd is:"+bean.getAdvertiseidAd());
				LogUtil.i(tag, "appPackage is:"+bean.getAppPackage());
				LogUtil.i(tag, "publishwordAd is:"+bean.getPublishwordAd());
				LogUtil.i(tag, "scoreAd is:"+bean.getJifeng());
				LogUtil.i(tag, "softIconAd is:"+bean.getImageUrl());
				LogUtil.i(tag, "softNameAd is:"+bean.getName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		LogUtil.i(tag,"onClick() the id is:"+v.getId());
		// The only id handled is MessageData.ID_BUTTON, which closes the screen; other ids are
		// just logged.
		switch(v.getId()){
		case MessageData.ID_BUTTON:
			this.finish();
			break;
		}
	}

	/***
	 * checks the network state, then starts the init thread
	 */
	public void accessNet2GetData(int pagenum){
		// When the device is offline, no thread starts and the progress bar is hidden.
		if(NetStatus.status(this, true)){
			new InitSysThread().start();
		}else{
			view.setProgressBarUnShow();
		}
	}

	/**
	 * Runs off the UI thread because it calls the synchronous SyncLoad; it reports back only
	 * through handler messages, so all view changes stay on the UI thread.
	 */
	private class InitSysThread extends Thread{
		@Override
		public void run() {
			LogUtil.i("InitSysThread", "the usercode is:"+SDK.getClientusernumAd());
			// A null or empty user code means the system is not set up yet, so it is fetched
			// first.
			if(SDK.getClientusernumAd()==null || "".equals(SDK.getClientusernumAd())){
				//download the usercode
				LogUtil.i(tag, "init the sys");

				AsyncSDKAPI break_initapi = SDKAPI.getSoftCodeAndUserCode(SDK.entranceid);

				HttpResult hr = break_initapi.SyncLoad("getSoftCodeAndUserCode");
				// A failed status, or a JSONException while storing the code, posts
				// INIT_SYS_FAILE; the return keeps GETADLIST from being sent after a failure.
				if(hr.isStatus()){
					JSONObject content = (JSONObject) hr.getData();
					try {
						SDK.initSysUserCode(content);
					} catch (JSONException e) {
						LogUtil.eTest("TAG", "", e);
						MessageData.sendMessage(handler, MessageType.MESSAGE_OFFERLIST_INIT_SYS_FAILE);
						return;
					}
					// The list is requested only after the user code is stored.
					MessageData.sendMessage(handler, MessageType.MESSAGE_OFFERLIST_GETADLIST);

				}else{
					MessageData.sendMessage(handler, MessageType.MESSAGE_OFFERLIST_INIT_SYS_FAILE);
				}
			}else{
				LogUtil.i("InitSysThread", "the usercode is not null, so download the adlist!");
				MessageData.sendMessage(handler, MessageType.MESSAGE_OFFERLIST_GETADLIST);
			}
		}
	}

	private void getAdList(){
		LogUtil.i(tag, "getAdList() -- get the adlist!!");
		// Uses the current pagenum, so callers advance or move back the counter before this runs.
		AsyncSDKAPI api = SDKAPI.getAdList(pagenum, pagesize,entranceid,"POST");
		api.getAsyncData(new AdListActivityAsyncListenerImpl(handler), null);
	}

	/**
	 * start the service
	 * @param msg
	 */
	private void startDownloadService(Message msg){

		// msg.obj must be an OfferEntity; a message without one is ignored.
		if(msg.obj!=null){
			//call the service for download the files
			OfferEntity entity = (OfferEntity) msg.obj;
			LogUtil.i(tag, "startDownloadService() the entity id is:"+entity.getAdvertiseidAd());
			Intent service = new Intent();
			service.setClass(AdListActivity.this, NotificationProgressBarService.class);
			service.putExtra("advertiseidAd",  entity.getAdvertiseidAd());
			service.putExtra("packagename", entity.getAppPackage());
			service.putExtra("appName", entity.getName());
			service.putExtra("entranceid", entranceid);
			startService(service);
		}
	}

	/***
	 * query database to the downloadsuccessfully
	 */
	private void queryDB2RefreshUI(){
		LogUtil.i(tag, "queryDB2RefreshUI()");
		// Rebuilt if null, so this works even if onCreate's instance is gone.
		if(dao==null)
			dao = new AdListDownloadSoftDao(AdListActivity.this);
		// The installed apps from the database are passed to the view with 0 as the first
		// argument.
		List<OfferEntity> entity = dao.getInstallApp();
		//change the UI
		view.refreshDwonloadSuccess(0, entity);
	}


	/**
	 * the adlist dao adptapter
	 *
	 */
	private class AdItemAdapter extends BaseAdapter implements AsyncListener{
		/**
		 * Row data cached by position (built with 64 as its size), so each row's values are built
		 * once rather than on every getView.
		 */
		protected ObjectCache<Integer, Object[]> dataTable;
		protected View container;

		public AdItemAdapter(View container) {
			this.container = container;
			dataTable = new ObjectCache<Integer, Object[]>(64);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds and caches a row's data on first access, so later calls for the same position
		 * reuse it.
		 */
		@Override
		public Object getItem(int position) {
			Object[] objs = dataTable.get(position);
			if (objs == null) {
				//it will load the data for new item
				objs = newItemData(position);
				dataTable.put(position, objs);
			}
			return objs;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view is built on every call, and convertView is not reused; the holder
			// array is stored as the view's tag.
			View view = newItemView(position);
			View[] holder = newItemViewHolder(position, view);
			view.setTag(holder);

			Object temp = getItem(position);
			if (temp != null) {
				Object[] itemData = (Object[]) temp;
				bind(position, view, itemData, holder);
			}
			return view;
		}

		public View newItemView(int position) {
			// The row's action is passed into the view at creation.
			ad = new AdListItemView(AdListActivity.this, AdListActivity.this,listBean.get(position).action);
			return ad;
		}

		@Override
		public int getCount() {
			return listBean.size();
		}

		/**
		 * Replacing a row's data also redraws the list.
		 */
		public void setItemData(int position, Object[] data) {
			dataTable.put(position, data);
			notifyDataSetChanged();
		}

		public View[] newItemViewHolder(int position, View view) {
			// The holder slots match newItemData's order: 0 icon, 1 title, 2 description, 3 points
			// text; bind pairs them by index.
			View[] holder = new View[4];

			holder[0] = view.findViewById(AdListItemView.ID_ICON);
			holder[1] = view.findViewById(AdListItemView.ID_TITLE);
			holder[2] = view.findViewById(AdListItemView.ID_DESC);
			holder[3] = view.findViewById(AdListItemView.ID_JIFEN);
			return holder;
		}

		protected void bind(int position, View convertView, Object[] itemData,
				View[] holder) {
			// Image slots take a Drawable directly or start an AsyncBitmap load. Text slots show
			// an Integer as digits and cast anything else to CharSequence.
			for (int i = 0; i < itemData.length; i++) {
				Object data = itemData[i];
				View view = holder[i];
				if (view instanceof ImageView) {
					ImageView iv = (ImageView) view;
					if (data instanceof Drawable) {
						iv.setImageDrawable((Drawable) data);
					} else if (data instanceof AsyncBitmap) {
						AsyncBitmap asyncData = (AsyncBitmap) data;
						// The view is tagged with its loader, so onStateChange can find it again
						// by that tag.
						iv.setTag(asyncData);
						asyncData.getAsyncData(this, iv);
					}
				} else if (view instanceof TextView) {
					TextView temp = (TextView) view;
					if (data instanceof Integer) {
						temp.setText(((Integer) data).toString());
					} else {
						temp.setText((CharSequence) data);
					}
				}
			}

			//the item setOnClickListener
			ListItemButton download = (ListItemButton) convertView.findViewById(AdListItemView.ID_DOWNLOAD);
			download.setOnClickListener(itemDownloadOnClickListener);
			// The position stored here is read back by itemDownloadOnClickListener to find the
			// row.
			download.setTag(position);
	    }

		View.OnClickListener itemDownloadOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
					// Action "0" downloads, "1" launches the installed app and reports the open,
					// and "2" does nothing.
					if(listBean.get(position).action.equals("0")){
						//download the apk file
						download(listBean.get(position).advertiseidAd);
					}else if(listBean.get(position).action.equals("1")){
						//open the soft
						Intent intent = getPackageManager().getLaunchIntentForPackage(listBean.get(position).appPackage);
						// no launch intent once the app was removed
						if(intent==null){
							return;
						}
						AdListActivity.this.startActivity(intent);
						new SDKAPI();
						SDK.openReportToServer(listBean.get(position).advertiseidAd);
						// Set so the list reloads when the user comes back from the launched app.
						SDK.isRefresh = true;

					}else if(listBean.get(position).action.equals("2")){
					}
			}
		};

		@Override
		public void onStateChange(AsyncData asyncData, int state, Object data, Object syncHolder) {
			// syncHolder is the ImageView passed in bind.
			ImageView iv = (ImageView) syncHolder;
			if (data != null) {
				switch (state) {
					case 0:
					case 1:
					case 2:
					case 3:
						// States 0 to 3 set the bitmap straight on that ImageView.
						iv.setImageBitmap((Bitmap) data);
						LogUtil.i(tag,"set the image bitmap");
						break;
					case 5:
						// For state 5, the view currently tagged with this loader is looked up
						// inside the list, so the bitmap goes to whichever row now shows it; if
						// none is found, the image is dropped.
						ImageView iv1 = (ImageView)container.findViewWithTag(asyncData);
						if (iv1 != null) {
							iv1.setImageBitmap((Bitmap) data);
						}
						LogUtil.i(tag,"AsyncData.STATE_ASYNC_REMOTE");
						break;
					default:
						LogUtil.i(tag,"AsyncData.STATE_ASYNC_ERROR");
						break;
				}
			}
		}

		public Object[] newItemData(int position) {

			Object[] objs = new Object[4];
			AdListBean itemBean = listBean.get(position);

			// new iconData
			AsyncBitmap ab = new AsyncBitmap(itemBean.softIconAd, ENV.getGolbalFileCache());
			objs[0] = ab;

			// new titleData
			String name = itemBean.softNameAd;
			// Names longer than four characters are cut to four plus a dot: "ABCDEFG" becomes
			// "ABCD.", and "ABCD" is kept.
			if(name.length()>4){
					name = name.substring(0, 4) + ".";
			}
			objs[1] = name;

			// new descData
			objs[2] = itemBean.publishwordAd;

			// new jifenData
			if(itemBean.actionDesc==null||itemBean.actionDesc.equals("")){
				objs[3] = "";
			}else{
				objs[3] = itemBean.actionDesc+itemBean.scoreAd+SDK.currencynameAd;
			}

			return objs;

		}
	}

	/**
	 * Built with no Looper argument, so it runs on the thread that created the activity, and every
	 * view change made from messages happens there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MessageType.MESSAGE_PROGRASS_INVISIABLE:
				//hide the progress bar
				LogUtil.i(tag,"set the prograssbar not visiable!");
				if(loading!=null){
					loading.setVisibility(View.INVISIBLE);
				}
				break;
			case MessageType.MESSAGE_OFFERLIST_MORE:
				//load more ads
				LogUtil.i(tag,"click the more item !");
			     // The counter advances only when the network is up; accessNet2GetData then
			     // reaches getAdList, which reads the advanced field.
			     if(NetStatus.status(AdListActivity.this, true)){
			    	 pagenum++;
			         AdListActivity.this.accessNet2GetData(pagenum);
			    }
				break;
			case MessageType.MESSAGE_OFFERLIST_DOWNLOAD:
				LogUtil.i(tag,"click the download !");
				startDownloadService(msg);

				break;
			case MessageType.MESSAGE_OFFERLIST_DOWNLOAD_ERROR:
				downloadError();
				break;
			case MessageType.MESSAGE_OFFERLIST_DOWNLOAD_SUCCESS:
				downloadSuccess(msg.obj);
				break;
			case MessageType.MESSAGE_OFFERLIST_HELP:
				//open the feedback screen
				Intent intent = new Intent();
				intent.setClass(AdListActivity.this, SuggestionFeedbackActivity.class);
				AdListActivity.this.startActivity(intent);
				break;
			case MessageType.MESSAGE_OFFERLIST_GETADLIST:
				//the user code is ready, load the ad list
				AdListActivity.this.getAdList();
				break;
			case MessageType.MESSAGE_OFFERLIST_DOWNLOAD_SUCCESS_BROADCAST:
				//an app was installed
				queryDB2RefreshUI();
				break;
			case MessageType.MESSAGE_OFFERLIST_OPEN:
				// The ad id comes from the message's Bundle under the key "adid".
				sendMessageToTellServerOpenSoft(msg.getData().getString("adid"));
				break;
			case MessageType.MESSAGE_OFFERLIST_INIT_SYS_FAILE:
				//the system init failed
				pagenum--;
				Toast.makeText(AdListActivity.this, "由于网络原因，系统初始化失败!", 0).show();
				view.setProgressBarUnShow();
				break;
			}
		}
	};


	/**
	 * send request to server to confirm the soft was open
	 * @param advertiseid
	 */
	private void sendMessageToTellServerOpenSoft(String advertiseid){
		// Each report runs on its own new thread, so the UI thread does not wait for the server.
		new OpenReportToServerThread(advertiseid,entranceid).start();
	}

}
