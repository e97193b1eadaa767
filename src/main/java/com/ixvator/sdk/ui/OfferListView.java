/*
 * Builds an offer-list screen entirely in code. It has a top bar with a close button, a title and
 * a logo, a bottom area with a load-more row and a help button, and a list in between that
 * OfferListViewAdapter fills. Tapping the load-more row goes through myHandler, which shows the
 * row's spinner and forwards MESSAGE_OFFERLIST_MORE to the outer handler. The owner then answers
 * with refreshListView, refreshDwonloadSuccess or downloadError, and each of these hides the
 * spinner again. The help button sends MESSAGE_OFFERLIST_HELP the same way, and clicks set through
 * setOnClickListener reach only the close button.
 */
package com.ixvator.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ky.sdk.data.OfferEntity;
import com.ixvator.sdk.SDK;
import com.ixvator.sdk.ui.adapter.OfferListItemMoreClickListener;
import com.ixvator.sdk.ui.adapter.OfferListViewAdapter;
import com.ixvator.sdk.util.ImageUtil;
import com.ixvator.sdk.util.LogUtil;
import com.ixvator.sdk.util.MessageData;
import com.ixvator.sdk.util.MessageType;

import java.util.List;

/**
 * 功能：赚取更多广告的布局控件。包含顶部标题栏（关闭按钮、标题、图标），中间的广告列表，以及底部的读取更多和反馈区域。
 * */
