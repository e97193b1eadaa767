/*
 * Builds a scrollable ad detail screen in code and fills it from an ad JSON object. The
 * constructor stacks header, divider, description, divider, screenshot gallery, divider and footer
 * inside one RelativeLayout, chained by BELOW rules keyed on the numeric ids. The action string
 * picks the button image pair, or for "2" leaves the header extras and the footer button out.
 * setAD must run after construction because it writes into the child views the constructor made:
 * it starts an async icon load, fills name, tip and description text, and installs a gallery
 * adapter that loads each screenshot asynchronously.
 */
package com.ixvator.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvator.sdk.SDK;
import com.ixrivan.async.AsyncBitmap;
import com.ixrivan.async.AsyncData;
import com.ixrivan.async.AsyncListener;
import com.ixrivan.comm.ENV;
import com.ixrivan.ui.ItemAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDetailContentView extends ScrollView {
	/**
	 * Ids exist only for the RelativeLayout rules that place siblings against each other, so
	 * changing one means updating every rule that names it.
	 */
	private static int ID_HEAD = 100;
	private static int ID_DESC = 101;
	private static int ID_GALLERY = 102;
	private static int ID_FOOTER = 103;
	private static int ID_LINE = 104;
	private static int ID_LINE1 = 105;
	private static int ID_LINE2 = 106;
	private static int ID_HEAD_ICON = 1001;
	private static int ID_HEAD_NAME = 1002;
	private static int ID_HEAD_DOWN = 1003;
	private static int ID_HEAD_BTN_DOWN = 1004;
	public static int ID_hart = 105;
	private static int ID_HEAD_TIP = 1005;
	private static int ID_DESC_TITLE = 1006;
	private static int ID_DESC_TEXT = 1007;
	private static int ID_GALLERY_GALLERY = 1008;
	private static int ID_FOOTER_BTN_DOWN = 1009;
	
	/**
	 * Single direct child of the ScrollView, which hosts only one child, so every section is added
	 * here rather than to this view.
	 */
	private RelativeLayout content ;
	/**
	 * Must be non-null because the constructor calls action.equals; "0" and "1" pick different
	 * button image pairs and "2" hides the header extras and the footer button.
	 */
	private String action;
	private RelativeLayout head;
	private ImageView head_icon;
	private TextView head_name;
	private TextView head_down;
	protected ImageView hart;
	private TextView head_tip;
	private Button head_btn_down;
	private RelativeLayout line;
	private RelativeLayout desc;
	private TextView desc_title;
	private TextView desc_text;
	private RelativeLayout line1;
	private RelativeLayout gallery;
	private Gallery gallery_gallery;
	private RelativeLayout line2;
	private RelativeLayout footer;
	private Button footer_btn_down;
	private String actionDesc;
	
	/**
	 * The header button is created for every action but only attached when action is not "2", and
	 * it has no custom background unless action is "0" or "1".
	 */
	public Button getButtonHeadDown(){
		return head_btn_down;
	}
	
	public Button getButtonFootDown(){
		return footer_btn_down;
	}
		
	/**
	 * name comes from the activity's density via SDK.getParm and is passed to every SDK bitmap
	 * getter below, so all images are fetched for the same value.
	 */
	public AdDetailContentView(Context context,Activity activity,String action) {
		super(context);
		String name=SDK.getParm(SDK.getDensity(activity));
		this.action=action;
		
		content = new RelativeLayout(context);
		
		RelativeLayout.LayoutParams lp;
		
		//head_part
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 120);
		// The header is fixed at 120px; the 72px icon plus 16px top and bottom margins takes
		// 104px, so it fits.
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		head = new RelativeLayout(context);
		head.setBackgroundColor(0xFFF7F7F7);
		head.setLayoutParams(lp);
		head.setId(ID_HEAD);
					
		//left icon img
		RelativeLayout.LayoutParams lp_head_icon = new RelativeLayout.LayoutParams(72, 72);
		lp_head_icon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_head_icon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_head_icon.setMargins(24, 16, 24, 16);
		
		head_icon = new ImageView(context);
		head_icon.setLayoutParams(lp_head_icon);
		// The default icon stays until setAD loads the ad's own icon.
		head_icon.setBackgroundDrawable(new BitmapDrawable(SDK.getDefaultIconBitmap(context,name)));
		head_icon.setId(ID_HEAD_ICON);
		
		//app_name
		int width = this.getStreenWidth(context);
		// The name width is screen width minus 220px, e.g. 720 - 220 = 500px, leaving room beside
		// the icon and the 80px button at the right.
		RelativeLayout.LayoutParams lp_head_name = new RelativeLayout.LayoutParams(width-220, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_head_name.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_head_name.addRule(RelativeLayout.RIGHT_OF, ID_HEAD_ICON);
		lp_head_name.setMargins(4, 16, 24, 8);

		head_name = new TextView(context);
		head_name.setLayoutParams(lp_head_name);
		head_name.setTextColor(0xFF0000FF);
		head_name.setTextSize(18);
		head_name.setId(ID_HEAD_NAME);
		
		//中间文字
		RelativeLayout.LayoutParams lp_head_down = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_head_down.addRule(RelativeLayout.RIGHT_OF, ID_HEAD_NAME);
		// The 50px top margin drops this text below the name line; hart and head_tip are anchored
		// ABOVE it.
		lp_head_down.setMargins(4, 50, 24, 0);
		
		head_down = new TextView(context);
		head_down.setLayoutParams(lp_head_down);
		head_down.setTextSize(16);
		head_down.setId(ID_HEAD_DOWN);
		
	
		RelativeLayout.LayoutParams lp_hart = new RelativeLayout.LayoutParams(19, 17);
	
		lp_hart.addRule(RelativeLayout.RIGHT_OF, ID_HEAD_ICON);
	
		
		// Heart and tip share the same anchors; with left margins 4 and 24, the 19px heart spans
		// icon edge +4 to +23 and the tip starts at +24, just past the heart.
		lp_hart.addRule(RelativeLayout.ABOVE, ID_HEAD_DOWN);
		lp_hart.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp_hart.addRule(RelativeLayout.CENTER_HORIZONTAL);

		lp_hart.setMargins(4, 0, 8, 8);

		hart = new ImageView(context);
		hart.setLayoutParams(lp_hart);
		
		// The image is loaded only when the heart will be attached below, which checks the same
		// condition.
		if(!action.equals("2")){
			//添加心形红色Icon
			hart.setImageDrawable(new BitmapDrawable(SDK.getHartBitmap(context,name)));
		}
		hart.setId(ID_hart);
		
		
		RelativeLayout.LayoutParams lp_head_tip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_head_tip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp_head_tip.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_head_tip.addRule(RelativeLayout.RIGHT_OF, ID_HEAD_ICON);
		lp_head_tip.addRule(RelativeLayout.ABOVE, ID_HEAD_DOWN);
		lp_head_tip.setMargins(24, 0, 8, 8);
		head_tip = new TextView(context);
		head_tip.setLayoutParams(lp_head_tip);
		head_tip.setTextColor(0xFF222222);
		head_tip.setTextSize(16);
		head_tip.setId(ID_HEAD_TIP);
		// One line keeps the tip from outgrowing the fixed-height header.
		head_tip.setLines(1);
		
		//右上角下载按钮
		RelativeLayout.LayoutParams lp_head_btn_down = new RelativeLayout.LayoutParams(80, 33);
		lp_head_btn_down.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp_head_btn_down.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_head_btn_down.setMargins(0, 24, 12, 0);
		
		head_btn_down = new Button(context);
		head_btn_down.setLayoutParams(lp_head_btn_down);
		head_btn_down.setPadding(0, 0, 0, 0);
		
		// Actions "0" and "1" differ only in the bitmap pair behind the selector; any other action
		// keeps the platform button background.
		if( action.equals("0") ){
			StateListDrawable head_btn_down_selector = getSelector(new BitmapDrawable(SDK.getBtnDefaultBitmap(context,name)),
					new BitmapDrawable(SDK.getBtnPressedBitmap(context,name)));
			head_btn_down.setBackgroundDrawable(head_btn_down_selector);
			head_btn_down.setId(ID_HEAD_BTN_DOWN);
		}else if(action.equals("1")){
			StateListDrawable head_btn_down_selector = getSelector(new BitmapDrawable(SDK.getBtnDefaultOpenBitmap(context,name)),
					new BitmapDrawable(SDK.getBtnPressdOpenBitmap(context,name)));
			head_btn_down.setBackgroundDrawable(head_btn_down_selector);
			head_btn_down.setId(ID_HEAD_BTN_DOWN);
		}else{
			
			head_btn_down.setId(ID_HEAD_BTN_DOWN);
		}
		
		head.addView(head_icon);
		head.addView(head_name);
		// For action "2" only the icon and name go into the header; the other header views are
		// built but never attached.
		if(!action.equals("2")){
			head.addView(head_down);
			head.addView(head_tip);
			head.addView(hart);
			head.addView(head_btn_down);
		}

		//head_part end		

		//line0
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(SDK.getStreenWidth(context),1);
		// Each divider is a 1px black layout as wide as the screen, anchored BELOW the previous
		// section; the next section is anchored BELOW the divider, which chains the sections
		// vertically.
		lp1.addRule(RelativeLayout.BELOW,ID_HEAD);
		line = new RelativeLayout(context);
		line.setBackgroundColor(0xFF000000);
		line.setLayoutParams(lp1);
		line.setId(ID_LINE);
		//line0 end

		//desc_part
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW,ID_LINE);
		desc = new RelativeLayout(context);
		desc.setBackgroundColor(0xFFF7F7F7);
		desc.setLayoutParams(lp);
		desc.setId(ID_DESC);
		desc.setPadding(24, 12, 24, 12);

		RelativeLayout.LayoutParams lp_desc_title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_desc_title.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp_desc_title.setMargins(0, 0, 0, 12);
		desc_title = new TextView(context);
		desc_title.setLayoutParams(lp_desc_title);
		desc_title.setId(ID_DESC_TITLE);
		desc_title.setTextColor(0xFF0079FF);
		desc_title.setTextSize(18);
		// The heading is fixed text; only desc_text is filled from the ad.
		desc_title.setText("功能简介");

		RelativeLayout.LayoutParams lp_desc_text = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_desc_text.addRule(RelativeLayout.BELOW,ID_DESC_TITLE);
		desc_text = new TextView(context);		
		desc_text.setLayoutParams(lp_desc_text);
		desc_text.setTextColor(0xFF222222);
		desc_text.setTextSize(16);
		desc_text.setId(ID_DESC_TEXT);
		//set view
		desc.addView(desc_title);
		desc.addView(desc_text);
		//desc_part end
		
		//line1
		lp = new RelativeLayout.LayoutParams(SDK.getStreenWidth(context), 1);
		lp.addRule(RelativeLayout.BELOW,ID_DESC);
		line1 = new RelativeLayout(context);
		line1.setBackgroundColor(0xFF000000);
		line1.setLayoutParams(lp);
		line1.setId(ID_LINE1);
		//line1 end
		
		//gallery_part
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,420);
		// The gallery section is fixed at 420px, with the gallery centred inside it, 12px margins
		// and 16px between items.
		lp.addRule(RelativeLayout.BELOW,ID_LINE1);
		gallery = new RelativeLayout(context);
		// Alpha 0x0F makes the white background almost fully transparent.
		gallery.setBackgroundColor(0x0FFFFFFF);
		gallery.setLayoutParams(lp);
		gallery.setId(ID_GALLERY);
		
		RelativeLayout.LayoutParams lp_gallery_gallery = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_gallery_gallery.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp_gallery_gallery.setMargins(12, 12, 12, 12);
		gallery_gallery = new Gallery(context);
		gallery_gallery.setLayoutParams(lp_gallery_gallery);
		gallery_gallery.setSpacing(16);
		gallery_gallery.setId(ID_GALLERY_GALLERY);
		
		gallery.addView(gallery_gallery);
		//gallery_part end
		
		//line2
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(SDK.getStreenWidth(context),1);
		lp5.addRule(RelativeLayout.BELOW,ID_GALLERY);
		line2 = new RelativeLayout(context);
		line2.setBackgroundColor(0xFF000000);
		line2.setLayoutParams(lp5);
		line2.setId(ID_LINE2);
		//line2 end
		
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW,ID_LINE2);
		footer = new RelativeLayout(context);
		footer.setBackgroundColor(0xFFF7F7F7);
		footer.setLayoutParams(lp);
		footer.setId(ID_FOOTER);
		footer.setPadding(32, 32, 32, 32);
		
		// A 121x33 button centred in a footer padded 32px on every side makes the footer at least
		// 33 + 64 = 97px tall.
		RelativeLayout.LayoutParams lp_footer_btn_down = new RelativeLayout.LayoutParams(121, 33);
		lp_footer_btn_down.addRule(RelativeLayout.CENTER_IN_PARENT);
		footer_btn_down = new Button(context);
		footer_btn_down.setLayoutParams(lp_footer_btn_down);
		footer_btn_down.setPadding(0, 0, 0, 0);
		
		// The same image pairs as the header are chosen, so both buttons look alike for a given
		// action.
		if( "0".equals(action) ){
			StateListDrawable head_btn_down_selector = getSelector(new BitmapDrawable(SDK.getBtnDefaultBitmap(context,name)),
					new BitmapDrawable(SDK.getBtnPressedBitmap(context,name)));
			footer_btn_down.setBackgroundDrawable(head_btn_down_selector);
		}else if("1".equals(action)){
			StateListDrawable head_btn_down_selector = getSelector(new BitmapDrawable(SDK.getBtnDefaultOpenBitmap(context,name)),
					new BitmapDrawable(SDK.getBtnPressdOpenBitmap(context,name)));
			footer_btn_down.setBackgroundDrawable(head_btn_down_selector);
		}
		
		footer_btn_down.setId(ID_FOOTER_BTN_DOWN);
		// For action "2" the footer stays an empty padded band.
		if(!action.equals("2")){
		footer.addView(footer_btn_down);
		}
		//set view
		content.addView(head);
		content.addView(line);
		content.addView(desc);
		content.addView(line1);
		content.addView(gallery);
		content.addView(line2);
		content.addView(footer);
		
		addView(content);
		
		
	}
	/**
	 * getString and getInt throw JSONException for a missing key, so one missing key stops the
	 * method there and leaves later views unchanged; the exception is only printed.
	 */
	public void setAD(JSONObject ad,Activity activity){
		try {
		 String name=SDK.getParm(SDK.getDensity(activity));
		 // Resetting to the default icon first keeps a reused view from showing the previous ad's
		 // icon while the new one loads.
		 head_icon.setBackgroundDrawable(new BitmapDrawable(SDK.getDefaultIconBitmap(getContext(),name)));
		 AsyncBitmap ab = new AsyncBitmap(ad.getString("softiconAd"), ENV.getGolbalFileCache());
		 // head_icon goes in as syncHolder and is cast back in the listener; a non-null bitmap is
		 // applied for states 0 to 3 and 5, and any other state or null data leaves the icon as it
		 // is.
		 ab.getAsyncData(new AsyncListener() {
					@Override
					public void onStateChange(AsyncData asyncData, int state,
							Object data, Object syncHolder) {
						ImageView iv = (ImageView) syncHolder;
						if (data != null) {
							switch (state) {
							case 0:
							case 1:
							case 2:
							case 3:
								iv.setImageBitmap((Bitmap) data);
								break;
							case 5:
								iv.setImageBitmap((Bitmap) data);
								break;

							}
						}
				}
			   }, head_icon);
		 String sn = ad.getString("softnameAd");
		 // Names longer than 8 characters become the first 7 plus a dot, e.g. "Calculator" (10)
		 // gives "Calcula."; an 8-character name is kept whole.
		 if (sn != null && sn.length() > 8) {
				sn = sn.substring(0, 7) + ".";
			}
		 head_name.setText(sn);
		 // This is read before the branch, so a missing publishwordAd aborts even when the score
		 // text is shown instead.
		 String publishword = ad.getString("publishwordAd");
		 // With SDK.startjifenwallAd set, the tip turns red and joins actionDesc, the integer
		 // scoreAd and the currency name with no spaces, e.g. "Get" + 50 + "coins" gives
		 // "Get50coins".
		 if (SDK.startjifenwallAd) {
				head_tip.setTextColor(0xFFEE0000);
				head_tip.setText(ad.getString("actionDesc") + ad.getInt("scoreAd")
						+ SDK.currencynameAd);
			} else {
				head_tip.setText(publishword);
			}	
		desc_text.setText(ad.getString("softdescriptionAd"));
		// softimgsAd holds a JSON array encoded as a string, so it is parsed separately; a
		// malformed string throws and the gallery keeps its previous adapter.
		final String str = ad.getString("softimgsAd");
		final JSONArray imgs = new JSONArray(str);
		// The anonymous adapter captures imgs: the count is the array length, and each item gets a
		// new ImageView, an AsyncBitmap for its URL as data, and the view itself as its only
		// holder.
		gallery_gallery.setAdapter(new ItemAdapter(gallery_gallery){
		 
			@Override
			public int getCount() {
				return imgs.length();
			}

			@Override
			public View newItemView(int position) {
				return new ImageView(AdDetailContentView.this.getContext());
			}

			@Override
			public Object[] newItemData(int position) {
				Object objs[] = new Object[1];
				// If the entry at position is not a string, objs[0] stays null and the error is
				// only printed.
				try {
					AsyncBitmap ab = new AsyncBitmap(imgs.getString(position), ENV.getGolbalFileCache());
					objs[0] = ab;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return objs;
			}

			@Override
			public View[] newItemViewHolder(int position, View view) {
				View holder[] = new View[1];
				holder[0] = view;
				return holder;
				}
		}
					);   
		
		
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * StateListDrawable uses the first entry whose states all match, so the pressed and focused
	 * entries must come before the plain enabled one; a pressed enabled button matches the first
	 * entry and shows drawablePressed, an idle enabled one falls to the third entry, and the empty
	 * set catches everything else.
	 */
	private StateListDrawable getSelector(final Drawable drawableDefault, final Drawable drawablePressed) {
		StateListDrawable ret = new StateListDrawable();
		ret.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);
		ret.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, drawablePressed);
		ret.addState(new int[]{android.R.attr.state_enabled}, drawableDefault);
		ret.addState(new int[]{android.R.attr.state_focused}, drawablePressed);
		ret.addState(new int[]{}, drawableDefault);
		return ret;
	}
	/**
	 * Reads the default display's width in pixels; any exception yields 0.
	 */
	public  int getStreenWidth(Context context) {
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			return metrics.widthPixels;
		} catch (Exception e) {
		}
		return 0;

	}
}
