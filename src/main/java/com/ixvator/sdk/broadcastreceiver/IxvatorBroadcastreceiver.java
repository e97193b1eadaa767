/*
 * Forwards each received broadcast to the given Handler as a
 * MESSAGE_OFFERLIST_DOWNLOAD_SUCCESS_BROADCAST message. The intent's "action" extra is copied into
 * the message data under the same key, and a missing extra is passed on as null.
 */
package com.ixvator.sdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixvator.sdk.util.MessageType;

	public class IxvatorBroadcastreceiver extends BroadcastReceiver {

		private Handler handler = null;

		public IxvatorBroadcastreceiver(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			Message msg = new Message();
			msg.what = MessageType.MESSAGE_OFFERLIST_DOWNLOAD_SUCCESS_BROADCAST;
			msg.getData().putString("action", action);
			handler.sendMessage(msg);
		}

	}
