/*
 * A shared dialog for a chat image, with a save button and a QR-scan button. show records the
 * image URL. A tap on either button is recognised by a GestureDetector, turned into the matching
 * Rx event carrying that URL, and followed by dismissal. onTouch remembers the pressed button in
 * btnId, because the gesture callbacks do not receive the view.
 */
package com.talrovan.robot.view.component;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.view.component.base.BaseDialogFragment;

public class ImageContentDialogComponent extends BaseDialogFragment implements View.OnTouchListener,GestureDetector.OnGestureListener {

    private static  ImageContentDialogComponent chatContentDialogComponent;
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    private Dialog dialog;
    private GestureDetector gestureDetector;
    private int btnId;
    private String imgUrl;
    /**
     * Lazily creates one static instance and returns it on every later call.
     */
    public static ImageContentDialogComponent getInstance() {
        if (chatContentDialogComponent == null) {
            chatContentDialogComponent = new ImageContentDialogComponent();
        }
        return chatContentDialogComponent;
    }

    public void show(FragmentManager manager, String tag,String imgUrl) {
        // The URL is read only when a button is tapped, after this method has returned.
        chatContentDialogComponent.show(manager, tag);
        this.imgUrl = imgUrl;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.component_img_content_dialog, null);
        onListener(view);
        dialog = new Dialog(getActivity(), R.style.dialog);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Screen width minus 40dp on each side. For example, on a 1080px screen at density 3 this
        // is 1080 - 240 = 840px.
        params.width = Common.getScreenSize(getActivity()).getWidth() - Common.dip2px(getActivity(),40)*2 ;
        dialog.addContentView(view,params);
        // Created once and reused across later dialog creations.
        if(gestureDetector ==null){
            gestureDetector = new GestureDetector(getActivity(),this);
        }
        return dialog;
    }

    private void onListener(View v){

        ((Button)v.findViewById(R.id.chat_img_dialog_save))
                .setOnTouchListener(this);
        ((Button)v.findViewById(R.id.chat_img_dialog_qr))
                .setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
     this.btnId = v.getId();
      // Returning false leaves the button's normal touch handling in place while the detector
      // watches the same events.
      this.gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        switch (this.btnId){
            case R.id.chat_img_dialog_qr :{

                RxEvents.CHAT_IMAGE_QR_SCAN.setData(imgUrl);
                RxBusEvt2.getInstance().send(RxEvents.CHAT_IMAGE_QR_SCAN);
                break;
            }
            case R.id.chat_img_dialog_save:{

                RxEvents.CHAT_IMAGE_SAVE_TO_PHONE.setData(imgUrl);
                RxBusEvt2.getInstance().send(RxEvents.CHAT_IMAGE_SAVE_TO_PHONE);
                break;
            }
            default:break;
        }
        // Dismisses after any single tap, including one with an unrecognised id.
        this.dismiss();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
