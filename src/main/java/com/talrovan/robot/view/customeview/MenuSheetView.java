package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.talrovan.robot.R;

import java.util.List;

/**
 * Bottom-sheet menu with an optional title and a list of items of type T. Subclasses supply a
 * ViewHolder for each row.
 */
public abstract class MenuSheetView<T> extends FrameLayout {
	public static final int DEFAULT_LAYOUT_LIST_ITEM = R.layout.sheet_list_item;
	public static final int DEFAULT_LAYOUT_GRID_ITEM = 0;
	private final TextView titleView;
	protected final int originalListPaddingTop;

	private MenuSheetView<T>.Adapter adapter;
	private List<T> items;
	private AbsListView absListView;
	private int listItemLayoutRes = DEFAULT_LAYOUT_LIST_ITEM;

	/**
	 * Initialize a menu sheet view
	 * 
	 * @param context
	 *            context
	 * @param titleRes
	 *            title string resource id
	 * @param listener
	 *            listener that respond to item click
	 */
	public MenuSheetView(Context context, int titleRes,
			MenuSheetView.OnMenuItemClickListener<T> listener) {
		this(context, context.getString(titleRes), listener);
	}

	/**
	 * Initialize a menu sheet view
	 * 
	 * @param context
	 *            context
	 * @param title
	 *            title for the view
	 * @param listener
	 *            listener that respond to item click
	 */
	public MenuSheetView(Context context, CharSequence title,
			final OnMenuItemClickListener<T> listener) {
		super(context);

		inflate(context, R.layout.list_sheet_view, this);

		absListView = (AbsListView) findViewById(R.id.list);

		if (listener != null) {
			absListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView,
						View view, int index, long l) {
					// The item is looked up in the current adapter when the click happens.
					listener.onMenuItemClick(adapter.getItem(index));
				}
			});
		}

		titleView = (TextView) findViewById(R.id.title);

		// Read before setTitle runs, so the extra top padding for an empty title is added to the
		// layout's own value and does not pile up on repeated calls.
		originalListPaddingTop = absListView.getPaddingTop();

		setTitle(title);

		// The elevation is 16dp, and the outline set in onSizeChanged makes it cast a shadow.
		ViewCompat.setElevation(this, Util.dp2px(getContext(), 16));
	}

	/**
	 * Show sheet view with data
	 * 
	 * @param bottomSheetLayout
	 *            bottom sheet layout
	 * @param items
	 *            items for the menu sheet, which will be passed to
	 *            {@link ViewHolder#bindView(Object)}
	 */
	public void showWithData(BottomSheetLayout bottomSheetLayout, List<T> items) {
		// Set before the sheet is shown. The adapter is created when the view is attached, so it
		// reads these items.
		this.items = items;

		bottomSheetLayout.showWithSheetView(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// A new adapter is created on every attach, so the list always reflects the current items.
		adapter = new Adapter();
		absListView.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Outline providers exist only from API 21, so older versions get no outline.
		if (Build.VERSION.SDK_INT >= 21) {
			setOutlineProvider(new Util.ShadowOutline(w, h));
		}
	}

	public void setTitle(int titleRes) {
		setTitle(getResources().getText(titleRes));
	}

	public void setTitle(CharSequence title) {
		// An empty or null title hides the title view and adds 8dp of top padding to the list.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			absListView.setPadding(
					absListView.getPaddingLeft(),
					originalListPaddingTop,
					absListView.getPaddingRight(),
					absListView.getPaddingBottom());
		} else {
			titleView.setVisibility(View.GONE);
			absListView.setPadding(
					absListView.getPaddingLeft(),
					originalListPaddingTop + Util.dp2px(getContext(), 8),
					absListView.getPaddingRight(),
					absListView.getPaddingBottom());
		}
	}

	public void setListItemLayoutRes(int listItemLayoutRes) {
		this.listItemLayoutRes = listItemLayoutRes;
	}

	public CharSequence getTitle() {
		return titleView.getText();
	}

	protected abstract ViewHolder<T> newViewHolder(View view);

	private class Adapter extends BaseAdapter {
		private final LayoutInflater inflater;

		public Adapter() {
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			// A null item list shows as an empty menu.
			return (items != null ? items.size() : 0);
		}

		@Override
		public T getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			T t = getItem(position);
			MenuSheetView.ViewHolder<T> holder;
			// A recycled row keeps its holder in its tag, so the holder is created only once per
			// inflated row.
			if (view == null) {
				view = inflater.inflate(listItemLayoutRes, viewGroup, false);
				holder = newViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (MenuSheetView.ViewHolder<T>) view.getTag();
			}
			holder.bindView(t);
			return view;
		}
	}

	/**
	 * View holder interface
	 * 
	 * @param <T>
	 *            Item object type
	 */
	public interface ViewHolder<T> {
		/**
		 * Bind view using real item
		 * 
		 * @param item
		 *            real item object
		 */
		public void bindView(T item);
	}

	/**
	 * Click listener to respond to item click
	 * 
	 * @param <T>
	 *            Item type
	 */
	public interface OnMenuItemClickListener<T> {
		/**
		 * When an item is clicked
		 * 
		 * @param item
		 *            item data
		 */
		public boolean onMenuItemClick(T item);
	}
}
