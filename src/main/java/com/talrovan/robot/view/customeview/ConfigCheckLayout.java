/*
 * A settings row that inflates a layout holding a name label and a switch, with the label set from
 * a styled attribute or setConfigName. Switch changes reach onCheckedChanged, which passes them
 * with this layout to the registered OnConfigCheckChangeListener. initConfigChecked sets the state
 * without that notification, while setConfigChecked lets it through.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrovan.robot.R;

/**
 * 配置列表项View
 */

public class ConfigCheckLayout extends FrameLayout implements CompoundButton.OnCheckedChangeListener {
    protected TextView configName;
    protected SwitchCompat configCheck;

    protected String configNameStr;
    public ConfigCheckLayout(Context context) {
        this(context, null);
    }

    public ConfigCheckLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigCheckLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflated into this view with attachToRoot true, so the findViewById calls below find the
        // label and switch among its children.
        LayoutInflater.from(context).inflate(R.layout.layout_config_check, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConfigCheckLayout);
        // Styled attribute index 1 holds the row name; a missing attribute leaves the label empty.
        configNameStr = typedArray.getString(1);
        typedArray.recycle();
        configName = (TextView) findViewById(R.id.configName);
        configName.setText(configNameStr);
        configCheck = (SwitchCompat) findViewById(R.id.configCheck);
        configCheck.setOnCheckedChangeListener(this);
    }

    public void setConfigName(String configName) {
        this.configNameStr = configName;
        this.configName.setText(configName);
    }

    /**
     * The listener is notified if the switch state actually changes.
     */
    public void setConfigChecked(boolean configChecked) {
        this.configCheck.setChecked(configChecked);
    }

    public void initConfigChecked(boolean configChecked) {
        // The listener is detached during setChecked and restored afterwards, so setting the
        // initial state reports nothing.
        OnConfigCheckChangeListener temp = listener;
        listener = null;
        this.configCheck.setChecked(configChecked);
        listener = temp;
    }

    public boolean isConfigChecked() {
        return this.configCheck.isChecked();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(listener != null){
            listener.onCheckedChanged(this, b);
        }
    }

    /**
     * Null means switch changes are not reported.
     */
    OnConfigCheckChangeListener listener;
    public void setOnConfigCheckChangeListener(OnConfigCheckChangeListener listener){
        this.listener = listener;
    }

    public interface OnConfigCheckChangeListener{
        void onCheckedChanged(ConfigCheckLayout layout, boolean isChecked);
    }
}
