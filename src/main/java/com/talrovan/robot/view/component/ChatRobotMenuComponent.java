/*
 * Two-level robot menu panel: up to five top-level titles shown as radio buttons, and up to eight
 * child entries shown as text views in two rows. Menus are stored in a local RobotMenuDB table
 * keyed by ppId, mId and pid, where pid "0" marks the top level. requirRobotMenus fetches one
 * level from the server, saves it and broadcasts a refresh event. refreshRobotParentMenus and
 * refreshRobotChildMenus re-read the table into parent, or into the per-pid cache menu, and
 * redraw. Checking a title runs loadRobotChildMenu, which uses the cache, then the database, and
 * otherwise shows a spinner while the request runs. Tapping a child sends CHAT_SEND_MSG_EVT
 * carrying that child's question.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.activeandroid.query.Select;
import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newdb.RobotMenuDB;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.component.base.BaseComponentLinearLayout;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 服务器返回的菜单数据的加载和显示
 */

public class ChatRobotMenuComponent extends BaseComponentLinearLayout implements View.OnClickListener {

    /**
     * Maps each radio button's view id to its position, which is also its index into parent.
     */
    private SparseIntArray vId_index = new SparseIntArray();
    /**
     * Filled first row, then second row; each view's Integer tag equals its position here and in
     * the current child list.
     */
    private List<TextView> textViews = new ArrayList<TextView>(8);
    private RadioGroup menuTitles;
    private List<RadioButton> radioButtons = new ArrayList<RadioButton>(5);
    private LinearLayout firstRow, secondRow;
    private ContentLoadingProgressBar loading;
    private TextView empty;
    private List<RobotMenuDB> parent;
    /**
     * Both stay "-1" until setRobot supplies values, and every query and request is scoped by
     * them.
     */
    private String mId = "-1", ppId = "-1";
    /**
     * Child lists cached by parent pid. A missing key means the level is not loaded yet; a stored
     * empty list means it has been loaded and is empty.
     */
    private Map<String, List<RobotMenuDB>> menu = new HashMap<String, List<RobotMenuDB>>();


    public ChatRobotMenuComponent(Context context) {
        this(context, null);
    }

