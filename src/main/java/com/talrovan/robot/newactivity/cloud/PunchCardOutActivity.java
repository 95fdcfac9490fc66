/*
 * Lets a user record an out-of-office attendance check from a map screen that a fragment launches
 * for a result, passing the plan id, target ranges, time slot, clock text and optional record and
 * group ids. The activity is its own map location source and location listener: fixes from the
 * AMap location client are stored under a lock and forwarded to the map's my-location layer, and
 * the first good fix draws the ranges and zooms in. On the button, the latest fix, a required
 * remark and an optional photo are sent from a background thread: the photo is uploaded first,
 * then a field-check or a normal punch request is sent. On success a dialog sets RESULT_OK and
 * closes the screen when dismissed; on failure a failure dialog is shown and the screen stays
 * open.
 */
package com.talrovan.robot.newactivity.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.sdk.android.oss.model.OSSResult;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.talrovan.robot.R;
import com.talrovan.robot.common.aliyun.AliClient;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.EncryptUtil;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.LocationUtil;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.common.utils.notification.MyDialog;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.newactivity.ImageSelectActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.component.PunchCardDialogComponent;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The map calls activate and deactivate through LocationSource, and the location client calls
 * onLocationChanged through AMapLocationListener.
 */
public class PunchCardOutActivity extends BaseActivity implements AMap.OnMapLoadedListener, LocationSource, AMapLocationListener {

    private static final String PC_TIME = "pc_time";
    private static final String TIME_INDEX = "tindex";
    private static final String CLOCK = "clock";
    /**
     * Must equal the literal "ranges" key used when the intent is built in startForResult, or init
     * would find no ranges.
     */
    private static final String RANGES = "ranges";
    private static final String GROUPID = "groupId";
    /**
     * Zoom level applied after the first good fix and when jumping to a range.
     */
    private final int zoom = 16;
    private String ppId;
    private AMapLocationClient aMapManager;
    /**
     * Supplied by the map in activate; each good fix is passed to it so the my-location icon
     * moves.
     */
    private OnLocationChangedListener markerLocationListener;
    /**
     * Written by the location callback and read by the button handler, always through the
     * synchronized accessors below.
     */
    private AMapLocation currentLocation;
    /**
     * True until the first good fix after activation; deactivate sets it back, so the next
     * activation's first fix redraws the ranges and zooms again.
     */
    private boolean isFirst = true;
    private EditText input;
    private ImageView pic;
    private ImageView delPic;
    /**
     * Photo to attach to the punch; null means none is uploaded.
     */
    private File chosedPic;
    private TextView range;
    private TextView location;
    private Button button;
    /**
     * Range objects received as parcelables; init replaces a missing extra with an empty array, so
     * this is never null afterwards.
     */
    private Parcelable[] targetLocations;
    private Constant.PC_TIME timeState;
    private int timeIndex;
    private String clock;
    /**
     * Together with groupId, decides in punchCard whether the field-check or the normal punch
     * request is sent.
     */
    private Long recordId;
    private MapView mapView;
    private AMap aMap;
    /**
     * Null when launched through gotoPunchCard, which passes a null group id.
     */
    private Long groupId;
    /**
     * Flipped on each good fix so the address label is rewritten on every other fix.
     */
    private boolean refreshCounter = true;
    private PunchCardController httpController = new PunchCardController();

    /**
     * 打卡
     */
    public static void gotoPunchCard(PunchCardFragment2 fragment, String ppId, PunchCardController.Range[] datas, Constant.PC_TIME pctime, int timeIndex, String clock, Long recordId, int requestCode) {
        // Passing a null group id means punchCard always takes the normal punch path for this
        // entry point.
        startForResult(fragment, null, ppId, datas, pctime, timeIndex, clock, recordId, requestCode);
    }

    /**
     * 外勤
     */
    public static void gotoOutCheck(PunchCardFragment2 fragment, long groupId, String ppId, PunchCardController.Range[] datas, Constant.PC_TIME pctime, int timeIndex, String clock, Long recordId, int requestCode) {
        // The primitive group id is boxed to a non-null Long, so the field-check request is used
        // whenever recordId is also non-null.
        startForResult(fragment, groupId, ppId, datas, pctime, timeIndex, clock, recordId, requestCode);
    }

