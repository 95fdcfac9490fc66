package com.talrovan.robot.contactlist.fragment;

/**
 * 成员单独列表
 */
public class DzrEmpListFragment extends BaseListFragment {
}
