/*
 * Builds a settings row from a fixed layout: a name label, an optional info label and a switch,
 * with the texts taken from XML attributes or from later setters. Switch changes go to one
 * registered listener together with this row. The info label is hidden whenever its text is empty.
 */
package com.talrovan.robot.view.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrovan.robot.R;

public class ConfigCheckLayout extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

    protected TextView configName, configInfo;
    protected String configNameStr, configInfoStr;
    protected SwitchCompat configCheck;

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

        // Attaches the inflated layout to this FrameLayout; the findViewById calls below depend on
        // that.
        LayoutInflater.from(context).inflate(R.layout.layout_material_config_check, this, true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ConfigCheckLayout);
        // Attributes are read by position in the styleable array: index 1 is the name and index 0
        // the info, so reordering the styleable swaps which text goes where.
        configNameStr = ta.getString(1);
        configInfoStr = ta.getString(0);
        ta.recycle();

        configName = (TextView) findViewById(R.id.configName);
        configName.setText(configNameStr);
        configInfo = (TextView) findViewById(R.id.configInfo);
        configInfo.setText(configInfoStr);
        // Null or empty text hides the label with GONE, so it takes no space in the row.
        if (TextUtils.isEmpty(configInfoStr)) {
            configInfo.setVisibility(GONE);
        } else {
            configInfo.setVisibility(VISIBLE);
        }
        configCheck = (SwitchCompat) findViewById(R.id.configCheck);
        configCheck.setOnCheckedChangeListener(this);
    }

    public void setConfigName(String configNameStr) {
        this.configNameStr = configNameStr;
        configName.setText(configNameStr);
    }

    public void setConfigInfo(String configInfoStr) {
        this.configInfoStr = configInfoStr;
        configInfo.setText(configInfoStr);
        if (TextUtils.isEmpty(configInfoStr)) {
            configInfo.setVisibility(GONE);
        } else {
            configInfo.setVisibility(VISIBLE);
        }
    }

    public void setConfigChecked(boolean isChecked) {
        configCheck.setChecked(isChecked);
    }

    public boolean isConfigChecked() {
        return configCheck.isChecked();
    }

    public void setCheckEnable(boolean enable) {
        // Hides the switch rather than disabling it; its checked state can still be read and set.
        configCheck.setVisibility(enable ? VISIBLE : GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs for user taps and also for setConfigChecked calls that change the state; nothing is
        // sent while no listener is set.
        if (listener != null) {
            listener.onCheckedChanged(ConfigCheckLayout.this, isChecked);
        }
    }

    OnConfigCheckChangeListener listener;

    public void setOnConfigCheckChangeListener(OnConfigCheckChangeListener listener) {
        this.listener = listener;
    }

    public interface OnConfigCheckChangeListener {
        void onCheckedChanged(ConfigCheckLayout configCheckLayout, boolean isChecked);
    }

}
