/*
 * Builds the cloud-library category screen from three grids: a four-column RecyclerView of common
 * entries (a fixed local entry followed by click history), a GridView of recommended categories,
 * and a GridView of four fixed search modes. init attaches all adapters, then fills the common and
 * general lists at once. It loads recommended categories from the local database on a background
 * thread and then asks ProviderHttpController to fetch them; lists handed to updateViewByList are
 * saved and shown through refreshRecommendLayout. Each onResume fetches click history from the
 * server, saves it and applies it to the common grid through a DiffUtil diff, keeping the local
 * entry first.
 */
package com.talrovan.robot.view.activity.cloud;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.fasterxml.jackson.databind.JavaType;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.ProviderHttpController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.newdb.RecommendCategory;
import com.talrovan.robot.newdb.RecommendTypeHistory;
import com.talrovan.robot.view.activity.PermissionsActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SearchCloudCategoryActivity5 extends BaseActivity {

    /**
     * Container of the recommended grid; refreshRecommendLayout hides it whenever there are no
     * recommended categories to show.
     */
    private View recommendLayout;

    /**
     * commonAdapter drives the RecyclerView and can animate diffs, while the two GridViews share
     * the simpler BaseAdapter-based CategoryAdapter.
     */
    private CategoryAdapter2 commonAdapter = new CategoryAdapter2();
    private CategoryAdapter recommendAdapter = new CategoryAdapter();
    private CategoryAdapter generalAdapter = new CategoryAdapter();
    /**
     * Always the first entry of the common list, and position 0 is what the click handler treats
     * as the local search entry, so the list builders must keep it at index 0.
     */
    CommonType local;
    CommonType guess;

    @Override
    protected void init() {
        setContentView(R.layout.activity_cloudsearch5);
        super.init();
        setAppHeaderComponentTitle(R.string.cloud_library);
        getAppHeaderComponent().setOkText(getString(R.string.add_attent));
        // The header's OK action opens AddCloudCompanyActivity.
        getAppHeaderComponent().setCallback(new Callback() {
            @Override
            public void call(Object obj) {
                startActivity(new Intent(SearchCloudCategoryActivity5.this, AddCloudCompanyActivity.class));
            }
        });

        recommendLayout = findViewById(R.id.recommendLayout);

        RecyclerView common = (RecyclerView) findViewById(R.id.commonGrid);
        // VerticalSpace adds the same top and bottom gap to every cell; horizontal spacing is left
        // to the layout.
        common.addItemDecoration(new VerticalSpace(getResources().getDimensionPixelSize(R.dimen.rt_vertical_space)));
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        common.setLayoutManager(layoutManager);
        GridView recommend = (GridView) findViewById(R.id.recommendGrid);
        GridView general = (GridView) findViewById(R.id.generalGrid);

        recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on recommendAdapter holding RecommendCategory items, which is
                // what queryRecommend and updateViewByList pass to refreshRecommendLayout.
                RecommendCategory category = (RecommendCategory) recommendAdapter.getItem(position);
                RecommendCategoryChildActivity.start(SearchCloudCategoryActivity5.this, category);
            }
        });
        general.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the insertion order in prepareGeneral (product type, industry,
                // area, advanced); any other position does nothing, so reordering that list
                // requires changing this switch too.
                switch (position) {
                    case 0:
                        SearchCloudByCategoryActivity3.fromProdType(SearchCloudCategoryActivity5.this);
                        break;
                    case 1:
                        SearchCloudByCategoryActivity3.fromIndustry(SearchCloudCategoryActivity5.this);
                        break;
                    case 2:
                        SearchCloudByCategoryActivity3.fromArea(SearchCloudCategoryActivity5.this);
                        break;
                    case 3:
                        SearchCloudByCategoryActivity3.fromAdvaned(SearchCloudCategoryActivity5.this);
                        break;
                }
            }
        });

        // Adapters are attached before any data exists; each prepare step below sets its list and
        // calls notifyDataSetChanged itself.
        common.setAdapter(commonAdapter);
        recommend.setAdapter(recommendAdapter);
        general.setAdapter(generalAdapter);

        prepareCommon();
        prepareGeneral();
        queryRecommend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so clicks recorded by clickType in child screens show up in
        // the common grid on return.
        queryCommonNetHistory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built ahead of super.onCreate so the entry already exists for any setup the superclass
        // triggers, including prepareCommon and the network callback, both of which insert it.
        local = new CommonType(R.drawable.by_local, getString(R.string.local_company));
        super.onCreate(savedInstanceState);
    }

    private void prepareCommon() {
        // A raw list is used because it mixes the CommonType local entry with RecommendTypeHistory
        // rows; this first fill comes from locally saved history only.
        List lll = new ArrayList<>();
        lll.add(local);
        lll.addAll(RecommendTypeHistory.query());
        commonAdapter.setCategoryTypes(lll);
        commonAdapter.notifyDataSetChanged();
    }

    private void queryCommonNetHistory() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "1");
        params.put("number", "6");
        OkHttpUtils2.shareInstance().post2WebPP("/api/cloud/provider/QueryProviderTypeByMenIdInterface", params, new OkHttpUtils2.HttpResponse() {
            @Override
            public void onResponseSuc(String string) throws IOException {
                ResultModel success = GsonUtils.fromJson(string, ResultModel.class);
                // An unparsable response leaves the common grid as it was.
                if (success == null) {
                    return;
                }
                // resultList comes back as an untyped value, so it is serialized again and re-read
                // as ArrayList<RecommendTypeHistory> using a parametric type built from the
                // mapper's type factory.
                JavaType javaType = GsonUtils.getGson().getTypeFactory().constructParametricType(ArrayList.class, RecommendTypeHistory.class);
                List<RecommendTypeHistory> resultList = GsonUtils.fromJson(GsonUtils.toJson(success.getFromParams("resultList")), javaType);
                final List lll = new ArrayList<>();
                lll.add(local);
                // The list returned by saveAll, not the raw parsed one, is shown; this runs on the
                // HTTP callback thread, so the adapter change is posted to the UI thread.
                List<RecommendTypeHistory> histories = RecommendTypeHistory.saveAll((List) resultList);
                lll.addAll(histories);
                SearchCloudCategoryActivity5.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commonAdapter.updateRecommendClickHistory(lll);
                    }
                });
            }

            @Override
            public boolean onFailure(Request request, IOException e) {
                // Failures are ignored and the grid keeps showing the locally saved history.
                return false;
            }
        });
    }

    /**
     * On null or empty input only the container is hidden; the adapter keeps its previous list,
     * which matters if the section becomes visible again.
     */
    private void refreshRecommendLayout(List<? extends CategoryType> lll) {
        if (lll == null || lll.size() == 0) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendAdapter.setCategoryTypes(lll);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The order of these four entries is the contract for the position switch on the general grid.
     */
    private void prepareGeneral() {
        List<GeneralType> lll = new ArrayList<>();
        lll.add(new GeneralType(R.drawable.by_prodtype, getString(R.string.search_by_production2)));
        lll.add(new GeneralType(R.drawable.by_industry, getString(R.string.search_by_industry2)));
        lll.add(new GeneralType(R.drawable.by_area, getString(R.string.search_by_location2)));
        lll.add(new GeneralType(R.drawable.by_advance, getString(R.string.advance_search)));
        generalAdapter.setCategoryTypes(lll);
        generalAdapter.notifyDataSetChanged();
    }

    // 24 is the request code used when asking for the location permissions
    @AfterPermissionGranted(24)
    private void gotoLocal() {
        if (!isMaterialEnable()) {
            SearchCloudByCategoryActivity3.fromLocal(this);
        }
    }

    @Override
    public void updateViewByList(List<?> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<? extends CategoryType> lll = RecommendCategory.saveAll(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRecommendLayout(lll);
                    }
                });
            }
        }).start();
    }

    private void queryRecommend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read happens off the UI thread; cached categories are shown first,
                // and only then is the network fetch started, from the UI thread.
                final List<RecommendCategory> lll = new Select().from(RecommendCategory.class).execute();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRecommendLayout(lll);
                        ProviderHttpController controller = new ProviderHttpController(SearchCloudCategoryActivity5.this);
                        controller.getRecommendCategories();
                    }
                });

            }
        }).start();
    }

    /**
     * View holder for the GridView adapter, stored as the tag of each inflated cell.
     */
    public static class Holder {
        public GlideImageView ivImage;
        public TextView tvTitle;
        public View nextArrow;
    }

    class CategoryAdapter extends BaseAdapter {

        /**
         * Stays null until setCategoryTypes is called; getCount treats null as empty, but getItem
         * does not check it.
         */
        private List<? extends CategoryType> categoryTypes;

        public void setCategoryTypes(List<? extends CategoryType> categoryTypes) {
            this.categoryTypes = categoryTypes;
        }

        @Override
        public int getCount() {
            return categoryTypes != null ? categoryTypes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return categoryTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled cell reuses the holder kept in its tag, so findViewById runs only once
            // per inflated view.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(SearchCloudCategoryActivity5.this).inflate(R.layout.item_grid_provider, parent, false);
                holder = new Holder();
                holder.ivImage = (GlideImageView) convertView.findViewById(R.id.img);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }

            CategoryType categoryType = (CategoryType) getItem(position);
            // A positive drawable id means a built-in icon (GeneralType, CommonType); otherwise
            // the image is loaded from the item's URL.
            if (categoryType.imgRes() > 0) {
                holder.ivImage.setImageResource(categoryType.imgRes());
            } else {
                holder.ivImage.setUrl(categoryType.image());
            }
            holder.tvTitle.setText(categoryType.title());
            return convertView;
        }
    }

    class CategoryAdapter2 extends RecyclerView.Adapter<Holder2> {

        private List<? extends CategoryType> categoryTypes;

        public void setCategoryTypes(List<? extends CategoryType> categoryTypes) {
            this.categoryTypes = categoryTypes;
        }

        /**
         * The diff is computed against the current list, and the list is replaced before
         * dispatching so that rebinds triggered by the dispatch read the new items. Example: old
         * [local, A], new [local, A, B] gives one insertion at index 2.
         */
        public void updateRecommendClickHistory(List<? extends CategoryType> lll) {
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DataDiffCallback(categoryTypes, lll));
            categoryTypes = lll;
            diffResult.dispatchUpdatesTo(this);
        }

        @Override
        public Holder2 onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder2(LayoutInflater.from(SearchCloudCategoryActivity5.this).inflate(R.layout.item_grid_provider, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder2 holder, final int position) {
            final CategoryType type = categoryTypes.get(position);
            if (type.imgRes() > 0) {
                holder.ivImage.setImageResource(type.imgRes());
            } else {
                holder.ivImage.setUrl(type.image());
            }
            holder.tvTitle.setText(type.title());
            // The listener is replaced on every bind and uses the item and position captured at
            // that bind.
            holder.self.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (type instanceof CommonType) {
                        // Only the local entry at index 0 acts; without both location permissions
                        // PermissionsActivity is launched with request code 24, the same code
                        // gotoLocal is annotated with.
                        if (position == 0) {
                            String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
                            if (EasyPermissions.hasPermissions(SearchCloudCategoryActivity5.this, perms)) {
                                gotoLocal();
                            } else {
                                PermissionsActivity.startActivityForResult(SearchCloudCategoryActivity5.this, 24, getString(R.string.permiss_titlelo),
                                        getString(R.string.permiss_subtitlelo), perms);
                            }
                        }
                    } else {
                        // Any entry that is not a CommonType is treated as a RecommendTypeHistory:
                        // the click is reported with type "1" and its typeId, then the category
                        // search opens.
                        final RecommendTypeHistory history = (RecommendTypeHistory) type;
                        ProviderHttpController.clickType("1", history.getTypeId());
                        SearchCloudByCategoryActivity3.fromRecommend(SearchCloudCategoryActivity5.this, (RecommendTypeHistory) type);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return categoryTypes == null ? 0 : categoryTypes.size();
        }
    }

    class VerticalSpace extends RecyclerView.ItemDecoration {
        private int space;

        public VerticalSpace(int radius) {
            this.space = radius;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Left and right stay zero, so items only get vertical separation.
            outRect.top = space;
            outRect.bottom = space;
        }
    }

    class Holder2 extends RecyclerView.ViewHolder {
        GlideImageView ivImage;
        TextView tvTitle;
        View self;

        public Holder2(View itemView) {
            super(itemView);
            ivImage = (GlideImageView) itemView.findViewById(R.id.img);
            tvTitle = (TextView) itemView.findViewById(R.id.title);
            self = itemView;
        }
    }

    /**
     * Fixed search-mode entry with a built-in icon; image() returns null because imgRes is always
     * used.
     */
    private static class GeneralType implements CategoryType {
        private int imageRes;
        private String name;

        public GeneralType(int imageRes, String name) {
            this.name = name;
            this.imageRes = imageRes;
        }

        @Override
        public int imgRes() {
            return imageRes;
        }

        @Override
        public String title() {
            return name;
        }

        @Override
        public String image() {
            return null;
        }
    }

    /**
     * Fixed common-list entry (the local entry); like GeneralType it has a drawable and no URL.
     */
    private static class CommonType implements CategoryType {
        private int imageRes;
        private String title;

        public CommonType(int imageRes, String title) {
            this.imageRes = imageRes;
            this.title = title;
        }

        @Override
        public int imgRes() {
            return imageRes;
        }

        @Override
        public String title() {
            return title;
        }

        @Override
        public String image() {
            return null;
        }
    }

    /**
     * Decides how the common list changes between refreshes: CommonType entries match by drawable
     * id, history entries match by equal non-null typeId, and any mix of the two never matches.
     */
    static class DataDiffCallback extends DiffUtil.Callback {

        private final List<? extends CategoryType> oldData, newData;

        public DataDiffCallback(List<? extends CategoryType> oldData, List<? extends CategoryType> newData) {
            this.oldData = oldData;
            this.newData = newData;
        }

        @Override
        public int getOldListSize() {
            return oldData == null ? 0 : oldData.size();
        }

        @Override
        public int getNewListSize() {
            return newData == null ? 0 : newData.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            CategoryType o = oldData.get(oldItemPosition);
            CategoryType n = newData.get(newItemPosition);
            if ((o instanceof CommonType) && (n instanceof CommonType) && (o.imgRes() == n.imgRes())) {
                return true;
            }
            if ((o instanceof RecommendTypeHistory) && (n instanceof RecommendTypeHistory)) {
                if (((RecommendTypeHistory) o).getTypeId() != null && ((RecommendTypeHistory) o).getTypeId().equals(((RecommendTypeHistory) n).getTypeId())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            CategoryType o = oldData.get(oldItemPosition);
            CategoryType n = newData.get(newItemPosition);
            // The local entry never changes, so it is never rebound.
            if (o instanceof CommonType) {
                return true;
            }
            // The casts assume every non-CommonType item is a RecommendTypeHistory; a null old
            // image or name counts as changed, so such rows are rebound on every refresh.
            RecommendTypeHistory hisO = (RecommendTypeHistory) o;
            if (hisO.getImage() == null) {
                return false;
            }
            RecommendTypeHistory hisN = (RecommendTypeHistory) n;
            return hisO.getImage().equals(hisN.getImage()) && hisO.getName() != null && hisO.getName().equals(hisN.getName());
        }
    }

    public interface CategoryType {
        int imgRes();

        String title();

        String image();
    }
}