public class OfferListView extends RelativeLayout implements android.view.View.OnClickListener{
	private ImageButton btn_close = null; //关闭按钮
	private ImageView img_logo = null; //标题右侧图标
	private TextView title = null; //标题
	private ListView offerList = null; //广告列表
	private LeiMeiProgressBar progressBar = null ; //进度条控件
	/**
	 * Outer handler passed in by the owner; the adapter also gets it, and load-more and help
	 * messages are sent to it.
	 */
	private Handler handler = null; //事件处理器
	private Context context = null; //上下文句柄
	private OfferListViewAdapter adapter = null; //广告列表适配器
	/**
	 * Overwritten from SDK.SCREENWIDTH inside setViewTextSize, which runs once from the
	 * constructor.
	 */
	private int screenWidth = 0;//当前窗口的屏宽
	private String tag = "OfferListView";
	/**
	 * Load-more row; kept as a field so myHandler and the refresh methods can toggle its spinner
	 * and visibility.
	 */
	private OfferListViewItemMoreView more = null;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs this view.
	 */
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MessageType.MESSAGE_OFFERLIST_MORE:
				// The row adds its spinner only on the first call, so repeated taps do not stack
				// spinners.
				more.showProgressBar();
				// The outer handler is expected to fetch the next page and later call
				// refreshListView or downloadError.
				MessageData.sendMessage(handler, MessageType.MESSAGE_OFFERLIST_MORE);
				break;
			}
		}
		
	};

	/**
	 * Order matters: setViewTextSize needs title from initView, and the center frame is positioned
	 * against the top and bottom layouts already added.
	 */
	public OfferListView(Context context,Handler handler) {
		super(context);
		this.handler = handler;
		this.context = context;
		setLayoutProperties();
		initView();
		initBottomLayout();
		initCenterLayout();
		setViewTextSize();//设置当前控件文字大小
	}
	//初始化主控件内容
	private void initCenterLayout() {
		FrameLayout layout = new FrameLayout(context);
		// Fill both ways, then clamped between the top bar and the bottom area by the BELOW and
		// ABOVE rules.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.BELOW,MessageData.ID_OFFER_TOP_LAYOUT);
		params.addRule(RelativeLayout.ABOVE, MessageData.ID_OFFER_BOTTOM_LAYOUT);
		layout.setLayoutParams(params);
		offerList = new ListView(context);
		offerList.setDivider(new BitmapDrawable(SDK.getBitmap(context, "listview_item_banner")));
		// A transparent cache colour hint keeps the list from flashing a solid background while it
		// scrolls.
		offerList.setCacheColorHint(Color.parseColor("#00000000"));//设置listview滚动时背景
		offerList.setId(MessageData.ID_LIST); //设置id
		// The adapter receives the list itself, which scrollstop also gets, together with the
		// outer handler.
		adapter = new OfferListViewAdapter(context, handler, offerList);
		offerList.setAdapter(adapter);
		//为listview设置滑动处理事件
		offerList.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				case OnScrollListener.SCROLL_STATE_IDLE:
					
					// On idle the adapter gets the first visible position and the number of child
					// views. For example, rows 4 to 9 on screen give 4 and 6.
					int firstVisibleItem = view.getFirstVisiblePosition();
					int visibleItemCount = view.getChildCount();
					adapter.scrollstop(firstVisibleItem,visibleItemCount,view);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					// Fling and touch-scroll only notify the adapter of the new state.
					adapter.fling();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.touchscroll();
					break;
				}
			
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
		});
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		offerList.setLayoutParams(listParams);
		// Center spinner, 100 dip square, shown until setProgressBarUnShow and shown again by
		// setClearData.
		progressBar = new LeiMeiProgressBar(context,SDK.getScreenDip(context, 100),SDK.getScreenDip(context, 100));
		LinearLayout la = new LinearLayout(context);
		LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		la.setGravity(Gravity.CENTER);
		la.setLayoutParams(pa);
		la.addView(progressBar.getProgressBar());
		// The spinner layer is added after the list inside the FrameLayout, so it draws centered
		// on top of the list.
		layout.addView(offerList);
		layout.addView(la);
		addView(layout);
	}

	/***
	 * 初始化标题显示内容控件
	 * */
	void initView(){
		btn_close = new ImageButton(context); 
		btn_close.setId(MessageData.ID_BUTTON);
		StateListDrawable back_selector = getSelector(new BitmapDrawable(SDK.getBitmap(context, "close")), new BitmapDrawable(SDK.getBitmap(context, "close_press_down")));
		btn_close.setBackgroundDrawable(back_selector);
		img_logo = new ImageView(context);
		img_logo.setId(MessageData.ID_LOGO);
		img_logo.setImageDrawable(new BitmapDrawable(SDK.getBitmap(context, "limei_logo")));
		title = new TextView(context);
		title.setId(MessageData.ID_TITLE);
		title.setText("马上开始赚取"+SDK.currencynameAd);
		title.setTextColor(Color.BLACK);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setSingleLine(true);
		// Close button is 28 dip square.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SDK.getScreenDip(context, 28),SDK.getScreenDip(context, 28));
		btn_close.setLayoutParams(params);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(SDK.getScreenDip(context, 76),SDK.getScreenDip(context, 26));
		img_logo.setLayoutParams(imageParams);
		//布局设置
		RelativeLayout topLayout = new RelativeLayout(context);
		// Width -1 is MATCH_PARENT; the bar is 45 dip tall and pinned to the top.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, SDK.getScreenDip(context, 45)); //设置相对布局
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topLayout.setLayoutParams(layoutParams);
		topLayout.setGravity(Gravity.CENTER);
		topLayout.setId(MessageData.ID_OFFER_TOP_LAYOUT);
		topLayout.setBackgroundDrawable(ImageUtil.getRepeatImage(context, "offer_bg"));
		LinearLayout leftLayout = new LinearLayout(context);  //设置左右布局
		leftLayout.addView(btn_close);
		leftLayout.setGravity(Gravity.CENTER);
		leftLayout.setId(MessageData.ID_LEFT_LAYOUT);
		leftLayout.setPadding(SDK.getScreenDip(context, 5), 0, 0, 0);
		LinearLayout rightLayout = new LinearLayout(context);
		rightLayout.addView(img_logo);
		rightLayout.setGravity(Gravity.BOTTOM);
		rightLayout.setId(MessageData.ID_RIGHT_LAYOUT);
		rightLayout.setPadding(0, 0, SDK.getScreenDip(context, 5), 10);
		RelativeLayout.LayoutParams left = getRelativeLayoutParams();
		left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams right = getRelativeLayoutParams();
		right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leftLayout.setLayoutParams(left);
		rightLayout.setLayoutParams(right);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Title stretches between the left and right layouts, which is why both get ids before
		// these rules are set.
		titleParams.addRule(RelativeLayout.RIGHT_OF,MessageData.ID_LEFT_LAYOUT);
		titleParams.addRule(RelativeLayout.LEFT_OF,MessageData.ID_RIGHT_LAYOUT);
		title.setGravity(Gravity.CENTER);
		title.setLayoutParams(titleParams);
		//添加到layout
		topLayout.addView(leftLayout);
		topLayout.addView(rightLayout);
		topLayout.addView(title);
		this.addView(topLayout);
	}
	/**
	 * 初始化底部区域，包括读取更多和反馈按钮
	 * */
	private void initBottomLayout() {
		LinearLayout layout = new LinearLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.setId(MessageData.ID_OFFER_BOTTOM_LAYOUT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		//读取更多布局
		more = new OfferListViewItemMoreView(context);
		more.setId(MessageData.ID_OFFER_ITEM_MORE_LAYOUT);
		layout.addView(more);
		// Hidden until refreshListView reports that more offers exist.
		more.setVisibility(View.GONE);
		
		OfferListViewItemFeedbackView feedbackView = new OfferListViewItemFeedbackView(context);
		// Help clicks land in this view's onClick, which matches the button's ID_OFFER_ITEM_HELP
		// id.
		feedbackView.setMOnClickListener(OfferListView.this);
		more.setOnClickListener(new OfferListItemMoreClickListener(myHandler)); //设置读取更多的响应事件
		layout.addView(feedbackView);
		this.addView(layout);
	}
	//设置当前控件的基础属性
	void setLayoutProperties(){
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// As ARGB, Integer.MIN_VALUE is 0x80000000, alpha 128 with zero colour, a half-transparent
		// black.
		this.setBackgroundColor(Integer.MIN_VALUE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);
	}
	/**
	 * 动态获取StateListDrawable
	 * @param drawableDefault 默认显示图
	 * @param drawablePressed 被点击后显示图
	 * @return 返回设置后结果
	 * */
	public static StateListDrawable getSelector(Drawable drawableDefault,
			Drawable drawablePressed) {
		// StateListDrawable uses the first state set that matches, so the order below decides the
		// image. Pressed or focused while enabled shows drawablePressed, and any other enabled
		// state shows drawableDefault. Focused while disabled shows drawablePressed, and the empty
		// set catches everything else.
		StateListDrawable ret = new StateListDrawable();
		ret.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, drawablePressed);
		ret.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, drawablePressed);
		ret.addState(new int[] { android.R.attr.state_enabled },
				drawableDefault);

		ret.addState(new int[] { android.R.attr.state_focused },
				drawablePressed);
		ret.addState(new int[] {}, drawableDefault);
		return ret;
	}
	
	private LinearLayout.LayoutParams getParams(){
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	private RelativeLayout.LayoutParams getRelativeLayoutParams(){
		// Wrap width and fill height, used for the side layouts of the top bar.
		return new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
	}
	/**
	 * 设置标题的内容
	 * @param content 要显示的内容
	 * */
	public void setTitleText(String content) {
		title.setText(content);
	}
	/**
	 * 刷新OfferListView显示内容
	 * @param entities 要显示的广告对象集合
	 * @param hasNext 是否还有更多广告，有则显示读取更多
	 * */
	public void refreshListView(List<OfferEntity> entities,boolean hasNext) {
		// hasNext controls both the adapter content and whether the load-more row is shown.
		adapter.setContent(entities, hasNext);
		if(hasNext){
			more.setVisibility(View.VISIBLE);
		}else{
			more.setVisibility(View.GONE);
		}
		// Resets the row after a page arrives, whether or not more remain.
		more.unshowProgressBar();
		more.setEnabled(true);
	}
	@Override
	public void setOnClickListener(OnClickListener clc) {
		// Redirects listeners to the close button, so the rest of this view does not receive the
		// click.
		btn_close.setOnClickListener(clc);
	}
	/**
	 * 设置view显示内容时，进度条不显示
	 * */
	public void setProgressBarUnShow() {
		progressBar.setProgressBarUnShow();
	}
	/**
	 * 刷新下载成功的广告状态
	 * */
	public void refreshDwonloadSuccess(int type,List<OfferEntity> entities){
		LogUtil.i(tag, "refreshDwonloadSuccess() -- the entities is:"+entities);
		// When entities is null this only logs; the spinner and the list stay as they were.
		if(entities != null){
			LogUtil.i(tag, "refreshDwonloadSuccess() -- the entities size is:"+entities.size());
		}
		if(entities != null){
			more.unshowProgressBar();
			adapter.refreshDownloadSuccess(type, entities);
			// Invalidated rather than just changed, so the list rebuilds its rows from the
			// adapter.
			adapter.notifyDataSetInvalidated();
		}
	}
	//设置窗口的宽度
	public void setScreenWidth(int width){
		screenWidth = width;
	}
	//设置控件文字大小
	private void setViewTextSize(){
		screenWidth = SDK.SCREENWIDTH;
		LogUtil.i(tag,"setViewTextSize() -- the screenwidth is:"+screenWidth);
		// Below 240 the default text size is kept. For example, a width of 480 falls in the 480 to
		// 600 band, so SDK.getScreenDip(context, 15) is passed to setTextSize.
		if(screenWidth >= 240 && screenWidth < 320){
			title.setTextSize(SDK.getScreenDip(context, 17));
		}else if(screenWidth >= 320 && screenWidth < 480){
			title.setTextSize(SDK.getScreenDip(context, 22));
		}else if(screenWidth >= 480 && screenWidth < 600){
			title.setTextSize(SDK.getScreenDip(context, 15));
		}else if(screenWidth >= 600 && screenWidth < 800){
			title.setTextSize(SDK.getScreenDip(context, 26));
		}else if(screenWidth >= 800){
			title.setTextSize(SDK.getScreenDip(context, 28));
		}
	}
	//清空列表数据并显示进度条
	public void setClearData() {
		// Shows the center spinner and empties the list, for example before a fresh load.
		progressBar.setProgressBarShow();
		adapter.clear();
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		// Only the help button id is handled; clicks from any other view are ignored.
		switch (v.getId()) {
		case MessageData.ID_OFFER_ITEM_HELP:
			MessageData.sendMessage(handler, MessageType.MESSAGE_OFFERLIST_HELP);
			break;

		default:
			break;
		}
		
	}
	/**
	 * 加载失败后，隐藏进度条并恢复读取更多按钮
	 * */
	public void downloadError() {
		// Same reset as the end of refreshListView, but the row's visibility and the list are left
		// unchanged.
		more.unshowProgressBar();
		more.setEnabled(true);
	}
}
