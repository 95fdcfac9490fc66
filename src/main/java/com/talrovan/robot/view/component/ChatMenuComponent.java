/*
 * Shows up to three organization-defined menu buttons in the chat window. The constructor inflates
 * the layout and looks up the buttons through initMenu. showMenu(num) then reveals the first num
 * buttons and wires each one from the entry at the same index of chatMenuVoList. An entry with
 * child items gets a popup listing the children's names. Picking a child, or tapping an entry
 * without children, opens ChatMenuWebView with that entry passed as a parcelable extra.
 */
package com.talrovan.robot.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;
import com.talrovan.robot.vo.ChatMenuVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 聊天窗口 - 机构定制的菜单栏
 */

@Deprecated
public class ChatMenuComponent extends BaseComponentRelativeLayout {
    private Button menuOne;
    private Button menuTwo;
    private Button menuThree;

    /**
     * Source of the menu entries, read by position 0 to 2, one entry per button.
     */
    private List<ChatMenuVo> chatMenuVoList;

    private PopupMenuComponent popupMenuOne;
    private PopupMenuComponent popupMenuTwo;
    private PopupMenuComponent popupMenuThree;

    public ChatMenuComponent(Context context) {
        this(context, null);
    }

    public ChatMenuComponent(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ChatMenuComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Because attachToRoot is true, inflate returns this layout itself, so view is the
        // component and not the inflated child.
        view = LayoutInflater.from(context).inflate(R.layout.component_chat_menu, this, true);
        initMenu();
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


    /**
     * 初始化机构菜单
     */
    public void initMenu() {
        // Since view is this component, the buttons are looked up only if the component is not
        // GONE at construction time; otherwise the three fields stay null, and showMenu depends on
        // them.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        menuOne = findViewById(R.id.menu_one);
        menuTwo = findViewById(R.id.menu_two);
        menuThree = findViewById(R.id.menu_three);
    }


    /**
     * num is the count of visible buttons, shown left to right. Any value other than 1, 2 or 3
     * changes nothing. Case 3, for example, reads entries 0, 1 and 2, so chatMenuVoList must hold
     * at least num entries.
     */
    public void showMenu(int num) {
        switch (num) {
            case 1:
                menuOne.setVisibility(View.VISIBLE);
                menuTwo.setVisibility(View.GONE);
                menuThree.setVisibility(View.GONE);

                initMenuOne();
                break;

            case 2:
                menuOne.setVisibility(View.VISIBLE);
                menuTwo.setVisibility(View.VISIBLE);
                menuThree.setVisibility(View.GONE);

                initMenuOne();
                initMenuTwo();
                break;

            case 3:
                menuOne.setVisibility(View.VISIBLE);
                menuTwo.setVisibility(View.VISIBLE);
                menuThree.setVisibility(View.VISIBLE);

                initMenuOne();
                initMenuTwo();
                initMenuThree();
                break;
        }
    }


    /**
     * Puts "children" as null when the item list is null or empty, so initMenuItem needs only a
     * null check to choose between a popup and a direct launch.
     */
    private Map getMenuContent(int index) {
        Map map = new HashMap();

        ChatMenuVo chatMenuVo = chatMenuVoList.get(index);
        List<ChatMenuVo> items = chatMenuVo.getItems();
        if (items != null && items.size() > 0) {
            map.put("children", items);
        } else {
            map.put("children", null);
        }
        map.put("parent", chatMenuVo);

        return map;
    }

    /**
     * The popup is built once here and reused on every click. Child names are added in list order,
     * so popup position i corresponds to children.get(i). The cast requires the component's
     * context to be an Activity.
     */
    private void initMenuItem(final int menuId, final Button menu, final ChatMenuVo parent, final List<ChatMenuVo> children) {
        if (children != null) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < children.size(); i++) {
                names.add(children.get(i).getName());
            }

            final PopupMenuComponent popupMenuComponent = new PopupMenuComponent((Activity) context, names);

            menu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenuComponent.show(menuId);
                    popupMenuComponent.setOnItemClickListener(new PopupMenuComponent.OnItemClickListener() {
                        @Override
                        public void onClick(PopupMenuComponent.MENUITEM menuitem, String text) {
                            Intent intent = new Intent(context, ChatMenuWebView.class);
                            // The selected popup index maps straight back into children; with
                            // children A and B, picking the second row opens B.
                            intent.putExtras(Common.putParcelable(children.get(menuitem.getIndex())));
                            context.startActivity(intent);
                        }
                    });
                }
            });
        } else {
            menu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatMenuWebView.class);
                    intent.putExtras(Common.putParcelable(parent));
                    context.startActivity(intent);
                }
            });
        }
    }


    /**
     * getMenuContent is called twice and builds two separate maps, but both read the same entry at
     * index 0.
     */
    private void initMenuOne() {
        ChatMenuVo parent = (ChatMenuVo) getMenuContent(0).get("parent");
        menuOne.setText(parent.getName());
        List<ChatMenuVo> children = (List<ChatMenuVo>) getMenuContent(0).get("children");
        initMenuItem(R.id.menu_one, menuOne, parent, children);
    }

    private void initMenuTwo() {
        final ChatMenuVo parent = (ChatMenuVo) getMenuContent(1).get("parent");
        final List<ChatMenuVo> children = (List<ChatMenuVo>) getMenuContent(1).get("children");

        menuTwo.setText(parent.getName());

        initMenuItem(R.id.menu_two, menuTwo, parent, children);

    }

    private void initMenuThree() {
        final ChatMenuVo parent = (ChatMenuVo) getMenuContent(2).get("parent");
        final List<ChatMenuVo> children = (List<ChatMenuVo>) getMenuContent(2).get("children");

        menuThree.setText(parent.getName());

        initMenuItem(R.id.menu_three, menuThree, parent, children);
    }
}
