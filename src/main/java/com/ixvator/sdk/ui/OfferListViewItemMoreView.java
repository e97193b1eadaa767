/*
 * Builds the load-more row: a horizontal, centered strip showing "earn more" text with the
 * currency name, a unit label, an arrow image and an optional spinner. The constructor sets the
 * row properties, creates the three children with their params and text, then adds them in a fixed
 * order. showProgressBar relies on that order, because it decides whether to add the spinner by
 * counting children against those three. The row is 50 dip tall and full width.
 */
package com.ixvator.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvator.sdk.SDK;
import com.ixvator.sdk.util.ImageUtil;
import com.ixvator.sdk.util.MessageData;

public class OfferListViewItemMoreView extends LinearLayout{

	private int reLayoutFill = ViewGroup.LayoutParams.MATCH_PARENT; //-1
	private int reLayoutWrap = ViewGroup.LayoutParams.WRAP_CONTENT; //-2
	private Context context = null;
	private TextView earnMore = null;
	private TextView danwei = null;
	private ImageView image = null;
	private LeiMeiProgressBar progressBar = null;

	/**
	 * 读取更多广告的按钮控件
	 * @param context 调用上下文
	 * */
	public OfferListViewItemMoreView(Context context) {
		super(context);
		this.context = context;
		initProperties();
		initLayout();
		addMView();
		// Full width, 50 dip high, matching the help bar beneath it.
		LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(reLayoutFill,SDK.getScreenDip(context, 50));
		this.setLayoutParams(pa);
	}
	
	void initLayout(){
		initView();
		initLayoutChildParams();
		setViewContent();
	}
	void addMView(){
		addView(earnMore);
		addView(danwei);
		addView(image);
	}
	void initView(){
		earnMore = new TextView(context);
		danwei = new TextView(context);
		image = new ImageView(context);
		earnMore.setEllipsize(TextUtils.TruncateAt.END);
		earnMore.setSingleLine(true);
		earnMore.setGravity(Gravity.CENTER);
		danwei.setEllipsize(TextUtils.TruncateAt.END);
		danwei.setSingleLine(true);
		danwei.setGravity(Gravity.CENTER);
		danwei.setTextSize(20);
		earnMore.setTextSize(20);
		earnMore.setTextColor(Color.WHITE);
		// Left padding of 10 spaces the arrow from the unit text.
		image.setPadding(10, 0, 0, 0);
		image.setBackgroundDrawable(new BitmapDrawable(SDK.getBitmap(context, "jiantou")));
		danwei.setId(MessageData.ID_OFFER_ITEM_MORE_DANWEI);
	}
	void initLayoutChildParams(){
		// One params object, wrap width and 50 dip height, is shared by both text views.
		LinearLayout.LayoutParams params = getParams(reLayoutWrap,SDK.getScreenDip(context, 50));
		earnMore.setLayoutParams(params);
		danwei.setLayoutParams(params);
		// Arrow is 40 dip square, the same size as the spinner added later.
		params = getParams(SDK.getScreenDip(context, 40),SDK.getScreenDip(context, 40));
		image.setLayoutParams(params);
	}
	void initProperties(){
		this.setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundDrawable(ImageUtil.getRepeatImage(context, "background_listview_items"));
	}
	
	private LinearLayout.LayoutParams getParams(int width,int height){
		return new LinearLayout.LayoutParams(width,height);
	}
	
	private RelativeLayout.LayoutParams getRelativeLayoutParams(int width,int height){
		return new RelativeLayout.LayoutParams(width,height);
	}
	
	void setViewContent(){
		// Unit text stays empty until setDanwei is called.
		earnMore.setText("赚取更多" + SDK.currencynameAd);
	}
	/**
	 * 设置单位文字
	 * */
	void setDanwei(String text){
		danwei.setText(text);
	}
	/**
	 * 显示进度条，仅在尚未添加进度条时添加
	 * */
	public void showProgressBar(){
		// addMView leaves three children, so the first call adds the spinner as a fourth, and
		// later calls see four children and add nothing.
		if(this.getChildCount() <= 3){
			progressBar = new LeiMeiProgressBar(context,SDK.getScreenDip(context, 40),SDK.getScreenDip(context, 40));
			addView(progressBar.getProgressBar());
		}
	}
	/**
	 * 不显示进度条
	 * */
	public void unshowProgressBar(){
		// Before the first showProgressBar, progressBar is null and this does nothing.
		if(progressBar != null){
			progressBar.setProgressBarUnShow();
		}
	}
}
