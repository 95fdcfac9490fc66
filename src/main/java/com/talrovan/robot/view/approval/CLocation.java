/*
 * Location picker line: it shows a selection prompt and a location icon, and reads an optional
 * auto flag from the field's default value, which isAuto exposes. The default is parsed only when
 * it trims to something starting with "[", and only its first object's "auto" entry is read.
 * Submission uses the base select check, and restore shows a stored location when one exists.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;
import android.text.TextUtils;

import com.talrovan.robot.R;
import com.talrovan.robot.controller.CloudOfficeController;

import org.json.JSONArray;
import org.json.JSONException;

public class CLocation extends BaseComponent{
    private boolean auto;
    public CLocation(Context context, CloudOfficeController.FormField field) {
        super(context, field);
    }

    public boolean isAuto() {
        return auto;
    }

    @Override
    protected void init() {
        super.init();
        String look=field.getFieldDefault();
        if(look!=null){
            look=look.trim();
        }
        if(!TextUtils.isEmpty(look)&&look.startsWith("[")) {
            try {
                JSONArray arr = new JSONArray(look);
                if(arr.length()>0){
                    // opt returns the raw value, and only the string "true" sets auto; any other
                    // value, a JSON boolean included, leaves it false.
                    Object autoRef=arr.getJSONObject(0).opt("auto");
                    String autoStr="true".equals(autoRef)?"true":"false";
                    if(autoStr.equals("true")){
                        auto=true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setValueText(PLEASE_SELECTLOC());
        setRightImg(R.drawable.ic_chat_location);
    }

    @Override
    public boolean ableSubmit2() {
        return selectAbleSubmit();
    }

    @Override
    protected void restoreContent() {
        if(field!=null){
            String location=field.getFieldValue();
            // Null values and values of one character or less are treated as empty, so the prompt
            // stays.
            if(location!=null&&location.length()>1){
                setValueText(location);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.component_form_line;
    }
}
