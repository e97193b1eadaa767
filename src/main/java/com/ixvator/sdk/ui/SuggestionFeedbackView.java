/*
 * Builds a vertical feedback form. A top bar holds a back image, a centred title and a logo. Below
 * it, a ScrollView holds the description text, the description and email input fields, a tips row,
 * a warning text and a submit button. The constructor adds the top bar first and then the scroll
 * area, and finally creates the DialogView used while a submission is in progress. Callers attach
 * one click listener to both buttons, read the two input fields, switch the submit button on or
 * off, and show or dismiss the progress dialog around a submission.
 */
package com.ixvator.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvator.sdk.SDK;
import com.ixvator.sdk.util.LogUtil;
import com.ixvator.sdk.util.MessageData;

public class SuggestionFeedbackView extends LinearLayout
{
	private Context context;
	
	// Tip:defined the controll variable
	private ImageView logo;
	
	// button of back
	private ImageView btn_back;
	
	// text of title
	private TextView title;
	
	// text of description
	private TextView textview;
	
	// text of Subscript
	private TextView subscript;
	
	// edittext of Subscript
	private EditText eSubscript;
	
	// text of email
	private TextView email;
	
	// edittext of email
	private EditText eEmail;
	
	// second of textWarning
	private TextView textview2;
	
	// submit Suggestion
	private ImageButton submitSuggestion;
	
	// tipsTiao
	private ImageView tipsTiao;
	
	// tipsText
	private TextView tipsText;
	
	// tipsImageView
	private ImageView tipsImageView;
	
	// action of edit textSize
	private int screenWidth = 0;
	
	/**
	 * Both screen fields are filled from SDK only when setViewWidthSize and setViewTextSize run
	 * during construction.
	 */
	private int screenHeight = 0;
	
	/**
	 * Created last in the constructor. showDialog and unShowDialog do nothing while it is null.
	 */
	private DialogView dialogView = null;
	
	@SuppressWarnings("deprecation")
	public SuggestionFeedbackView(Context context)
	{
		super(context);
		this.context = context;
		
		// init view
		setOrientation(LinearLayout.VERTICAL);
		
		// The top bar is added before the scroll area, so in this vertical layout it stays fixed
		// above the scrolling part.
		initTopLayout();
		// add scrollview
		this.scrollView();
		
		dialogView = new DialogView(context);
	}
	
	private void scrollView()
	{
		ScrollView scrollview = new ScrollView(context);
		scrollview.scrollBy(0, 0);
		
		scrollview.addView(bigView());
		addView(scrollview);
	}
	
	private LinearLayout bigView()
	{
		LinearLayout bigView = new LinearLayout(context);
		// The side padding of 10 is in raw pixels.
		bigView.setPadding(10, 0, 10, 0);
		bigView.setOrientation(LinearLayout.VERTICAL);
		// The form fields come first, then the tips row, then the warning text and submit button,
		// despite the method names.
		bigView.addView(initBottomLayout());
		bigView.addView(initmiddleLayout());
		bigView.addView(initlastLayout());
		return bigView;
	}
	
	private void initTopLayout()
	{
		RelativeLayout layout = new RelativeLayout(context);
		
		/* Tip:Sets TopLayout Property */
		layout.setBackgroundDrawable(new BitmapDrawable(SDK.getBitmap(
				context, "top_background")));
		
		/* Tip:Sets UI LayoutParams */
		RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

         /* Tip:back button */
		btn_back = new ImageView(context);
		btn_back.setId(MessageData.ID_OFFER_SUGGESTIONFEEDBACK_BACK);
		// The back control's background switches between the "close" and "close_press_down"
		// bitmaps through OfferListView.getSelector.
		StateListDrawable back_selector = OfferListView.getSelector(
				new BitmapDrawable(SDK.getBitmap(context, "close")),
				new BitmapDrawable(SDK.getBitmap(context, "close_press_down")));
		btn_back.setBackgroundDrawable(back_selector);
		
		/* Tip:set UI layoutParams property */
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SDK.getScreenDip(context, 30), SDK.getScreenDip(context, 30));
		
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		/* Tip:set UI of btn_back to LayoutParams */
		btn_back.setLayoutParams(params);
		
