/*
 * Callback receiving a tag view's new selection state and the view itself.
 */
package com.talrovan.robot.view.customeview;

import android.view.View;

public interface TagItemSelectListener {
    void onSelectChanged(boolean isSelect, View item);
}
