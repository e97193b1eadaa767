/*
 * Builds a full-screen ad list page in code: a TitleView pinned to the top, a ListView filling the
 * space between it and a bottom "下一页" button, and a logo image laid over the title near its right
 * edge. Callers reach the title, list and button through the getters to fill the list and attach
 * handlers.
 */
package com.ixvator.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvator.sdk.SDK;

public class AdListView extends RelativeLayout {
	private static int ID_TITLE = 100;
	private static int ID_LIST = 101;
	private static int ID_BUTTON = 102;
	protected ImageView logo;
	private static int ID_LOGO = 103;

	protected TitleView title;
	protected ListView list;
	protected Button button;

	public AdListView(Context context,Activity activity) {
		
		super(context);
		
		// Lets the page itself hold focus, even when it is used by touch.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setBackgroundColor(Color.WHITE);


		String name=SDK.getParm(SDK.getDensity(activity));
		int width = SDK.getStreenWidth(context);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(102,37);
		params2.addRule(RelativeLayout.ALIGN_LEFT, ID_TITLE);
		// The logo is aligned to the title's left edge and then pushed right by width - 112. With
		// a full-width title it ends 10 px from the screen edge: on a 480-pixel screen the margin
		// is 368 and the 102-pixel logo ends at 470.
		params2.setMargins(width-102-10, 12, 8, 8);
		logo = new ImageView(context);
		logo.setLayoutParams(params2);
		logo.setImageDrawable(new BitmapDrawable(SDK.getLogoBitmap(context,name)));
		logo.setId(ID_LOGO);

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title = new TitleView(context,activity);
		title.setLayoutParams(params4);
		title.setId(ID_TITLE);

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		button = new Button(context);
		button.setLayoutParams(params5);
		button.setId(ID_BUTTON);
		button.setText("下一页");
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, ID_TITLE);
		params.addRule(RelativeLayout.ABOVE, ID_BUTTON);
		list = new ListView(context);
		list.setLayoutParams(params);
		list.setId(ID_LIST);
		// No divider is drawn between rows, and the zero cache colour hint keeps scrolling from
		// painting a solid colour behind them.
		list.setDividerHeight(0);
		list.setCacheColorHint(0);
		
		addView(title);
		addView(list);
		addView(button);
	
		// Added last so it is drawn over the title it overlaps.
		addView(logo);

	}

	public TitleView getTitle() {
		return title;
	}

	public ListView getList() {
		return list;
	}
	
	public  Button getButton() {
		return button;
	}
}
