/*
 * Shows a shared contact card inside a chat message: an avatar and a name, aligned to one side of
 * the conversation. The constructors do not inflate anything, so initView must run before
 * setChatVo or setIsOneself, which use the child views init finds. A tap opens a detail screen
 * chosen by the card's id, and a long press opens the message options dialog for the whole ChatVo.
 */
package com.talrovan.robot.view.component;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.newactivity.chat.NameCardActivity;
import com.talrovan.robot.newactivity.chat.PhoneCardActivity;
import com.talrovan.robot.newactivity.cloud.CloudCardActivity;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.vo.ChatCardVo;
import com.talrovan.robot.vo.ChatVo;

public class ChatContentCardComponent extends LinearLayout {
    private ChatVo chatVo;
    private boolean isOneself;
    private ChatCardVo cardVo;
    private GlideImageView card_avatar;
    private TextView card_name;
    private LinearLayout card_view;

    public ChatContentCardComponent(Context context) {
        this(context, null);
    }

    public ChatContentCardComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No layout is inflated here; callers must call initView.
     */
    public ChatContentCardComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_chat_content_card, this, true);
        init();
    }

    public void init() {

        card_view = (LinearLayout) findViewById(R.id.card_view);
        card_avatar = (GlideImageView) findViewById(R.id.card_avatar);
        card_name = (TextView) findViewById(R.id.card_name);

        onLongClickListener();
        onClickListener();
    }

    public boolean isOneself() {
        return isOneself;
    }

    /**
     * Requires this view to already have RelativeLayout.LayoutParams, meaning it sits inside a
     * RelativeLayout. The opposite rule is cleared with 0 because a card with both
     * ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT would be stretched between both edges, for example
     * when a reused view flips sides.
     */
    public void setIsOneself(boolean oneself) {
        isOneself = oneself;
        if (isOneself) {
            findViewById(R.id.text_card_left).setVisibility(VISIBLE);
            findViewById(R.id.text_card_right).setVisibility(GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            setLayoutParams(layoutParams);
        } else {
            findViewById(R.id.text_card_left).setVisibility(GONE);
            findViewById(R.id.text_card_right).setVisibility(VISIBLE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            setLayoutParams(layoutParams);
        }
    }


    /**
     * A message without a card leaves the avatar and name as they were.
     */
    protected void loadCardContent() {
        if (cardVo == null) return;
        card_avatar.setUrl(cardVo.getAvatar());
        card_name.setText(cardVo.getName());
    }

    public ChatVo getChatVo() {
        return chatVo;
    }

    /**
     * chatVo must be non-null, since its card is read straight away.
     */
    public void setChatVo(ChatVo chatVo) {
        this.chatVo = chatVo;
        cardVo = chatVo.getCardVo();
        loadCardContent();
    }


    public void onLongClickListener() {
        card_view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popup();
                // Returning true consumes the long press, so the tap handler does not run when
                // the finger lifts.
                return true;
            }
        });
    }

    public void onClickListener() {
        card_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a missing card or empty id does nothing, cloud cards go
                // first, then the id's form picks the screen.
                if (cardVo == null) return;
                String id = cardVo.getId();
                if (TextUtils.isEmpty(id)) return;
                if (cardVo.isCloud()) {
                    // The id is parsed as a long, falling back to -1 when it is not numeric, e.g.
                    // "abc" gives -1.
                    CloudCardActivity.start(getContext(), Common.tryParseLong(id, -1L));
                    return;
                }
                // Ids beginning with "+" open the phone card screen with the whole card; any other
                // id opens the name card screen with just the id.
                if (id.startsWith("+")) {
                    PhoneCardActivity.detailInfo(getContext(), cardVo);
                } else {
                    NameCardActivity.detailInfo(getContext(), id);
                }

            }
        });
    }


    /**
     * Each long press builds a new dialog under the tag "1"; the context must be an Activity to
     * reach its FragmentManager.
     */
    public void popup() {
        ChatContentDialogComponent.getInstance().show(((Activity) getContext()).getFragmentManager(), "1", chatVo);
    }
}
