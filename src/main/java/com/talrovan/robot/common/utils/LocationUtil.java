/*
 * Gets the device location from the AMap location client, with Android's GPS provider as a
 * fallback, and announces the first fix. Both sources report to the same inner listener. It keeps
 * the latest successful fix in location, counts down an optional latch, and sends one local
 * "ntf.gps" broadcast until restart clears the ready flag. Callers construct the object, which
 * builds the client, then call start, and later stop or destroy. The static helpers check whether
 * GPS is on, test points against circular ranges in metres, and convert Baidu coordinates.
 */
package com.talrovan.robot.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.talrovan.robot.R;
import com.talrovan.robot.controller.PunchCardController;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class LocationUtil {
    /**
     * Null when the AMap client could not be built, which is why every use checks it first.
     */
    private AMapLocationClient mAMapLocationManager;
    private boolean ready;
    /**
     * Milliseconds between updates in continuous mode; not used when once is set.
     */
    private long interval;
    private boolean once;
    private AMapLocation location;
    /**
     * Counted down on each successful fix. It is only stored in once mode.
     */
    private CountDownLatch singal;
    private AMap aMap;
    private Context context;
    /**
     * The pending single GPS request, or null when none is waiting.
     */
    private LocationListener gpsListener;

    public LocationUtil(Context context) {
        // Defaults to continuous updates every 5000 ms.
        this(context, 5000);
    }

    public LocationUtil(Context context, long interval) {
        this(context, interval, false);
    }

    public LocationUtil(Context context, long interval, boolean once) {
        this.context = context;
        this.once = once;
        this.interval = interval;

        initAMap();
    }

    /**
     * Returns this for chaining. In continuous mode the latch is not kept, so a caller waiting on
     * it is never released by this object.
     */
    public LocationUtil setSingalOnce(CountDownLatch singal) {
        if (once) {
            this.singal = singal;
        }
        return this;
    }

    /**
     * Sets AMap's privacy flags before creating the client, then configures it. In once mode it
     * asks for a single latest fix, otherwise for repeating fixes at interval, in high-accuracy
     * mode either way. A failure to build the client is swallowed and leaves mAMapLocationManager
     * null. Each call makes a new AMap listener, so restart unhooks the old one through destroy
     * first.
     */
    private void initAMap() {
        aMap = new AMap();
        // 隐私合规检查
        AMapLocationClient.updatePrivacyShow(context,true,true);
        AMapLocationClient.updatePrivacyAgree(context,true);
        // 初始化定位
        try {
            mAMapLocationManager = new AMapLocationClient(context);
        } catch (Exception e) {
        }
        // 初始化定位参数
        AMapLocationClientOption aMapLocationClientOption=new AMapLocationClientOption();
        if (once) {
            aMapLocationClientOption.setOnceLocation(true);
            aMapLocationClientOption.setOnceLocationLatest(true);
        } else {
            aMapLocationClientOption.setInterval(interval);
        }
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位参数
        if (mAMapLocationManager != null) {
            mAMapLocationManager.setLocationOption(aMapLocationClientOption);
            // 设置定位监听
            mAMapLocationManager.setLocationListener(aMap);
        }
    }

    /**
     * Pauses both sources but keeps the client, so start can be called again. destroy is what
     * releases the client.
     */
    public void stop() {
        removeGpsRequest();
        if (mAMapLocationManager != null) {
            mAMapLocationManager.stopLocation();
        }
    }

    /**
     * Clears gpsListener after unregistering it, so repeated calls do nothing.
     */
    private void removeGpsRequest() {
        if (gpsListener != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(gpsListener);
            }
            gpsListener = null;
        }
    }

    public void destroy() {
        removeGpsRequest();
        if (mAMapLocationManager != null) {
            mAMapLocationManager.unRegisterLocationListener(aMap);
            mAMapLocationManager.stopLocation();
            mAMapLocationManager.onDestroy();
            mAMapLocationManager = null;
        }
    }

    public AMapLocation location() {
        return location;
    }

    class AMap implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A fix with a non-zero error code is ignored, and the previous location stays in
            // place.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    location = aMapLocation;
                    if (singal != null) {
                        singal.countDown();
                    }
                    notifyGPSReady();
                }
            }
        }
    }

    /**
     * The flag is tested and set under the lock, so only the first fix after construction or
     * restart sends the broadcast. Later fixes only update location.
     */
    private void notifyGPSReady() {
        synchronized (this) {
            if (ready) {
                return;
            } else {
                ready = true;
            }
        }

        // The intent is limited to this app's package and sent through LocalBroadcastManager, so
        // only receivers registered in this process get it.
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(new Intent().setPackage(context.getPackageName()).setAction("ntf.gps"));
    }

    /**
     * Starts AMap, then replaces any pending GPS request with a new one. If the GPS provider
     * already has a last known fix, it is delivered at once through aMap, before start returns.
     */
    public void start() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.startLocation();
        }
        removeGpsRequest();
        gpsListener = requestGpsFix(context, aMap);
    }

    /**
     * Clears ready so that the next fix is broadcast again. In continuous mode the client is
     * destroyed and rebuilt with the current settings, while in once mode the same client simply
     * starts again.
     */
    public void restart() {
        synchronized (this) {
            synchronized (this) {
                ready = false;
            }
            if (!once) {
                destroy();
                initAMap();
            }
            if (mAMapLocationManager != null) {
                mAMapLocationManager.startLocation();
            }
        }
        removeGpsRequest();
        gpsListener = requestGpsFix(context, aMap);
    }

    /**
     * Android's own location service as well, where the AMap client gets no fix (its servers
     * can't be reached): the device's last or next GPS fix in AMap's coordinates, with the
     * address from the device's geocoder.
     */
    public static void requestDeviceLocation(final Context context, final AMapLocationListener listener) {
        // The listener returned for a pending request is not kept here, so this request is not
        // removed by any instance's stop or destroy.
        requestGpsFix(context, listener);
    }

    /**
     * Returns null when the provider is off, when a last known GPS fix was delivered at once, or
     * when location permission is missing (SecurityException). Otherwise it registers a one-shot
     * listener on the main looper and returns it so the caller can cancel it.
     */
    private static LocationListener requestGpsFix(final Context context, final AMapLocationListener listener) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) return null;
        try {
            Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                listener.onLocationChanged(toAMapLocation(context, last));
                return null;
            }
            LocationListener gps = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(toAMapLocation(context, location));
                }
            };
            lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, gps, Looper.getMainLooper());
            return gps;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static AMapLocation toAMapLocation(Context context, Location location) {
        // Converts the raw GPS coordinates into AMap's system, while the geocoder lookup below
        // still uses the raw ones. An exception at any step is printed and leaves the result
        // partly filled. If conversion fails the raw coordinates stay, and if geocoding fails
        // there is no city or address.
        AMapLocation aMapLocation = new AMapLocation(location);
        try {
            DPoint p = new com.amap.api.location.CoordinateConverter(context).from(com.amap.api.location.CoordinateConverter.CoordType.GPS)
                    .coord(new DPoint(location.getLatitude(), location.getLongitude())).convert();
            aMapLocation.setLatitude(p.getLatitude());
            aMapLocation.setLongitude(p.getLongitude());
            List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Only the first match is used: its locality becomes the city, its sub-locality the
            // district, and its first address line the address.
            if (found != null && !found.isEmpty()) {
                aMapLocation.setCity(found.get(0).getLocality());
                aMapLocation.setDistrict(found.get(0).getSubLocality());
                aMapLocation.setAddress(found.get(0).getAddressLine(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aMapLocation;
    }

    /**
     * 判断GPS是否开启，未开启时弹窗提示
     * @param context
     * @return true 表示开启
     */
    public static boolean checkGPSEnable(Context context) {
        // A null context returns false without a dialog. Otherwise the dialog is shown whenever
        // the manager is missing or GPS is off.
        if (context == null) return false;

        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gps) {
                return true;
            }
        }
        buildAlertMessageNoGps(context);
        return false;
    }

    /**
     * The dialog cannot be dismissed by the back key or an outside touch. The positive button
     * opens the system location settings, and the negative one only closes the dialog.
     */
    private static void buildAlertMessageNoGps(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.gps_need_enable)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                context.startActivity(new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * 判断某一点是否在距离中心点一定半径的圆内
     *
     * @param curPoint
     * @param centerPoint
     * @param range
     * @return
     */
    public static boolean checkPointInCircle(LatLng curPoint, LatLng centerPoint, double range) {
        // The edge counts as inside: a point exactly 200 m away with range 200 returns true.
        double distance = getDistance(curPoint, centerPoint);
        return distance <= range;
    }

    /**
     * 判断当前位置是否在范围内
     *
     * @param curPoint
     * @param ranges
     * @return
     */
    public static boolean checkPointInCircles(LatLng curPoint, PunchCardController.Range[] ranges) {
        // Stops at the first range that contains the point, and an empty array gives false. Each
        // radius is compared in metres.
        for (int i = 0; i < ranges.length; i++) {
            PunchCardController.Range range = ranges[i];
            if (checkPointInCircle(curPoint, range.latLng, range.radius)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取两点之间的距离 单位米
     * @param p1
     * @param p2
     * @return
     */
    public static double getDistance(LatLng p1, LatLng p2) {
        // Straight-line distance in metres, as computed by AMapUtils.
        return AMapUtils.calculateLineDistance(p1, p2);
    }

    /**
     * Converts a point given in Baidu's coordinate system into AMap's, so it can be measured
     * against AMap fixes with getDistance.
     */
    public static LatLng baiduToAMap(LatLng sourceLatLng) {
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.BAIDU);
        converter.coord(sourceLatLng);
        return converter.convert();
    }
}
