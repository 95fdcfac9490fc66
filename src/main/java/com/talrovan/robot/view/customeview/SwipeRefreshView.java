/*
 * Adds load-more to the pull-to-refresh layout. dispatchTouchEvent watches vertical drags. When
 * the finger has moved up by at least the touch slop and the first ListView among the descendants
 * is scrolled fully to its last row, it sets loading, shows a progress footer and calls the
 * listener. The loading flag blocks further calls until the owner calls setLoading(false), which
 * removes the footer. The ListView is looked up on first use and cached, so it must already be a
 * descendant by then.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrovan.robot.R;

/**
 * Pull down to refresh (SwipeRefreshLayout), and pull up at the end of the inner ListView to
 * load more: onLoad() is called once and a "loading" footer shows until setLoading(false).
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    /**
     * The minimum upward drag, in pixels, before a move counts as a pull-up.
     */
    private final int touchSlop;
    private ListView listView;
    private View footerView;
    /**
     * Records whether the footer is attached, so it is added or removed only once for each state
     * change and the same view is reused.
     */
    private boolean footerShown;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private float downY;

    public SwipeRefreshView(Context context) {
        this(context, null);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * Shows or hides the footer; onLoad() is not called again while loading.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        ListView lv = getListView();
        // Without a ListView only the flag changes and no footer is shown.
        if (lv == null) {
            return;
        }
        if (loading) {
            if (footerView == null) {
                footerView = createFooterView();
            }
            if (!footerShown) {
                // The footer is added as not selectable, so it does not act as a clickable row.
                lv.addFooterView(footerView, null, false);
                footerShown = true;
            }
        } else if (footerShown) {
            lv.removeFooterView(footerView);
            footerShown = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stores where the gesture started; each later MOVE or UP measures the drag from
                // this point.
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // This runs on MOVE as well as UP, so loading starts during the drag.
                // setLoading(true) runs before onLoad, so canLoad fails for the rest of the
                // gesture.
                if (canLoad(ev.getY())) {
                    setLoading(true);
                    onLoadListener.onLoad();
                }
                break;
        }
        // The event is always passed on, so refresh and list scrolling keep working.
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoad(float y) {
        // downY - y is positive for an upward drag. Example: a drag from 800 to 780 gives 20,
        // which passes only if touchSlop is at most 20. No load starts while a refresh is running.
        if (onLoadListener == null || loading || isRefreshing() || downY - y < touchSlop) {
            return false;
        }
        ListView lv = getListView();
        if (lv == null || lv.getAdapter() == null) {
            return false;
        }
        int count = lv.getAdapter().getCount();
        // only a list with rows, scrolled to its very end
        if (count - lv.getHeaderViewsCount() - lv.getFooterViewsCount() <= 0
                || lv.getLastVisiblePosition() != count - 1) {
            return false;
        }
        View last = lv.getChildAt(lv.getChildCount() - 1);
        // The last child's bottom must lie within the list's bottom padding, so the final row is
        // fully on screen and not only partly visible.
        return last != null && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }

    private ListView getListView() {
        if (listView == null) {
            listView = findListView(this);
        }
        return listView;
    }

    private static ListView findListView(ViewGroup group) {
        // Searches depth-first in child order, and the first ListView found is returned.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = findListView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View createFooterView() {
        Context context = getContext();
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        int padding = Util.dp2px(context, 10);
        footer.setPadding(padding, padding, padding, padding);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footer.addView(bar);
        TextView text = new TextView(context);
        text.setText(R.string.swipe_refresh_loading_more);
        text.setPadding(padding, 0, 0, 0);
        footer.addView(text);
        return footer;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
