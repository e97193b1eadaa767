/*
 * Each click only posts MESSAGE_OFFERLIST_MORE to the handler given at construction, so any
 * loading is left to whoever handles that message.
 */
package com.ixvator.sdk.ui.adapter;

import android.os.Handler;
import android.view.View;

import com.ixvator.sdk.util.MessageData;
import com.ixvator.sdk.util.MessageType;

/** "更多"的点击: 通知广告墙读取下一页(10001) */
public class OfferListItemMoreClickListener implements View.OnClickListener {
	private final Handler handler;

	public OfferListItemMoreClickListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		MessageData.sendMessage(handler, MessageType.MESSAGE_OFFERLIST_MORE);
	}
}
