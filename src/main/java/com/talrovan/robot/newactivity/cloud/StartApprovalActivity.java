/*
 * Builds and submits a new approval request: it reads an approval flow and a company id from the
 * launching intent, fetches the form definition, and adds one component per field. Fields that
 * share a table id are grouped behind a single table entry. It then chains the approver request
 * and the copier request, appending a member grid for each, and finally the submit button. The
 * table and field lists live in static maps, so a table screen opened from here can read them;
 * they are rebuilt when the form is prepared and set to null on destroy. Member picking goes
 * through the shared OrderSelected singleton, which is locked before the picker opens and unlocked
 * in onActivityResult.
 */
package com.talrovan.robot.newactivity.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.type.TypeReference;
import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.NetApi;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.view.activity.cloud.SearchCloudCategoryActivity5;
import com.talrovan.robot.view.approval.BaseComponent;
import com.talrovan.robot.view.approval.ComponentTable;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.view.customeview.NoScrollGridView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartApprovalActivity extends BaseApprovalContainerActivity implements View.OnClickListener {

    //发起审批、成员选择、抄送人选择、审批人选择
    CloudOfficeController.Approval approval;
    private String ppId, _ppName;
    /**
     * Request codes for the member picker. REQ_APROVER and REQ_COPIER add members to a whole grid,
     * while the _SINGLE pair re-picks one existing entry; onActivityResult dispatches on these
     * values.
     */
    public static final int REQ_APROVER = 4512;
    public static final int REQ_COPIER = 4513;
    public static final int REQ_TRANS = 4514;
    public static final int REQ_APROVER_SINGLE = 4515;
    public static final int REQ_COPIER_SINGLE = 4516;
    //用于存放table内的表单对象
    private static SparseArray<List<CloudOfficeController.FormField>> tableData;
    /**
     * Holds every form field that has a non-empty key; when two fields share a key, the later one
     * overwrites the earlier.
     */
    private static HashMap<String, CloudOfficeController.FormField> allFieldsByFieldKey;
    /**
     * Both stay null until their network response has been handled on the UI thread, so onClick
     * and onActivityResult only work on them after loading.
     */
    private BaseGridAdder approver, copier;
    SwipeRefreshLayout refreshLayout;
    private CloudOfficeController controller = new CloudOfficeController();
    /**
     * Parsed on the network callback thread; onClick later fills in flowId and
     * flowPersonalExecution on this same object and posts it.
     */
    private CloudOfficeController.FormData formData;

    /**
     * init requires both extras and throws if either one is missing.
     */
    public static void start(Context context, String ppId, CloudOfficeController.Approval approval) {
        Intent intent = new Intent(context, StartApprovalActivity.class);
        intent.putExtra("type", approval);
        intent.putExtra("ppId", ppId);
        context.startActivity(intent);
    }
    
    /**
     * When the submit succeeds, this activity sets RESULT_OK before it finishes, so the fragment's
     * onActivityResult can tell a submit from a back press.
     */
    public static void startForResult(Fragment fragment, String ppid, CloudOfficeController.Approval approval, int requestCode){
        Intent it = new Intent(fragment.getContext(), StartApprovalActivity.class);
        it.putExtra("type", approval);
        it.putExtra("ppId", ppid);
        fragment.startActivityForResult(it, requestCode);
    }

    //请求抄送人，添加抄送人组件和提交按钮
    private void appendCopier() {
        // false asks for copiers. This is only called from the approver response, so if the
        // approver request fails, a network toast shows and neither the copier grid nor the submit
        // button is ever added.
        controller.getApversOrCopiers(approval.id, false, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showLoadFailure();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read and parsed on the OkHttp callback thread; only the view work is
                // posted to the UI thread.
                String json = response.body().string();
                final List<CloudOfficeController.Role> roles = CloudOfficeController.Role.parse(json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // REQ_COPIER makes the grid append a trailing adder tile, hide its flow
                        // arrows, and allow an empty selection.
                        copier = new BaseGridAdder(StartApprovalActivity.this, REQ_COPIER, roles);
                        copier.setTitle(getString(R.string.copier));
                        container.addView(copier, makeLP(false));
                        // Added after the copier grid so that the button ends up as the
                        // container's last child.
                        appendSubmitButton();
                    }
                });
            }
        });
    }

    /**
     * 请求审批人并添加审批人组件，同时开始请求抄送人
     */
    private void appendApprover() {
        // true asks for approvers.
        controller.getApversOrCopiers(approval.id, true, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showLoadFailure();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The copier request starts before this body is read. Since the approver runnable
                // below is posted right after, it is queued on the main looper before the copier
                // response can arrive, so the approver grid comes before the copier grid.
                appendCopier();
                String json = response.body().string();
                final List<CloudOfficeController.Role> roles = CloudOfficeController.Role.parse(json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        approver = new BaseGridAdder(StartApprovalActivity.this, REQ_APROVER, roles);
                        approver.setTitle(getString(R.string.approver));
                        container.addView(approver, makeLP(false));
                    }
                });
            }
        });
    }

    /**
     * Network failure callbacks run off the main thread, so the toast is posted to it.
     */
    private void showLoadFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toastNetworkError();
            }
        });
    }

    private void appendSubmitButton(){
        // Inflated without attaching, then added with addView so it goes at the end of the
        // container.
        View button = LayoutInflater.from(this).inflate(R.layout.layout_approval_button, container, false);
        button.findViewById(R.id.firstButton).setOnClickListener(this);
        container.addView(button);
    }

    /**
     * Loads the company display name lazily from the local CloudCompanyVo record found by ppId
     * parsed as a long, and treats the text "null" the same as empty. Any exception, such as a
     * ppId that isn't a number, falls back to the fixed name "公司". A name that loads is cached for
     * later calls.
     */
    private String ppName() {
        if (TextUtils.isEmpty(_ppName) || "null".equals(_ppName)) {
            try {
                _ppName = CloudCompanyVo.queryByPPID(Long.parseLong(ppId)).getPubActName();
            } catch (Exception e) {
                e.printStackTrace();
                _ppName = "公司";
            }
        }
        return _ppName;
    }

    @Override
    protected String getPPId() {
        return ppId;
    }

    @Override
    protected String getPPName() {
        return ppName();
    }

    private void initComponentTableData(){
        tableData = new SparseArray<>();
    }

    private void releaseComponentTableData(){
        tableData = null;
    }

    /**
     * SparseArray.get returns the new default list when the table id has no entry, and that list
     * is stored only when it becomes one item long. Later calls add to the stored list in place.
     * For example, two fields with table id 3 give [a], which is stored, then [a, b], which isn't
     * stored again. The caller uses the returned size to spot the first field of a table.
     */
    private List<CloudOfficeController.FormField> putTableContent(int tableid, CloudOfficeController.FormField item){
        List<CloudOfficeController.FormField> list = tableData.get(tableid, new ArrayList<CloudOfficeController.FormField>());
        list.add(item);
        if (list.size() == 1) {
            tableData.put(tableid, list);
        }
        return list;
    }

    private void initComponentFieldData(){
        allFieldsByFieldKey = new HashMap<>();
    }

    private void releaseComponentFieldData(){
        allFieldsByFieldKey = null;
    }

    /**
     * Fields with a null or empty key are skipped.
     */
    private void putFieldData(CloudOfficeController.FormField item){
        String fieldKey = item.getFieldKey();
        if (!TextUtils.isEmpty(fieldKey)){
            allFieldsByFieldKey.put(fieldKey, item);
        }
    }

    /**
     * Returns null when no form is prepared, such as after onDestroy.
     */
    public static HashMap<String, CloudOfficeController.FormField> getFieldData(){
        return allFieldsByFieldKey;
    }

    @Override
    protected void init() {
        // Both extras are checked before super.init runs, so a bad launch fails at once with a
        // clear message.
        approval = getIntent().getParcelableExtra("type");
        if (approval == null) throw new NullPointerException("approval cannot be null");
        ppId = getIntent().getStringExtra("ppId");
        if (ppId == null) throw new NullPointerException("ppId cannot be null");
        // Resets the shared member selection state; onDestroy releases it.
        SelectedOrderMembersActivity.OrderSelected.INSTANCE.init();
        super.init();
        getAppHeaderComponent().setSubTitle(approval.name);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.load);
        // Pull to refresh is turned off; the layout is used only as a spinner through showLoading
        // and hideLoading.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.banner_blue);
    }

    @Override
    protected void requestDataAndUpdateUI() {
        // The form is fetched by flow id and parsed with the current user's job name, and
        // prepareForm then runs on the UI thread. A failure only shows a toast.
        controller.getForm(approval.id, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showLoadFailure();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                formData = CloudOfficeController.FormData.parse(json, getUserNameOnJob());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prepareForm();
                    }
                });
            }
        });
    }

    private void prepareForm() {
        // If nothing was parsed, the method returns early, so no approver or copier grids and no
        // submit button are added.
        if (formData == null || formData.flowFormField == null) return;
        List<Map> formArr = formData.flowFormField;
        // Both static maps are rebuilt here, replacing anything left from an earlier load.
        initComponentTableData();
        initComponentFieldData();
        // Only the first entry of formArr gets true. For example, with fields [t1a, t1b, plain],
        // the t1 table entry gets true, t1b adds nothing, and plain gets false.
        boolean firstField = true;
        for (Map field : formArr) {
            CloudOfficeController.FormField item = new CloudOfficeController.FormField(field);
            putFieldData(item);
            // A negative table id marks a standalone field; a table id of zero or more groups the
            // field into a table screen.
            int tableId = item.getTableIdInt();
            if (tableId >= 0) {//表格内的字段只为第一项添加表格入口
                List<CloudOfficeController.FormField> one = putTableContent(tableId, item);
                if (one.size() == 1) {
                    createAndAddTableEntry(item, firstField);
                }
            } else {
                createAndAddComponent(item, firstField);
            }
            firstField = false;
        }
        // Runs after every field has been added, so the grids and the button come after the form
        // fields.
        appendApprover();//这个里面请求了抄送人、审批人
    }

    @Override
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Each BaseComponent and ComponentTable child is checked in order. Because &&
        // short-circuits, once one fails the later children are not asked, so only the first
        // failing one updates its own state.
        if (v.getId() == R.id.firstButton) {//点击【提交审批按钮】
            boolean bok = true;
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof BaseComponent) {
                    bok = bok && ((BaseComponent) child).ableSubmit2();
                } else if (child instanceof ComponentTable) {
                    bok = bok && ((ComponentTable) child).ableSubmit2();
                }
            }/*必须是审批人、抄送人都符合条件*/
            // The approver grid must exist and pass, and it is checked even when a field has
            // failed, so its required marker always updates. The copier grid is checked only once
            // it exists and everything before it has passed.
            boolean approverOk = approver != null && approver.ableSubmit2();
            bok = bok && approverOk;
            if (copier != null) {
                bok = bok && copier.ableSubmit2();
            }
            if (bok) {
                showLoading();
                // flowPersonalExecution is built again on each submit: approver roles first, then
                // copier roles, taken from the result lists that the ableSubmit2 calls above have
                // just filled.
                formData.flowId = approval.id;//审批流ID
                formData.flowPersonalExecution = new ArrayList<>();
                formData.flowPersonalExecution.addAll(approver.result);
                formData.flowPersonalExecution.addAll(copier.result);
                
                //提交新创建的审批
                controller.submitForm(formData, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                ToastUtils.showToastShort(StartApprovalActivity.this, R.string.submit_fail);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String json = response.body().string();
                        // The reply is parsed as Result<Object>, and only a non-null result whose
                        // suc() is true counts as success; anything else shows the failure toast
                        // and leaves the screen open.
                        final CloudOfficeController.Result res_approval = GsonUtils.fromJson(json, new TypeReference<CloudOfficeController.Result<Object>>(){});
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                if(res_approval!=null&&res_approval.suc()){
                                    ToastUtils.showToastShort(StartApprovalActivity.this,R.string.submit_succ);
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }else{
                                    ToastUtils.showToastShort(StartApprovalActivity.this,R.string.submit_fail);
                                }
                            }
                        });
                    }
                });
            } else {/*必填项没有填写完整*/
                ToastUtils.showToastShort(this, R.string.check_complete_form);
            }
        }
    }

    //获取表格内的表单字段
    public static List<CloudOfficeController.FormField> getTableFields(int tbid) {
        // Returns null when no form is loaded or the table id has no fields.
        return tableData != null ? tableData.get(tbid) : null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; it sets the static maps to null and releases the shared
        // selection so that the next launch starts clean.
        releaseComponentTableData();
        releaseComponentFieldData();
        SelectedOrderMembersActivity.OrderSelected.INSTANCE.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a whole-grid pick, the grid's list is replaced by the shared orderEmps list.
        // unlock runs whatever the result, so a cancelled picker still releases the lock taken in
        // onItemClick.
        switch (requestCode) {
            case REQ_APROVER:
                if (resultCode == Activity.RESULT_OK) {
                    approver.data = SelectedOrderMembersActivity.OrderSelected.INSTANCE.orderEmps;
                    approver.adapter.notifyDataSetChanged();
                }
                SelectedOrderMembersActivity.OrderSelected.INSTANCE.unlock();
                break;
            case REQ_COPIER:
                if (resultCode == Activity.RESULT_OK) {
                    copier.data = SelectedOrderMembersActivity.OrderSelected.INSTANCE.orderEmps;
                    copier.adapter.notifyDataSetChanged();
                }
                SelectedOrderMembersActivity.OrderSelected.INSTANCE.unlock();
                break;
            // A single re-pick does not replace the list; it only redraws the grid after
            // unlockSingle.
            case REQ_APROVER_SINGLE:/*单项选择结果*/
                SelectedOrderMembersActivity.OrderSelected.INSTANCE.unlockSingle();
                if(resultCode == Activity.RESULT_OK){
                    approver.adapter.notifyDataSetChanged();
                }
                break;
            case REQ_COPIER_SINGLE:
                SelectedOrderMembersActivity.OrderSelected.INSTANCE.unlockSingle();
                if(resultCode == Activity.RESULT_OK){
                    copier.adapter.notifyDataSetChanged();
                }
                
                break;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_start_approval;
    }

    /**
     * A title plus a non-scrolling grid of Emp2 entries, where the adder field is a sentinel tile
     * found by reference. A click on the adder opens the multi picker, and a click on any other
     * tile opens a single re-pick for that entry.
     */
    private class BaseGridAdder extends FrameLayout {

        public class Adapter extends BaseAdapter {
            @Override
            public int getCount() {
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
            public boolean areAllItemsEnabled() {
                return false;
            }

            /**
             * The adder tile is always enabled. Any other entry is enabled only when its oldRole
             * is clickable and it has a _parentId, which processData sets only for clickable
             * roles.
             */
            @Override
            public boolean isEnabled(int position) {
                SelectedOrderMembersActivity.Emp2 emp = (SelectedOrderMembersActivity.Emp2) getItem(position);
                boolean res = false;
                if (emp == adder) res = true;
                else
                    res = SelectedOrderMembersActivity.Emp2.roleClickable(emp.oldRole) && emp._parentId != null;
                return res;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SearchCloudCategoryActivity5.Holder holder = null;
                if (convertView != null) {
                    holder = (SearchCloudCategoryActivity5.Holder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(StartApprovalActivity.this).inflate(R.layout.item_grid_approver, parent, false);
                    holder = new SearchCloudCategoryActivity5.Holder();
                    holder.ivImage = (GlideImageView) convertView.findViewById(R.id.img);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                    holder.nextArrow = convertView.findViewById(R.id.next_arrow);
                    convertView.setTag(holder);
                }

                Object item = getItem(position);
                final SelectedOrderMembersActivity.Emp2 emp = (SelectedOrderMembersActivity.Emp2) item;
                String name = emp.getAvatar();
                // Arrows show the order between approvers, so they are hidden in the copier grid,
                // on the last tile of each row of four, and on the last tile. For example,
                // positions 3 and 7 satisfy (position + 1) % 4 == 0.
                if (reqcode == REQ_COPIER || (position + 1) % 4 == 0 || position == getCount() - 1) {
                    holder.nextArrow.setVisibility(INVISIBLE);
                } else {
                    holder.nextArrow.setVisibility(VISIBLE);
                }
                // An avatar value of "0" draws the adder icon. Glide.clear cancels any pending
                // load on a recycled view so that it can't overwrite the icon. Otherwise the
                // avatar URL is used, or the member image URL built from memId when the avatar is
                // empty.
                if ("0".equals(name)) {
                    Glide.clear(holder.ivImage);
                    holder.ivImage.setImageResource(R.drawable.adder);
                } else {
                    if (!TextUtils.isEmpty(emp.getAvatar())) {
                        holder.ivImage.setUrl(emp.getAvatar());/*头像图片数据*/
                    } else {
                        holder.ivImage.setUrl(NetApi.getMemImg(emp.memId()));
                    }
                }
                holder.tvTitle.setText(emp.getMainName());
                return convertView;
            }
        }

        protected TextView title;
        protected NoScrollGridView grid;
        protected Adapter adapter = new Adapter();
        private int reqcode = REQ_APROVER;

        /**
         * Tested by reference in isEnabled, onItemClick and ableSubmit, so it must remain this
         * single instance.
         */
        private final SelectedOrderMembersActivity.Emp2 adder = new SelectedOrderMembersActivity.Emp2("0", getString(R.string.please_select), "0", "-1");

        public BaseGridAdder(Context context) {
            super(context);
            inflate(context, R.layout.component_gridadder,this);
            title = (TextView) findViewById(R.id.title);
            grid = (NoScrollGridView) findViewById(R.id.grid);
            grid.setAdapter(adapter);
            // The picker opens only when the lock call returns true. For the adder tile, a copy of
            // the current list seeds the multi picker; for any other tile, lockSingle takes the
            // entry and the _SINGLE code is picked to match this grid.
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SelectedOrderMembersActivity.Emp2 role = (SelectedOrderMembersActivity.Emp2) adapter.getItem(position);
                    if (role == adder) {
                        List<SelectedOrderMembersActivity.Emp2> copiers = new ArrayList<SelectedOrderMembersActivity.Emp2>();
                        copiers.addAll(data);
                        if (SelectedOrderMembersActivity.OrderSelected.INSTANCE.lock(copiers)) {
                            SelectOrderMemActivity.selectEmps(StartApprovalActivity.this, ppId, ppName(), null, reqcode);
                        }
                    } else {
                        if(SelectedOrderMembersActivity.OrderSelected.INSTANCE.lockSingle(role)){
                            SelectOrderMemActivity.selectEmp(StartApprovalActivity.this, ppId, "", role, reqcode == REQ_APROVER ? REQ_APROVER_SINGLE : REQ_COPIER_SINGLE);
                        }
                    }
                }
            });
        }

        /**
         * Filled by ableSubmit and read by onClick when it builds the submission.
         */
        private List<CloudOfficeController.Role> result;

        /**
         * Rebuilds result and stops at the adder tile. It fails at once if an entry's role is
         * still clickable, which is the role placeholder processData makes from clickable server
         * roles. Each other entry becomes a Role of type 0 (approver) or 1 (copier) with the
         * memIds of its neighbours, using "0" at the ends. For example, approvers [A, B] give A
         * with previous "0" and next B, then B with previous A and next "0". Copiers may be empty,
         * but approvers need at least one.
         */
        private boolean ableSubmit() {
            if (result == null) result = new ArrayList<>();
            else result.clear();
            int size = data.size();
            for(int i = 0; i  < data.size(); i ++){
                SelectedOrderMembersActivity.Emp2 b = data.get(i);
                if(b == adder) break;
                if (SelectedOrderMembersActivity.Emp2.roleClickable(b.role)) {
                    return false;
                }                                      //审批||抄送                    上一项				     下一项
                result.add(new CloudOfficeController.Role(b,reqcode==REQ_APROVER?0:1, i == 0 ? "0" : (data.get(i-1).memId()), (i == size - 1) ? "0" : (data.get(i+1).memId())));
            }

            return reqcode == REQ_COPIER || result.size() > 0;
        }

        /**
         * Shows the grid's required marker when the check fails and hides it when the check
         * passes.
         */
        public boolean ableSubmit2(){
            boolean b = ableSubmit();
            View must = findViewById(R.id.must);
            if (must != null) {
                must.setVisibility(b ? INVISIBLE : VISIBLE);
            }
            return b;
        }

        protected List<SelectedOrderMembersActivity.Emp2> data = new ArrayList<SelectedOrderMembersActivity.Emp2>();

        public BaseGridAdder(Context context, int reqcode, List<CloudOfficeController.Role> data) {
            this(context);
            this.reqcode = reqcode;
            processData(data);
        }

        /**
         * A null or empty server list leaves only the adder tile. Otherwise each clickable role
         * gets _parentId set to ownerId, which enables it for re-picking; other roles get ownerId
         * instead. Only the copier grid gets a trailing adder, so the set of approver entries
         * always matches what the server returned.
         */
        private void processData(List<CloudOfficeController.Role> data) {
            if (data == null || data.size() == 0) {
                this.data.add(adder);
            } else {
                for (CloudOfficeController.Role role : data) {
                    boolean ableClick = SelectedOrderMembersActivity.Emp2.roleClickable(role.isRole);
                    SelectedOrderMembersActivity.Emp2 temp = new SelectedOrderMembersActivity.Emp2(role.memid, role.ownerName, ableClick ? "0" : "null", role.isRole);
                    if (ableClick) {
                        temp._parentId = role.ownerId;
                        temp.setExecutionId(role.id);
                    } else {
                        temp.setOwnerId(role.ownerId);
                        temp.setExecutionId(role.id); 
                    }
                    this.data.add(temp);
                }
                if (reqcode == REQ_COPIER) {
                    this.data.add(adder);
                }
            }

        }

        public void setTitle(String s) {
            title.setText(s);
        }
    }
}
