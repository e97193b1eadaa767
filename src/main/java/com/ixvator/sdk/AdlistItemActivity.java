/*
 * Shows a paged ad wall when the shared preference adWallEnable is true, and finishes at once
 * otherwise. initData loads page 1 into listBean and sets AdItemAdapter on the list. The load
 * button and scrolling to the end each request pagenum+1 and append the results through
 * addToListBean. Item clicks open AdDetailActivity, and each row's download button either fetches
 * a download URL and starts DownLoadApp, or launches an installed package and reports it.
 * SDK.isRefresh is set after a download or launch, makes onResume reload page 1, and is cleared in
 * onDetachedFromWindow.
 */
package com.ixvator.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ky.sdk.data.OfferEntity;
import com.ixvator.sdk.api.AsyncSDKAPI;
import com.ixvator.sdk.api.DownLoadApp;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;
import com.ixvator.sdk.ui.AdListItemView;
import com.ixvator.sdk.ui.AdListView;
import com.ixvator.sdk.ui.ListItemButton;
import com.ixvator.sdk.ui.TitleView;
import com.ixvator.sdk.util.AdListParseJSON;
import com.ixrivan.async.AsyncBitmap;
import com.ixrivan.async.AsyncData;
import com.ixrivan.async.AsyncListener;
import com.ixrivan.cache.ObjectCache;
import com.ixrivan.comm.AdListBean;
import com.ixrivan.comm.ENV;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdlistItemActivity extends Activity {
	private ListView list;

	private JSONArray array;
	/**
	 * Page last requested; initData resets it to 1, and each further load raises it before the
	 * request and lowers it again on state 4.
	 */
	private int pagenum = 1;
	private int pagesize = 15;
	private Context context;
	/**
	 * Rows backing the adapter, indexed by position in the click and adapter code; replaced by a
	 * new list on each page-1 load and appended to for later pages.
	 */
	private ArrayList<AdListBean> listBean;
	private AsyncSDKAPI async;
	/**
	 * Last visible position, written by onScroll and compared in onScrollStateChanged.
	 */
	private int visibleLastIndex;
	private ProgressDialog pd;
	private AdListItemView ad;

	/**
	 * When non-null, download starts DownLoadApp with this URL at once instead of asking the
	 * server.
	 */
	private String downloadurl = null;
	/** 窗口是否已附加，决定能否显示进度框 **/
	private boolean flg = true;
	private String entranceid;

	private String adid;

	/**
	 * Created only when the first page yields rows, so the further-page callbacks check it for
	 * null before notifyDataSetChanged.
	 */
	AdItemAdapter aditemadpater = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		entranceid = (String) getIntent()
				.getSerializableExtra("entranceid");

		// With no stored value the flag defaults to false, so the activity finishes without
		// loading anything.
		SharedPreferences sp = context.getSharedPreferences("adWallEnable",
				Context.MODE_PRIVATE);
		boolean isEnable = sp.getBoolean("adWallEnable", false);

		if (isEnable) {
			pd = new ProgressDialog(context);
			pd.setMessage("请稍等..");
			AdListView adListView = new AdListView(this, this);
			setContentView(adListView);

			System.out.println("list_item:" + list);
			TitleView title = adListView.getTitle();
			title.getText().setText("精品推荐");
			title.getBack().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			list = adListView.getList();	
			// initData binds its click and scroll listeners on list, so list must be set first.
			initData();
			adListView.getButton().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The page counter advances before the request and goes back when it fails.
					pagenum++;
					AsyncSDKAPI async = SDKAPI.getAdList(pagenum, pagesize,
							entranceid, "POST");
					async.getAsyncData(new AsyncListener() {

						@Override
						public void onStateChange(AsyncData asyncData, int state,
								Object data, Object syncHolder) {

							// States 2, 3 and 5 carry an HttpResult whose data is cast to
							// JSONArray; state 1 shows the dialog and state 4 toasts the text of
							// data.
							switch (state) {
							case 1:
								if (flg)
									pd.show();
								break;
							case 2:
							case 3:
							case 5: {
								JSONArray temparray = (JSONArray) ((HttpResult) data)
										.getData();

								// A further page is parsed only after the first page has set
								// array, and its ads are added to listBean.
								if (array != null) {
									addToListBean(new AdListParseJSON(temparray, context).getAdList());

									if (aditemadpater != null) {
										aditemadpater.notifyDataSetChanged();
									}
								}
								if (flg)
									pd.hide();

								break;
							}
							case 4:
								pagenum--;
								Toast.makeText(context, data.toString(), 2000)
										.show();
								if (flg)
									pd.hide();
								break;
							}
						}

					}, null);
				}
			});
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SDK.isRefresh is set after a download starts or an app is launched, so coming back here
		// reloads from page 1.
		if (SDK.isRefresh) {
			initData();
		}

	}

	@Override
	public void onAttachedToWindow() {
		// Re-enables use of the progress dialog once the window is attached again.
		flg = true;
	}

	@Override
	public void onDetachedFromWindow() {
		// pd exists only when the ad wall was enabled in onCreate.
		if (pd != null) {
			pd.dismiss();
		}

		SDK.isRefresh = false;
		flg = false;
	}

	// 异步请求下载路径
	private void download(final String advertiseidAd) {
		if (downloadurl != null) {
			Toast.makeText(context, "adListActivity:" + downloadurl, 200)
					.show();

			Intent offersIntent = new Intent(AdlistItemActivity.this,
					DownLoadApp.class);
			offersIntent.putExtra("operationURL", downloadurl);
			offersIntent.putExtra("advertiseidAd", advertiseidAd);
			startActivity(offersIntent);
			SDK.isRefresh = true;
		} else {
			// The callback sends its own advertiseidAd, so a second click before the reply
			// cannot replace the id sent with the first URL.
			adid = advertiseidAd;

			final AsyncSDKAPI downloadapi = SDKAPI.getAdDownloadpath(
					advertiseidAd, entranceid);
			downloadapi.getAsyncData(new AsyncListener() {

				@Override
				public void onStateChange(AsyncData asyncData, int state, Object data,
						Object syncHolder) {
					switch (state) {
					case 1:
						if (flg)
							pd.show();
						break;
					case 2:
					case 3:
					case 5: {
						// This local shadows the field, so the fetched URL is used for this one
						// launch and not stored.
						String downloadurl = (String) ((HttpResult) data)
								.getData();
						// A null URL starts nothing, but the dialog is still hidden.
						if (downloadurl != null) {

							Intent offersIntent = new Intent(
									AdlistItemActivity.this, DownLoadApp.class);
							offersIntent.putExtra("operationURL", downloadurl);
							offersIntent.putExtra("advertiseidAd", advertiseidAd);
							startActivity(offersIntent);
							SDK.isRefresh = true;
						}
						if (flg)
							pd.hide();
						break;
					}
					case 4:
						Toast.makeText(context, data.toString(), 2000).show();
						if (flg)
							pd.hide();
						break;
					}

				}
			}, null);
		}
	}

	/** 把解析出的广告加入 listBean */
	private void addToListBean(List<OfferEntity> offers) {
		// Copies each parsed OfferEntity into a new AdListBean and appends it, so listBean must
		// already exist; an empty offer list adds nothing.
		for (OfferEntity offer : offers) {
			AdListBean bean = new AdListBean();
			bean.softNameAd = offer.getName();
			bean.softIconAd = offer.getImageUrl();
			bean.scoreAd = offer.getJifeng();
			bean.publishwordAd = offer.getPublishwordAd();
			bean.action = offer.getAction();
			bean.actionDesc = offer.getActionDesc();
			bean.advertiseidAd = offer.getAdvertiseidAd();
			bean.appPackage = offer.getAppPackage();
			listBean.add(bean);
		}
	}

	private void initData() {

		// Resets paging so the reload starts again from page 1.
		pagenum = 1;
		AsyncSDKAPI async = SDKAPI.getAdList(this.pagenum, this.pagesize,
				entranceid, "POST");
		async.getAsyncData(new AsyncListener() {

			@Override
			public void onStateChange(AsyncData asyncData, int state, Object data,
					Object syncHolder) {
				switch (state) {
				case 2:
				case 3:
				case 5:

					array = (JSONArray) ((HttpResult) data).getData();
					// A new list replaces the old one and drops any appended pages; the adapter is
					// created only when rows were parsed, so an empty first page sets no adapter.
					listBean = new ArrayList<AdListBean>();
					addToListBean(new AdListParseJSON(array, context).getAdList());
					if (listBean.size() != 0) {
						aditemadpater = new AdItemAdapter(list);
						list.setAdapter(aditemadpater);
					}
					break;

				}

			}
		}, null); // 刷新页面数据

		// 为listView绑定点击事件
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// position indexes listBean directly, so row order must match listBean order.
				Intent intent = new Intent(AdlistItemActivity.this,
						AdDetailActivity.class);

				intent.putExtra("advertiseidAd",
						listBean.get(position).advertiseidAd);
				intent.putExtra("entranceid", entranceid);
				intent.putExtra("action", listBean.get(position).action);
				intent.putExtra("actionDesc", listBean.get(position).actionDesc);
				intent.putExtra("packagename",listBean.get(position).appPackage);
				startActivity(intent);
			}
		});
		// 滚动到尾部时加载数据
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first visible 10 and 6 visible items give 15.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// lastIndex equals listBean.size(); with 15 rows it is 15, so the next page is
				// requested only when scrolling stops with visibleLastIndex at 15.
				int itemsLastIndex = listBean.size() - 1;
				int lastIndex = itemsLastIndex + 1;
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {

					pagenum++;
					AsyncSDKAPI async = SDKAPI.getAdList(pagenum, pagesize,
							entranceid, "POST");
					async.getAsyncData(new AsyncListener() {

						@Override
						public void onStateChange(AsyncData asyncData, int state,
								Object data, Object syncHolder) {

							switch (state) {
							case 1:
								if (flg)
									pd.show();
								break;
							case 2:
							case 3:
							case 5: {
								JSONArray temparray = (JSONArray) ((HttpResult) data)
										.getData();

								if (array != null) {
									addToListBean(new AdListParseJSON(temparray, context).getAdList());
									if (aditemadpater != null) {
										aditemadpater.notifyDataSetChanged();
									}
								}
								if (flg)
									pd.hide();

								break;
							}
							case 4:
								pagenum--;
								Toast.makeText(context, data.toString(), 2000)
										.show();
								if (flg)
									pd.hide();
								break;
							}
						}

					}, null);
				}
			}
		});
	}

	/**
	 * 适配器
	 * 
	 */

	private class AdItemAdapter extends BaseAdapter implements AsyncListener {

		/**
		 * View searched by tag when a bitmap arrives in state 5.
		 */
		protected View container;
		/**
		 * Row data keyed by position and filled on demand by getItem; 64 is passed as the cache's
		 * size argument.
		 */
		protected ObjectCache<Integer, Object[]> dataTable;

		public AdItemAdapter(View container) {
			this.container = container;
			dataTable = new ObjectCache<Integer, Object[]>(64);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// A cache miss builds the row with newItemData and stores it, so later calls for the
			// same position reuse the same array.
			Object[] objs = dataTable.get(position);
			if (objs == null) {
				objs = newItemData(position);
				dataTable.put(position, objs);
			}
			return objs;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new AdListItemView is built on every call without using convertView, and its
			// holder is stored as the view's tag.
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
			// The row view depends on the bean's action; the field ad keeps only the most recently
			// built row.
			ad = new AdListItemView(context, AdlistItemActivity.this,
					listBean.get(position).action);
			return ad;
		}

		@Override
		public int getCount() {

			return listBean.size();
		}

		/** 子项视图数据保存 **/
		public void setItemData(int position, Object[] data) {
			dataTable.put(position, data);
			notifyDataSetChanged();
		}

		/** 子项视图依赖的引用 **/
		public View[] newItemViewHolder(int position, View view) {
			// Order must match newItemData (icon, title, description, points text), because bind
			// pairs index i of both arrays.
			View[] holder = new View[] {
					view.findViewById(AdListItemView.ID_ICON),
					view.findViewById(AdListItemView.ID_TITLE),
					view.findViewById(AdListItemView.ID_DESC),
					view.findViewById(AdListItemView.ID_JIFEN)

			};
			return holder;
		}

		/** 子项视图绑定数据 **/
		protected void bind(int position, View convertView,
				Object[] itemData, View[] holder) {
			// An ImageView takes a Drawable directly, or an AsyncBitmap that loads with this
			// adapter as listener and the ImageView as syncHolder; a TextView shows an Integer as
			// decimal text, or else the value cast to CharSequence.
			for (int i = 0; i < itemData.length; i++) {
				Object data = itemData[i];
				View view = holder[i];
				if (view instanceof ImageView) {
					ImageView iv = (ImageView) view;
					if (data instanceof Drawable) {
						iv.setImageDrawable((Drawable) data);
					} else if (data instanceof AsyncBitmap) {
						AsyncBitmap asyncData = (AsyncBitmap) data;
						// Tagging the ImageView with its AsyncBitmap lets onStateChange find it
						// again in state 5.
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

			ListItemButton download = ((ListItemButton) convertView
					.findViewById(AdListItemView.ID_DOWNLOAD));
			download.setOnClickListener(itemDownloadOnClickListener);
			// The position tag tells the shared click listener which bean was clicked.
			download.setTag(position);

		}

		OnClickListener itemDownloadOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				final int position = (Integer) v.getTag();

				// Action "0" asks for a download, "1" launches the recorded package and reports it
				// to the server, and "2" does nothing.
				if (listBean.get(position).action.equals("0")) {
					download(listBean.get(position).advertiseidAd);
				} else {
					if (listBean.get(position).action.equals("1")) {
						PackageManager packageManager = context
								.getPackageManager();
						Intent intent = packageManager
								.getLaunchIntentForPackage(listBean
										.get(position).appPackage);
						// 应用已被卸载时没有启动意图
						if (intent == null)
							return;
						startActivity(intent);
						new SDKAPI();
						SDK.openReportToServer(listBean.get(position).advertiseidAd);
						SDK.isRefresh = true;
					} else if (listBean.get(position).action.equals("2")) {

					}
				}

			}
		};

		@Override
		public void onStateChange(AsyncData asyncData, int state, Object data,
				Object syncHolder) {
			// Null data is ignored; states 0 to 3 set the bitmap on the ImageView passed as
			// syncHolder, while state 5 sets it on whichever view under container still carries
			// asyncData as its tag, if any.
			ImageView iv = (ImageView) syncHolder;
			if (data != null) {
				switch (state) {
				case 0:
				case 1:
				case 2:
				case 3:
					iv.setImageBitmap((Bitmap) data);
					break;
				case 5: {
					ImageView iv1 = (ImageView) container
							.findViewWithTag(asyncData);
					if (iv1 != null) {
						iv1.setImageBitmap((Bitmap) data);
					}
					break;
				}

				}

			}
		}

		public Object[] newItemData(int position) {
			// Four slots, read by bind against the holder from newItemViewHolder.
			Object[] objs = new Object[4];
			AdListBean itemBean = listBean.get(position);
			AsyncBitmap ab = new AsyncBitmap(itemBean.softIconAd,
					ENV.getGolbalFileCache());
			objs[0] = ab;
			String name = itemBean.softNameAd;
			// A name longer than 4 characters is cut, so a 7-character name becomes its first 4
			// characters followed by ".".
			if (name.length() > 4)
				name = name.substring(0, 4) + ".";
			objs[1] = name;
			objs[2] = itemBean.publishwordAd;
			// With actionDesc "A", score 10 and currency name "C", the text is "A10C"; a null or
			// empty actionDesc gives "".
			if (itemBean.actionDesc == null || itemBean.actionDesc.equals("")) {
				objs[3] = "";
			} else {
				objs[3] = itemBean.actionDesc+itemBean.scoreAd + SDK.currencynameAd;
			}
			return objs;
		}

	}

	/**
	 * adid holds the id of the last download that had to request its URL.
	 */
	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	/**
	 * Returns the trimmed text of the asset "aa.txt", or null when it cannot be opened.
	 */
	public static String getSourcidByAsset(Context context)
			throws JSONException {

		AssetManager assetManager = context.getAssets();
		InputStream in = null;
		try {
			in = assetManager.open("aa.txt");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		String aaString = readTextFile(in);

		return aaString;
	}

	/**
	 * Reads 1024-byte chunks until read returns -1, then decodes with the platform default charset
	 * and trims; after an IOException the text read so far is returned.
	 */
	private static String readTextFile(InputStream inputStream) {

		ByteArrayOutputStream baos = null;
		final byte[] buf = new byte[1024];
		baos = new ByteArrayOutputStream();
		int len = 0;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			baos.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toString().trim();

	}

}
