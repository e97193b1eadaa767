/*
 * Builds a full-width, 50 dip bar holding one button that fills it and asks why the currency named
 * by SDK.currencynameAd cannot be earned. The button carries ID_OFFER_ITEM_HELP, so
 * OfferListView.onClick can recognise it, and click listeners are attached to the button rather
 * than to this layout.
 */
package com.ixvator.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixvator.sdk.SDK;
import com.ixvator.sdk.util.ImageUtil;
import com.ixvator.sdk.util.MessageData;

/**
 * OfferListView底部的反馈按钮
 * */
public class OfferListViewItemFeedbackView extends RelativeLayout {
	
	private Context context = null;
	private Button btn = null;

	public OfferListViewItemFeedbackView(Context context) {
		super(context);
		this.context = context;
		initView();
		RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(-1,SDK.getScreenDip(context, 50));
		this.setLayoutParams(pa);
	}
	
	private void initView(){
		btn = new Button(context);
		btn.setText("无法获取"+SDK.currencynameAd+"?");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		btn.setLayoutParams(params);
		btn.setId(MessageData.ID_OFFER_ITEM_HELP);
		btn.setTextColor(Color.WHITE);
		// Plain number, so the text size is in scaled pixels, the setTextSize default.
		btn.setTextSize(20);
		this.addView(btn);
		btn.setBackgroundDrawable(ImageUtil.getRepeatImage(context, "background_listview_items"));
		this.setGravity(Gravity.CENTER);
	}
	
	public void setMOnClickListener(android.view.View.OnClickListener clc){
		btn.setOnClickListener(clc);
	}
}
