/*
 * Renders one chat message that carries a shared file or folder: its name, size, type icon and a
 * status line, placed on the right for the current user's own messages and on the left for others.
 * The constructor inflates the layout, binds the child views and wires the clicks. setIsOneself
 * should be called before setChatVo, because the flag decides whether the message's progress goes
 * through the upload display or the download status. Clicking the card opens the local copy if it
 * exists, otherwise it opens the download screen. The cancel icon posts a cancel-upload event
 * through ChatActivity.
 */
package com.talrovan.robot.view.component;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrovan.robot.R;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.newactivity.chat.ChatFileDownloadActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;
import com.talrovan.robot.vo.ChatVo;

import java.io.File;

public class ChatFileComponent extends BaseComponentRelativeLayout implements UploadableComponent {

    /**
     * Download codes are compared with chatVo.getDownloadProgress() in getFileStatus; any other
     * value, DOWNLOAD_START included, is shown as paused.
     */
    public static final int DOWNLOAD_NULL = -1;
    public static final int DOWNLOAD_NOTYET = 0;
    public static final int DOWNLOAD_START = 1;
    public static final int DOWNLOAD_ALREADY = 101;
    public static final int DOWNLOAD_OUTDATE = 102;

    /**
     * Upload codes; values from UPLOAD_START to UPLOAD_ALREADY carry a percentage plus one, so 1
     * means 0% and 101 means 100%.
     */
    public static final int UPLOAD_ERROR = -1;
    public static final int UPLOAD_SENT = 0;
    public static final int UPLOAD_START = 1;
    public static final int UPLOAD_ALREADY = 101;
    public static final int UPLOAD_CANCEL = 102;

    /**
     * Matched against FileInfo.type to tell a single file from a folder when picking icons and
     * building local paths.
     */
    public static final String TYPE_FILE = "File";
    private static final String TYPE_FOLDER = "Folder";
    private TextView name;
    private TextView size;
    private TextView status;
    private ImageView image;
    private ImageView cancel;
    private CardView card;

    private ProgressBar progress;

    /**
     * Set by setIsOneself and read on every status refresh: true selects the upload display, false
     * the download display.
     */
    private boolean isOneSelf;
    /**
     * Kept so setChatVo can skip re-rendering the file info for the same message, and read by the
     * click handlers when they fire.
     */
    private ChatVo chatVo;

    public ChatFileComponent(Context context) {
        this(context, null);
    }

    public ChatFileComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatFileComponent(Context context,
                           AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        LayoutInflater.from(context)
                .inflate(R.layout.component_chat_content_file_view, this, true);
        initViews();
        init();
    }

    @Override
    public void init() {
        onLongClickListener();
        onClickListener();
    }

    public void onLongClickListener() {
        //沒有使用longClickListener
    }

    public void setBgColor(int color) {
        card.setCardBackgroundColor(color);
    }

