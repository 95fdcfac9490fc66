/*
 * A full-screen dialog fragment shown while a voice message is recorded by long press; its
 * appearance is driven by events on RxBusEvt2. onCreateDialog builds a transparent dialog that
 * touches outside it do not close, and caches its four views. observerRxBusEvent subscribes to the
 * bus and replaces any earlier subscription. Cancel and end events switch the dialog between the
 * "release to cancel" state and the recording state, and volume events set the level of the
 * decibel image. show and onAttach both subscribe, and onDetach unsubscribes.
 */
package com.talrovan.robot.view.component;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.view.component.base.BaseDialogFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * @description 聊天窗口-长按录音弹窗
 */

public class ChatRecordDialogComponent extends BaseDialogFragment {
    /**
     * Fragment tag passed to the manager in show.
     */
    private static final String tag = "1000";

    private ImageView decibel;
    private TextView textView;
    private ImageView microphone;
    private ImageView microphoneCancel;

    private Dialog dialog;
    private Disposable subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.component_chat_record_dialog, null);
        dialog = new Dialog(getActivity(), R.style.radioDialog);
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.addContentView(dialogView, mLayoutParams);
        dialog.setCanceledOnTouchOutside(false);
        // A color of 0 is fully transparent, so only the inflated layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        init(dialogView);
        return dialog;
    }

    private void init(View dialogView) {
        textView = dialogView.findViewById(R.id.text_view);
        microphone = dialogView.findViewById(R.id.microphone);
        decibel = dialogView.findViewById(R.id.decibel);
        microphoneCancel = dialogView.findViewById(R.id.microphone_cancel);
    }


    /**
     * Subscribes right after requesting the dialog, so events that arrive before attachment are
     * still observed. onAttach resubscribes later and replaces this subscription.
     */
    public void show(FragmentManager manager) {
        super.show(manager, tag);
        observerRxBusEvent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        observerRxBusEvent();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        RxBusEvt2.getInstance().un(subscription);
    }

    public void observerRxBusEvent() {
        // Disposing the previous subscription first keeps at most one live consumer, even though
        // both show and onAttach call this method.
        if (subscription != null) {
            RxBusEvt2.getInstance().un(subscription);
        }
        subscription = RxBusEvt2
                .getInstance()
                .toObserverable()
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) {
                        // Events are matched on their string form: an exact match for the cancel
                        // and end events, and a prefix match for volume.
                        String rxEvent = o.toString();
                        if (rxEvent.equals(RxEvents.CHAT_RECORD_CANCEL_EVT.getId())) {   //取消发送
                            cancel();
                        } else if (rxEvent.equals(RxEvents.CHAT_RECORD_END_EVT.getId())) {     //结束录音,可以发送
                            record();
                        } else {
                            if (rxEvent.startsWith(RxEvents.RECORD_VOLUME.getId())) {   //音量
                                // The text after the volume prefix is parsed as an integer; the
                                // prefix followed by "3" sets image level 3. A suffix that is not
                                // an integer makes Integer.valueOf throw NumberFormatException.
                                String decibelStr = rxEvent.replace(RxEvents.RECORD_VOLUME.getId(), "");
                                decibel.setImageLevel(Integer.valueOf(decibelStr));
                            }
                        }
                    }
                });
    }


    /**
     * dialog-结束录音-可发送
     */
    private void record() {
        // Returns to the recording look: microphone and level meter shown, cancel icon hidden,
        // normal prompt background.
        microphoneCancel.setVisibility(View.GONE);
        microphone.setVisibility(View.VISIBLE);
        decibel.setVisibility(View.VISIBLE);

        textView.setBackgroundResource(R.drawable.shape_radius_chat_microphone);
        textView.setText(R.string.chat_record_dialog_move_up);
    }

    /**
     * dialog-准备取消
     */
    private void cancel() {
        // Mirrors record(): shows the cancel icon, hides the microphone and meter, and switches to
        // the cancel prompt and background.
        microphoneCancel.setVisibility(View.VISIBLE);
        microphone.setVisibility(View.GONE);
        decibel.setVisibility(View.GONE);

        textView.setBackgroundResource(R.drawable.shape_radius_chat_microphone_cancel);
        textView.setText(R.string.chat_record_dialog_loosen);
    }

    @Override
    public void dismiss() {
        // Calls made while the fragment is not added to an activity are ignored.
        if (isAdded()) {
            super.dismiss();
        }
    }
}
