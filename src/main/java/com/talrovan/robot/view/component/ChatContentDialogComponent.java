/*
 * Shows an options dialog for one chat message, always offering delete plus, depending on the
 * message type, copy (types 4 and 10) or forward (type 0). show stores the message and works out
 * its type before displaying; onCreateDialog builds the view and restores both from saved state
 * after the fragment is recreated. Every tap on an option closes the dialog.
 */
package com.talrovan.robot.view.component;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.newactivity.chat.SelectGroupMemberActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.adapter.ChatContentAdapter;
import com.talrovan.robot.view.component.base.BaseDialogFragment;
import com.talrovan.robot.vo.ChatVo;

public class ChatContentDialogComponent extends BaseDialogFragment implements View.OnClickListener {
    private int msgType;//内容类型
    private ChatVo chatVo;
    private ClipboardManager clipboardManager;


    /**
     * Returns a fresh instance on every call; nothing is shared between dialogs.
     */
    public static ChatContentDialogComponent getInstance() {
        ChatContentDialogComponent dialogFragment = new ChatContentDialogComponent();
        return dialogFragment;
    }


    public void show(FragmentManager manager, String tag, ChatVo chatVo) {
        // A null message returns without showing anything.
        if (chatVo == null) return;
        this.chatVo = chatVo;
        msgType = ChatContentAdapter.msgContentType(chatVo);
        show(manager, tag);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because a recreated fragment loses the fields that show set.
        outState.putParcelable("chatVo", chatVo);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // rebuilt by the system (after a rotation, say): the message comes back from the saved state
        if (savedInstanceState != null) {
            chatVo = savedInstanceState.getParcelable("chatVo");
            // The type is worked out again from the restored message rather than saved.
            msgType = ChatContentAdapter.msgContentType(chatVo);
        }
        //获取自定义view
        View view = getActivity().getLayoutInflater().inflate(R.layout.component_chat_content_dialog, null);
        init(view);

        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //根据屏幕宽度设置对话框的LayoutParams
        layoutParams.width = Common.getScreenSize(getActivity()).getWidth() - 2 * Common.dip2px(getActivity(), 40.0F);
        dialog.addContentView(view, layoutParams);
        return dialog;
    }

    private void init(View view) {
        TextView delete = (TextView) view.findViewById(R.id.chat_content_dialog_delete);
        delete.setOnClickListener(this);

        TextView copyAndForward = (TextView) view.findViewById(R.id.chat_content_dialog_copy);

        // Types 4 and 10 keep the layout's copy label, type 0 relabels it as forward, and every
        // other type hides it and restyles delete as the only button.
        switch (msgType) {
            case 4: //文本复制
            case 10: //文本复制
                break;
            case 0: //转发
                copyAndForward.setText(R.string.chat_content_dialog_transpond);
                break;
            default:
                copyAndForward.setVisibility(View.GONE);
                delete.setBackgroundResource(R.drawable.btn_chat_dialog_single);
                break;
        }
        // Only a visible button gets a listener, so hidden types never reach the copy branch.
        if (copyAndForward.getVisibility() == View.VISIBLE) copyAndForward.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_content_dialog_copy:
                switch (msgType) {
                    case 0: //转发
                        SelectGroupMemberActivity.sendText(getActivity(), chatVo.getContent());
                        break;
                    case 4: //文本复制
                    case 10: //文本复制
                        // The clipboard service is fetched on first copy and reused afterwards.
                        if (clipboardManager == null)
                            clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData
                                .newPlainText("data", chatVo.getContent());
                        clipboardManager.setPrimaryClip(clipData);
                        break;

                }
                break;
            case R.id.chat_content_dialog_delete:
                // The message is attached to the event before it is sent, so the receiver knows
                // which one to delete.
                RxEvents.CHAT_CONTENT_DIALOG_DELETE_EVT.setData(chatVo);
                ChatActivity.sendChatRxEvent(getActivity(), RxEvents.CHAT_CONTENT_DIALOG_DELETE_EVT);
                break;
        }

        // Runs after any option, including copy, so the dialog never stays open after a tap.
        dismiss();

    }


}
