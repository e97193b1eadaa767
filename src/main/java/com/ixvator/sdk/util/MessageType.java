/*
 * Integer message codes whose descriptions cover offer list loading, app download steps and
 * feedback form checks. Values run from 10000 to 10018, each one above the previous, so every code
 * is distinct and a new one should take 10019.
 */
package com.ixvator.sdk.util;

/**
 * Holds only constants; nothing here checks or dispatches the codes.
 */
public class MessageType {

	/**
	 * Lowest code of the range; the offer list, download and feedback codes count up from it by
	 * one.
	 */
	public static final int MESSAGE_PROGRASS_INVISIABLE = 10000;

	//********************offer list action*********************//

	/**
	 * 取广告数据(更多详情)
	 */
	public static final int MESSAGE_OFFERLIST_MORE = 10001;

	/**
	 * 下载
	 */
	public static final int MESSAGE_OFFERLIST_DOWNLOAD = 10002;

	/**
	 * 下载出错
	 */
	public static final int MESSAGE_OFFERLIST_DOWNLOAD_ERROR = 10003;

	/**
	 * 下载成功
	 */
	public static final int MESSAGE_OFFERLIST_DOWNLOAD_SUCCESS = 10004;

	/**
	 * 求助
	 */
	public static final int MESSAGE_OFFERLIST_HELP = 10005;

	/**
	 * 正在下载
	 */
	public static final int MESSAGE_OFFERLIST_DOWNLOADING = 10006;

	/**
	 * 开始下载应用
	 */
	public static final int MESSAGE_OFFERLIST_GETSOFTDWONLOADURL = 10007;

	/**
	 * 下载完成后通知更新Download
	 */
	public static final int MESSAGE_OFFERLIST_DOWNLOAD_SUCCESS_NOTIFYDOWNLOAD = 10008;

	/**
	 * 下载完成后发送广播 -- 执行安装程序
	 */
	public static final int MESSAGE_OFFERLIST_DOWNLOAD_SUCCESS_BROADCAST = 10009;

	/**
	 * 打开应用
	 */
	public static final int MESSAGE_OFFERLIST_OPEN = 10010;

	/**
	 * 校验Email不合法
	 */
	public static final int MESSAGE_SUGGESSTION_EMAILCHECK_ERROR = 10011;

	/**
	 * 提交反馈意见出错
	 */
	public static final int MESSAGE_SUGGESSTION_SUBMIT_ERROR = 10012;

	/**
	 * 提交反馈意见成功
	 */
	public static final int MESSAGE_SUGGESSTION_SUBMIT_SUCCESS = 10013;

	/**
	 * Email不能为空校验
	 */
	public static final int MESSAGE_SUGGESSTION_EMAILNULL_ERROR = 10014;

	/**
	 * Desc不能为空校验
	 */
	public static final int MESSAGE_SUGGESSTION_DESCNULL_ERROR = 10015;

	/**
	 * 取广告数据（有其他Action）
	 */
	public static final int MESSAGE_OFFERLIST_GETADLIST = 10016;

	/**
	 * 初始化失败
	 */
	public static final int MESSAGE_OFFERLIST_INIT_SYS_FAILE = 10017;

	/**
	 * 下载Url错误
	 */
	public static final int MESSAGE_OFFERLIST_DOWNLOAD_URL_ERROR = 10018;
	
}
