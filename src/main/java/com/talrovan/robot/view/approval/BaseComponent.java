/*
 * Base form-field view that edits one FormField. The constructor links the field to this view,
 * inflates the subclass layout, runs init() to bind whichever title, text and edit views the
 * layout has, then calls the subclass's restoreContent() to show the stored value. Subclasses
 * supply getLayout() and restoreContent(), and their init() overrides call super.init() first so
 * the shared views are bound before use. The FormField is the shared state: input is written back
 * into it on submit checks, on selection, and on detach, when its component link is also cleared.
 * A click posts FORM_COMPONENT_CLICK with the field on RxBusEvt2, unless hideArrow() replaces the
 * listener.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.newactivity.cloud.FormSelect;

import java.util.ArrayList;

public abstract class BaseComponent extends FrameLayout implements AbleSubmit {
    /**
     * Placeholder text for select-type fields; selectAbleSubmit treats a shown value equal to it
     * as no selection.
     */
    String PLEASE_SELECT() {
        return getContext().getString(R.string.please_select);
    }


    String PLEASE_INPUT() {
        return getContext().getString(R.string.please_input);
    }


    String PLEASE_SELECTLOC() {

        return getContext().getString(R.string.please_select_location);
    }


    /**
     * Model this view edits; its component back-reference points here until onDetachedFromWindow
     * clears it.
     */
    protected CloudOfficeController.FormField field;
    protected TextView title;
    /**
     * text and edit stay null when the inflated layout lacks R.id.text or R.id.edit, so helpers
     * either check them or are used only by components whose layout has them.
     */
    protected TextView text;
    protected EditText edit;

    public String getComponentId() {
        return field != null ? field.getId() : null;
    }

    public String getFieldKey() {
        return field != null ? field.getFieldKey() : null;
    }

    protected abstract int getLayout();

    /**
     * Order matters: field is stored before inflation because init() reads its title and require
     * flag, and restoreContent() runs last. Subclass field initializers have not run yet when
     * init() and restoreContent() are called, so subclasses create their state inside init().
     */
    public BaseComponent(Context context, CloudOfficeController.FormField formField) {
        super(context);
        formField.component = this;
        this.field = formField;
        inflate(context, getLayout(), this);
        init();
        restoreContent();
    }


    /**
     * Optional fields hide the R.id.must marker with INVISIBLE, so the row keeps its space.
     */
    private void setIsRequire(boolean require) {
        View must = findViewById(R.id.must);
        if (must != null) {
            must.setVisibility(require ? VISIBLE : INVISIBLE);
        }
    }

    protected void setRightImg(int resID) {
        View rightImg = findViewById(R.id.font_arrow_component_right_img);
        if (rightImg != null) {
            ((ImageView) rightImg).setImageResource(resID);
        }
    }

    protected boolean isNotRequire() {
        return field != null && !field.isRequire();
    }

    /**
     * Saves any typed text into the field before unlinking, so the value survives when the view is
     * rebuilt.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (edit != null && field != null) {
            field.setFieldValue(edit.getText().toString());
        }
        if (field != null) {
            field.component = null;
        }
    }

    /**
     * Empty and "0" values are skipped, so a stored "0" leaves the edit box as inflated; needs an
     * edit view.
     */
    protected void restoreEditContent() {
        if (null != field) {
            String fieldValue = field.getFieldValue();
            if (!TextUtils.isEmpty(fieldValue) && !"0".equals(fieldValue)) {
                edit.setText(field.getFieldValue());
            }
        }
    }

    protected void restoreSelectContent() {
        if (field != null) {
            setValueText(field.getFieldValue());
        }
    }

    /**
     * Required fields pass only with non-empty text; optional ones always pass. A passing check
     * also copies the text into the field, so calling it commits the value, while a failing check
     * leaves the old value.
     */
    protected boolean editAbleSubmit() {
        String str = edit.getText().toString();
        boolean able;
        if (isNotRequire()) {
            able = true;
        } else {
            able = !TextUtils.isEmpty(str);
        }
        if (able) {
            field.setFieldValue(str);
        }
        return able;
    }

    /**
     * With a text view, passes for optional fields or when the text is neither empty nor the
     * placeholder. Without one the string is empty, so only optional fields pass.
     */
    protected boolean selectAbleSubmit() {
        if (text != null) {
            String str = text.getText().toString();
            return isNotRequire() || (!(TextUtils.isEmpty(str) || PLEASE_SELECT().equals(str)));
        }
        String str = "";
        if (isNotRequire()) {
            return true;
        } else {
            return (!(TextUtils.isEmpty(str) || PLEASE_SELECT().equals(str)));
        }
    }

    /**
     * Checks the value already stored on the field rather than any view.
     */
    protected boolean richTextAbleSubmit() {
        String str = field.getFieldValue();
        return isNotRequire() || (!(TextUtils.isEmpty(str)));
    }

    protected abstract void restoreContent();

    /**
     * Subclass overrides call this first so the shared views and the title exist before their own
     * setup.
     */
    protected void init() {
        title = (TextView) findViewById(R.id.font_arrow_component_label);
        text = (TextView) findViewById(R.id.text);
        edit = (EditText) findViewById(R.id.edit);
        setTitle(field.getTitle());
        setIsRequire(field.isRequire());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RxEvents.FORM_COMPONENT_CLICK.setData(field);
                RxBusEvt2.getInstance().send(RxEvents.FORM_COMPONENT_CLICK);
            }
        });
    }

    public void setTitle(String title) {
        if (this.title != null) {
            this.title.setText(title);
        }
    }

    /**
     * Prefers the text view, falls back to the edit box, and does nothing when the layout has
     * neither.
     */
    public void setValueText(String value) {
        if (text != null) {
            text.setText(value);
        } else if (edit != null) {
            edit.setText(value);
        }
    }

    /**
     * Hook for subclasses to redraw their value from model data; empty here.
     */
    protected void showSelectContentByData() {
    }

    /**
     * For typed fields: hides the right arrow and replaces the bus click from init() with one that
     * focuses the edit box and opens the keyboard. Assumes the layout has the arrow view.
     */
    protected void hideArrow() {
        findViewById(R.id.font_arrow_component_right_img).setVisibility(INVISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit != null) {
                    edit.requestFocus();
                    KeyboardUtil.showKeyboard(edit);
                }
            }
        });
    }

    /**
     * Stores the candidates only; the shown text is not changed.
     */
    protected void showContentBySelectCandidates(ArrayList<FormSelect.String2> candidates) {
        if (field != null) {
            field.setSelectCandidates(candidates);
        }
    }

    /**
     * Joins the contents of the selected candidates with commas into both the field value and the
     * shown text; e.g. selected "A" and "C" give "A,C", and none gives an empty string.
     */
    public void setSelectCandidates(ArrayList<FormSelect.String2> candidates) {
        if (field == null) return;
        field.setSelectCandidates(candidates);
        StringBuilder builder = new StringBuilder();
        if (candidates != null) {
            ArrayList<Object> selectedCandidates = new ArrayList<>();
            for (FormSelect.String2 candidate : candidates) {
                if (candidate.isSelected()) {
                    builder.append(candidate.getContent());
                    builder.append(",");
                    selectedCandidates.add(candidate.getContent());
                }
            }
        }
        // Drops the trailing comma; an empty builder keeps length 0 and yields "".
        String substring = builder.substring(0, builder.length() > 0 ? builder.length() - 1 : 0);
        field.setFieldValue(substring);
        setValueText(substring);
    }

    /**
     * On each edit, re-runs editAbleSubmit, which also stores the text, and when it passes posts
     * an "frm.clc.upd" event carrying calcComponentId. Does nothing for a null id or a layout
     * without an edit box.
     */
    public void setCalculatorListener(final String calcComponentId) {
        if (calcComponentId == null) return;
        if (edit != null) {
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (editAbleSubmit()) {
                        RxEvents event = new RxEvents("frm.clc.upd", calcComponentId);
                        RxBusEvt2.getInstance().send(event);
                    }
                }
            });
        }
    }
}
