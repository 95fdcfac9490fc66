/*
 * A department entry whose isRole() of "4" makes SelectContactListFragment load attention members
 * when the entry is opened.
 */
package com.talrovan.robot.newactivity.cloud;

import com.talrovan.robot.newactivity.chat.EmployeeListActivity;

class SpecialDept extends EmployeeListActivity.Dept {

    SelectContactListFragment fragment;

    SpecialDept(SelectContactListFragment f) {
        fragment = f;
    }

    @Override
    public String isRole() {
        return "4";
    }
}
