/*
 * A form row showing a title on the left, an optional text on the right and an arrow. Tapping the
 * row either opens an activity or posts an Rx event, both configured through the base class. init
 * binds the views and takes the title from getTitleText.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;

/**表单里使用的带源字体和箭头的组件*/
public class FontArrowComponent extends BaseComponentRelativeLayout implements View.OnClickListener{
    private Context context;
    private TextView leftTextView;
    private TextView rightTextView;
    private ImageView rightImageView;

    public FontArrowComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // onClick starts activities with the context stored here.
        this.context = context;
    }

    public FontArrowComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.component_font_arrow, this);
        init();
    }

    @Override
    public void init() {
        leftTextView = (TextView) findViewById(R.id.font_arrow_component_label);
        leftTextView.setText(getTitleText());
        rightTextView = (TextView) findViewById(R.id.right_text);
        setOnClickListener(this);
    }

    public void setRightText(String s) {
        rightTextView.setText(s);
    }
    public void setRightTextView(int resId) {
        rightTextView.setText(resId);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onClick(View view) {
        try {
            if(getActivity() != null) {
                // getActivity holds a class name that is loaded by reflection; an activity target
                // takes precedence over the Rx event id.
                Intent intent = new Intent(context, Class.forName(this.getActivity()));
                context.startActivity(intent);
            }else if(getRxEventsId() !=null){
                RxBusEvt2.getInstance().send(getRxEventsId());
            }
        }catch (Exception e){
            Log.d("FontArrowComp err",e.getMessage());
        }
    }
}
