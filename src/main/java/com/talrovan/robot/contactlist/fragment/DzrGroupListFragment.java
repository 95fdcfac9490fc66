/*
 * Declares no members; all of its behavior comes from BaseListFragment.
 */
package com.talrovan.robot.contactlist.fragment;

public class DzrGroupListFragment extends BaseListFragment {
}
