/*
 * Base value object that carries a display name and a category, can work out the category from the
 * name, and can be passed as a Parcelable.
 */
package com.talrovan.robot.vo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talrovan.robot.common.utils.comutils.PinyinUtils;

public class BaseVo implements Parcelable {

    protected String name;
    protected String category;

    public BaseVo() {

    }

    /**
     * Reads name then category, matching writeToParcel; subclasses that call super(in) or
     * super.writeToParcel rely on these two coming first.
     */
    protected BaseVo(Parcel in) {
        this.name = in.readString();
        this.category = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String generateCategory(Context context) {
        // A category that is already set is kept as it is, and an empty name leaves the category
        // unchanged, possibly null.
        if (TextUtils.isEmpty(name) || (!TextUtils.isEmpty(category))) {
            return category;
        }
        try {
            // Takes the first character of the name's pinyin conversion and upper-cases it.
            // Example: a conversion starting with "w" gives "W", which matches and becomes the
            // category; one starting with a digit gives "#".
            String item = PinyinUtils.getInstance(context.getApplicationContext())
                    .chineseToPinYinF(name).substring(0, 1).toUpperCase();
            if (item.matches("[A-Z]")) {
                setCategory(item);
            } else {
                setCategory("#");
            }
        } catch (Exception e) {
            // Any failure, including an empty conversion result that makes substring throw, falls
            // back to "#".
            setCategory("#");
            e.printStackTrace();
        }
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.category);
    }

    public static final Parcelable.Creator<BaseVo> CREATOR = new Parcelable.Creator<BaseVo>() {
        @Override
        public BaseVo createFromParcel(Parcel source) {
            return new BaseVo(source);
        }

        @Override
        public BaseVo[] newArray(int size) {
            return new BaseVo[size];
        }
    };
}
