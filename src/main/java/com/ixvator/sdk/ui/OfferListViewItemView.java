/*
 * Builds one row of an offer list: an icon column on the left, a middle column with the title
 * above the points and unit, and a right column holding a download button above a caption. The
 * constructor runs four steps in order: row background, creating the child views, placing the
 * columns, then fitting text sizes to SDK.SCREENWIDTH. The middle column is tied to the two side
 * columns through RelativeLayout rules that use the ids set on those columns. refresh fills the
 * row from an OfferEntity and enables or disables the button by the entity's download status. The
 * entity is stored as the button's tag, which the click listener can read.
 */
package com.ixvator.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ky.sdk.data.OfferEntity;
import com.ixvator.sdk.SDK;
import com.ixvator.sdk.util.ImageUtil;
import com.ixvator.sdk.util.MessageData;

public class OfferListViewItemView extends RelativeLayout
{
	private ImageView imageView = null;
	
	private TextView title = null;
	
	private TextView simpleInfo = null;
	
	private TextView jifen = null;
	
	private TextView danwei = null;
	
	private ImageButton smallImage = null;
	
	private ImageButton btn_download = null;
	
	private TextView tv1 = null;
	
	private Context context = null;
	
	private TextView tv = null;
	
	private TextView tv2 = null;
	
	private String tag = "OfferListViewItemView";
	
	public OfferListViewItemView(Context context)
	{
		super(context);
		this.context = context;
		initProperties();
		initView();
		setLayout();
		setTextSize();
	}
	
	void setLayout()
	{
		addView(initRightLayout());
		addView(initCenterLayout());
	}
	
	/** 设置Item的属性 */
	void initProperties()
	{
		// The row background is a bitmap fetched from SDK.getBitmap by resource name.
		setBackgroundDrawable(new BitmapDrawable(SDK.getBitmap(context, "background_listview_item")));
		setGravity(Gravity.CENTER);
	}
	
	/** 加载View */
	void initView()
	{
		// These views must exist before setLayout runs, because the column builders add title,
		// btn_download and tv by reference.
		initImageView();
		initCenterViewLayout();
		initDownloadButton();
	}
	
	void initCenterViewLayout()
	{
		initTitle();
		initSoftSize();
		initJiFen();
		initDanwei();
	}
	
	/** 加载中间层布局 */
	LinearLayout initCenterLayout()
	{
		LinearLayout layout = new LinearLayout(context);
		// The middle column is placed by rules, not by child order: it sits to the right of the id
		// set at 208 and to the left of the id set at 157.
		RelativeLayout.LayoutParams params = getRelativeLayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		layout.setLayoutParams(params);
		// 设置 该控件的 参数在 附件对象的 左边
		params.addRule(RelativeLayout.LEFT_OF, MessageData.ID_OFFER_ITEM_RIGHTLAYOUT);
		params.addRule(RelativeLayout.RIGHT_OF, MessageData.ID_OFFER_ITEM_IMAGE_LAYOUT);
		// 从上 到 下排列
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(initCenterTopLayout());
		layout.addView(initCenterBottomLayout());
		return layout;
	}
	
