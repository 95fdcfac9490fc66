/*
 * Shows a shared-link message as a card with title, description and thumbnail, with separate left
 * and right cards for the other party and the user. initView inflates the layout, and init binds
 * both cards and attaches handlers. setIsOneself chooses the visible card and alignment; setChatVo
 * or setImageUrl then supplies the link data. loadLinkContent fills only the card matching
 * isOneself, so the side should be set first. A tap opens the link's URL and title in
 * ChatMenuWebView, and a long press shows the message dialog.
 */
package com.talrovan.robot.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;
import com.talrovan.robot.vo.ChatShareLinkVo;
import com.talrovan.robot.vo.ChatVo;

public class ChatContentLinkComponent extends BaseComponentRelativeLayout {

    /**
     * Which card is filled and shown; false, the default, means the left card.
     */
    private boolean isOneself;
    private LinearLayout view_left, view_right;
    private TextView title_left, title_right, desc_left, desc_right;
    private ImageView img_left, img_right;
    private ChatVo chatVo;
    /**
     * Link data shown by the cards and used by the click handlers; set by setChatVo or
     * setImageUrl.
     */
    private ChatShareLinkVo linkVo;

    public ChatContentLinkComponent(Context context) {
        this(context, null);
    }

    public ChatContentLinkComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatContentLinkComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initView() {
        // Keeps the inflated root in the inherited view field, which init uses for every lookup.
        view = LayoutInflater.from(context).inflate(R.layout.component_chat_content_link, this, true);
        init();
    }

    @Override
    public void init() {
        view_left = (LinearLayout) view.findViewById(R.id.link_view_left);
        view_right = (LinearLayout) view.findViewById(R.id.link_view_right);
        title_left = (TextView) view.findViewById(R.id.link_title_left);
        title_right = (TextView) view.findViewById(R.id.link_title_right);
        img_left = (ImageView) view.findViewById(R.id.link_img_left);
        img_right = (ImageView) view.findViewById(R.id.link_img_right);
        desc_left = (TextView) view.findViewById(R.id.link_desc_left);
        desc_right = (TextView) view.findViewById(R.id.link_desc_right);

        onLongClickListener();
        onClickListener();
    }

    public boolean isOneself() {
        return isOneself;
    }

    public void setIsOneself(boolean isOneself) {
        this.isOneself = isOneself;
        // The params cast needs the component already inside a parent using this LayoutParams
        // type; the opposite rule is cleared with 0 so only one alignment remains.
        if (isOneself) {
            view_left.setVisibility(View.GONE);
            view_right.setVisibility(View.VISIBLE);
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            setLayoutParams(params);
        } else {
            view_left.setVisibility(View.VISIBLE);
            view_right.setVisibility(View.GONE);
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            setLayoutParams(params);
        }
    }

    /**
     * Takes link data directly, without a ChatVo, and fills the current side; chatVo is left
     * unchanged, so a long press then shows whatever message was bound before.
     */
    public void setImageUrl(ChatShareLinkVo vo) {
        this.linkVo = vo;
        loadLinkContent();
    }

    protected void loadLinkContent() {
        // Only the side for isOneself is written; the other card keeps its previous text and image
        // until a later load with the side flipped.
        if (isOneself) {
            title_right.setText(linkVo.getTitle());
            desc_right.setText(linkVo.getContent());
            // The link_share drawable stands in while loading and after a failure; dontAnimate
            // shows the result without a transition, and SOURCE caches the original data on disk.
            Glide.with(context).load(linkVo.getImageUrl())
                    .placeholder(R.drawable.link_share)
                    .error(R.drawable.link_share)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(img_right);
        } else {
            title_left.setText(linkVo.getTitle());
            desc_left.setText(linkVo.getContent());
            Glide.with(context).load(linkVo.getImageUrl())
                    .placeholder(R.drawable.link_share)
                    .error(R.drawable.link_share)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(img_left);
        }
    }

    public ChatVo getChatVo() {
        return chatVo;
    }

    public void setChatVo(ChatVo vo) {
        this.chatVo = vo;
        String content = vo.getContent();
        // Skips the first five characters of the content and parses the rest as JSON into the link
        // data, which is then shown right away.
        linkVo = GsonUtils.fromJson(content.substring(5), ChatShareLinkVo.class);
        loadLinkContent();
    }

    public void onLongClickListener() {
        view_left.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popup();
                return true;
            }
        });
        view_right.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popup();
                return true;
            }
        });
    }

    public void onClickListener() {
        view_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link's URL in ChatMenuWebView with its title; both cards do the same.
                ChatMenuWebView.startLink(context, linkVo.getUrl(), linkVo.getTitle());
            }
        });
        view_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMenuWebView.startLink(context, linkVo.getUrl(), linkVo.getTitle());
            }
        });
    }

    public void popup() {
        // Casts the context to Activity, so the component must be built from an Activity; the
        // shared dialog gets tag "1" and this message.
        ChatContentDialogComponent.getInstance().show(((Activity) context).getFragmentManager(), "1", chatVo);
    }
}
