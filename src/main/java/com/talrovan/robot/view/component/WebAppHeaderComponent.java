/*
 * A horizontal title bar for web apps that inflates its layout into itself, with back, home, more
 * and close buttons and a title text. One listener set through setButtonOnClickListener serves all
 * four buttons, so it must tell them apart by view id.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrovan.robot.R;

/**
 * 网页应用标题栏
 */
public class WebAppHeaderComponent extends LinearLayout {
    /**
     * home and title are looked up once in the constructor; the other buttons are looked up only
     * when a listener is set.
     */
    private View home;
    private TextView title;

    public WebAppHeaderComponent(Context context) {
        this(context, null);
    }

    public WebAppHeaderComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebAppHeaderComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.component_webapp_header, this);
        home = findViewById(R.id.home);
        title = findViewById(R.id.title);
    }

    public void setButtonOnClickListener(OnClickListener l) {
        findViewById(R.id.back).setOnClickListener(l);
        findViewById(R.id.home).setOnClickListener(l);
        findViewById(R.id.more).setOnClickListener(l);
        findViewById(R.id.close).setOnClickListener(l);
    }

    /**
     * Takes one of the View visibility constants, such as VISIBLE or GONE.
     */
    public void setHomeVisibility(int visibility) {
        home.setVisibility(visibility);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Returns whatever text the title view currently holds.
     */
    public String getTitle() {
        return title.getText().toString();
    }
}
