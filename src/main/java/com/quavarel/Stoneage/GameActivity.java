/*
 * Builds a full-screen game layout, then hands the native side the internal and external storage
 * paths, the APK path, the SIM operator and the CHANNEL meta-data, and starts MyService. A push
 * payload is read both when the activity is created and when a new intent reaches the running
 * activity. onStop marks the game as left, and onRestart then opens PauseActivity on top of it.
 */
package com.quavarel.Stoneage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavarel.GameGLSurfaceView;
import com.quavarel.GameRender;
import com.quavarel.OpenGLManager;
import com.quavarel.PauseActivity;
import com.quavarel.Stoneage0.R;

import service.MyService;

/**
 * The launcher activity: lays out the game screen, hands the native side its paths and starts the
 * push service.
 */
public class GameActivity extends com.quavarel.GameActivity {
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static GameActivity mContext;
	/** Set when the game is left; the pause screen is shown when it comes back. */
	public static boolean isPause = false;

	private GameGLSurfaceView glView;

	static {
		// The native library is loaded once, when the class is first used, before onCreate runs.
		System.loadLibrary("stoneage");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game);
		// fram, waitOverlay and waitBar are not declared here, so they are inherited from the
		// parent GameActivity.
		fram = (FrameLayout) findViewById(R.id.fram);
		glView = (GameGLSurfaceView) findViewById(R.id.glView);
		OpenGLManager.GetInstance().setTextField((TextView) findViewById(R.id.textField));

		waitOverlay = new RelativeLayout(this);
		waitBar = new ProgressBar(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		waitOverlay.addView(waitBar, lp);

		// getSystemService can return null on devices without telephony; an empty operator string
		// is passed in that case.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		GameRender.SetPath(getFilesDir().getPath() + "/", Environment.getExternalStorageDirectory().getPath() + "/",
				getApplicationInfo().sourceDir, tm == null ? "" : tm.getSimOperator(), getMetaData("CHANNEL"));
		startService(new Intent(this, MyService.class));
		readPropelling(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the launch intent.
		setIntent(intent);
		readPropelling(intent);
	}

	/** A push notification opens the game with its JSON in the extra jsonData. */
	private void readPropelling(Intent intent) {
		String jsonData = intent == null ? null : intent.getStringExtra("jsonData");
		if (jsonData != null) {
			MyService.readPropelling(jsonData);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The GL view must follow the activity's pause and resume so that its render thread stops
		// and restarts with it.
		glView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isPause = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Nothing in this class clears isPause, so every restart after the first stop opens the
		// pause screen.
		if (isPause) {
			startActivity(new Intent(this, PauseActivity.class));
		}
	}
}
