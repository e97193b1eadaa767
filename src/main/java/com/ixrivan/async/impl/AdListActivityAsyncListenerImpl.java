/*
 * Receives state changes from async loading and turns them into messages on the handler given to
 * the constructor. States 2, 3 and 5 send a success message that carries the result object, state
 * 4 sends an error message, and states 0 and 1 are only logged. The handler is the only way
 * results reach the caller, so it must be set before a result or failure state arrives.
 */
package com.ixrivan.async.impl;

import android.os.Handler;
import android.os.Message;

import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.util.LogUtil;
import com.ixvator.sdk.util.MessageData;
import com.ixvator.sdk.util.MessageType;
import com.ixrivan.async.AsyncData;
import com.ixrivan.async.AsyncListener;

/**
 * 异步返回结果处理接口实现
 */
public class AdListActivityAsyncListenerImpl implements AsyncListener {
	private Handler handler = null;// The handler.
	private String tag = "AdListActivityAsyncListenerImpl";// The debug tag.

	/**
	 * Constructs Synchronize data listener implementation.
	 * 
	 */
	public AdListActivityAsyncListenerImpl(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Called when the state of the async data changes; forwards loaded
	 * results or failures to the handler.
	 */
	@Override
	public void onStateChange(AsyncData asyncData, int state, Object data, Object holder) {
		switch (state) {
			case 0:// AsyncData.STATE_SYNC_DEFAULT
				LogUtil.i(tag, "AsyncData.STATE_SYNC_DEFAULT");
				break;
			case 1:// AsyncData.STATE_SYNC_LOADING
				LogUtil.i(tag, "AsyncData.STATE_SYNC_LOADING");
				break;
			// Three states share one success path, so the receiver cannot tell them apart from the
			// message alone.
			case 2:
			case 3:
			case 5:
				Message lastMessage = new Message();
				lastMessage.what = MessageType.MESSAGE_OFFERLIST_DOWNLOAD_SUCCESS;
				lastMessage.obj = data;
				// The data is read as an HttpResult only for the log line; the message passes on
				// the whole object unchanged.
				boolean hasNext = ((HttpResult) data).isHasNext();
				LogUtil.i(tag, "the hasNext is:" + hasNext);
				handler.sendMessage(lastMessage);
				break;
			case 4:
				// The error message carries only its type, not the data or the failing state.
				MessageData.sendMessage(handler,
						MessageType.MESSAGE_OFFERLIST_DOWNLOAD_ERROR);
				break;
			default:
				break;
		}
	}

}
