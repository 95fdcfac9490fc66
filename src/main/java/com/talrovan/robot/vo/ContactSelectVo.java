/*
 * Adds nothing to ChatContactVo; both constructors delegate, and one restores state from a Parcel.
 */
package com.talrovan.robot.vo;

import android.os.Parcel;

public class ContactSelectVo extends ChatContactVo {
    protected ContactSelectVo(Parcel in) {
        super(in);
    }

    public ContactSelectVo() {
        super();
    }

}
