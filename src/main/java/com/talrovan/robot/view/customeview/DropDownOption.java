/*
 * A popup menu of text rows, optionally with left icons, that sits in its own window below the app
 * header at the top-right corner and scales in and out from that corner. Build it with titles,
 * call prepare once to add it to the WindowManager hidden, then toggle it with show and hide. The
 * caller forwards touches to interceptTouchEvent so that a touch outside closes it. The back key
 * also closes it, and row clicks go to the listener set with setOnItemClick.
 */
package com.talrovan.robot.view.customeview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;

import java.util.List;

public class DropDownOption extends FrameLayout implements View.OnClickListener {

	/**
	 * Inflating with attachToRoot true returns the root, so this refers to the popup itself and
	 * the animations scale the whole view.
	 */
	private View card;

	private List<String> titles;
	private List<Integer> icons;
	/**
	 * Guards against adding the view to the WindowManager a second time.
	 */
	private boolean viewAdded = false;
	/**
	 * Changes as soon as show or hide is called, not when the animation ends.
	 */
	private boolean showing = false;
	/**
	 * Set on each hide call and run when zoom-out ends, so a later hide replaces an earlier
	 * callback.
	 */
	private Runnable finish;
	View.OnClickListener onItemClick;
	Animator zoomIn;
	Animator zoomOut;

	public DropDownOption(Context context, List<String> titles,
			List<Integer> icons) {
		this(context);
		this.titles = titles;
		this.icons = icons;
		int dip_10 = Common.dip2px(context, 10);
		setPadding(dip_10, dip_10, dip_10, dip_10);
		setClipToPadding(false);
		// init must run before prepareAnim, which returns early while card is still null.
		init(context);
		prepareAnim();
	}

	public DropDownOption(Context context, List<String> titles) {
		this(context);
		this.titles = titles;
		int dip_10 = Common.dip2px(context, 10);
		setPadding(dip_10, dip_10, dip_10, dip_10);
		setClipToPadding(false);
		init(context);
		prepareAnim();
	}

	/**
	 * Leaves card and both animators null, so show and hide only work on instances built by the
	 * title constructors.
	 */
	public DropDownOption(Context context) {
		super(context);
	}

	private void prepareAnim() {
		if (card == null)
			return;
		// A spec of 0 is UNSPECIFIED, which gives the wrap-content width needed for the pivot
		// before any layout pass.
		card.measure(0, 0);
		// Pivot at the top-right corner matches the END|TOP window gravity, so the menu grows out
		// of that corner.
		card.setPivotX(card.getMeasuredWidth());
		card.setPivotY(0);
		PropertyValuesHolder in_x = PropertyValuesHolder.ofFloat("scaleX", 0f,
				1f);
		PropertyValuesHolder in_y = PropertyValuesHolder.ofFloat("scaleY", 0f,
				1f);
		zoomIn = ObjectAnimator.ofPropertyValuesHolder(card, in_x, in_y);
		zoomIn.setDuration(300);
		zoomIn.setInterpolator(new AccelerateDecelerateInterpolator());
		PropertyValuesHolder out_x = PropertyValuesHolder.ofFloat("scaleX",
				1f, 0f);
		PropertyValuesHolder out_y = PropertyValuesHolder.ofFloat("scaleY",
				1f, 0f);
		zoomOut = ObjectAnimator.ofPropertyValuesHolder(card, out_x, out_y);
		zoomOut.setDuration(300);
		zoomOut.setInterpolator(new AccelerateDecelerateInterpolator());
		zoomOut.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Animator.cancel also delivers onAnimationEnd, so this block and finish run when
				// show cancels a running zoom-out.
				setVisibility(View.GONE);
				if (finish != null) {
					finish.run();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	private void init(Context context) {

		card = LayoutInflater.from(context).inflate(R.layout.option_container,
				this, true);
		LinearLayout container = (LinearLayout) card
				.findViewById(R.id.container);
		LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A null or empty title list leaves the container with no rows.
		if (titles != null && titles.size() > 0)
			for (int i = 0; i < titles.size(); i++) {
				TextView item = new TextView(context);
				item.setText(titles.get(i));
				item.setTextColor(Color.BLACK);
				item.setBackgroundResource(R.drawable.selector_option_title);
				item.setClickable(true);
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// Every row reports to this view's onClick, which forwards the clicked TextView to
				// onItemClick.
				item.setOnClickListener(this);
				if (icons != null) {
					item.setCompoundDrawablesWithIntrinsicBounds(
							icons.get(i), 0, 0, 0);
					// This padding is in raw pixels, unlike the dip-based padding set by the
					// constructors.
					item.setCompoundDrawablePadding(5);
				}
				container.addView(item, item_params);
			}
	}

	private WindowManager.LayoutParams getOptionLayoutParam(Activity activity) {
		Rect outRect = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		// The top of the visible display frame is used as the status bar height.
		int statusBarHeight = outRect.top;
		WindowManager.LayoutParams param = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.FIRST_SUB_WINDOW,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		param.gravity = Gravity.END | Gravity.TOP;
		param.x = 0;
		// The popup's top sits just under the status bar plus the app header height.
		param.y = statusBarHeight
				+ getContext().getResources().getDimensionPixelSize(
						R.dimen.app_header_height);
		return param;
	}

	public void prepare(WindowManager wm, Activity activity) {
		if (!viewAdded) {
			wm.addView(this, getOptionLayoutParam(activity));
			viewAdded = true;
		}
		// Repeated calls skip adding the view and only hide it again.
		setVisibility(View.GONE);
	}

	public void show() {
		// Cancel runs first because its end callback sets GONE; the VISIBLE below overrides that.
		zoomOut.cancel();
		showing = true;
		setVisibility(View.VISIBLE);
		zoomIn.start();
	}

	public void hide(Runnable finish) {
		this.finish = finish;
		showing = false;
		// The animation runs even if the menu is already hidden, so the view still ends up GONE
		// and finish still runs.
		zoomOut.start();

	}

	public void hide() {
		hide(null);
	}

	public boolean isShowing() {
		return showing;
	}

	public boolean interceptTouchEvent(MotionEvent motionEvent) {
		// Returns true only while showing and when the point lies outside this view's left, top,
		// right and bottom; that touch also starts hide.
		if (showing)
			if (!checkEventInDropDownOption(motionEvent)) {
				hide();
				return true;
			}
		return false;
	}

	private boolean checkEventInDropDownOption(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		// Strict comparisons mean a point exactly on an edge counts as outside.
		return x > getLeft() && x < getRight() && y > getTop()
				&& y < getBottom();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes the back key on release and hides the menu, even when it is not showing.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			hide();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public void setOnItemClick(View.OnClickListener onItemClick) {
		this.onItemClick = onItemClick;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, row clicks do nothing.
		if (onItemClick != null)
			this.onItemClick.onClick(v);
	}
}
