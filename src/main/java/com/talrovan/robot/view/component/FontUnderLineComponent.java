/*
 * A form row with a title on the left and a value on the right, both kept in step with the base
 * class's title and content. When the row is tapped and isEdit is 0, it opens the activity named
 * by getActivity and passes the current title and value to it in a UserVo.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;
import com.talrovan.robot.vo.UserVo;

public class FontUnderLineComponent extends BaseComponentRelativeLayout implements View.OnClickListener{

    private TextView leftTextView;

    private TextView rightTextView;

    /**
     * 0 lets a tap navigate; any other value turns the click into a no-op.
     */
    private int isEdit = 0;


    public FontUnderLineComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.component_font_underline, this);
        init();
    }

    public FontUnderLineComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void init() {
        leftTextView = (TextView) findViewById(R.id.font_underline_component_left_text);
        leftTextView.setText(this.getTitleText());
        rightTextView = (TextView) findViewById(R.id.font_underline_component_right_text);
        rightTextView.setText(this.getContent());
        setOnClickListener(this);
    }

    @Override
    public void setContent(String content) {
        // Updates the base state first so that getContent stays consistent with the displayed
        // text.
        super.setContent(content);
        rightTextView.setText(content);
    }

    @Override
    public void setTitleText(String titleText) {
        super.setTitleText(titleText);
        leftTextView.setText(titleText);
    }

    @Override
    public void onClick(View view) {
        try {
            if(getActivity() != null && isEdit == 0) {
                Intent intent = new Intent(context, Class.forName(this.getActivity()));
                UserVo userVo = new UserVo();
                // The values are read from the views, so they reflect the latest setTitleText and
                // setContent calls.
                userVo.setLabel(leftTextView.getText().toString());
                userVo.setName(rightTextView.getText().toString());
                intent.putExtras(Common.putParcelable(userVo));
                context.startActivity(intent);
            }
        }catch (Exception e){
            // Failures such as an unknown class name are printed and the tap is ignored.
            e.printStackTrace();
        }
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }
}
