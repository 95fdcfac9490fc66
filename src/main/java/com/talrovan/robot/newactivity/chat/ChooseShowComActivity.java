/*
 * Lets the user pick a company and returns the choice to the calling activity as a result. The
 * list starts with a placeholder entry built from a string resource with ppId "0". The user's
 * companies, fetched from the server, are appended below it. Tapping any row puts that ComItem
 * into the "object" extra and finishes with RESULT_OK.
 */
package com.talrovan.robot.newactivity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseShowComActivity extends BaseActivity {
    private ListView listView;
    private ComAdapter adapter;
    /**
     * The adapter holds this same list through setComs, so changes here appear after
     * notifyDataSetChanged.
     */
    private List<ComItem> coms = new ArrayList<>();

    public static void start(Activity activity, int reqCode) {
        // The choice comes back to the caller's onActivityResult under reqCode.
        activity.startActivityForResult(new Intent(activity, ChooseShowComActivity.class), reqCode);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_choosecom);
        super.init();
        listView = findViewById(R.id.list);
        adapter = new ComAdapter();
        // The placeholder always sits at index 0, ahead of any server entries.
        ComItem item = ComItem.defaultCom(this);
        coms.add(item);//不设置
        adapter.setComs(coms);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The launching intent is reused as the result intent, carrying the chosen item.
                getIntent().putExtra("object", (Parcelable) adapter.getItem(position));
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        requestComList();
    }

    private void requestComList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dzrId", Common.getUserMemIdStr());
        OkHttpUtils2.shareInstance().post2Contacts("/general/tCompany/queryListBySqlForAll", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public void onResponseSuc(String entity) throws IOException {
                // Parses the "records" array without saving it; an empty list leaves only the
                // placeholder.
                final List<ComItem> list = HttpDataOp.getListObjectNoSaving(ComItem.class, entity, "records");
                if (list.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears earlier server rows but keeps the placeholder. For example, a
                            // size of 4 clears subList(1, 4), leaving 1 row before the new entries
                            // are added.
                            if (coms.size() > 1) coms.subList(1, coms.size()).clear();
                            coms.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public boolean onFailure(final Request request, IOException e) {
                // Failures are not reported; the list keeps whatever it already shows.
                return false;
            }
        });
    }

    /**
     * Parcelable so it can travel in the result intent; companyName is shown in the list, and ppId
     * is public for the caller to read.
     */
    public static class ComItem implements Parcelable {
        String companyName;
        public String ppId;

        public static ComItem defaultCom(Context context) {
            return new ComItem(context.getString(R.string.without_com_info), "0");
        }

        public ComItem() {
        }

        public ComItem(String companyName, String ppId) {
            this.companyName = companyName;
            this.ppId = ppId;
        }

        /**
         * Reads fields in the same order writeToParcel writes them, name then ppId, and the two
         * must stay in step.
         */
        protected ComItem(Parcel in) {
            companyName = in.readString();
            ppId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(companyName);
            parcel.writeString(ppId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ComItem> CREATOR = new Creator<ComItem>() {
            @Override
            public ComItem createFromParcel(Parcel in) {
                return new ComItem(in);
            }

            @Override
            public ComItem[] newArray(int size) {
                return new ComItem[size];
            }
        };
    }

    /**
     * coms starts null, so setComs must run before the list asks for a count or items.
     */
    public static class ComAdapter extends BaseAdapter {
        private List<ComItem> coms;

        public void setComs(List<ComItem> coms) {
            this.coms = coms;
        }

        @Override
        public int getCount() {
            return coms.size();
        }

        @Override
        public Object getItem(int i) {
            return coms.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given; the inflated layout's root must be a
            // TextView for this cast to succeed.
            TextView v = (TextView) (view == null ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comspinner, viewGroup, false) : view);
            v.setText(coms.get(i).companyName);
            return v;
        }
    }
}
