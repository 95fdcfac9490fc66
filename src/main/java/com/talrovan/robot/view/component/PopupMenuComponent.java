/*
 * A drop-down menu of up to five buttons built from a list of labels. The constructor fixes the
 * window at 120 dp wide with wrapped height, makes it focusable and closable by outside touches,
 * and then shows one button per label in order. show places the menu above an anchor view found by
 * id, and showAsDropDown places it below. A tap reports which button was pressed through
 * OnItemClickListener and then closes the window.
 */
package com.talrovan.robot.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.talrovan.robot.R;

import java.util.List;

public class PopupMenuComponent extends PopupWindow implements View.OnClickListener {
    private Button menuItemOne;
    private Button menuItemTwo;
    private Button menuItemThree;
    private Button menuItemFour;
    private Button menuItemFive;

    private View popView;
    private Activity activity;
    /**
     * Per-item height in screen pixels; show subtracts it from the anchor's top once for each
     * label to lift the menu above the anchor.
     */
    private final int itemHeight = 89;

    private List<String> tabs;

    /**
     * The list is kept by reference and its size is read again in show. Changes made after
     * construction therefore move the menu in show but do not change the buttons.
     */
    public PopupMenuComponent(Activity activity, List<String> tabs) {
        super(activity);
        this.activity = activity;
        this.tabs = tabs;
        // 获取LayoutInflater实例
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 这里就是自定义的布局
        popView = inflater.inflate(R.layout.component_popup_menu, null);
        // 将布局设置到Popupwindow中
        setContentView(popView);
        // 设置Popupwindow的宽和高
        setWidth(dip2px(activity, 120));
        // Wrapped height covers only the labelled buttons, since the others are GONE and take no
        // space.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置Popupwindow可获得焦点
        setFocusable(true);
        // 设置Popupwindow可触摸
        setTouchable(true);
        // 设置非Popupwindow区域可触摸
        setOutsideTouchable(true);
        // 设置透明背景
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initMenuItem();
    }

    /**
     * Hides all five buttons first and then reveals one per label, so no unlabelled button from
     * the layout is ever shown.
     */
    private void initMenuItem() {
        menuItemOne = (Button) popView.findViewById(R.id.menu_item_one);
        menuItemOne.setVisibility(View.GONE);
        menuItemTwo = (Button) popView.findViewById(R.id.menu_item_two);
        menuItemTwo.setVisibility(View.GONE);
        menuItemThree = (Button) popView.findViewById(R.id.menu_item_three);
        menuItemThree.setVisibility(View.GONE);
        menuItemFour = (Button) popView.findViewById(R.id.menu_item_four);
        menuItemFour.setVisibility(View.GONE);
        menuItemFive = (Button) popView.findViewById(R.id.menu_item_five);
        menuItemFive.setVisibility(View.GONE);

        // Label i goes to button i+1. Any size other than one to five matches no case, so every
        // button stays hidden.
        switch (tabs.size()) {
            case 1:
                item(menuItemOne, tabs.get(0));
                break;
            case 2:
                item(menuItemOne, tabs.get(0));
                item(menuItemTwo, tabs.get(1));
                break;
            case 3:
                item(menuItemOne, tabs.get(0));
                item(menuItemTwo, tabs.get(1));
                item(menuItemThree, tabs.get(2));
                break;
            case 4:
                item(menuItemOne, tabs.get(0));
                item(menuItemTwo, tabs.get(1));
                item(menuItemThree, tabs.get(2));
                item(menuItemFour, tabs.get(3));
                break;
            case 5:
                item(menuItemOne, tabs.get(0));
                item(menuItemTwo, tabs.get(1));
                item(menuItemThree, tabs.get(2));
                item(menuItemFour, tabs.get(3));
                item(menuItemFive, tabs.get(4));
                break;
        }
    }

    /**
     * Only labelled buttons get this class as their click listener, so onClick sees only visible
     * items.
     */
    private void item(Button btn, String txt) {
        btn.setOnClickListener(this);
        btn.setText(txt);
        btn.setVisibility(View.VISIBLE);
    }

    /**
     * 显示popupWindow
     */
    public void show(int id) {
        View relativeLayout = activity.findViewById(id);
        int[] a = new int[2];
        relativeLayout.getLocationOnScreen(a);
        // x is the anchor's left edge and y is lifted by itemHeight per label; three labels and an
        // anchor top at 1000 give y = 1000 - 3 * 89 = 733.
        showAtLocation(relativeLayout, 0, a[0], a[1] - this.tabs.size() * itemHeight);
    }

    public void showAsDropDown(int id) {
        View relativeLayout = activity.findViewById(id);
        // The popup is placed directly below the anchor, with no extra offset.
        showAsDropDown(relativeLayout, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked button back to its enum constant; the key passed to the listener is
        // always empty.
        MENUITEM menuitem = null;
        if (v == menuItemOne) {
            menuitem = MENUITEM.ITEM1;
        } else if (v == menuItemTwo) {
            menuitem = MENUITEM.ITEM2;
        } else if (v == menuItemThree) {
            menuitem = MENUITEM.ITEM3;
        } else if (v == menuItemFour) {
            menuitem = MENUITEM.ITEM4;
        } else if (v == menuItemFive) {
            menuitem = MENUITEM.ITEM5;
        }
        if (onItemClickListener != null) {
            onItemClickListener.onClick(menuitem, "");
        }
        // Dismisses after the listener runs, whether or not a listener is set.
        dismiss();// 关闭
    }

    // dp转换成px
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 45 dp at density 1.5 is 67.5, plus 0.5
        // gives 68.0, cast to 68.
        return (int) (dpValue * scale + 0.5f);
    }

    private OnItemClickListener onItemClickListener;

    // 点击事件接口
    public interface OnItemClickListener {
        void onClick(MENUITEM menuitem, String key);
    }

    public void setOnItemClickListener(OnItemClickListener onClickListener) {
        this.onItemClickListener = onClickListener;
    }

    public enum MENUITEM {
        /**
         * Each constant carries its zero-based position, matching the label index that filled its
         * button.
         */
        ITEM1(0),
        ITEM2(1),
        ITEM3(2),
        ITEM4(3),
        ITEM5(4);

        private int index;

        MENUITEM(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
