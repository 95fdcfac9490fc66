/*
 * ListView subclass that only adds the standard constructors, each chaining to the three-argument
 * one, so it can be created in code or inflated from layout XML.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ChatListComponent extends ListView {
    public ChatListComponent(Context context) {
        this(context, null);
    }

    public ChatListComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatListComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
