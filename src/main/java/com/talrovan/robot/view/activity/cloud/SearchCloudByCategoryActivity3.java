/*
 * Lists cloud companies in one of seven entry modes, chosen by the int "from" extra that the
 * static launchers put in the intent. Four modes filter through a two-menu drop-down. Its items
 * come from a local database query first, and from a server request when that query returns
 * nothing; the chosen first and second entries become request parameters. Local mode leaves its
 * first request to a GPS broadcast, and recommend and guess modes hide both the filters and the
 * search box. Every search posts one page of pageSize rows, and the shared page counter steps back
 * on a failed or empty page so a later load asks for that page again. Follow changes, made from
 * the row button or reported back by the card screen, update the adapter rows in place.
 */
package com.talrovan.robot.view.activity.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.location.AMapLocation;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.LocationUtil;
import com.talrovan.robot.common.utils.baseadapter.CommonViewHolder;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newactivity.cloud.CloudCardActivity;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.newdb.RecommendType;
import com.talrovan.robot.newdb.RecommendTypeHistory;
import com.talrovan.robot.service.CloudCompanyService;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.adapter.AddCloudCompanyAdapter;
import com.talrovan.robot.view.customeview.SearchLayout;
import com.talrovan.robot.view.customeview.SwipeRefreshView;
import com.talrovan.robot.vo.CategoryVo;
import com.talrovan.robot.vo.FindAreaVo;
import com.talrovan.robot.vo.FindIndustryVo;
import com.talrovan.robot.vo.FindProdTypeVo;
import com.talrovan.robot.vo.ResultModel;
import com.jayfang.dropdownmenu.DropDownMenu;
import com.jayfang.dropdownmenu.OnMenuSelectedListener;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchCloudByCategoryActivity3 extends BaseActivity {
    /**
     * Values of the "from" extra. FROM_INDUSTRY through FROM_PRODTYPE (0 to 4) also index titls,
     * so their order must match the array built in initTitles.
     */
    public static final int FROM_INDUSTRY = 0;
    public static final int FROM_AREA = 1;
    public static final int FROM_ADVANCED = 2;//高级搜索
    public static final int FROM_LOCAL = 3;
    public static final int FROM_PRODTYPE = 4;
    public static final int FROM_RECOMMEND = 5;
    public static final int FROM_GUESS = 6;//猜你喜欢
    /**
     * Filled once and cached in a static field, so it is shared by all instances and built from
     * the resources of the first context passed in.
     */
    private static String titls[];
    private static final String EXTRA_PROVIDER_TYPE = "provider_type";
    private static final String FROM_SEARCH = "search";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_PPID = "ppid";
    /**
     * Request code for the card screen. The two result codes after it are the ones that screen
     * sets through setAttentIntentResult when a company is followed or unfollowed.
     */
    private static final int REQUEST_CLOUDINFO = 123;
    private static final int RESULT_ATTENT = 124;
    private static final int RESULT_ATTENTCANCEL = 125;
    /**
     * Next page to request, counting from 1. Load-more raises it; refresh, the search action and
     * menu selection reset it to 1; a failed or empty reply lowers it again.
     */
    int page = 1;
    final int pageSize = 20;
    /**
     * Builds the title array only on the first call. The order is industry, area, advanced, local,
     * product, so index i matches the FROM_* value i. Later calls return early, so the strings
     * keep the resources of the first call.
     */
    private static void initTitles(Context context) {
        if (titls != null) return;
        String fromarea = context.getString(R.string.search_by_location);
        String fromind = context.getString(R.string.search_by_industry);
        String fromtyp = context.getString(R.string.search_by_production);
        titls = new String[]{fromind, fromarea, context.getString(R.string.advance_search), context.getString(R.string.local_company),fromtyp};
    }

    /**
     * Header title. Recommend mode reads the name from the parcelled provider type, guess mode has
     * its own string, and every other mode indexes titls by from. For example, from = 4 returns
     * titls[4], the product-type title. The values 5 and 6 never reach the array. A recommend
     * intent must carry EXTRA_PROVIDER_TYPE, because the name is read from that extra.
     */
    public static String getSearchType(Context context, int from, Intent intent) {
        if (from == FROM_RECOMMEND) {
            ProviderTypeParclable parcelableExtra = intent.getParcelableExtra(EXTRA_PROVIDER_TYPE);
            return parcelableExtra.name;
        } else if (from == FROM_GUESS) {
            return context.getString(R.string.guess_ur_like);
        } else {
            initTitles(context);
        }
        return titls[from];
    }

    /**
     * Each launcher sets only the mode extra; init reads it back with FROM_AREA as the default.
     */
    public static void fromArea(Context context) {
        Intent intent = new Intent(context, SearchCloudByCategoryActivity3.class);
        intent.putExtra(EXTRA_FROM, FROM_AREA);
        context.startActivity(intent);
    }

    public static void fromIndustry(Context context) {
        Intent intent = new Intent(context, SearchCloudByCategoryActivity3.class);
        intent.putExtra(EXTRA_FROM, FROM_INDUSTRY);
        context.startActivity(intent);
    }

    public static void fromAdvaned(Context context) {
        Intent intent = new Intent(context, SearchCloudByCategoryActivity3.class);
        intent.putExtra(EXTRA_FROM, FROM_ADVANCED);
        context.startActivity(intent);
    }

    public static void fromProdType(Context context) {
        Intent intent = new Intent(context, SearchCloudByCategoryActivity3.class);
        intent.putExtra(EXTRA_FROM, FROM_PRODTYPE);
        context.startActivity(intent);
    }

    /**
     * Recommend launchers also parcel the provider type. Its id becomes the group_id parameter of
     * searchRecommend, and its name becomes the screen title.
     */
    public static void fromRecommend(Context context, RecommendType type) {
        Intent intent = new Intent(context, SearchCloudByCategoryActivity3.class);
        intent.putExtra(EXTRA_FROM, FROM_RECOMMEND);
        intent.putExtra(EXTRA_PROVIDER_TYPE, new ProviderTypeParclable(type));
        context.startActivity(intent);
    }

    public static void fromRecommend(Context context, RecommendTypeHistory type) {
        Intent intent = new Intent(context, SearchCloudByCategoryActivity3.class);
        intent.putExtra(EXTRA_FROM, FROM_RECOMMEND);
        intent.putExtra(EXTRA_PROVIDER_TYPE, new ProviderTypeParclable(type));
        context.startActivity(intent);
    }

    public static void fromGuess(Context context) {
        Intent intent = new Intent(context, SearchCloudByCategoryActivity3.class);
        intent.putExtra(EXTRA_FROM, FROM_GUESS);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationUtil != null) {
            locationUtil.destroy();
        }
        unregist();
    }

    /**
     * Starts local mode only when LocationUtil.checkGPSEnable returns true; otherwise nothing is
     * launched.
     */
    public static void fromLocal(Activity activity) {
        if (LocationUtil.checkGPSEnable(activity)) {
            Intent intent = new Intent(activity, SearchCloudByCategoryActivity3.class);
            intent.putExtra(EXTRA_FROM, FROM_LOCAL);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_searchbycategory3);
        super.init();
        from = getIntent().getIntExtra(EXTRA_FROM, FROM_AREA);
        getAppHeaderComponent().setTitleText(getSearchType(this, from, getIntent()));
        // Two null slots, so that menuItems.set(0 or 1, ...) works later; ArrayList.set throws
        // when the index is not below the current size.
        menuItems.add(null);
        menuItems.add(null);
        if (from == FROM_RECOMMEND) {
            // Kept for searchRecommend, which reads its id for every page it requests.
            providerTypeParclable = getIntent().getParcelableExtra(EXTRA_PROVIDER_TYPE);
        }
        searchLayout = findViewById(R.id.searchLayout);
        // Submitting a search starts again from page 1, so the new results begin a fresh list.
        searchLayout.enableSearchAction(new Runnable() {
            @Override
            public void run() {
                page = 1;
                search();
            }
        });
        mListView = findViewById(R.id.add_cloud_company_listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter item is the CloudCompanyVo itself, and its pubActId picks the card.
                // The intent carries FROM_SEARCH, so the card can report follow changes back
                // through onActivityResult.
                CloudCompanyVo item = (CloudCompanyVo) parent.getAdapter().getItem(position);
                CloudCardActivity.startForResult(SearchCloudByCategoryActivity3.this,makeCloudInfoIntent(), item.getPubActId(), REQUEST_CLOUDINFO);
            }
        });
        adapter = new AddCloudCompanyAdapter(context, new ArrayList<CloudCompanyVo>(), R.layout.common_item_three) {
            @Override
            public void convert(CommonViewHolder holder, final CloudCompanyVo object) {
                super.convert(holder, object);
                TextView attentTv = (TextView) holder.getView(R.id.attention);
                attentTv.setVisibility(View.VISIBLE);
                boolean attented = "1".equals(object.getIsAttent());
                attentTv.setText(attented ? R.string.attented : R.string.attent);
                attentTv.setEnabled(!attented);
                attentTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attentionCloudCompany(object);
                    }
                });
            }
        };
        mListView.setAdapter(adapter);
        swipeRefreshView = findViewById(R.id.srl);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts again from page 1.
                page = 1;
                search();
            }
        });
        swipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more advances the counter before searching; the response handlers step it
                // back if that page fails or comes back empty.
                page = page + 1;
                search();
            }
        });
        dropDownMenu = findViewById(R.id.menu);
        // Only the four filter modes build the drop-down. Local mode keeps the search box, while
        // recommend and guess hide both the drop-down and the search box.
        if (from == FROM_AREA || from == FROM_INDUSTRY || from == FROM_ADVANCED || from == FROM_PRODTYPE) {
            initMenu();
        } else if (from == FROM_LOCAL) {
            dropDownMenu.setVisibility(View.GONE);
        } else if (from == FROM_RECOMMEND || from == FROM_GUESS) {
            dropDownMenu.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        }
        // Always called, but regist only registers a receiver in local mode.
        regist();
        if (from == FROM_LOCAL) {
            // Only local mode creates a LocationUtil; searchLocally reads its last location for
            // each request.
            locationUtil = new LocationUtil(this);
            locationUtil.start();
        }
        // Runs once, the first time the queue goes idle after init, because returning false
        // removes the handler. It turns the spinner on in every mode.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                swipeRefreshView.setRefreshing(true);
                if (from != FROM_LOCAL) {//如果是定位模式，需要等定位成功以后才发送请求
                    search();
                }
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private String menuTitles[];

    /**
     * Two titles per filter mode, in menu order. Advanced mode puts industry first and area
     * second, and makeParams and queryMenuItems follow that order. Any other mode gets an empty
     * array, but initMenu is only called for these four.
     */
    private String[] getMenuDefaultTitles() {
        switch (from) {
            case FROM_AREA:
                String[] areatitles = new String[]{getString(R.string.all_zone), getString(R.string.second_level_zone)};
                return areatitles;
            case FROM_ADVANCED:
                String[] titles = new String[]{getString(R.string.all_industry), getString(R.string.all_zone)};
                return titles;
            case FROM_PRODTYPE:
                String[] typexes = new String[]{getString(R.string.all_type), getString(R.string.second_level_type)};
                return typexes;
            case FROM_INDUSTRY:
                String[] inds = new String[]{getString(R.string.all_industry), getString(R.string.second_level_industry)};
                return inds;
        }
        return new String[0];
    }

    private SwipeRefreshView swipeRefreshView;
    /**
     * Selected first-menu and second-menu entries; null means no choice. makeParams turns them
     * into filter parameters, and the second-level queries read first.
     */
    private CategoryVo first;
    private CategoryVo second;
    private DropDownMenu dropDownMenu;
    /**
     * The items behind each menu, indexed like the menus. onSelected maps a selected position back
     * to its CategoryVo through this list, so each slot must hold the same list whose names the
     * menu shows.
     */
    private List<List<? extends CategoryVo>> menuItems = new ArrayList<>(2);

    /**
     * Set after the first reply, so the empty hint is attached to the list only once.
     */
    boolean emptyViewSetted = false;
    /**
     * Configures the drop-down from the mode's titles and hooks up three listeners. A menu click
     * loads that menu's items. A selection updates first or second and searches from page 1. A
     * change in the first menu resets the second.
     */
    private void initMenu() {
        menuTitles = getMenuDefaultTitles();
        dropDownMenu = (DropDownMenu) findViewById(R.id.menu);
        dropDownMenu.setmMenuCount(menuTitles.length);
        dropDownMenu.setShowCheck(true);
        dropDownMenu.setmMenuTitleTextSize(16);
        dropDownMenu.setmMenuTitleTextColor(Color.BLACK);
        dropDownMenu.setmMenuListTextColor(Color.BLACK);
        dropDownMenu.setmMenuBackColor(Color.TRANSPARENT);
        dropDownMenu.setmMenuPressedBackColor(Color.WHITE);
        dropDownMenu.setDefaultMenuTitle(menuTitles);
        dropDownMenu.setSplitEqually(true);
        dropDownMenu.setMenuSelectedListener(new OnMenuSelectedListener() {

            @Override
            public void onSelected(View listview, int selectedindex, int menuIndex) {
                if (menuIndex == 0) {
                    // DEFAULT_SELECTINDEX is the unfiltered choice, so it clears the field instead
                    // of indexing the list.
                    if (selectedindex != DropDownMenu.DEFAULT_SELECTINDEX) {
                        first = menuItems.get(menuIndex).get(selectedindex);
                    } else {
                        first = null;
                    }
                    // In the three two-level modes the second menu depends on the first, so any
                    // first-menu choice drops the second filter. Advanced mode keeps it, because
                    // its second menu is the separate area list.
                    if (from == FROM_AREA || from == FROM_INDUSTRY || from == FROM_PRODTYPE) {
                        second = null;
                    }
                } else if (menuIndex == 1) {
                    if (selectedindex != DropDownMenu.DEFAULT_SELECTINDEX) {
                        second = menuItems.get(menuIndex).get(selectedindex);
                    } else {
                        second = null;
                    }
                }
                page = 1;
                search();
            }
        });
        dropDownMenu.setMenuClickListener(new DropDownMenu.MenuClickListener() {
            @Override
            public void onMenuClick(int menuIndex) {
                queryMenuItems(menuIndex);
            }
        });
        dropDownMenu.setSelectChangeListener(new DropDownMenu.SelectChangeListener() {
            @Override
            public void onChange(int selectIndex) {
                if (from == FROM_AREA || from == FROM_INDUSTRY || from == FROM_PRODTYPE) {
                    // In the two-level modes, index 0 resets the second menu, whose items were
                    // loaded for the previous first-level entry.
                    if (selectIndex == 0) {
                        dropDownMenu.resetMenu(1);
                    }
                }
            }
        });
        // Every menu starts with no items, so the first click finds isMenuEmpty true and goes
        // through queryMenuItems.
        ArrayList<String[]> temptitles = new ArrayList<>();
        for (int i = 0; i < menuTitles.length; i++) {
            temptitles.add(new String[0]);
        }
        dropDownMenu.setmMenuItems(temptitles);
    }

    /**
     * Loads a menu's items on its first click, from cached database rows first and from the server
     * when the cache is empty; a menu that already has items is only opened. Second-level menus
     * need first, and without it a toast asks for the first-level choice and nothing loads.
     */
    private void queryMenuItems(int menuIndex) {
        if (dropDownMenu.isMenuEmpty(menuIndex)) {
            if (from == FROM_AREA) {
                if (menuIndex == 0) {//查询一级城市
                    boolean fromdb = findAreasFromDB(menuIndex, 0);
                    if (!fromdb) {
                        findAllProvince(menuIndex);
                    }
                } else if (menuIndex == 1) {//查询二级城市
                    if (first != null) {
                        // Area codes are parsed as long for both the DB and the server lookup, so
                        // a code that is not numeric throws NumberFormatException here.
                        long code = Long.valueOf(first.getCode());
                        boolean fromdb = findAreasFromDB(menuIndex, code);
                        if (!fromdb) {
                            findSecondCity(code, menuIndex);//找地区的二级城市
                        }
                    } else {
                        ToastUtils.showToastShort(SearchCloudByCategoryActivity3.this, R.string.please_select_first_zone_category);
                    }
                }

            } else if (from == FROM_INDUSTRY) {
                if (menuIndex == 0) {
                    // Top-level industry rows are looked up under LocalType.TYPE_FIRST, while
                    // top-level areas use parent code 0.
                    boolean fromdb = findIndustryFromDB(menuIndex, LocalType.TYPE_FIRST);
                    if (!fromdb) {
                        findAllIndustry(menuIndex);
                    }
                } else if (menuIndex == 1) {
                    if (first != null) {
                        String code = first.getCode();
                        boolean fromdb = findIndustryFromDB(menuIndex, code);
                        if (!fromdb) {
                            findSecondIndustry(code, menuIndex);
                        }
                    } else {
                        ToastUtils.showToastShort(SearchCloudByCategoryActivity3.this, R.string.please_select_first_industry_category);
                    }
                }
            } else if (from == FROM_PRODTYPE) {
                if (menuIndex == 0) {//查询所有一级种类
                    boolean fromdb = findProdTypeFromDB(menuIndex, LocalType.TYPE_FIRST);
                    if (!fromdb) {
                        findProdTypes(menuIndex, null);
                    }
                } else if (menuIndex == 1) {//查询二级种类
                    if (first != null) {
                        String code = first.getCode();
                        boolean fromdb = findProdTypeFromDB(menuIndex, code);
                        if (!fromdb) {
                            findProdTypes(menuIndex, code);
                        }
                    } else {
                        ToastUtils.showToastShort(SearchCloudByCategoryActivity3.this, R.string.please_select_first_type_category);
                    }

                }
            } else if (from == FROM_ADVANCED) {//行业+地区
                // Advanced mode uses top-level lists only: industries in menu 0 and provinces in
                // menu 1, and neither menu depends on the other.
                if (menuIndex == 0) {
                    boolean fromdb = findIndustryFromDB(menuIndex, LocalType.TYPE_FIRST);
                    if (!fromdb) {
                        findAllIndustry(menuIndex);
                    }
                } else if (menuIndex == 1) {
                    boolean fromdb = findAreasFromDB(menuIndex, 0);
                    if (!fromdb) {
                        findAllProvince(menuIndex);
                    }
                }
            }
        } else {
            dropDownMenu.showdropwindow(menuIndex, SearchCloudByCategoryActivity3.this);
        }
    }

    /**
     * Builds the filter map for searchByFilters from the mode and the current menu choices. memId
     * and the search box text are always sent, and a null choice adds no key. Example: in area
     * mode with only a first entry chosen, the map gets type=area plus province and flag from that
     * entry, and no pCode.
     */
    private HashMap<String, Object> makeParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("memId", Common.getUserMemId());
        params.put("name", searchLayout.getText());
        if (from == FROM_INDUSTRY) {
            params.put("type", "industry");
            if (first != null) {
                params.put("industry1", first.getCode());
            }
            if (second != null) {
                params.put("industry2", second.getCode());
            }
        } else if (from == FROM_AREA) {
            params.put("type", "area");
            if (first != null) {
                params.put("province", first.getCode());
                params.put("flag", first.getFlagStr());
            }
            if (second != null) {
                params.put("pCode", second.getCode());
            }
        } else if (from == FROM_PRODTYPE) {
            params.put("type", "product");
            if (first != null) {
                params.put("prod_type1", first.getCode());
            }
            if (second != null) {
                params.put("prod_type2", second.getCode());
            }
        } else if (from == FROM_ADVANCED) {
            // In advanced mode the area choice sits in the second menu, so second supplies
            // province and flag while first supplies industry1.
            if (second != null) {
                params.put("province", second.getCode());
                params.put("flag", second.getFlagStr());
            }
            if (first != null) {
                params.put("industry1", first.getCode());
            }
        }
        return params;
    }

    /**
     * Dispatches by mode to one of four request methods, each of which reads the shared page
     * counter when it is called.
     */
    private void search() {
        if (from == FROM_AREA || from == FROM_INDUSTRY || from == FROM_ADVANCED || from == FROM_PRODTYPE) {//通过过滤条件查询
            searchByFilters();
        } else if (from == FROM_LOCAL) {
            searchLocally();
        } else if (from == FROM_RECOMMEND) {
            searchRecommend();
        } else if (from == FROM_GUESS) {
            searchGuess();
        }
    }

    private void searchByFilters() {
        // The page is captured now because page can change before the reply comes. It is sent as
        // the page number and tells the adapter whether this reply is the first page.
        final int thepage = page;
        if (thepage == 1) {//加载第一页的时候需要显示刷新的圈形框
            swipeRefreshView.setRefreshing(true);
        }
        HashMap<String, Object> params = makeParams();
        params.put("page", thepage);
        params.put("pageSize", pageSize);
        // The callbacks post all their view changes through runOnUiThread, so those changes run on
        // the UI thread whichever thread calls back.
        OkHttpUtils2.shareInstance().post2WebPP("/api/cloud/pubAct/FindPubact", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request undoes the load-more increment, clamped at 1. Example:
                        // load-more sets page to 4 and the request fails, so page goes back to 3
                        // and the next load asks for 4 again.
                        SearchCloudByCategoryActivity3.this.page--;
                        if (SearchCloudByCategoryActivity3.this.page < 1) {
                            SearchCloudByCategoryActivity3.this.page = 1;
                        }
                        swipeRefreshView.setLoading(false);
                        swipeRefreshView.setRefreshing(false);
                        toastNetworkError();
                    }
                });

                return true;
            }

            @Override
            public void onResponseSuc(String result) throws IOException {
                ResultModel r = GsonUtils.fromJson(result, ResultModel.class);
                final List<CloudCompanyVo> vos = CloudCompanyVo.parseFromResult(r);
                if (vos != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshView.setLoading(false);
                            swipeRefreshView.setRefreshing(false);
                            adapter.updateDatas(vos, thepage == 1, mListView);
                            // An empty page steps the counter back, and the clamp keeps it at 1
                            // when page 1 itself is empty. Example: pages 1 to 3 are loaded,
                            // load-more asks for 4 and gets no rows, so page returns to 3.
                            if (vos.size() == 0) {
                                SearchCloudByCategoryActivity3.this.page--;
                            }
                            if (SearchCloudByCategoryActivity3.this.page < 1) {
                                SearchCloudByCategoryActivity3.this.page = 1;
                            }
                            // The empty hint is attached only after a reply, so it cannot appear
                            // while the first page is still loading.
                            showEmptyView();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            undoPageAndStopRefreshing();
                        }
                    });
                }
            }
        });
    }

    /** A reply that is no success: the page asked for is asked for again, and the spinners stop. */
    private void undoPageAndStopRefreshing() {
        page--;
        if (page < 1) {
            page = 1;
        }
        swipeRefreshView.setLoading(false);
        swipeRefreshView.setRefreshing(false);
    }

    /**
     * Nearby search. It sends the search text, the last fix from locationUtil when there is one,
     * and Common.getMyCom() as ppId; without a fix, lat and lng are simply left out. Paging and
     * reply handling match searchByFilters, with parseFromResult4 reading the reply.
     */
    private void searchLocally() {
        final int thepage = page;
        if (thepage == 1) {//加载第一页的时候需要显示刷新的圈形框
            swipeRefreshView.setRefreshing(true);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", thepage);
        params.put("pageSize", pageSize);
        params.put("name", searchLayout.getText());
        AMapLocation location = null;
        if (locationUtil != null) {
            location = locationUtil.location();
        }
        if (location != null) {
            params.put("lat", location.getLatitude());
            params.put("lng", location.getLongitude());
        }
        // ppId is sent whether or not a location is known.
        params.put("ppId", Common.getMyCom());
        OkHttpUtils2.shareInstance().post2WebPP("/api/pubAct/getNearbyPubAct", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchCloudByCategoryActivity3.this.page--;
                        if (SearchCloudByCategoryActivity3.this.page < 1) {
                            SearchCloudByCategoryActivity3.this.page = 1;
                        }
                        swipeRefreshView.setLoading(false);
                        swipeRefreshView.setRefreshing(false);
                        toastNetworkError();
                    }
                });
                return true;
            }

            @Override
            public void onResponseSuc(String result) throws IOException {
                ResultModel r = GsonUtils.fromJson(result, ResultModel.class);
                final List<CloudCompanyVo> vos = CloudCompanyVo.parseFromResult4(r);
                if (vos != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshView.setLoading(false);
                            swipeRefreshView.setRefreshing(false);
                            adapter.updateDatas(vos, thepage == 1, mListView);
                            if (vos.size() == 0) {
                                SearchCloudByCategoryActivity3.this.page--;
                            }
                            if (SearchCloudByCategoryActivity3.this.page < 1) {
                                SearchCloudByCategoryActivity3.this.page = 1;
                            }
                            showEmptyView();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            undoPageAndStopRefreshing();
                        }
                    });
                }
            }
        });
    }

    private ProviderTypeParclable providerTypeParclable;

    /**
     * Pages through providers of the parcelled type, with its id sent as group_id and type fixed
     * at "1". It needs providerTypeParclable, which init sets only in recommend mode.
     */
    private void searchRecommend() {
        final int thepage = page;
        if (thepage == 1) {//加载第一页的时候需要显示刷新的圈形框
            swipeRefreshView.setRefreshing(true);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", thepage);
        params.put("pageSize", pageSize);
        params.put("menId", Common.getUserMemId());
        params.put("type", "1");
        params.put("group_id", providerTypeParclable.id);
        OkHttpUtils2.shareInstance().post2WebPP("/api/cloud/provider/QueryProviderPerTypeInterface", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchCloudByCategoryActivity3.this.page--;
                        if (SearchCloudByCategoryActivity3.this.page < 1) {
                            SearchCloudByCategoryActivity3.this.page = 1;
                        }
                        swipeRefreshView.setLoading(false);
                        swipeRefreshView.setRefreshing(false);
                        toastNetworkError();
                    }
                });
                return true;
            }

            @Override
            public void onResponseSuc(String result) throws IOException {
                ResultModel r = GsonUtils.fromJson(result, ResultModel.class);
                final List<CloudCompanyVo> vos = CloudCompanyVo.parseFromResult2(r);
                if (vos != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshView.setLoading(false);
                            swipeRefreshView.setRefreshing(false);
                            adapter.updateDatas(vos, thepage == 1, mListView);
                            if (vos.size() == 0) {
                                SearchCloudByCategoryActivity3.this.page--;
                            }
                            if (SearchCloudByCategoryActivity3.this.page < 1) {
                                SearchCloudByCategoryActivity3.this.page = 1;
                            }
                            showEmptyView();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            undoPageAndStopRefreshing();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same request shape as searchRecommend but without group_id, sent to a different endpoint and
     * parsed by the same parseFromResult2.
     */
    private void searchGuess() {
        final int thepage = page;
        if (thepage == 1) {//加载第一页的时候需要显示刷新的圈形框
            swipeRefreshView.setRefreshing(true);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", thepage);
        params.put("pageSize", pageSize);
        params.put("menId", Common.getUserMemId());
        params.put("type", "1");
        OkHttpUtils2.shareInstance().post2WebPP("/api/cloud/provider/QueryProviderByTypeNameInterface", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchCloudByCategoryActivity3.this.page--;
                        if (SearchCloudByCategoryActivity3.this.page < 1) {
                            SearchCloudByCategoryActivity3.this.page = 1;
                        }
                        swipeRefreshView.setLoading(false);
                        swipeRefreshView.setRefreshing(false);
                        toastNetworkError();
                    }
                });
                return true;
            }

            @Override
            public void onResponseSuc(String result) throws IOException {
                ResultModel r = GsonUtils.fromJson(result, ResultModel.class);
                final List<CloudCompanyVo> vos = CloudCompanyVo.parseFromResult2(r);
                if (vos != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshView.setLoading(false);
                            swipeRefreshView.setRefreshing(false);
                            adapter.updateDatas(vos, thepage == 1, mListView);
                            if (vos.size() == 0) {
                                SearchCloudByCategoryActivity3.this.page--;
                            }
                            if (SearchCloudByCategoryActivity3.this.page < 1) {
                                SearchCloudByCategoryActivity3.this.page = 1;
                            }
                            showEmptyView();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            undoPageAndStopRefreshing();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the second-level areas under pcode, stores them in slot menuIndex of menuItems and
     * opens that menu, with the loading dialog shown during the request. The slot is filled before
     * the UI post, so the list is in place by the time its names are shown.
     */
    private void findSecondCity(final long pcode, final int menuIndex) {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("pCode", pcode);
        OkHttpUtils2.shareInstance().post2WebPP("/api/cloud/pubAct/FindSecondCity", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        toastNetworkError();
                    }
                });
                return true;
            }

            @Override
            public void onResponseSuc(String result) throws IOException {
                ResultModel r = GsonUtils.fromJson(result, ResultModel.class);
                final List<FindAreaVo> vos = FindAreaVo.parseFromResult(r, pcode);
                if (vos != null) {
                    menuItems.set(menuIndex, vos);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showMenuByData(menuIndex, vos);
                        }
                    });
                } else {
                    hideLoading();
                }
            }
        });
    }

    /**
     * Same flow as findSecondCity, but for industries, with the parent code kept as a string.
     */
    private void findSecondIndustry(final String code, final int index) {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("pCode", code);
        OkHttpUtils2.shareInstance().post2WebPP("/api/cloud/pubAct/FindSecondLevelIndustry", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        toastNetworkError();
                    }
                });
                return true;
            }

            @Override
            public void onResponseSuc(String result) throws IOException {
                ResultModel r = GsonUtils.fromJson(result, ResultModel.class);
                final List<FindIndustryVo> vos = FindIndustryVo.parseFromResult(r, code);
                if (vos != null) {
                    menuItems.set(index, vos);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showMenuByData(index, vos);
                        }
                    });
                } else {
                    hideLoading();
                }
            }
        });
    }

    /**
     * Shared top-level fetch. type is sent as pCode and also picks the parser: area rows get
     * parent 0 and industry rows a null parent. Any other type leaves vos null, so only the
     * loading dialog is closed.
     */
    private void findFirstLevelCategories(final int index, final String type) {
        showLoading();
        HashMap<String, Object> param = new HashMap<>();
        param.put("pCode", type);
        OkHttpUtils2.shareInstance().post2WebPP("/api/cloud/pubAct/FindAllCityIndustry", param, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        toastNetworkError();
                    }
                });
                return true;
            }

            @Override
            public void onResponseSuc(String result) throws IOException {
                final ResultModel r = GsonUtils.fromJson(result, ResultModel.class);
                List<? extends CategoryVo> vos = null;
                if (type.equals(LocalType.TYPE_AREA)) {
                    vos = FindAreaVo.parseFromResult(r, 0L);
                } else if (type.equals(LocalType.TYPE_INDUSTRY)) {
                    vos = FindIndustryVo.parseFromResult(r, null);
                }
                if (vos != null) {
                    menuItems.set(index, vos);
                    final List<? extends CategoryVo> finalVos = vos;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showMenuByData(index, finalVos);
                        }
                    });
                } else {
                    hideLoading();
                }
            }
        });
    }

    /**
     * Top-level provinces go through the shared fetch with the area key.
     */
    private void findAllProvince(final int menuIndex) {
        findFirstLevelCategories(menuIndex, LocalType.TYPE_AREA);
    }

    /**
     * Top-level industries go through the shared fetch with the industry key.
     */
    private void findAllIndustry(final int menuIndex) {
        findFirstLevelCategories(menuIndex, LocalType.TYPE_INDUSTRY);
    }

    /**
     * Fetches product types at either level. A null code sends no pCode and asks for the top
     * level; a code asks for its children. The parser gets the same code.
     */
    private void findProdTypes(final int menuIndex, final String code) {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        if (code != null) {
            params.put("pCode", code);
        }
        OkHttpUtils2.shareInstance().post2WebPP("/api/cloud/pubAct/FindProdType", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        toastNetworkError();
                    }
                });
                return true;
            }

            @Override
            public void onResponseSuc(String result) throws IOException {
                ResultModel r = GsonUtils.fromJson(result, ResultModel.class);
                final List<FindProdTypeVo> vos = FindProdTypeVo.parseFromResult(r, code);
                if (vos != null) {
                    menuItems.set(menuIndex, vos);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showMenuByData(menuIndex, vos);
                        }
                    });
                } else {
                    hideLoading();
                }
            }
        });
    }

    /**
     * Keys used by the top-level fetch and the DB lookups. TYPE_AREA and TYPE_INDUSTRY are sent as
     * pCode and compared to pick the parser, and TYPE_FIRST is the DB key for top-level industry
     * and product rows.
     */
    private static final class LocalType {
        public static final String TYPE_AREA = "area";
        public static final String TYPE_INDUSTRY = "industry";
        public static final String TYPE_FIRST = "1st";
    }


    /**
     * Converts the items to their names in the same order, so menu position i maps back to
     * vos.get(i) in menuItems, then opens the menu.
     */
    private void showMenuByData(int menuIndex, List<? extends CategoryVo> vos) {
        ArrayList<String> temp = new ArrayList<String>();
        for (CategoryVo vo : vos) {
            temp.add(vo.getName());
        }
        // The array has one entry per row, so an empty list gives an empty array.
        // Only the DB path guarantees at least one row.
        dropDownMenu.setmMenuItem(menuIndex, temp.toArray(new String[temp.size()]));
        // Industry and product menus, and the advanced industry menu, use the showdropwindow
        // overload that takes 3; the area lists use the two-argument form.
        if (from == FROM_INDUSTRY || from == FROM_PRODTYPE || (from == FROM_ADVANCED && menuIndex == 0)) {
            dropDownMenu.showdropwindow(menuIndex, SearchCloudByCategoryActivity3.this, 3);
        } else {
            dropDownMenu.showdropwindow(menuIndex, SearchCloudByCategoryActivity3.this);
        }
    }

    /**
     * Returns true when the DB held rows under pcode, after storing and showing them; false tells
     * queryMenuItems to ask the server. A pcode of 0 is the top level used by the first area menu
     * and the advanced province menu.
     */
    private boolean findAreasFromDB(final int menuIndex, long pcode) {
        List<FindAreaVo> dbareas = FindAreaVo.queryDB(pcode);
        if (dbareas.size() > 0) {
            menuItems.set(menuIndex, dbareas);
            showMenuByData(menuIndex, dbareas);
        }
        return dbareas.size() > 0;
    }

    /**
     * Same contract as findAreasFromDB for industries, keyed by TYPE_FIRST or a parent code.
     */
    private boolean findIndustryFromDB(final int menuIndex, @NonNull String code) {
        List<FindIndustryVo> dbindustrys = FindIndustryVo.queryDB(code);
        if (dbindustrys.size() > 0) {
            menuItems.set(menuIndex, dbindustrys);
            showMenuByData(menuIndex, dbindustrys);
        }
        return dbindustrys.size() > 0;
    }

    /**
     * Same contract as findAreasFromDB for product types.
     */
    private boolean findProdTypeFromDB(final int menuIndex, @NonNull String code) {
        List<FindProdTypeVo> dbs = FindProdTypeVo.queryDB(code);
        if (dbs.size() > 0) {
            menuItems.set(menuIndex, dbs);
            showMenuByData(menuIndex, dbs);
        }
        return dbs.size() > 0;
    }

    /**
     * Follows a company from its row button, with the loading dialog shown during the request.
     * When checkOperSuc accepts the reply, the adapter marks that ppId as followed and a welcome
     * chat message is saved under the company's name; otherwise a failure toast is shown.
     */
    private void attentionCloudCompany(CloudCompanyVo vo) {
        showLoading();
        final long ppId = vo.getPubActId();
        CloudCompanyService.attentionPublic(ppId, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                return false;
            }

            @Override
            public void onResponseSuc(final String result) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        boolean flag = CloudCompanyService.checkOperSuc(result);
                        if (flag) {
                            ToastUtils.showToastShort(context, R.string.add_attent_succ);
                            CloudCompanyVo cloudCompanyVo = updateCloudStatusAttented(ppId);
                            // The welcome message takes its name from the vo that the adapter
                            // update returns.
                            ChatMsgDbOperation.saveOneWelcome(ppId,cloudCompanyVo.getPubActName());
                        } else {
                            ToastUtils.showToastShort(context, R.string.add_attent_fail);
                        }
                    }
                });
            }
        });
    }

    private CloudCompanyVo updateCloudStatusAttented(long ppId) {
        return adapter.updateCloudAttent(ppId);
    }

    private ListView mListView;
    private AddCloudCompanyAdapter adapter;

    private void showEmptyView() {
        if (!emptyViewSetted) {
            TextView emptyView = (TextView) findViewById(R.id.emptyHint);//在数据为空的时候显示
            mListView.setEmptyView(emptyView);
            emptyViewSetted = true;
        }
    }

    private SearchLayout searchLayout;

    /**
     * Carries the chosen provider type through the intent. Both source types copy id, name and
     * image, and a history entry always gets type "1".
     */
    static class ProviderTypeParclable implements Parcelable {
        public ProviderTypeParclable(RecommendType type) {
            this.id = type.getTypeId();
            this.name = type.getName();
            this.image = type.getImage();
            this.type = type.getType();
        }

        public ProviderTypeParclable(RecommendTypeHistory type) {
            this.id = type.getTypeId();
            this.name = type.getName();
            this.image = type.getImage();
            this.type = "1";
        }

        String id;
        String name;
        String image;
        String type;


        public static final Creator<ProviderTypeParclable> CREATOR = new Creator<ProviderTypeParclable>() {
            @Override
            public ProviderTypeParclable createFromParcel(Parcel in) {
                return new ProviderTypeParclable(in);
            }

            @Override
            public ProviderTypeParclable[] newArray(int size) {
                return new ProviderTypeParclable[size];
            }
        };

        /**
         * Reads the fields in the exact order writeToParcel writes them (id, name, image, type);
         * changing one order without the other would mix the fields up.
         */
        protected ProviderTypeParclable(Parcel in) {
            id = in.readString();
            name = in.readString();
            image = in.readString();
            type = in.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(name);
            parcel.writeString(image);
            parcel.writeString(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CLOUDINFO) {
            if (resultCode == RESULT_ATTENT) {
                updateAttentStatus(data, true);
            } else if (resultCode == RESULT_ATTENTCANCEL) {
                updateAttentStatus(data, false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets a result on the given activity only when its intent has "search" under the from extra,
     * which makeCloudInfoIntent puts there. The ppid goes back under EXTRA_PPID.
     */
    public static void setAttentIntentResult(Activity activity, boolean attent, long ppid) {
        if (FROM_SEARCH.equals(activity.getIntent().getStringExtra(EXTRA_FROM))) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_PPID, ppid);
            activity.setResult(attent ? RESULT_ATTENT : RESULT_ATTENTCANCEL, intent);
        }
    }

    private Intent makeCloudInfoIntent() {
        Intent intent = new Intent(this, CloudCardActivity.class);
        intent.putExtra(EXTRA_FROM, FROM_SEARCH);
        return intent;
    }

    private void updateAttentStatus(Intent intent, boolean attent) {
        // The ppid is read with -1 as the default when the result intent lacks the extra.
        long ppId = intent.getLongExtra(EXTRA_PPID, -1);
        adapter.updateCloudAttent(ppId, attent);
    }

    /**
     * The mode read in init, which every branch in this class compares against.
     */
    private int from;

    /**
     * Created only in local mode, so each use checks it for null.
     */
    private LocationUtil locationUtil;

    private BroadcastReceiver receiver;

    /**
     * In local mode only, listens for the local broadcast ntf.gps and queues a search for the next
     * idle moment each time it arrives; this is how local mode sends its first request. onDestroy
     * removes the receiver through unregist.
     */
    private void regist() {
        if (from == FROM_LOCAL) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            search();
                            return false;
                        }
                    });
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("ntf.gps"));
        }
    }

    /**
     * Clears the field after unregistering, so a second call does nothing.
     */
    private void unregist() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
