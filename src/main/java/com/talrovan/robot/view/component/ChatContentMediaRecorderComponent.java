/*
 * Renders one voice-message bubble in the chat list, on the left for other people's messages or on
 * the right for the user's own, and tracks the download of its audio file. setIsOneself picks the
 * side and alignment. setChatVo then reads the duration from the message content, syncs the
 * playing animation, and starts or resumes a background download when the file is missing.
 * setChatVo reads isOneself, so calling setIsOneself after it leaves the unlistened dot, the
 * progress label and the duration text set for the previous side. Download progress goes through a
 * static main-thread Handler that caches the latest value per URL and forwards it to whichever
 * component the matching ChatVo points at now. Taps play or stop through the shared
 * MediaRecorderController, and while attached the view listens on the event bus for stop and play
 * events aimed at its message.
 */
package com.talrovan.robot.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.ChatEnum;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.controller.DownFileController;
import com.talrovan.robot.controller.MediaRecorderController;
import com.talrovan.robot.view.component.base.BaseComponentRelativeLayout;
import com.talrovan.robot.vo.ChatVo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChatContentMediaRecorderComponent extends BaseComponentRelativeLayout {
    private int marginSecondToBgView = 0;
    /**
     * Set only by initAnimationDrawableAndRecorderImageView and cleared by stopMediaPlayer;
     * stopMediaPlayer resets the icon only while this is non-null.
     */
    private AnimationDrawable animationDrawable;
    private Disposable subscription;
    private ChatVo chatVo;
    /**
     * True for the user's own message; selects the right-hand image, seconds and bubble views
     * everywhere below.
     */
    private boolean isOneself;

    private View unListen;
    private ImageView recorderImageView;
    private TextView seconds;
    private ChatContentTextViewComponent bgView;

    private ImageView recorderImageViewRight;
    private TextView secondsRight;
    private ChatContentTextViewComponent bgViewRight;
    /**
     * Whole seconds, taken from the second comma-separated field of the message content.
     */
    private int playTime;

    //下载进度展示
    private TextView downloadProgress;

    private MediaRecorderController mediaRecorderController;
    //缓存下载进度
    private static Map<String, Integer> progresses = new HashMap<String, Integer>();
    /**
     * URL to the ChatVo that should receive progress for that download; emptied by
     * clearDownloadSubscribers.
     */
    private static Map<String, ChatVo> subscribers = new HashMap<String, ChatVo>();
    /**
     * Bound to the main looper so setDownloadProgress touches views on the UI thread; msg.what
     * carries the progress and msg.obj the record URL.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String recordUrl = (String) msg.obj;
            int progress = msg.what;

            // Cached before forwarding, so a row bound later through downloadSoundIfNotExist still
            // picks up the latest value even when no component is bound right now.
            progresses.put(recordUrl, progress);

            ChatVo chatVo = subscribers.get(recordUrl);
            if (chatVo != null) {
                // Resolved through the ChatVo at delivery time rather than through the component
                // that started the download, because the row may have been rebound to another
                // message since then.
                ChatContentMediaRecorderComponent chatRecordComponent = chatVo.getChatRecordComponent();
                if (chatRecordComponent != null) {
                    chatRecordComponent.setDownloadProgress(progress);
                }
            }
        }
    };

    public ChatContentMediaRecorderComponent(Context context) {
        this(context, null, 0);
    }

    public ChatContentMediaRecorderComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatContentMediaRecorderComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation attaches the layout to this view and stores the root in the inherited view
        // field, which the lookups in init depend on, so it has to run first.
        view = LayoutInflater.from(context).inflate(R.layout.component_chat_content_media_recorder, this, true);
        init();

    }

    @Override
    public void init() {
        initLeft();
        initRight();
        onClickListenerBgView();
        if (marginSecondToBgView == 0) {
            marginSecondToBgView = Common.dip2px(context, 10);
        }
    }

    private void initLeft() {
        recorderImageView = (ImageView) view.findViewById(R.id.recorder);
        seconds = (TextView) view.findViewById(R.id.seconds);
        bgView = (ChatContentTextViewComponent) view.findViewById(R.id.text_view);
        unListen = view.findViewById(R.id.unlisten);
        downloadProgress = view.findViewById(R.id.download_progress);
    }

    private void initRight() {
        recorderImageViewRight = (ImageView) view.findViewById(R.id.recorder_right);
        secondsRight = (TextView) view.findViewById(R.id.seconds_right);
        bgViewRight = (ChatContentTextViewComponent) view.findViewById(R.id.text_view_right);
    }

    public ChatVo getChatVo() {
        return chatVo;
    }

    public void setChatVo(ChatVo chatVo) {
        if (!isOneself) {
            unListen.setVisibility(chatVo.isListened() ? View.GONE : View.VISIBLE);
        } else {
            unListen.setVisibility(View.GONE);
        }
        downloadProgress.setVisibility(isOneself ? View.INVISIBLE : View.VISIBLE);
        this.chatVo = chatVo;

        // The listener looks up the component through chatVo each time it fires, so it animates
        // whichever view currently shows this message and does nothing when none does.
        chatVo.setSoundListener(new ChatVo.onPlayStatusChange() {
            @Override
            public void statusChange(boolean isPlaying) {
                ChatContentMediaRecorderComponent recorderComponent = chatVo.getChatRecordComponent();
                if (recorderComponent == null) return;
                ChatContentMediaRecorderComponent.playAnimateOrNot(recorderComponent, isPlaying);
            }
        });
        playTime();
        // Brings the icon in line with the controller's state, e.g. a recycled row bound to a
        // message that is still playing starts animating right away.
        playAnimateOrNot(this, chatVo.isPlaying());
        downloadSoundIfNotExist();
    }

    /**
     * Start requested while already running returns early so the frames don't restart. Otherwise a
     * running animation is stopped, the background is swapped to the animated list or the static
     * end frame for the current side, and the new animation is started when needStart is true.
     */
    private static void playAnimateOrNot(ChatContentMediaRecorderComponent record, boolean needStart) {
        ImageView imageView = record.isOneself ? record.recorderImageViewRight : record.recorderImageView;

        Drawable imageDrawable = imageView.getBackground();

        // The static icon is not an AnimationDrawable, hence the type check before isRunning.
        boolean isRunning = (imageDrawable instanceof AnimationDrawable) && ((AnimationDrawable) imageDrawable).isRunning();
        if (needStart && isRunning) return;
        if (!needStart && isRunning) {
            ((AnimationDrawable) imageDrawable).stop();
        }

        if (!record.isOneself) {
            imageView.setBackgroundResource(needStart ? R.drawable.chat_media_recorder_left : R.drawable.ic_radio_left_03);
        } else {
            imageView.setBackgroundResource(needStart ? R.drawable.chat_media_recorder_right : R.drawable.ic_radio_right_03);
        }
        if (needStart) {
            ((AnimationDrawable) imageView.getBackground()).run();
        }
    }

    /**
     * 语音的播放时间
     */
    private void playTime() {
        // The content must hold at least two comma-separated fields after the recorder type marker
        // is removed, and the second must be an integer, or parsing throws; e.g. a remainder of
        // "a,12" gives playTime 12 and the label 12".
        String[] recordAttr = chatVo.getContent().replace(ChatEnum.CONTENT_TYPE_RECORDER.getValue(), "").split(",");
        playTime = Integer.valueOf(recordAttr[1]);
        // The controller is obtained lazily here, so play() depends on setChatVo having run first.
        if (mediaRecorderController == null) {
            mediaRecorderController = MediaRecorderController.getInstance(context);
        }
        if (isOneself) {
            secondsRight.setText(String.valueOf(playTime) + "\"");
        } else {
            seconds.setText(String.valueOf(playTime) + "\"");
        }
    }

    public boolean isOneself() {
        return isOneself;
    }

    public void setIsOneself(boolean isOneself) {
        this.isOneself = isOneself;
        show();
    }

    private void show() {
        if (isOneself) {
            this.bgView.setVisibility(View.GONE);
            recorderImageView.setVisibility(View.GONE);
            seconds.setVisibility(View.GONE);

            this.bgViewRight.setVisibility(View.VISIBLE);
            recorderImageViewRight.setVisibility(View.VISIBLE);
            secondsRight.setVisibility(View.VISIBLE);

            // addRule with 0 removes a rule, so right alignment is set and any left alignment left
            // over from an earlier binding is cleared.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
            layoutParams.addRule(ALIGN_PARENT_LEFT, 0);
            setLayoutParams(layoutParams);

        } else {
            this.bgView.setVisibility(View.VISIBLE);
            recorderImageView.setVisibility(View.VISIBLE);
            seconds.setVisibility(View.VISIBLE);

            this.bgViewRight.setVisibility(View.GONE);
            recorderImageViewRight.setVisibility(View.GONE);
            secondsRight.setVisibility(View.GONE);
            if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();

                layoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
                layoutParams.addRule(ALIGN_PARENT_RIGHT, 0);

                setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The left bubble, used for other people's messages, can retry a download and mark a message
     * as listened. The right bubble only plays a file that is already downloaded. Long-pressing
     * either bubble opens the shared message dialog.
     */
    public void onClickListenerBgView() {
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the file is not downloaded a tap never plays. It restarts the download
                // only when no progress is cached or the cached value is -1, so a tap during an
                // active download does nothing.
                if (!chatVo.isRecordDownloaded()) {
                    Integer downloadProgress = progresses.get(DownFileController.getRecordUrl(chatVo));
                    if (downloadProgress == null || downloadProgress == -1) {
                        //重新下载语音文件
                        downloadSound(chatVo, chatVo.getRecordFilePath(context), DownFileController.getRecordUrl(chatVo));
                    }
                    return;
                }

                // isListen is true only on the tap that first clears the unlistened marker, and it
                // is passed on to the controller.
                boolean isListen = false;
                if (unListen.getVisibility() == View.VISIBLE){
                    unListen.setVisibility(View.GONE);
                    chatVo.setListened(true);
                    chatVo.updateListened(true);
                    isListen = true;
                }
                play(isListen);
            }
        });
        bgView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popup();
                return true;
            }
        });
        bgViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!chatVo.isRecordDownloaded()) {
                    //资源还未下载
                    return;
                }

                play(false);
            }
        });
        bgViewRight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popup();
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bus subscription lives only while the view is attached; onDetachedFromWindow
        // releases it, so removed or recycled rows stop reacting to events.
        onRxEventsListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RxBusEvt2.getInstance().un(subscription);
    }

    /**
     * 监听事件总汇
     */
    public void onRxEventsListener() {
        subscription = RxBusEvt2.getInstance().toObserverable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                String id = Common.getEvtId(o);//当前发生的事件id
                RxEvents evt = Common.getEvt(o);//当前事件数据

                if (RxEvents.CHAT_MEDIA_STOP_EVT.getId().equals(id)) {
                    // Stop events carry a file path, and only the row whose message resolves to
                    // that path resets its icon.
                    if (!evt.getData().toString().equals(chatVo.getRecordFilePath(context))) {
                        return;
                    }
                    stopMediaPlayer();
                    System.out.println("****************" + toString());

                } else if (RxEvents.CHAT_MEDIA_PLAY_EVT.getId().equals(id)) {
                    // Play events are matched by message id. This row only clears its unlistened
                    // marker and persists the flag; playback itself is started elsewhere.
                    if (chatVo == null || chatVo.getMsgId() == null || !chatVo.getMsgId().equals(evt.getContent())) {
                        return;
                    }

                    if (!chatVo.isRecordDownloaded()) {
                        //资源还未下载
                        return;
                    }
                    if (unListen.getVisibility() == View.VISIBLE){
                        unListen.setVisibility(View.GONE);
                        chatVo.setListened(true);
                        chatVo.updateListened(true);
                    }
                }
            }
        });
    }

    /**
     * 弹框
     */
    public void popup() {
        // Casts context to Activity, so the component must be created with an Activity context.
        ChatContentDialogComponent.getInstance().show(((Activity) context).getFragmentManager(), "1", chatVo);
    }

    /**
     * Toggles playback: if the controller reports this message as playing it stops, otherwise
     * playback starts.
     */
    public void play(boolean isListen) {
        if (mediaRecorderController.isPlayingThis(chatVo)) {
            //如果正在播放，停止播放
            mediaRecorderController.stopSelf();
        } else {
            //开始播放
            playMediaPlayer(isListen);
        }
    }

    /**
     * 播放
     *
     * @param isListen 是否是点击听的语音
     */
    public void playMediaPlayer(boolean isListen) {
        mediaRecorderController.play(chatVo, isListen);
    }

    /**
     * 初始化动画以及显示图标
     */
    public void initAnimationDrawableAndRecorderImageView() {
        // Stores the animated background so stopMediaPlayer can later stop it and restore the
        // static icon.
        if (isOneself) {
            this.recorderImageViewRight.setBackgroundResource(R.drawable.chat_media_recorder_right);
            this.animationDrawable = (AnimationDrawable) recorderImageViewRight.getBackground();
        } else {
            this.recorderImageView.setBackgroundResource(R.drawable.chat_media_recorder_left);
            this.animationDrawable = (AnimationDrawable) recorderImageView.getBackground();
        }
    }

    /**
     * 停止播放语音
     */
    public void stopMediaPlayer() {
        // Exceptions are caught and printed, so a failure here never reaches the caller.
        try {
            if (animationDrawable != null) {
                animationDrawable.stop();
                animationDrawable = null;
                if (isOneself) {
                    this.recorderImageViewRight.setBackgroundResource(R.drawable.ic_radio_right_03);
                    this.recorderImageViewRight.invalidate();
                } else {
                    this.recorderImageView.setBackgroundResource(R.drawable.ic_radio_left_03);
                    this.recorderImageView.invalidate();
                }
            } else {
                System.out.println("++++++++++++++++++++");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载语音文件
     */
    private void downloadSound(ChatVo chatVo, String recordFilePath, String url) {
        // Seeding progress 0 before starting makes the left-bubble click handler see a non-null
        // value, so a second tap does not start a parallel download.
        progresses.put(url, 0);
        subscribers.put(url, chatVo);
        setDownloadProgress(0);
        // The download runs on the shared executor and reports back through the static handler.
        Runnable task = new DownFileController(chatVo, recordFilePath, handler);
        ExecutorsUtils.execute(task);
    }

    /**
     * Three cases. No file and no cached progress starts a download. No file but cached progress
     * shows that value; 101 or more marks the message downloaded, and exactly 102 also drops the
     * cache entry. An existing file marks it downloaded, blanks the label and drops the entry.
     */
    public void downloadSoundIfNotExist() {
        String recordFilePath = chatVo.getRecordFilePath(context);
        File f = new File(recordFilePath);
        String url = DownFileController.getRecordUrl(chatVo);

        if (!f.exists()) {
            //若文件不存在，则在后台下载语音文件
            chatVo.setRecordDownloaded(false);
            Integer progress = progresses.get(url);
            if (progress == null) { //未开始下载文件，开始下载
                downloadSound(chatVo, recordFilePath, url);
                return;
            }
            setDownloadProgress(progress);
            if (progress >= 101) {
                chatVo.setRecordDownloaded(true);
            }
            if (progress == 102) {
                this.progresses.remove(url);
            }
        } else {
            chatVo.setRecordDownloaded(true);
            setDownloadProgress(102);
            this.progresses.remove(url);
        }
    }

    /**
     * E.g. -1 gives red failure text, 40 grey downloading text, 101 grey success text, and 102 an
     * empty label.
     */
    public void setDownloadProgress(int progress) {
        if (progress < 0) {
            this.downloadProgress.setTextColor(0xffff0000);
            this.downloadProgress.setText(R.string.download_fail);
        } else if (progress <= 100) {
            this.downloadProgress.setTextColor(0xff999999);
            this.downloadProgress.setText(R.string.downloading);
        } else if (progress == 101) {
            this.downloadProgress.setTextColor(0xff999999);
            this.downloadProgress.setText(R.string.download_suc);
        } else {
            this.downloadProgress.setText("");
        }
    }

    /**
     * Returns null when the record file does not exist yet.
     */
    public File getMediaRecorderFile() {
        String vcoPath = chatVo.getRecordFilePath(context);
        File f = new File(vcoPath);
        if (f.exists()) return f;
        return null;
    }

    /**
     * Drops every URL-to-ChatVo link; later progress messages then only update the cache and reach
     * no view.
     */
    public static void clearDownloadSubscribers() {
        subscribers.clear();
    }
}
