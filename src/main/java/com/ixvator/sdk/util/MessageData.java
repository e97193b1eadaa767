/*
 * Holds fixed status labels for download states, fixed integer view ids, and a helper that posts a
 * bare Message with only its what code set. The labels are Chinese text for open app, completed,
 * download failed, downloading and installed.
 */
package com.ixvator.sdk.util;

import android.os.Handler;
import android.os.Message;

public class MessageData {
	
	public static final String MESSAGE_DOWNLOAD_OPEN ="打开应用";
	
	public static final String MESSAGE_DOWNLOAD_DOWNLOAD_SUCCESS ="已完成";
	
	public static final String MESSAGE_DOWNLOAD_DOWNLOAD_FALIE ="下载失败";
	
	public static final String MESSAGE_DOWNLOAD_ING ="正在下载";
	
	public static final String MESSAGE_DOWNLOAD_INSTALL_SUCCESS ="已安装";
	
	//--------------------------View ID-----------------------------
	
	public final static int ID_TITLE = 100;
	/**
	 * Ids run from 100 to 130, one apart with no gaps or repeats, so a new id should take 131 to
	 * stay distinct from the rest.
	 */
	public final static int ID_LIST = 101;
	public final static int ID_BUTTON = 102;
	public final static int ID_LOGO = 103;
	public final static int ID_LEFT_LAYOUT  = 104;
	public final static int ID_RIGHT_LAYOUT  = 105;
	public final static int ID_OFFER_ITEM_IMAGE  = 106;
	public final static int ID_OFFER_ITEM_TITLE  = 107;
	public final static int ID_OFFER_ITEM_SIMPLEINFO  = 108;
	public final static int ID_OFFER_ITEM_JIFEN  = 109;
	public final static int ID_OFFER_ITEM_SOFTSIZE  = 110;
	public final static int ID_OFFER_ITEM_DOWNLOADIMAGE  = 111;
	public final static int ID_OFFER_ITEM_DANWEI  = 112;
	public final static int ID_OFFER_ITEM_RIGHTLAYOUT  = 113;
	public final static int ID_OFFER_ITEM_RIGHTLAYOUT_BTN_DOWNLOAD  = 114;
	public final static int ID_OFFER_ITEM_IMAGE_LAYOUT  = 115;
	public final static int ID_OFFER_ITEM_MORE_IMAGE  = 116;
	public final static int ID_OFFER_ITEM_MORE_DANWEI  = 117;
	public final static int ID_OFFER_ITEM_MORE_LAYOUT  = 118;
	public final static int ID_OFFER_ITEM_DOWNLOAD_CLIC  = 119;
	public final static int ID_OFFER_ITEM_HELP  = 120;
	
	public final static int ID_OFFER_SUGGESTIONFEEDBACK_BACK = 121;
	public final static int ID_OFFER_SUGGESTIONFEEDBACK_BTN_SELECTAD = 122;
	public final static int ID_OFFER_SUGGESTIONFEEDBACK_SUBMITSUGGESTION = 123;
	public final static int ID_OFFER_DANWEI_LAYOUT = 124;
	public final static int ID_OFFER_TOP_LAYOUT = 125;
	public final static int ID_OFFER_CENTER_LAYOUT = 126;
	public final static int ID_OFFER_BOTTOM_LAYOUT = 127;
	
	public final static int ID_OFFER_FREEDBACK = 128;
	public final static int ID_OFFER_FEEKBACK_TIAO = 129;
	public final static int ID_OFFER_TIPS_IMAGE = 130;

	//---------------------------Message function---------------------------//
	//发送信息
	public static void sendMessage(Handler handler, int what)
	{
		// The fresh Message carries only what; obj, arg1 and arg2 keep their default empty values.
		Message message = new Message();
		message.what = what;
		// With a null handler the message is dropped and the error goes through LogUtil.e, which
		// prints nothing while its switch is off, so the loss is silent.
		if(handler!=null)
			handler.sendMessage(message);
		else
			LogUtil.e("LiMei", "the handler is null!!!!");
	}
	
}
