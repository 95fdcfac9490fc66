/*
 * Edits and submits a comment, rejection, pass or transfer on an approval execution, with optional
 * attached photos. init reads the type and execution from the intent, restores a draft and wires
 * the header submit button. Pressing submit shows loading and, on an executor thread, uploads each
 * selected image in turn through AliClient, collecting remote URLs. doSubmit then sends the
 * request through CloudOfficeController with the shared okhttp callback. The callback's outcome is
 * shown on the UI thread by suc or fail, and onDestroy saves the text as a draft unless submission
 * succeeded.
 */
package com.talrovan.robot.newactivity.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.talrovan.robot.R;
import com.talrovan.robot.common.aliyun.AliClient;
import com.talrovan.robot.common.aliyun.AliListener;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.ImageUtils;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.notification.MyDialog;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.newactivity.ImageSelectActivity;
import com.talrovan.robot.newdb.ApprovalDB;
import com.talrovan.robot.newdb.DraftDB;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.view.fragment.MsgFragment;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import pub.devrel.easypermissions.EasyPermissions;

public class ApprovalCommentActivity extends BaseActivity {

    /**
     * Type codes double as request codes: start passes the same value both as the "type" extra and
     * as the request code for the result.
     */
    public static final int TYPE_TRANSFER = 0;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_REJECT = 2;
    public static final int TYPE_PASS = 3;
    private int type;
    private CloudOfficeController.MyApproval approval;
    private SelectedOrderMembersActivity.Emp2 transMem;
    private String executionId;
    private EditText editText;
    /**
     * Limit handed to ImageSelectActivity.start when picking from the gallery.
     */
    private static final int select_image_capacity = 8;
    private CloudOfficeController.Execution execution_me;

    /**
     * Launches for a result with reqCode as the type. The transfer type also needs the
     * "bundleParam" and "object" extras, which this method does not add, so init throws for a
     * transfer started only through here.
     */
    public static void start(Activity activity, int reqCode, CloudOfficeController.Execution execution_me, String executionId) {
        Intent intent = new Intent(activity, ApprovalCommentActivity.class);
        intent.putExtra("type", reqCode);
        intent.putExtra("id", executionId);
        intent.putExtra("me", execution_me);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_edit_comment);
        super.init();

        // -1 is the fallback when the extra is absent, so a missing type fails at once instead of
        // leaving the screen untitled.
        type = getIntent().getIntExtra("type", -1);
        if (type == -1)
            throw new NullPointerException("type cannot be null");

        execution_me = (CloudOfficeController.Execution) getIntent().getSerializableExtra("me");
        if (execution_me == null)
            throw new NullPointerException("execution_me cannot be null");

        // executionId is read only for non-transfer types; suc later uses it to store the form
        // status for reject and pass.
        if (type != -1 && type != TYPE_TRANSFER) {
            executionId = getIntent().getStringExtra("id");
            if (executionId == null)
                throw new NullPointerException("executionId cannot be null");
        }
        if(type == TYPE_TRANSFER){
            approval = getIntent().getParcelableExtra("bundleParam");
            if (approval == null)
                throw new NullPointerException("approval cannot be null");
            transMem = (SelectedOrderMembersActivity.Emp2) getIntent().getSerializableExtra("object");
            if (transMem == null)
                throw new NullPointerException("transMem cannot be null");
        }

        switch (type) {
            case TYPE_COMMENT: setAppHeaderComponentTitle(R.string.comment); break;
            case TYPE_REJECT: setAppHeaderComponentTitle(R.string.reject); break;
            case TYPE_PASS: setAppHeaderComponentTitle(R.string.pass_approval); break;
            case TYPE_TRANSFER:setAppHeaderComponentTitle(R.string.pass_approval);break;
        }

