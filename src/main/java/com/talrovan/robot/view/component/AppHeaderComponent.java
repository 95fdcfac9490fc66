/*
 * Draws an app header bar: a back button on the left, a title with an optional subtitle, an
 * optional right-hand action shown as text or as an icon, and a blur layer, divider and unread dot
 * beside them. The constructor inflates the layout into this view and then calls init. init caches
 * the child views and uses okText and okImage, which getTypedArray fills from XML attributes, to
 * decide whether the right action is shown. Taps go through onClick: the back button calls
 * leftCallListener if one is set and otherwise finishes the host Activity, while the right action
 * calls callback with null.
 */
package com.talrovan.robot.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.talrovan.robot.R;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;

public class AppHeaderComponent extends BaseComponentRelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private ImageButton leftView;
    private TextView rightViewText;
    private FrameLayout rightView;
    protected Callback callback;
    protected LeftCallListener leftCallListener;
    private String okText;
    private int okImage;
    private BlurringView blurringView;


    public AppHeaderComponent(Context context) {
        this(context, null);
    }

    public AppHeaderComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppHeaderComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be attached as children of this view before init runs, because init
        // finds every child by id and would get null otherwise.
        LayoutInflater.from(context).inflate(R.layout.component_app_header2, this, true);
        init();
    }

    @Override
    protected void getTypedArray(Context context, AttributeSet attrs, int defStyleAttr) {
        super.getTypedArray(context, attrs, defStyleAttr);
        TypedArray ty = context.getTheme().

                obtainStyledAttributes(attrs, R.styleable.AppHeaderComponent, defStyleAttr, 0);
        int indexCount = ty.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = ty.getIndex(i);
            // The cases are positions within R.styleable.AppHeaderComponent, so reordering that
            // styleable's attributes swaps which one sets the image and which sets the text.
            switch (index) {
                case 0:
                    // Only indexes the XML actually sets are visited, so ic_launcher is used only
                    // when this attribute is present but does not resolve to a resource.
                    okImage = ty.getResourceId(index, R.drawable.ic_launcher);
                    break;
                case 1:
                    okText = ty.getString(index);
                    break;
            }
        }
        // The TypedArray goes back to the framework here and must not be read after this line.
        ty.recycle();
    }

    /**
     * The subtitle view is looked up again on each call and stays visible once shown; there is no
     * call here that hides it again.
     */
    public void setSubTitle(String subTitle) {
        TextView viewById1 = (TextView) findViewById(R.id.app_header_component_title2);
        viewById1.setVisibility(VISIBLE);
        viewById1.setText(subTitle);
    }

    @Override
    public void init() {

        blurringView = (BlurringView) findViewById(R.id.blurring_view);

        leftView = (ImageButton) findViewById(R.id.app_header_component_left);
        leftView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.app_header_component_title);
        titleView.setText(getTitleText());

        rightView = (FrameLayout) findViewById(R.id.app_header_component_right);
        rightViewText = (TextView) findViewById(R.id.app_header_component_right_text);

        // When both are set, setOkImage runs last and blanks the text, so the icon wins: okText
        // "Save" plus an okImage shows only the icon.
        if (okImage > 0 || !TextUtils.isEmpty(okText)) {
            if (!TextUtils.isEmpty(okText)) {
                setOkText(okText);
            }
            if (okImage > 0) {
                setOkImage(okImage);
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the action's space in the layout.
            rightView.setVisibility(INVISIBLE);
        }
        rightView.setOnClickListener(this);
    }

    /**
     * Disabling the container also stops its taps from reaching onClick.
     */
    public void enableRightText(boolean b) {
        rightViewText.setEnabled(b);
        rightView.setEnabled(b);
    }


    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.app_header_component_left) {
            // Without a listener the back button closes the screen; this requires the view's
            // context to be an Activity.
            if (leftCallListener != null) {
                leftCallListener.leftback();
            } else {
                ((Activity) getContext()).finish();
            }

        } else if (i == R.id.app_header_component_right) {
            // The right action passes no data; a null callback makes the tap do nothing.
            if (callback != null)
                callback.call(null);
        }
    }

    /**
     * The argument is passed straight to setVisibility, so it takes VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftViewHidden(int hidden) {
        leftView.setVisibility(hidden);
    }

    public int getLeftViewHidden() {
        return leftView.getVisibility();
    }


    public void setLeftDrawable(int id) {
        leftView.setImageResource(id);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setLeftCallListener(LeftCallListener leftCallListener) {
        this.leftCallListener = leftCallListener;
    }

    public void setTitleView(String titleview) {
        this.titleView.setText(titleview);
    }

    public void setTitleView(int title) {
        this.titleView.setText(title);
    }

    public void setLeftView() {
        leftView.setImageResource(R.drawable.selector_webappheader_back);
    }


    public String getOkText() {
        return okText;
    }

    /**
     * rightView is null before init, so a call made then only stores the text for later. Compound
     * drawables are cleared so an icon set by setOkImage does not stay beside the text. An empty
     * string is stored but leaves the visible action unchanged.
     */
    public void setOkText(String okText) {
        this.okText = okText;
        if (rightView != null && !TextUtils.isEmpty(this.okText)) {
            rightViewText.setCompoundDrawables(null, null, null, null);
            rightViewText.setText(this.okText);
            rightView.setVisibility(VISIBLE);
        }
    }

    public int getOkImage() {
        return okImage;
    }

    /**
     * Clears any text so only the icon shows; zero or a negative id is stored but changes nothing
     * on screen.
     */
    public void setOkImage(int okImage) {
        this.okImage = okImage;
        if (rightView != null && this.okImage > 0) {
            rightViewText.setText("");
            rightViewText.setCompoundDrawablesWithIntrinsicBounds(okImage, 0, 0, 0);
            rightView.setVisibility(VISIBLE);
        }
    }

    /**
     * The base class keeps the title even when titleView is still null before init.
     */
    @Override
    public void setTitleText(String title) {
        super.setTitleText(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void finish() {
        ((Activity) getContext()).finish();
    }

    public void setOkVisible(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }


    /**
     * Redraws the blur layer, for use after the view being blurred has changed.
     */
    public void invalidBlur() {
        if (blurringView != null) blurringView.invalidate();
    }

    public void setBlurredView(View view) {
        if (blurringView != null) blurringView.setBlurredView(view);
    }

    public void enableBlur(boolean enable) {
        if (blurringView != null) blurringView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setBlurViewBg(int color) {
        blurringView.setBackgroundColor(color);
    }


    public void setDivider(boolean show) {
        findViewById(R.id.edge).setVisibility(show ? VISIBLE : INVISIBLE);
    }


    public void setRightUnread(boolean show) {
        findViewById(R.id.dot).setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitleGravityLeft() {
        titleView.setGravity(Gravity.LEFT);
    }

    public void setTitleGravityCenter() {
        titleView.setGravity(Gravity.CENTER);

    }


    /**
     * Tints the back icon by applying a color filter to the ImageButton.
     */
    public void setLeftViewTintColor(int color) {
        leftView.setColorFilter(color);
    }

    @Override
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setOkColor(int color) {
        rightViewText.setTextColor(color);
    }

    /**
     * Setting this replaces the default back behaviour of finishing the Activity.
     */
    public interface LeftCallListener {
        void leftback();
    }


}
