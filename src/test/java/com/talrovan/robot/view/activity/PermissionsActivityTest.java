/*
 * Checks the result PermissionsActivity returns for the camera permission. open starts it from a
 * blank caller through startActivityForResult with request code 25, checks that code, and builds
 * the activity from the captured intent. When CAMERA is already granted the screen finishes during
 * setup with RESULT_OK. When it is denied the screen shows its title, asks for CAMERA, and a
 * denied answer ends it with RESULT_CANCELED.
 */
package com.talrovan.robot.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.talrovan.robot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionsActivityTest {

    private PermissionsActivity open(String title) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsActivity.startActivityForResult(caller, 25, title, "subtitle", Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(25, started.requestCode);
        return Robolectric.buildActivity(PermissionsActivity.class, started.intent).setup().get();
    }

    @Test
    public void grantedPermissionReturnsOk() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionsActivity activity = open("title");
        // A granted permission ends the screen during setup, before any request is made.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void deniedPermissionReturnsCanceled() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // PaxWebChromeClient passes the resource name as text
        PermissionsActivity activity = open("@String/permiss_title");
        // A title given as "@String/permiss_title" must be shown as the text of that string
        // resource, not as the raw text.
        assertEquals(activity.getString(R.string.permiss_title),
                ((TextView) activity.findViewById(R.id.permissionTitle)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // Robolectric records the request but never answers it, so the test delivers the denial
        // itself with the recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
