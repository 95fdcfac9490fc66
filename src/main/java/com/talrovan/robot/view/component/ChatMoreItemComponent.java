/*
 * A single icon-and-label item in the chat "more" panel that turns a tap on its icon into a chat
 * event. The constructor inflates the layout, creates a GestureDetector that reports back to this
 * object, and calls init to attach the touch listener to the icon. onTouch records this
 * component's own view id and feeds the event to the detector. The detector's onSingleTapUp
 * callback maps that id to an RxEvents value and sends it through ChatActivity.sendChatRxEvent.
 * The id given to the item in its parent layout therefore decides which action it triggers.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;

/**
 * @description 聊天窗口-底部-其它功能项
 */

public class ChatMoreItemComponent extends BaseComponentRelativeLayout implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private ImageView imageView;
    private TextView textView;
    private GestureDetector gestureDetector;
    /**
     * Copy of this component's own id, set in onTouch and read in onSingleTapUp.
     */
    private int selectedItemId;

    public ChatMoreItemComponent(Context context) {
        this(context, null);
    }

    public ChatMoreItemComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMoreItemComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        view = LayoutInflater.from(context).inflate(R.layout.component_chat_more_item, this, true);

        if (null == gestureDetector) {
            gestureDetector = new GestureDetector(context, this);
        }
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void init() {
        imageView = view.findViewById(R.id.image_view);
        // The icon and label are set once, when the item is initialized.
        imageView.setBackgroundResource(getImage());
        imageView.setOnTouchListener(this);

        textView = view.findViewById(R.id.text_view);
        textView.setText(getTitleText());
    }


    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The id is stored before the event is forwarded, because onSingleTapUp runs inside
        // gestureDetector.onTouchEvent and reads it. Returning false lets the image view's own
        // touch handling run as well.
        selectedItemId = getId();
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * onDown and the remaining gesture callbacks below only satisfy the listener interface and do
     * nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Each known item id maps to exactly one event; for example, an item declared with id
        // album sends CHAT_MORE_ITEM_PHOTO_ALBUM_EVT. Any other id sends nothing.
        switch (selectedItemId) {
            case R.id.album:
                ChatActivity.sendChatRxEvent(getContext(), RxEvents.CHAT_MORE_ITEM_PHOTO_ALBUM_EVT);
                break;

            case R.id.photograph:
                ChatActivity.sendChatRxEvent(getContext(), RxEvents.CHAT_MORE_ITEM_PHOTOGRAPH_EVT);
                break;

            case R.id.location:
                ChatActivity.sendChatRxEvent(getContext(), RxEvents.CHAT_MORE_ITEM_LOCATION_EVT);
                break;

            case R.id.telephone:
                ChatActivity.sendChatRxEvent(getContext(), RxEvents.CHAT_MORE_ITEM_TELEPHONE_EVT);
                break;

            case R.id.video:
                ChatActivity.sendChatRxEvent(getContext(), RxEvents.CHAT_MORE_ITEM_CAPVID_EVT);
                break;

            case R.id.file:
                ChatActivity.sendChatRxEvent(getContext(), RxEvents.CHAT_MORE_ITEM_FILEXPR_EVT);
                break;

            default:
                break;
        }

        // The return value goes back to gestureDetector.onTouchEvent, whose result onTouch
        // ignores.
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
