package com.quavarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class PauseActivity extends Activity {

	/**
	 * Points to the most recently created instance.
	 */
	static PauseActivity pause;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pause = this;
		
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
		
		setContentView(new PauseView(this));

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The game's pause flag is cleared before the game activity restarts, and this activity then
	 * finishes.
	 */
	public void backGame(){
		com.quavarel.Stoneage.GameActivity.isPause = false;
		Intent intent = new Intent();
		intent.setClass(this, com.quavarel.Stoneage.GameActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Any key clears the pause flag before default handling, such as Back finishing this
		// activity.
		com.quavarel.Stoneage.GameActivity.isPause = false;
	    return super.onKeyDown(keyCode, event);
	}

}
