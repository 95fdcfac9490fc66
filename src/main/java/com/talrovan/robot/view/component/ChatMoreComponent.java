/*
 * Holds the "more" panel of the chat input: four item views for album, photograph, location and
 * telephone. The constructor inflates the layout and then runs init, so the lookups find the
 * inflated children. Each item handles its own taps.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.talrovan.robot.R;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;

/**
 * @description 聊天窗口-底部-其它功能 (图片,拍照)
 */

public class ChatMoreComponent extends BaseComponentRelativeLayout {
    private ChatMoreItemComponent photoAlbum;
    private ChatMoreItemComponent photograph;
    private ChatMoreItemComponent location;
    private ChatMoreItemComponent telephone;

    public ChatMoreComponent(Context context) {
        this(context, null);
    }

    public ChatMoreComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMoreComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        view = LayoutInflater.from(context).inflate(R.layout.component_chat_more, this, true);
        init();
    }


    /**
     * INVISIBLE keeps the telephone slot's space in the layout, so the remaining items do not
     * shift position.
     */
    public void setHideTelephoneShow() {
        telephone.setVisibility(INVISIBLE);
    }


    @Override
    public void init() {
        photoAlbum = view.findViewById(R.id.album); //相册
        photograph = view.findViewById(R.id.photograph);  //拍照
        location = view.findViewById(R.id.location);  //地图
        telephone = view.findViewById(R.id.telephone);  //电话
    }
}
