/*
 * Records voice messages and plays them back through one shared instance. recorder() starts a
 * microphone recording into a new file, plus a one-second timer that discards empty recordings and
 * stops at 60 seconds, and a volume loop that posts level events to the bus every 300 ms.
 * stopAndSend() or cancel() ends the recording, and a non-empty file is reported through the
 * finish callback. play() keeps at most one MediaPlayer and stops the previous chat before
 * switching. filePath is shared: setPlayingChatVo and setFilePath write it, and play reads it.
 */
package com.talrovan.robot.controller;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.SeekBar;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.StorageUtils;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.vo.ChatVo;
import com.talrovan.robot.vo.MediaRecorderVo;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音，播放语音
 *
 */
public class MediaRecorderController {
    /**
     * Set by play before playback starts, so isPlayingThis and stopSelf see the last chat given to
     * play even after it finished.
     */
    private ChatVo playingChatVo;//当前正在播放的ChatVo
    private Callback recordFinishCallback;//录音完成后回调
    /**
     * One instance is reused across recordings; each stopAndSend overwrites its time and file name
     * before the callback.
     */
    private MediaRecorderVo mediaRecorderVo;//录音结束后撒给上层
    private MediaPlayer mediaPlayer;//音频播放器
    private volatile MediaRecorder mediaRecorder;//音频录制器
    /**
     * Written once under the class lock and volatile, so the unlocked read in getInstance sees a
     * fully built object.
     */
    private static volatile MediaRecorderController mediaRecorderController;//单例模式

    private String fileName;//录音文件名
    private String filePath;//录音文件全路径(含filename)
    private File file;//录音文件

    /**
     * Divisor for getMaxAmplitude in the volume loop; peaks under 1200 give a ratio of at most 1
     * and level 0.
     */
    private int BASE = 600;// 声音最大约为32768
    private int SPACE = 300;// 声音取样间隔

    /**
     * Gates the volume loop: the runnable reschedules itself only while this is true, so clearing
     * it ends the loop at its next run.
     */
    private boolean isRecording = false;

    private Context context;//上下文
    private Timer timer;//录制语音计时器
    /**
     * Counted in timer seconds and copied into MediaRecorderVo by stopAndSend.
     */
    private int time;//录制语音计时的秒钟数
    /**
     * Created in the constructor, so it posts to the looper of the thread that first called
     * getInstance.
     */
    private Handler handler;//录制语音的声音波形图生成handler
    private Runnable volumeRunnable;//录音语音的声音波形图生成运行实例

    /**
     * Also replaces filePath with the chat's record path, which play then opens; chatVo must be
     * non-null.
     */
    public void setPlayingChatVo(ChatVo playingChatVo) {
        this.playingChatVo = playingChatVo;
        this.filePath = playingChatVo.getRecordFilePath(context);
    }

    public ChatVo getPlayingChatVo() {
        return playingChatVo;
    }

    //单例构造函数
    private MediaRecorderController(Context context) {
        // Holding the application context means the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
        handler = new Handler();
    }

    //单例模式获得实例
    public static MediaRecorderController getInstance(Context context) {
        // The second check inside the lock stops two threads that both passed the first check from
        // each building an instance. Context arguments after the first call are ignored.
        if (mediaRecorderController == null) {
            synchronized (MediaRecorderController.class) {
                if (mediaRecorderController == null) {
                    mediaRecorderController = new MediaRecorderController(context.getApplicationContext());
                }
            }
        }
        return mediaRecorderController;
    }

