/*
 * Does the same font-size sync for RecyclerView. Each ViewHolder remembers the size its views are
 * drawn at, starting from level 2. After the subclass binds data in _onBindViewHolder,
 * onBindViewHolder sends the pixel delta to the holder's onFontResize when the stored preference
 * differs. fontResize does nothing here, so rows pick up a new size only when they are bound
 * again.
 */
package com.talrovan.robot.newadapter.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.view.activity.me.FontSizeActivity;

public abstract class BaseRobotRecyclerAdapter<VH extends BaseRobotRecyclerAdapter.ViewHolder> extends RecyclerView.Adapter<VH> implements FontSizeActivity.AdapterChangeFontSize {

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        int fontSize;

        public ViewHolder(View itemView) {
            super(itemView);
            // A new holder starts at level 2, which is treated as the size the layouts were
            // inflated at.
            fontSize = 2;
        }

        protected abstract void onFontResize(float deltaPX);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        _onBindViewHolder(holder, position);

        int newFontSize = SharedPreferenceUtil.getFontSize();

        if (holder.fontSize != newFontSize) {
            holder.onFontResize(Common.calcFontSizeDeltaPX(holder.fontSize, newFontSize));
            // The new size is recorded after resizing, so binding this holder again does not apply
            // the same delta twice.
            holder.fontSize = newFontSize;
        }
    }

    public abstract void _onBindViewHolder(VH holder, int position);

    @Override
    public void fontResize() {
    }

}