    public void setIsOneself(boolean isOneSelf) {
        this.isOneSelf = isOneSelf;
        // The flag is stored even when the parent gives no RelativeLayout params, so the status
        // logic still works while the alignment is skipped.
        if (!(getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        if (!isOneSelf) {
            LayoutParams params = (LayoutParams) getLayoutParams();
            // In addRule, -1 is RelativeLayout.TRUE and 0 removes the rule; clearing the opposite
            // side stops a recycled view from keeping both anchors.
            params.addRule(ALIGN_PARENT_LEFT, -1);
            params.addRule(ALIGN_PARENT_RIGHT, 0);
            setLayoutParams(params);
        } else {
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.addRule(ALIGN_PARENT_RIGHT, -1);
            params.addRule(ALIGN_PARENT_LEFT, 0);
            setLayoutParams(params);
        }
    }

    private GenericRequestBuilder glideLoadImage(String url) {
        return Glide.with(getContext())
                .load(url)
                .error(R.drawable.ic_image_broke)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
    }

    public ChatVo getChatVo() {
        return chatVo;
    }

    public void setChatVo(ChatVo chatVo) {
        // The file info is redrawn only on the first call or when the message id changes; a repeat
        // call for the same message just refreshes the status.
        if (this.chatVo == null
                || !this.chatVo.getChatMsgId().equals(chatVo.getChatMsgId())) {
            this.chatVo = chatVo;
            showFileInfo(chatVo);
        }
        // The newest object is kept even for the same id, so getFileStatus reads the current
        // progress values.
        this.chatVo = chatVo;
        if (isOneSelf) {
            updateUploadProgress(chatVo.getUploadProgress());
        } else {
            updateDownloadProgress();
        }
    }

    private void showFileInfo(ChatVo chatVo) {
        ChatVo.FileInfo fileInfo = chatVo.getFileInfo();
        if (fileInfo != null) {
            name.setText(fileInfo.file);
            // A missing or non-numeric size string falls back to 0 before formatting.
            size.setText(Common.getFileSizeString(Common.tryParseLong(fileInfo.size, 0L)));
            image.setImageResource(getImageResByFileType(fileInfo.file, fileInfo.type));
        }
    }

    public void onClickListener() {
        // Both listeners read the chatVo field when clicked, so they always act on the message
        // most recently bound.
        findViewById(R.id.fileLayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToOpenFile(chatVo);
            }
        });
        // The event's data is filled before sending, so the receiver knows which message's upload
        // to stop.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消上傳
                RxEvents.CHAT_CANCEL_UPLOAD.setData(chatVo);
                ChatActivity.sendChatRxEvent(context, RxEvents.CHAT_CANCEL_UPLOAD);
            }
        });

    }

    public void popup() {
        //弹出操作对话框
        ChatContentDialogComponent.getInstance()
                .show(((Activity) context).getFragmentManager(), "1", chatVo);
    }

    /**
     * 看本地是否有过缓存，如果有返回缓存地址，没有就返回默认下载地址
     */
    private String getDownloadedFilePath(ChatVo chatVo) {
        // If there is no stored path, the computed download path is written back to the message
        // and, when present, to its database row, so later clicks reuse it.
        String filePath = chatVo.getLocalPath();
        if (TextUtils.isEmpty(filePath)) {
            filePath = getLocalFilePath(context, chatVo);
            chatVo.setLocalPath(filePath);
            //有數據庫更新數據庫
            ChatMsgDB chatMsgDB = chatVo.getChatMsgDB();
            if (chatMsgDB != null) {
                chatMsgDB.setLocalPath(filePath);
                chatMsgDB.save();
            }
        }
        return filePath;
    }

    /**
     * 得到文件的本地路徑
     */
    public static String getLocalFilePath(Context context, ChatVo chatVo) {
        // A stored local path wins; otherwise the default download location is built.
        String filePath = chatVo.getLocalPath();
        if (!TextUtils.isEmpty(filePath))
            return filePath;
        return getLocalDownloadFilePath(context, chatVo);
    }

    /**
     * 得到下載本地文件路徑
     */
    public static String getLocalDownloadFilePath(Context context, ChatVo chatVo) {
        ChatVo.FileInfo fileInfo = chatVo.getFileInfo();
        String dzrPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                .getPath() + "/dzr/";
        // The message id prefix keeps same-named files from different messages apart; id "42" and
        // file "docs/report.pdf" give ".../dzr/42_report.pdf".
        String fileName = chatVo.getChatMsgId() + "_" + lastPathSegment(fileInfo.file);
        String filePath = dzrPath + fileName;
        // Folders get an extension taken from the last segment of nFile through Common.fileExt,
        // appended after a dot.
        if (TYPE_FOLDER.equals(fileInfo.type)) {
            filePath += "." + Common.fileExt(lastPathSegment(fileInfo.nFile));
        }
        return filePath;
    }

    /**
     * 只取文件名的最後一段
     */
    private static String lastPathSegment(String name) {
        // Null passes through; otherwise File.getName keeps the text after the last separator, so
        // "a/b/c.txt" becomes "c.txt".
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * 得到遠程文件的地址
     */
    public static String getRemoteFilePath(ChatVo chatVo) {
        return chatVo.getFileInfo().getHttpUrl();
    }

    /**
     * 點擊之後打開文件
     */
    private void clickToOpenFile(ChatVo chatVo) {
        String filePath = getDownloadedFilePath(chatVo);
        File file = new File(filePath);
        // A file already present is opened directly; otherwise the download screen is started for
        // this message.
        if (file.exists()) {
            Common.openFileWithDefaultApp(context, file);
        } else {
            ChatFileDownloadActivity.start(context, chatVo);
        }
    }

    private void initViews() {
        name = (TextView) findViewById(R.id.name);
        size = (TextView) findViewById(R.id.size);
        status = (TextView) findViewById(R.id.status);
        image = (ImageView) findViewById(R.id.image);
        cancel = (ImageView) findViewById(R.id.cancel);
        progress = (ProgressBar) findViewById(R.id.progress);
        card = (CardView) findViewById(R.id.fileLayout);
    }

    @Override
    public void updateUploadProgress(int progress) {
        // Negative means failure, and 1 to 101 shows the bar at value minus one, so 51 gives 50.
        // Anything else, such as 0 (sent) or 102 (cancelled), ends in the finished state.
        if (progress < 0) {
            uploadFail();
        } else if (progress >= UPLOAD_START && progress <= UPLOAD_ALREADY) {
            uploading(progress - 1);
        } else {
            uploadFinish();
        }
    }

    private void updateDownloadProgress() {
        // The receiver side never shows the cancel icon or the bar; only the status text changes.
        cancel.setVisibility(View.GONE);
        progress.setVisibility(GONE);
        status.setText(getFileStatus());
    }

    private void uploadFail() {
        cancel.setVisibility(VISIBLE);
        cancel.setImageResource(R.drawable.fep_error);
        // The error icon reuses the cancel view but is disabled, so tapping it sends no cancel
        // event.
        cancel.setEnabled(false);
        progress.setVisibility(GONE);
        status.setText(getFileStatus());
    }

    private void uploading(int progress) {
        cancel.setVisibility(VISIBLE);
        cancel.setImageResource(R.drawable.fep_cancel);
        cancel.setEnabled(true);
        this.progress.setVisibility(VISIBLE);
        this.progress.setProgress(progress);
        status.setText(getFileStatus());
    }

    private void uploadFinish() {
        cancel.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        status.setText(getFileStatus());
    }

    /**
     * Requires chatVo to be set. For the sender, a value outside the listed codes is shown as
     * sending with value minus one, so 51 reads as 50%. For the receiver, -1 shows an empty
     * status.
     */
    private String getFileStatus() {
        if (isOneSelf) {
            switch (chatVo.getUploadProgress()) {
                case UPLOAD_SENT:
                    return "已发送";
                case UPLOAD_CANCEL:
                    return "已取消";
                case UPLOAD_ERROR:
                    return "发送失败";
                default: {
                    int progress = chatVo.getUploadProgress() - 1;
                    return "发送中(" + progress + "%)";
                }
            }
        } else {
            switch (chatVo.getDownloadProgress()) {
                case DOWNLOAD_NOTYET:
                    return "未下载";
                case DOWNLOAD_ALREADY:
                    return "已下载";
                case DOWNLOAD_OUTDATE:
                    return "已过期";
                case DOWNLOAD_NULL:
                    return "";
                default:
                    return "已暂停";
            }
        }
    }


    /**
     * fileName
     * 图片格式 png，jpg，jpeg，gif
     * 视频格式 mp4，avi，rmb，mkv，rm
     * 文档格式 doc，txt，ppt，pdf，xls，docx，pptx，xlsx
     * type
     * 目录 Folder 文件 File
     */
    public static int getImageResByFileType(String fileName, String type) {
        // Only the "File" type is checked by extension, using an exact string switch; a null
        // extension or an unlisted one gives the generic icon. A null or unknown type also gets
        // the generic icon.
        if (TYPE_FILE.equals(type)) {
            String fileExt = Common.fileExt(fileName);
            if (fileExt == null)
                return R.drawable.t_other;
            switch (fileExt) {
                case "png":
                case "jpg":
                case "jpeg":
                case "gif":
                    return R.drawable.t_img;
                case "mp4":
                case "avi":
                case "rmb":
                case "mkv":
                case "rm":
                    return R.drawable.t_video;
                case "doc":
                case "docx":
                    return R.drawable.t_word;
                case "txt":
                    return R.drawable.t_txt;
                case "ppt":
                case "pptx":
                    return R.drawable.t_ppt;
                case "pdf":
                    return R.drawable.t_pdf;
                case "xls":
                case "xlsx":
                    return R.drawable.t_excel;
                default:
                    return R.drawable.t_other;
            }
        } else if (TYPE_FOLDER.equals(type)) {
            // Folders always get the folder icon, whatever their name.
            return R.drawable.t_folder;
        }
        return R.drawable.t_other;
    }

}