    /**
     * unListened decides whether finishing this clip posts the event for the next message.
     */
    public void play(final ChatVo chatVo, final boolean unListened) {
        final ChatVo last = getPlayingChatVo();
        setPlayingChatVo(chatVo);
        try {
            if (isPlaying()) {
                if (last != null) {
                    last.setPlaying(false);
                }
                stopMediaPlayer();
            }
            // After stopMediaPlayer the field is null and a new player is built; otherwise the
            // existing one is reset and reused.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            // The stream can be closed once setDataSource returns, because the player then holds
            // its own reference to the descriptor.
            FileInputStream is = new FileInputStream(filePath);
            try {
                mediaPlayer.setDataSource(is.getFD());
            } finally {
                is.close();
            }
            // Preparation runs asynchronously; playback starts in onPrepared, which also marks the
            // chat as playing.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    System.out.println("onPrepare");
                    mediaPlayer.start();
                    chatVo.setPlaying(true);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    System.out.println("onComplete");
                    stopMediaPlayer();
                    chatVo.setPlaying(false);
                    // Only a received message played as unheard posts CHAT_MEDIA_NEXT_EVT with its
                    // message id and a null name; own messages and replays stop here.
                    if (!chatVo.isSentFromSelf() && unListened) {
                        RxEvents.CHAT_MEDIA_NEXT_EVT.setContent(chatVo.getMsgId());
                        RxEvents.CHAT_MEDIA_NEXT_EVT.setName(null);
                        RxBusEvt2.getInstance().send(RxEvents.CHAT_MEDIA_NEXT_EVT);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    System.out.println("onError");
                    stopMediaPlayer();
                    chatVo.setPlaying(false);
                    return false;
                }
            });
        } catch (Exception e) {//IO异常
            e.printStackTrace();
            stopMediaPlayer();
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public boolean isPlayingThis(ChatVo chatVo) {
        // Chats are matched by their date; when nothing is playing it returns false without
        // reading playingChatVo.
        return isPlaying() && getPlayingChatVo().getDate().equals(chatVo.getDate());
    }

    //停止播放当前audio
    public void stopSelf() {
        // Needs an earlier play or setPlayingChatVo, because playingChatVo is used without a null
        // check.
        playingChatVo.setPlaying(false);
        stopMediaPlayer();
    }

    //清理mediaPlayer
    public void stopMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                // Nulling the field after release keeps later calls off the released player and
                // makes play build a new one.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //暂停播放
    public void pauseMediaPlayer() {
        // Pause, and the seek below, do nothing unless audio is playing at that moment.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    //跳转到进度条位置
    public void replayMediaPlayer(SeekBar seekBar) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // The seek bar's progress is used directly as a position in milliseconds, so its range
            // must be set in milliseconds.
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    //录音方法
    public void recorder() {
        // Clearing the flag and removing the pending callback ends any volume loop left from an
        // earlier recording.
        isRecording = false;
        if(volumeRunnable != null) {
            handler.removeCallbacks(volumeRunnable);
        }
        try {
            synchronized (this) {
                // A recorder left from an earlier call is stopped and released before a new one
                // takes the microphone.
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                    mediaRecorder.release();
                }
                mediaRecorder = new MediaRecorder();
                //设置音频采集方式
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                //设置输出格式
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                //设置音频编码方式
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setAudioSamplingRate(8000);

                String SDCardRoot = StorageUtils.getRadioExternal(context);
                // getRecordName also stores the new name in fileName, which stopAndSend reports
                // and delete uses.
                file = new File(SDCardRoot, getRecordName());
                //创建录音文件
                mediaRecorder.setOutputFile(file.toString());
                mediaRecorder.prepare();
                //开始录音
                mediaRecorder.start();
                //计时初始化和启动
                time = 0;
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Timer ticks run on the Timer thread, so each one is posted to the
                        // handler before touching time, the file or the recorder.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                time++;
                                if (file != null && file.exists()) {
                                    // A file still empty after a tick has received no audio; the
                                    // user is alerted and the recording is discarded through
                                    // cancel.
                                    if (file.length() == 0) {
                                        Common.alert(context, R.string.record_not_allow);
                                        mediaRecorderController.cancel();
                                    } else {
                                        // The first tick comes after one second, so time reaches
                                        // 60 at about 60 seconds, and the recording is stopped and
                                        // sent then.
                                        if(time >= 60){
                                            mediaRecorderController.stopAndSend();
                                        }
                                    }
                                }
                            }
                        });
                    }

                };
                timer.schedule(task, 1000, 1000);
            }
            volumeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if(isRecording) {//此刻仍然在录音
                            // Rescheduling before sampling keeps the loop running even if the
                            // sample throws.
                            handler.postDelayed(this,SPACE);
                            if(mediaRecorder == null)return;
                            // getMaxAmplitude gives the peak since the previous call. A peak of
                            // 6000 gives ratio 10, 28 × log10(10) = 28 dB and level 28 / 8 = 3;
                            // the maximum 32767 gives ratio 54, about 48.5 dB and level 6.
                            int ratio = mediaRecorder.getMaxAmplitude() / BASE;
                            double db = 0;
                            if (ratio > 1)
                                db = 28 * Math.log10(ratio);
                            int tem = (int)db / 8;
                            if(tem > 7) {
                                tem = 7;
                            }
                            RxBusEvt2.getInstance().send(RxEvents.RECORD_VOLUME.getId() + tem);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            };
            // The flag is set only after the recorder has started, so a failure above leaves the
            // volume loop off.
            isRecording = true;
            handler.postDelayed(volumeRunnable,SPACE);
        } catch (Exception e) {
            // If starting fails, the timer and recorder are torn down; stop is called only when
            // the file has data, because stopping a recorder that captured nothing throws.
            e.printStackTrace();
            isRecording = false;
            synchronized (this) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (mediaRecorder != null) {
                    try {
                        if (file != null && file.exists() && file.length() != 0) {
                            mediaRecorder.stop();
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        }
    }

    public void cancel() {
        // Deleting the file first makes the length check in stopAndSend fail, so the recorder is
        // released but the finish callback is not called.
        if (file != null && file.exists()) {
            file.delete();
        }
        stopAndSend();
    }

    //停止录音
    public void stopAndSend() {

        isRecording = false;

        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (mediaRecorder != null) {
                try {
                    // Stop is skipped for an empty file because it would throw; release runs
                    // either way.
                    if (file != null && file.exists() && file.length() != 0) {
                        mediaRecorder.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
        // The callback fires only for a non-empty file, and a recording stopped before the first
        // tick reports a time of 0.
        if (file != null && file.exists() && file.length() > 0) {
            if (mediaRecorderVo == null) {
                mediaRecorderVo = new MediaRecorderVo();
            }
            mediaRecorderVo.setTime(time);
            mediaRecorderVo.setFileName(fileName);
            if (recordFinishCallback != null) {
                recordFinishCallback.call(mediaRecorderVo);
            }
        }
    }

    //录音文件命名方法
    private String getRecordName() {
        fileName = Common.getRecorderName();
        return fileName;
    }

    public void setRecordFinishCallback(Callback recordFinishCallback) {
        this.recordFinishCallback = recordFinishCallback;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Rebuilds the latest recording's path from the storage directory recorder wrote to and
     * deletes that file if it exists.
     */
    public void delete() {
        String fileName = StorageUtils.getRadioExternal(context) + "/" + this.fileName;
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }
}
