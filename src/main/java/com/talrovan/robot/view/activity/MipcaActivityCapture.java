/*
 * Scans QR codes from camera preview frames or from an album image. Both are decoded on a
 * dedicated HandlerThread, and the result comes back to the UI thread. Frames are requested one at
 * a time: each is decoded and, if it holds no code, the next is requested. onDecoded accepts only
 * the first result, stops the preview and hands the text to handleDecode, which by default routes
 * it through qrScanResult and closes the screen. The camera opens only once the surface exists and
 * the camera permission is held.
 */
package com.talrovan.robot.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.zxing.camera.CameraManager;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newactivity.chat.AttendGroupActivity;
import com.talrovan.robot.newactivity.chat.NameCardActivity;
import com.talrovan.robot.newactivity.me.QRLoginActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatMenuWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 扫一扫: decodes QR codes from the camera preview or from an album picture, then routes the
 * text through qrScanResult. Subclasses take the text elsewhere by overriding handleDecode.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * scanType of the JSON that ShowQRActivity encodes: {"scanType":"mem","id":memId},
     * {"scanType":"grp","id":groupId}; a web login QR is {"scanType":"login","uuid":..,"url":..,"type":..}
     */
    public static final String SCAN_TYPE_MEM = "mem";
    public static final String SCAN_TYPE_GRP = "grp";
    public static final String SCAN_TYPE_LOGIN = "login";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MipcaActivityCapture.class));
    }

    /**
     * 处理扫描结果: member card → name card, group → join group, login code → QR login, link → web
     * view; any other text is shown as it is.
     */
    public static void qrScanResult(Activity activity, String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToastShort(activity, R.string.scan_fail_not_cognize);
            return;
        }
        String content = text.trim();
        // JSON text is tried first, and a known scanType routes to its screen. A missing id or
        // uuid, an unknown type or bad JSON falls through to the link or text handling below.
        if (content.startsWith("{")) {
            try {
                JSONObject jo = new JSONObject(content);
                String scanType = jo.optString("scanType");
                if (SCAN_TYPE_MEM.equals(scanType)) {
                    NameCardActivity.detailInfo(activity, jo.getString("id"));
                    return;
                } else if (SCAN_TYPE_GRP.equals(scanType)) {
                    AttendGroupActivity.start(activity, jo.getString("id"));
                    return;
                } else if (SCAN_TYPE_LOGIN.equals(scanType)) {
                    QRLoginActivity.start(activity, jo.getString("uuid"), jo.optString("url", null), jo.optString("type", null));
                    return;
                }
            } catch (JSONException e) {
                // not one of ours: shown as text below
            }
        }
        // The scheme check ignores case, but the link passed on keeps its original case. Plain
        // text is shown as the untrimmed original.
        String lower = content.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            ChatMenuWebView.startLink(activity, content, activity.getString(R.string.scan_result));
        } else {
            ChatMenuWebView.startLocal(activity, activity.getString(R.string.scan_result), text);
        }
    }

    /**
     * Decodes a QR code in the source; null when there is none.
     */
    public static Result decode(LuminanceSource source) {
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            // ReaderException covers no code found as well as checksum and format failures, and
            // all of them are reported as null.
            return null;
        }
    }

    /**
     * Decodes a QR code in the picture at uri (scaled to at most MAX_IMAGE_SIDE); null when the
     * picture can't be read or holds no code.
     */
    public static Result decodeImage(Activity activity, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, not the pixels, to pick a sample size.
            options.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample until the longer side fits. For example, with a 4000 px side:
            // 4000/1 = 4000, 4000/2 = 2000, 4000/4 = 1000, which is at most 1200, so the sample is
            // 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
                sample *= 2;
            }
            // Uses fresh options and a new stream, since the first stream was consumed and closed.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // The pixels are already copied into the array, so the bitmap can be freed before the
            // slower decode.
            bitmap.recycle();
            return decode(new RGBLuminanceSource(width, height, pixels));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The largest side, in pixels, allowed for album images after sampling.
     */
    private static final int MAX_IMAGE_SIDE = 1200;

    private SurfaceHolder surfaceHolder;
    /**
     * Whether the preview surface exists; set in surfaceCreated and cleared in surfaceDestroyed.
     */
    private boolean hasSurface;
    /**
     * Keeps onResume from asking again each time the permission screen returns.
     */
    private boolean permissionAsked;
    /**
     * Set by the first accepted result, so later frames or album results are ignored.
     */
    private boolean decoded;
    private HandlerThread decodeThread;
    private Handler decodeHandler;

    @Override
    protected void init() {
        setContentView(R.layout.activity_capture);
        super.init();
        setAppHeaderComponentTitle(R.string.scan_qr_title);
        setAppHeaderComponentOk(getString(R.string.scan_album), 0);
        callbackAppHeaderComponent(new Callback() {
            @Override
            public void call(Object o) {
                openAlbum();
            }
        });
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // Decoding runs on this thread instead of the UI thread; the thread is quit in onDestroy.
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission the camera is not opened. The permission screen is started once,
        // and when it returns this activity resumes and runs the check again.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            // asked once; without the camera the album still works
            if (!permissionAsked) {
                permissionAsked = true;
                PermissionsActivity.startActivityForResult(this, Common.RC_SCANQR, getString(R.string.permiss_title),
                        getString(R.string.scan_permiss_subtitle), Manifest.permission.CAMERA);
            }
            return;
        }
        // A surface kept from before the pause is reused; otherwise the camera opens in
        // surfaceCreated.
        if (hasSurface) {
            initCamera();
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Closes the camera on every pause; onResume reopens it.
        CameraManager.get().closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decodeThread.quit();
        super.onDestroy();
    }

    private void initCamera() {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException e) {
            ToastUtils.showToastShort(this, R.string.scan_camera_fail);
            // On failure no preview starts, but the album button still works.
            return;
        }
        CameraManager.get().startPreview();
        // Asks for one frame; onPreviewFrame asks for each following one.
        CameraManager.get().requestPreviewFrame(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Prevents a repeated surfaceCreated from opening the camera a second time while the
        // surface is still held.
        if (!hasSurface) {
            hasSurface = true;
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                initCamera();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * One NV21 frame: decoded off the main thread; without a code the next frame is asked for.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The size is read now and captured together with the frame buffer for the decode thread.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Treats the whole frame as the scan area, using the NV21 luminance plane without
                // flipping.
                final Result result = decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            onDecoded(result.getText());
                        } else {
                            // With no code found, the next frame is requested, so one decode is in
                            // flight at a time.
                            CameraManager.get().requestPreviewFrame(MipcaActivityCapture.this);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful album pick with a uri is scanned. Camera-permission results need
        // nothing here, because onResume checks again.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            scanImage(data.getData());
        }
    }

    /**
     * 识别相册图片中的二维码
     */
    private void scanImage(final Uri uri) {
        // Paired with the hideLoading in the UI runnable, which runs on both success and failure.
        showLoading();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = decodeImage(MipcaActivityCapture.this, uri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (result != null) {
                            onDecoded(result.getText());
                        } else {
                            ToastUtils.showToastShort(MipcaActivityCapture.this, R.string.scan_fail_not_cognize);
                        }
                    }
                });
            }
        });
    }

    private void onDecoded(String text) {
        // a late frame after the first result is dropped
        if (decoded || isFinishing()) {
            return;
        }
        decoded = true;
        // Ends the preview so no further frames are decoded.
        CameraManager.get().stopPreview();
        handleDecode(text);
    }

    /**
     * What the decoded text is for: here it is routed by qrScanResult.
     */
    protected void handleDecode(String text) {
        qrScanResult(this, text);
        finish();
    }
}
