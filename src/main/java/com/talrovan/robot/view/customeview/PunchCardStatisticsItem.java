/*
 * A vertical, collapsible section made of a header with a title and coloured value, followed by
 * content rows and dividers built from ContentItem data. Content rows start hidden. A click on the
 * header toggles all of them and swaps the arrow on the value text. The content list records
 * exactly the views added, so toggling and cleanContentViews act on those alone. A
 * LayoutTransition animates the visibility changes.
 */
package com.talrovan.robot.view.customeview;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.newactivity.cloud.PunchCardStatisticsMeFragment;

import java.util.ArrayList;
import java.util.List;

public class PunchCardStatisticsItem extends LinearLayout {

    private View header;
    private TextView headerTitle, headerValue;
    /**
     * Every content row and divider added, newest first. The header is not included.
     */
    private ArrayList<View> content = new ArrayList<>();
    /**
     * Kept in step with the arrow drawable shown on headerValue.
     */
    private boolean expanded = false;

    public PunchCardStatisticsItem(Context context) {
        this(context, null);
    }

    public PunchCardStatisticsItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PunchCardStatisticsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setLayoutTransition(new LayoutTransition());
        // When attachToRoot is true, inflate returns this layout rather than the inflated row. So
        // header is this item, and the click listener below covers the whole item wherever a child
        // does not consume the click.
        header = LayoutInflater.from(context).inflate(R.layout.item_punchcard_statistics_header, this, true);
        headerTitle = header.findViewById(R.id.headerTitle);
        headerValue = header.findViewById(R.id.headerValue);

        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling changes visibility only. Views are neither added nor removed here.
                if (expanded) {
                    for (View view1 : content) {
                        view1.setVisibility(GONE);
                    }
                    headerValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pc_arrow_down, 0);
                    expanded = false;
                } else {
                    for (View view1 : content) {
                        view1.setVisibility(VISIBLE);
                    }
                    headerValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pc_arrow_up, 0);
                    expanded = true;
                }
            }
        });
    }

    public void disableExpandable(){
        // With no listener, clicks no longer toggle. Clearing the drawables removes the arrow, but
        // the current expanded state is left as it is.
        header.setOnClickListener(null);
        headerValue.setCompoundDrawables(null,null,null,null);
    }

    public PunchCardStatisticsItem setHeader(String title, String value) {
        // Grey #FF666666 is the normal value colour. setHeaderRed uses #FFFF7477 instead.
        return setHeader(title, value , Color.parseColor("#FF666666"));
    }
    public PunchCardStatisticsItem setHeaderRed(String title, String value) {
        return setHeader(title, value , Color.parseColor("#FFFF7477"));
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    private PunchCardStatisticsItem setHeader(String title, String value , int color) {
        headerTitle.setText(title);
        headerValue.setText(value);
        headerValue.setTextColor(color);
        return this;
    }

    public void setContentDatas( List<? extends ContentItem> list, final PunchCardStatisticsMeFragment fragment) {
        // Any child beyond the header means rows are already present, so the data is filled once
        // until cleanContentViews removes them. An empty list adds nothing, so a later call can
        // still fill.
        if (getChildCount() > 1) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final ContentItem data : list) {
            View view = inflater.inflate(R.layout.item_punchcard_statistics_content, this, false);
            ((TextView) view.findViewById(R.id.contentTitle)).setText(data.punchCardTimeTitle());
            // A null info string hides the info text instead of showing an empty line.
            String c = data.punchCardTimeInfo();
            if (c != null) {
                ((TextView) view.findViewById(R.id.contentInfo)).setText(c);
            } else {
                view.findViewById(R.id.contentInfo).setVisibility(GONE);
            }
            TextView btn = view.findViewById(R.id.contentBtn);
            // The click handler casts data to PunchCardController.StatisticsInfo to read its date.
            // An item with showBtn true must therefore be of that type, or the click throws
            // ClassCastException.
            if (data.showBtn()) {
                btn.setVisibility(VISIBLE);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PunchCardStatisticsMeFragment.showGotoProcessDialog(fragment ,fragment.getPpId(),((PunchCardController.StatisticsInfo) data).getDate());
                    }
                });
            } else {
                btn.setVisibility(GONE);
            }
            // New rows start hidden, matching the collapsed state that cleanContentViews restores.
            view.setVisibility(GONE);
            // Inserting at index 0 reverses content relative to layout order. That order does not
            // matter, since toggling and removal treat every view alike.
            content.add(0, view);
            addView(view);

            // Each data row is followed by a divider, so n items add 2n children after the header.
            view = inflater.inflate(R.layout.item_punchcard_statistics_divider, this, false);
            view.setVisibility(GONE);
            content.add(0, view);
            addView(view);
        }
    }

    public void cleanContentViews(){
        // The item returns to the collapsed state, so rows added later start hidden under a down arrow.
        if (expanded) {
            headerValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pc_arrow_down, 0);
            expanded = false;
        }
        // With only the header present there is nothing to remove.
        if (getChildCount() == 1) {
            return;
        }
        // Removes only tracked views, so the header stays.
        for (View view : content) {
            removeView(view);
        }
        content.clear();
    }

    /**
     * Supplies each row's title, optional info text (null hides it) and whether to show the action
     * button.
     */
    public interface ContentItem {
        String punchCardTimeTitle();

        boolean showBtn();

        String punchCardTimeInfo();
    }
}
