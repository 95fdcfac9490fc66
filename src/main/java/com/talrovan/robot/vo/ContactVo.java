/*
 * ContactVo adds a phone field to BaseCategoryVo.
 */
package com.talrovan.robot.vo;

public class ContactVo extends BaseCategoryVo {
    public ContactVo(){}
    public ContactVo(ContactVo other){
        super(other);
    }
    private String phone;

    public String getPhone() {
        return phone;
    }

    /**
     * Also writes the phone into the inherited account, keeping the two equal.
     */
    public void setPhone(String phone) {
        this.setAccount(phone);
        this.phone = phone;
    }
}
