package com.talrovan.robot.contactlist.fragment;

/**
 * 群组下好友
 */
public class DzrFriendListFragment extends BaseListFragment {
}
