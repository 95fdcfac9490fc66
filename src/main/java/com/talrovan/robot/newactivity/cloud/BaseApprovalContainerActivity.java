/*
 * Base activity for approval forms: it builds one view per form field in a vertical container,
 * turns taps on those views into pickers and sub-screens, and writes the picked results back into
 * the tapped field. On init it looks up the user's job info off the UI thread, then asks the
 * subclass to load and render the form on the UI thread. Field taps arrive as bus events while the
 * activity is started. The tapped field is kept in active_field, so onActivityResult, the location
 * launcher and the upload callbacks can all write back into it. Attachment images are uploaded one
 * after another, and one progress dialog tracks the whole batch.
 */
package com.talrovan.robot.newactivity.cloud;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.pickerview.TimePickerView;
import com.talrovan.robot.R;
import com.talrovan.robot.common.aliyun.AliClient;
import com.talrovan.robot.common.aliyun.AliListener;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.ImageUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.notification.MyDialog;
import com.talrovan.robot.controller.CloudOfficeController.FormData;
import com.talrovan.robot.controller.CloudOfficeController.FormField;
import com.talrovan.robot.controller.PunchCardController;
import com.talrovan.robot.newactivity.ImageSelectActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatLocationActivity;
import com.talrovan.robot.view.approval.BaseComponent;
import com.talrovan.robot.view.approval.CAttachment;
import com.talrovan.robot.view.approval.CContactList;
import com.talrovan.robot.view.approval.CDateTime;
import com.talrovan.robot.view.approval.CFomulaCalc;
import com.talrovan.robot.view.approval.CLocation;
import com.talrovan.robot.view.approval.CNumber;
import com.talrovan.robot.view.approval.CRichText;
import com.talrovan.robot.view.approval.CSelect;
import com.talrovan.robot.view.approval.CSelects;
import com.talrovan.robot.view.approval.CText;
import com.talrovan.robot.view.approval.CTextArea;
import com.talrovan.robot.view.approval.CTxt;
import com.talrovan.robot.view.approval.ComponentTable;
import com.talrovan.robot.vo.MapLocationInfoVo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Subclasses supply the process id and name, the loading step, and the layout, which must contain
 * a LinearLayout with id container. Fields are added through createAndAddComponent and
 * createAndAddTableEntry.
 */
public abstract class BaseApprovalContainerActivity extends BaseActivity {
    /**
     * Job info of the current user for this process. It stays null if the lookup failed; then
     * contact-list fields get no job-based defaults and getUserNameOnJob falls back to the plain
     * user name.
     */
    private PunchCardController.JobInfo jobInfo;
    protected LinearLayout container;
    protected FormData formData;
    /**
     * Made in onStart and released in onStop, so it is replaced on every start.
     */
    private Disposable subscription;
    /**
     * Field whose view was tapped last. Every result handler compares the returned id with this
     * field's id, so a result meant for another field is dropped.
     */
    private FormField active_field;
    /**
     * Non-null only while an upload batch runs. uploadImages ignores new batches until this is
     * cleared on failure, on completion or when the dialog was closed.
     */
    AliListener<UploadState> listener;
    private MaterialDialog uploadProgressDialog;
    /**
     * Built once and reused for every date field; settingDateField decides which field the next
     * picked time goes into.
     */
    private TimePickerView dateTimeSelector;
    /**
     * Must be set before each show, because the shared picker listener reads it at selection time.
     */
    private FormField settingDateField;


