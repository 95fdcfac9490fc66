/*
 * Specialises the category adapter for a contact list that mixes app members with phone-book
 * contacts. Binding differs from the base in two ways: it hides the header for category "0" and
 * always uses the user placeholder avatar. Clicking a row builds a single-chat GroupVo and opens
 * ChatActivity. Member rows use their own member id, while phone contacts are matched to a member
 * by phone number, falling back to the phone number itself as the id.
 */
package com.talrovan.robot.newadapter;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.PhoneContact2;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.PhoneContactVo;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.vo.GroupVo;

import java.util.List;

public class ContactListAdapter<T extends BaseCategoryItemAdapter.BaseCategoryVo> extends BaseCategoryItemAdapter<T> {

    public ContactListAdapter(Context context, List<T> data) {
        super(context, data);
    }

    /**
     * True only for a non-null member who is neither a friend nor the current user.
     */
    public static boolean isDZRButNotFriend(DZRMemberDB db) {
        if (db != null && !db.isFriend() && !db.isMySelf()) {
            return true;
        }
        return false;
    }

    @Override
    public void setViewHolderVal(int position, final T item, final BaseCategoryItemAdapter.ViewHolder holder) {
        //根据position找到section
        int section = getSectionForPosition(position);
        //获取该section首次出现的位置
        int nextSecPosition = getPositionForSection(+section);
        // Same header rule as the base, except rows whose category is exactly "0" never show one.
        // A null category has already become "#" through getSectionForPosition, so equals cannot
        // hit null here.
        if (nextSecPosition == position && !item.getCategory().equals("0")) {
            holder.category.setText(item.getCategory());
            holder.category.setVisibility(View.VISIBLE);
        } else {
            holder.category.setVisibility(View.GONE);
            holder.category.setText(null);
        }
        setHiddenAddBtn(item, holder);

        // Unlike the base, no disk cache strategy is set, and the placeholder does not depend on
        // the user flag.
        Glide.with(context)
                .load(item.getAvatar())
                .placeholder(R.drawable.userdenormal)
                .error(R.drawable.userdenormal)
                .centerCrop()
                .into(holder.imageView);

        holder.title.setText(item.getName());
        if (holder.info != null)
            holder.info.setText(item.getSubTitle());
    }

    @Override
    public void addItemOnClickListener(View view, final BaseCategoryVo item) {
        if (view == null)
            return;
        // Member rows open a chat keyed by the member's own id, with the main name as the title.
        if (item instanceof DZRMemberDB) {
            final DZRMemberDB DZRMemberDB = (DZRMemberDB) item;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupVo vo = new GroupVo();
                    vo.setMemId(DZRMemberDB.getMemId());
                    vo.setChatTitle(DZRMemberDB.getMainName());
                    vo.setAvatar(DZRMemberDB.getAvatar());
                    vo.setIsSingleChat();

                    ChatActivity.start(activity, vo);
                }
            });
        } else {
            // Any item that is not a DZRMemberDB must be a PhoneContact2.ContactVo, or the cast
            // inside the handler throws when the row is clicked.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneContact2.ContactVo contactVo = (PhoneContact2.ContactVo) item;

                    // When a member matches the contact's phone number, the chat uses that member
                    // id; otherwise the raw phone string serves as the id. The title and avatar
                    // always come from the contact.
                    DZRMemberDB dzrMemberDB = PhoneContactVo.queryMatchContactPhoneByPhoneStr(contactVo.getPhone());
                    GroupVo vo = new GroupVo();
                    if (dzrMemberDB != null) {
                        vo.setMemId(dzrMemberDB.getMemId());
                    } else {
                        vo.setMemId(contactVo.getPhone());
                    }
                    vo.setChatTitle(contactVo.getName());
                    vo.setAvatar(contactVo.getAvatar());
                    vo.setIsSingleChat();


                    ChatActivity.start(activity, vo);
                }
            });
        }
    }

}
