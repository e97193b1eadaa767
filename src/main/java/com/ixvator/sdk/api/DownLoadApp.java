/*
 * Shows a full-screen WebView for the URL passed in the "operationURL" extra and watches each
 * navigation through an inner web client. Links whose suffix is apk, zip or empty are downloaded
 * by a worker thread to external storage and then handed to the package installer. Image links
 * (jpg, gif, png) open a new instance of this activity instead. The shared `showed` flag allows
 * one download or image launch per instance and makes the activity close when it is restarted
 * afterwards. The worker reports progress through sendMessage, which posts toasts or percentage
 * text to the main thread.
 */
package com.ixvator.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadApp extends Activity {
	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted by
	 * sendMessage runs on the UI thread even when the download thread posts it.
	 */
	Handler handler = new Handler();
	private WebView webView = null;
	private String clickURL = null;
	private ProgressBar progressBar;
	private ProgressBar downloadProgressBar;
	private TextView downloadTxt;
	private DownloadFile downloadThread = null;
	/**
	 * Set by checkUrl on the first download or image launch; it blocks any further one and makes
	 * onRestart close this activity.
	 */
	private boolean showed = false;
	private String URL = "";
	/**
	 * Cleared by onReceivedError so that the next Back press with history closes the activity.
	 */
	private boolean flag = true;
	private String adId = null;
	private String udId = null;
	
	/**
	 * Filled from the "advertiseidAd" extra and handed to SDKAPI once the installer has been
	 * started.
	 */
	private String adid;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so that URL and adid are set before anything uses
		// them.
		Bundle extras = getIntent().getExtras();
		initMetaData(extras);
		super.onCreate(savedInstanceState);
		clickURL = URL;
		// Only spaces are encoded, so "a b.apk" becomes "a%20b.apk"; other characters are passed
		// to loadUrl unchanged.
		clickURL = clickURL.replaceAll(" ", "%20");
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout mainLayout = new LinearLayout(this);
		ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.WHITE);

		RelativeLayout webLayout = new RelativeLayout(this);
		webView = new WebView(this);
		webView.setLayoutParams(mainLayoutParams);
		webLayout.addView(webView, mainLayoutParams);
		progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		p2.addRule(RelativeLayout.CENTER_IN_PARENT);
		p2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		webLayout.addView(progressBar, p2);
		
		RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		progressParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressParam.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		
		downloadProgressBar = new ProgressBar(this);
		downloadProgressBar.setProgress(0);
		// A ProgressBar built with the default constructor allows only indeterminate mode;
		// clearing mOnlyIndeterminate lets the setIndeterminate(false) and setProgress calls take
		// effect so the bar can show real byte counts.
		BeanUtils.setFieldValue(downloadProgressBar, "mOnlyIndeterminate", new Boolean(false));
		downloadProgressBar.setIndeterminate(false);   //设置 mIndeterminate 的值
		downloadProgressBar.setProgressDrawable(this.getResources().getDrawable(android.R.drawable.progress_horizontal));
		downloadProgressBar.setIndeterminateDrawable(this.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
		downloadProgressBar.setMinimumHeight(20);
		// Kept hidden until checkUrl starts a download.
		downloadProgressBar.setVisibility(View.INVISIBLE);
		
		webLayout.addView(downloadProgressBar, progressParam);
	
		RelativeLayout.LayoutParams txtParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		txtParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		txtParam.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		txtParam.addRule(RelativeLayout.ALIGN_BOTTOM, downloadProgressBar.getId());
		
		downloadTxt = new TextView(this);
		downloadTxt.layout(0, 30, 0, 0);
		downloadTxt.setGravity(Gravity.CENTER);
		downloadTxt.setLayoutParams(txtParam);
		webLayout.addView(downloadTxt, progressParam);
		mainLayout.addView(webLayout, mainLayoutParams);
		setContentView(mainLayout, mainLayoutParams);
		// All navigation goes through AppWebViewClient, which decides between downloading, opening
		// an image activity and loading the page.
		webView.setWebViewClient(new AppWebViewClient(this));
		//Be sure to declare the INTERNET permission in your Android Manifest file
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLightTouchEnabled(true);
        WebView.enablePlatformNotifications();
        webView.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth()); 
        webView.setInitialScale(39);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
		webView.loadUrl(clickURL);
	}
   

	@Override
	protected void onResume() {
		// This also runs right after onCreate, so the start page is requested again, and it
		// reloads the page each time the activity comes back to the foreground.
		if (clickURL != null && webView != null) {
			webView.loadUrl(clickURL);
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// After a download or image launch, returning here closes the activity instead of showing
		// the page again.
		if (showed) {
			this.finish();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView's resources; the view is always built in onCreate, so it is
		// non-null here.
		webView.destroy();
		this.finish();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back only walks the WebView history when there is history; otherwise the default
		// handling runs. After a load error (flag false) the activity finishes and flag is reset.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (!flag) {
				this.finish();
				flag = true;
			}
			webView.goBack();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private void initMetaData(Bundle extras) {
		// Each extra is copied only when present, so a missing "operationURL" leaves URL as "" and
		// a missing "advertiseidAd" leaves adid null.
		if (extras != null) {

			if (extras.getString("operationURL") != null) {
				URL = extras.getString("operationURL");
			}
			if(extras.getString("advertiseidAd")!=null){
				adid = extras.getString("advertiseidAd");
			}

		}
	}

	private class AppWebViewClient extends WebViewClient {
		private Context context;

		public AppWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.setScrollBarStyle(0);
			// Replaces the failed page with empty content, and the flag change makes the next Back
			// close the activity.
			view.loadDataWithBaseURL("",
					"",
					"text/html", "utf-8", "");
			flag = false;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			// Finished pages are checked too, so a URL that was loaded directly (for example the
			// start URL) can also start a download; super is skipped when checkUrl handled it.
			if (!checkUrl(url)) {
				super.onPageFinished(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView never navigates on its own. URLs that checkUrl does
			// not handle, including download links after `showed` is set, are loaded explicitly
			// here.
			if (!checkUrl(url)) {
				view.loadUrl(url);
			}
			return true;
		}

		/**
		 * Returns true only when it started a download or an image activity; false means the
		 * caller should treat the URL as an ordinary page.
		 */
		private boolean checkUrl(String url) {
			boolean isDown = false;
			String realUrl = url;
			String type = "";
			if (realUrl.indexOf(".") > 0) {
				type = realUrl.substring(realUrl.lastIndexOf(".") + 1);
				if (type.indexOf("?") > 0) {
					type = type.substring(0, type.indexOf("?"));
				}
			}
			if (type.equalsIgnoreCase("apk") || type.equalsIgnoreCase("zip")
					|| type.equalsIgnoreCase("")) {
				if (!showed) {
					showed = true;
					String fileName = realUrl.substring(realUrl
							.lastIndexOf("/") + 1);
					downloadThread = new DownloadFile(context);
					downloadThread.setUrl(realUrl);
					downloadThread.setDownloadFileName(fileName);
					downloadThread.start();
					downloadProgressBar.setVisibility(View.VISIBLE);
					isDown = true;
				}
			} else if (type.equalsIgnoreCase("jpg")
					|| type.equalsIgnoreCase("gif")
					|| type.equalsIgnoreCase("png")) {
				if (!showed) {
					showed = true;
					Intent intent = new Intent();
					// The image URL opens in a fresh instance of this activity, and onRestart
					// later closes this one because `showed` is now set.
					intent.setClass(context, com.ixvator.sdk.api.DownLoadApp.class);
					intent.putExtra("operationURL", realUrl);
					startActivity(intent);
					isDown = true;
				}
			}
			return isDown;
		}
	}

	private class DownloadFile extends Thread {
		private String url;
		private String downloadFileName;
		/**
		 * Running count of bytes written, compared against fileLength to decide when the download
		 * is complete.
		 */
		private int readTotal = 0;
		private int readLength = 0;
		private int fileLength = 0;
		private boolean stop = false;
		private boolean userStop = false;
		private Context context;
		private File downloadFile;

		public DownloadFile(Context context) {
			this.context = context;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setDownloadFileName(String downloadFileName) {
			this.downloadFileName = downloadFileName;
		}

		@Override
		public void run() {
			Looper.prepare();
			FileOutputStream fos = null;
			FileInputStream fis = null;
			InputStream is = null;
			HttpURLConnection httpURLConnection = null;
			// an empty, missing, failed or cut short response is not passed on to the installer
			boolean install = true;
			try {
				URL mUrl = new URL(url);
				httpURLConnection = (HttpURLConnection) mUrl.openConnection();
				downloadFile = new File(Environment.getExternalStorageDirectory() +"/" + downloadFileName);
				// Opening the output stream creates or truncates the target file before the
				// connection is made.
				fos = new FileOutputStream(downloadFile);
				fis = new FileInputStream(downloadFile);
				httpURLConnection.connect();
				// getContentLength returns -1 when the server sends no length, so such responses
				// fall into the failure branch below.
				fileLength = httpURLConnection.getContentLength();
				is = httpURLConnection.getInputStream();
				if (fileLength <= 0) {
					sendMessage(1, "");
					install = false;
				} else if (is == null) {
					sendMessage(1, "");
					install = false;
				} else {
					byte[] buf = new byte[1024];
					readLength = 0;
					sendMessage(1, "");
					downloadProgressBar.setMax(fileLength);
					// The loop ends at end of stream (-1) or as soon as readTotal reaches the
					// advertised length.
					while (readLength != -1 && !stop) {
						readLength = is.read(buf);
						if (readLength > 0) {
							fos.write(buf, 0, readLength);
							readTotal = readTotal + readLength;
							downloadProgressBar.setProgress(readTotal);
							// For example, 512 of 2048 bytes gives precent 25.0 and the text
							// "25.0%".
							sendMessage(2, ""
									+ precent(readTotal, fileLength) + "%");
						}
						if (readTotal == fileLength) {
							stop = true;
							sendMessage(1, "");
							
						}
					}
					install = readTotal == fileLength;
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(1, "");
				install = false;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException enent) {
						enent.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException enent) {
						enent.printStackTrace();
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException enent) {
						enent.printStackTrace();
					}
				}
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
			// Runs after the finally block, so the file is already closed and flushed when the
			// installer opens it.
			if (install) {
				installFile();
			}
		}

		private void installFile() {
			if (!userStop && downloadFile != null) {
				Intent intent = new Intent();
				// The new-task flag lets the installer be started from the worker thread outside
				// this activity's task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// The APK MIME type sends the file to the package installer rather than to a
				// generic viewer.
				intent.setDataAndType(Uri.fromFile(downloadFile),
						"application/vnd.android.package-archive");
				startActivity(intent);
				SDKAPI sdkapi = new SDKAPI();
				try {
					// Runs only after the installer has been started; an IOException here is
					// logged and the install request stands.
					sdkapi.writeToActiveFile(adid, "adid");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Type 1 shows message as a short toast, type 2 sets it as the progress text, and any other
	 * type does nothing. Both post to the handler because the download thread calls this method.
	 */
	public void sendMessage(int infoType, final String message) {
		if (infoType == 1) {
			handler.post(new Runnable() {
                public void run() {
                	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			    }
			 });
		} else if (infoType == 2) {
			handler.post(new Runnable() {
                 public void run() {
                 	downloadTxt.setText(message);
			    	}
			 });
		}

	}

	/**
	 * Divides to six decimals, half-up, then scales to a percentage with two decimals: 1 of 3
	 * gives 0.333333, then 33.33. A zero msg2 would make divide throw, but run only calls this
	 * when fileLength is positive.
	 */
	public double precent(double msg1, double msg2) {
		
		BigDecimal b1 = new BigDecimal(msg1);
		BigDecimal b2 = new BigDecimal(msg2);  
		BigDecimal result = b1.divide(b2,6,BigDecimal.ROUND_HALF_UP);
		return result.multiply(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		
	}
	
	public String getUdId() {
		return udId;
	}
	
	public void setUdId(String udId) {
		this.udId = udId;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}
}