    public ChatRobotMenuComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.component_chat_robotmenu, this);
        empty = findViewById(R.id.empty);
        loading = findViewById(R.id.loading);
        loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.bottom_text_color_selected), PorterDuff.Mode.MULTIPLY);
        menuTitles = findViewById(R.id.menu_titles);
        // clearCheck also fires this callback with id -1 if a title was checked. vId_index.get(-1)
        // returns the default 0, so that call resolves to the first title.
        menuTitles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                loadRobotChildMenu();
            }
        });
        RadioButton rb;
        for (int i = 0; i < menuTitles.getChildCount(); i++) {
            rb = (RadioButton) menuTitles.getChildAt(i);
            vId_index.append(rb.getId(), i);
            radioButtons.add(rb);
        }
        // index keeps counting across both rows, so the tags run continuously from the first row
        // into the second.
        Integer index = 0;
        TextView tv;
        firstRow = findViewById(R.id.firstrow);
        for (int i = 0; i < firstRow.getChildCount(); i++) {
            tv = (TextView) firstRow.getChildAt(i);
            tv.setTag(index);
            textViews.add(tv);
            tv.setOnClickListener(this);
            index++;
        }
        secondRow = findViewById(R.id.secondrow);
        for (int i = 0; i < secondRow.getChildCount(); i++) {
            tv = (TextView) secondRow.getChildAt(i);
            tv.setTag(index);
            textViews.add(tv);
            tv.setOnClickListener(this);
            index++;
        }
    }

    private void showAllLoading() {
        menuTitles.setVisibility(INVISIBLE);
        firstRow.setVisibility(INVISIBLE);
        secondRow.setVisibility(INVISIBLE);
        loading.setVisibility(VISIBLE);
        empty.setVisibility(INVISIBLE);
    }

    private void showMenuTitles() {
        menuTitles.setVisibility(VISIBLE);
    }

    private void showContent() {
        if (menuTitles.getVisibility() != VISIBLE)
            menuTitles.setVisibility(VISIBLE);
        firstRow.setVisibility(VISIBLE);
        secondRow.setVisibility(VISIBLE);
        loading.setVisibility(GONE);
        empty.setVisibility(INVISIBLE);
    }

    private void showContentLoading() {
        firstRow.setVisibility(INVISIBLE);
        secondRow.setVisibility(INVISIBLE);
        loading.setVisibility(VISIBLE);
        empty.setVisibility(INVISIBLE);
    }

    /**
     * true means there are no top-level menus, so the titles are hidden too; false keeps the
     * titles visible so another one can be picked.
     */
    private void showEmpty(boolean parent) {
        loading.setVisibility(GONE);
        empty.setVisibility(VISIBLE);
        empty.setText(parent ? R.string.no_question_menu : R.string.no_second_question_menu);
        firstRow.setVisibility(INVISIBLE);
        secondRow.setVisibility(INVISIBLE);
        menuTitles.setVisibility(parent ? INVISIBLE : VISIBLE);
    }

    /**
     * 获取某一级菜单
     */
    public void requirRobotMenus(final String mId, final String ppId, final String pid) {
        // pid "0" requests the top level and is sent as num "1"; any other pid is sent as num "2".
        final boolean isParent = "0".equals(pid);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ppId", ppId);
        map.put("modelId", mId);
        map.put("pid", pid);
        map.put("num", isParent ? "1" : "2");
        OkHttpUtils2.shareInstance().post2Robot("/general/tAiRobotMenu/windows/queryRobotMenuListThroughModuleIdBySql", map, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                // A failed request still broadcasts the refresh event, so the panel re-reads the
                // local table instead of waiting on the spinner.
                ChatActivity.sendChatRxEvent(ChatRobotMenuComponent.this.getContext(), isParent ? RxEvents.ROBOT_MENU_PARENT_REFRESH : RxEvents.ROBOT_MENU_CHILD_REFRESH);
                return false;
            }

            @Override
            public void onResponseSuc(String json) throws IOException {
                List<RobotMenuDB> list = HttpDataOp.getListObjectNoSaving(RobotMenuDB.class, json, "param");
                if (list != null && list.size() > 0) {
                    // A null or empty response skips the save and leaves existing rows in place.
                    // The scope values are quoted by sqlLiteral before being put into the where
                    // text.
                    RobotMenuDB.saveAll(list, "ppId=" + sqlLiteral(ppId) + " and pid=" + sqlLiteral(pid), mId);
                }
                ChatActivity.sendChatRxEvent(ChatRobotMenuComponent.this.getContext(), isParent ? RxEvents.ROBOT_MENU_PARENT_REFRESH : RxEvents.ROBOT_MENU_CHILD_REFRESH);
            }
        });
    }


    private static String sqlLiteral(String value) {
        // Single quotes are doubled inside the literal, so a'b becomes 'a''b'. String.valueOf
        // turns a null argument into the text null.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * A null argument keeps the current value.
     */
    public void setRobot(String ppId, String mId) {
        if (null != ppId)
            this.ppId = ppId;
        if (null != mId)
            this.mId = mId;
    }

    private void updateParentUI() {
        if (parent != null && parent.size() > 0) {
            showMenuTitles();
            int count = parent.size();
            // Exactly five buttons are assumed, and titles beyond the fifth are not shown. With
            // three parents, buttons 0 to 2 are visible and 3 and 4 are INVISIBLE.
            for (int i = 0; i < 5; i++) {
                if (i < count) {
                    radioButtons.get(i).setVisibility(VISIBLE);
                    radioButtons.get(i).setText(parent.get(i).getName());
                } else {
                    radioButtons.get(i).setVisibility(INVISIBLE);
                }
            }
            int id = menuTitles.getCheckedRadioButtonId();
            // 如果当前选中的菜单标题项不在当前机器人下,重置菜单标题的选择状态
            if (id == -1 || radioButtons.get(vId_index.get(id)).getVisibility() != VISIBLE) {      //当前未选中选中不可见  重置
                menuTitles.clearCheck();
                // setChecked fires the change listener, which loads the children, so the else
                // branch is needed only when the selection stays the same.
                radioButtons.get(0).setChecked(true);
            } else {
                loadRobotChildMenu();
            }
        } else {
            showEmpty(true);
        }
    }

    private void updateChildUI(String pid) {
        List<RobotMenuDB> menuList = menu.get(pid);
        if (menuList != null && menuList.size() != 0) {
            showContent();
            int count = menuList.size();
            // Eight slots: with ten children, only the first eight appear, and with five, slots 5
            // to 7 are hidden.
            for (int i = 0; i < 8; i++) {
                if (i < count) {
                    textViews.get(i).setVisibility(VISIBLE);
                    textViews.get(i).setText(menuList.get(i).getName());
                } else {
                    textViews.get(i).setVisibility(INVISIBLE);
                }
            }
        } else {
            showEmpty(false);
        }
    }

    /**
     * 更新第一级菜单
     */
    public void refreshRobotParentMenus() {
        parent = new Select().from(RobotMenuDB.class)
                .where("ppId=? and mId=? and pid=?", ppId, mId, "0").execute();
        updateParentUI();
    }

    /**
     * 刷新某一级菜单
     */
    public void refreshRobotChildMenus(String pid) {
        List<RobotMenuDB> list = new Select().from(RobotMenuDB.class).where("ppId=? and mId=? and pid=?",
                        ppId, mId, pid).execute();
        // An empty query result is cached as well, so updateChildUI shows the empty message
        // instead of loading again.
        menu.put(pid, list);
        updateChildUI(pid);
    }


    private void loadRobotChildMenu() {     //首页菜单标签页选择切换   查询横排推荐
        String pid = getCurrentSelectedMenuPid();
        List<RobotMenuDB> list = menu.get(pid);

        // On a cache miss the server is always asked. If the database also has nothing, the
        // spinner is shown and the cache stays unset, so the refresh event or a later selection
        // loads it.
        if (list == null) {
            List<RobotMenuDB> ms = new Select().from(RobotMenuDB.class).where("ppId=? and mId=? and pid=?",
                            ppId, mId, pid).execute();

            requirRobotMenus(mId, ppId, pid);
            if (ms == null || ms.isEmpty()) {
                showContentLoading();
                return;
            } else {
                menu.put(pid, ms);
            }
        }
        updateChildUI(pid);
    }

    /**
     * 获取当前选中的菜单标题项id
     */
    public String getCurrentSelectedMenuPid() {
        // With no title checked, the default index 0 selects the first parent, so parent must
        // already hold at least one entry.
        int index = vId_index.get(menuTitles.getCheckedRadioButtonId());
        return parent.get(index).getMenuId();
    }

    @Override
    public void onClick(View view) {
        // Only child text views carry tags. The message is the question, "$#$", the first
        // comma-separated item of questions, and "$#$"; question Q with questions a,b gives
        // Q$#$a$#$.
        Integer tag = (Integer) view.getTag();
        if (tag != null) {
            RxEvents rxEvents = RxEvents.CHAT_SEND_MSG_EVT;
            RobotMenuDB rm = menu.get(getCurrentSelectedMenuPid()).get(tag);
            rxEvents.setData(rm.getQuestion() + "$#$" + rm.getQuestions().split(",")[0] + "$#$");
            RxBusEvt2.getInstance().send(rxEvents);
        }
    }
}
