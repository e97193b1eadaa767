package com.quavarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quavarel.Stoneage0.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends Activity {
	public static GameActivity app;
	protected static ProgressBar waitBar;
	protected static RelativeLayout waitOverlay;
	public static FrameLayout fram;
	
	/**
	 * Static helpers go through app, so the instance sets it when constructed.
	 */
	public GameActivity() {
		app = this;
		Http.init();
	}
	
	// Hides the logo image if it is still shown
	public void setView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on every frame from onDrawFrame. The visibility check means only the first
				// call changes the view.
				View view = com.quavarel.Stoneage.GameActivity.mContext.findViewById(R.id.imageLogo);
				if (view != null && view.getVisibility() != View.GONE) {
					view.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public void onShare(String msg, String uri) {}

	/**
	 * On success info[0] is the offset and info[1] the length inside the package file. On
	 * IOException info stays unchanged.
	 */
	public static void GetResourceInfo(String name, int[] info) {
		try {
			AssetFileDescriptor assetFileDescriptor = app.getApplicationContext().getAssets().openFd(name);
			info[0] = (int) assetFileDescriptor.getStartOffset();
			info[1] = (int) assetFileDescriptor.getLength();
			assetFileDescriptor.close();
		} catch (IOException e) {}
	}

	public static void Share(String msg, String uri) {
		app.onShare(msg, uri);
	}

	/**
	 * Failures, such as no activity able to open the URL, are swallowed.
	 */
	public static void OpenURL(String url) {
		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			app.startActivity(myIntent);
		} catch (Exception e) {
		}
	}

	public static void SetupNotify(int types) {
		app.doSetupNotify(types);
	}

	public void doSetupNotify(int types) {
	}

	/**
	 * Returns null if the file is absent, empty, or cannot be read. available() is used as the
	 * file size.
	 */
	public DataInputStream getSaveFile(String fileName) {
		DataInputStream ret = null;
		try {
			boolean isFind = false;
			String[] files = this.fileList();
			if (files != null) {
				for (int i = 0; i < files.length; ++i) {
					if (files[i] != null && files[i].equals(fileName)) {
						isFind = true;
						break;
					}
				}
			}
			if (isFind) {
				FileInputStream fis = openFileInput(fileName);
				try {
					int len = fis.available();
					if (len > 0) {
						byte[] data = new byte[len];
						fis.read(data);
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						ret = new DataInputStream(bais);
					}
				} finally {
					fis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * MODE_PRIVATE replaces any existing file. Data is stored in writeUTF format, with a two-byte
	 * length and modified UTF-8. Null data leaves an empty file. Text over 65535 encoded bytes
	 * throws, and the exception is only printed, after the file is closed.
	 */
	public void writeSaveFile(String fileName, String data) {
		try {
			FileOutputStream saveFile = this.openFileOutput(fileName, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(saveFile);
			try {
				if (data != null) {
					dos.writeUTF(data);
				}
			} finally {
				dos.close();
			}
			saveFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" when the activity has no meta-data, and null when the key is absent.
	 */
	public String getMetaData(String key) {
		String ret = "";
		try {
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			if (activityInfo != null) {
				Bundle metaData = activityInfo.metaData;
				if (metaData != null) {
					ret = metaData.getString(key);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static void showWait() {
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Already on the UI thread, so closeWait's removal runs right away, before
				// addView. This stops addView from getting a view that already has a parent.
				closeWait();
				fram.addView(waitOverlay);
			}
		});
	}
	
	public static void closeWait() {
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					fram.removeView(waitOverlay);
				} catch (Exception e) {}
			}
		});
	}
	
	public Handler ProHandler = new Handler() {// 处理消息
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Removes the wait overlay after 30 s even if nothing else closes it. The Timer is
				// static and shared by all instances.
				waitTimer.schedule(new CloseWaitTask(), 30000);
				break;
			}
		};
	};
	
	static Timer waitTimer = new Timer();
	private class CloseWaitTask extends TimerTask {// 定时器
		@Override
		public void run() {
			closeWait();
		}
	}
}
