/*
 * Shows the signed-in member's profile rows, refreshes them from the server, and lets the user
 * replace the avatar. init loads the cached member record from the local database and fills the
 * rows. It then posts a lookup by member id; the reply is saved locally and re-read into me before
 * refresh redraws name, email, address and avatar. An avatar change runs the album picker or the
 * camera, then a crop, then a background upload whose callbacks update the stored record and the
 * view. avatar and avatarPath are set in the image-source dialog and must be set before beginCrop
 * and updateAvatar read them.
 */
package com.talrovan.robot.newactivity.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.talrovan.robot.R;
import com.talrovan.robot.common.aliyun.UploadResultCallback;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.utils.BitmapCompress;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.CommonItem3Util;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.controller.UploadAvatarController;
import com.talrovan.robot.controller.UserController;
import com.talrovan.robot.newactivity.chat.ShowQRActivity;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.PhoneContactVo;
import com.talrovan.robot.view.activity.PermissionsActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.me.ActivationCode;
import com.talrovan.robot.view.activity.me.EditPersonInfoActivity2;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.soundcloud.android.crop.Crop;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MeInfoActivity extends BaseActivity {

    private GlideImageView ivAvatar;

    private View avatarLayout;
    private View nameLayout;
    private View idLayout;
    private View phoneLayout;
    private View qrLayout;
    private View mailLayout;
    private View sexLayout;
    private View birthLayout;
    private View addressLayout;
    private View activationCodeLayout;// 激活码

    /**
     * Local copy of the current member's record. When the database holds none it is null: the rows
     * stay unfilled, the avatar tap does nothing, and a loading indicator shows until the server
     * reply arrives.
     */
    private DZRMemberDB me;

    /**
     * Set once the activity pauses. After that a late server reply is ignored, so it cannot
     * overwrite the record that onResume reloads on returning from another screen.
     */
    private boolean manualChanged = false;

    /**
     * Unique file name for the pending avatar. It is passed to the upload, and on success it is
     * appended to the attachment base URL to form the stored avatar URL.
     */
    private String avatar;
    /**
     * Built from the image cache dir plus avatar. The crop writes to this path and the upload
     * reads from it.
     */
    private String avatarPath; // 头像临时路径

    private ProgressDialog dialog;
    /**
     * Item indexes in the image-source dialog: 0 is album and 1 is camera, matching the order of
     * the items array in createSelectImageDialog.
     */
    private int SELECT_PICTURE = 0;
    private int SELECT_CAMERA = 1;

    public static void start(Context context) {
        Intent it = new Intent(context, MeInfoActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_meinfo);
        super.init();

        me = DbOperation.queryBaseDBByMemId();
        ivAvatar = (GlideImageView) findViewById(R.id.avatar);
        avatarLayout = findViewById(R.id.avatarLayout);
        nameLayout = findViewById(R.id.nameLayout);
        idLayout = findViewById(R.id.idLayout);
        phoneLayout = findViewById(R.id.phoneLayout);
        qrLayout = findViewById(R.id.qrLayout);
        mailLayout = findViewById(R.id.mailLayout);
        sexLayout = findViewById(R.id.sexLayout);
        birthLayout = findViewById(R.id.birthLayout);
        addressLayout = findViewById(R.id.addressLayout);
        activationCodeLayout = findViewById(R.id.activationCodeLayout);

        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time rather than at setup, since me may be filled later by the
                // server reply.
                if (me != null) {
                    createSelectImageDialog();
                }
            }
        });

        if (me != null) {
            ivAvatar.setUrl(me.getAvatar());

            CommonItem3Util.setArrowTextEntry(nameLayout, getString(R.string.nickname), me.getName(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditPersonInfoActivity2.editName(MeInfoActivity.this);
                        }
                    });
            // The member id and phone rows get no click listener.
            CommonItem3Util.setArrowTextEntry(idLayout, getString(R.string.dzrid), me.getMemId(), null);
            CommonItem3Util.setArrowTextEntry(phoneLayout, getString(R.string.phonenum), me.getSimplePhone(), null);
            CommonItem3Util.setArrowTextEntry(qrLayout, getString(R.string.qr_card),
                    R.drawable.my_fri_qr, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowQRActivity.meQR(MeInfoActivity.this);
                        }
                    });
            CommonItem3Util.setArrowTextEntry(mailLayout, getString(R.string.email), me.getEmail(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditPersonInfoActivity2.editEmail(MeInfoActivity.this);
                        }
                    });
            // The sex and birthday rows get an empty value and no listener.
            CommonItem3Util.setArrowTextEntry(sexLayout, getString(R.string.sex), "", null);
            CommonItem3Util.setArrowTextEntry(birthLayout, getString(R.string.birthday), "", null);
            CommonItem3Util.setArrowTextEntry(addressLayout, getString(R.string.zone), me.getAddr(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditPersonInfoActivity2.editAddr(MeInfoActivity.this);
                        }
                    });
            CommonItem3Util.setArrowTextEntry(activationCodeLayout, "离线模式帐号激活码", "", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivationCode.activationCodeStar(MeInfoActivity.this);
                }
            });
        }

        // Runs even when a cached record exists, so the rows are brought up to date from the
        // server.
        requestMemberInfo();
    }

    private void requestMemberInfo() {
        // A loading indicator is shown only when nothing is cached; hideLoading is called on both
        // failure and success.
        if (me == null) {
            showLoading();
        }
        HashMap<String, Object> pairs = new HashMap<>();
        pairs.put("token", Common.getToken());
        final String memId = Common.getUserMemIdStr();
        pairs.put("key", memId);

        // Both callbacks switch to the UI thread with runOnUiThread before touching views.
        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getMemberByKey", pairs, new OkHttpUtils2.HttpResponse() {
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
            public void onResponseSuc(final String responseStr) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Parses the reply's result array. Only the entry whose member id equals
                        // the signed-in id is saved to the local DB, then re-read, so me holds the
                        // stored form.
                        List<PhoneContactVo> mPhoneContactVo = HttpDataOp.getListObjectNoSaving(PhoneContactVo.class, responseStr, "result");

                        if (mPhoneContactVo.size() > 0) {
                            for (PhoneContactVo item : mPhoneContactVo) {
                                if (memId.equals(item.getMemId())) {
                                    // Skipped once the activity has paused; see manualChanged.
                                    if (!manualChanged) {
                                        item.saveAsPhoneDZRDB();
                                        me = DZRMemberDB.queryByMemId(memId);
                                        refresh();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    private void refresh() {
        if (me != null) {
            // setUrl is called only when the URL differs, so the same URL is not set again on
            // every resume.
            if (ivAvatar.getUrl() == null || !ivAvatar.getUrl().equals(me.getAvatar())) {
                ivAvatar.setUrl(me.getAvatar());
            }

            CommonItem3Util.setArrowTextContent(nameLayout, me.getName());
            CommonItem3Util.setArrowTextContent(mailLayout, me.getEmail());
            CommonItem3Util.setArrowTextContent(addressLayout, me.getAddr());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album chooser and the camera both use REQUEST_PICK. When data carries a Uri, as from
        // the album, that Uri is cropped. When it carries none, as after a capture into
        // EXTRA_OUTPUT, the else branch crops the temp.jpg the camera wrote.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                beginCrop(data.getData());
            } else {
                beginCrop(Common.openFileAsUri(this, new File(Common.getImageCacheDir(this), "temp.jpg")));
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    /**
     * 创建选择照片源对话框
     */
    protected void createSelectImageDialog() {
        CharSequence[] items = {getString(R.string.from_album), getString(R.string.take_picture)};
        new AlertDialog.Builder(MeInfoActivity.this).setTitle(R.string.select_pic_src).setItems(
                items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh name and path are made on every choice, so each upload uses a
                        // new file name.
                        avatar = Common.getUniqueImageName(".jpg");
                        avatarPath = Common.getImageCacheDir(MeInfoActivity.this) + "/" + avatar;
                        if (which == SELECT_PICTURE) {
                            // The album needs storage read and write permission. If these are
                            // missing, PermissionsActivity starts with request code 25. The camera
                            // request uses the same code, as does the @AfterPermissionGranted
                            // value on openCamera.
                            String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                            if (EasyPermissions.hasPermissions(MeInfoActivity.this, perms)) {
                                openAlbum();
                            } else {
                                // Do not have permissions, request them now
                                PermissionsActivity.startActivityForResult(MeInfoActivity.this, 25, getString(R.string.permiss_title),
                                        getString(R.string.permiss_subtitle), perms);
                            }
                        } else if (which == SELECT_CAMERA) {
                            String[] perms = {"android.permission.CAMERA"};
                            if (EasyPermissions.hasPermissions(MeInfoActivity.this, perms)) {
                                openCamera();
                            } else {
                                // Do not have permissions, request them now
                                PermissionsActivity.startActivityForResult(MeInfoActivity.this, 25, getString(R.string.permiss_titleca),
                                        getString(R.string.permiss_subtitleca), perms);
                            }
                        }
                    }
                }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 权限回调方法
     */
    @AfterPermissionGranted(25)
    private void openCamera() {
        // The camera writes its image to temp.jpg in the image cache dir, the same file
        // onActivityResult falls back to.
        final Intent theIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        theIntent.putExtra(MediaStore.EXTRA_OUTPUT, Common.openFileAsUri(this, new File(Common.getImageCacheDir(this), "temp.jpg")));
        startActivityForResult(theIntent, Crop.REQUEST_PICK);
    }

    private void beginCrop(Uri source) {
        // The crop output goes to avatarPath, so createSelectImageDialog must have set it first.
        // updateAvatar then uploads this same file.
        Uri destination = Common.openFileAsUri(this, new File(avatarPath));
        Intent intent = Crop.of(source, destination).getIntent(this);
        startActivityForResult(intent, Crop.REQUEST_CROP);
    }

    private void handleCrop(int resultCode, final Intent result) {
        if (resultCode == RESULT_OK) {

            // The progress dialog is kept in a field so both upload callbacks can dismiss it.
            dialog = ProgressDialog.show(this, getString(R.string.please_wait),
                    getString(R.string.avatar_uploading));
            updateAvatar(result);
        } else if (resultCode == Crop.RESULT_ERROR) {
            ToastUtils.showToastShort(this, Crop.getError(result).getMessage());
        }
    }

    private void updateAvatar(final Intent result) {
        // 压缩图片
        BitmapCompress.getInstance().bitmapToString(avatarPath);

        // The controller runs on the executor. Its callbacks switch to the UI thread for view
        // work, while the record is saved directly inside the callback.
        UploadAvatarController controller = new UploadAvatarController(avatarPath, avatar, new UploadResultCallback() {
            @Override
            public void onSucess() {
                UserController userController = new UserController(MeInfoActivity.this);
                userController.setMemberInfoAvatar(avatar);
                // The stored avatar becomes the attachment base URL followed by the unique .jpg
                // name. The view below shows the local crop output instead of this remote URL.
                String avatarUrl = Constant.ALI_UPLOAD_ATTACHMENT_FILE_URL + avatar;
                if (me != null) {
                    me.setAvatar(avatarUrl);
                    me.save();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivAvatar.setUrl(Crop.getOutput(result).toString());
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.showToastShort(MeInfoActivity.this, R.string.avatar_upload_fail);
                    }
                });
            }
        });
        ExecutorsUtils.execute(controller);
    }

    @Override
    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_pic)),
                Crop.REQUEST_PICK);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, late server replies in requestMemberInfo are ignored.
        manualChanged = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the DB on every resume, picking up any change stored while another screen
        // was in front.
        me = DbOperation.queryBaseDBByMemId();
        refresh();
    }
}
