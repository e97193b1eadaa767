/*
 * Downloads an offer's package file on an AsyncTask worker thread and shows percentage progress in
 * a status-bar notification. Once the whole body has arrived, it launches the system installer and
 * records the adid through SDKAPI. doInBackground unpacks its positional parameters and looks up
 * the app name; download then checks the URL and file type, and run streams the body into external
 * storage. Errors and completion reach the caller's Handler as MessageType messages that carry the
 * adid. index, set through setIndex, is the notification id used by every notify and cancel.
 */
package com.ixrivan.async;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ky.sdk.data.OfferEntity;
import com.ixvator.sdk.api.SDKAPI;
import com.ixvator.sdk.dao.AdListDownloadSoftDao;
import com.ixvator.sdk.util.LogUtil;
import com.ixvator.sdk.util.MessageType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncProgressbar extends AsyncTask<Object, Integer, Void> {

	private Context context=null;

	private String url=null;

	private String downloadFileName=null;

	/**
	 * readTotal counts bytes written so far, and fileLength holds the Content-Length, which is -1
	 * when the server sends none.
	 */
	private int readTotal=0;//已读字节数

	private int readLength=0;//当前读字节数

	private float fileLength=0;//总长度

	/**
	 * Set to true only once the full body has been read; onPostExecute sends the success message
	 * only in that case.
	 */
	private boolean stop=false;//停止标志

	private boolean userStop=false;//用户是否停止

	private Notification notification=null;//通知栏

	private NotificationManager nm=null;

	private Handler handler=null;

	private String tag="AsyncProgressbar";

	private String advertiseidAd="";

	private String entranceid="";

	private String packageName="";

	private int index=0;

	private boolean downloadHaveDown=false;

	private AdListDownloadSoftDao dao=null;

	private File downloadFile;

	private PendingIntent intent = null;

	private String appName=null;

	private boolean refreshProgressBar=true;

	/**
	 * Timestamps that limit progress notifications to at most one per second.
	 */
	private long preTime=0;
	private long curTime=0;

	public AsyncProgressbar(Handler handler) {
		super();
		this.handler=handler;
	}

	@Override
	protected Void doInBackground(Object... params) {
		// Fixed parameter order: notification, manager, URL, package name, adid, entrance id,
		// Context, PendingIntent. A different order fails with a ClassCastException.
		notification=(Notification)params[0];
		nm=(NotificationManager)params[1];
		String downloadUrl=String.valueOf(params[2]);
		packageName=(String)params[3];
		advertiseidAd=String.valueOf(params[4]);
		entranceid=String.valueOf(params[5]);
		context=(Context)params[6];
		intent=(PendingIntent)params[7];

		dao=new AdListDownloadSoftDao(context);
		// getEntityByAdid must return an entry for this adid, because its name becomes the
		// notification title.
		OfferEntity offer=dao.getEntityByAdid(advertiseidAd);
		appName=offer.getName();

		download(downloadUrl);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread after run() has returned and removes the progress notification
		// whatever the outcome was.
		nm.cancel(index);
		downloadHaveDown=true;
		// 只有下载完成才算成功, 失败已由sendMessage(-1)报告
		if(stop){
			Message msg=new Message();
			msg.what=MessageType.MESSAGE_OFFERLIST_DOWNLOAD_SUCCESS;
			msg.getData().putString("adid", advertiseidAd);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	public void run() {
		LogUtil.i(tag, "run() -- start download soft");
		
		InputStream is=null;
		FileOutputStream fos=null;
		FileInputStream fis=null;
		HttpURLConnection httpURLConnection=null;

		try{
			URL url2=new URL(url);
			httpURLConnection=(HttpURLConnection)url2.openConnection();

			// mkdirs also creates any missing parent folders under external storage.
			downloadFile=new File(Environment.getExternalStorageDirectory()+"/ixvator/download/");
			if(!downloadFile.exists()){
				downloadFile.mkdirs();
			}
			// FileOutputStream replaces any existing file that has the same name.
			downloadFile=new File(downloadFile, downloadFileName);
			fos=new FileOutputStream(downloadFile);
			fis=new FileInputStream(downloadFile);
			
			// 设置动态http参数
			httpURLConnection.setConnectTimeout(30000); 
			httpURLConnection.setReadTimeout(30000);
			httpURLConnection.setRequestMethod("GET"); 
			httpURLConnection.setDoInput(true);
			httpURLConnection.setRequestProperty("Accept-Language", "zh-CN");
			httpURLConnection.setRequestProperty("Charset", "UTF-8"); 
			httpURLConnection.connect();
			fileLength=httpURLConnection.getContentLength();
			
			is=httpURLConnection.getInputStream();
			if(is==null){
				sendMessage(-1, fileLength);
				return;
			}
			byte[] b=new byte[1024];
			readLength = 0;

			LogUtil.i(tag, "run() -- init the progressbar -- the index is:"+index);		
			sendMessage(0, fileLength);
			// The loop ends when read returns -1 at end of stream or when a complete download sets
			// stop.
			while (readLength != -1 && !stop) {
				if((readLength=is.read(b))>0){
					fos.write(b, 0, readLength);
					readTotal+=readLength;
					
					sendMessage(1, readTotal);
				}
				
				// 没有长度(分块传输)时读到结尾即完成
				if(readTotal==fileLength || (readLength==-1 && fileLength<0)){
					stop=true;
					sendMessage(2, -1);
					// The installer is started from the worker thread, before onPostExecute runs.
					installFile();
				}
			}
			if(!stop){
				sendMessage(-1, 0);
			}
		}catch(Exception e){
			e.printStackTrace();
			sendMessage(-1, 0);
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if ( httpURLConnection != null ){
				httpURLConnection.disconnect();
			}
		}
	}
	
	private void installFile(){
		if(downloadFile != null){
			Intent intent = new Intent();
			// NEW_TASK is required when the activity is started from a Context that is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(
			Uri.fromFile(downloadFile),
			"application/vnd.android.package-archive");
			context.startActivity(intent);
			
			//写入激活记录文件
			SDKAPI sdkapi=new SDKAPI();
			try {
				// An IOException here is only printed, so the installer has already been started
				// whatever happens.
				sdkapi.writeToActiveFile(advertiseidAd, "adid");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Action codes: 0 shows the notification at 0%, 1 updates the progress, 2 removes the
	 * notification, and -1 removes it and sends an error message to the Handler.
	 */
	public void sendMessage(int action,float length){
		switch (action) {
		case 0://init the progressbar
			LogUtil.i(tag, "sendMessage() -- init the progressbar");
			this.fileLength=length;
			notification.setLatestEventInfo(context, appName, "已下载:"+0+"%", intent);
			nm.notify(index, notification);
			preTime=System.currentTimeMillis();
			break;
		case 1://set the progressbar
			curTime=System.currentTimeMillis();
			// Unknown lengths skip the percentage. Example: 500,000 of 2,000,000 bytes gives 0.25
			// × 100 = 25, shown as 25%.
			if(curTime-preTime>=1000 && fileLength>0){
				int per=(int)(length/fileLength*100);
				notification.setLatestEventInfo(context, appName, "已下载:"+per+"%", intent);
				nm.notify(index, notification);
				preTime=curTime;
			}			
			break;
		case 2://close the progressbar
			nm.cancel(index);
			break;
		case -1://download error
			LogUtil.i(tag, "sendMessage() -- download error!!");
			nm.cancel(index);

			Message msg=new Message();
			msg.what=MessageType.MESSAGE_OFFERLIST_DOWNLOAD_ERROR;
			msg.getData().putString("packageName", packageName);
			msg.getData().putString("adid", advertiseidAd);
			handler.sendMessage(msg);
			break;
		}
	}

	public double precent(double num1, double num2) {  
        // Example: precent(1, 3) gives 0.333333 after division, 33.3333 after × 100, and 33.33
        // returned.
        BigDecimal number1 = new BigDecimal(num1);  
        BigDecimal number2 = new BigDecimal(num2);  
        // 除数不能为0  
        BigDecimal result = number1.divide(number2, 6, BigDecimal.ROUND_HALF_UP);  // 四舍五入,除不尽的保留6位小数  
        // 乘以100  
        BigDecimal result2 = result.multiply(new BigDecimal(100));  
        // 返回保留2位小数的百分数  
        return result2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();  // 四舍五入，保留2位小数  
    }
	
	/**
	 * 检测用户下载的广告地址是否有效
	 * @param url
	 * @return
	 */
	public boolean checkUrl(String url){
		if(url==null ||"".equals(url.trim()) || !url.trim().startsWith("http://"))
			return false;

		return true;
	}

	/**
	 * 下载App(通过文件名识别下载类型)
	 * @param downloadUrl
	 */
	private void download(String downloadUrl){
		boolean bl=checkUrl(downloadUrl);
		if(bl){
			String urlType="";
			// The extension is the text after the last dot, cut at any "?". For example,
			// ".../app.APK?v=2" gives "APK", which the case-insensitive test below accepts.
			if(downloadUrl.indexOf(".")>0){
				urlType=downloadUrl.substring(downloadUrl.lastIndexOf(".")+1);
				if(urlType.indexOf("?")>0){
					urlType=urlType.substring(0,urlType.indexOf("?"));
				}
			}
			
			if(!(urlType.equalsIgnoreCase("apk") ||
					urlType.equalsIgnoreCase("zip") ||
					urlType.equalsIgnoreCase("rar"))){
				LogUtil.i(tag, "download() -- close the progressbar");
				LogUtil.eTest(tag, "download() -- 下载失败:不是有效的下载类型！", null);
				sendMessage(-1, 0);
				return;
			}
			
			// The name is everything after the last slash and keeps any query text;
			// ".../app.apk?v=2" becomes "app.apk?v=2".
			downloadFileName=downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
			this.url=downloadUrl;
			// Called directly, so the download runs on this AsyncTask's worker thread.
			run();	
		}else{
			LogUtil.eTest(tag, "download() -- 下载失败:不是有效的下载路径！", null);
			sendMessage(-1, 0);
		}
	}

	public boolean isRefreshProgressBar() {
		return refreshProgressBar;
	}

	public void setRefreshProgressBar(boolean refreshProgressBar) {
		this.refreshProgressBar = refreshProgressBar;
		// nm is assigned only in doInBackground, so this works only after the task has started.
		nm.cancel(index);
	}

	public boolean getDonwloadStatu(){
		return downloadHaveDown;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getAdvertiseidAd() {
		return advertiseidAd;
	}

	public String getEntranceid() {
		return entranceid;
	}

}
