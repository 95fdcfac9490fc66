/*
 * List item types used by CategoryActivity and ListActivity screens. NoHeader is a placeholder
 * item with no content that is never a category. String2 wraps any Serializable value, shows its
 * toString in a row, and keeps a selected flag that is drawn on the row's optional select image.
 * Row views cache their child lookups in a VH stored as the view's tag.
 */
package com.talrovan.robot.newactivity.cloud;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newactivity.base.ListActivity;

import java.io.Serializable;

public class FormSelect {


    /**
     * Binds nothing and reports null content and pinyin, so it contributes no text to display or
     * search.
     */
    static class NoHeader implements CategoryActivity.Item {
        public void initViewHolder(View view) {

        }

        public String content() {
            return null;
        }

        public boolean isCategory() {
            return false;
        }

        public String pinyinchar(Context context) {
            return null;
        }
    }

    /**
     * content must be non-null, since display and content() both call toString on it.
     */
    public static class String2 implements ListActivity.Searchable, CategoryActivity.Item, Serializable {
        Serializable content;
        boolean selected;

        public String2(Serializable content) {
            this.content = content;
        }

        @Override
        public void initViewHolder(View view) {
            // The first bind of a row view creates the VH and stores it as the tag; recycled views
            // reuse it and skip the findViewById calls.
            VH vh = (VH) view.getTag();
            if (vh == null) {
                vh = new VH(view);
                view.setTag(vh);
            }
            vh.text.setText(content.toString());
            // Layouts without a select image show only the text.
            if (vh.select != null) CommonItem3Util.setAllChecked(vh.select, selected);
        }

        public String pinyinchar(Context context) {
            return null;
        }

        public String content() {
            return content.toString();
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            // Only stores the flag; the row reflects it the next time initViewHolder runs.
            this.selected = selected;
        }

        public Serializable getContent() {
            return content;
        }

        @Override
        public boolean isCategory() {
            return false;
        }

        private static class VH {
            TextView text;
            ImageView select;

            public VH(View base) {
                text = (TextView) base.findViewById(R.id.text);
                select = (ImageView) base.findViewById(R.id.select);
            }
        }
    }


}
