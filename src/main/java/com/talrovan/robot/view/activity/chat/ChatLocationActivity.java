/*
 * Lets the user pick a location on a map and returns it to the caller with result code 2002. The
 * int "type" extra selects the mode: 0 (plain start) labels the header button "send", TYPE_SEARCH
 * adds a search bar, and TYPE_AUTO turns on the map fragment's auto mode. The activity drives
 * everything through RxBusEvt2. The header button posts MAP_SCREEN_SHOT_EVT.
 * MAP_SEARCH_POI_FINISH_EVT delivers PoiItems, which are turned into list rows off the main
 * thread. MAP_SELECT_POI_EVT records the chosen row and moves the camera. CHAT_MAP_SEND_EVT
 * returns the location, overridden by the recorded row when one is set. selectedPoiFromList is the
 * state shared between these handlers and is cleared whenever a new POI list arrives.
 */
package com.talrovan.robot.view.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.LocationUtil;
import com.talrovan.robot.newactivity.chat.SearchActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.fragment.AMapFragment;
import com.talrovan.robot.view.fragment.MapPoiFragment;
import com.talrovan.robot.vo.BaseVo;
import com.talrovan.robot.vo.MapLocationInfoVo;
import com.talrovan.robot.vo.MapPoiVo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChatLocationActivity extends BaseActivity {
    private static final int TYPE_SEARCH = 1;
    private static final int TYPE_AUTO = 2;
    private AMapFragment aMapFragment;
    private MapPoiFragment listView;
    private MapPoiVo selectedPoiFromList;
    private String searchStr;
    private TextView searchText;
    private Disposable subscription, refreshListDisposable;
    /**
     * Request code for SearchActivity; onActivityResult only acts on results carrying this code.
     */
    private final int REQ_SEARCH = 3509;

    /**
     * Does nothing if the GPS check fails; launches with no "type" extra, so every type check
     * later reads 0 and the plain send mode applies.
     */
    public static void start(Activity activity, int requestCode) {
        if (!LocationUtil.checkGPSEnable(activity)) return;
        Intent intent = new Intent(activity, ChatLocationActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * isAuto true gives TYPE_AUTO, otherwise TYPE_SEARCH; str is stored under the "id" extra.
     */
    public static void startWithSearch(Activity activity, String str, boolean isAuto, int requestCode) {
        if (!LocationUtil.checkGPSEnable(activity)) return;
        Intent intent = new Intent(activity, ChatLocationActivity.class);
        intent.putExtra("type", isAuto?TYPE_AUTO:TYPE_SEARCH)
                .putExtra("id", str);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void init() {
        // The layout is set before the fragment lookups in initList and initMap, which find
        // fragments by id in it. The bus subscription is made last, after listView and
        // aMapFragment are assigned, because its handlers use both.
        setContentView(R.layout.activity_chat_location);
        super.init();
        initHeader();
        initList();
        initMap();
        initSearch();
        observerRxBusEvent();
    }

    private void initSearch() {
        // Only TYPE_SEARCH shows the search bar, so searchText stays null in the other modes.
        int type = getIntent().getIntExtra("type", 0);
        if (TYPE_SEARCH == type) {
            View searchLayout = findViewById(R.id.searchLayout);
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the last chosen search title (null before any search); the pick comes
                    // back through onActivityResult with REQ_SEARCH.
                    SearchActivity.gotoSearchLocation(ChatLocationActivity.this, searchStr, REQ_SEARCH);
                }
            });
            searchText = findViewById(R.id.searchText);
        }
    }

    public void observerRxBusEvent() {
        // Receives every bus event and dispatches on its id; the subscription lives until
        // onDestroy.
        subscription = RxBusEvt2.getInstance().toObserverable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object s) {
                String evtId = Common.getEvtId(s);
                RxEvents evt = Common.getEvt(s);
                if (RxEvents.CHAT_MAP_SEND_EVT.getId().equals(evtId)) {
                    // If a row was chosen from the list, its address and coordinates replace those
                    // in the event's infoVo; otherwise infoVo is returned as received.
                    MapLocationInfoVo infoVo = (MapLocationInfoVo) evt.getData();
                    MapPoiVo mapPoiVo = getSelectedPoiFromList();

                    if(mapPoiVo!=null){
                        infoVo.setAddress(mapPoiVo.getAddress());
                        infoVo.setLat(mapPoiVo.getLat());
                        infoVo.setLng(mapPoiVo.getLng());
                    }

                    // Reuses the launching intent, so its own extras go back to the caller
                    // together with the parcelable.
                    Intent intent = getIntent();
                    intent.putExtras(Common.putParcelable(infoVo));
                    setResult(2002, intent);
                    finish();
                } else if (RxEvents.MAP_SEARCH_POI_FINISH_EVT.getId().equals(evtId)) {
                    // A new result list clears the old selection, so a row from the previous list
                    // is never applied on send.
                    setSelectedPoiFromList(null);
                    updateListData((List<PoiItem>) evt.getData());
                } else if (RxEvents.MAP_SELECT_POI_EVT.getId().equals(evtId)) {
                    MapPoiVo poiVo = (MapPoiVo) evt.getData();
                    setSelectedPoiFromList(poiVo);
                    selectPoi(poiVo);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the bus subscription and disposes any list conversion still running, so
        // neither calls back after the activity is destroyed.
        RxBusEvt2.getInstance().un(subscription);
        if (refreshListDisposable != null && !refreshListDisposable.isDisposed()) {
            refreshListDisposable.dispose();
        }
    }

    public void initHeader() {
        int type = getIntent().getIntExtra("type", 0);
        // Search and auto modes label the button "finish", other types "send"; in every mode a tap
        // only posts MAP_SCREEN_SHOT_EVT, and the result is returned later when CHAT_MAP_SEND_EVT
        // arrives.
        if (TYPE_SEARCH == type|| TYPE_AUTO == type) {
            setAppHeaderComponentOk(getString(R.string.finish), 0);
        } else {
            setAppHeaderComponentOk(getString(R.string.send), 0);
        }
        callbackAppHeaderComponent(new com.talrovan.robot.interfaces.Callback() {
            @Override
            public void call(Object s) {
                RxBusEvt2.getInstance().send(RxEvents.MAP_SCREEN_SHOT_EVT.getId());
            }
        });
    }

    public void initMap() {
        aMapFragment = (AMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // setAuto and the button visibility must be set before initMap is called.
        boolean isAutoLocation = TYPE_AUTO == getIntent().getIntExtra("type",0);
        aMapFragment.setAuto(isAutoLocation);
        boolean isSearch = TYPE_SEARCH == getIntent().getIntExtra("type", 0);
        // The my-location button is hidden in search and auto modes and shown only for type 0.
        if(isSearch||isAutoLocation)aMapFragment.setShowMylocationButton(false);
        aMapFragment.initMap();
    }

    public void initList() {
        listView = (MapPoiFragment) getSupportFragmentManager().findFragmentById(R.id.poi_list);
        // The callback does nothing; this activity receives row selections as MAP_SELECT_POI_EVT
        // on the bus instead.
        listView.init(new com.talrovan.robot.interfaces.Callback() {
            @Override
            public void call(Object o) {
            }
        });
    }


    public void updateListData(final List<PoiItem> items) {
        // A null list leaves the current rows untouched.
        if (items == null) return;
        // Copies the list so the background conversion is not affected by later changes to the
        // caller's list.
        final List<PoiItem> poiItemList = new ArrayList<>(items);
        refreshListDisposable = Observable.create(new ObservableOnSubscribe<List<BaseVo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BaseVo>> e) {
                List<BaseVo> list = new ArrayList<>();
                for (int i=0, size=poiItemList.size(); i<size; i++) {
                    PoiItem tmp = poiItemList.get(i);
                    MapPoiVo poiVo = new MapPoiVo();
                    // Row 0 gets the fixed chat_location_location label and a VISIBLE flag, and
                    // the other rows keep their POI title with GONE. With three items this gives
                    // [label VISIBLE, title2 GONE, title3 GONE].
                    if (i == 0) {
                        poiVo.setTitle(getString(R.string.chat_location_location));
                        poiVo.setIsHidden(View.VISIBLE);
                    } else {
                        poiVo.setTitle(tmp.getTitle());
                        poiVo.setIsHidden(View.GONE);
                    }
                    String cityName = tmp.getCityName();
                    // An empty or null city becomes "", so the address is the city followed by the
                    // snippet; for example city "Hangzhou" and snippet "West Lake Rd" give
                    // "HangzhouWest Lake Rd".
                    if (TextUtils.isEmpty(cityName)) {
                        cityName = "";
                    }
                    poiVo.setAddress(cityName + tmp.getSnippet());
                    poiVo.setLng(tmp.getLatLonPoint().getLongitude());
                    poiVo.setLat(tmp.getLatLonPoint().getLatitude());
                    list.add(poiVo);
                }
                e.onNext(list);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BaseVo>>() {
            @Override
            public void accept(List<BaseVo> baseVos) throws Exception {
                listView.updateDataSource(baseVos);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On error or on completion the stored disposable is disposed if it is still live.
                if (refreshListDisposable != null && !refreshListDisposable.isDisposed()) {
                    refreshListDisposable.dispose();
                }
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                if (refreshListDisposable != null && !refreshListDisposable.isDisposed()) {
                    refreshListDisposable.dispose();
                }
            }
        });
    }


    private MapPoiVo getSelectedPoiFromList() {
        return selectedPoiFromList;
    }

    private void setSelectedPoiFromList(MapPoiVo selectedPoiFromList) {
        this.selectedPoiFromList = selectedPoiFromList;
    }

    public void selectPoi(MapPoiVo poiVo) {
        // A null POI is ignored; otherwise the camera moves with animation (true).
        if (poiVo == null) return;
        aMapFragment.moveCamera(poiVo.getLat(), poiVo.getLng(), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to REQ_SEARCH is handled; the chosen POI is read from
        // "bundleParam", and searchStr changes only when that POI is non-null.
        if (requestCode == REQ_SEARCH && resultCode == Activity.RESULT_OK) {
            final MapPoiVo mapPoiVo = data.getParcelableExtra("bundleParam");
            if (mapPoiVo != null) searchStr = mapPoiVo.getTitle();
            // The UI work is deferred to an idle handler, which runs once the main looper has no
            // pending messages; returning false removes the handler after one run.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override public boolean queueIdle() {
                    if(!TextUtils.isEmpty(searchStr)) {
                        // searchText is non-null here because only TYPE_SEARCH shows the search
                        // bar that opens SearchActivity.
                        searchText.setTextColor(Color.BLACK);
                        searchText.setText(searchStr);
                    }
                    // Unlike selectPoi, this camera move is not animated (false).
                    if (mapPoiVo != null) aMapFragment.moveCamera(mapPoiVo.getLat(), mapPoiVo.getLng(), false);
                    return false;
                }
            });
        }
    }
}