	/** 加载积分显示层 */
	LinearLayout initJiFenLayout()
	{
		LinearLayout layout = new LinearLayout(context);
		
		RelativeLayout.LayoutParams params = getRelativeLayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This layout holds the points and the unit side by side, for example "+5000" followed by
		// the unit text.
		layout.setId(MessageData.ID_OFFER_DANWEI_LAYOUT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// 设置积分
		layout.addView(jifen);
		// 设置货币单位
		layout.addView(danwei);
		
		return layout;
	}
	
	/** 中间层(title层 Layout) */
	LinearLayout initCenterTopLayout()
	{
		LinearLayout layout = new LinearLayout(context);
		RelativeLayout.LayoutParams params = getRelativeLayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setPadding(SDK.getScreenDip(context, 2), SDK.getScreenDip(context, 5), 
				SDK.getScreenDip(context, 0), SDK.getScreenDip(context, 0));
		layout.addView(title);
		return layout;
	}
	
	/** 中间层(2个TextView 层 Layout) */
	LinearLayout initCenterBottomLayout()
	{
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = getParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(SDK.getScreenDip(context, 0), SDK.getScreenDip(context, 5), 
				SDK.getScreenDip(context, 0), SDK.getScreenDip(context, 0));
		
		// The lower half of the middle column holds only the points row.
		layout.addView(initJiFenLayout());
		
		return layout;
	}
	
	/** item右侧的 下载按钮 */
	LinearLayout initRightLayout()
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setId(MessageData.ID_OFFER_ITEM_RIGHTLAYOUT);
		// tv1 is a blank 10x10 spacer that sits above the download button.
		tv1 = new TextView(context);
		tv1.setText(" ");
		tv1.setLayoutParams(new LinearLayout.LayoutParams(
				SDK.getScreenDip(context, 10), SDK.getScreenDip(context, 10)));
		
		RelativeLayout.LayoutParams params = getRelativeLayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		// left top right bottom
		layout.setPadding(0, 0, 20, 0);
		// The stack runs from top to bottom: spacer, button, caption.
		layout.addView(tv1);
		layout.addView(btn_download);
		layout.addView(tv);
		return layout;
	}
	
	/** 图片信息 */
	private LinearLayout initImageView()
	{
		// tv2 is a blank spacer placed above the icon.
		tv2 = new TextView(context);
		tv2.setText(" ");
		RelativeLayout.LayoutParams re = getRelativeLayoutParams(
				SDK.getScreenDip(context, 10), SDK.getScreenDip(context, 5));
		
		tv2.setLayoutParams(re);
		LinearLayout layout = new LinearLayout(context);
		imageView = new ImageView(context);
		RelativeLayout.LayoutParams params = getRelativeLayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		
		layout.addView(tv2);
		// 图片宽度 高度
		imageView.setLayoutParams(getParams(SDK.getScreenDip(context, 76), SDK.getScreenDip(context, 76)));
		imageView.setId(MessageData.ID_OFFER_ITEM_IMAGE);
		// The bundled "icon" bitmap is shown until refresh loads the offer's own image.
		imageView
				.setImageDrawable(new BitmapDrawable(SDK.getBitmap(context, "icon")));
		// left top right bottom
		imageView.setPadding(SDK.getScreenDip(context, 3), SDK.getScreenDip(context, 5), 
				SDK.getScreenDip(context, 2), SDK.getScreenDip(context, 5));
		
		layout.addView(imageView);
		
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setId(MessageData.ID_OFFER_ITEM_IMAGE_LAYOUT);
		// This method adds the icon column to the row itself, while setLayout adds the other two
		// columns.
		addView(layout);
		return layout;
	}
	
	/** 加载标题 */
	private void initTitle()
	{
		android.widget.LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		title = new TextView(context);
		// Weight 1 lets the title take the free width inside its LinearLayout. Single-line mode
		// keeps the row height fixed when a name is long.
		pa.weight = 1;
		title.setLayoutParams(pa);
		title.setId(MessageData.ID_OFFER_ITEM_TITLE);
		title.setTextColor(Color.WHITE);
		title.setSingleLine(true);
	}
	
	/** 加载软件大小 */
	private void initSoftSize()
	{
	}
	
	private void initSimpleInfo()
	{
		simpleInfo = getMyTextView(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 20);
		simpleInfo.setId(MessageData.ID_OFFER_ITEM_SIMPLEINFO);
		simpleInfo.setTextColor(Color.WHITE);
		// left top right bottom
		simpleInfo.setPadding(SDK.getScreenDip(context, 4), 0, 0, 0);
	}
	
