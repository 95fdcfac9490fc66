/*
 * Shows an AMap 2D map in one of two modes and reports what it finds over the RxBusEvt2 event bus.
 * In picking mode (isShowLocation false), the first successful location fix centres the camera,
 * and each later camera stop moves aLocation to the map centre. Each of these triggers a reverse
 * geocode: its address becomes currentPoiItem, and a category search within 1000 m publishes
 * nearby POIs as MAP_SEARCH_POI_FINISH_EVT. In display mode, setCurrentPoiItems fits the camera to
 * a given POI list on a background thread and draws a marker per item. initMap must run after
 * onCreateView and before setIsShowLocation or setCurrentPoiItems, since those use aMap and
 * mUiSettings.
 */
package com.talrovan.robot.view.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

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
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.controller.AMapShotListenerController;
import com.talrovan.robot.view.component.MapMarkerInfoWindowComponent;
import com.talrovan.robot.view.fragment.base.BaseFragment;
import com.talrovan.robot.vo.MapLocationInfoVo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用高德地图 API
 */
public class AMapFragment extends BaseFragment implements AMapLocationListener, LocationSource, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMapLoadedListener, AMap.OnCameraChangeListener, Animation.AnimationListener, View.OnClickListener, AMap.OnMapClickListener {

    /**
     * Sphere radius in kilometres used by GetDistance, so distances come out in km.
     */
    private final double EARTH_RADIUS = 6378.137;
    // 当前位置的 POI id
    public static final String mMyPoiId = "current location " + System.currentTimeMillis();
    // 当前地图的缩放等级
    private static volatile int zoom = 16;
    // 搜索的类型, 使用所有的
    public static final String poiType = "汽车|名胜|住宅|机构|团体|服务|企业|设施|信息";
    // 搜索的范围, 单位 : 米
    private static final int searchAround = 1000;
    // 每页个数
    private static final int pageLimit = 10;

    /**
     * Its lifecycle calls (onCreate, onResume, onPause, onSaveInstanceState, onDestroy) are
     * forwarded from the fragment's own callbacks below.
     */
    private MapView mapView;

    /**
     * Fetched once from mapView in initMap; every map call in this class assumes initMap has
     * already run.
     */
    private AMap aMap;

    private UiSettings mUiSettings;
// 地图同步后, 位置地址搜索
    private GeocodeSearch geocodeSearch;

    /**
     * Display mode flag: when true, location fixes, camera stops and reverse geocoding are all
     * ignored, so the map stays where processPois put it.
     */
    private boolean isShowLocation;
// 选择 Poi 后移动地图时, 不再搜索周边
    private boolean isSelectPoi;
    /**
     * True until the first successful fix; only that fix moves the camera, and camera-stop
     * handling waits for it because aLocation is still null before then.
     */
    private boolean isFirst = true;
    /**
     * When true, map dragging is disabled in initMap and getAddress stops after the first POI list
     * has arrived.
     */
    private boolean auto;
    /**
     * The marker whose info window is open; showMarkers sets it to the first item, and marker
     * clicks replace it.
     */
    private Marker currentMarker;

    /**
     * Read only in initMap, so it must be set before initMap to take effect.
     */
    private boolean showMylocationButton = true;

    private AMapLocation aLocation;// 定位的对象
    private OnLocationChangedListener mListener;// 定位监听的事件
    private AMapLocationClient aMapManager;// 定位的客户端
// 查询参数
    private PoiSearch.Query query;
// 显示的当前地址
    private PoiItem currentPoiItem;
    /**
     * POIs handed in by setCurrentPoiItems for display mode; element 0 also becomes
     * currentPoiItem.
     */
    private List<PoiItem> currentPoiItems;