    @Override
    protected void init() {
        // The layout is set before anything else so findViewById below can find the container.
        setContentView(getContentLayoutId());
        super.init();
        container = (LinearLayout) findViewById(R.id.container);
        // The job lookup runs through ExecutorsUtils, and its follow-up is posted back with
        // runOnUiThread so views are touched only on the UI thread.
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                jobInfo = new PunchCardController().getJobInfo(Common.getUserMemIdStr(), getPPId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed lookup only shows a toast; loading still goes ahead with
                        // jobInfo left null.
                        if (null == jobInfo) {
                            ToastUtils.showToastShort(BaseApprovalContainerActivity.this, "获取用户信息失败");
                        }

                        // Runs after jobInfo is settled, so anything built here sees its final
                        // value.
                        requestDataAndUpdateUI();
                    }
                });
            }
        });
    }

    /**
     * Process id passed to the job lookup and to the contact and table pickers.
     */
    protected abstract String getPPId();
    /**
     * Process name passed along with the id to the contact and table pickers.
     */
    protected abstract String getPPName();
    protected abstract int getContentLayoutId();
    /**
     * Called once on the UI thread after the job lookup finishes, whether or not it found
     * anything.
     */
    protected abstract void requestDataAndUpdateUI();


    /**
     * Limits the unsupported-field notice to one dialog per activity instance, however many
     * unknown field types the form has.
     */
    private boolean notSupportDialogShowed = false;

    private void showNotSupportDialog() {
        if (notSupportDialogShowed) {
            return;
        }

        notSupportDialogShowed = true;

        // An idle handler waits until the queue has no pending messages, so the dialog opens after
        // the current build pass rather than in the middle of it.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                new AlertDialog.Builder(BaseApprovalContainerActivity.this)
                        .setTitle(R.string.info)
                        .setMessage(R.string.form_only_for_pc)
                        .setPositiveButton(R.string.confirm, null)
                        .setCancelable(true)
                        .create()
                        .show();
                // Returning false removes the handler, so the dialog is shown once.
                return false;
            }
        });
    }

    /**
     * Filled as each component is created and read by formula fields to find the components they
     * depend on. Components with an empty key are left out, and a repeated key keeps the latest
     * component.
     */
    private HashMap<String, BaseComponent> componentsByFieldKey = new HashMap<>();

    /**
     * Builds the entry view for a table field from its numeric table id and its name.
     */
    private View createTableEntry(FormField field) {
        return new ComponentTable(context, field.getTableIdInt(), field.getTableName());
    }

    /**
     * Maps the field's type string to its component view. Any type not listed returns null, after
     * queueing the one-time unsupported notice.
     */
    private View createComponent(final FormField field) {
        BaseComponent component = null;
        switch (field.getType()) {
            case "text":
                component = new CText(context, field);
                break;
            case "txt":
                component = new CTxt(context, field);
                break;
            case "number":
                component = new CNumber(context, field);
                // Number fields are tagged with their title so the time picker can find the
                // duration field with findViewWithTag.
                component.setTag(field.getFieldTitle());
                break;
            case "select":
                component = new CSelect(context, field);
                break;
            case "selectMore":
                component = new CSelects(context, field);
                break;
            case "textarea":
                component = new CTextArea(context, field);
                break;
            case "date":
            case "datetime":
                component = new CDateTime(context, field);
                // Date fields are tagged with their title too, which lets the picker look up the
                // start and end fields.
                component.setTag(field.getFieldTitle());
                break;
            case "contactsListEmp":
            case "contactsListRole":
            case "contactsListDep":
                component = new CContactList(context, field);
                CContactList componentContactList = (CContactList) component;
                // Job-based defaults apply only to auto contact lists, and only when the job
                // lookup succeeded.
                if (componentContactList.isAuto() && jobInfo != null) {
                    componentContactList.refreshDefaultValue(jobInfo);
                }
                break;
            case "richText":
                component = new CRichText(context, field);
                break;
            case "formulaNumber":
                final CFomulaCalc cFomulaCalc = new CFomulaCalc(context, field);
                component = cFomulaCalc;
                // Only a valid formula is wired up. The wiring waits for an idle handler so that
                // fields created after it in the same pass are already in componentsByFieldKey.
                if (cFomulaCalc.legal()) {
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            cFomulaCalc.designateCallableAndAddRelateComponent(StartApprovalActivity.getFieldData(), componentsByFieldKey);
                            // false removes the handler after this single run.
                            return false;
                        }
                    });
                }

                break;
            case "mapLocation":
                component = new CLocation(context, field);
                break;
            case "attachment":
                component = new CAttachment(context, field);
                break;
            default:
                component = null;
                showNotSupportDialog();
                break;
        }


        if (component != null) {
            String fieldKey = component.getFieldKey();
            if (!TextUtils.isEmpty(fieldKey)) {
                componentsByFieldKey.put(fieldKey, component);
            }
        }

        return component;
    }

    /**
     * Table entries get the 20-pixel top gap unless content is true.
     */
    protected void createAndAddTableEntry(FormField field, boolean content) {
        View tableEntry = createTableEntry(field);
        container.addView(tableEntry, makeLP(content));
    }

    protected void createAndAddComponent(FormField field, boolean content) {
        View component = createComponent(field);
        // Unsupported fields yield null and add nothing to the form.
        if (component != null) {
            // Static text components always sit flush against the view above, whatever content
            // says.
            if (content || component instanceof CTxt) {
                container.addView(component, makeLP(true));
            } else {
                container.addView(component, makeLP(false));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the data held on the shared component-click event, so it no longer points at a
        // field of this form once the activity is gone.
        RxEvents.FORM_COMPONENT_CLICK.setData(null);
    }

    /**
     * content=true gives no top margin and false gives a 20 gap. setMargins takes raw pixels, so
     * the gap does not scale with screen density.
     */
    protected LinearLayout.LayoutParams makeLP(boolean content) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, content ? 0 : 20, 0, 0);
        return lp;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the subscription is made on each start and released in onStop, taps are handled
        // only while the activity is visible.
        observerRxBusEvent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RxBusEvt2.getInstance().un(subscription);
    }

    /**
     * Handles two bus events. A component tap carries the tapped FormField as data; a table tap
     * carries the table id as data and the table name as content.
     */
    public void observerRxBusEvent() {
        subscription = RxBusEvt2.getInstance().toObserverable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object obj) throws Exception {
                RxEvents evt = Common.getEvt(obj);
                String id = Common.getEvtId(obj);
                if ("frm.cpn.clk".equals(id)) {
                    // Stored before dispatch so the screens started below can return their results
                    // into this field.
                    active_field = (FormField) evt.getData();
                    String type = active_field.getType();
                    switch (type) {
                        case "contactsListEmp":
                        case "contactsListRole":
                        case "contactsListDep":
                            // Contact-list taps assume the field's component is a CContactList. A
                            // limited range shows a fixed candidate list built from the
                            // component's defaults; otherwise the full contact picker opens.
                            JSONArray defaultValueArr = ((CContactList) active_field.component).getDefaultValueArr();
                            boolean isLimitRange = ((CContactList) active_field.component).isLimitRange();
                            if (isLimitRange) {
                                SelectApprovalFormActivity.startForResult(BaseApprovalContainerActivity.this, active_field.isMultipleChoice(), active_field.getId(), active_field.getTitle(),
                                        active_field.getContactListSelectCandidates(defaultValueArr), REQ_CONTACTLIST_LIMIT);
                            } else {
                                // The picker mode depends on the type and on whether several may
                                // be chosen: employees use 2 for one and 5 for several, roles use
                                // 3 and 6, departments use 1 and 4.
                                int selectType = -1;
                                switch (type) {
                                    case "contactsListEmp":
                                        selectType = active_field.isMultipleChoice() ? 5 : 2;
                                        break;
                                    case "contactsListRole":
                                        selectType = active_field.isMultipleChoice() ? 6 : 3;
                                        break;
                                    case "contactsListDep":
                                        selectType = active_field.isMultipleChoice() ? 4 : 1;
                                        break;
                                }
                                SelectContactListActivity.startForResult(BaseApprovalContainerActivity.this, selectType,
                                        getPPId(), getPPName(), active_field.getFieldValueJson(), active_field.getTitle(), active_field.getId(), REQ_CONTACTLIST);
                            }
                            break;
                        // Single and multiple choice use the same picker. They differ only in the
                        // multiple flag and in the request code that routes the result back.
                        case "select":
                            SelectApprovalFormActivity.startForResult(BaseApprovalContainerActivity.this, false, active_field.getId(), active_field.getTitle(),
                                    active_field.getSelectCandidates(), REQ_SELECT);
                            break;
                        case "selectMore":
                            SelectApprovalFormActivity.startForResult(BaseApprovalContainerActivity.this, true, active_field.getId(), active_field.getTitle(),
                                    active_field.getSelectCandidates(), REQ_SELECTS);
                            break;
                        case "attachment":
                            int remainCapacity = ((CAttachment) active_field.component).getRemainCapacity();
                            // When the attachment list is full, a toast is shown and the source
                            // dialog never opens.
                            if (remainCapacity == 0) {
                                ToastUtils.showToastShort(BaseApprovalContainerActivity.this, R.string.select_8_pics_atmost);
                                return;
                            }

                            final MyDialog myDialog = new MyDialog(BaseApprovalContainerActivity.this, R.layout.activity_dialog_uploadimg);
                            myDialog.show();
                            myDialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myDialog.dismiss();
                                    // Without camera permission, the permission is requested under
                                    // code 25; with it, the photo is taken at once.
                                    String[] perms = {Manifest.permission.CAMERA};
                                    if (EasyPermissions.hasPermissions(BaseApprovalContainerActivity.this, perms)) {
                                        openPhotograph();
                                    } else {
                                        EasyPermissions.requestPermissions(
                                                BaseApprovalContainerActivity.this, getString(R.string.need_phone_photo_perm),
                                                25, perms);
                                    }
                                }
                            });
                            myDialog.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myDialog.dismiss();
                                    // The gallery needs both read and write storage permission; if
                                    // either is missing, both are requested under code 25.
                                    String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    if (EasyPermissions.hasPermissions(BaseApprovalContainerActivity.this, perms)) {
                                        ImageSelectActivity.startAll(BaseApprovalContainerActivity.this);
                                    } else {
                                        EasyPermissions.requestPermissions(
                                                BaseApprovalContainerActivity.this, "需要你的相册读取权限",
                                                25, perms);
                                    }
                                }
                            });
                            break;
                        case "date":
                        case "datetime":
                            // The keyboard is hidden first so it does not cover the picker.
                            KeyboardUtil.hideKeyboard(container);
                            showTimePicker(active_field);
                            break;
                        case "richText":
                            FullEditActivity.startForResult(BaseApprovalContainerActivity.this,
                                    active_field.getTitle(), active_field.getFieldValue(), active_field.getId(), REQ_RICHTEXT);
                            break;
                        case "mapLocation":
                            // Location needs coarse and fine permission. When they are requested
                            // under code 24, the @AfterPermissionGranted(24) on gotoSelectLoc lets
                            // EasyPermissions call it again once both are granted.
                            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                            if (EasyPermissions.hasPermissions(BaseApprovalContainerActivity.this, perms)) {
                                gotoSelectLoc();
                            } else {
                                EasyPermissions.requestPermissions(
                                        BaseApprovalContainerActivity.this, getString(R.string.need_phone_location_perm),
                                        24, perms);
                            }
                            break;
                    }
                } else if ("frm.tbl.clk".equals(id)) {
                    // Table taps open the table screen; onActivityResult does nothing with its
                    // result.
                    Integer tableId = (Integer) evt.getData();
                    String tableName = evt.getContent();
                    TableApprovalFormActivity.startForResult(BaseApprovalContainerActivity.this, tableId, tableName, getPPId(), getPPName(), REQ_GOTOTABLE);
                }
            }
        });
    }

    @AfterPermissionGranted(24)
    private void gotoSelectLoc() {
        // Assumes the active field is a location field; its auto flag is passed on to the map
        // screen.
        boolean isAutoLoc = ((CLocation) active_field.component).isAuto();
        ChatLocationActivity.startWithSearch(this, active_field.getId(), isAutoLoc, REQ_SELECTLOC);
    }

    /**
     * Tracks a serial upload batch. next() moves to the following path and derives its names and
     * size, and the progress helpers map the bytes sent of the current file onto the whole batch.
     */
    private static class UploadState {
        private String localPath;
        private String localFilename;
        private String netFilename;
        private long attachmentSize;
        private long lastTransferredBytes;
        /**
         * One past the index of the current file, so it is 1 after the first next(); calcProgress
         * relies on this.
         */
        int next;
        final List<String> localPaths;

        public UploadState(List<String> localPaths) {
            this.localPaths = localPaths;
            this.next = 0;
        }

        public boolean next() {
            if (localPaths != null && next < localPaths.size()) {
                localPath = localPaths.get(next);
                File f = new File(localPath);
                localFilename = f.getName();
                // The random UUID prefix keeps remote names distinct when two files share a local
                // name.
                netFilename = UUID.randomUUID().toString() + localFilename;
                attachmentSize = f.length();
                // Reset so progress for the new file is compared from zero.
                lastTransferredBytes = 0;
                next++;
                return true;
            }
            // Returns false once every path has been used, or when the list is null.
            return false;
        }

        public String getLocalPath() {
            return localPath;
        }

        public String getLocalFilename() {
            return localFilename;
        }

        public String getNetFilename() {
            return netFilename;
        }

        public long getAttachmentSize() {
            return attachmentSize;
        }

        public long getLastTransferredBytes() {
            return lastTransferredBytes;
        }

        public void setLastTransferredBytes(long lastTransferredBytes) {
            this.lastTransferredBytes = lastTransferredBytes;
        }

        /**
         * Uses decimal units and integer division: 2500000 bytes gives 2MB, 1500 gives 1KB, and
         * exactly 1000 stays 1000B because the checks are strict.
         */
        public String getAttachmentSizeStr() {
            if (attachmentSize > 1000000) {
                return (attachmentSize / 1000000) + "MB";
            } else if (attachmentSize > 1000) {
                return (attachmentSize / 1000) + "KB";
            } else {
                return attachmentSize + "B";
            }
        }

        /**
         * With 3 files, while the second runs (next is 2) and half of it is sent: 100 * ((2 - 1 +
         * 0.5) / 3) = 50.
         */
        private int calcProgress(int max, double ratio) {
            return (int) (max * ((next - 1 + ratio) / localPaths.size()));
        }

        public void updateProgressDialog(MaterialDialog progressDialog, long newTransferredBytes) {
            if (progressDialog != null && progressDialog.isShowing()) {
                // Absolute position: the finished files plus the share of the current one.
                progressDialog.setProgress(calcProgress(100, newTransferredBytes * 1.0 / getAttachmentSize()));
            }
            // Saved even when no dialog is showing, so later progress calls still skip byte counts
            // that are not newer.
            setLastTransferredBytes(newTransferredBytes);
        }
    }

    /**
     * Request codes for the screens started here. onActivityResult dispatches on them, so each
     * must differ from the others and from the literal codes 9 and 2001 handled there.
     */
    final private int REQ_EDIT = 3509;
    final private int REQ_SELECT = 3510;
    final private int REQ_SELECTS = 3511;
    final private int REQ_CONTACTLIST = 3512;
    final private int REQ_CONTACTLIST_LIMIT = 3514;
    final private int REQ_RICHTEXT = 3515;
    final private int REQ_GOTOTABLE = 3516;
    final private int REQ_SELECTLOC = 3517;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results need a tapped field with a component; without one, every result is dropped,
        // image picks included.
        if (active_field == null || active_field.component == null) {
            return;
        }

        switch (requestCode) {
            case REQ_EDIT:
                // -1 is Activity.RESULT_OK. The returned id must match the active field, so a
                // result meant for another field is ignored.
                if (resultCode == -1) {
                    String id = intent.getStringExtra("id");
                    if (id != null && id.equals(active_field.getId())) {
                        ((BaseComponent) active_field.component).setValueText(active_field.getFieldValue());
                    }
                }
                break;
            case REQ_SELECT:
                if (resultCode == -1) {
                    String id = intent.getStringExtra("id");
                    if (id != null && id.equals(active_field.getId())) {
                        ((BaseComponent) active_field.component).setSelectCandidates((ArrayList) intent.getSerializableExtra("content"));
                    }
                }
                break;
            case REQ_SELECTS:
                if (resultCode == -1) {
                    String id = intent.getStringExtra("id");
                    if (id != null && id.equals(active_field.getId())) {
                        ((BaseComponent) active_field.component).setSelectCandidates((ArrayList) intent.getSerializableExtra("content"));
                    }
                }
                break;
            case REQ_CONTACTLIST:
                if (resultCode == -1) {
                    String id = intent.getStringExtra("id");
                    if (id != null && id.equals(active_field.getId())) {
                        ((CContactList) active_field.component).setContactListSelectResultData(intent.getParcelableArrayListExtra("content"));
                    }
                }
                break;
            case REQ_CONTACTLIST_LIMIT:
                if (resultCode == -1) {
                    String id = intent.getStringExtra("id");
                    if (id != null && id.equals(active_field.getId())) {
                        ((CContactList) active_field.component).setContactListSelectCandidates((ArrayList) intent.getSerializableExtra("content"));
                    }
                }
                break;
            case REQ_RICHTEXT:
                if (resultCode == -1) {
                    String id = intent.getStringExtra("id");
                    if (id != null && id.equals(active_field.getId())) {
                        // Rich text only stores the returned text as the field value.
                        active_field.setFieldValue(intent.getStringExtra("content"));
                    }
                }
                break;
            case REQ_GOTOTABLE:
                // Nothing needed to do...
                break;
            case REQ_SELECTLOC:
                // The location screen reports success with 2002, not RESULT_OK.
                if (resultCode == 2002) {
                    String id = intent.getStringExtra("id");
                    if (id != null && id.equals(active_field.getId())) {
                        MapLocationInfoVo location = intent.getParcelableExtra("bundleParam");
                        active_field.setFieldValue(location.getAddress());
                        // Coordinates are stored as strings under lat and lng, next to the address
                        // text kept as the field value.
                        HashMap json = new HashMap();
                        json.put("lat", String.valueOf(location.getLat()));
                        json.put("lng", String.valueOf(location.getLng()));
                        active_field.setFieldValueJson(json);
                        ((BaseComponent) active_field.component).setValueText(location.getAddress());
                    }
                }
                break;
            case 9:
                if (resultCode == 35) {
                    // A successful gallery pick returns a paths array, which is uploaded as one
                    // batch.
                    uploadImages(Arrays.asList(intent.getStringArrayExtra("paths")));
                }
                break;
            case 2001:
                if (resultCode == -1) {
                    // The photo is read from a fixed file in the image cache dir and compressed
                    // through ImageUtils before it is uploaded as a one-item batch.
                    String imagePath = Common.getImageCacheDir(context) + "/" + TEMP_JPG_PHOTOGRAPH;
                    ImageUtils.compress2JPG(imagePath);
                    ArrayList<String> localPaths = new ArrayList<>();
                    localPaths.add(imagePath);
                    uploadImages(localPaths);
                }
                break;
        }
    }


    /**
     *
     * @param date_format true 日期 false 日期+时间
     */
    private TimePickerView createTimePicker(final boolean date_format) {
        //时间选择器，控制时间的选取的范围
        //默认时间为当前时间
        Calendar selectedDate = Calendar.getInstance();
        //起始时间
        Calendar startDate = Calendar.getInstance();
        //结束时间
        Calendar endDate = Calendar.getInstance();
         /*设置下限*/
        startDate.set(2017, 0, 1);
         /*设置上限*/
        endDate.set(3017, 0, 1);
        //时间选择器
        return new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picker is shared, so the target field is read from settingDateField at
                // selection time, not when the picker was built.
                if (null == settingDateField || null == settingDateField.component) {
                    return;
                }
                CDateTime cDateTime = (CDateTime) settingDateField.component;
                cDateTime.setTime(date);

                // After the date is set, a duration field is found by title tag, with the longer
                // title as fallback, along with the start and end fields. Only if all three exist
                // and both times have text is the duration filled again.
                CNumber timeSlot = (CNumber) container.findViewWithTag("时长");

                //根据开始结束时间算时长
                if (null == timeSlot) {
                    timeSlot = (CNumber) container.findViewWithTag("请假时长");
                }

                CDateTime startTime = (CDateTime) container.findViewWithTag("开始日期");
                if (null == startTime) {
                    startTime = (CDateTime) container.findViewWithTag("开始时间");
                }
                CDateTime endTime = (CDateTime) container.findViewWithTag("结束日期");
                if (null == endTime) {
                    endTime = (CDateTime) container.findViewWithTag("结束时间");
                }

                if (null != startTime && null != endTime && null != timeSlot) {
                    String startTimeText = startTime.getText();
                    String endTimeText = endTime.getText();

                    if (null != startTimeText && null != endTimeText) {
                        // Both texts must include hour and minute. Date-only text fails to parse,
                        // and the duration keeps its old value.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        try {
                            long start = sdf.parse(endTimeText).getTime();
                            long end = sdf.parse(startTimeText).getTime();

                            // The result is end text minus start text in whole minutes, truncated.
                            // An end 8.5 hours after the start gives 30600000 / 60000 = 510; an
                            // end before the start gives a negative number.
                            timeSlot.setNumber(String.valueOf((start - end) / (1000l * 60l)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        })
                .setDate(selectedDate)//默认时间
                .setRangDate(startDate, endDate)//控制时间范围
                .setType(new boolean[]{true, true, true, !date_format, !date_format, false})
                .setLabel(getString(R.string.year), getString(R.string.month),
                        getString(R.string.day), getString(R.string.hour),
                        getString(R.string.minute), getString(R.string.second))
                .setLineSpacingMultiplier(1.2f)//行间距
                .setTextXOffset(0, 0, 0, 0, 0, 0)//分别设定各标签（年,月,日...）的偏移量，单位为DP
                .isCenterLabel(true)
                .setDividerColor(0xff24ad9d)//设定分割线的颜色
                .build();
    }

    /**
     * The picker is always built with hour and minute columns, for date and datetime fields alike.
     * The target field is stored before show so the shared listener writes into it.
     */
    private void showTimePicker(FormField field) {
        settingDateField = field;
        if (null == dateTimeSelector) {
            dateTimeSelector = createTimePicker(false);
        }
        dateTimeSelector.show();
    }

    /**
     * Each call builds a new dialog with a determinate bar from 0 to 100, which the user can
     * cancel.
     */
    private void showUploadProgressDialog() {
        uploadProgressDialog = new MaterialDialog.Builder(this)
                .title(R.string.uploading)
                .progress(false, 100, true).cancelable(true).show();
    }

    /**
     * Sends the files one at a time. Each success adds the attachment to the active field and
     * starts the next file, so only one transfer runs at any moment.
     */
    private void uploadImages(final List<String> localPaths) {
        // A batch that is already running takes priority, and this call is dropped.
        if (listener != null) {
            return;
        }

        showUploadProgressDialog();
        UploadState state = new UploadState(localPaths);
        listener = new AliListener<UploadState>(state) {
            @Override
            public void fail(UploadState uploadState) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the listener on failure allows a new batch; files after the
                        // failed one are not sent.
                        listener = null;
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.hide();
                            ToastUtils.showToastShort(BaseApprovalContainerActivity.this, R.string.upload_fail);
                        }
                    }
                });
            }

            @Override
            public void success(UploadState uploadState) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the dialog was cancelled or closed, the finished file is not added
                        // and the batch stops, which frees the listener.
                        if (null == uploadProgressDialog || !uploadProgressDialog.isShowing()|| null == active_field.component ) {
                            listener = null;
                            return;
                        }

                        UploadState state = (UploadState) getData();
                        ((CAttachment) active_field.component).appendAttachment(
                                Constant.ALI_UPLOAD_ATTACHMENT_FILE_URL + state.getNetFilename(),
                                state.getLocalFilename(), state.getAttachmentSizeStr(), state.getLocalPath()
                        );
                        // 序列化上传
                        if (state.next()) {
                            // The same listener is reused for the next file, and state now
                            // describes that file.
                            AliClient.sendAttachment(state.getLocalPath(), state.getNetFilename(), 1, listener);
                        } else {
                            listener = null;
                            uploadProgressDialog.hide();
                            ToastUtils.showToastShort(BaseApprovalContainerActivity.this, R.string.upload_succ);
                        }
                    }
                });
            }

            @Override
            public void progress(final long taskSnapshot, long totalCount) {
                final UploadState state = getData();
                // Only forward progress is posted to the UI thread; repeated or older byte counts
                // are skipped.
                if (taskSnapshot > state.getLastTransferredBytes()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            state.updateProgressDialog(uploadProgressDialog, taskSnapshot);
                        }
                    });
                }
            }
        };

        // Starts the first file; each later file is started from success.
        if (state.next()) {
            AliClient.sendAttachment(state.getLocalPath(), state.getNetFilename(), 1, listener);
        }
    }

    /**
     * Prefers the name from the job info and falls back to the account user name when jobInfo is
     * null or its name is empty.
     */
    protected String getUserNameOnJob() {
        String name = null == jobInfo ? null : jobInfo.name;
        return TextUtils.isEmpty(name) ? Common.getUserName() : name;
    }
}
