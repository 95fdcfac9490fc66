/*
 * Fetches a page of gateways from a remote query and shows them on an AMap 2D map, first as
 * clustered category markers and then, after a tap, as single gateway markers with a detail info
 * window. A search posts filter parameters and converts each row's Baidu coordinates.
 * calcInitState then clusters nearby gateways with a union-find over a pairwise distance matrix,
 * building one category per cluster and status bit plus one covering all. showAllCategories and
 * showAllGateways draw those two levels, while ableFinish steps back through info window, gateway
 * level and camera reset before the activity may close. A searchId counter shared by every async
 * step drops results and markers from superseded searches.
 */
package com.talrovan.robot.view.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.type.TypeReference;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.component.WebAppHeaderComponent;
import com.talrovan.robot.vo.PageInfoListResult;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GatewayMapActivity extends BaseActivity implements View.OnClickListener, AMap.InfoWindowAdapter {

    /**
     * Bit flags combined by GateWay.getType; each category carries exactly one of them, and the
     * bit position (0 to 4) is also the per-type slot index used by type2Index and by the cluster
     * table in calcInitState.
     */
    private static final int TYPE_ALL = 1;
    private static final int TYPE_WEB = 2;
    private static final int TYPE_ONLINE = 4;
    private static final int TYPE_OFFLINE = 8;
    private static final int TYPE_ALARM = 16;

    /**
     * Equatorial radius in kilometres, so calcDistance returns kilometres.
     */
    private static final double EARTH_RADIUS = 6378.137;
    /**
     * Number of type bits: the stride of the cluster table and the size of each gateway's
     * MarkerOptions cache.
     */
    private static final int TYPE_NUM = 5;
    /**
     * Indexed by zoom level: entry z is one fifth of the span, in km, that fits zoom z.
     * calculateZoom scans from index 2 and zoom2Distance clamps to 2 or more, so the leading
     * MAX_VALUE entries act as bounds.
     */
    private static final double distances[] = new double[]{Double.MAX_VALUE, Double.MAX_VALUE, 1000, 500, 200, 100, 50, 30, 20, 10, 5, 2, 1, .5, .2, .1};

    private MapView map;
    private AMap aMap;
    private WebAppHeaderComponent webappHeader;
    private TextView search;
    private EditText input;
    private LayoutInflater inflater;

    /**
     * Starting camera at zoom 4, applied in initMap before any result arrives.
     */
    private final CameraUpdate china = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(4).target(new LatLng(28.42, 104.21)).build());
    private InitCategory currentCategory;
    private GateWay currentGateway;
    private Marker currentGatewayMarker;
    private InitState currentState;
    /**
     * Incremented on each request; async callbacks compare a captured id with this field to drop
     * stale work.
     */
    private int searchId;
    private int ppId;
    private int memId;
    /**
     * Camera saved when drilling into a category; ableFinish restores it on one back step and
     * clears it on a later one.
     */
    private InitPoint lastCameraPosition;
    /**
     * Camera target with a float zoom so it can hold a live CameraPosition, while calculated
     * points use whole zoom levels.
     */
    private final static class InitPoint {
        private final float zoom;
        private final double lat;
        private final double lnt;
        InitPoint(int zoom, double lat, double lnt){
            this.zoom = zoom;
            this.lat = lat;
            this.lnt = lnt;
        }
        InitPoint(CameraPosition cameraPosition){
            this.zoom = cameraPosition.zoom;
            this.lat = cameraPosition.target.latitude;
            this.lnt = cameraPosition.target.longitude;
        }

        public float getZoom() {
            return zoom;
        }

        public double getLat() {
            return lat;
        }

        public double getLnt() {
            return lnt;
        }
        /**
         * The zoom is truncated to an int for display.
         */
        public String toString(){
            return String.format("{%d,%f,%f}",(int) zoom,lat,lnt);
        }
    }

    /**
     * Result of one search: the id it belongs to, the camera covering every gateway and all
     * categories to draw.
     */
    private final static class InitState {
        private final int searchId;
        private final InitPoint point;
        private final ArrayList<InitCategory> categories;
        public InitState(int searchId, InitPoint point, ArrayList<InitCategory> categories) {
            this.searchId = searchId;
            this.point = point;
            this.categories = categories;
        }
    }

    /**
     * One category-level marker: a single type bit, the gateways of one cluster having that bit
     * (or all gateways for TYPE_ALL) and its search id. point is filled lazily off the UI thread
     * in showAllCategories, and option caches the MarkerOptions so redraws reuse position and
     * zIndex.
     */
    private final static class InitCategory {
        private MarkerOptions option;
        private final int type;
        private final ArrayList<GateWay> gws;
        private final int searchId;
        private InitPoint point;
        private InitCategory(int type, int searchId,ArrayList<GateWay> gws) {
            this.type = type;
            this.searchId = searchId;
            this.gws = gws;
        }
        private void setPoint(InitPoint point) {
            this.point = point;
        }
        public String toString(){
            return point +","+gws.size()+","+"#"+type;
        }
        public MarkerOptions getMarkerOption() {
            return option;
        }

        public void setMarkerOption(MarkerOptions option) {
            this.option = option;
        }
    }

    /**
     * Gateway record parsed from the response JSON, with status strings using "1" for true. lat
     * and lnt hold the converted map coordinates set by filterGateWay and are excluded from JSON.
     */
    private final static class GateWay {
        private String isOnline;
        private String isAlarm;
        private String isWeb;
        private String shortCode;
        private String model;
        private String latitude;
        private String longitude;
        private String proBit;
        private String classifyName;
        private String ppId;
        /**
         * Cached combined flags; 0 means not yet computed, which cannot clash because any computed
         * value includes TYPE_ALL.
         */
        private int _type = 0;
        @JsonIgnore
        private double lat;
        @JsonIgnore
        private double lnt;
        @JsonIgnore
        private transient final MarkerOptions[] options = new MarkerOptions[TYPE_NUM];

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLnt() {
            return lnt;
        }

        public void setLnt(double lnt) {
            this.lnt = lnt;
        }

        public String getShortCode() {
            return shortCode;
        }

        public String getModel() {
            return model;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getProBit() {
            return proBit;
        }

        public String getIsOnline() {
            return isOnline;
        }

        public String getIsWeb() {
            return isWeb;
        }

        public String getPpId() {
            return ppId;
        }

        public String getIsAlarm() {
            return isAlarm;
        }

        public String getShortCodeText(){
            return getNonNullStr(getShortCode());
        }
        public String getModelText(){
            return getNonNullStr(getModel());
        }
        /**
         * Shows "--" for both null and empty values.
         */
        public String getProBitText() {
            return TextUtils.isEmpty(proBit)?"--":proBit;
        }

        public String getIsWebText() {
            return "1".equals(isWeb)?"是":"否";
        }
        public String getIsOnelineText() {
            return "1".equals(isOnline)?"在线":"离线";
        }
        /**
         * Every gateway gets TYPE_ALL plus exactly one of ONLINE or OFFLINE, then ALARM and WEB
         * when their field is "1". For example, online and alarming gives 1|4|16 = 21. Computed
         * once; later field changes are not seen.
         */
        public int getType(){
            if(_type == 0){
                int type = "1".equals(getIsOnline())?(TYPE_ALL|TYPE_ONLINE):(TYPE_ALL|TYPE_OFFLINE);
                if("1".equals(getIsAlarm()))
                    type |=TYPE_ALARM;
                if("1".equals(getIsWeb()))
                    type |=TYPE_WEB;
                _type = type;
            }
            return _type;
        }

        /**
         * Returns null for a type of zero or below, and for a slot not yet filled.
         */
        MarkerOptions getMarkerOption(int type) {
            int index = type2Index(type);
            if(index<0)
                return null;
            return options[index];
        }

        void setMarkerOption(int type, MarkerOptions markerOption) {
            int index = type2Index(type);
            if(index<0)
                return;
            options[index] = markerOption;
        }
        public String toString(){
            return "{"+lat+","+lnt+"}";
        }
        private String getNonNullStr(String str) {
            return str ==null?"":str;
        }

        /**
         * Returns the position of the highest set bit: 1 gives 0, 8 gives 3, 16 gives 4. A
         * combined value such as 21 also maps to 4, so the callers here pass a category's single
         * bit.
         */
        private int type2Index(int type){
            if(type<=0)
                return -1;
            int index = 0;
            while(type>0){
                type>>>=1;
                index++;
            }
            return index-1;
        }
    }

    /**
     * The two ids are read back in init and sent with every request.
     */
    public static void start(Context context, int ppId, int memId){
        context.startActivity(new Intent(context, GatewayMapActivity.class).putExtra("ppId",ppId).putExtra("memId",memId));
    }

    /**
     * Pre-increments, so the first request gets id 1 and each request gets a fresh id.
     */
    private int getSearchId(){
        return ++searchId;
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_gatewaymap);
        super.init();
        ppId = getIntent().getIntExtra("ppId",0);
        memId = getIntent().getIntExtra("memId",0);
        initWebAppHeader();
        initSearch();
        // Runs the first unfiltered search when the main queue first goes idle; returning false
        // removes the handler so it fires only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                requestAll("");
                return false;
            }
        });
    }

    private void initWebAppHeader() {
        webappHeader = (WebAppHeaderComponent) findViewById(R.id.webapp_header_component);
        webappHeader.setTitle("地图显示");
        webappHeader.setButtonOnClickListener(this);
    }

    private void initSearch() {
        input = (EditText) findViewById(R.id.input);
        search = (TextView) findViewById(R.id.search);
        search.setOnClickListener(this);
    }

    private void initMap(Bundle savedInstanceState) {
        map = (MapView) findViewById(R.id.map);
        // MapView needs the host's lifecycle forwarded, starting with onCreate here and continuing
        // in the overrides below.
        map.onCreate(savedInstanceState);
        aMap = map.getMap();
        aMap.setMyLocationEnabled(false);
        aMap.setTrafficEnabled(false);
        aMap.setInfoWindowAdapter(this);
        // Markers carry either a category or a gateway as their object; returning false leaves
        // AMap's default click handling in place.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Object gw = marker.getObject();
                if (gw instanceof InitCategory){
                    onClickCategory((InitCategory) gw);
                }else if(gw instanceof GateWay){
                    onClickGateway(marker,(GateWay)gw);
                }
                return false;
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map closes an open gateway info window and clears the gateway
                // selection.
                if(currentGatewayMarker!=null && currentGatewayMarker.isInfoWindowShown()) {
                    hideInfoWindow();
                }
            }
        });
        aMap.moveCamera(china);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMap(savedInstanceState);
    }

    /**
     * Each lifecycle call goes to the superclass first and then to the MapView; both
     * onSaveInstanceState overloads save the map state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        map.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        map.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                if (ableFinish())
                    finish();
                break;
            case R.id.close:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.home:
                WebAppHomeActivity.backToHome(this,null);
                break;
            case R.id.search:
                requestAll(input.getText().toString());
                break;
        }
    }
    private void requestAll(String name){
        requestGateWay(name,false,false,false,false);
    }
    /**
     * Flags a, ol, w and of send 1 for the alarm, online, web and offline filters and an empty
     * string when off; requestAll clears all four. Only the first page of up to 1000 rows is
     * requested.
     */
    private void requestGateWay(String name, boolean a, boolean ol, boolean w, boolean of){
        // The captured id lets the UI callback below discard a response that a later search has
        // overtaken.
        final int sid = getSearchId();
        showLoading();
        HashMap<String,Object> pars = new HashMap<>();
        pars.put("city","");
        pars.put("classify","");
        pars.put("group","");
        pars.put("isAlarm",a?1:"");
        pars.put("isOnline",ol?1:"");
        pars.put("isWeb",w?1:"");
        pars.put("label","");
        pars.put("memId",memId);
        pars.put("offline",of?1:"");
        pars.put("page",1);
        pars.put("pageSize",1000);
        pars.put("ppId",ppId);
        pars.put("usages",0);
        pars.put("name",name);
        OkHttpUtils2.shareInstance().post2MTC("/tMtcMaterial/getPage", pars, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                hideLoading();
                return false;
            }

            @Override
            public void onResponseSuc(String response) throws IOException {
                PageInfoListResult result = GsonUtils.fromJson(response, new TypeReference<PageInfoListResult<GateWay>>(){});
                final ArrayList<GateWay> gateWays = result != null? result.getList():null;
                final ArrayList<GateWay> finalGateWays = filterGateWay(gateWays);
                final InitState state = calcInitState(searchId,finalGateWays);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading indicator is hidden even for a stale response, before the id
                        // check.
                        hideLoading();
                        if(searchId!=sid)
                            return;
                        currentState = state;
                        // Removes every marker of the previous search before drawing the new one.
                        aMap.clear();
                        if(finalGateWays.size() == 0){
                            ToastUtils.showToastShort(GatewayMapActivity.this,R.string.empty_search_result);
                        }else {
                            showAllCategories(state,null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Animates the move, unlike the immediate moveCamera in initMap.
     */
    private void moveMapCamera(InitPoint point){
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(point.zoom).target(new LatLng(point.lat,point.lnt)).build());
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * Cached options keep position and zIndex (the type bit, so an alarm category draws above the
     * all category); only the icon is rebuilt, from a TextView with the type label and gateway
     * count.
     */
    private void popupCategory(InitCategory category){
        MarkerOptions markerOptions = category.getMarkerOption();
        if(markerOptions == null){
            markerOptions = new MarkerOptions()
                    .position(new LatLng(category.point.lat, category.point.lnt))
                    .zIndex(category.type)
                    .draggable(false);
            category.setMarkerOption(markerOptions);
        }
        markerOptions.icon(BitmapDescriptorFactory.fromView(getCategoryMarkerView(category)));
        Marker marker = aMap.addMarker(markerOptions);
        marker.setObject(category);
        marker.setVisible(true);
    }

    /**
     * A null point uses the search's overall camera; ableFinish passes the saved camera to return
     * the user to where they were.
     */
    private void showAllCategories(final InitState state, InitPoint point){
        if(searchId!=state.searchId)
            return;
        if(point!=null)
            moveMapCamera(point);
        else
            moveMapCamera(state.point);
        for(final InitCategory category:state.categories){
            // A category's centre and zoom need a bounding-box pass, so they are computed on a
            // worker; the marker is then added on the UI thread only if no newer search has
            // started.
            ExecutorsUtils.execute(new Runnable() {
                @Override
                public void run() {
                    if(category.point == null){
                        category.setPoint(calcInitPoint(category.gws));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(searchId == state.searchId) {
                                popupCategory(category);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Both hide helpers clear the whole map rather than only their own level.
     */
    private void hideAllCategories(InitState state){
        clearAllMarkers();
    }

    /**
     * type is the category's bit and picks both the cached options slot and the icon, while zIndex
     * uses the gateway's combined flags.
     */
    private void showGateway(int type, GateWay gateWay){
        MarkerOptions markerOptions = gateWay.getMarkerOption(type);
        if(markerOptions == null){
            markerOptions = new MarkerOptions()
                    .title("title")
                    .position(new LatLng(gateWay.lat, gateWay.lnt))
                    .zIndex(gateWay.getType())
                    .draggable(false);
            gateWay.setMarkerOption(type,markerOptions);
        }
        markerOptions.icon(BitmapDescriptorFactory.fromResource(getTypeIcon(type)));
        Marker marker = aMap.addMarker(markerOptions);
        marker.setObject(gateWay);
        marker.setVisible(true);
    }

    /**
     * Moves to the category's own bounding-box camera, set when its marker was drawn.
     */
    private void showAllGateways(InitCategory category){
        if(category.searchId!=searchId)
            return;
        moveMapCamera(category.point);
        for(GateWay gateWay:category.gws)
            showGateway(category.type,gateWay);
    }

    private void hideAllGateways(InitCategory category){
        clearAllMarkers();
    }

    private void clearAllMarkers(){
        aMap.clear();
    }

    /**
     * Shows the info window only while a category from the current search is open and a gateway
     * marker is selected.
     */
    private void popupGateway(GateWay gateWay){
        if(currentCategory == null || currentCategory.searchId!=searchId)
            return;
        if(currentGatewayMarker == null)
            return;
        currentGatewayMarker.showInfoWindow();
    }

    /**
     * Saves the camera before clearing so back can return to the same view, then replaces the
     * category markers with that category's gateways.
     */
    private void onClickCategory(InitCategory category) {
        if(category.searchId != currentState.searchId)
            return;
        currentCategory = category;
        lastCameraPosition = new InitPoint(aMap.getCameraPosition());
        hideAllCategories(currentState);
        showAllGateways(category);
        for(GateWay gateWay : category.gws) {
            System.out.println(gateWay);
        }
    }

    private void onClickGateway(Marker marker, GateWay gw) {
        currentGatewayMarker = marker;
        currentGateway = gw;
        popupGateway(gw);
    }

    /**
     * Label text is the type name followed by the gateway count, on a per-type background
     * drawable.
     */
    private View getCategoryMarkerView(InitCategory category){
        TextView tv = new TextView(this);
        tv.setText(getTypeStr(category.type)+category.gws.size());
        tv.setBackgroundResource(getTypeBackground(category.type));
        return tv;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Object gw = marker.getObject();
        if(gw instanceof GateWay){
            View view = getInflater().inflate(R.layout.layout_gateway,null);
            TextView shortCode = (TextView) view.findViewById(R.id.shortCode);
            shortCode.setText(String.format("产品ID:  %s", ((GateWay) gw).getShortCodeText()));
            TextView model = (TextView) view.findViewById(R.id.model);
            model.setText(String.format("产品型号:  %s", ((GateWay) gw).getModelText()));
            TextView proBit = (TextView) view.findViewById(R.id.proBit);
            proBit.setText(String.format("设备位号: %s", ((GateWay) gw).getProBitText()));
            TextView isOnline = (TextView) view.findViewById(R.id.isOnline);
            isOnline.setText(String.format("是否在线:  %s", ((GateWay) gw).getIsOnelineText()));
            TextView isWeb = (TextView) view.findViewById(R.id.isWeb);
            isWeb.setText(String.format("是否物联:  %s", ((GateWay) gw).getIsWebText()));
            return view;
        }
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Created on first use and reused for every info window.
     */
    private LayoutInflater getInflater() {
        if(inflater == null)
            inflater = LayoutInflater.from(this);
        return inflater;
    }

    /**
     * Types without a case return 0 here and in getTypeIcon, and an empty label in getTypeStr.
     */
    private static int getTypeBackground(int type) {
        switch (type){
            case TYPE_ALL:
                return R.drawable.mappopup_tab_whole;
            case TYPE_ALARM:
                return R.drawable.mappopup_tab_alarm;
            case TYPE_ONLINE:
                return R.drawable.mappopup_tab_online;
            case TYPE_OFFLINE:
                return R.drawable.mappopup_tab_offline;
            case TYPE_WEB:
                return R.drawable.mappopup_tab_networking;
            default:
                return 0;
        }
    }

    private static int getTypeIcon(int type) {
        switch (type){
            case TYPE_ALL:
                return R.drawable.mappopup_icon_whole;
            case TYPE_ALARM:
                return R.drawable.mappopup_icon_alarm;
            case TYPE_ONLINE:
                return R.drawable.mappopup_icon_online;
            case TYPE_OFFLINE:
                return R.drawable.mappopup_icon_offline;
            case TYPE_WEB:
                return R.drawable.mappopup_icon_networking;
            default:
                return 0;
        }
    }

    /**
     * Drops rows with an empty latitude or longitude or with numbers that fail to parse (the
     * exception is printed and the row skipped), and converts the rest from Baidu to AMap
     * coordinates into lat and lnt. A null input gives an empty list, never null.
     */
    private ArrayList<GateWay> filterGateWay(ArrayList<GateWay> gateWays){
        ArrayList<GateWay> finalGateWays = new ArrayList<>();
        CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.BAIDU);
        if(gateWays!=null)for(GateWay gateWay : gateWays){
            if(TextUtils.isEmpty(gateWay.getLatitude()) || TextUtils.isEmpty(gateWay.getLongitude()))
                continue;
            try {
                double latitude = Double.parseDouble(gateWay.getLatitude());
                double longitude = Double.parseDouble(gateWay.getLongitude());
                LatLng latLng = converter.coord(new LatLng(latitude,longitude)).convert();
                gateWay.setLat(latLng.latitude);
                gateWay.setLnt(latLng.longitude);
                finalGateWays.add(gateWay);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return finalGateWays;
    }

    private static String getTypeStr(int type) {
        switch (type){
            case TYPE_ALL:
                return "全部";
            case TYPE_ALARM:
                return "报警";
            case TYPE_ONLINE:
                return "在线";
            case TYPE_OFFLINE:
                return "离线";
            case TYPE_WEB:
                return "联网";
            default:
                return "";
        }
    }

    /**
     * The centre is the midpoint of the bounding box and the zoom comes from its diagonal. A
     * single gateway has a diagonal of 0, so calculateZoom gives 16; a null or empty list gives
     * zoom 0 at 0,0.
     */
    private InitPoint calcInitPoint(ArrayList<GateWay> gateWays){
        if(gateWays ==null || gateWays.size() ==0 )
            return new InitPoint(0,0.,0.);
        double minLatitude = gateWays.get(0).getLat();
        double maxLatitude = gateWays.get(0).getLat();
        double minLongitude = gateWays.get(0).getLnt();
        double maxLongtitude = gateWays.get(0).getLnt();
        for(GateWay gateWay:gateWays){
            minLatitude = Math.min(minLatitude,gateWay.getLat());
            maxLatitude = Math.max(maxLatitude,gateWay.getLat());
            minLongitude = Math.min(minLongitude,gateWay.getLnt());
            maxLongtitude = Math.max(maxLongtitude,gateWay.getLnt());
        }
        double distance = GatewayMapActivity.calcDistance(maxLatitude,maxLongtitude,minLatitude,minLongitude);
        int zoom = calculateZoom(distance);
        double lat = (minLatitude+maxLatitude)/2;
        double lnt = (minLongitude+maxLongtitude)/2;
        return new InitPoint(zoom,lat,lnt);
    }

    private static double rad(double d){
        return d * Math.PI / 180.;
    }

    /**
     * Haversine great-circle distance in km, rounded to four decimals by scaling by 10000,
     * rounding and dividing back.
     */
    private static double calcDistance(double latitude1,double longitude1,double latitude2,double longitude2){
        final double lat1 = rad(latitude1);
        final double lat2 = rad(latitude2);
        final double dlat = lat1-lat2;
        final double dlng = rad(longitude1)-rad(longitude2);
        final double a = Math.pow(Math.sin(dlat/2),2);
        final double b = Math.cos(lat1)*Math.cos(lat2)*Math.pow(Math.sin(dlng/2),2);
        final double dist = 2*Math.asin(Math.sqrt(a+b));
        final double res = dist * EARTH_RADIUS * 10000;
        final long round = Math.round(res);
        return round / 10000.0;
    }

    /**
     * Divides the span by 5 and returns the first index from 2 whose threshold is below that
     * fifth. For 600 km, f = 120: 1000, 500 and 200 are not below it, 100 is, so the zoom is 5. A
     * span of 0 never breaks and returns 16, one past the last index.
     */
    private static int calculateZoom(double dis){
        double f = dis/5;
        int i = 2;
        while(i<distances.length) {
            if(f>distances[i])
                break;
            i++;
        }
        return i;
    }

    /**
     * Clamps zoom to 2..15 and multiplies back by 5: zoom 5 gives 500 km and zoom 16 gives 0.5 km.
     * Zoom 2 gives Double.MAX_VALUE times 5, which evaluates to infinity.
     */
    private static double zoom2Distance(int zoom){
        int z = Math.max(2,zoom);
        z = Math.min(distances.length-1,z);
        return distances[z]*5;
    }

    /**
     * Fills only the upper triangle (b greater than a) of a row-major count by count matrix; other
     * entries stay 0. For the 1000-row page that is one million doubles, about 8 MB.
     */
    private double[] calcAllDistances(ArrayList<GateWay> gateWays){
        int count = gateWays.size();
        double distances[] = new double[count*count];
        for(int a=0; a<count; a++){
            GateWay gatewayA = gateWays.get(a);
            for(int b=a+1;b<count;b++){
                GateWay gatewayB = gateWays.get(b);
                double dis = calcDistance(gatewayA.lat,gatewayA.lnt,gatewayB.lat,gatewayB.lnt);
                distances[a*count+b] = dis;
            }
        }
        return distances;
    }

    /**
     * The distance matrix is built on a worker while the overall camera is computed here; task.get
     * then blocks, so this must run off the UI thread. If the task fails, distances stay null and
     * the state has no categories.
     */
    private InitState calcInitState(final int searchId, final ArrayList<GateWay> gateWays){
        final int count = gateWays.size();
        //获取距离矩阵
        Future<double[]> task = ExecutorsUtils.submit(new Callable<double[]>() {
            @Override
            public double[] call() throws Exception {
                return calcAllDistances(gateWays);
            }
        });
        //分组聚合
        InitPoint point = calcInitPoint(gateWays);
        // Pairs closer than half the span for the overall zoom are merged: zoom 5 gives 500 km,
        // halved to 250 km. When everything spans more than 5000 km the zoom is 2, the threshold
        // is infinite and all gateways fall into one cluster.
        double min = zoom2Distance((int) point.zoom);
        min = min /2;
        double[] distances = null;
        try {
            distances = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        ArrayList<InitCategory> categories = new ArrayList<>();
        if(distances!=null){
            // Union-find parent array; each gateway starts as its own root.
            int[] ids = new int[count];
            for(int i=0;i<count;i++)
                ids[i] = i;
            for(int a=0; a<count; a++){
                for(int b=a+1;b<count;b++){
                    double dis = distances[a*count+b];
                    if(dis < min) {
                        //a,b聚合
                        int p = a;
                        // Follows parents to each root without path compression, then links a's
                        // root under b's so both end in one cluster.
                        while (ids[p] != p)
                            p = ids[p];
                        int q = b;
                        while (ids[q] != q)
                            q = ids[q];
                        if (p != q)
                            ids[p] = q;
                    }
                }
            }
            //聚合绘制
            ArrayList<GateWay>[] gs = new ArrayList[TYPE_NUM *count];
            for(int a=0;a<count;a++){
                GateWay gateWay = gateWays.get(a);
                int type = gateWay.getType();
                // t runs from 1 to 4, so each gateway joins its web, online or offline, and alarm
                // cluster lists; TYPE_ALL is added once after the loop.
                for(int t=1;t<TYPE_NUM;t++){
                    int type2 = 1<<t;
                    if((type&type2)>0){
                        int p = a;
                        ArrayList<GateWay> ug = null;
                        // Climbs toward the root until some node on the path already has a list
                        // for this bit.
                        while (true){
                            ug = gs[p*TYPE_NUM+t];
                            if(ug!=null)
                                break;
                            else if(ids[p]!=p)
                                p=ids[p];
                            else
                                break;
                        }
                        // No node on the path has one, so this gateway is the first of its cluster
                        // with this bit and a new category wraps the list.
                        if(ug ==null){
                            ug = new ArrayList<>();
                            categories.add(new InitCategory(type2,searchId,ug));
                        }
                        ug.add(gateWay);
                        // Writes the list onto each node from a upward until one already holds it;
                        // the first member reaches the root, so every later member of the cluster
                        // finds the same list and each cluster gets one list per bit.
                        p = a;
                        while(true){
                            if(gs[p*TYPE_NUM+t] != null)
                                break;
                            gs[p*TYPE_NUM+t]=ug;
                            if(ids[p]!=p)
                                p=ids[p];
                            else
                                break;
                        }
                    }
                }
            }
            // One extra category holds every gateway, drawn at the overall camera.
            categories.add(new InitCategory(TYPE_ALL,searchId,gateWays));
        }
        // The overall camera is computed a second time here; point above is used only for the
        // merge threshold.
        return new InitState(searchId,calcInitPoint(gateWays),categories);
    }

    /**
     * Callers check that currentGatewayMarker is non-null before calling.
     */
    private void hideInfoWindow(){
        currentGatewayMarker.hideInfoWindow();
        currentGateway = null;
        currentGatewayMarker = null;
    }

    /**
     * Back steps through levels: close an open info window; leave the gateway level and redraw
     * categories at the saved camera; redraw them at the search's overall camera and clear the
     * saved one; only then allow finishing. lastCameraPosition survives leaving a category, so
     * after that one more press recentres and the next exits.
     */
    private boolean ableFinish(){
        if(currentGateway!=null && currentGatewayMarker!=null) {
            hideInfoWindow();
            return false;
        }else if(currentCategory!=null){
            hideAllGateways(currentCategory);
            currentCategory = null;
            showAllCategories(currentState,lastCameraPosition);
            return false;
        }else if(lastCameraPosition!=null){
            lastCameraPosition = null;
            hideAllCategories(currentState);
            showAllCategories(currentState,null);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if(ableFinish())
            super.onBackPressed();
    }
}
