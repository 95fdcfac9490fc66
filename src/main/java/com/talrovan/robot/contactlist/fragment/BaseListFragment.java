/*
 * Base fragment for contact-list screens; it declares an empty protected Item interface for
 * subclasses.
 */
package com.talrovan.robot.contactlist.fragment;

import com.talrovan.robot.view.fragment.base.BaseFragment;

public class BaseListFragment extends BaseFragment {
    protected interface Item {

    }
}