        editText = (EditText) findViewById(R.id.edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only while the text is non-empty, so images alone can't be
                // submitted.
                getAppHeaderComponent().enableRightText(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        getAppHeaderComponent().setOkText(getString(R.string.submit));
        getAppHeaderComponent().setCallback(new com.talrovan.robot.interfaces.Callback() {
            @Override
            public void call(Object o) {
                showLoading();
                ExecutorsUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Upload starts on an executor thread. If no image was ever added,
                        // selectImages is still null, so uploadImage goes straight to doSubmit
                        // with an empty URL list.
                        uploadImage(selectImages==null ? null: selectImages.iterator(), new ArrayList<String>());
                    }
                });
            }
        });
        // Disabling here, before the draft is appended below, lets the text watcher re-enable
        // submit when a non-empty draft is restored.
        getAppHeaderComponent().enableRightText(false);

        // The draft key combines type, execution id and user, so each kind of action on each
        // execution keeps its own draft.
        String draft = DraftDB.get( DraftDB.Category.APV_COMMENT, getDraftKey());
        if(!TextUtils.isEmpty(draft)) {
            editText.append(draft);
        }

        CommonItem3Util.setArrowTextEntry(findViewById(R.id.uploadImg), getString(R.string.picture), R.drawable.upload_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getRemainCapacity()==0){
                    ToastUtils.showToastShort(ApprovalCommentActivity.this, R.string.select_8_pics_atmost);
                    return;
                }

                final MyDialog myDialog = new MyDialog(ApprovalCommentActivity.this, R.layout.activity_dialog_uploadimg);
                myDialog.show();
                myDialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        String[] permarr = new String[]{Manifest.permission.CAMERA};
                        if (EasyPermissions.hasPermissions(ApprovalCommentActivity.this, permarr)) {
                            openPhotograph();
                        } else {
                            EasyPermissions.requestPermissions(ApprovalCommentActivity.this, getString(R.string.need_phone_photo_perm), 25, permarr);
                        }
                    }
                });
                myDialog.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        String[] permarr = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(ApprovalCommentActivity.this, permarr)) {

                            ImageSelectActivity.start(ApprovalCommentActivity.this, select_image_capacity);

                        } else {
                            EasyPermissions.requestPermissions(ApprovalCommentActivity.this, "需要你的相册读取权限", 25, permarr);
                        }
                    }
                });
            }
        });

        gridView = (GridView) findViewById(R.id.grid);
        adapter = new Adapter();
        gridView.setAdapter(adapter);
    }


    /**
     * Walks the iterator recursively, one image per call. A path already in image_local_net_map
     * reuses its stored URL. Otherwise the file is uploaded under a random-prefixed name, and the
     * URL built from Constant.ALI_UPLOAD_ATTACHMENT_FILE_URL is cached and appended. When the
     * iterator runs out, doSubmit runs on the UI thread with the URLs in selection order. For
     * example, with three images where the second upload fails, fail_upload stops the chain; a
     * second submit reuses the cached URL for the first and uploads only the second and third.
     */
    private void uploadImage(final Iterator<String> iterator, final List<String> addTo) {
        if (iterator == null || !iterator.hasNext()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread because doSubmit reads the EditText, and this may
                    // run on the executor thread or the upload listener's thread.
                    doSubmit(callback, addTo);
                    return;
                }
            });

        } else {

            final String localPath = iterator.next();
            final String s = image_local_net_map.get(localPath);
            if (!TextUtils.isEmpty(s)) {
                addTo.add(s);
                uploadImage(iterator, addTo);
            } else {
                // The UUID prefix keeps two images with the same file name from landing on the
                // same remote name.
                final String _net_filename = UUID.randomUUID().toString() + new File(localPath).getName();
                AliClient.sendAttachment(localPath, _net_filename, 1, new AliListener<String>(localPath) {
                    @Override
                    public void fail(String content) {
                        // A failure ends the chain without submitting; URLs gathered so far stay
                        // cached for a retry.
                        fail_upload();
                        return;
                    }

                    @Override
                    public void success(String localFile) {
                        String s = Constant.ALI_UPLOAD_ATTACHMENT_FILE_URL + _net_filename;
                        image_local_net_map.put(localFile, s);
                        addTo.add(s);
                        uploadImage(iterator, addTo);
                    }
                });
            }
        }
    }

    /**
     * Comment, reject and pass send the text and images; transfer sends the approval to transMem.
     */
    private void doSubmit(com.squareup.okhttp.Callback cb, List<String> addTo) {
        // Transfer ignores both the text and the uploaded URLs; only the other three types send
        // them.
        String content = editText.getText().toString();
        CloudOfficeController controller = new CloudOfficeController();
        switch (type) {
            case TYPE_COMMENT: controller.publishComment(execution_me, content, addTo, cb); break;
            case TYPE_REJECT: controller.rejectApproval(execution_me, content, addTo, cb); break;
            case TYPE_PASS: controller.passApproval(execution_me, content, addTo, cb); break;
            case TYPE_TRANSFER: controller.transApproval(transMem, approval, cb); break;
        }
    }


    /**
     * Maps each local image path to its uploaded URL across submit attempts, so a repeated submit
     * uploads only images not yet sent.
     */
    private HashMap<String, String> image_local_net_map = new HashMap<>();
    private List<String> getSelectImages(){
        if(selectImages==null){
            selectImages = new ArrayList<String>();
        }
        return selectImages;
    }

    private int getRemainCapacity() {
        return Integer.MAX_VALUE;
    }


    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // A result with these codes carries chosen files in the "paths" array; all are appended,
        // duplicates included.
        if(reqCode==9 && resultCode==35){
            String[] arr = data.getStringArrayExtra("paths");
            getSelectImages().addAll(Arrays.asList(arr));
            adapter.notifyDataSetChanged();

        }else if(reqCode==2001 && resultCode==Activity.RESULT_OK){
            // A result for 2001 is read from the TEMP_JPG_PHOTOGRAPH file in the image cache
            // directory and compressed before it joins the selection.
            String destPath = Common.getImageCacheDir(context) + "/" + TEMP_JPG_PHOTOGRAPH;
            ImageUtils.compress2JPG(destPath);
            getSelectImages().add(destPath);
            adapter.notifyDataSetChanged();
        }
    }

    private GridView gridView;
    private Adapter adapter;
    private List<String> selectImages;
    /**
     * Grid adapter over the selected local paths, showing each file with a delete button.
     */
    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getSelectImages().size();
        }

        @Override
        public Object getItem(int position) {
            return getSelectImages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ApprovalCommentActivity.this).inflate(R.layout.layout_image, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The listener is rebound on every getView because recycled cells change position.
            // Deleting removes that index and refreshes the grid.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImages.remove(position);
                    notifyDataSetChanged();
                }
            });

            holder.image.setUrl("file://" + getItem(position));

            return convertView;
        }

    }

    private void fail_upload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                ToastUtils.showToastShort(ApprovalCommentActivity.this, R.string.upload_pic_fail);
            }
        });
    }

    /**
     * Shared by all submit types: a network failure, an unparseable body or a result whose suc()
     * is false all end in fail, and anything else ends in suc.
     */
    final com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            fail();
        }

        @Override
        public void onResponse(Response response) throws IOException {
            CloudOfficeController.Result r = GsonUtils.fromJson(response.body().string(), new TypeReference<CloudOfficeController.Result<Object>>() {
            });
            if (r == null || !r.suc()) fail();
            else suc();
        }
    };

    /**
     * Sets submitSucc before finish so onDestroy skips saving the draft, and returns RESULT_OK to
     * the caller. For reject and pass it also records the status string for executionId in
     * ApprovalDB.
     */
    private void suc() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                ToastUtils.showToastShort(ApprovalCommentActivity.this, R.string.submit_succ);
                setResult(Activity.RESULT_OK);
                submitSucc = true;
                switch (type) {
                    case TYPE_REJECT: ApprovalDB.saveFormStatus(executionId, "3"); break;
                    case TYPE_PASS: ApprovalDB.saveFormStatus(executionId, "2"); break;
                }

                MsgFragment.notifyMyComUnread(ApprovalCommentActivity.this, "", true);
                finish();
            }
        });
    }
    /**
     * Keeps the screen open with its text and images, so the user can submit again.
     */
    private void fail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                ToastUtils.showToastShort(ApprovalCommentActivity.this, R.string.submit_fail);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on any exit other than a successful submit, including back presses and failures,
        // and saves whatever text is in the box.
        if(!submitSucc){
            DraftDB.save(DraftDB.Category.APV_COMMENT, getDraftKey(), editText.getText().toString());
        }
    }

    private boolean submitSucc = false;
    /**
     * Example: a comment (type 1) on execution id 42 gives "1_42" followed by
     * Common.getUserMemIdStr(); a null execution leaves the id part empty.
     */
    private String getDraftKey() { return ""+type+"_"+(execution_me!=null ? execution_me.id : "")+Common.getUserMemIdStr(); }

    /**
     * View holder kept in the convertView tag so recycled grid cells skip findViewById.
     */
    public static class Holder {
        public GlideImageView image;
        public ImageView delete;

        public Holder(View view) {
            image = (GlideImageView) view.findViewById(R.id.image);
            delete = (ImageView) view.findViewById(R.id.delete);
        }
    }
}
