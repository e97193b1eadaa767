/*
 * A thread that downloads a URL to a named file in the external storage root and then opens the
 * package installer on it. setUrl and setDownloadFileName must be called before start. Progress
 * goes to the handler as MESSAGE_OFFERLIST_DOWNLOADING messages, whose data carries "type" and
 * "length". The types are 0 at start with the total size, 1 with the bytes so far, 2 on
 * completion, and -1 on failure with the total size. A failure message is always sent when no
 * success was reached.
 */
package com.ixrivan.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvator.sdk.api.SDKAPI;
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

public class DownloadFile extends Thread {
	
	//下载文件路径（包括文件名）
	private String url;
	//下载完成的长度
	private int readTotal = 0;
	//下载的实际长度(每次读取为1024个字节，对应len为实际读取的长度)
	private int readLength = 0;
	//下载的文件总大小
	private float fileLength = 0;
	//停止下载
	private boolean stop = false;
	//用户手动停止下载
	private boolean userStop = false;
	//下载的文件路径
	private File downloadFile;
	//handler. 
	private Handler handler = null;
	//log tag
	private String tag = "DownloadFile";
	//上下文
	private Context contxt;
	//下载文件存放路径
	private String downloadFileName;
	
	/**
	 * constructs the DownloadFile instance. 
	 */
	public DownloadFile(Context context, Handler handler) {
		this.contxt = context;
		this.handler = handler;
	}
		
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setDownloadFileName(String fileName) {
		this.downloadFileName = fileName;
	}
	
	@Override
	public void run() {
		LogUtil.i(tag, "run() -- start download soft");
		Looper.prepare();
		HttpURLConnection httpURLConnection = null;
		URL targetUrl = null;
		FileOutputStream fos = null;
		InputStream is = null;
		FileInputStream  fis = null;
		
		try {
			targetUrl = new URL(url);
			httpURLConnection = (HttpURLConnection)targetUrl.openConnection();
			
			//下载的目标文件
			downloadFile = new File(Environment.getExternalStorageDirectory()+"/"+downloadFileName);
			fos = new FileOutputStream(downloadFile);
			fis = new FileInputStream(downloadFile);
			httpURLConnection.connect();
			//下载文件总大小
			fileLength = httpURLConnection.getContentLength();		
			//输入流
			is =  httpURLConnection.getInputStream();
			if(is == null) {
				this.sendMessage(-1, this.fileLength);
				return;
			}
			byte[] buf = new byte[1024];
			readLength = 0;
			//开始下载
			this.sendMessage(0, this.fileLength);
			// stop is both the exit flag and the success mark that run checks before installing.
			while(readLength != -1 && !stop) {	
				if((readLength = is.read(buf)) > 0){
					//写文件
					fos.write(buf,0,readLength);
					//已下载的总长度
					readTotal += readLength;
					sendMessage(1, readTotal);
				}
				//没有长度时读到结尾即完成
				if(readTotal == fileLength || (readLength == -1 && fileLength < 0)) {
					stop = true;
					//下载完成
					sendMessage(2, -1);
				}
			}
			// Reached when the stream ended before the expected total, so failure is reported.
			if(!stop) {
				this.sendMessage(-1, this.fileLength);
			}
				
		} catch (Exception e) { 
			LogUtil.e("TAG", e.getMessage());
			this.sendMessage(-1, this.fileLength);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		// Install runs only after the streams are closed, so the file on disk is complete.
		if(stop) {
			installFile();
		}
	}
	
	/**
	 * 安装下载文件
	 */
	private void installFile(){
		// Opens the file with the APK MIME type. FLAG_ACTIVITY_NEW_TASK is needed when the context
		// is not an activity.
		if(!userStop
				&& downloadFile != null) {
			Intent intent = new Intent();  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.intent.action.VIEW");//根据action自动过滤 
			intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");//设置数据源的Url和MIMEType 
			contxt.startActivity(intent);
			SDKAPI api = new SDKAPI();
			try {
				api.writeToActiveFile("","adid");        //记录adid
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断下载状态并进行handler消息发送
	 * int -1:无法获取输入流或下载失败
	 *      0:准备下载预处理 
	 * 	    1:正在下载
	 * 	    2:下载完成
	 */
	public void sendMessage(int type, float length){
		// A new Message per call. The bundle keys "type" and "length" are what the receiver reads.
		Message msg = new Message();
		msg.what = MessageType.MESSAGE_OFFERLIST_DOWNLOADING;
		msg.getData().putInt("type", type);
		msg.getData().putFloat("length", length);
		handler.sendMessage(msg);
	}
	
	/**
	 * 两数字的除法,返回百分比,默认保留2位小数
	 */
	public double precent(double num1 , double num2) {
		// Divides to 6 decimals, then scales to a percentage with 2 decimals, both rounded half
		// up. For example, 512 and 2048 give 25.0, and 1 and 3 give 0.333333 and then 33.33. A
		// zero divisor makes BigDecimal throw ArithmeticException.
		BigDecimal number1 = new BigDecimal(num1);
		BigDecimal number2 = new BigDecimal(num2);
		BigDecimal result = number1.divide(number2, 6, BigDecimal.ROUND_HALF_UP);
		return result.multiply(new BigDecimal(100)).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
