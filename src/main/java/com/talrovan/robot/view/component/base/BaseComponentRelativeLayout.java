/*
 * A RelativeLayout base that reads title, content, color and image settings from its styleable XML
 * attributes and exposes them through getters and setters for subclasses. Subclasses also get the
 * context, a view slot returned by getView, and a left/right ClickCallback they may invoke. init
 * is an empty hook for them to fill.
 */
package com.talrovan.robot.view.component.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrovan.robot.R;

public class BaseComponentRelativeLayout extends RelativeLayout {

	private String titleText;
	private int titleTextColor;
	private int titleTextSize;
	private String activity;
	private String content;
	private int backgroundColor;
	private String rxEventsId;
	private int image;
	private int backgroundCustom;
	protected View view;
	protected Context context;
	protected ClickCallback callback;
	private int imageId;

	public interface ClickCallback {
		public void onLeftClick();

		public void onRightClick();
	}

	/**
	 * Goes straight to the superclass, so on this path the context field stays null and no styled
	 * attribute is read; only the three-argument constructor does both.
	 */
	public BaseComponentRelativeLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public BaseComponentRelativeLayout(final Context context) {
		super(context, null);
	}

	public BaseComponentRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		getTypedArray(context, attrs, defStyleAttr);
	}

	protected void getTypedArray(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		// Only attributes present in the XML are visited, so fields for absent ones keep null or 0
		// rather than the fallbacks passed below. Indices with no case are skipped, and rxEventsId
		// and imageId are never filled from XML.
		TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BaseComponentRelativeLayout, defStyleAttr, 0);
		int n = arr.getIndexCount();
		for (int i = 0; i < n; i++) {
			int arg = arr.getIndex(i);
			switch (arg) {
				case 6:// 标题名字
					titleText = arr.getString(arg);
					break;
				case 7:// 标题颜色
					titleTextColor = arr.getColor(arg, 0xffffffff);
					break;
				case 8:// 标题字体大小
					// Falls back to 16 sp, converted to pixels with the display metrics.
					titleTextSize = arr.getDimensionPixelSize(arg, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
							getResources().getDisplayMetrics()));
					break;
				case 0:// 所在Activity
					activity = arr.getString(arg);
					break;
				case 3:// 内容
					content = arr.getString(arg);
					break;
				case 2:// 背景颜色
					backgroundColor = arr.getColor(arg, 0xff888888);
					break;
				case 1:// 背景图
					backgroundCustom = arr.getResourceId(arg, 0);
					break;
				case 5:// 图片
					image = arr.getResourceId(arg, R.drawable.ic_launcher);
					break;
			}
		}

		// The TypedArray goes back to its pool here and must not be read afterwards.
		arr.recycle();
	}

	public void setClickCallback(final ClickCallback callback) {
		this.callback = callback;
	}

	public void init() {
	}

	public String getTitleText() {
		return titleText;
	}

	/**
	 * These setters only store values; nothing in this class redraws from them, so a subclass that
	 * shows a value must apply changes itself.
	 */
	public void setTitleText(final String titleText) {
		this.titleText = titleText;
	}

	public int getTitleTextColor() {
		return titleTextColor;
	}

	public void setTitleTextColor(final int titleTextColor) {
		this.titleTextColor = titleTextColor;
	}

	public int getTitleTextSize() {
		return titleTextSize;
	}

	public void setTitleTextSize(final int titleTextSize) {
		this.titleTextSize = titleTextSize;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(final String activity) {
		this.activity = activity;
	}

	public String getContent() {
		return content;
	}

	public void setContent(final String content) {
		this.content = content;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(final int backgroundColor) {
		// Unlike the other setters, this one also applies the color to the view before recording
		// it for getBackgroundColor.
		super.setBackgroundColor(backgroundColor);
		this.backgroundColor = backgroundColor;
	}

	public String getRxEventsId() {
		return rxEventsId;
	}

	public void setRxEventsId(final String rxEventsId) {
		this.rxEventsId = rxEventsId;
	}

	public int getImage() {
		return image;
	}

	public void setImage(final int image) {
		this.image = image;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(final int imageId) {
		this.imageId = imageId;
	}

	public int getBackgroundCustom() {
		return backgroundCustom;
	}

	public void setBackgroundCustom(final int backgroundCustom) {
		this.backgroundCustom = backgroundCustom;
	}

	public View getView() {
		return view;
	}
}
