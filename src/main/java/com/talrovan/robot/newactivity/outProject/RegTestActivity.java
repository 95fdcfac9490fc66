/*
 * Inflates the activity_reg_test layout as this screen's content when the activity is created, and
 * declares itself as a View click listener.
 */
package com.talrovan.robot.newactivity.outProject;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.talrovan.robot.R;

public class RegTestActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText etName,etAge,etAddr,etPhone;
    private Button btnCancel,btnSubmit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_test);
    }

    @Override
    public void onClick(View view) {

    }
}
