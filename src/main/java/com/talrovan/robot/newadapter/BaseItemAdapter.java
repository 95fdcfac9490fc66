/*
 * Generic base for list adapters that keep an item list, the context, and an inflater built from
 * that context; subclasses read the protected fields directly. The data list is held by reference,
 * so changes the caller makes to it are seen here.
 */
package com.talrovan.robot.newadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.talrovan.robot.newadapter.base.BaseRobotAdapter;

import java.util.List;

/**
 * 基本条目适配器（泛型）
 */
public abstract class BaseItemAdapter<T> extends BaseRobotAdapter {
    protected LayoutInflater inflater;
    protected Activity activity;
    protected List<T> data;
    protected Context context;

    /**
     * context must be an Activity, or the cast throws.
     */
    public BaseItemAdapter(Context context, List<T> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        activity = (Activity) context;
    }
}
