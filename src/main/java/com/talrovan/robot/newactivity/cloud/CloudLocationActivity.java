/*
 * Shows a stored public account on an AMap 2D map, with its avatar, name, address and a follow
 * button, and lets the user send the location or open it in an external map app. init loads the
 * record named by the "ppId" extra. At the first idle moment it converts the record's Baidu-frame
 * coordinates, centres the camera and adds a marker whose PoiItem is reused for navigation. The
 * header's send button only pushes an event into a serialized publisher, which observerEvent
 * consumes on the main thread to take a screenshot and then send the location. The MapView gets
 * the lifecycle calls, and the subscription is disposed on destroy.
 */
package com.talrovan.robot.newactivity.cloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.MapUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.AMapShotListenerController;
import com.talrovan.robot.newactivity.chat.SelectGroupMemberActivity;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.service.CloudCompanyService;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.vo.MapLocationInfoVo;
import com.squareup.okhttp.Request;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.io.IOException;

public class CloudLocationActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnMapLoadedListener {
    /**
     * Launches for a result; the caller gets RESULT_OK only after a successful follow, since that
     * is the only place setResult is called.
     */
    public static void start(Activity activity, long ppId, int requestCode) {
        Intent intent = new Intent(activity, CloudLocationActivity.class);
        intent.putExtra("ppId", ppId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * toSerialized keeps onNext calls from different threads from interleaving; a PublishProcessor
     * delivers only to current subscribers, so events sent before observerEvent subscribes are
     * lost.
     */
    private FlowableProcessor<Object> publisher = PublishProcessor.create().toSerialized();
    private GlideImageView avatar;
    private TextView name;
    private TextView address;
    private TextView attention;
    private Disposable subscription;//事件消费者
    private CloudCompanyVo cloudCompanyDB;
    /**
     * An IsAttent of "1" means already followed: the button shows the followed text and is
     * disabled so it cannot be tapped again. It does nothing when no record was found, and it
     * needs attention to be assigned first.
     */
    private void setAttention() {
        if(cloudCompanyDB!=null){
            boolean attented = "1".equals(cloudCompanyDB.getIsAttent());
            attention.setText(attented?R.string.attented:R.string.attent);
            attention.setEnabled(!attented);
        }
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_cloudlocation);
        super.init();
        setAppHeaderComponentTitle(com.talrovan.robot.R.string.location);
        getAppHeaderComponent().setOkText(getString(R.string.send));
        callbackAppHeaderComponent(new com.talrovan.robot.interfaces.Callback() {
            @Override
            public void call(Object obj) {
                // Only emits the event; the screenshot and send happen in observerEvent's
                // consumer.
                publisher.onNext(RxEvents.MAP_SCREEN_SHOT_EVT.getId());
            }
        });
        Intent intent = getIntent();
        // A missing extra defaults to 0, and the lookup may yield null; every map and view setup
        // below runs only for a non-null record.
        long ppId = intent.getLongExtra("ppId", 0);
        cloudCompanyDB= DbOperation.getPublicById(ppId);


        mMapView = (MapView) findViewById(com.talrovan.robot.R.id.map_view);
        mMapView.onCreate(bundle);
        aMap= mMapView.getMap();
        aMap.setOnMapLoadedListener(this);
        aMap.setInfoWindowAdapter(this);
        avatar = (GlideImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        address = (TextView) findViewById(R.id.address);
        if(cloudCompanyDB!=null){
            // Defers the map work until the main queue is idle after init; returning false at the
            // end removes the handler, so it runs once.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    double lat = cloudCompanyDB.getLat();
                    double lng = cloudCompanyDB.getLng();
                    LatLng latLng = new LatLng(lat, lng);



                    // The stored lat/lng are treated as Baidu coordinates and converted for AMap;
                    // the camera, marker and navigation use the converted point, while the
                    // location sent later uses the raw stored values.
                    CoordinateConverter converter = new CoordinateConverter();
                    converter.from(CoordinateConverter.CoordType.BAIDU);
                    converter.coord(latLng);
                    LatLng desc = converter.convert();


                    // Zoom 17, tilt 0, bearing 0.
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(desc, 17, 0, 0)));




                    LatLonPoint llp=new LatLonPoint(desc.latitude,desc.longitude);
                    // PoiItem takes id, point, title and snippet; here the id, title and snippet
                    // are all the account name.
                    poiItem= new PoiItem(cloudCompanyDB.getPubActName(),llp,cloudCompanyDB.getPubActName(),cloudCompanyDB.getPubActName());


                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.position(desc);
                    markerOption.title(poiItem.getTitle()).snippet(poiItem.getSnippet());
                    markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker)));
                    Marker marker = aMap.addMarker(markerOption);
                    // The marker carries the PoiItem, and showInfoWindow makes AMap call
                    // getInfoWindow for its bubble.
                    marker.setObject(poiItem);
                    marker.showInfoWindow();
                    return false;
                }
            });
            avatar.setUrl(cloudCompanyDB.getAvatar());
            name.setText(cloudCompanyDB.getPubActName());
            address.setText(cloudCompanyDB.getAddr());
        }
        attention = (TextView) findViewById(R.id.attention);
        setAttention();
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attentionCloudCompany();
            }
        });
        findViewById(R.id.firstButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // poiItem is set only by the idle handler, so a tap before it runs, or with no
                // record, does nothing. The AMap app is preferred, then Baidu, else the user is
                // told to install one.
                if (poiItem == null) return;
                MapUtils mapUtils = MapUtils.getInstance(CloudLocationActivity.this);
                if (mapUtils.isExistsGaoDe()) {
                    mapUtils.openGaoDeMap(poiItem);
                }else if (mapUtils.isExistsBaiDu()) {
                    mapUtils.openBaiDu(poiItem);
                }else{
                    Common.alert(context, R.string.please_install_AMAP_BMAP);
                }
            }
        });

        observerEvent();
    }
    /**
     * Called once from init; the subscription is kept so onDestroy can dispose it.
     */
    public void observerEvent() {
        //事件就是消息
        Flowable<Object> flowable = publisher.observeOn(AndroidSchedulers.mainThread());//主UI线程
        subscription = flowable.subscribe(new Consumer<Object>() {//将需要 执行的UI操作 作为消费者，订阅到 生产者上
            @Override
            public void accept(Object obj) {//处理消息
                try{
                    RxEvents evt = Common.getEvt(obj);
                    String id = Common.getEvtId(obj);
                    if (RxEvents.MAP_SCREEN_SHOT_EVT.getId().equals(id)) {
                        // The loading indicator stays up until the finish event arrives; the
                        // controller is handed the publisher so it can emit on the same stream.
                        showLoading();
                        aMap.getMapScreenShot(new AMapShotListenerController(CloudLocationActivity.this, publisher));
                    } else if(RxEvents.MAP_SCREEN_SHOT_FINISH_EVT.getId().equals(id)) {
                        hideLoading();
                        if(cloudCompanyDB!=null)
                        {
                            // The event's data is cast to MapLocationInfoVo, and the record's
                            // address and stored coordinates overwrite its fields before it is
                            // handed to SelectGroupMemberActivity.sendLoc.
                            MapLocationInfoVo mapLocationInfoVo=(MapLocationInfoVo)evt.getData();
                            mapLocationInfoVo.setAddress(cloudCompanyDB.getAddr());
                            mapLocationInfoVo.setLat(cloudCompanyDB.getLat());
                            mapLocationInfoVo.setLng(cloudCompanyDB.getLng());

                            SelectGroupMemberActivity.sendLoc(CloudLocationActivity.this,mapLocationInfoVo);
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });
    }
    /**
     * Sends a follow request for the loaded account; there is nothing to follow without a record.
     */
    private void attentionCloudCompany(){
        if(cloudCompanyDB==null){
            return;
        }

        showLoading();
        // Captured as a final local so the anonymous callback can use it for the welcome message.
        final long ppId=cloudCompanyDB.getPubActId();
        CloudCompanyService.attentionPublic(ppId,new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                // Both callbacks touch views, so their UI work is posted to the UI thread.
                CloudLocationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                return false;
            }

            @Override
            public void onResponseSuc(final String result) throws IOException {
                CloudLocationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Only a result accepted by checkOperSuc updates state; any other response
                        // just clears the loading indicator.
                        if(CloudCompanyService.checkOperSuc(result)){
                            // 添加成功
                            ToastUtils.showToastShort(context, R.string.add_attent_succ);

                            // The flag is set before setAttention so the button switches to
                            // followed and becomes disabled.
                            cloudCompanyDB.setIsAttent("1");
                            //更新按钮显示状态
                            setAttention();

                            //更新关注
                            CloudCompanyVo.updateCloudAttent(cloudCompanyDB.getPubActId(),true);

                            ChatMsgDbOperation.saveOneWelcome(ppId,cloudCompanyDB.getPubActName());

                            // Sets the result without finishing, so the caller receives it when
                            // the user leaves the screen.
                            setResult(Activity.RESULT_OK);
                        }
                    }
                });
            }
        });
    }
    /**
     * Returns a white-text bubble with the account name for the marker; because a view is
     * returned, AMap does not use getInfoContents. Markers are only added when the record exists,
     * so cloudCompanyDB is non-null here.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        TextView textView = new TextView(this);
        textView.setTextColor(Color.WHITE);
        textView.setText( cloudCompanyDB.getPubActName());
        textView.setBackgroundResource(R.drawable.map_cloud_pop);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
    AMap aMap;
    PoiItem poiItem;
    private MapView mMapView;

    @Override
    public void onMapLoaded() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is forwarded the activity lifecycle as the AMap SDK expects.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if(subscription!=null){
            // Disposing stops events from reaching this activity after it is destroyed.
            subscription.dispose();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }
}
