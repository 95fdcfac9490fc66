/*
 * Callback through which a category item reports its own view once clicked.
 */
package com.talrovan.robot.view.customeview;

import android.view.View;

public interface CategoryItemSelectedListener{
    public void onSelected(View view);
}
