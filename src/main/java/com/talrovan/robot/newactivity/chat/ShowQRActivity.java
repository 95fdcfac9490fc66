/*
 * Shows a QR card for either the current user or a group, chosen by the "type" and "id" extras.
 * init first fills the card header from local data: the logged-in member, or GroupDB and
 * GroupMemberVo. For a group it also fetches group details from the server and overwrites the
 * header with them. The QR image is encoded on a worker thread from a small JSON payload holding
 * scanType and id, and the save and share buttons get their listeners only after the image is set.
 * Once storage permissions are held, either button snapshots the "ticket" view into ticketBitmap
 * and writes it to the gallery on a worker thread. Sharing then passes the saved file to
 * WXEntryActivity.
 */
package com.talrovan.robot.newactivity.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.DownloadImageService;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.GroupMemberVo;
import com.talrovan.robot.view.activity.PermissionsActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.wxapi.WXEntryActivity;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ShowQRActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The type picks both the data source for the card and the scanType written into the QR
     * payload.
     */
    public final static int TYPE_ME = 0;
    public final static int TYPE_GROUP = 1;

    /**
     * 显示自己的二维码
     */
    public static void meQR(Context context) {
        start(context, Common.getUserMemIdStr(), TYPE_ME);
    }

    /**
     * 显示群的二维码
     */
    public static void groupQR(Context context, String groupId) {
        start(context, groupId, TYPE_GROUP);
    }

    /**
     * id is a member id for TYPE_ME and a group id for TYPE_GROUP.
     */
    public static void start(Context context, String id, int type) {
        Intent intent = new Intent(context, ShowQRActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private GlideImageView avatar;
    private TextView title;
    private View icon;
    private TextView info;
    private ImageView qr;
    private TextView qrInfo;

    private int type;
    private String id;
    /**
     * A copy of the ticket view's drawing cache, refreshed on every save or share tap. It is null
     * when the cache could not be built.
     */
    private Bitmap ticketBitmap;

    @Override
    protected void init() {
        setContentView(R.layout.activity_showqr);
        super.init();
        // -1 is the default for a missing extra, so a launch without "type" throws here.
        type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            throw new NullPointerException("type cannot be -1");
        }
        id = getIntent().getStringExtra("id");
        if (id == null) {
            throw new NullPointerException("id cannot be null");
        }
        avatar = (GlideImageView) findViewById(R.id.avatar);
        title = (TextView) findViewById(R.id.title);
        icon = findViewById(R.id.deptIcon);
        info = (TextView) findViewById(R.id.info);
        qr = (ImageView) findViewById(R.id.qr);
        qrInfo = (TextView) findViewById(R.id.qrInfo);

        // For TYPE_ME the card shows the logged-in user's own memId. If that user record is null,
        // the avatar, title and info stay blank.
        if (type == TYPE_ME) {
            DZRMemberDB memberDb = Globals.sUserUserInfo();
            if (memberDb != null) {
                avatar.setUrl(memberDb.getAvatar());
                title.setText(memberDb.getName());
                info.setText(memberDb.getMemId());
            }
            setAppHeaderComponentTitle(R.string.qr_card);
            qrInfo.setText(R.string.scan_qr_add_me);
        } else if(type == TYPE_GROUP) {
            GroupDB groupDB = GroupDB.query(id);
            if (groupDB != null) {
                avatar.setUrl(groupDB.getAvatar());
                title.setText(groupDB.getGroupName());
                // The department icon shows only when the group type is "1".
                icon.setVisibility("1".equals(groupDB.getType()) ? View.VISIBLE : View.GONE);
                int num = GroupMemberVo.getGroupMemNum(id);
                // A local count of 0 leaves the info text empty instead of showing "0 people".
                if (num > 0) {
                    info.setText(num + getString(R.string.person_unit));
                }
            } else {
                // Loading is shown only when no local group exists; requestGroupInfo hides it on
                // both success and failure.
                showLoading();
            }
            setAppHeaderComponentTitle(R.string.group_qr);
            qrInfo.setText(R.string.scan_qr_join_group);
            // The request runs even when local data exists, so the server copy replaces the local
            // header when it arrives.
            requestGroupInfo();
        }

        // The 400x400 encode runs off the main thread, and views are touched only inside
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = null;
                if (type == TYPE_ME) {
                    // The payload is built by string concatenation. For example, id "123" yields
                    // {"scanType":"mem","id":"123"}.
                    content = "{\"scanType\":\"mem\",\"id\":\"" + id + "\"}";
                } else if (type == TYPE_GROUP) {
                    content = "{\"scanType\":\"grp\",\"id\":\"" + id + "\"}";
                }
                // A type that matches neither constant leaves the QR image empty and never wires
                // the save and share buttons.
                if (content == null) {
                    return;
                }
                // barcode is null when encoding throws, and the buttons are still wired below.
                final Bitmap barcode = encodeAsBitmap(content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qr.setImageBitmap(barcode);
                        // Listeners are attached only here, so save and share do nothing until
                        // encoding has finished.
                        findViewById(R.id.save).setOnClickListener(ShowQRActivity.this);
                        findViewById(R.id.share).setOnClickListener(ShowQRActivity.this);
                    }
                });
            }
        }).start();
    }

    private void requestGroupInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", Common.getToken());
        params.put("memId", Common.getUserMemId());
        params.put("groupId", id);
        // Both callbacks switch to the UI thread before touching views or the loading indicator.
        OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/getGroupById", params, new OkHttpUtils2.HttpResponse() {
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
            public void onResponseSuc(String response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Only the first group in "result" is used. An empty list leaves the
                        // header as init set it, with loading already hidden.
                        List<GroupDB> groups = HttpDataOp.getListObjectNoSaving(GroupDB.class, response, "result");
                        if (groups.size() > 0) {
                            GroupDB groupDB = groups.get(0);
                            avatar.setUrl(groupDB.getAvatar());
                            title.setText(groupDB.getGroupName());
                            icon.setVisibility("1".equals(groupDB.getType()) ? View.VISIBLE : View.GONE);
                            // The server count is shown as-is, 0 included, unlike the local count
                            // in init.
                            info.setText(groupDB.getMemNum() + getString(R.string.person_unit));
                        }
                    }
                });
            }
        });
    }

    /**
     * Encodes with error-correction level Q and no quiet-zone margin, and returns null if ZXing
     * throws WriterException. Otherwise it copies each module of the matrix into a new ARGB
     * bitmap.
     */
    private Bitmap encodeAsBitmap(String content) {
        BitMatrix result;
        try {
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
            hints.put(EncodeHintType.MARGIN, 0);

            result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400, hints);
        } catch (WriterException iae) {
            return null;
        }
        // The size is read from the matrix rather than reusing 400, because the writer can return
        // a size other than the one requested.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: (x, y) lands at y*width + x, so (5, 2) in a 400-wide
            // matrix is index 805. Set modules become opaque black and the rest opaque white.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private File saveQRTicket() {
        // A blocking gallery write that is called only from the worker threads in onClick. The
        // file name is built from id, so repeated saves of one id reuse the same name. Both
        // callers treat a null return as failure.
        return DownloadImageService.saveImageToGallery(ticketBitmap, "dzr", "group_" + id + "_qr");
    }

    @Override
    public void onClick(View view) {
        // Both storage permissions are required. Without them the permission screen opens with
        // request code 25 and this tap does nothing else, so the user must tap again after
        // granting.
        String[] permiss = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(ShowQRActivity.this, permiss)) {
            View ticket = findViewById(R.id.ticket);
            // The drawing cache is enabled so getDrawingCache renders the current ticket view.
            // Copying it gives a bitmap that does not depend on the view's cache.
            ticket.setDrawingCacheEnabled(true);
            Bitmap cache = ticket.getDrawingCache();
            // The snapshot is taken on the UI thread before the worker thread starts; the worker
            // uses only the copy.
            ticketBitmap = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
            switch (view.getId()) {
                case R.id.save:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File mSaveFile = saveQRTicket();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSaveFile != null) {
                                        ToastUtils.showToastShort(ShowQRActivity.this, getString(R.string.pic_saved_to) + mSaveFile.getAbsolutePath());
                                    } else {
                                        ToastUtils.showToastShort(ShowQRActivity.this, R.string.pic_save_fail);
                                    }
                                }
                            });
                        }
                    }).start();
                    break;
                case R.id.share:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File file = saveQRTicket();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (file == null) {
                                        ToastUtils.showToastShort(ShowQRActivity.this, R.string.share_fail);
                                    } else {
                                        WXEntryActivity.start(ShowQRActivity.this, "img://" +file.getAbsolutePath(), "", "", 3509);
                                    }
                                }
                            });
                        }
                    }).start();
                    break;
            }
        } else {
            PermissionsActivity.startActivityForResult(this, 25, getString(R.string.permiss_title), getString(R.string.permiss_subtitle), permiss);
        }
    }
}