	/** 加载积分 */
	private void initJiFen()
	{
		// The 20sp size here is a fallback. setTextSize, run last in the constructor, replaces it
		// whenever the screen width falls in one of its bands.
		jifen = getMyTextView(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 20);
		jifen.setTextColor(Color.WHITE);
		jifen.setId(MessageData.ID_OFFER_ITEM_JIFEN);
	}
	
	/** 加载积分的单位 */
	private void initDanwei()
	{
		danwei = getMyTextView(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 16);
		danwei.setId(MessageData.ID_OFFER_ITEM_DANWEI);
		danwei.setTextColor(Color.WHITE);
	}
	
	/** 下载按钮 */
	private void initDownloadButton()
	{
		btn_download = new ImageButton(context);
		btn_download.setLayoutParams(getParams(SDK.getScreenDip(context, 56), SDK.getScreenDip(context, 56)));
		btn_download.setId(MessageData.ID_OFFER_ITEM_RIGHTLAYOUT_BTN_DOWNLOAD);
		// The button background is a selector built by OfferListView.getSelector from the
		// "download" and "downloading" bitmaps.
		btn_download.setBackgroundDrawable(OfferListView.getSelector(
				new BitmapDrawable(SDK.getBitmap(context, "download")),
				new BitmapDrawable(SDK.getBitmap(context, "downloading"))));
		// left top right bottom
		btn_download.setPadding(SDK.getScreenDip(context, 2), SDK.getScreenDip(context, 10),
				SDK.getScreenDip(context, 2), 0);
		tv = new TextView(context);
		// The caption under the button gets the literal id 102 rather than a MessageData constant.
		tv.setId(102);
		tv.setText("下载安装");
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(getParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// This 15sp size stays only when setTextSize matches no width band.
		tv.setTextSize(15);
	}
	
	/** 小图标 */
	private void initSmallImage()
	{
		// Builds an ImageButton with the same download/downloading selector as the main button, at
		// wrap_content size.
		smallImage = new ImageButton(context);
		smallImage.setLayoutParams(getParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		smallImage.setId(MessageData.ID_OFFER_ITEM_DOWNLOADIMAGE);
		smallImage.setBackgroundDrawable(OfferListView.getSelector(
				new BitmapDrawable(SDK.getBitmap(context, "download")),
				new BitmapDrawable(SDK.getBitmap(context, "downloading"))));
	}
	
	/**
	 * 获取一个“线性布局”参数
	 */
	private LinearLayout.LayoutParams getParams(int width, int height)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		return params;
	}
	
	/**
	 * 获取一个“相对布局”参数
	 */
	private RelativeLayout.LayoutParams getRelativeLayoutParams(int width,
			int height)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		return params;
	}
	
	/**
	 * 此类 TextView 插入到 线性布局中
	 */
	private TextView getMyTextView(int width, int height, float size)
	{
		// The text size is passed as a plain float, so setTextSize reads it as sp. The view shows
		// one line and cuts off long text with an ellipsis at the end.
		TextView textview = new TextView(context);
		textview.setLayoutParams(getParams(width, height));
		textview.setSingleLine(true);
		textview.setEllipsize(TextUtils.TruncateAt.END);
		textview.setTextSize(size);
		return textview;
	}
	
	/**
	 * 此类textview插入到 相对布局中
	 */
	private TextView getMyTextViewWithRelativeParams(int width, int height,
			float size, int rule)
	{
		// This works like getMyTextView, but the layout params are RelativeLayout ones carrying
		// the single rule the caller passes.
		TextView textview = new TextView(context);
		RelativeLayout.LayoutParams params = getRelativeLayoutParams(width,
				height);
		params.addRule(rule);
		textview.setLayoutParams(params);
		textview.setSingleLine(true);
		textview.setEllipsize(TextUtils.TruncateAt.END);
		textview.setTextSize(size);
		return textview;
	}
	
