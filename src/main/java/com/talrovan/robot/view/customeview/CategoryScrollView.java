/*
 * A horizontal strip of text items in which one item is selected at a time and the strip scrolls
 * to center it. Every item after the first shows an arrow icon. initItem must run first: it builds
 * the ScrollContent row with one selected item and a hidden spare. addItem shows the item after
 * the selected one, reusing or adding hidden spares, and backToItemTill hides everything after a
 * position; both then click the target item on a later UI message. A click calls onSelected, which
 * recolors items, starts the centering scroll and reports the item's index to the listener.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.talrovan.robot.R;

public class CategoryScrollView extends HorizontalScrollView implements CategoryItemSelectedListener{

    int mViewWidth;
    int mViewHeight;
    int mContentWidth;
	Scroller mScoller;
	ScrollContent mContentView;
    View selectedView;
    private onSelectChangeListener listener;

	public CategoryScrollView(final Context context){
		this(context, null);
	}

	public CategoryScrollView(final Context context, final AttributeSet attrs){
		this(context, attrs, 0);
	}

	public CategoryScrollView(final Context context, final AttributeSet attrs, final int defStyleAttr){
        super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mScoller = new Scroller(getContext());
	}
	
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b){
		super.onLayout(changed, l, t, r, b);
		// mContentView is read here, so initItem must have run before the first layout pass.
		mContentWidth = mContentView.getWidth();
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;
	}

    private void scrollToSelected(View view){
        if (!mScoller.isFinished()) {
            mScoller.abortAnimation();
        }
        int destOffset = computeDestOffset(view);
        // Only the horizontal distance moves; the vertical delta is zero.
        mScoller.startScroll(getScrollX(), getScrollY(), destOffset, 0 / 2, 500);
        invalidate();
    }
    
    /**
     * Returns the horizontal distance that brings the item's center to the middle, clamped to the
     * scroll range. For example, with width 400, no padding, scrollX 0, and an item at left 500
     * with width 100, the center is 550 and the offset 350. With content width 1000, up to 600
     * remains, so 350 is used. With scrollX 350 and the item at 0, an offset of -500 is cut to
     * -350, which scrolls back to 0.
     */
    private int computeDestOffset(View view) {
        int itemCenter = view.getLeft() - getScrollX() + view.getWidth() / 2;
        int offset = itemCenter - (mViewWidth / 2 - getPaddingLeft());
        if (offset > 0) {
            // A positive offset is capped by the distance still scrollable to the right, and never
            // goes below 0.
            return Math.min(Math.max(mContentWidth - (mViewWidth - getPaddingLeft() - getPaddingRight()) - getScrollX(), 0), offset);
        } else {
            return Math.max(offset, -getScrollX());
        }
    }
    
    @Override
    public void computeScroll() {
    	super.computeScroll();
        if (mScoller.computeScrollOffset()) {
            scrollTo(mScoller.getCurrX(), mScoller.getCurrY());
            invalidate();
        }
    }
    
    public void setOnSelectChangeListener(onSelectChangeListener listener){
    	this.listener = listener;
    }

	@Override
	public void onSelected(View view) {
		// Reselecting the current item does nothing, so the listener is not told again; otherwise
		// the previous item is greyed out first.
		if (selectedView != view){
			if (selectedView != null){
				((CategoryText)selectedView).unSelect();
			}
			((CategoryText)view).select();
			selectedView = view;
			scrollToSelected(selectedView);
			// The index counts all children, hidden ones included, and is the same position that
			// backToItemTill takes.
			int selectIndex = mContentView.indexOfChild(selectedView);
			if (listener != null){
                listener.onSelectChange(selectIndex);
			}
		}
	}

    private CategoryText createItem(boolean isNullText , String text){
        CategoryText item = new CategoryText(getContext());
        item.setText(text);
        // The 20 px vertical padding survives CategoryText.onMeasure, whose minimum is 15.
        item.setPadding(0 , 20 , 0, 20);
        item.setListener(this);
        if (!isNullText) {
            item.setCompoundDrawablePadding(15);
            item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_right , 0 , 0 , 0);
        }
        return item;
    }

	/**
	 * Clears any previous row; the hidden spare after the first item lets addItem show a second
	 * item without adding one.
	 */
	public void initItem(String text){
        this.removeAllViews();
        mContentView = new ScrollContent(getContext());
        CategoryText item = createItem(true , text);
        item.select();
        mContentView.addView(item);
        CategoryText nullItem = createItem(false , "");
        nullItem.setVisibility(View.GONE);
        mContentView.addView(nullItem);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(mContentView);

        // Although the item is already selected, selectedView is still unset, so this click runs
        // onSelected: it records the item, scrolls and reports index 0.
        item.onClick(item);
	}

    /**
     * Items are only hidden, not removed, so addItem can reuse them; a startIndex past the end
     * does nothing.
     */
    public void removeItems(int startIndex){
        int childCount = mContentView.getChildCount();
        for (int index = startIndex; index < childCount; index++){
            mContentView.getChildAt(index).setVisibility(View.GONE);
        }
    }

	public void addItem(String text){
        int childCount = mContentView.getChildCount();
        int selectIndex = mContentView.indexOfChild(selectedView);
        // Keeps a hidden spare after the item about to be shown. For example, with children [A,
        // spare] and A selected, index 0 >= 0, so one spare is appended and child 1 is shown.
        // After backToItemTill(0) on [A, B, C, spare], index 0 is below 2 and B is reused with the
        // new text.
        if (selectIndex >= (childCount - 2)){
            CategoryText nullItem = createItem(false , "");
            nullItem.setVisibility(View.GONE);
            mContentView.addView(nullItem);
        }

        final CategoryText nowSelect = (CategoryText)mContentView.getChildAt(selectIndex + 1);
        nowSelect.setVisibility(View.VISIBLE);
        nowSelect.setText(text);
        // The click is posted to a later UI message, after this call returns, so the shown item
        // can be measured and laid out before onSelected reads its position.
        nowSelect.post(new Runnable(){
            @Override
            public void run(){
                nowSelect.onClick(nowSelect);
            }
        });
    }

    /**
     * Hides everything after position and selects that item; if it is already selected, onSelected
     * does nothing.
     */
    public void backToItemTill(int position){
        removeItems(position + 1);
        final CategoryText nowSelect = (CategoryText)mContentView.getChildAt(position);
        nowSelect.post(new Runnable(){
            @Override
            public void run(){
                nowSelect.onClick(nowSelect);
            }
        });
    }

	/**
	 * A clickable item that passes clicks to its listener and shows selection through its text
	 * color.
	 */
	class CategoryText extends TextView implements OnClickListener{

		public CategoryText(Context context){
			this(context, null);
		}

		public CategoryText(Context context, AttributeSet attrs){
			this(context, attrs, 0);
		}

		public CategoryText(Context context, AttributeSet attrs, int defStyle){
			super(context, attrs, defStyle);
			init();
		}

		CategoryItemSelectedListener listener;
        int mLineWidth;
        int mLineColor;

		public void setListener(CategoryItemSelectedListener listener) {
			this.listener = listener;
		}

		private void init(){
            mLineWidth = 10;
            mLineColor = 0xFF1EC8D5;
			this.setClickable(true);
			this.setOnClickListener(this);
		}
		
		public void unSelect(){
			setSelected(false);
			setTextColor(0xFF999999);
			invalidate();
		}
		
		public void select(){
			setSelected(true);
			setTextColor(mLineColor);
			invalidate();
		}
		
		@Override
		public void onClick(View v){
			if (listener != null){
				listener.onSelected(v);
			}
		}

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec){
            // Vertical padding is raised to at least mLineWidth plus 5, which is 15 px, before the
            // normal measure.
            int pd = Math.max(Math.max(getPaddingTop(), getPaddingBottom()), mLineWidth + 5);
            setPadding(getPaddingLeft(), pd, getPaddingRight(), pd);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public void onDrawForeground(Canvas canvas) {
            super.onDrawForeground(canvas);
        }
    }

    /**
     * Lays visible children in one row from the left padding, 20 px apart and top-aligned; hidden
     * ones take no space.
     */
    class ScrollContent extends ViewGroup{

        int mItemMargin = 20;

        public ScrollContent(Context context) {
            super(context);
        }

        public ScrollContent(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ScrollContent(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int childCount = getChildCount();
            int measureWidth = 0;
            int measureHeight = 0;
            if (childCount > 0){
                int maxChildHeight = 0;
                int maxChildWidth = 0;
                for (int index = 0; index < childCount; index++){
                    View child = getChildAt(index);
                    if (child.getVisibility() == View.GONE) {
                        continue;
                    }
                    // Spec 0 is UNSPECIFIED, so each child takes its natural size. Hidden children
                    // are skipped.
                    child.measure(0, 0);
                    int width = child.getMeasuredWidth();
                    int height = child.getMeasuredHeight();
                    maxChildHeight = Math.max(maxChildHeight, height);
                    maxChildWidth += (width + mItemMargin);
                }
                // Total width is all visible child widths plus 20 px between each pair, e.g. three 100 px
                // items give 340 px. With no children, the superclass measurement stands.
                measureWidth = maxChildWidth - mItemMargin;
                measureHeight = maxChildHeight;
                setMeasuredDimension(measureWidth, measureHeight);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b){
            int childCount = getChildCount();
            if (childCount > 0){
                int startLeft = getPaddingLeft();
                int startTop;
                int childWidth;
                int childHeight;
                for (int index = 0; index < childCount; index++){
                    View child = getChildAt(index);
                    if (child.getVisibility() == View.GONE) {
                        continue;
                    }
                    startTop = getPaddingTop();
                    childWidth = child.getMeasuredWidth();
                    childHeight = child.getMeasuredHeight();
                    child.layout(startLeft, startTop, startLeft + childWidth, startTop + childHeight);
                    startLeft += (childWidth + mItemMargin);
                }
            }
        }
    }

    /**
     * Receives the index of the newly selected item among all children of the row.
     */
    public interface onSelectChangeListener{
		public void onSelectChange(int selectIndex);
	}
}
