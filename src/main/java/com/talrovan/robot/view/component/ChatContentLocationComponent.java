/*
 * Shows a location message as a map image with an address text, reusing the image component it
 * extends and adding a left and a right text view. initView inflates the location layout, runs
 * init and then sets the location drawable for loading and error on both image views. Binding a
 * message or loading the image writes field 2 of the parsed content, the address, into the visible
 * side's text. Tapping either image opens ChatShowLocationActivity with the file name, address and
 * coordinates taken from the same content fields.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.view.activity.chat.ChatShowLocationActivity;
import com.talrovan.robot.vo.ChatVo;
import com.talrovan.robot.vo.MapLocationInfoVo;

/**
 * 聊天显示位置消息
 */

public class ChatContentLocationComponent extends ChatImageViewComponent {
    private TextView location, locationRight;
    private MapLocationInfoVo mapLocationInfoVo;

    public ChatContentLocationComponent(Context context) {
        this(context, null);
    }

    public ChatContentLocationComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatContentLocationComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.component_chat_content_location, this, true);
        init();

        // Looked up after init, from the inflated location layout.
        location = (TextView) view.findViewById(R.id.location);
        locationRight = (TextView) view.findViewById(R.id.location_right);

        imageView.setErrorImgRes(R.drawable.ic_chat_location_default_loading);
        imageView.setLoadingImgRes(R.drawable.ic_chat_location_default_loading);
        imageViewRight.setErrorImgRes(R.drawable.ic_chat_location_default_loading);
        imageViewRight.setLoadingImgRes(R.drawable.ic_chat_location_default_loading);
    }

    @Override
    public void setIsOneself(String isOneself) {
        super.setIsOneself(isOneself);
        // After the parent's own side switch, the address text follows the same side, and the
        // alignment rules are set again on the params.
        if (isOneself.equals(ChatEnum.CHAT_MSG_SOURCE_ME.getValue())) {
            location.setVisibility(View.GONE);
            locationRight.setVisibility(View.VISIBLE);
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            setLayoutParams(params);
        } else {
            location.setVisibility(View.VISIBLE);
            locationRight.setVisibility(View.GONE);
            // Only in this branch is the params type checked before the cast; when it does not
            // match, the alignment is left as it was.
            if (getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                setLayoutParams(params);
            }
        }
    }

    @Override
    protected void loadImage() {
        super.loadImage();
        // The address at index 2 goes to the visible side's text, so contentArr needs at least
        // three fields here.
        if (isOneself.equals(ChatEnum.CHAT_MSG_SOURCE_ME.getValue())) {
            locationRight.setText(contentArr[2]);
        } else {
            location.setText(contentArr[2]);
        }
    }

    @Override
    public void setChatVo(ChatVo vo) {
        super.setChatVo(vo);
        if (isOneself.equals(ChatEnum.CHAT_MSG_SOURCE_ME.getValue())) {
            locationRight.setText(contentArr[2]);
        } else {
            location.setText(contentArr[2]);
        }
    }

    @Override
    public void onClickListener() {
        // Taps are taken on the image views themselves and lead to the location screen.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocation();
            }
        });
        imageViewRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocation();
            }
        });
    }

    public void showLocation() {
        // Fields 0, 2, 3 and 4 give file name, address, longitude and latitude; a missing field or
        // a non-numeric coordinate throws, the stack trace is printed and no screen opens.
        try {
            // The info object is created on the first tap, then reused and overwritten on later
            // taps.
            if (mapLocationInfoVo == null)
                mapLocationInfoVo = new MapLocationInfoVo();
            mapLocationInfoVo.setFileName(contentArr[0]);
            mapLocationInfoVo.setAddress(contentArr[2]);
            mapLocationInfoVo.setLng(Double.valueOf(contentArr[3]));
            mapLocationInfoVo.setLat(Double.valueOf(contentArr[4]));
            ChatShowLocationActivity.start(context, mapLocationInfoVo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