	/**
	 * 设置显示数据
	 * 
	 * @param entity
	 *            OfferEntity
	 */
	public void refresh(OfferEntity entity)
	{
		// A null entity leaves every view exactly as it was.
		if (entity != null)
		{
			danwei.setText(entity.getDanwei());
			jifen.setText(entity.getJifeng());
			title.setText(entity.getName());
			imageView.setImageBitmap(ImageUtil.getBitmap(context,
					entity.getImageUrl()));
			// Storing the entity as the tag lets the listener passed to setMOnClickListener find
			// out which offer was clicked.
			btn_download.setTag(entity);
			// When the action is "1", the action description is set on the entity before its
			// download action is read for the caption.
			if ("1".equals(entity.getAction()))
			{
				entity.setActionDesc("打开应用");
			}
			tv.setText(entity.getDownloadAction());
			// This method only ever disables the button and never re-enables it. For "已安装" the
			// button stays enabled only when the action is "1"; for the other three statuses it is
			// always disabled.
			if ("已安装".equals(entity.getDownloadAction()))
			{
				if (!"1".equals(entity.getAction()))
				{
					btn_download.setEnabled(false);
				}
			}
			else if ("已完成".equals(entity.getDownloadAction())
					|| "下载失败".equals(entity.getDownloadAction())
					|| "正在下载".equals(entity.getDownloadAction()))
			{
				btn_download.setEnabled(false);
			}
		}
	}
	
	/** 设置OnClick事件 */
	public void setMOnClickListener(View.OnClickListener clc)
	{
		// Only the download button gets the listener. The rest of the row gets no click handler
		// here.
		btn_download.setOnClickListener(clc);
	}
	
	/** 默认值传递 */
	public void initData()
	{
		// Fixed sample values that make the row show content before any entity is bound.
		title.setText("捕鱼达人");
		danwei.setText("货币单位");
		jifen.setText("+5000");
	}
	
	public ImageView getAdLog()
	{
		// Gives callers the icon view so they can set its image themselves.
		return imageView;
	}
	
	/** 设置字体大小 */
	private void setTextSize()
	{
		// Widths of 240 or less use the first band. Widths from 241 to 319 match no band, so the
		// sizes set in the init methods stay. For example, a width of 480 gives a title size of
		// 12, a unit size of 9, a points size of 12 and a caption size of 9.
		int screenWidth = SDK.SCREENWIDTH;
		if (screenWidth <= 240)
		{
			setMTextSize(15, 11, 15, 13,  15);
		}
		else if (screenWidth >= 320 && screenWidth < 480)
		{
			setMTextSize(19, 15, 19, 13,  15);
		}
		else if (screenWidth >= 480 && screenWidth < 600)
		{
			setMTextSize(12, 9, 12, 12,  9);
		}
		else if (screenWidth >= 600 && screenWidth < 800)
		{
			setMTextSize(20, 16, 20, 16,  13);
		}
		else if (screenWidth >= 800)
		{
			setMTextSize(22, 18, 22, 18,  13);
		}
	}
	
	private void setMTextSize(int titleSize, int danweiSize, int jifenSize, int btnWidth,  int btnSize)
	{
		// Each size goes through SDK.getScreenDip before setTextSize, which takes it as pixels. For
		// example, the 480–599 band passes 12 for the title and 9 for the unit and the caption.
		int title_size = SDK.getScreenDip(context, titleSize);
		int danwei_size = SDK.getScreenDip(context, danweiSize);
		int jifen_size = SDK.getScreenDip(context, jifenSize);
		SDK.getScreenDip(context, btnWidth);
		int txt_btn_size = SDK.getScreenDip(context, btnSize);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_size);
		danwei.setTextSize(TypedValue.COMPLEX_UNIT_PX, danwei_size);
		jifen.setTextSize(TypedValue.COMPLEX_UNIT_PX, jifen_size);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_btn_size);
	}
}
