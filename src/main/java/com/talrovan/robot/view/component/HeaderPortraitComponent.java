/*
 * A profile-picture row that inflates its own layout and reacts to two kinds of tap: one on the
 * rounded image itself and one on the rest of the row. Each kind sends a different event id on the
 * Rx bus. setUrl and getUrl pass straight through to the image view.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;

public class HeaderPortraitComponent extends BaseComponentRelativeLayout {

    public HeaderPortraitComponent(Context context) {
        this(context, null);
    }

    public HeaderPortraitComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderPortraitComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.component_header_portrait, this);
        init();
    }

    @Override
    public void init() {
        super.init();
        headerPortraitImageView = (RoundRectImageView) findViewById(R.id.headerPortrait);

        // The image has its own click listener, so a tap on it sends this event instead of the
        // row's pick event below.
        headerPortraitImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RxBusEvt2.getInstance().send(RxEvents.PHOTO_HEADER_EVT.getId());
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RxBusEvt2.getInstance().send(RxEvents.PHOTO_HEADER_PICK_EVT.getId());
            }
        });
    }

    /**
     * Assigned in init during construction; the setter can swap in another view.
     */
    private RoundRectImageView headerPortraitImageView;

    public ImageView getHeaderPortraitImageView() {
        return headerPortraitImageView;
    }

    public void setHeaderPortraitImageView(RoundRectImageView headerPortraitImageView) {
        this.headerPortraitImageView = headerPortraitImageView;
    }

    public void setUrl(String url){
        // The userdenormal drawable is handed to the image view along with the URL.
        headerPortraitImageView.setUrl(url,R.drawable.userdenormal);
    }

    public String getUrl(){
        return headerPortraitImageView.getUrl();
    }
}
