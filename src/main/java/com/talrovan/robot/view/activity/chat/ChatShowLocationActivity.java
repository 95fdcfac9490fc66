/*
 * Displays one or more saved locations as points on a map under a caller-given header title. The
 * locations arrive as a parcelable list in "infos", and initMap turns each one into a PoiItem for
 * AMapFragment. While the activity is open, a CHAT_MAP_SEND_EVT on RxBusEvt2 returns that event's
 * MapLocationInfoVo with result 2002 and finishes; the subscription is released in onDestroy.
 */
package com.talrovan.robot.view.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.fragment.AMapFragment;
import com.talrovan.robot.vo.MapLocationInfoVo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ChatShowLocationActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_INFOS = "infos";
    private AMapFragment aMapFragment;
    private List<MapLocationInfoVo> mapLocationInfoVos;
    private Disposable subscription;

    /**
     * Wraps one location in a one-element list and titles the screen with the location string.
     */
    public static void start(Context context, MapLocationInfoVo mapLocationInfoVo) {
        ArrayList<MapLocationInfoVo> infoVos = new ArrayList<>();
        infoVos.add(mapLocationInfoVo);
        start(context, infoVos, context.getString(R.string.location));
    }

    public static void start(Context context, ArrayList<MapLocationInfoVo> mapLocationInfoVo, String toolbarTitle) {
        Intent intent = new Intent(context, ChatShowLocationActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_INFOS, mapLocationInfoVo);
        intent.putExtra(EXTRA_TITLE, toolbarTitle);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        // Read before the layout is set; a missing list leaves the map without points.
        mapLocationInfoVos = getIntent().getParcelableArrayListExtra(EXTRA_INFOS);
        setContentView(R.layout.activity_chat_show_location);
        super.init();
        appHeaderComponent.setTitleText(getIntent().getStringExtra(EXTRA_TITLE));
        initMap();
        observerRxBusEvent();
    }

    public void observerRxBusEvent() {
        subscription = RxBusEvt2.getInstance().toObserverable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object s) {
                RxEvents evt = Common.getEvt(s);
                String evtId = Common.getEvtId(s);
                if (RxEvents.CHAT_MAP_SEND_EVT.getId().equals(evtId)) {
                    MapLocationInfoVo infoVo = (MapLocationInfoVo) evt.getData();
                    // Builds a fresh intent, so only the event's location goes back to the caller.
                    Intent intent = new Intent();
                    intent.putExtras(Common.putParcelable(infoVo));
                    setResult(2002, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBusEvt2.getInstance().un(subscription);
    }

    public void initMap() {
        aMapFragment = (AMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        aMapFragment.initMap();
        // Location display is switched on after initMap, before any points are added.
        aMapFragment.setIsShowLocation(true);
        if (mapLocationInfoVos == null) return;
        List<PoiItem> poiItems = new ArrayList<>();
        for (MapLocationInfoVo mapLocationInfoVo : mapLocationInfoVos) {
            LatLonPoint latLonPoint = new LatLonPoint(mapLocationInfoVo.getLat(),mapLocationInfoVo.getLng());
            String address = mapLocationInfoVo.getAddress();
            String fileName = mapLocationInfoVo.getFileName();
            // The title prefers fileName and the snippet prefers filePath, each falling back to
            // the address; with an empty fileName and the address "A", the title is "A".
            String title = TextUtils.isEmpty(fileName)?address:fileName;
            String filePath = mapLocationInfoVo.getFilePath();
            String snippet = TextUtils.isEmpty(filePath)?address:filePath;
            poiItems.add(new PoiItem(address, latLonPoint, title, snippet));
        }
        // The second argument is true only when exactly one location is shown.
        aMapFragment.setCurrentPoiItems(poiItems, mapLocationInfoVos.size()==1);
    }
}
