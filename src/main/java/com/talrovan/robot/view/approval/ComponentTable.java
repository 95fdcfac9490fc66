/*
 * Form line that stands for a sub-table. A click sends FORM_TABLE_CLICK, carrying the table id and
 * title, on RxBusEvt2. ableSubmit2 checks the child fields given through setChildFields, and
 * toggles the must marker to match the result.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.controller.CloudOfficeController;

import java.util.List;

public class ComponentTable extends FrameLayout implements AbleSubmit {
    private TextView title;
    private TextView text;
    private int tableId;
    private List<CloudOfficeController.FormField> childFields;
    public void setChildFields(List<CloudOfficeController.FormField> invoiceFields) {
        this.childFields = invoiceFields;
    }
    public int getTableId(){
        return tableId;
    }

    /**
     * Order matters here: the layout is inflated before init looks up its views, and setTitle runs
     * after init so that title is already found.
     */
    public ComponentTable(Context context,int tableId,String title) {
        super(context);
        this.tableId=tableId;
        inflate(context, getLayout(), this);
        init();
        setTitle(title);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same event object is reused for every click, so its data and content are
                // overwritten just before each send.
                RxEvents.FORM_TABLE_CLICK.setData(tableId);
                RxEvents.FORM_TABLE_CLICK.setContent(title);
                RxBusEvt2.getInstance().send(RxEvents.FORM_TABLE_CLICK);
            }
        });
    }

    private boolean ableSubmit(){
        // With no child fields set, the table counts as submittable.
        if(childFields!=null){
            for(CloudOfficeController.FormField current:childFields){
                // A null entry blocks submission, and so does a required field whose value is
                // null, empty or "0"; for example, a required field with "0" blocks, while an
                // optional field with "" passes.
                if((current==null||(current.isRequire()&&!notDefaultValue(current.getFieldValue())))){
                    return false;
                }
            }
        }
         return true;
    }
    @Override
    public boolean ableSubmit2() {
        boolean ableSubmit=ableSubmit();
        View mustTag=findViewById(R.id.must);
        if(mustTag!=null) {
            // The marker is visible only while submission is blocked.
            mustTag.setVisibility(ableSubmit ? INVISIBLE : VISIBLE);
        }
        return ableSubmit;
    }


    /**
     * Null, empty and "0" all count as unset values.
     */
    private static boolean notDefaultValue(String value){
        return !TextUtils.isEmpty(value)&&!"0".equals(value);
    }

    private void init(){
        title =findViewById(R.id.font_arrow_component_label);
        text =findViewById(R.id.text);
    }

    private void setTitle(String str){
        if(title !=null){
            title.setText(str);
        }
    }

    int getLayout(){
        return R.layout.component_form_line;
    }
}