		/* Tip:Sets textview of title */
		RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// The title is centred both horizontally and vertically within the bar.
		pr.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pr.addRule(RelativeLayout.CENTER_VERTICAL);
		
		/* Sets TextView of title */
		title = new TextView(context);
		title.setText("没有收到金币单位?!");
		title.setGravity(Gravity.CENTER);
		title.setTextSize((float) 18.0);
		title.setTextColor(Color.BLACK);
		title.setLayoutParams(pr);
		
		/* Tip:Logo image */
		RelativeLayout.LayoutParams logoViewP = new RelativeLayout.LayoutParams(SDK.getScreenDip(context, 76), SDK.getScreenDip(context, 26));
		// The 76x26 logo is pinned to the right edge and centred vertically.
		logoViewP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		logoViewP.addRule(RelativeLayout.CENTER_VERTICAL);
		logo = new ImageView(context);
		logo.setId(128);
		logo.setImageDrawable(new BitmapDrawable(SDK.getBitmap(context, "logo")));
		logo.setLayoutParams(logoViewP);
		
		layout.addView(btn_back);
		layout.addView(title);
		layout.addView(logo);
		
		this.addView(layout);
		
	}
	
	private LinearLayout initBottomLayout()
	{
		LinearLayout layout = new LinearLayout(context);
		textview = new TextView(context);
		subscript = new TextView(context);
		eSubscript = new EditText(context);
		// This call has to follow the creation of eSubscript, because it may set that field's
		// height.
		setViewWidthSize();
		email = new TextView(context);
		eEmail = new EditText(context);
		
		textview.setText("请您提供”完成要求，但未获得奖励”问题的详细描述：包括的广告名称。您的具体操作。并提供您的电邮地址，以便我们和您联系。");
		subscript.setText("描述：");
		email.setText("电子邮件：");
		// 设置文字大小
		setViewTextSize();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Both labels share one full-width, wrap-height params object.
		subscript.setLayoutParams(params);
		email.setLayoutParams(params);
		subscript.setGravity(Gravity.LEFT);
		email.setGravity(Gravity.LEFT);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(textview);
		layout.addView(subscript);
		layout.addView(eSubscript);
		layout.addView(email);
		layout.addView(eEmail);
		
		return layout;
	}
	
	private LinearLayout initmiddleLayout()
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		tipsText = new TextView(context);
		tipsImageView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The tips row is a "tips" icon followed by a full-width label.
		tipsImageView.setId(MessageData.ID_OFFER_TIPS_IMAGE);
		tipsImageView.setImageDrawable(new BitmapDrawable(SDK.getBitmap(context, "tips")));
		tipsImageView.setLayoutParams(params);
		tipsImageView.setHorizontalFadingEdgeEnabled(false);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tipsText.setText("温馨提示");
		tipsText.setLayoutParams(params2);
		layout.addView(tipsImageView);
		layout.addView(tipsText);
		
		return layout;
		
	}
	
	private LinearLayout initlastLayout()
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		tipsTiao = new ImageView(context);
		textview2 = new TextView(context);
		submitSuggestion = new ImageButton(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// A 10-pixel gap separates the divider image from the warning text below it.
		params.bottomMargin = 10;
		tipsTiao.setId(MessageData.ID_OFFER_FEEKBACK_TIAO);
		// This overload of SDK.getBitmap takes an explicit ".jpg" extension.
		tipsTiao.setImageDrawable(new BitmapDrawable(SDK.getBitmap(context, "tiao", ".jpg")));
		tipsTiao.setLayoutParams(params);
		
		textview2.setText("如果您提交资料不完整，可能影响问题解决速度，我们会优先处理资料完整的要求。本表格仅供完成广告但未获得奖励的用户使用，滥用表格，可能会使您的账户以后无法和广告互动。");
		textview2.setTextColor(Color.parseColor("#59D34B"));
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                SDK.getScreenDip(context, 300), SDK.getScreenDip(context, 40));
		params2.topMargin = 10;
		// Centers the 300x40 dip button.
		params2.gravity = Gravity.CENTER_HORIZONTAL;
		// The submit button's background switches between the "freekback_bt" and
		// "freekback_bt_hover" images.
		submitSuggestion.setId(MessageData.ID_OFFER_SUGGESTIONFEEDBACK_SUBMITSUGGESTION);
		StateListDrawable submit_selector = OfferListView.getSelector(new BitmapDrawable(
				SDK.getBitmap(context, "freekback_bt", ".jpg")),
				new BitmapDrawable(SDK.getBitmap(context, "freekback_bt_hover",
						".jpg")));
		submitSuggestion.setBackgroundDrawable(submit_selector);
		submitSuggestion.setLayoutParams(params2);
		
		layout.addView(tipsTiao);
		layout.addView(textview2);
		layout.addView(submitSuggestion);
		
		return layout;
	}
	
	/**
	 * One listener serves both buttons, so it must tell them apart by view id:
	 * ID_OFFER_SUGGESTIONFEEDBACK_BACK or ID_OFFER_SUGGESTIONFEEDBACK_SUBMITSUGGESTION.
	 */
	public void setMOnclickListener(View.OnClickListener clc)
	{
		// back button
		btn_back.setOnClickListener(clc);
		// submit Suggestion button
		submitSuggestion.setOnClickListener(clc);
	}
	
	// setting get edit value
	public String getESubscript()
	{
		// Returns the description field's current text. getDesc returns the same value.
		return eSubscript.getText().toString();
	}
	
	// setting get edit value
	public String getEEmail()
	{
		return eEmail.getText().toString();
	}
	
	/** Tip:Set the EditText size */
	private void setViewWidthSize()
	{
		// A 480x800 or 480x854 screen sets the description field to 200 pixels high. The 240 and
		// 320 cases leave it at its default height, as does any other screen size.
		screenHeight = SDK.SCREENHEIGHT;
		screenWidth = SDK.SCREENWIDTH;
		LogUtil.i("SuggestionFeedbackView", "setViewTextSize() -- the screenwidth is:" + screenWidth);
		// width 240, height below 320
		if (screenWidth == 240 && screenHeight < 320)
		{
		}
		// if the resolution of 320 * 480
		else if (screenWidth == 320 && screenHeight == 480)
		{
		}
		// if the resolution of 480 * 800
		else if (screenWidth == 480 && screenHeight == 800)
		{
			
			eSubscript.setHeight(200);
		}
		// if the resolution of 480 * 854
		else if (screenWidth == 480 && screenHeight == 854)
		{
			
			eSubscript.setHeight(200);
		}
	}
	
	// way for screenWidth(set)
	public void setScreenWidth(int width)
	{
		// Both size methods reassign this field from SDK.SCREENWIDTH, but they run only during
		// construction. A value set here afterwards changes nothing already laid out.
		this.screenWidth = width;
	}
	
	/** Tip:Set the text size */
	
	private void setViewTextSize()
	{
		// For example, a width of 600 lands in the 600–799 band and sets the description field to
		// 200 pixels high. Widths below 480 leave it unchanged.
		screenWidth = SDK.SCREENWIDTH;
		// width from 240 to below 320
		if (screenWidth >= 240 && screenWidth < 320)
		{
			
		}
		// width from 320 to below 480
		else if (screenWidth >= 320 && screenWidth < 480)
		{
			
		}
		// width from 480 to below 600
		else if (screenWidth >= 480 && screenWidth < 600)
		{
			eSubscript.setHeight(200);
		}
		// width from 600 to below 800
		else if (screenWidth >= 600 && screenWidth < 800)
		{
			eSubscript.setHeight(200);
		}
		// width of 800 and above
		else if (screenWidth >= 800)
		{
			
			eSubscript.setHeight(200);
		}
	}
	
	/** Tip:Set button of "颜色灰掉..." */
	
	public void setButtonNotSubmit()
	{
		// Disabling the button stops its clicks from reaching the shared listener.
		this.submitSuggestion.setEnabled(false);
		
	}
	
	/** Tip:Set button of "颜色亮起..." */
	
	public void setButtonSubmit()
	{
		this.submitSuggestion.setEnabled(true);
		
	}
	
	public void showDialog()
	{
		if(dialogView != null)
		{
			// Shows the dialog with an empty first argument, the "正在提交..." message, 1 and null.
			dialogView.showDialog("", "正在提交...", 1, null);
		}
	}
	
	public void unShowDialog()
	{
		if(dialogView != null)
		{
			dialogView.dismissDialog();
		}
	}
	
	public String getDesc()
	{
		return eSubscript.getText().toString();
	}

}
