/*
 * Shows one chat image on the left or right side of a row, depending on who sent it. initView must
 * run first, because it inflates the layout and looks up both image views that every other method
 * uses. setIsOneself shows one view, clears Glide's load on the other and aligns this view to the
 * matching parent edge. setChatVo then strips the content prefix and loads a local file when one
 * exists, otherwise a remote URL. A tap opens the image pager and a long press opens the content
 * dialog, both for the current ChatVo.
 */
package com.talrovan.robot.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.view.activity.me.ImagePagerActivity;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.vo.ChatVo;

import java.io.File;

/**
 * Title:图片等资源的基类;
 */

class ChatImageViewComponent extends BaseComponentRelativeLayout {
    /**
     * The comma-separated parts of the content once its "img=" or "location=" prefix is removed.
     */
    protected String[] contentArr;
    protected GlideImageView imageView;
    protected GlideImageView imageViewRight;
    private ChatVo chatVo;
    // 是自己还是他人
    protected String isOneself = ChatEnum.CHAT_MSG_SOURCE_OTHER.getValue();
    private String imageUrl;

    public ChatImageViewComponent(Context context) {
        this(context, null);
    }

    public ChatImageViewComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    /**
     * Inflates nothing; initView does the inflation.
     */
    public ChatImageViewComponent(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.component_chat_content_image_view, this, true);
        init();
    }

    @Override
    public void init() {
        imageView = (GlideImageView) view.findViewById(R.id.image_view);
        imageViewRight = (GlideImageView) view.findViewById(R.id.image_view_right);
        onLongClickListener();
        onClickListener();
    }

    public String getIsOneself() {
        return isOneself;
    }

    /**
     * For the sender's own messages the right view is used and the view is aligned right. In
     * addRule, -1 sets a rule and 0 removes it, so the opposite alignment is cleared. This branch
     * casts without a check, so it needs a RelativeLayout parent.
     */
    public void setIsOneself(String isOneself) {
        this.isOneself = isOneself;
        if (isOneself.equals(ChatEnum.CHAT_MSG_SOURCE_ME.getValue())) {
            imageView.setVisibility(GONE);
            // Clearing the hidden view cancels its pending Glide load, so a reused row cannot
            // later show an old image there.
            Glide.clear(imageView);
            imageViewRight.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            setLayoutParams(layoutParams);
        } else {
            imageView.setVisibility(VISIBLE);
            imageViewRight.setVisibility(GONE);
            Glide.clear(imageViewRight);
            if (getLayoutParams() instanceof  RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                setLayoutParams(layoutParams);
            }
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        this.loadImage();
    }

    protected void loadImage() {
        loadImageFromStr(imageUrl);
    }

    /**
     * Any sender value other than OTHER loads into the right view, so isOneself has to be set
     * before a load.
     */
    protected void loadImageFromStr(String imageStr) {
        if (isOneself.equals(ChatEnum.CHAT_MSG_SOURCE_OTHER.getValue())) {
            imageView.layout(0, 0, 0, 0);
            imageView.setUrl(imageStr);
        } else {
            imageViewRight.layout(0, 0, 0, 0);
            imageViewRight.setUrl(imageStr);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ChatVo getChatVo() {
        return chatVo;
    }

    /**
     * The image is loaded at once into the view picked by isOneself, so setIsOneself should come
     * first. Example: content "img=a.jpg,80,60" leaves imageUrl as "a.jpg,80,60" and contentArr as
     * ["a.jpg","80","60"]. Without a local file, the remote path is the text between '=' and the
     * first comma, "a.jpg", appended to ALI_UPLOAD_CHAT_FILE_URL.
     */
    public void setChatVo(ChatVo chatVo) {
        this.chatVo = chatVo;
        String localPath = chatVo.getLocalPath();
        String content = imageUrl = chatVo.getContent();
        if (imageUrl.startsWith("img=")) {
            imageUrl = imageUrl.substring(4);
        } else if (imageUrl.startsWith("location=")) {
            imageUrl = imageUrl.substring(9);
        }
        contentArr = imageUrl.split(",");
        if (localPath != null && new File(localPath).exists()) {
            loadImageFromStr("file://" + localPath);
        } else {
            String imgUrl = content.split(",")[0].split("=")[1];
            loadImageFromStr(Constant.ALI_UPLOAD_CHAT_FILE_URL + imgUrl);
        }
    }

    public void onLongClickListener() {
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popup();
                // Returning true consumes the long press, so releasing the finger delivers no
                // click.
                return true;
            }
        });
        imageViewRight.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popup();
                return true;
            }
        });
    }

    public void onClickListener() {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePagerActivity();
            }
        });
        imageViewRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePagerActivity();
            }
        });
    }

    public void openImagePagerActivity() {
        ImagePagerActivity.showChatImages(context, chatVo);
    }


    public void popup() {
        ChatContentDialogComponent.getInstance().show(((Activity) context).getFragmentManager(), "1", chatVo);
    }

}
