/*
 * Builds one row of an ad list entirely in code: an icon on the left, a title with a one-line
 * description below it, a small hart image with a jifen text beside it, a button on the right and
 * a thin black divider. Bitmaps come from SDK helpers keyed by a name derived from the activity's
 * screen density. The checkPackage argument picks the button images and whether the hart image is
 * set. After construction, callers fill the row through the set methods, and the child ids let the
 * RelativeLayout rules place the children against each other.
 */
package com.ixvator.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvator.sdk.SDK;

public class AdListItemView extends RelativeLayout {
	/**
	 * These ids only need to be unique inside this row, since the RelativeLayout rules below look
	 * them up among this view's own children.
	 */
	public static int ID_ICON = 100;
	public static int ID_TITLE = 101;
	public static int ID_DESC = 102;
	public static int ID_DOWNLOAD = 103;
	public static int ID_JIFEN = 104;
	public static int ID_hart = 105;
	public static int ID_LINE = 106;
	protected ImageView icon;
	protected TextView title;
	protected ImageView hart;
	protected TextView desc; 
	protected TextView jifen;//积分
	protected ListItemButton download;
	private RelativeLayout line;
	private String checkPackage;//按钮状态：0显示下载按钮，1显示打开按钮，其他不显示按钮图片

	/**
	 * checkPackage must not be null, since it is compared with equals; the value "2" also leaves
	 * the hart image empty.
	 */
	public AdListItemView(Context context,Activity activity,String checkPackage) {
		super(context);
		
		String name=SDK.getParm(SDK.getDensity(activity));

		StateListDrawable item_bg_selector = getSelector(new BitmapDrawable(SDK.getItemBGDefaultBitmap(context,name)), new BitmapDrawable(SDK.getItemBGPressedBitmap(context,name)));
		// The plain colour comes first, so the selector replaces it and presses show.
		setBackgroundColor(Color.WHITE);
		setBackgroundDrawable(item_bg_selector);
		// Stops the children from taking focus, so the row itself receives focus and the
		// selector's pressed and focused states.
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		int width = SDK.getStreenWidth(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(72,72);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Sizes and margins here are plain pixels, so the icon is 72 px square on every screen
		// density.
		params.setMargins(16, 8, 16, 8);
		icon = new ImageView(context);
		icon.setLayoutParams(params);
		icon.setImageDrawable(new BitmapDrawable(SDK.getDefaultIconBitmap(context,name)));
		icon.setId(ID_ICON);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(80, 33);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.setMargins(16, 16, 16, 16);
		if(checkPackage.equals("0")){//下载按钮
			download = new ListItemButton(context, new BitmapDrawable(SDK.getBtnDefaultBitmap(context,name)), new BitmapDrawable(SDK.getBtnPressedBitmap(context,name)));
		}else if(checkPackage.equals("1")){//打开按钮
			download = new ListItemButton(context, new BitmapDrawable(SDK.getBtnDefaultOpenBitmap(context,name)), new BitmapDrawable(SDK.getBtnPressdOpenBitmap(context,name)));
		}else{
			// With null drawables the button gets no background image and shows only its text.
			download = new ListItemButton(context, null, null);
		}
		download.setLayoutParams(params2);
		download.setId(ID_DOWNLOAD);
		

		// The title width is the screen width less 214 px, e.g. 480 - 214 = 266 px on a
		// 480-pixel-wide screen.
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(width-214,LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params3.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		params3.setMargins(8, 8, 8, 4);
		title = new TextView(context);
		title.setLayoutParams(params3);
		title.setTextSize(16);
		title.setTextColor(0xff222222);
		title.setText("title");
		title.setId(ID_TITLE);
		
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(width-214,LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.BELOW, ID_TITLE);
		params4.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		params4.addRule(RelativeLayout.ABOVE, ID_DOWNLOAD);
		params4.setMargins(8,4, 8, 8);
		desc = new TextView(context);
		desc.setLayoutParams(params4);
		desc.setTextSize(12);
		desc.setMaxLines(1);
		desc.setTextColor(0xff555555);
		desc.setText("description");
		desc.setId(ID_DESC);
		
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(19,17);
		params6.addRule(RelativeLayout.BELOW, ID_TITLE);
		params6.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		params6.addRule(RelativeLayout.ABOVE, ID_DOWNLOAD);
		params6.setMargins(8, 31, 8, 6);
		hart=new ImageView(context);
		hart.setLayoutParams(params6);
		if(!checkPackage.equals("2")){
			hart.setImageDrawable(new BitmapDrawable(SDK.getHartBitmap(context,name)));
		}
		hart.setId(ID_hart);
		
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params5.addRule(RelativeLayout.BELOW, ID_TITLE);
		params5.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		params5.addRule(RelativeLayout.ABOVE, ID_DOWNLOAD);
		// A left margin of 27 equals the hart's left margin of 8 plus its width of 19, so the
		// jifen text starts just right of the hart image.
		params5.setMargins(27, 30, 8, 8);
		jifen = new TextView(context);
		jifen.setLayoutParams(params5);
		jifen.setTextSize(12);
		jifen.setMaxLines(1);
		jifen.setTextColor(0xffEE0000);
		jifen.setText("");
		jifen.setId(ID_JIFEN);
		// Hidden until the SDK flag check after the children are added.
		jifen.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(SDK.getStreenWidth(context),1);
		// With no alignment rules the divider sits at the row's top-left, pushed 100 px down by
		// its top margin.
		params7.setMargins(0, 100, 0, 0);
		line = new RelativeLayout(context);
		line.setBackgroundColor(Color.BLACK);
		line.setLayoutParams(params7);
		line.setId(ID_LINE);
		
		// Children are drawn in this order, so later ones paint over earlier ones where they
		// overlap.
		addView(icon);
		addView(title);
		addView(desc);
		addView(download);
		addView(hart);
		addView(jifen);
		addView(line);
		
		// The flags are read once, at construction, so later changes to them do not affect rows
		// already built.
		if(SDK.startjifenwallAd&&SDK.appshowjifenAd){
			jifen.setVisibility(View.VISIBLE);
		}
	}

	public void setHart(Bitmap bmpIcon) {
		hart.setImageBitmap(bmpIcon);
	}
	
	public void setIcon(Bitmap bmpIcon) {
		icon.setImageBitmap(bmpIcon);
	}
	
	public void setTitle(CharSequence strTitle) {
		title.setText(strTitle);
	}
	
	public void setDesc(CharSequence strDesc) {
		desc.setText(strDesc);
	}
	
	public void setJifen(CharSequence strDesc) {
		jifen.setText(strDesc);
	}
	
	/**
	 * StateListDrawable uses the first entry whose state set matches, so the order matters. An
	 * enabled, pressed row hits the first entry and shows the pressed image. An enabled, idle row
	 * falls through to ENABLED_STATE_SET and shows the default image. A disabled but focused row
	 * reaches FOCUSED_STATE_SET and shows the pressed image.
	 */
	private StateListDrawable getSelector(Drawable drawableDefault, Drawable drawablePressed) {
		StateListDrawable ret = new StateListDrawable();
		ret.addState(View.PRESSED_ENABLED_STATE_SET, drawablePressed);
		ret.addState(View.ENABLED_FOCUSED_STATE_SET, drawablePressed);
		ret.addState(View.ENABLED_STATE_SET, drawableDefault);
		ret.addState(View.FOCUSED_STATE_SET, drawablePressed);
		ret.addState(View.EMPTY_STATE_SET,drawableDefault);
		return ret;
	}
}
