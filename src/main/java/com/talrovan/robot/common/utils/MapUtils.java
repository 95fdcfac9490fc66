/*
 * Opens a place in the Baidu or AMap (Gaode) map app through intent URIs, and checks whether
 * either app is installed. One shared instance works with a static context that
 * getInstance(Context) replaces on every call. That overload must therefore run before any
 * instance method needs the context. toBaidu converts AMap coordinates to Baidu's before the Baidu
 * intent is built.
 */
package com.talrovan.robot.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class MapUtils {
    /**
     * The last context passed to getInstance(Context). The install checks and both open methods
     * use it.
     */
    private static Context context;

    private final String baidu = "com.baidu.BaiduMap";
    private final String gaode = "com.autonavi.minimap";

    public static MapUtils mapUtils;
    public static AMapLocation aLocation;

    private MapUtils() {

    }

    /**
     * 单例模式
     * @param context
     * @return
     */
    public static MapUtils getInstance(Context context) {
        if (mapUtils == null)
            mapUtils = new MapUtils();
        MapUtils.context = context;
        return mapUtils;
    }

    /**
     * Being an instance method, it can only be reached through an existing instance, and it never
     * sets the context.
     */
    public  MapUtils getInstance() {
        if (mapUtils == null)
            mapUtils = new MapUtils();
        return mapUtils;
    }

    /**
     * π·3000/180, about 52.36. It scales the sine and cosine offset terms in toBaidu.
     */
    private static final double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    /**
     * 高德地图专用坐标转为百度经纬度
     * @param llpoint
     * @return
     */
    public static LatLonPoint toBaidu(LatLonPoint llpoint) {
        // Treats (lng, lat) as a point in the plane and nudges its radius and angle by small terms
        // that depend on the coordinates. It then adds fixed offsets of 0.0065 to the longitude
        // and 0.006 to the latitude. LatLonPoint takes the latitude first.
        double x = llpoint.getLongitude(), y =llpoint.getLatitude();
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double gg_lng = z * Math.cos(theta) + 0.0065;
        double gg_lat = z * Math.sin(theta) + 0.006;
        return new LatLonPoint(gg_lat,gg_lng);
    }

    /**
     * 判断所需app是否存在
     * @param packageName
     * @return
     */
    private boolean isInstallByread(String  packageName) {
        // True when the package manager knows the package.
        try {
            // Flags 0 asks for no extra package details, since only whether NameNotFoundException
            // is thrown matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断高德地图是否存在
     * @return
     */
    public boolean isExistsGaoDe(){
        return isInstallByread(gaode);
    }

    /**
     * 判断百度地图是否存在
     * @return
     */
    public boolean isExistsBaiDu(){
        return isInstallByread(baidu);
    }

    /***
     * 打开百度地图 导航
     *
     * @param endPoint
     */
    public void openBaiDu(PoiItem endPoint) {
        try {
            // The snippet is URL-encoded as the marker content. Any failure, including having no
            // app that can handle the intent, is printed and ignored.
            LatLonPoint endPointBaidu = toBaidu(endPoint.getLatLonPoint());
            StringBuilder sBuilder = new StringBuilder();
            String baiduUriTemplate = "intent://map/marker?location=%s,%s&title=我的位置&content=%s&src=yourCompanyName|%s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
            sBuilder.append(String.format(baiduUriTemplate, endPointBaidu.getLatitude(), endPointBaidu.getLongitude(), Uri.encode(endPoint.getSnippet()), "电子人"));
            Intent intent = Intent.getIntent(sBuilder.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * 打开高德地图
     *
     * @param endPoint
     */
    public void openGaoDeMap(PoiItem endPoint) {
        try {
            StringBuilder sBuilder = new StringBuilder();
            String amapUriTemplate = "androidamap://viewMap?sourceApplication=%s&poiname=%s&lat=%s&lon=%s&dev=0";
            // The snippet fills both sourceApplication and poiname. The coordinates are passed in
            // AMap's system as they come, without conversion.
            sBuilder.append(String.format(amapUriTemplate, Uri.encode(endPoint.getSnippet()), Uri.encode(endPoint.getSnippet()), endPoint.getLatLonPoint().getLatitude(), endPoint.getLatLonPoint().getLongitude()));
            Intent intent = Intent.getIntent(sBuilder.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
