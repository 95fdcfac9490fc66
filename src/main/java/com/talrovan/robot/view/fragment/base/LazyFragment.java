/*
 * Adds nothing to BaseFragment and behaves exactly like it.
 */
package com.talrovan.robot.view.fragment.base;

public class LazyFragment extends BaseFragment {
}
