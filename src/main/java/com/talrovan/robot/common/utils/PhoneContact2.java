/*
 * Reads every phone number from the device contacts and turns each into a ContactVo for category
 * lists. The constructor does all the work. getPhoneContacts normalizes each number, links it to a
 * known app member when the number matches, and records numbers not yet stored through
 * PhonePerson. It can also collect the numbers into a set. Errors while loading are printed, and
 * the list keeps the entries read so far. ContactVo adapts one entry to several list and selection
 * interfaces, can be parceled, and looks up notes and special-attention status lazily from the
 * local stores.
 */
package com.talrovan.robot.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.talrovan.robot.R;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.newadapter.BaseCategoryItemAdapter;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.PhoneContactVo;
import com.talrovan.robot.newdb.PhonePerson;
import com.talrovan.robot.newdb.SpecialAttentVo;
import com.talrovan.robot.view.adapter.PublicFragmentAdapter;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.vo.GroupVo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * @Description: 电话本联系人
 *
 */
public class PhoneContact2 {

    Context mContext = null;

    /**
     * Non-null only when the constructor is asked for it, so getPhoneStrSet returns null
     * otherwise.
     */
    private HashSet<String> phoneSet;// 读取到的号码集合，仅在需要时创建

    // 联系人显示名称
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    // 电话号码
    private static final int PHONES_NUMBER_INDEX = 1;

    // 头像ID
    private static final int PHONES_PHOTO_ID_INDEX = 2;

    // 联系人的ID
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    // 查询的列
    private static final String[] PHONES_PROJECTION = new String[] {"display_name", "data1", "photo_id",
            "contact_id"};

    /**
     * Holds one entry per phone number, so a contact with two numbers appears twice.
     */
    private List<ContactVo> list = new ArrayList<>();


    public PhoneContact2(Context context) {
        this(context, false);
    }

