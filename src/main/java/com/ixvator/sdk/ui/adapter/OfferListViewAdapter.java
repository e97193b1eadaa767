/*
 * Backs a ListView of offers, turning each entry into one of three row views and passing clicks on
 * to the handler supplied by the owner. setContent appends entries after giving each one a label
 * for its download button. getView picks the feedback row, the "more" row or a regular offer row
 * by checking sentinel ids. Clicks go through onClick and an internal handler, which forwards
 * download, open and load-more requests to the outer handler. Icon loading is paused while fling
 * is set; scrollstop clears the flag and rebinds the visible rows so their icons load.
 */
package com.ixvator.sdk.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ky.sdk.data.OfferEntity;
import com.ixvator.sdk.SDK;
import com.ixvator.sdk.ui.OfferListViewItemFeedbackView;
import com.ixvator.sdk.ui.OfferListViewItemMoreView;
import com.ixvator.sdk.ui.OfferListViewItemView;
import com.ixvator.sdk.util.AsyncImageLoader;
import com.ixvator.sdk.util.LogUtil;
import com.ixvator.sdk.util.MessageData;
import com.ixvator.sdk.util.MessageType;
import com.ixrivan.http.NetStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告列表的adapter
 */
public class OfferListViewAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	/**
	 * Only setContent adds entries and only clear removes them; a row's position indexes this list
	 * directly.
	 */
	private List<OfferEntity> offers = new ArrayList<OfferEntity>();// 传入的广告数据
	private int index = -1;// 点击安装的位置
	private String tag = "OfferListViewAdapter";
	private Handler handler = null;
	/**
	 * True while the list is flinging; getView then skips icon downloads, and scrollstop loads
	 * them later.
	 */
	private boolean fling = false;
	/**
	 * The served ListView, used to find rows by tag when load-more or an async image arrives after
	 * the row may have been recycled.
	 */
	private ListView paramentListView = null;

	public OfferListViewAdapter(Context context, Handler handler,
			ListView listView) {
		super();
		this.context = context;
		this.handler = handler;
		paramentListView = listView;
	}

	@Override
	public int getCount() {
		return offers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the offer's name, not the entity itself; every item id is 0.
		return offers.get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Sentinel ids mark the two special rows, which are built fresh on each call and never
		// taken from convertView.
		if ("_help_".equals(offers.get(position).getId())) {

			OfferListViewItemFeedbackView feedbackView = new OfferListViewItemFeedbackView(
					context);

			convertView = feedbackView;
			feedbackView.setMOnClickListener(this);

		} else if ("_more_".equals(offers.get(position).getId())) {

			OfferListViewItemMoreView moreView = new OfferListViewItemMoreView(
					context);
			convertView = moreView;
			moreView.setId(MessageData.ID_OFFER_ITEM_MORE_LAYOUT);
			// This tag lets myHandler find the row again through the ListView to show its progress
			// bar.
			moreView.setTag("_more_");
			moreView.setOnClickListener(new OfferListItemMoreClickListener(
					myHandler));
		} else {
			OfferListViewItemView itemView;
			// A recycled LinearLayout or RelativeLayout is replaced with a new offer row; any
			// other recycled view is cast to an offer row and rebound.
			if (convertView == null) {
				itemView = new OfferListViewItemView(context);
				convertView = itemView;
			} else if (convertView instanceof LinearLayout
					|| convertView instanceof RelativeLayout) {
				itemView = new OfferListViewItemView(context);
				convertView = itemView;
			} else {
				itemView = (OfferListViewItemView) convertView;
			}

			itemView.refresh(offers.get(position));

			itemView.setMOnClickListener(this);
			itemView.setId(MessageData.ID_OFFER_ITEM_DOWNLOAD_CLIC);
			// The async image callback finds its target by this tag, so a row recycled for another
			// offer no longer matches the old URL.
			itemView.getAdLog().setTag(offers.get(position).getImageUrl());// 给图片设置一个唯一的标识符
			// During a fling no download starts and the icon keeps whatever it last showed.
			if (!fling) {
				downloadImg(offers.get(position).getImageUrl(), position, 1,
						itemView.getAdLog());
			}
		}

		return convertView;

	}

	/**
	 * 向列表中设置内容
	 * 
	 * @param offerItems
	 */
	public void setContent(List<OfferEntity> offerItems, boolean ishasmore) {
		// Null or empty input returns without notifying the list.
		if (null == offerItems || offerItems.size() <= 0) {
			return;
		}
		// 判断下载应用的状态
		List<PackageInfo> installedSoft = SDK.getAllInstallSoft(context);
		// An entry with action "1" first gets "打开应用", and a trimmed package-name match with an
		// installed app then overrides it with "已安装". For example, an installed action-"1" offer
		// ends up as "已安装". Entries are appended, so a later page lands below the earlier ones.
		for (int i = 0; i < offerItems.size(); i++) {
			if ("1".equals(offerItems.get(i).getAction())) {
				offerItems.get(i).setDownloadAction("打开应用");
			}
			for (int j = 0; j < installedSoft.size(); j++) {
				PackageInfo installedPackageInfo = installedSoft.get(j);// 已经安装的应用
				if (installedPackageInfo.packageName.trim().equals(
						offerItems.get(i).getAppPackage().trim())) {
					offerItems.get(i).setDownloadAction("已安装");
					break;
				}
			}
			offers.add(offerItems.get(i));
		}
		notifyDataSetChanged();
	}

	/**
	 * 生成一个测试的视图
	 * 
	 * @return View
	 */
	View setTestLayout() {
		Button btn = new Button(context);
		btn.setText("test");
		new LinearLayout.LayoutParams(20, 20);
		btn.setWidth(20);
		return btn;
	}

	/**
	 * 清理数据
	 */
	public void clear() {
		if (null != offers) {
			offers.clear();
		}
	}

	/**
	 * 获取数据长度
	 */
	public int getDataCount() {
		return null == offers ? 0 : offers.size();
	}

	/**
	 * The internal handler that onClick and the "more" row post to. It copies each forwarded
	 * request into a fresh Message, because the Looper recycles the incoming one once
	 * handleMessage returns.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Message message = new Message();
			switch (msg.what) {
			// 点击更多按钮
			case MessageType.MESSAGE_OFFERLIST_MORE:
				// Load-more goes ahead only when the first offer reports a next page; otherwise
				// the click does nothing.
				if (offers.size() > 0) {
					if (offers.get(0).isHasNext()) {
						OfferListViewItemMoreView moreView = (OfferListViewItemMoreView) paramentListView
								.findViewWithTag("_more_");
						moreView.showProgressBar();

						MessageData.sendMessage(handler, MessageType.MESSAGE_OFFERLIST_MORE);
					}
				}
				break;

			case MessageType.MESSAGE_OFFERLIST_DOWNLOAD:
				// 立即下载
				message.obj = msg.obj;
				message.what = MessageType.MESSAGE_OFFERLIST_DOWNLOAD;
				handler.sendMessage(message);
				break;
			case MessageType.MESSAGE_OFFERLIST_OPEN:
				LogUtil.i(tag,
						"handleMessage() -- recevie the message and send message to AdlistActivity~");
				message.what = MessageType.MESSAGE_OFFERLIST_OPEN;
				message.getData().putString("adid",
						msg.getData().getString("adid"));
				handler.sendMessage(message);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		LogUtil.i(tag, "onClick!!");

		switch (v.getId()) {
		// The button's tag holds its OfferEntity, and the last child of its parent layout is the
		// status text.
		case MessageData.ID_OFFER_ITEM_RIGHTLAYOUT_BTN_DOWNLOAD:
			// 立即下载
			LinearLayout la = (LinearLayout) v.getParent();
			OfferEntity key = (OfferEntity) v.getTag();
			// The lookup matches by reference, so the tag must be the very object held in offers.
			int position = getPositionByOfferEntity(key);
			if (position >= 0) {
				if ("0".equals(offers.get(position).getAction())) {

					// Without network nothing changes. Otherwise the row shows "正在下载", the entity
					// stores the same label so a rebind keeps it, and the button is disabled so
					// repeated taps send only one request.
					if (NetStatus.status(context, true)) {
						TextView tv = (TextView) la.getChildAt(la
								.getChildCount() - 1);
						tv.setText("正在下载");
						offers.get(position).setDownloadAction("正在下载");
						v.setEnabled(false);

						// 点击了立即下载，发送下载消息
						Message msg = new Message();
						msg.what = MessageType.MESSAGE_OFFERLIST_DOWNLOAD;
						msg.obj = v.getTag();
						myHandler.sendMessage(msg);
					}
				} else if ("1".equals(offers.get(position).getAction())) {
					// 不同的action类型 发送不同的消息
					LogUtil.i(tag,
							"ID_OFFER_ITEM_RIGHTLAYOUT_BTN_DOWNLOAD -- openSoft");
					// The open report goes out only when openSoft actually launched the app and
					// the network is up.
					boolean flag = openSoft(position);

					// 打开已安装应用后的统计上报
					if (flag && NetStatus.status(context, true)) {
						LogUtil.i(tag,
								"ID_OFFER_ITEM_RIGHTLAYOUT_BTN_DOWNLOAD -- sendMessage");
						Message msg = new Message();
						msg.what = MessageType.MESSAGE_OFFERLIST_OPEN;
						msg.getData().putString("adid",
								key.getAdvertiseidAd());
						myHandler.sendMessage(msg);

					}
				}
			}
			break;

		case MessageData.ID_OFFER_ITEM_HELP:
			// 反馈
			MessageData.sendMessage(handler, MessageType.MESSAGE_OFFERLIST_HELP);
			break;
		default:
			break;
		}
	}

	/**
	 * 打开应用
	 * 
	 * @param position
	 *            应用在adapter中的位置
	 */
	private boolean openSoft(int position) {
		// Returns true only after starting the app's launch activity. A package missing from the
		// installed list shows a toast and returns false, and a null list counts as missing. An
		// installed app with no launch intent returns false without a toast.
		Intent appLaunch = null;
		String packageName = offers.get(position).getAppPackage();
		List<PackageInfo> installedSoft = SDK.getAllInstallSoft(context);// 获取已经安装的应用
		int posi = -1;// 应用在已安装应用中的位置
		if (null != installedSoft) {
			for (int i = 0; i < installedSoft.size(); i++) {
				PackageInfo packageInfo = installedSoft.get(i);
				if (packageInfo.packageName.equals(packageName)) {
					posi = i;
					break;
				}
			}
		}
		if (posi >= 0) {// 已经安装
			appLaunch = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			// 没有启动界面的应用不能打开
			if (appLaunch == null)
				return false;
			context.startActivity(appLaunch);
		} else {
			Toast.makeText(context, "没有安装此应用，不能打开！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// 获取 OfferEntity对象在列表中的位置
	private int getPositionByOfferEntity(OfferEntity offerEntity) {

		// Compares with ==, not equals; null or an absent entity gives -1, which onClick treats as
		// no action.
		if (null != offerEntity) {
			for (int i = 0; i < offers.size(); i++) {
				OfferEntity currentOfferEntity = offers.get(i);
				if (offerEntity == currentOfferEntity) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * 异步下载图片，未取到时显示默认图标
	 * 
	 * @param url
	 * @param id
	 * @param isImg
	 * @param img
	 */
	void downloadImg(String url, int id, int isImg, ImageView img) {
		// Only isImg 1 with a non-blank URL starts a download; every other case shows the bundled
		// "icon" bitmap.
		if (isImg != 1 || (null == url || "".equals(url.trim()))) {
			img.setImageDrawable(new BitmapDrawable(SDK.getBitmap(context,
					"icon")));
			return;
		}
		// The loader returns a drawable at once if it has one, or null, and later calls back. The
		// callback looks the view up by URL tag instead of using img, because img may show a
		// different offer by then. A view that is not found is ignored, and a failed load shows
		// the default icon.
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		Drawable cachedImage = asyncImageLoader.downloadDrawableFromURL(url,
				new AsyncImageLoader.ImageDownloadCallBack() {

					@Override
					public void downloaded(String imageUrl,
							Drawable loadedDrawable) {
						ImageView imageViewByTag = (ImageView) paramentListView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && loadedDrawable != null) {
							imageViewByTag.setImageDrawable(loadedDrawable);
						} else if (imageViewByTag != null) {
							imageViewByTag
									.setImageDrawable(new BitmapDrawable(SDK
											.getBitmap(context, "icon")));
						}
					}
				});
		// Until the callback arrives, the row shows the default icon.
		if (cachedImage != null) {
			img.setImageDrawable(cachedImage);
		} else {
			img.setImageDrawable(new BitmapDrawable(SDK.getBitmap(context,
					"icon")));
		}
	}

	/**
	 * 停止滚动时加载图片
	 * 
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param view
	 */
	public void scrollstop(int firstVisibleItem, int visibleItemCount,
			AbsListView view) {

		// Rebinds each visible child at its adapter position, so firstVisibleItem 10 with 4
		// visible children gives positions 10 to 13. With fling now false, offer rows start their
		// icon loads. The parent argument is null because getView never reads it.
		fling = false;
		for (int i = 0; i < visibleItemCount; i++) {
			View loadView = view.getChildAt(i);
			getView(i + firstVisibleItem, loadView, null);
		}

	}

	/**
	 * 手指滑动时不加载图片
	 */
	public void fling() {
		fling = true;
	}

	/**
	 * 手指点击在屏幕上滚动
	 */
	public void touchscroll() {
		fling = false;
	}

	/**
	 * 下载成功后，更新本地数据状态
	 * @param type
	 * @param offerItems
	 */
	public void refreshDownloadSuccess(int type, List<OfferEntity> offerItems) {
		// Every entry in offers whose advertise id equals a non-null id in offerItems takes that
		// item's download label and action; incoming items with a null id are skipped. The list is
		// not notified here, so visible rows change only when next rebound.
		for (int i = 0; i < offerItems.size(); i++) {
			OfferEntity e1 = offerItems.get(i);
			LogUtil.i(tag, "refreshDownloadSuccess() -- e1 download action is:"
					+ e1.getDownloadAction() + "; the getAdvertiseidAd is:"
					+ e1.getAdvertiseidAd());

			for (int j = 0; j < offers.size(); j++) {
				OfferEntity e2 = offers.get(j);
				LogUtil.i(tag, "refreshDownloadSuccess() -- e2 getAdvertiseidAd is: "
						+ e2.getAdvertiseidAd());

				if ((e1.getAdvertiseidAd() != null)
						&& e1.getAdvertiseidAd().equals(e2.getAdvertiseidAd())) {
					e2.setDownloadAction(e1.getDownloadAction());

					e2.setAction(e1.getAction());
				}
			}
		}
	}
}
