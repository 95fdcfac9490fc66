/*
 * A search screen whose behavior is picked by an integer "type" extra that the static launchers
 * set. In message mode each keystroke starts a background task that filters a local copy of the
 * latest chats. In POI mode each keystroke sends an AMap geocode query. In the other modes typing
 * only shows a "start search" row, and tapping it runs a network query for members, employees or
 * selectable contacts, or returns the text to the caller in approval mode. Each mode keeps its
 * results in its own field (data, users, dzrs, emps), and a matching adapter reads that field and
 * is redrawn with notifyDataSetChanged.
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talrovan.robot.R;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.ContactHttpController;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.newdb.PhoneContactVo;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.fragment.PersonFragment2;
import com.talrovan.robot.vo.MapPoiVo;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView tvCancel;
    private ListView listView;
    private EditText edSearch;
    /**
     * Holds the filtered LatestChatDB list in message mode and the GeocodeAddress list in POI
     * mode; SearchPoiAdapter reads it directly, and in message mode it is handed to
     * CommonContactsAdapter.
     */
    private List<?> data;
    private int type;//0 搜索消息、2 搜索用户、3 搜索应用员工、4选择联系人、5选择应用员工
    private String ppId;
    private View startSearch;


    /**
     * Each launcher sets "type"; init throws at start if it is missing.
     */
    public static void gotoSearchMsg(Context context) {
        Intent i = new Intent(context, SearchActivity.class);
        i.putExtra("type", SEARCH_MSG);
        context.startActivity(i);
    }

    public static void gotoSearchUser(Context context) {
        Intent i = new Intent(context, SearchActivity.class);
        i.putExtra("type", SEARCH_USER);
        context.startActivity(i);
    }

    public static void gotoSearchEmployee(Context context, String ppId) {
        Intent i = new Intent(context, SearchActivity.class);
        i.putExtra("type", SEARCH_EMPlOYEE);
        i.putExtra("ppId", ppId);
        context.startActivity(i);
    }


    public static void gotoSearchSelectFri(Context context) {
        Intent i = new Intent(context, SearchActivity.class);
        i.putExtra("type", SEARCH_SELECTFRI);
        context.startActivity(i);
    }

    /**
     * The "bundleParam" key carries different types per mode: a boolean here, a String seed in
     * approval and POI mode, and in returned results a String or a MapPoiVo.
     */
    public static void gotoSearchSelectEmp(Context context, String ppId, boolean order) {
        Intent i = new Intent(context, SearchActivity.class);
        i.putExtra("type", SEARCH_SELECTEMP);
        i.putExtra("ppId", ppId);
        i.putExtra("bundleParam", order);
        context.startActivity(i);
    }


    /**
     * Started for a result so the caller gets the typed text back under "bundleParam" with its own
     * requestCode.
     */
    public static void gotoSearchApproval(Activity activity, String search, int requestCode) {
        Intent i = new Intent(activity, SearchActivity.class);
        i.putExtra("type", SEARCH_APPROVAL);
        i.putExtra("bundleParam", search);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Started for a result; a tapped address comes back to the caller as a MapPoiVo under
     * "bundleParam".
     */
    public static void gotoSearchLocation(Activity activity, String search, int requestCode) {
        Intent i = new Intent(activity, SearchActivity.class);
        i.putExtra("type", SEARCH_POI);
        i.putExtra("bundleParam", search);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * These values match the codes listed on the type field; -1 is kept out because init uses it
     * as the missing-extra marker.
     */
    private final static int SEARCH_MSG = 0;
    private final static int SEARCH_USER = 2;
    private final static int SEARCH_EMPlOYEE = 3;

    private final static int SEARCH_SELECTFRI = 4;
    private final static int SEARCH_SELECTEMP = 5;
    private final static int SEARCH_APPROVAL = 6;
    private final static int SEARCH_POI = 7;
    /**
     * Set only in select-employee mode from the boolean "bundleParam" extra, defaulting to false.
     */
    private boolean orderSelectEmp = false;
    /**
     * The unfiltered baseline for message search, filled once in init; filterMsg reads it on a
     * background thread and never changes it.
     */
    private List<LatestChatDB> orignalLatestChat;

    private BaseRobotAdapter adapter;

    @Override
    protected void init() {
        setContentView(R.layout.activity_search);
        super.init();
        // A missing extra yields -1, which is rejected with an exception so the screen never runs
        // without a mode.
        type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            throw new NullPointerException("type is empty");
        }
        // ppId is read only in the two employee modes, the only ones that send it to the server or
        // the name card.
        if (type == SEARCH_EMPlOYEE || type == SEARCH_SELECTEMP) {
            ppId = getIntent().getStringExtra("ppId");
        }
        if (type == SEARCH_SELECTEMP) {
            orderSelectEmp = getIntent().getBooleanExtra("bundleParam", false);
        }
        startSearch = findViewById(R.id.startSearchUser);
        CommonItem3Util.setItem(startSearch, "", R.drawable.start_srch_fri);
        startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row dispatches on the mode; the final else branch is the one user
                // mode reaches.
                if (type == SEARCH_SELECTFRI) {
                    queryFri(edSearch.getText().toString());
                } else if (type == SEARCH_SELECTEMP || type == SEARCH_EMPlOYEE) {
                    searchEmployee(edSearch.getText().toString());
                } else if (type == SEARCH_APPROVAL) {
                    // Approval mode writes the text back into the launching intent and returns
                    // that intent as the result, so no query runs.
                    getIntent().putExtra("bundleParam", edSearch.getText().toString());
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                } else {
                    queryUser(edSearch.getText().toString());
                }
            }
        });
        edSearch = (EditText) findViewById(R.id.edSearch);
        tvCancel = (TextView) findViewById(R.id.tvClearSearch);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (type == SEARCH_MSG) {
                    // Each keystroke starts a new task, and its onPostExecute replaces data with
                    // that keyword's matches.
                    new SearchTask().execute(s.toString());
                } else if (type == SEARCH_USER || type == SEARCH_SELECTFRI || type == SEARCH_SELECTEMP
                        || type == SEARCH_EMPlOYEE || type == SEARCH_APPROVAL) {
                    // An empty box hides the row, so an empty query cannot be started from it.
                    if (!TextUtils.isEmpty(s.toString())) {
                        startSearch.setVisibility(View.VISIBLE);
                        CommonItem3Util.setStartSearch(startSearch, s.toString());
                    } else {
                        startSearch.setVisibility(View.GONE);
                    }
                } else if (type == SEARCH_POI) {
                    // A new GeocodeSearch is made per keystroke. Each reply goes to
                    // onGeocodeSearchListener, which replaces data if it matches the current text.
                    GeocodeSearch geocoderSearch = new GeocodeSearch(SearchActivity.this);
                    geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
                    geocoderSearch.getFromLocationNameAsyn(new GeocodeQuery(s.toString(), ""));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView = (ListView) findViewById(R.id.list_view);
        if (type == SEARCH_MSG) {
            orignalLatestChat = new ArrayList<LatestChatDB>();
            // The query result is copied into a new list so that removing hidden chats below
            // leaves the returned list untouched.
            List<LatestChatDB> tmp = LatestChatDB.queryLatestChat();
            orignalLatestChat.addAll(tmp);

            // Iterator.remove is used because removing inside a for-each loop would throw
            // ConcurrentModificationException.
            Iterator<LatestChatDB> i = orignalLatestChat.iterator();
            while (i.hasNext()) {
                if (i.next().getChatMsgDB().getBtIsShow() == 1) {
                    i.remove();
                }
            }
            data = orignalLatestChat;
            adapter = new PersonFragment2.CommonContactsAdapter(this, data);
        } else if (type == SEARCH_USER) {
            // User search only accepts digits because queryUser parses the key as a long.
            edSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
            edSearch.setKeyListener(DigitsKeyListener.getInstance(false, false));
            adapter = new SearchUserAdapter();
        } else if (type == SEARCH_SELECTFRI) {
            adapter = new SearchFriAdapter();
        } else if (type == SEARCH_SELECTEMP || type == SEARCH_EMPlOYEE) {
            adapter = new SearchEmpAdapter();
        } else if (type == SEARCH_POI) {
            adapter = new SearchPoiAdapter();
        }

        // Approval mode assigns no adapter, so the list gets null and stays empty there.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        if (type == SEARCH_APPROVAL || type == SEARCH_POI) {
            // The idle handler runs once after the queue drains (returning false removes it), so
            // the seed is appended after the watcher is attached. The append then fires
            // onTextChanged: POI mode starts a geocode query and approval mode shows the start
            // row.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

                @Override
                public boolean queueIdle() {
                    String search = getIntent().getStringExtra("bundleParam");
                    if (search != null) {
                        edSearch.append(search);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type == SEARCH_MSG) {
            // Items come from CommonContactsAdapter, so its getItem must return LatestChatDB
            // entries.
            LatestChatDB latestChat = (LatestChatDB) parent.getAdapter().getItem(position);
            ChatMsgDB chatMsg = latestChat.getChatMsgDB();
            if (chatMsg == null) {
                return;
            }
            int msgType = chatMsg.getType();
            // A message type of 12 is passed on as 0; every other type passes unchanged.
            PersonFragment2.chatMsgDBToGroupVo(this, chatMsg, msgType == 12 ? 0 : msgType);
        } else if (type == SEARCH_USER) {
            DZRMemberDB user = (DZRMemberDB) parent.getAdapter().getItem(position);
            NameCardActivity.detailInfo(this, user.getMemId());
        } else if (type == SEARCH_EMPlOYEE) {
            EmployeeListActivity.Emp user = (EmployeeListActivity.Emp) parent.getAdapter().getItem(position);
            NameCardActivity.employeeInfo(this, user.memId(), ppId);
        } else if (type == SEARCH_SELECTEMP) {
            SelectedMemberActivity.Emp user = (SelectedMemberActivity.Emp) parent.getAdapter().getItem(position);
            // Selection toggles on the item object itself, then the row is redrawn and the count
            // shown by SelectGroupMemberActivity is refreshed.
            user.setSelected(!user.selected());
            adapter.notifyDataSetChanged();

            SelectGroupMemberActivity.refreshSelectCount(this);
        } else if (type == SEARCH_SELECTFRI) {
            SelectedMemberActivity.DZR user = (SelectedMemberActivity.DZR) parent.getAdapter().getItem(position);
            user.setSelected(!user.selected());
            adapter.notifyDataSetChanged();

            SelectGroupMemberActivity.refreshSelectCount(this);
        } else if (type == SEARCH_POI) {
            // getItem reads data, which in this mode holds the GeocodeAddress list set by the
            // geocode listener.
            GeocodeAddress address = (GeocodeAddress) adapter.getItem(position);
            MapPoiVo poi = new MapPoiVo();
            poi.setTitle(address.getFormatAddress());
            poi.setLng(address.getLatLonPoint().getLongitude());
            poi.setLat(address.getLatLonPoint().getLatitude());
            setResult(RESULT_OK, new Intent().putExtra("bundleParam", poi));
            finish();
        }
    }

    /**
     * An empty keyword returns orignalLatestChat itself. Otherwise a new list is filled on each
     * call, so a list returned earlier is never changed afterwards.
     */
    private List<LatestChatDB> filterMsg(String keyword) {
        List<LatestChatDB> filtedLatestChat = new ArrayList<LatestChatDB>();
        if (TextUtils.isEmpty(keyword)) {
            return orignalLatestChat;
        } else {
            for (LatestChatDB chat : orignalLatestChat) {
                // String concatenation turns a null name or group name into the text "null", and
                // contains is case-sensitive; for example, name "Tab" with group "" matches
                // keyword "ab" but not "AB".
                String nameTitle = chat.getChatMsgDB().getName() + chat.getChatMsgDB().getGroupName();
                if (nameTitle.contains(keyword)) {
                    filtedLatestChat.add(chat);
                }
            }
        }

        return filtedLatestChat;
    }

    /**
     * Lists the members in users, which queryUser fills and onActivityResult updates.
     */
    class SearchUserAdapter extends BaseRobotAdapter {

        @Override
        public int getCount() {
            // A null check guards getCount, but users is created non-null when the activity is
            // built.
            return SearchActivity.this.users == null ? 0 : SearchActivity.this.users.size();
        }

        @Override
        public Object getItem(int position) {
            return SearchActivity.this.users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View _getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.new_item_person2, parent, false);
            }
            final DZRMemberDB user = SearchActivity.this.users.get(position);
            user.initViewHolder(convertView);
            // 99 = myself, 3 = already a friend, 1 = request sent, 0 = can send a request
            int state = user.isMySelf() ? 99 :
                    (user.isFriend() ? 3 : 0);
            // A sent request overrides both other states, so it is checked last.
            if (user.isSent()) {
                state = 1;
            }
            // Only state 0 gets a click handler; it opens the friend-request screen for a result
            // under REQ_SENDFRI, which onActivityResult handles.
            CommonItem3Util.setStateButton(convertView, state, state == 0 ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendFriReqActivity.startForResult(SearchActivity.this, user.getMemId(), REQ_SENDFRI);
                }
            } : null);

            return convertView;
        }
    }

    class SearchPoiAdapter extends BaseRobotAdapter {
        @Override
        public View _getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_branch, parent, false);
            }

            // The cast holds because data holds GeocodeAddress entries in POI mode.
            GeocodeAddress bean = (GeocodeAddress) getItem(position);
            // The item_branch layout root must itself be a TextView for this cast to work.
            TextView tv = (TextView) convertView;
            tv.setText(bean.getFormatAddress());

            return convertView;
        }

        @Override
        public int getCount() {
            return SearchActivity.this.data == null ? 0 : SearchActivity.this.data.size();
        }

        @Override
        public Object getItem(int position) {
            return SearchActivity.this.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class SearchFriAdapter extends BaseRobotAdapter {

        @Override
        public int getCount() {
            return SearchActivity.this.dzrs == null ? 0 : SearchActivity.this.dzrs.size();
        }

        @Override
        public Object getItem(int position) {
            return SearchActivity.this.dzrs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View _getView(int position, View convertView, ViewGroup parent) {
            SelectedMemberActivity.DZR dzr = SearchActivity.this.dzrs.get(position);
            // The helper gets convertView for reuse and returns a holder whose self field is the
            // row view.
            return CommonItem3Util.initSelectEmployeeVH(SearchActivity.this, convertView, parent, dzr, false).self;
        }
    }

    class SearchEmpAdapter extends BaseRobotAdapter {

        @Override
        public int getCount() {
            return SearchActivity.this.emps == null ? 0 : SearchActivity.this.emps.size();
        }

        @Override
        public Object getItem(int position) {
            return SearchActivity.this.emps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View _getView(int position, View convertView, ViewGroup parent) {
            EmployeeListActivity.Emp dzr = SearchActivity.this.emps.get(position);
            // Employee mode uses the plain employee row. Select mode casts to
            // SelectedMemberActivity.Emp, which holds because searchEmployee stores a list of that
            // type in both modes.
            return SearchActivity.this.type == SEARCH_EMPlOYEE ?
                    CommonItem3Util.initEmployeeVH(SearchActivity.this, convertView, parent, dzr).self :
                    CommonItem3Util.initSelectEmployeeVH(SearchActivity.this, convertView, parent, (SelectedMemberActivity.Emp) dzr, false).self;
        }
    }

    /**
     * Reused across queries and cleared only when a query returns at least one member.
     */
    private List<DZRMemberDB> users = new ArrayList<DZRMemberDB>();

    /**
     * Request code for the friend-request screen; onActivityResult matches it.
     */
    final int REQ_SENDFRI = 45;

    /**
     * Only page 1 of this size is requested, and no later pages are fetched.
     */
    final int PAGE_SIZE = 20;

    /**
     * Assigned from the parsed "records" list of SelectedMemberActivity.Emp, which onItemClick and
     * SearchEmpAdapter cast to the Emp type each mode expects.
     */
    private List<? extends EmployeeListActivity.Emp> emps;

    private void queryUser(final String key) {
        showLoading();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Common.getToken());
        long k = 0L;
        // Input that cannot be parsed leaves k at 0 and sends 0. Digits-only input can still fail:
        // "12345678901234567890" exceeds Long.MAX_VALUE (9223372036854775807), throws
        // NumberFormatException and sends 0.
        try {
            k = Long.parseLong(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("key", k);
        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getMemberByKey", params,
                new OkHttpUtils2.HttpResponse() {
                    @Override
                    public boolean onFailure(Request request, IOException e) {
                        // Both callbacks move to the UI thread before touching views, the loading
                        // state or users.
                        SearchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                        return false;
                    }

                    @Override
                    public void onResponseSuc(String result) throws IOException {
                        final List<PhoneContactVo> results = HttpDataOp.getListObjectNoSaving(PhoneContactVo.class, result, "result");
                        SearchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty reply keeps the previous users and shows a toast
                                // instead. Each new result is also stored as a member through
                                // saveAsDZRMember.
                                if (results.size() > 0) {
                                    users.clear();
                                    for (PhoneContactVo vo : results) {
                                        users.add(vo);
                                        vo.saveAsDZRMember();
                                    }
                                } else {
                                    SearchActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToastShort(SearchActivity.this, getString(R.string.no_result));
                                        }
                                    });
                                }
                                // Both branches hide the start row and redraw, so an empty reply
                                // still removes the row.
                                startSearch.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                                hideLoading();
                            }
                        });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Calls resetSent on each listed user whose member id matches the id the friend-request
        // screen returns, then redraws so the row's state button updates.
        if (requestCode == REQ_SENDFRI && resultCode == Activity.RESULT_OK) {
            String memId = intent.getStringExtra("memId");
            if (memId == null) {
                return;
            }
            for (DZRMemberDB user : SearchActivity.this.users) {
                if (memId.equals(user.getMemId())) {
                    user.resetSent();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loading is shown here and hidden in updateViewByList, which installs the contact list.
     */
    private void queryFri(String query) {
        showLoading();
        new ContactHttpController(this).getMySelectableContactsNoLoading(query);
    }

    @Override
    public void updateViewByList(List<?> nlist) {
        super.updateViewByList(nlist);
        // Loading is hidden even when nlist is null; in that case the previous dzrs stay on
        // screen.
        hideLoading();


        if (nlist != null) {
            List<SelectedMemberActivity.DZR> list = new ArrayList<SelectedMemberActivity.DZR>();
            // Each element is cast to DZR into a new typed list; any other element type throws
            // ClassCastException.
            for (int i = 0; i < nlist.size(); i++) {
                list.add((SelectedMemberActivity.DZR) nlist.get(i));
            }

            startSearch.setVisibility(View.GONE);
            this.dzrs = list;
            adapter.notifyDataSetChanged();
        }
    }

    private List<SelectedMemberActivity.DZR> dzrs;

    private void searchEmployee(String name) {
        showLoading();

        HashMap<String, Object> params = new HashMap<String, Object>();

        // ppId is sent as an int through Common.tryParseInt with -1 as the fallback argument.
        params.put("ppId", Common.tryParseInt(ppId, -1));
        params.put("dzrId", Common.getUserMemIdStr());
        params.put("current", 1);
        params.put("size", PAGE_SIZE);
        params.put("name", name);
        params.put("isJob", 1);

        OkHttpUtils2.shareInstance().post2Contacts("/general/tPubActColleague/queryListByApp", params,
                new OkHttpUtils2.HttpResponse() {
                    @Override
                    public boolean onFailure(Request request, IOException e) {
                        SearchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                        return false;
                    }

                    @Override
                    public void onResponseSuc(final String result) throws IOException {
                        SearchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Loading is hidden before parsing, so the indicator clears even
                                // if parsing yields nothing.
                                hideLoading();

                                List<SelectedMemberActivity.Emp> emps = HttpDataOp.getListObjectNoSaving(SelectedMemberActivity.Emp.class, result, "records");
                                // A null parse keeps the previous emps. A non-null empty list
                                // replaces them and shows an empty list with no toast.
                                if (emps != null) {
                                    SearchActivity.this.emps = emps;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Only message mode starts this task. Filtering runs off the UI thread, and the result is
     * applied on the UI thread in onPostExecute.
     */
    private class SearchTask extends AsyncTask<String, Void, List<?>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<?> doInBackground(String... params) {
            String txt = params[0];
            if (type == SEARCH_MSG) {
                return filterMsg(txt);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<?> list) {
            super.onPostExecute(list);
            data = list;
            if (adapter != null) {
                // CommonContactsAdapter keeps its own source list, so the new list must be handed
                // to it as well as stored in data.
                if (type == SEARCH_MSG) {
                    ((PersonFragment2.CommonContactsAdapter) adapter).resetDataSource(data);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shared by every GeocodeSearch created in the watcher, so replies from older keystrokes reach
     * it too and are filtered by the check below.
     */
    private GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
            // A reply for text other than the current box text is ignored. Only 1000 counts as
            // success. A null or empty result alerts and keeps whatever data held before; the list
            // is redrawn unless the reply is ignored.
            if (result != null && result.getGeocodeQuery() != null
                    && !edSearch.getText().toString().equals(result.getGeocodeQuery().getLocationName())) {
                return;
            }
            if (rCode == 1000) {
                if (result != null) {
                    List<GeocodeAddress> geocodeAddressList = result.getGeocodeAddressList();
                    if (geocodeAddressList != null && geocodeAddressList.size() > 0) {
                        data = geocodeAddressList;
                    } else {
                        Common.alert(SearchActivity.this, R.string.no_result);
                    }
                } else {
                    Common.alert(SearchActivity.this, R.string.no_result);
                }
            } else if (rCode == 27) {
                // Codes 27 and 32 pick the error_network and error_key strings.
                Common.alert(SearchActivity.this, R.string.error_network);
            } else if (rCode == 32) {
                Common.alert(SearchActivity.this, R.string.error_key);
            } else {
                // Any other code is appended to the error_other text; for example, a code of 1802
                // shows that text followed by "1802".
                Common.alert(SearchActivity.this, getString(R.string.error_other) + rCode);
            }
            adapter.notifyDataSetChanged();
        }
    };
}