    /**
     * Loading happens here, on the calling thread, including the query to the contacts provider.
     */
    public PhoneContact2(Context context, boolean getPhoneSet) {
        this.mContext = context;
        if (getPhoneSet == true)
            phoneSet = new HashSet<String>();
        try {
            getPhoneContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPhoneContacts() {
        // 获取手机联系人
        HashMap<String, DZRMemberDB> phoneMap = PhoneContactVo.queryAllMatchPhone();
        // This local set holds the numbers PhonePerson has already stored, and it shadows the
        // field of the same name. The field, reached as this.phoneSet, is the optional result set.
        HashSet<String> phoneSet = PhonePerson.queryAllSimplePhone();
        ContentResolver resolver = mContext.getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor =
                resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

        // Columns are read by the index constants, which follow the order of PHONES_PROJECTION:
        // name 0, number 1, photo id 2, contact id 3.
        if (phoneCursor != null) {
            try {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = null;
                ContactVo vo = new ContactVo();
                // 得到手机号码
                phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // Dashes and whitespace are removed, then a leading + drops the first three
                // characters. For example "+86 138-0000-0000" becomes "+8613800000000" and then
                // "13800000000". A number left empty is skipped.
                phoneNumber = phoneNumber.replaceAll("[\\-\\s]", "");
                if(phoneNumber.startsWith("+"))
                    phoneNumber = phoneNumber.substring(3,phoneNumber.length());
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                // 得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                // 得到联系人ID
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

                // 得到联系人头像ID
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

                vo.setName(contactName);
                vo.setPhone(phoneNumber);

                // The lookup uses the normalized number, so member numbers must be stored in that
                // same form to match.
                DZRMemberDB memberDB = phoneMap.get(phoneNumber);
                if (memberDB != null) {
                    vo.setDZRIconShow(true);
                    vo.setAvatar(memberDB.getAvatar());
                    vo.setCategory(mContext.getString(R.string.dzrid) + ": " + memberDB.getMemId() + " (" + memberDB.getName() + ")");
                    vo.setMemberDB(memberDB);
                }

                // Only numbers not yet in the set are passed to saveIfNotExists.
                if (!phoneSet.contains(phoneNumber)) {
                    // The stored-number set is not updated here, so a number that appears twice in
                    // the contacts reaches saveIfNotExists twice.
                    PhonePerson.saveIfNotExists(contactName, phoneNumber, null, null);
                }

                list.add(vo);
                if (this.phoneSet != null)
                    this.phoneSet.add(phoneNumber);
            }

            } finally {
                // The cursor is closed in finally, so it is released even when the loop throws.
                phoneCursor.close();
            }
        }
    }

    /**
     * @Title: readBitMap
     * @Description: 从资源读取缩小一半的位图
     * @param context
     * @param resId
     * @return Bitmap
     */
    public static Bitmap readBitMap(Context context, int resId) {
        // Decodes the raw resource at sample size 2, half the width and half the height. The
        // stream is closed whether or not decoding succeeds, and a failure to close is only
        // printed.
        InputStream is = context.getResources().openRawResource(resId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 2;
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public List<ContactVo> getList() {
        return list;
    }
    
    public Set<String> getPhoneStrSet(){
        return phoneSet;
    }
    /**
     * 
     * @Description: 通讯录实体类
     *
     */
    public static class ContactVo implements BaseCategoryItemAdapter.BaseCategoryVo, CategoryActivity.Item,Parcelable ,CommonItem3Util.Employee{

        private String avatar;
        private String category;
        private String name;
        private String phone;
        private boolean shouldDZRIconShow;
        /**
         * Set after the first PhonePerson lookup so that a missing record is not queried again. In
         * that case phonePerson stays null.
         */
        private boolean personQueried = false;
        private PhonePerson phonePerson;
        /**
         * Selection state for the list interfaces. It is parceled together with isClick.
         */
        private int checked = 0;

        private int isClick = 0;

        /**
         * Not parceled, so a ContactVo rebuilt from a Parcel has no member. getFriendState then
         * gives 0, and getSubName and isSpecial fall back to the phone number.
         */
        private DZRMemberDB memberDB;
        private String character;

        public ContactVo() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, so any change on one
         * side needs the same change on the other.
         */
        protected ContactVo(Parcel in) {
            avatar = in.readString();
            category = in.readString();
            phone = in.readString();
            name = in.readString();
            shouldDZRIconShow = in.readByte() != 0;
            checked = in.readInt();
            isClick = in.readInt();
            character = in.readString();
        }

        public static final Parcelable.Creator<ContactVo> CREATOR = new Parcelable.Creator<ContactVo>() {
            @Override
            public ContactVo createFromParcel(Parcel in) {
                return new ContactVo(in);
            }

            @Override
            public ContactVo[] newArray(int size) {
                return new ContactVo[size];
            }
        };

        public String getPhone() {
            return phone;
        }

        /**
         * Loaded numbers carry no +, so this adds +86: "13800000000" gives "+8613800000000". Null
         * stays null, and a number that already starts with + is returned unchanged.
         */
        public String getPhoneWithPrefix() {
            if (phone == null) {
                return phone;
            }
            if (!phone.startsWith("+")) {
                return "+86" + phone;
            } else {
                return phone;
            }
        }

        @Override
        public String getJobTitle() {
            return null;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /**
         * @return the avatar
         */
        public String getAvatar() {
            return avatar;
        }

        @Override
        public String getMainName() {
            return name;
        }

        /**
         * A member's note comes first. Otherwise the PhonePerson record is looked up once by the
         * prefixed number and cached, and a missing record gives an empty string.
         */
        @Override
        public String getSubName() {
            if(memberDB!=null){
                return memberDB.getNote();
            }
            if (!personQueried) {
                personQueried = true;
                phonePerson = PhonePerson.query(getPhoneWithPrefix());
                if (phonePerson != null) {
                    return phonePerson.getNote();
                } else {
                    return "";
                }
            }
            if (phonePerson != null) {
                return phonePerson.getNote();
            } else {
                return "";
            }
        }

        @Override
        public boolean isSpecial() {
            // Non-members are checked by their prefixed number, members by their member record.
            if(memberDB==null) {
                return SpecialAttentVo.isSpecialAttent(getPhoneWithPrefix());
            }else{
                return SpecialAttentVo.isSpecialAttent(memberDB);
            }
        }

        /**
         * @param iconFlag the avatar to set
         */
        public void setAvatar(String iconFlag) {
            this.avatar = iconFlag;
        }

        /**
         * @return the category
         */
        public String getCategory() {
            return category;
        }

        /**
         * @param category the category to set
         */
        public void setCategory(String category) {
            this.category = category;
        }

        /** 
         * @return: String 
         */
        public String getName() {
            return name;
        }

        /** 
         * @Title: setName 
         * @param name 
         * @return: void 
         */
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public boolean isCategory() {
            return false;
        }

        @Override
        public String content() {
            return name;
        }

        @Override
        public boolean shouldDZRIconShow() {
            return shouldDZRIconShow;
        }

        @Override
        public void setDZRIconShow(boolean should) {
            this.shouldDZRIconShow = should;
        }

        @Override
        public String getSubTitle() {
            return phone;
        }

        /**
         * Reuses the holder stored in the view's tag and creates one only on first use. The second
         * line shows the category when it is set, otherwise the phone number. A non-empty note is
         * shown in parentheses.
         */
        @Override
        public void initViewHolder(View convertView) {
            PublicFragmentAdapter.ViewHolder holder = (PublicFragmentAdapter.ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new PublicFragmentAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            }
            GlideImageView avatar = (GlideImageView) holder.avatar;
            avatar.setUrl(this.avatar);

            holder.title.setText(getMainName());
            if (!TextUtils.isEmpty(category))
                holder.text.setText(category);
            else
                holder.text.setText(String.valueOf(phone));

            holder.warn.setVisibility(shouldDZRIconShow ? View.VISIBLE : View.GONE);
            holder.sp.setVisibility(isSpecial() ? View.VISIBLE : View.GONE);
            String subName = getSubName();
            if (!TextUtils.isEmpty(subName)) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText("(" + subName + ")");
            } else {
                holder.time.setVisibility(View.GONE);
            }
        }

        @Override
        public String generateCategory(Context context) {
            return BaseCategoryItemAdapter.generateItemCategory(context, this);
        }

        @Override
        public int getChecked() {
            return checked;
        }
        
        @Override
        public void setChecked(int checked){
        	this.checked = checked;
        }
        
        public int getIsClick(){
        	return isClick;
        }
        
        public void setIsClick(int isClick){
        	this.isClick = isClick;
        }

        public void setMemberDB(DZRMemberDB memberDB) {
            this.memberDB = memberDB;
        }

        public DZRMemberDB getMemberDB() {
            return memberDB;
        }

        // 0: 非本应用用户, 1: 非好友, 2: 好友, 3: 自己
        public int getFriendState() {
            // Self is tested before friendship, so the user's own entry gives 3 whatever isFriend
            // says.
            if (memberDB == null) return 0;
            else if (memberDB.isMySelf())
                return 3;
            else {
                if (memberDB.isFriend())
                    return 2;
                else
                    return 1;
            }
        }

        @Override
        public String pinyinchar(Context context) {
            // Computed once from the name and then cached. It is also parceled, so copies do not
            // recompute it.
            if (character == null) {
                character = Common.getPinYin1stChar(context, name);
            }
            return character;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(avatar);
            dest.writeString(category);
            dest.writeString(phone);
            dest.writeString(name);
            dest.writeByte((byte) (shouldDZRIconShow ? 1 : 0));
            dest.writeInt(checked);
            dest.writeInt(isClick);
            dest.writeString(character);
        }

        /**
         * The chat is keyed by the prefixed number, the same form used by the note and
         * special-attention lookups.
         */
        public GroupVo toGroupVo() {
            GroupVo groupVo = new GroupVo();
            groupVo.setMemId(getPhoneWithPrefix());
            groupVo.setIsSingleChat();
            groupVo.setAvatar(avatar);
            groupVo.setChatTitle(name);
            return groupVo;
        }
    }  
}
