/*
 * A chat bubble for a video message, with a left-hand layout for received messages and a
 * right-hand one for the user's own. setIsOneself picks the side and the parent alignment, and
 * should run before setChatVo. setChatVo uses that flag to choose which cover image to load, and
 * to choose between upload progress for own messages and hidden progress views for received ones.
 * Tapping either play button opens the local file or starts a download, and the cancel button
 * posts a cancel-upload event. After each size change the progress bar's width is copied from the
 * right card.
 */
package com.talrovan.robot.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.talrovan.robot.R;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.newactivity.chat.ChatFileDownloadActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;
import com.talrovan.robot.vo.ChatVo;

import java.io.File;

public class ChatVideoComponent extends BaseComponentRelativeLayout implements UploadableComponent {

    private ChatVo chatVo;

    private View left;
    private View right;
    private View cardRight;
    private ImageView coverLeft;
    private ImageView coverRight;

    private ImageView cancel;
    private ImageView playLeft;
    private ImageView playRight;
    private ProgressBar progress;
    /**
     * True for the user's own messages; selects the right-hand views and the upload-progress path.
     */
    private boolean isOneSelf;

    /**
     * 修复progress宽度不对
     */
    private Runnable fixRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs after a layout pass, when cardRight has a measured width, and makes the bar
            // exactly as wide as the right card.
            ViewGroup.LayoutParams lp = progress.getLayoutParams();
            lp.width = cardRight.getMeasuredWidth();
            progress.setLayoutParams(lp);
        }
    };

    public ChatVideoComponent(Context context) {
        this(context, null);
    }

    public ChatVideoComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatVideoComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        inflate(context, R.layout.component_chat_content_video, this);
        initViews();
        init();
    }

    public void onLongClickListener(){
    }

    @Override
    public void init() {
        onLongClickListener();
        onClickListener();
    }

    public void setIsOneself(boolean isOneSelf) {
        this.isOneSelf = isOneSelf;

        left.setVisibility(isOneSelf ? GONE : VISIBLE);
        right.setVisibility(isOneSelf ? VISIBLE : GONE);

        // The side rules can only be set when the parent is a RelativeLayout; otherwise only the
        // visibility swap above applies.
        if (!(getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        if (!isOneSelf) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            // Passing 0 removes the opposite rule, so a view that switches sides does not keep
            // both alignments.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            this.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            this.setLayoutParams(layoutParams);
        }

    }

    public ChatVo getChatVo() {
        return chatVo;
    }

    public void setChatVo(ChatVo chatVo) {
        // The cover is reloaded only on the first bind or for a different message id, so rebinding
        // the same message, for example on each progress update, does not reload the image.
        if (this.chatVo == null || !this.chatVo.getChatMsgId().equals(chatVo.getChatMsgId())) {
            this.chatVo = chatVo;
            showFileInfo(chatVo);
        }
        // Always keeps the new object, so progress and the click handlers see the latest state
        // even when the id is unchanged.
        this.chatVo = chatVo;

        if (isOneSelf) {
            updateUploadProgress(chatVo.getUploadProgress());
        } else {
            updateDownloadProgress();
        }
    }

    private void showFileInfo(ChatVo chatVo) {
        ChatVo.FileInfo fileInfo = chatVo.getFileInfo();
        ImageView coverIv;
        // Without file info no cover is loaded, and the image view keeps whatever it showed
        // before.
        if (fileInfo != null) {


            String localPath = null;
            if( !TextUtils.isEmpty(chatVo.getLocalPath())){
                localPath = "file://"+chatVo.getLocalPath();
            }
            String coverImgUrl = TextUtils.isEmpty(localPath) ?fileInfo.getCoverImgUrl() : localPath;
            coverIv = isOneSelf ? coverRight : coverLeft;
            Glide.with(getContext()).load(coverImgUrl).placeholder(new ColorDrawable(getResources().getColor(R.color.color_gray1))).into(coverIv);
        }

    }

    public void onClickListener(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at tap time, so it uses the most recently bound message.
                clickToOpenFile(chatVo);
            }
        };
        playLeft.setOnClickListener(listener);
        playRight.setOnClickListener(listener);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxEvents.CHAT_CANCEL_UPLOAD.setData(chatVo);
                ChatActivity.sendChatRxEvent(context,RxEvents.CHAT_CANCEL_UPLOAD);
            }
        });
    }

    public void popup(){
        // Casts the context to Activity, so this only works when the component was created with an
        // Activity context.
        ChatContentDialogComponent.getInstance().show( ((Activity)context).getFragmentManager(),"1",chatVo);
    }

    /**
     * Resolves the path once. When it is missing, it is derived through ChatFileComponent, stored
     * on the message and, if there is a database record, saved there too, so later calls reuse it.
     */
    private String getDownloadedFilePath(ChatVo chatVo) {
        String localPath = chatVo.getLocalPath();
        if (TextUtils.isEmpty(localPath)) {
            localPath = ChatFileComponent.getLocalFilePath(context, chatVo);
            chatVo.setLocalPath(localPath);
            ChatMsgDB chatMsgDB = chatVo.getChatMsgDB();
            if (chatMsgDB != null) {
                chatMsgDB.setLocalPath(localPath);
                chatMsgDB.save();
            }
        }
        return localPath;
    }

    private void clickToOpenFile(ChatVo chatVo) {
        File file = new File(getDownloadedFilePath(chatVo));
        // Whether the file is on disk decides between opening it and starting a download.
        if (file.exists()) {
            Common.openFileWithDefaultApp(context, file);
        }else {
            // 启动下载
            ChatFileDownloadActivity.start(context, chatVo);
        }
    }


    private void initViews() {
        playLeft = (ImageView) findViewById(R.id.play_left);
        playRight = (ImageView) findViewById(R.id.play_right);
        coverLeft = (ImageView) findViewById(R.id.image_view);
        coverRight = (ImageView) findViewById(R.id.image_view_right);
        cancel = (ImageView) findViewById(R.id.cancel);
        progress = (ProgressBar) findViewById(R.id.progress);
        left = findViewById(R.id.imageLayout);
        right = findViewById(R.id.layout_right);
        cardRight = findViewById(R.id.imageLayout_right);
    }

    @Override
    public void updateUploadProgress(int progress) {
        // The value is offset by one: below 0 is a failure, 1 to 101 is in progress and is shown
        // as 0 to 100, and 0 or anything above 101 counts as finished. For example, 51 sets the
        // bar to 50.
        if (progress < 0){
            uploadFail();
        }else if (progress >= 1  && progress <= 100 + 1){
            uploading(progress - 1);
        }else {
            uploadFinish();
        }
    }

    private void updateDownloadProgress() {
        cancel.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
    }

    private void uploadFail() {
        cancel.setVisibility(View.VISIBLE);
        cancel.setImageResource(R.drawable.fep_error);
        // Disabled so that a tap on the error icon does not send a cancel event.
        cancel.setEnabled(false);
        progress.setVisibility(View.GONE);
    }

    private void uploading(int value) {
        cancel.setVisibility(View.VISIBLE);
        cancel.setImageResource(R.drawable.fep_cancel);
        cancel.setEnabled(true);
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(value);
    }

    private void uploadFinish() {
        cancel.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fixProgressWidth();
    }

    private void fixProgressWidth() {
        // Removing a pending run first keeps several quick size changes from queueing duplicate
        // width updates.
        progress.removeCallbacks(fixRunnable);
        progress.post(fixRunnable);
    }


}
