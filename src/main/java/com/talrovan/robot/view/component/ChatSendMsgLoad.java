/*
 * An ImageView that shows the send state of one chat message as a spinning loader, a resend
 * button, or nothing. setChatVo maps the message's success code to one of those looks and
 * remembers it in imgStatus. onClick then uses the same remembered status to decide whether a tap
 * asks the chat screen, through an Rx event, to resend the message.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.vo.ChatVo;

public class ChatSendMsgLoad extends ImageView implements View.OnClickListener{

    /**
     * The message last bound; it is the payload of the resend event.
     */
    private ChatVo chatVo;
    private RotateAnimation rotateanimation;
    /**
     * Milliseconds per full turn of the loader.
     */
    private int duration = 800;
    /**
     * Status last applied by setChatVo; it stops the same state from being reapplied and decides
     * whether onClick reacts.
     */
    private String imgStatus = "";



    public ChatSendMsgLoad(Context context) {
        this(context,null);
    }

    public ChatSendMsgLoad(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ChatSendMsgLoad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnClickListener(this);
        // 匀速旋转动画
        rotateanimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateanimation.setDuration(duration);
        rotateanimation.setInterpolator (new LinearInterpolator());
        // -1 is Animation.INFINITE, so the spin continues until clearAnimation is called in
        // hideLoading or showRetry.
        rotateanimation.setRepeatCount(-1);
    }

    @Override
    public void onClick(View view) {
        // Only the two failure statuses react to taps; while loading or after success a click does
        // nothing.
        if (imgStatus.equals(ChatEnum.CHAT_MSG_SEND_FAIL.getValue()) || imgStatus.equals(ChatEnum.CHAT_MSG_UPLOAD_FAIL.getValue())) {
            RxEvents.CHAT_RESEND_MSG_EVT.setData(chatVo);
            ChatActivity.sendChatRxEvent(getContext(), RxEvents.CHAT_RESEND_MSG_EVT);
        }
    }



    private void showSpinLoading() {
        this.setVisibility(View.VISIBLE);
        this.setImageDrawable(this.getResources().getDrawable(R.drawable.a4l) );
        this.startAnimation(rotateanimation);
    }


    private void hideLoading() {
        this.clearAnimation();
        this.setVisibility(View.GONE);
    }

    private void showRetry() {
        this.clearAnimation();
        this.setImageDrawable(getResources().getDrawable(R.drawable.btn_chat_resend));
        this.setVisibility(VISIBLE);

    }


    public void setChatVo(ChatVo chatVo) {
        this.chatVo = chatVo;

        // A null success code is treated as sent successfully.
        String success = chatVo.getSuccess() != null ? chatVo.getSuccess() : ChatEnum.CHAT_MSG_SEND_SUCCESS.getValue();


        // Skipping an unchanged status matters because showSpinLoading would otherwise restart the
        // rotation from zero on every rebind.
        if(success.equals(imgStatus)){
            return;
        }

        imgStatus = success;

        // Codes 2 and 3 spin, 0 and 4 offer retry, and 1 or any unrecognised code hides the view.
        switch (success){
            case "0":{
                this.showRetry();
                break;
            }
            case "1":{
                this.hideLoading();
                break;
            }
            case "2":{
                this.showSpinLoading();
                break;
            }
            case "3":{
                this.showSpinLoading();
                break;
            }
            case "4":{
                this.showRetry();
                break;
            }
            default:{
                this.hideLoading();
                break;
            }
        }
    }


}
