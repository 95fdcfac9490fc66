/*
 * A bottom confirmation bar laid out inside itself. Tapping the top area, cancel or ok hides it.
 * Only ok also posts POPUP_BOTTOM_COMPONENT_OK_EVT on the Rx bus by its id, so listeners learn of
 * a confirm but not of a cancel. The title and the ok label are set through setTitle and
 * setContent.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;

/**
 * 底部弹出确认框
 */
public class PopupBottomComponent extends BaseComponentRelativeLayout {
    private Button cancelBtn;
    private Button okBtn;
    private TextView titleTextView;
    View inflatedView;

    public PopupBottomComponent(Context context) {
        this(context, null);
    }

    public PopupBottomComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupBottomComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With attachToRoot true, inflate returns this component itself, so hiding inflatedView
        // hides the whole popup.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.component_popup_bottom, this, true);
        // Runs after inflation because init looks up the inflated child views.
        init();
    }

    @Override
    public void init() {
        super.init();
        RelativeLayout topView = findViewById(R.id.top_view);
        topView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inflatedView.setVisibility(GONE);
            }
        });
        cancelBtn = findViewById(R.id.popup_cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inflatedView.setVisibility(GONE);
            }
        });

        okBtn = findViewById(R.id.popup_ok);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the event is sent, so subscribers run with the popup already gone.
                inflatedView.setVisibility(GONE);
                RxBusEvt2.getInstance().send(RxEvents.POPUP_BOTTOM_COMPONENT_OK_EVT.getId());
            }
        });

        titleTextView = findViewById(R.id.popup_title);
    }

    @Override
    public void setContent(String ok) {
        okBtn.setText(ok);
    }

    public void setTitle(String title){
        titleTextView.setText(title);
    }
}
