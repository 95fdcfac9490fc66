/*
 * Shows a grid of the child recommendation types of one recommend category that start passes in as
 * a parcel. init reads that category, wires the grid and calls query, which loads the locally
 * stored RecommendType rows for the category id on a worker thread, shows them, and then asks
 * ProviderHttpController for the children. When a list reaches updateViewByList it goes through
 * RecommendType.saveAll on a worker thread and replaces the shown rows. The data field is shared
 * by refresh and the adapter and is only assigned on the UI thread.
 */
package com.talrovan.robot.view.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.talrovan.robot.R;
import com.talrovan.robot.controller.ProviderHttpController;
import com.talrovan.robot.newdb.RecommendCategory;
import com.talrovan.robot.newdb.RecommendType;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.GlideImageView;

import java.util.List;

public class RecommendCategoryChildActivity extends BaseActivity {
    private GridView gridView;
    /**
     * The adapter reads the activity's data field directly, so it reports zero items until refresh
     * first assigns it.
     */
    private Adapter adapter = new Adapter();

    private RecommendCategoryParcelable recommendCategory;
    /**
     * Replaced as a whole by each refresh call; null until the first one.
     */
    private List<RecommendType> data;

    /**
     * The category is wrapped in a Parcelable so it can travel as an intent extra; init reads it
     * back under the same "type" key.
     */
    public static void start(Context context, RecommendCategory category) {
        Intent intent = new Intent(context, RecommendCategoryChildActivity.class);
        intent.putExtra("type", new RecommendCategoryParcelable(category));
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        // The layout is set before super.init runs, so super.init already sees this content view.
        setContentView(R.layout.activity_recommend_child);
        super.init();
        recommendCategory = getIntent().getParcelableExtra("type");
        setAppHeaderComponentTitle(recommendCategory.name);
        gridView = (GridView) findViewById(R.id.grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the current data list through the adapter.
                final RecommendType recommendType = (RecommendType) adapter.getItem(position);
                // The click is reported with the item's type and type id before the search screen
                // opens.
                ProviderHttpController.clickType(recommendType.getType(), recommendType.getTypeId());
                SearchCloudByCategoryActivity3.fromRecommend(RecommendCategoryChildActivity.this, recommendType );
            }
        });
        // Runs last, because refresh touches gridView and the adapter, which must already be set
        // up.
        query();
    }

    /**
     * Must run on the UI thread because it changes view visibility; a null or empty list hides the
     * grid instead of notifying the adapter.
     */
    private void refresh(List<RecommendType> data) {
        this.data = data;
        if (data == null || data.size() == 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateViewByList(final List<?> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // saveAll runs off the main thread with the category id and the raw list, and its
                // returned list is then handed to refresh on the UI thread.
                final List<RecommendType> data = RecommendType.saveAll(recommendCategory.id, list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh(data);
                    }
                });
            }
        }).start();
    }

    private void query() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Selects rows whose type column equals the category id, so a category with id
                // "12" shows the rows stored with type "12".
                final List<RecommendType> recommendCategories = new Select().from(RecommendType.class)
                        .where("type=?", recommendCategory.id).execute();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh(recommendCategories);
                        // The request starts only after the stored rows are shown, so those appear
                        // first and are replaced once a list comes back through updateViewByList.
                        new ProviderHttpController(RecommendCategoryChildActivity.this).getRecommendChild(recommendCategory.id);
                    }
                });
            }
        }).start();
    }

    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as empty, so the grid can be drawn before any data arrives.
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled views keep their Holder in the tag, which avoids repeating findViewById for
            // each row.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(RecommendCategoryChildActivity.this).inflate(R.layout.item_grid_provider, parent, false);
                holder = new Holder();
                holder.ivImage = (GlideImageView) convertView.findViewById(R.id.img);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
            SearchCloudCategoryActivity5.CategoryType categoryType = (SearchCloudCategoryActivity5.CategoryType) getItem(position);
            // A positive imgRes is shown as a local drawable; zero or less falls back to loading
            // image() as a URL.
            if (categoryType.imgRes() > 0) {
                holder.ivImage.setImageResource(categoryType.imgRes());
            } else {
                holder.ivImage.setUrl(categoryType.image());
            }
            holder.tvTitle.setText(categoryType.title());
            return convertView;
        }
    }

    private static class Holder {
        GlideImageView ivImage;
        TextView tvTitle;
    }

    /**
     * Carries the id, name and image of a RecommendCategory in the intent.
     */
    private static class RecommendCategoryParcelable implements Parcelable {

        String id;
        String name;
        String image;


        public RecommendCategoryParcelable(RecommendCategory recommendCategory) {
            this.id = recommendCategory.getCategoryId();
            this.name = recommendCategory.getName();
            this.image = recommendCategory.getImage();
        }

        /**
         * Fields are read in the same order writeToParcel writes them: id, name, image.
         */
        protected RecommendCategoryParcelable(Parcel in) {
            id = in.readString();
            name = in.readString();
            image = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(image);
        }


        /**
         * getParcelableExtra rebuilds the object through this CREATOR.
         */
        public static final Creator<RecommendCategoryParcelable> CREATOR = new Creator<RecommendCategoryParcelable>() {
            @Override
            public RecommendCategoryParcelable createFromParcel(Parcel in) {
                return new RecommendCategoryParcelable(in);
            }

            @Override
            public RecommendCategoryParcelable[] newArray(int size) {
                return new RecommendCategoryParcelable[size];
            }
        };
    }
}