    /**
     * 从Fragment启动并等待结果
     */
    private static void startForResult(PunchCardFragment2 fragment, Long groupId, String ppId, PunchCardController.Range[] datas, Constant.PC_TIME pctime, int timeIndex, String clock, Long recordId, int requestCode) {
        FragmentActivity ctx = fragment.getActivity();
        // When LocationUtil reports GPS as off, the screen is not launched and the fragment gets
        // no result.
        if (!LocationUtil.checkGPSEnable(ctx)) {
            return;
        }
        Intent i = new Intent(ctx, PunchCardOutActivity.class);
        // Keys here must match those read in init; "ppId" and "id" are written as literals on both
        // sides.
        i.putExtra("ppId", ppId).putExtra("ranges", datas).putExtra(PC_TIME, pctime)
                .putExtra(TIME_INDEX, timeIndex).putExtra(CLOCK, clock).putExtra("id", recordId).putExtra(GROUPID, groupId);
        // Started through the fragment so the result is delivered to that fragment with this
        // requestCode.
        fragment.startActivityForResult(i, requestCode);
    }

    @Override
    protected void init() {
        // The content view is set before super.init() and before any findViewById call below.
        setContentView(R.layout.activity_punchcard_out);
        super.init();
        ppId = getIntent().getStringExtra("ppId");
        targetLocations = getIntent().getParcelableArrayExtra(RANGES);
        // An empty array lets drawPunchCardRanges and the range click handler run without null
        // checks.
        if (targetLocations == null) {
            targetLocations = new Parcelable[0];
        }
        timeState = (Constant.PC_TIME) getIntent().getSerializableExtra(PC_TIME);
        timeIndex = getIntent().getIntExtra(TIME_INDEX, 0);
        clock = getIntent().getStringExtra(CLOCK);
        // Read as Serializable so a missing or null id stays null instead of becoming a default
        // number.
        recordId = (Long) getIntent().getSerializableExtra("id");
        groupId = (Long) getIntent().getSerializableExtra(GROUPID);
        getAppHeaderComponent().setTitleText("外勤打卡");
        mapView = findViewById(R.id.map_view);
        // The MapView must receive onCreate before getMap and any drawing.
        mapView.onCreate(bundle);
        aMap = mapView.getMap();
        input = findViewById(R.id.input);
        pic = findViewById(R.id.pic);
        delPic = findViewById(R.id.delete);
        range = findViewById(R.id.range);
        location = findViewById(R.id.location);
        button = findViewById(R.id.button);
        // initMap registers this activity as the location source and turns on the my-location
        // layer, which is what leads the map to call activate.
        initMap();
        initChoosePic();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until the first fix with error code 0 has arrived.
                AMapLocation location = getCurrentLocation();
                if (location == null) {
                    ToastUtils.showToastShort(PunchCardOutActivity.this, "位置为空");
                    return;
                }
                String remark = input.getText().toString().trim();
                // The remark is trimmed first, so input made only of spaces is rejected too.
                if (TextUtils.isEmpty(remark)) {
                    ToastUtils.showToastShort(PunchCardOutActivity.this, "备注不能为空");
                    return;
                }
                LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                String address = location.getAddress();
                // chosedPic may be null, in which case punchCard skips the upload.
                punchCard(timeState, timeIndex, clock, latlng, address, remark, chosedPic);
            }
        });
    }

    private void initMap() {
        // 地图UI设置
        UiSettings mUiSettings = aMap.getUiSettings();
        // The accuracy circle is hidden by giving its stroke and fill an alpha of 0 and a zero
        // stroke width, so only the custom icon shows.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        // 设置圆形的边框颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // 设置定位蓝点精度圆圈的边框的宽度
        myLocationStyle.strokeWidth(0f);
        aMap.setMyLocationStyle(myLocationStyle);
        // 定位图片旋转角度
        aMap.setMyLocationRotateAngle(180);
        // 设置定位监听
        aMap.setLocationSource(this);
        // 是否显示定位按钮
        mUiSettings.setMyLocationButtonEnabled(true);
        // 是否可触发定位并显示定位层
        aMap.setMyLocationEnabled(true);
        // 设置是否显示比例尺
        mUiSettings.setScaleControlsEnabled(true);
        // 是否显示缩放按钮
        mUiSettings.setZoomControlsEnabled(true);
        // 地图加载完成
        aMap.setOnMapLoadedListener(this);
    }

    /**
     * Both accessors are synchronized on the activity, so the click handler reads the most recent
     * fix written by the location callback.
     */
    private synchronized void setCurrentLocation(AMapLocation location) {
        currentLocation = location;
    }

    public synchronized AMapLocation getCurrentLocation() {
        return currentLocation;
    }

    @Override
    public void onLocationChanged(final AMapLocation aMapLocation) {
        // Error code 0 marks a usable fix; a null location or any other code shows the locate_fail
        // alert, once per failed fix.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            setCurrentLocation(aMapLocation);
            if (markerLocationListener != null) {
                // Moves the map's my-location icon to the new fix.
                markerLocationListener.onLocationChanged(aMapLocation);
            }
            // Only the first good fix draws the range circles, attaches the range label's click
            // handler and zooms to 16.
            if (isFirst) {
                isFirst = false;
                drawPunchCardRanges();
                initPunchCardRangeClick();
                aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            }
            // With the 3000 ms interval set in activate, fix 1 updates the label, fix 2 is
            // skipped, fix 3 updates it, so the address refreshes about every 6 seconds.
            if (refreshCounter) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        location.setText(aMapLocation.getAddress());
                    }
                });
                refreshCounter = false;
            } else {
                refreshCounter = true;
            }
        } else {
            Common.alert(PunchCardOutActivity.this, R.string.locate_fail);
        }
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is replaced even when the client is already running, so fixes go to the
        // newest listener the map supplies.
        markerLocationListener = listener;
        // A new client is only built when none exists or the existing one has not started.
        if (aMapManager == null || !aMapManager.isStarted()) {
            // Privacy consent flags are set before the client is built; if construction throws,
            // the null checks below skip the listener, options and start.
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            try {
                aMapManager = new AMapLocationClient(this);
            } catch (Exception e) {
            }
            if (aMapManager != null) {
                aMapManager.setLocationListener(this);
            }
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            // High-accuracy mode with one fix every 3000 ms.
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(3000);
            if (aMapManager != null) {
                // 设置定位参数
                aMapManager.setLocationOption(mLocationOption);
                aMapManager.startLocation();
            }
            LocationUtil.requestDeviceLocation(this, this);
        }
    }

    @Override
    public void deactivate() {
        // Unregisters, stops and destroys the client, then clears the field so the next activate
        // builds a fresh one.
        if (aMapManager != null) {
            aMapManager.unRegisterLocationListener(this);
            aMapManager.stopLocation();
            aMapManager.onDestroy();
            aMapManager = null;
        }
        isFirst = true;
    }

    private void drawPunchCardRanges() {
        // Each parcelable is cast to Range; the circle is drawn at 80% of the range radius, so a
        // radius of 500 is shown as 400, with a marker at its centre.
        for (Parcelable target : targetLocations) {
            PunchCardController.Range range = (PunchCardController.Range) target;
            aMap.addCircle(new CircleOptions().center(range.latLng).radius(range.radius * 0.8)
                    .fillColor(Color.parseColor("#551fc9d4")).strokeColor(Color.parseColor("#ff1fc9d4"))
                    .strokeWidth(1));
            aMap.addMarker(new MarkerOptions().position(range.latLng).draggable(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mappopup_icon_whole)));
        }
    }

    private void initPunchCardRangeClick() {
        range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no ranges, tapping the label does nothing.
                if (targetLocations.length == 0) {
                    return;
                }
                // Only the first range is used: the camera centres on it, then the zoom is set
                // back to 16.
                aMap.moveCamera(CameraUpdateFactory.newLatLng(((PunchCardController.Range) targetLocations[0]).latLng));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            }
        });
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed and then the location client is stopped and released through
        // deactivate.
        super.onDestroy();
        mapView.onDestroy();
        deactivate();
    }

    private void initChoosePic() {
        // Tapping the preview opens a dialog offering camera or gallery; each choice closes the
        // dialog before checking permissions.
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MyDialog dialog = new MyDialog(PunchCardOutActivity.this, R.layout.activity_dialog_uploadimg);
                dialog.show();
                dialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        String[] perms = {Manifest.permission.CAMERA};
                        // With camera permission the camera opens at once; without it only a
                        // permission request is made here.
                        if (EasyPermissions.hasPermissions(PunchCardOutActivity.this, perms)) {
                            openPhotograph();
                        } else {
                            EasyPermissions.requestPermissions(PunchCardOutActivity.this, getString(R.string.need_phone_photo_perm), 25, perms);
                        }
                    }
                });

                dialog.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(PunchCardOutActivity.this, perms)) {
                            // The picked path comes back through the gallery case of
                            // onActivityResult.
                            ImageSelectActivity.start(PunchCardOutActivity.this, 1);
                        } else {
                            EasyPermissions.requestPermissions(PunchCardOutActivity.this, "需要你的相册读取权限", 25, perms);
                        }
                    }
                });
            }
        });

        delPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through updateChosedPic also hides the delete button and restores the
                // placeholder image.
                chosedPic = null;
                updateChosedPic(chosedPic);
            }
        });
    }

    /**
     * Single place that keeps chosedPic, the delete button's visibility and the preview image in
     * step.
     */
    private void updateChosedPic(File file) {
        this.chosedPic = file;
        if (chosedPic == null) {
            delPic.setVisibility(View.GONE);
            pic.setImageResource(R.drawable.pc_pic);
        } else {
            delPic.setVisibility(View.VISIBLE);
            // The chosen file is shown centre-cropped in the preview.
            Glide.with(this).load(chosedPic).centerCrop().into(pic);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            // 相册选图
            case 9:
                if (resultCode == 35) {
                    String[] selectedPhotos = data.getStringArrayExtra("paths");
                    // Only the first selected path is used.
                    if (selectedPhotos.length > 0) {
                        updateChosedPic(new File(selectedPhotos[0]));
                    }
                }
                break;
            // 拍照
            case 2001:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera case rebuilds the photo path from the image cache directory and
                    // TEMP_JPG_PHOTOGRAPH instead of reading it from data.
                    File f = new File(Common.getImageCacheDir(context) + "/" + TEMP_JPG_PHOTOGRAPH);
                    updateChosedPic(f);
                }
                break;
            default:
                break;
        }

    }

    private void punchCard(final Constant.PC_TIME pctime, final int ptime, final String cl, final LatLng loc, final String addr, final String desc, final File img) {
        showLoading();
        // The Android id is read here on the calling thread; everything below runs on the
        // executor.
        final String android_id = EncryptUtil.getAndroidId(this);
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                // A missing or non-numeric plan id becomes 0.
                final long planId = Common.tryParseLong(ppId, 0L);
                final long mId = Common.getUserMemId();
                String imageUrl = null;
                if (img != null) {
                    // A random UUID is prefixed to the original name to keep uploads apart, giving
                    // a name like "<uuid>photo.jpg".
                    String fileName = UUID.randomUUID().toString() + img.getName();
                    OSSResult url = AliClient.uploadSyncAttachment(img.getAbsolutePath(), fileName);
                    // A failed upload ends the punch before any request is sent.
                    if (url == null) {
                        hideLoading();
                        ToastUtils.showToastShort(PunchCardOutActivity.this, R.string.upload_pic_fail);
                        return;
                    }
                    // The public image URL is the configured attachment base followed by the same
                    // uploaded file name.
                    imageUrl = Constant.ALI_UPLOAD_ATTACHMENT_FILE_URL + fileName;
                }
                // Copied into a final local so the anonymous handler below can use it.
                final String url = imageUrl;
                OkHttpUtils2.HttpResponse responseHandler = new OkHttpUtils2.HttpResponse() {
                    @Override
                    public boolean onFailure(Request request, IOException exception) {
                        hideLoading();
                        punchCardFail(cl);
                        return true;
                    }

                    @Override
                    public void onResponseSuc(String string) throws IOException {
                        hideLoading();
                        // Success needs a parsed body whose isSuc is true; otherwise the failure
                        // dialog is shown, plus the server's info text when the body parsed.
                        ResultModel data = GsonUtils.fromJson(string, ResultModel.class);
                        if (data != null && data.isSuc()) {
                            punchCardSuccess(pctime, cl);
                        } else {
                            punchCardFail(cl);
                            if (data != null) {
                                ToastUtils.showToastShort(PunchCardOutActivity.this, data.getInfo());
                            }
                        }
                    }
                };

                // Both groupId and recordId must be non-null for the field-check request;
                // otherwise the normal punch request is sent with the slot index and Android id.
                if (groupId != null && recordId != null) {
                    httpController.outCheck(null, mId, planId, recordId, groupId, Common.getTodayDate(), cl, loc, desc, url, addr, responseHandler);
                } else {
                    httpController.punchCard(mId, planId, recordId, ptime, Common.getTodayDate(), cl, 2, loc, desc, url, addr, android_id, responseHandler);
                }
            }
        });
    }

    private void punchCardSuccess(final Constant.PC_TIME pctime, String clock) {
        // Dismissing the success dialog sets RESULT_OK and finishes, so the launching fragment
        // sees the result; the dialog type is derived from the time slot.
        PunchCardDialogComponent.getInstance().setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }).show(getFragmentManager(), pctime.toString(), Constant.PC_DIALOG.getInnerType(pctime), clock);
    }

    private void punchCardFail(String clock) {
        // Unlike success, the activity stays open after the failure dialog.
        PunchCardDialogComponent.getInstance().show(getFragmentManager(), Constant.PC_DIALOG.FAIL.toString(), Constant.PC_DIALOG.FAIL, clock);
    }

}