    /**
     * Nearby search results; created in onCreateView only when null, so a recreated view keeps the
     * same list.
     */
    private List<PoiItem> poiItems;
    private Disposable subscription;
    // 逆地理编码
    private GeocodeSearch.OnGeocodeSearchListener mGeoSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // Only success code 1000 builds a new currentPoiItem. On any other code, the previous
            // one is put back at the head of poiItems and an alert is shown.
            if (rCode == 1000) {// 同步成功
                if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                    final String formatAddress = result.getRegeocodeAddress().getFormatAddress();
                    // The result becomes a pseudo-POI with the fixed mMyPoiId and the formatted
                    // address as both title and snippet; the screenshot handler later reads its
                    // snippet and point.
                    currentPoiItem = new PoiItem(mMyPoiId, result.getRegeocodeQuery().getPoint(), formatAddress, formatAddress);
                    // One-shot flag from moveCamera(lat, lng, true): after a list pick, the
                    // address is refreshed, but the nearby list is not searched again and so is
                    // not replaced.
                    if (isSelectPoi) {
                        isSelectPoi = false;
                        return;
                    }
                    doSearchQuery(result.getRegeocodeAddress().getProvince());// 搜索周边
                } else {
                    Common.alert(getActivity(), R.string.no_result);
                }
            } else {
                if (currentPoiItem != null) {
                    poiItems.add(0, currentPoiItem);// 添加默认的
                }
                if (rCode == 27) {
                    Common.alert(getActivity(), R.string.error_network);
                } else if (rCode == 32) {
                    Common.alert(getActivity(), R.string.error_key);
                } else {
                    Common.alert(getActivity(), getString(R.string.error_other) + rCode);
                }
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int i) {

        }
    };
    // 周边搜索
    private PoiSearch.OnPoiSearchListener mPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            // The list is emptied before the code is checked, so a failed or stale search leaves
            // only currentPoiItem in it, added at the end.
            poiItems.clear();
            baseActivity.hideLoading();
            if (rCode == 1000) {
                if (result != null && result.getQuery() != null) {// 搜索poi的结果
                    // Results are dropped unless they belong to the latest query stored by
                    // doSearchQuery, so an older search finishing late cannot overwrite newer
                    // results.
                    if (result.getQuery().equals(query)) {// 是否是同一条
                        ArrayList<PoiItem> poiItems = result.getPois();// 取得搜索到的poiitems
                        List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();// 如果搜索关键字明显为行政区划，则返回城市列表
                        if (poiItems != null && poiItems.size() > 0) {
                            // The local list shadows the field, hence the qualified name; the
                            // field now points at the SDK's list, and that same instance is sent
                            // as the event data.
                            AMapFragment.this.poiItems = poiItems;
                            RxEvents.MAP_SEARCH_POI_FINISH_EVT.setData(AMapFragment.this.poiItems);
                            RxBusEvt2.getInstance().send(RxEvents.MAP_SEARCH_POI_FINISH_EVT);
                            // Once set, this flag is never cleared in this class, so in auto mode
                            // getAddress stops after the first list.
                            setAlreadyGetList(true);
                        } else if (suggestionCities != null && suggestionCities.size() > 0) {// 只有建议城市, 提示无结果
                            if (AMapFragment.this.isVisible()) {
                                Common.alert(getActivity(), R.string.no_result);
                            }
                        } else {// 无结果
                            if (AMapFragment.this.isVisible()) {
                                Common.alert(getActivity(), R.string.no_result);
                            }
                        }
                    }
                } else {// 无结果
                    Common.alert(getActivity(), R.string.no_result);
                }
            } else if (rCode == 27) {
                Common.alert(getActivity(), R.string.error_network);
            } else if (rCode == 32) {
                Common.alert(getActivity(), R.string.error_key);
            } else {
                Common.alert(getActivity(), getString(R.string.error_other) + rCode);
            }
            // Runs on every path, including the success path, so the list sent above also gets the
            // reverse-geocoded address at index 0.
            poiItems.add(0, currentPoiItem);// 添加默认的
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int rCode) {

        }
    };
    private ImageView locate;

    @Override
    public void onStart() {
        super.onStart();
        // Created on every start with the activity as context; getAddress relies on it, so
        // geocoding works only after onStart.
        geocodeSearch = new GeocodeSearch(baseActivity);
        geocodeSearch.setOnGeocodeSearchListener(mGeoSearchListener);// 设置回调
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_amap, container, false);
        // init subscribes to the event bus before the map view is looked up below.
        init(view);

        mapView = (MapView) view.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);

        if (poiItems == null) {
            poiItems = new ArrayList<>();
        }
        return view;
    }

    @Override
    public void init(View view) {
        super.init(view);
        // Drops the previous subscription so that inflating the view again does not deliver each
        // bus event twice.
        if (subscription != null) {
            RxBusEvt2.getInstance().un(subscription);// 取消旧的订阅
        }
        observerRxBusEvent();
    }

    public void initMap() {
        if (aMap == null) {
            // aMap and mUiSettings are fetched only once, but the style and listeners below are
            // applied again on every call.
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        // A fully transparent stroke and fill hide the accuracy circle, so only the custom icon
        // marks the position.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeWidth(0);
        myLocationStyle.myLocationType(1);// 定位类型
        aMap.setMyLocationStyle(myLocationStyle);// 设置自定义蓝点样式
        aMap.setMyLocationRotateAngle(180);// 默认定位点方向
        // Registering this fragment as the location source and enabling the layer lets the map
        // call activate and deactivate, which run the location client.
        aMap.setLocationSource(this);// 地图的定位事件
        aMap.setMyLocationEnabled(true);// false 去除定位图层, true 添加定位图层

        mUiSettings.setMyLocationButtonEnabled(isShowMylocationButton());// 设置默认定位按钮是否显示
        mUiSettings.setScaleControlsEnabled(true);// 设置地图默认的比例尺是否显示
        mUiSettings.setZoomControlsEnabled(true);// 设置地图默认缩放按钮是否显示
        mUiSettings.setScrollGesturesEnabled(!auto);

        initMapListener();// 初始化监听
    }

    private void initMapListener() {
        aMap.setOnMapLoadedListener(this);// 地图加载完成, 监听
        aMap.setOnCameraChangeListener(this);// 地图位置发生变化的监听
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnMapClickListener(this);

    }

    /**
     * Used only by processPois; it moves and zooms first and then draws markers for
     * currentPoiItems.
     */
    private void showLocation(double lat, double lng, float zoom) {
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));// 地图移动到指定的经纬度
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));// 地图缩放到指定比例

        showMarkers(currentPoiItems);// 显示标记
    }

    public void showMarkers(List<PoiItem> currentPoiItems) {
        // Reset so that the first item of this batch, not a marker from an earlier call, gets the
        // open info window.
        currentMarker = null;
        for (PoiItem poiItem : currentPoiItems) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));// 设置标记的位置
            markerOptions.title(poiItem.getTitle()).snippet(poiItem.getSnippet());// 设置此标记的标题和描述
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker)));// 设置此标记的图标
            if (currentMarker == null) {
                currentMarker = aMap.addMarker(markerOptions);// 添加地图标记对象
                // The PoiItem is stored on the marker so that getInfoWindow can read it back when
                // the window opens.
                currentMarker.setObject(poiItem);// 设置附带的数据对象
            } else {
                Marker temp = aMap.addMarker(markerOptions);
                temp.setObject(poiItem);
            }
        }
        // Stays null for an empty list, so no window is opened.
        if (currentMarker != null) {
            currentMarker.showInfoWindow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        RxBusEvt2.getInstance().un(subscription);// 取消订阅
        // Stops and releases the location client, since the map may not call deactivate itself
        // during teardown.
        deactivate();// 停止定位服务
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // In display mode, fixes are dropped entirely, so the camera is never pulled back to the
        // user.
        if (isShowLocation) {
            return;
        }
        if (aLocation != null && aLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            this.aLocation = aLocation;
            // Later successful fixes only refresh aLocation. They do not move the camera or notify
            // mListener, so the user can drag the map freely.
            if (isFirst) {
                if (mListener != null) {
                    mListener.onLocationChanged(this.aLocation);
                }
                // Cleared before the camera moves, so camera-stop callbacks from this move on are
                // handled by onCameraChangeFinish.
                isFirst = false;
                moveCamera(this.aLocation.getLatitude(), this.aLocation.getLongitude());
                // Uses the shared static zoom, which is 16 unless processPois has recalculated it.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));// 地图缩放到指定比例
                getAddress(new LatLonPoint(this.aLocation.getLatitude(), this.aLocation.getLongitude()));// 获取地址
            }
        } else {
            // Shown for every failed fix, including each one the client reports at its 5 s
            // interval.
            Common.alert(getContext(), R.string.locate_fail);
        }
    }

    public void moveCamera(double latitude, double longitude) {
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));// 地图移动到指定的经纬度
    }

    public void moveCamera(double latitude, double longitude, boolean isSelect) {
        // Passing true suppresses the nearby search for the next reverse geocode result only; see
        // the listener above.
        isSelectPoi = isSelect;
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));// 地图移动到指定的经纬度
    }

    /**
     * 自定义 Poi 信息窗
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Relies on showMarkers having attached a PoiItem; only used after setCurrentPoiItems
        // registers this adapter with poiShow true.
        PoiItem poiItem = (PoiItem) marker.getObject();
        MapMarkerInfoWindowComponent infoWindowComponent = new MapMarkerInfoWindowComponent(getActivity());
        infoWindowComponent.setPoiItem(poiItem);
        return infoWindowComponent.getView();
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is replaced on every call, but the client is created only once until
        // deactivate nulls it.
        mListener = listener;
        if (aMapManager == null) {
            // The privacy notice and consent are set before constructing the client, which may
            // throw otherwise. If it does throw, the exception is swallowed, aMapManager stays
            // null and no fixes ever arrive.
            AMapLocationClient.updatePrivacyShow(getContext(), true, true);// 开启高德地图的隐私服务说明
            AMapLocationClient.updatePrivacyAgree(getContext(), true);// 隐私是否同意
            try {
                aMapManager = new AMapLocationClient(getContext());
            } catch (Exception e) {

            }
            if (aMapManager != null) {
                aMapManager.setLocationListener(this);// 设置回调对象
            }
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置高精度定位
            // A fix every 5000 ms in high-accuracy mode.
            option.setInterval(5000);// 设置定位间隔
            if (aMapManager != null) {
                aMapManager.setLocationOption(option);
                aMapManager.startLocation();// 启动定位
            }
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (aMapManager != null) {
            aMapManager.unRegisterLocationListener(this);
            aMapManager.stopLocation();
            aMapManager.onDestroy();
        }
        // Nulled so that a later activate builds a fresh client.
        aMapManager = null;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // In display mode, or before the first fix, camera stops are ignored; otherwise the map
        // centre becomes the new picked location.
        if (isShowLocation) {
            return;
        }
        if (!isFirst) {
            aLocation.setLatitude(cameraPosition.target.latitude);
            aLocation.setLongitude(cameraPosition.target.longitude);
            if (mListener != null) {
                // Moves the location dot to the map centre, so the dot marks the spot being
                // picked.
                mListener.onLocationChanged(aLocation);
            }
            // Each camera stop starts reverse geocode, then nearby search, so a user pick
            // refreshes both address and list.
            getAddress(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (currentMarker != null) {
            currentMarker.hideInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (currentMarker != null) {
            currentMarker.hideInfoWindow();
        }
        currentMarker = marker;
        marker.showInfoWindow();
        // Returning true consumes the click, so this code alone decides which info window is
        // shown.
        return true;
    }

    public void getAddress(LatLonPoint latLonPoint) {
        if (isShowLocation) {
            return;
        }
        // In auto mode, one completed POI list stops all further lookups.
        if (auto && isAlreadyGetList()) {
            return;
        }
        // Searches within 200 m of the point, using AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 经纬度点, 200m 范围
        geocodeSearch.getFromLocationAsyn(query);
    }

    protected void doSearchQuery(String province) {
        // Empty keyword, so the search is purely by the category list, limited to the province
        // from the reverse geocode; stored in the field so the listener can reject stale results.
        query = new PoiSearch.Query("", poiType, province);
        query.setPageSize(pageLimit);// 设置每一页查询个数
        query.setPageNum(0);// 设置查询的页数

        // The query is stored before this check, so a detached fragment still replaces the
        // expected query and ignores any older result.
        if (baseActivity == null) {
            return;
        }
        PoiSearch poiSearch = new PoiSearch(baseActivity, query);
        poiSearch.setOnPoiSearchListener(mPoiSearchListener);// 设置查询后的回调
        // The circle is centred on aLocation, which after a camera stop is the map centre rather
        // than the device position.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude()), searchAround, true));// 设置圆形范围
        poiSearch.searchPOIAsyn();
    }

    /**
     * 接收消息
     */
    public void observerRxBusEvent() {
        subscription = RxBusEvt2.getInstance().toObserverable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                try {
                    RxEvents evt = Common.getEvt(o);
                    String id = Common.getEvtId(o);
                    // A screenshot request shows loading and hands the capture to
                    // AMapShotListenerController; the matching finish event arrives later on the
                    // same bus.
                    if (RxEvents.MAP_SCREEN_SHOT_EVT.getId().equals(id)) {// 地图截图
                        showLoading();
                        aMap.getMapScreenShot(new AMapShotListenerController(getActivity()));
                    } else if (RxEvents.MAP_SCREEN_SHOT_FINISH_EVT.getId().equals(id)) {
                        hideLoading();
                        // Fills the screenshot's info object with the current address and point,
                        // then forwards it as CHAT_MAP_SEND_EVT.
                        MapLocationInfoVo mapLocationInfoVo = (MapLocationInfoVo) evt.getData();
                        mapLocationInfoVo.setAddress(currentPoiItem.getSnippet());
                        mapLocationInfoVo.setLat(currentPoiItem.getLatLonPoint().getLatitude());
                        mapLocationInfoVo.setLng(currentPoiItem.getLatLonPoint().getLongitude());
                        RxEvents.CHAT_MAP_SEND_EVT.setData(mapLocationInfoVo);
                        RxBusEvt2.getInstance().send(RxEvents.CHAT_MAP_SEND_EVT);

                    }
                } catch (Exception e) {
                    // Any exception, such as a missing currentPoiItem, is printed and swallowed so
                    // the handler keeps running for later events.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断是否是 显示地址类型的
     */
    public boolean isShowLocation() {
        return isShowLocation;
    }

    /**
     * 设置位置不移动
     */
    public void setIsShowLocation(boolean isShowLocation) {
        // Needs mUiSettings, so call it after initMap; turning the mode on also hides the locate
        // button.
        this.isShowLocation = isShowLocation;
        if (isShowLocation) {// 设置无法自动移动
            mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        }
    }

    /**
     * 显示当前 POI 的地址
     */
    @Deprecated
    public void setCurrentPoiItem(final PoiItem poiItem) {
        List<PoiItem> temp = new ArrayList<>();
        temp.add(poiItem);
        setCurrentPoiItems(temp, false);
    }

    /**
     * 显示当前 POI 的地址
     */
    public void setCurrentPoiItems(final List<PoiItem> poiItems, boolean poiShow) {
        if (poiShow) {
            // Only with poiShow does the custom info window from getInfoWindow replace the default
            // one.
            aMap.setInfoWindowAdapter(this);// 设置自定义信息窗
        }
        currentPoiItems = poiItems;
        if (currentPoiItems != null && currentPoiItems.size() > 0) {
            // 获取和显示当前的位置就是聚合的第一个点
            currentPoiItem = currentPoiItems.get(0);
        }

        // In picking mode the list is only stored; the camera is fitted only in display mode.
        if (isShowLocation) {
            processPois();
        }
    }

    private void processPois() {
        showLoading();

        // The bounding-box and zoom maths runs off the UI thread, and the map is touched only
        // inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // For example, two points at (30.00, 120.00) and (30.02, 120.02) give a diagonal
                // of about 2.94 km, zoom 13, and a centre at (30.01, 120.01).
                if (currentPoiItems != null && currentPoiItems.size() > 0) {
                    double latitude = currentPoiItems.get(0).getLatLonPoint().getLatitude();
                    double latitude2 = currentPoiItems.get(0).getLatLonPoint().getLatitude();
                    double longitude = currentPoiItems.get(0).getLatLonPoint().getLongitude();
                    double longitude2 = currentPoiItems.get(0).getLatLonPoint().getLongitude();
                    for (PoiItem poi : currentPoiItems) {
                        latitude = Math.min(latitude, poi.getLatLonPoint().getLatitude());
                        latitude2 = Math.max(latitude2, poi.getLatLonPoint().getLatitude());
                        longitude = Math.min(longitude, poi.getLatLonPoint().getLongitude());
                        longitude2 = Math.max(longitude2, poi.getLatLonPoint().getLongitude());
                    }
                    double rect = GetDistance(latitude2, longitude2, latitude, longitude);// 获取矩形的对角线的长度
                    // Writes the shared static zoom, which later fixes in onLocationChanged also
                    // read; volatile makes the value written here visible to the UI thread.
                    zoom = calculateZoom(rect);// 计算这个对角线的长度计算地图的缩放级别
                    final double center_lat = (latitude + latitude2) / 2;
                    final double center_lng = (longitude + longitude2) / 2;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showLocation(center_lat, center_lng, zoom);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * 获取两点之间的距离, 单位: 公里, 保留四位小数
     */
    private double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine formula: the central angle between the two points, times the radius, gives the
        // great-circle length.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals, so 1.23456 becomes 1.2346.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    private double rad(double d) {
        return d * Math.PI / 180.0;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    /**
     * The flag is written from the POI callback and read in getAddress, so both accessors lock on
     * the fragment.
     */
    private synchronized boolean isAlreadyGetList() {
        return alreadyGetList;
    }

    private synchronized void setAlreadyGetList(boolean alreadyGetList) {
        this.alreadyGetList = alreadyGetList;
    }

    private boolean alreadyGetList;// 是否已经获取到

    private boolean isShowMylocationButton() {
        return showMylocationButton;
    }

    public void setShowMylocationButton(boolean showMylocationButton) {
        this.showMylocationButton = showMylocationButton;
    }

    /**
     * 根据距离获取地图缩放层级
     */
    private int calculateZoom(double distance) {
        // The diagonal is divided by 5 before the bands are checked. For example, 3 km becomes
        // 0.6, which falls below 1, giving zoom 13. Smaller boxes get closer zooms, from 16 down
        // to 3.
        distance = distance / 5.0;
        if (distance < 0.1) {
            return 16;
        }
        if (distance < 0.2) {
            return 15;
        }
        if (distance < 0.5) {
            return 14;
        }
        if (distance < 1) {
            return 13;
        }
        if (distance < 2) {
            return 12;
        }
        if (distance < 5) {
            return 11;
        }
        if (distance < 10) {
            return 10;
        }
        if (distance < 20) {
            return 9;
        }
        if (distance < 30) {
            return 8;
        }
        if (distance < 50) {
            return 7;
        }
        if (distance < 100) {
            return 6;
        }
        if (distance < 200) {
            return 5;
        }
        if (distance < 500) {
            return 4;
        }
        return 3;
    }
}
