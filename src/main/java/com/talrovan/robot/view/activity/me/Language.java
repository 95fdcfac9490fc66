/*
 * Represents one choosable language in a list, holding its display name and locale, and colors its
 * row to show which one is currently selected. The selected name is kept in a static field that
 * init() fills from saved preferences, so init() must run before rows are bound. The highlight
 * color is also cached statically after its first lookup. NoHeader is an empty item that draws
 * nothing.
 */
package com.talrovan.robot.view.activity.me;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newactivity.base.ListActivity;

public class Language implements ListActivity.Searchable, CategoryActivity.Item {
    private static int selectColor;
    private static String nowSelectedLanguage;
    private final String name;
    private final String locale;


    private static int getSelectColor(Context context) {
        // 0 means not yet loaded; the color is read from resources once and reused for every row.
        if (selectColor == 0) selectColor = context.getResources().getColor(R.color.login_btn_bg);
        return selectColor;
    }

    private static String getLanguageAuto(Context context) {
        return context.getString(R.string.system_language);
    }

    static void init()
    {
        //获取保存的语言设置。
        nowSelectedLanguage = SharedPreferenceUtil.getLanguageSetting();
    }

    Language(String name, String locale)
    {
        this.name = name;
        this.locale = locale;
    }

    @Override
    public String content() {
        return name;
    }

    @Override
    public boolean isCategory() {
        return false;
    }

    @Override
    public void initViewHolder(View view) {
        // The row's TextView is cached in the view's tag so recycled rows skip findViewById.
        TextView holder = (TextView) view.getTag();
        if (holder == null) {
            holder = view.findViewById(R.id.text);
            view.setTag(holder);
        }
        // && binds tighter than ||: highlight when the saved name equals this name, or when
        // nothing is saved and this row's name is the system-language label.
        boolean tmp = nowSelectedLanguage != null && nowSelectedLanguage.equals(name) || nowSelectedLanguage == null && getLanguageAuto(view.getContext()).equals(name);
        holder.setTextColor(tmp ? getSelectColor(view.getContext()) : Color.BLACK);
        holder.setText(name);
    }

    @Override
    public String pinyinchar(Context context) {
        return null;
    }

    public String getName() {
        return name;
    }

    public String getLocale() {
        return locale;
    }

    static class NoHeader implements CategoryActivity.Item {
        @Override
        public boolean isCategory() {
            return false;
        }

        @Override
        public String pinyinchar(Context context) {
            return null;
        }

        @Override
        public String content() {
            return null;
        }

        @Override
        public void initViewHolder(View view) {
        }
    }
}
