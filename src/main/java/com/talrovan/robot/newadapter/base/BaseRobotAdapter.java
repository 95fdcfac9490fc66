/*
 * Keeps the text size of every list row in step with the stored font-size setting. getView lets
 * the subclass build the row through _getView, then checkFontSize compares the size saved in the
 * view's tag with the current preference. It rescales the text only when the two differ, and then
 * saves the new size on the view. fontResize calls notifyDataSetChanged, so visible rows go
 * through getView and this check again.
 */
package com.talrovan.robot.newadapter.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.view.activity.me.FontSizeActivity;

public abstract class BaseRobotAdapter extends BaseAdapter implements FontSizeActivity.AdapterChangeFontSize {

    private void checkFontSize(View convertView) {
        Integer oldFontSize = (Integer) convertView.getTag(R.id.hold_font);    //未设置的话默认值是2，未经过改变的字号

        if (oldFontSize == null) {
            oldFontSize = 2;
        }

        int newFontSize = SharedPreferenceUtil.getFontSize();    //获取新的字号

        if (oldFontSize != newFontSize) {    //如果新旧字号不一样，改变字号
            Common.overrideFonts(convertView, Common.calcFontSizeDeltaPX(oldFontSize, newFontSize));
            // Saving the new size on the view matters because list views are recycled. Without it,
            // a reused row would have the same delta applied again.
            convertView.setTag(R.id.hold_font, newFontSize);
        }
    }

    /**
     * This method is final, so a subclass cannot skip the font check. Subclasses build their rows
     * in _getView instead.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = _getView(position, convertView, parent);

        checkFontSize(view);

        return view;
    }

    public abstract View _getView(int position, View convertView, ViewGroup parent);

    public void fontResize() {
        notifyDataSetChanged();
    }
}
