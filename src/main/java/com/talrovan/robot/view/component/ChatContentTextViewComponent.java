/*
 * Chat text bubble holding the message text, left and right notice labels, and a detail button
 * that opens the message's outside link through ChatMenuWebView. A maximum width from the XML
 * styleable attributes is applied in onMeasure, and setGotoDetail switches the bubble to full
 * width and shows the button whenever the message carries a link.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;
import com.talrovan.robot.vo.ChatVo;

public class ChatContentTextViewComponent extends LinearLayout {
    /**
     * With XML attributes this comes from styleable index 0 and defaults to Integer.MAX_VALUE;
     * without attributes it is 0. Both defaults leave the measured width uncapped.
     */
    private final int mMaxWidth;
    private TextView text;
    private TextView right;
    private TextView left;
    private View content;
    private FrameLayout gotoDetail;
    private String outUrl;

    public ChatContentTextViewComponent(Context context) {
        this(context, null);
    }

    public ChatContentTextViewComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatContentTextViewComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ChatContentTextViewComponent);
            mMaxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
            a.recycle();
        } else {
            mMaxWidth = 0;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.component_chat_content_text, this, true);
        this.text = (TextView) view.findViewById(R.id.text);
        this.gotoDetail = (FrameLayout) view.findViewById(R.id.gotoDetail);
        this.right = (TextView) view.findViewById(R.id.right_notice);
        this.left = (TextView) view.findViewById(R.id.left_notice);
        this.content = view.findViewById(R.id.content);

        // outUrl is read when the button is tapped, so the link used is the last one stored by
        // setGotoDetail.
        this.gotoDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMenuWebView.startLink(getContext(),outUrl,"");
            }
        });
    }

    public void setTextOnLongClickListener(OnLongClickListener listener) {
        this.text.setOnLongClickListener(listener);
    }

    public void setTextColor(int color) {
        this.text.setTextColor(color);
        // Links use the same colour as the text, so they don't stand out in the bubble.
        this.text.setLinkTextColor(color);
    }

    public final void setText(CharSequence text) {
        this.text.setText(text);
    }

    public TextView getTextView() {
        return this.text;
    }

    /**
     * Needs layout params to be present already, since the width is read from them. outUrl keeps
     * its old value when there is no link, but the button is hidden then.
     */
    public void setGotoDetail(ChatVo chatVo) {
        boolean gotoModel = chatVo!=null && !TextUtils.isEmpty(chatVo.getOutUrl());
        this.gotoDetail.setVisibility(gotoModel? VISIBLE: GONE);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int preWidth = layoutParams.width;
        layoutParams.width = gotoModel? ViewGroup.LayoutParams.MATCH_PARENT: ViewGroup.LayoutParams.WRAP_CONTENT;

        // setLayoutParams is called only when the width actually changes, which avoids a layout
        // pass on every rebind.
        if (layoutParams.width != preWidth) {
            setLayoutParams(layoutParams);
        }

        if (gotoModel) {
            outUrl = chatVo.getOutUrl();
        }
    }

    /**
     * A notice shows only for introduced messages, on the right for the user's own and on the left
     * otherwise; in every other case both are hidden.
     */
    public void setGNotice(boolean isIntroduced,boolean isOneself) {
        if(isIntroduced){
            this.right.setVisibility(isOneself?VISIBLE:GONE);
            this.left.setVisibility(isOneself?GONE:VISIBLE);
        }else{
            this.right.setVisibility(GONE);
            this.left.setVisibility(GONE);
        }
    }

    public void setContentBackgrounrawable(Drawable drawable){ this.content.setBackgroundDrawable(drawable);}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. a 600px maximum against a 1000px spec remeasures at 600 with the same mode; a spec
        // already at or under the cap passes through unchanged.
        if (mMaxWidth > 0 && mMaxWidth < width) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, widthMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
