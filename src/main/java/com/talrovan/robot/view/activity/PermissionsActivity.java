/*
 * Runs a permission request in its own screen and reports back through the activity result. If no
 * permissions were passed, or all are already granted, it returns RESULT_OK at once without
 * showing anything. Otherwise it shows the title and subtitle (resolving "@string/name" to a
 * resource), asks the system, and finishes with RESULT_OK only if every permission was granted.
 */
package com.talrovan.robot.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.talrovan.robot.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 权限申请: shows why (title, subtitle) and asks for the permissions; the caller gets RESULT_OK
 * when all are granted, RESULT_CANCELED otherwise.
 */
public class PermissionsActivity extends AppCompatActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SUBTITLE = "subtitle";
    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * The request code for the system prompt only; the caller's own requestCode is used for the
     * activity result.
     */
    private static final int RC_PERMISSIONS = 0;

    /**
     * title and subtitle are text, or "@string/name" of a string resource.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String title, String subtitle, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SUBTITLE, subtitle);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || EasyPermissions.hasPermissions(this, permissions)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        setContentView(R.layout.activity_permissions);
        ((TextView) findViewById(R.id.permissionTitle)).setText(text(getIntent().getStringExtra(EXTRA_TITLE)));
        ((TextView) findViewById(R.id.permissionSubtitle)).setText(text(getIntent().getStringExtra(EXTRA_SUBTITLE)));
        // after a recreation the system prompt is still open
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, RC_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the prompt is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // The caller receives this in onActivityResult under its own requestCode.
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private String text(String s) {
        // A case-insensitive check of the 8-character "@string/" prefix; for example,
        // "@String/app_name" looks up app_name.
        if (s != null && s.regionMatches(true, 0, "@string/", 0, 8)) {
            int id = getResources().getIdentifier(s.substring(8), "string", getPackageName());
            // Identifier 0 means there is no such resource, so the raw text is shown, prefix
            // included.
            if (id != 0) {
                return getString(id);
            }
        }
        return s;
    }
}
