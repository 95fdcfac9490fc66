/*
 * A ScrollView that snaps when a drag ends between the top and the point where the avatar area
 * sits under the header. It then moves to one of those two positions. onTouchEvent picks the
 * target from the scroll position and the release velocity, and computeScroll steps the Scroller
 * on each redraw.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.talrovan.robot.R;

public class AvatarScrollView extends ScrollView{

    private int avatarLayoutHeight;
    private int headerBarHeight;

    private VelocityTracker mVelocityTracker;
    private int limitHeight;
    Scroller mScoller;

    public AvatarScrollView(Context context){
        this(context , null);
    }

    public AvatarScrollView(Context context , AttributeSet attrs){
        this(context , attrs , 0);
    }

    public AvatarScrollView(Context context , AttributeSet attrs , int defStyle){
        super(context , attrs , defStyle);
        init(context , attrs);
    }

    private void init(Context context , AttributeSet attrs){
        mScoller = new Scroller(getContext());
        avatarLayoutHeight = context.getResources().getDimensionPixelSize(R.dimen.namecard_avatarlayout_height);
        headerBarHeight = getResources().getDimensionPixelSize(R.dimen.app_header_height);
        // The snap threshold is a third of the dimension resource, taken before any XML override.
        // An attribute value therefore moves the snap target but not this threshold.
        limitHeight = avatarLayoutHeight / 3;
        if (attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs , R.styleable.AvatarScrollView);
            avatarLayoutHeight = array.getDimensionPixelSize(0, avatarLayoutHeight);
            array.recycle();
        }
    }

    private void scrollToTop(){
        if (!mScoller.isFinished()){
            mScoller.abortAnimation();
        }
        // startScroll takes a delta, so the current offset is subtracted to land at 0;
        // scrollToBottom lands at avatarLayoutHeight minus headerBarHeight.
        int destY = 0 - getScrollY();
        mScoller.startScroll(getScrollX() , getScrollY() , 0 , destY , 500);
        invalidate();
    }

    private void scrollToBottom(){
        if (!mScoller.isFinished()){
            mScoller.abortAnimation();
        }
        int destY = avatarLayoutHeight - headerBarHeight - getScrollY();
        mScoller.startScroll(getScrollX() , getScrollY() , 0 , destY , 500);
        invalidate();
    }

    @Override
    public void computeScroll(){
        super.computeScroll();
        if (mScoller.computeScrollOffset()) {
            scrollTo(mScoller.getCurrX(), mScoller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL){
            VelocityTracker velocityTracker = mVelocityTracker;
            // Velocity is in pixels per millisecond, capped at 10; a negative value means the
            // finger moved up.
            velocityTracker.computeCurrentVelocity(1, 10);
            float velocityY = velocityTracker.getYVelocity();
            int currY = getScrollY();
            // At the top, or at or past the collapse point, normal ScrollView handling applies,
            // fling included.
            if (currY == 0 || currY >= (avatarLayoutHeight - headerBarHeight)){
                return super.onTouchEvent(ev);
            }
            // For example, take avatar 600 and header 150: the threshold is 200 and the collapse
            // point 450. Released at 100, an upward swipe faster than -2 snaps to 450, otherwise
            // to 0. Released at 300, only a downward swipe faster than 2 returns to 0.
            if (getScrollY() < limitHeight){
                if (velocityY < -2) {
                    scrollToBottom();
                } else {
                    scrollToTop();
                }
            } else {
                if (velocityY > 2) {
                    scrollToTop();
                } else {
                    scrollToBottom();
                }
            }
            // Consuming the release keeps ScrollView from starting its own fling over the snap.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
