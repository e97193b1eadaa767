/*
 * Composes the full ad detail screen from an AdDetailTitleView pinned to the top and an
 * AdDetailContentView anchored below it, filling the remaining space. The action string goes to
 * the content view, and setAD forwards the ad there, so it must be called after construction.
 */
package com.ixvator.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class AdDetailView extends RelativeLayout{
	private static int ID_TITLE = 100;
	private static int ID_CONTENT = 101;
	private String action;
	
	protected AdDetailTitleView title;
	protected AdDetailContentView content;
	
	
	public AdDetailView(Context context,Activity activity,String action) {
		super(context);
		this.action = action;
		setFocusable(true); 
		setFocusableInTouchMode(true); 
		setBackgroundColor(0xFFFFFFFF);

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title = new AdDetailTitleView(context,activity);
		title.setLayoutParams(lp);
		title.setId(ID_TITLE);
		
		
		lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// BELOW ID_TITLE only works because the title gets that id and is added to this same
		// layout.
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		
		content = new AdDetailContentView(context,activity,action);
		content.setLayoutParams(lp);
		content.setId(ID_CONTENT);
		
		addView(title);
		addView(content);
	}

	public void setAD(JSONObject ad, Activity activity){
		// Any JSON error stays inside the content view, which prints it and keeps the views it had
		// already filled.
		content.setAD(ad,activity);
	}
	
	public AdDetailTitleView getTitle() {
		return title;
	}

	public AdDetailContentView getContent() {
		return content;
	}
	
}
