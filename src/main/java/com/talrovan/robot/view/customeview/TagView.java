/*
 * A TextView tag with white text. Each tap flips its checked or unchecked background when
 * selectable and reports the change to its parent TagViewGroup. The real click handler is
 * installed once in init. The overridden setOnClickListener and setClickable only store a listener
 * and a flag that this handler consults.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.talrovan.robot.R;

public class TagView extends TextView {

    /**
     * The view starts as selected, but no background is applied until setSelected is called.
     */
    boolean selected = true;
    boolean selectable = true;
    final int selectedColor = getResources().getColor(R.color.banner_blue);
    final int unSelectedColor = getResources().getColor(R.color.color_gray);
    private OnClickListener listener;
    private boolean clickable = true;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setSelected(boolean boo) {
        selected = boo;
        setBackgroundResource(boo ? R.drawable.tagview_shape_checked : R.drawable.tagview_shape_unchecked);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean b) {
        selectable = b;
    }

    private void init() {
        setTextColor(Color.WHITE);
        // super is called here because this class's own setClickable and setOnClickListener only
        // store fields.
        super.setClickable(true);

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectable) {
                    setSelected(!selected);
                    // Whenever the tag is selectable, the cast requires the parent to be a
                    // TagViewGroup; any other parent throws ClassCastException on tap.
                    TagViewGroup parent = (TagViewGroup) getParent();
                    parent.onSelectChanged(selected, TagView.this);
                }
                // A false clickable flag suppresses only the outside listener; selection still
                // toggles when selectable.
                if (clickable && listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setClickable(boolean b) {
        this.clickable = b;
    }
}
