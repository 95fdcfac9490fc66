/*
 * Stores member records keyed by memId and adapts them to several list and search interfaces.
 * Static queries find members by memId, by phone, or as friends through a join with the friend
 * table. updateByUnreadMsg fills in name, avatar and note from incoming messages. Friend,
 * request-sent and special-follow state is looked up lazily and cached in instance fields, with -1
 * meaning not yet checked. Display text prefers the note over the name wherever a main name is
 * shown.
 */
package com.talrovan.robot.newdb;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newactivity.base.ListActivity;
import com.talrovan.robot.newadapter.BaseCategoryItemAdapter;
import com.talrovan.robot.view.adapter.PublicFragmentAdapter;
import com.talrovan.robot.view.customeview.GlideImageView;

import java.util.List;

/**
 * Description ：电助人员实体
 */
@Table(name = DZRMemberDB.TABLE_NAME)
public class DZRMemberDB extends BaseMemberDB implements BaseCategoryItemAdapter.BaseCategoryVo,
        CategoryActivity.Item, CommonItem3Util.Employee, ListActivity.Searchable {

    public static final String TABLE_NAME = "DZRMemberDB";

    /**
     * Controls the warn icon in initViewHolder; it is only held in memory and is not saved.
     */
    private boolean shouldDZRIconShow;

    /**
     * Unique with REPLACE, so saving another row with an existing memId replaces the old row; a
     * null memId makes the insert be ignored.
     */
    @Column(name = "memId", unique = true, notNull = true, onNullConflict = Column.ConflictAction.IGNORE, onUniqueConflict = Column.ConflictAction.REPLACE)
    protected String memId;// 员工号

    public String getMemId() {
        return memId;
    }

    public void setMemId(String memId) {
        this.memId = memId;
    }

    @Column(name = "friendRespWait")
    private boolean friendRespWait = false;

    boolean isFriendRespWait() {   // 默认为false
        return friendRespWait;
    }

    public void setFriendRespWait(boolean friendRespWait) {
        this.friendRespWait = friendRespWait;
    }

    //========================静态方法=================

    public static DZRMemberDB queryByMemId(String memId) {
        if (memId == null) return null;
        return new Select().from(DZRMemberDB.class).where("memId=?", memId).executeSingle();
    }

    public static DZRMemberDB queryByPhone(String phone) {
        if (phone == null) return null;
        String phone2 = phone;
        // Stored phones carry the "+86" prefix, so "13800000000" is looked up as "+8613800000000";
        // ordering by id desc returns the newest match.
        if (!phone2.startsWith("+86")) phone2 = "+86" + phone2;
        return new Select().from(DZRMemberDB.class).where("phone=?", phone2).orderBy("id desc").executeSingle();
    }

    public static List<DZRMemberDB> queryAllFriends() {
        // Locks on the FriendDB class, and the inner join on memId keeps only members that have a
        // friend row.
        synchronized (FriendVo.FriendDB.class) {
            return new Select().from(DZRMemberDB.class).innerJoin(FriendVo.FriendDB.class)
                    .on("DZRMemberDB.memId=FriendDB.memId").execute();
        }
    }

    //=====================自身相关======================
    public boolean isMySelf() {
        // False when memId is empty; otherwise compares it with the current user's id converted to
        // a string.
        return !TextUtils.isEmpty(memId) && memId.equals(String.valueOf(Common.getUserMemId()));
    }

    //===================分类======================
    private String category; // 分类首字母
    protected String character;// 名字首字母

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public boolean isCategory() {
        return false;
    }

    @Override
    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String generateCategory(Context context) {
        return BaseCategoryItemAdapter.generateItemCategory(context, this);
    }

    //========================分类 end===================

    @Override
    public boolean shouldDZRIconShow() {
        return shouldDZRIconShow;
    }

    @Override
    public void setDZRIconShow(boolean shouldDZRIconShow) {
        this.shouldDZRIconShow = shouldDZRIconShow;
    }

    @Override
    public String getSubTitle() {
        return memId;
    }

    /**
     * Finds or creates the sender's row and copies the message's name and avatar when they are
     * non-empty and different. The note is copied when non-null and different, so an empty note
     * clears a stored one. The row is saved only if something changed, and the return value says
     * whether it was.
     */
    public static boolean updateByUnreadMsg(UnReadMsgVo vo) {
        DZRMemberDB memberDB = queryByMemId(vo.getSender());
        if (memberDB == null) {
            memberDB = new DZRMemberDB();
            memberDB.setMemId(vo.getSender());
        }
        boolean update = false;
        String name = vo.getName();
        if (!TextUtils.isEmpty(name) && !name.equals(memberDB.getName())) {
            memberDB.setName(name);
            update = true;
        }
        String avatar = vo.getAvatar();
        if (!TextUtils.isEmpty(avatar) && !avatar.equals(memberDB.getAvatar())) {
            memberDB.setAvatar(avatar);
            update = true;
        }
        String note = vo.getNote();
        if (note != null && !note.equals(memberDB.getNote())) {
            memberDB.setNote(note);
            update = true;
        }
        if (update) memberDB.save();
        return update;
    }

    //==========是否是好友===========
    private int isFriend = -1;// 0不是 1是

    public boolean isFriend() {
        if (isFriend == -1) isFriend = FriendVo.isFriend(memId) ? 1 : 0;
        return isFriend == 1;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public boolean sameCom() {
        return false;
    }
    //==========是否是好友=== end ========

    //==========是否已发好友请求=======
    private int sent = -1;// 0未发过 1已发过

    public boolean isSent() {
        if (sent == -1) sent = NoFriMemberDB.friReqSent(memId) ? 1 : 0;
        return sent == 1;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public void resetSent() {
        this.sent = -1;
    }
    //==========是否已发好友请求 end===

    //是否手机通讯录
    public boolean inPhone() {
        return PhoneContactVo.existsByMemId(memId);
    }

    // ===================== 选择 ========================

    private int checked = 0; //  是否选中

    @Override
    public int getChecked() {
        return checked;
    }

    @Override
    public void setChecked(int checked) {
        this.checked = checked;
    }

    // ========================= 选择 end =============================

    // ================================== 索引、跳转 ================================

    private int isClick = 0; // 默认可以点击 0为可以点击 1不可点击

    @Override
    public int getIsClick() {
        return isClick;
    }

    @Override
    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }

    @Override
    public boolean isSpecial() {
        return SpecialAttentVo.isSpecialAttent(this);
    }

    //==========特别关注===========

    private String sp;

    /**
     * Writes to the special-follow store only when the pending flag differs from the stored state,
     * then clears the flag so the change is applied once.
     */
    public void refreshSP() {//为null则不刷新
        if (this.sp != null) {
            boolean sp2 = "1".equals(this.sp);
            if (sp2 != SpecialAttentVo.isSpecialAttent(this)) {
                if (sp2) SpecialAttentVo.saveSpecialAttent(this);
                else SpecialAttentVo.delete(this);
            }
            this.sp = null;
        }
    }
    //==========特别关注 end===========

    // ====================================索引、跳转 End ================================

    //    =================================搜索==================================
    @Override
    public String pinyinchar(Context context) {
        if (character == null) character = Common.getPinYin1stChar(context, getMainName());
        return character;
    }

    @Override
    public String content() {
        return getMainName();
    }

    @Override
    public void initViewHolder(View view) {
        PublicFragmentAdapter.ViewHolder viewHolder = (PublicFragmentAdapter.ViewHolder) view.getTag();

        if (viewHolder == null) {
            viewHolder = new PublicFragmentAdapter.ViewHolder(view);
            viewHolder.time.setVisibility(View.GONE);
            view.setTag(viewHolder);
        }

        ((GlideImageView) viewHolder.avatar).setUrl(getAvatar());
        viewHolder.title.setText(getName());
        // Shows the localized id label followed by memId, for example "label: 1001".
        viewHolder.text.setText(view.getContext().getString(R.string.dzrid) + ": " + getMemId());
        viewHolder.warn.setVisibility(shouldDZRIconShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The note, when non-empty, replaces the name as the main text; getSubName then shows the real
     * name in brackets, for example "(Name)".
     */
    @Override
    public String getMainName() {
        if (!TextUtils.isEmpty(getNote())) return getNote();
        return getName();
    }

    @Override
    public String getSubName() {
        if (!TextUtils.isEmpty(getNote())) return "(" + getName() + ")";
        return null;
    }

    @Override
    public String getJobTitle() {
        return null;
    }
    //    =================================搜索 end==================================

}
