/*
 * Builds and posts chat and warning notifications, and can also speak incoming messages through a
 * SpeechSynthesizer. The static helpers wrap a ChatVo and a type in an Intent and pass it straight
 * to onStartCommand on the lazily created singleton. onStartCommand picks a builder by action and
 * type, then posts under an id that stays fixed for each conversation key. The notify, sound and
 * vibrate switches are cached in static fields backed by SharedPreferenceUtil. They combine with
 * the do-not-disturb window to choose the builder defaults and, on Android O and later, one of
 * four channels created in onCreate. When Common.isHMSInstalled reported true, onStartCommand
 * returns at once.
 */
package com.talrovan.robot.newservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.IntDef;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.NotificationTarget;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.talrovan.robot.R;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.activity.cloud.CloudBusinessChatActivity;
import com.talrovan.robot.vo.ChatVo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotifyService {

    /**
     * Last id handed out by getNotifyIdFromInfo and guarded by that method's lock. A new instance
     * counts up again from this starting value.
     */
    private int count = 10;
    private static volatile NotifyService instance;
    private Context context;
    private NotificationManager nm;
    /**
     * Maps a conversation key (an s, g or w prefix plus a sender or group id) to its notification
     * id. A repeated message therefore replaces its notification instead of adding another.
     * Entries are only ever added.
     */
    private Map<String, Integer> notifyIdTable = new HashMap<>();
    private String GROUP_CHAT_TITLE;
    private String WARN_TITLE;
    private SpeechSynthesizer mTts;
    private static final String XF_APPID = "YOUR_XF_APPID";
    public final static ExecutorService single = Executors.newSingleThreadExecutor();
    /**
     * Set by checkPlatformNotifyEnabled. While it is true, onStartCommand returns before posting,
     * cancelling or speaking.
     */
    private AtomicBoolean platformNotifyEnabled = new AtomicBoolean(false);

    /**
     * Double-checked creation: the volatile field makes a published instance visible to the
     * unlocked first check. onCreate receives the application context, so the singleton does not
     * keep an Activity alive.
     */
    public static NotifyService getInstance(Context ctx) {
        if (instance == null) {
            synchronized (NotifyService.class) {
                if (instance == null) {
                    instance = new NotifyService();
                    instance.onCreate(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Destroys the synthesizer and drops the reference. The next getInstance reruns onCreate, and
     * the id table starts again at 11.
     */
    public static synchronized void release() {
        if (instance != null) {
            if (instance.mTts != null) {
                instance.mTts.destroy();
                instance.mTts = null;
            }
            instance = null;
        }
    }

    /**
     * Not a framework callback: sendNotify and cancelNotify call it directly on their own thread
     * and ignore the START_STICKY result.
     */
    public int onStartCommand(Context context, Intent intent, int flags, int startId) {
        if(isPlatformNotifyEnabled()) {
            return Service.START_STICKY;
        }

        if (intent == null) {
            return Service.START_STICKY;
        }
        try {
            final ChatVo chatVo = intent.getParcelableExtra(EXTRA_CONTENT);
            if (chatVo == null) {
                return Service.START_STICKY;
            }
            int notifyType = intent.getIntExtra(EXTRA_TYPE, NOTIFY_INVALID);
            String action = intent.getAction();

            // A missing type extra yields NOTIFY_INVALID, which skips both notify branches but
            // still allows speech. NOTIFY_FRIEND_REQUEST also matches no branch here.
            if (ACTION_NOTIFY.equals(action) && notifyType != NOTIFY_INVALID) {
                if (notifyType == NOTIFY_WARN && chatVo.getmId() != null) {
                    Notification notification = getWarnNotification(context, chatVo);
                    if (notification != null)
                        nm.notify(getNotifyId(chatVo), notification);
                }else if(notifyType == NOTIFY_CHAT ||notifyType ==NOTIFY_FRIEND_ACCEPT){
                    Notification notification = getChatNotification(context,notifyType,chatVo);
                    if (notification != null)
                        nm.notify(getNotifyId(chatVo), notification);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // The cancel goes through getNotifyId. A key that was never notified first gets a
                // new id, and the cancel then removes nothing.
                nm.cancel(getNotifyId(chatVo));
            }

            // Speech runs after both actions. It needs the synthesizer to exist, the speech
            // preference to be on and the message to report ableSpeech.
            if (mTts != null) {
                if (SharedPreferenceUtil.isSpeechEnable() && chatVo.ableSpeech()) {
                    String toSpeak = chatVo.toSpeechString();
                    Log.e("speech", toSpeak);
                    mTts.startSpeaking(toSpeak, null);
                }
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, for example a non-numeric ppId in
            // getWarnNotification or a short time string in generateTime, so the caller never sees
            // it.
            e.printStackTrace();
        }
        return Service.START_STICKY;
    }

    /**
     * The titles and the NotificationManager must be set before any notification is built.
     * getNotifyConfig reloads the static switches from preferences each time a new instance is
     * created.
     */
    public void onCreate(Context context) {
        GROUP_CHAT_TITLE = "[" + context.getString(R.string.group_chat) + "]";
        WARN_TITLE = context.getString(R.string.com_intelli_robot);
        nm = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        getNotifyConfig();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareNotificationChannels();
        }
        initTextToSpeech(context);
        //进行语音播报
        checkPlatformNotifyEnabled(context);
        this.context = context;
    }

    /**
     * Creates four high-importance, lockscreen-private channels that differ only in sound and
     * vibration. On O and later, the channel decides the alerts. "sound" keeps the default sound
     * but vibrates with the zero-length pattern {0}. "vibrate" removes the sound. "none" removes
     * both.
     */
    private void prepareNotificationChannels() {
        NotificationChannel channel = new NotificationChannel(ID_CHANNEL_ALL, NAME_CHANNEL_ALL, NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        channel.enableVibration(true);
        nm.createNotificationChannel(channel);

        NotificationChannel channelVoiceOnly = new NotificationChannel(ID_CHANNEL_SOUND, NAME_CHANNEL_SOUND, NotificationManager.IMPORTANCE_HIGH);
        channelVoiceOnly.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        channelVoiceOnly.enableVibration(true);
        channelVoiceOnly.setVibrationPattern(new long[]{0});
        nm.createNotificationChannel(channelVoiceOnly);

        NotificationChannel channelVibrationOnly = new NotificationChannel(ID_CHANNEL_VIBRATE, NAME_CHANNEL_VIBRATE, NotificationManager.IMPORTANCE_HIGH);
        channelVibrationOnly.setSound(null, null);
        channelVibrationOnly.enableVibration(true);
        channelVibrationOnly.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        nm.createNotificationChannel(channelVibrationOnly);

        NotificationChannel channelNone = new NotificationChannel(ID_CHANNEL_NONE, NAME_CHANNEL_NONE, NotificationManager.IMPORTANCE_HIGH);
        channelNone.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        channelNone.setSound(null, null);
        channelNone.enableVibration(true);
        channelNone.setVibrationPattern(new long[]{0});
        nm.createNotificationChannel(channelNone);
    }

    /**
     * Mirrors the pre-O defaults logic. Outside the allowed time the channel is always "none".
     * Otherwise, sound and vibrate together give "all", vibrate alone gives "vibrate", sound alone
     * gives "sound", and neither gives "none".
     */
    private void setChannelId(NotificationCompat.Builder builder, boolean bAllowNotifyAccordingToTime) {
        if (!bAllowNotifyAccordingToTime) {
            builder.setChannelId(ID_CHANNEL_NONE);
        } else if (NotifyService.isAlarmAble() && NotifyService.isVibratAble()) {
            builder.setChannelId(ID_CHANNEL_ALL);
        } else if (NotifyService.isVibratAble()) {
            builder.setChannelId(ID_CHANNEL_VIBRATE);
        } else if (NotifyService.isAlarmAble()) {
            builder.setChannelId(ID_CHANNEL_SOUND);
        } else {
            builder.setChannelId(ID_CHANNEL_NONE);
        }
    }


    /**
     * NOTIFY_INVALID is only the fallback for a missing type extra and is not part of NotifyType.
     */
    private static final int NOTIFY_INVALID = -1;
    private static final int NOTIFY_CHAT = 0;
    private static final int NOTIFY_WARN = 1;
    private static final int NOTIFY_FRIEND_REQUEST = 2;
    private static final int NOTIFY_FRIEND_ACCEPT = 3;
    private static final String ACTION_NOTIFY = "com.talrovan.robot.service.NotifyService.NOTIFY";
    private static final String ACTION_CANCEL = "com.talrovan.robot.service.NotifyService.CANCEL";


    private static final String ID_CHANNEL_ALL = "all";
    private static final String ID_CHANNEL_SOUND = "sound";
    private static final String ID_CHANNEL_VIBRATE = "vibrate";
    private static final String ID_CHANNEL_NONE = "none";

    /**
     * Channel names shown to the user in the system notification settings; each name describes its
     * channel's sound and vibration.
     */
    private static final String NAME_CHANNEL_ALL = "消息推送(有提示音和震动)";
    private static final String NAME_CHANNEL_SOUND = "消息推送(仅提示音)";
    private static final String NAME_CHANNEL_VIBRATE = "消息推送(仅震动)";
    private static final String NAME_CHANNEL_NONE = "消息推送(无提示音和震动)";

    @IntDef({NOTIFY_CHAT, NOTIFY_FRIEND_ACCEPT, NOTIFY_FRIEND_REQUEST, NOTIFY_WARN})
    @Retention(RetentionPolicy.CLASS)
    @interface NotifyType {
    }

    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_TYPE = "type";


    /**
     * 发送到通知栏
     *
     * @param text
     * @param type
     */
    private static void sendNotify(Context ctx, ChatVo text, @NotifyType int type) {
        // No Service is started. The Intent only carries the extras, and the whole notify path
        // runs synchronously on the calling thread.
        Intent intent = new Intent(ctx, NotifyService.class);
        intent.putExtra(EXTRA_CONTENT, text);
        intent.putExtra(EXTRA_TYPE, type);
        intent.setAction(ACTION_NOTIFY);
        NotifyService.getInstance(ctx).onStartCommand(ctx, intent, 0, 0);
    }


    static void cancelNotify(Context ctx, ChatVo chatVo) {
        Intent intent = new Intent(ctx, NotifyService.class);
        intent.putExtra(EXTRA_CONTENT, chatVo);
        intent.setAction(ACTION_CANCEL);
        NotifyService.getInstance(ctx).onStartCommand(ctx, intent, 0, 0);
    }

    static void sendChatNotify(Context ctx, ChatVo text) {
        sendNotify(ctx, text, NOTIFY_CHAT);
    }

    public static void sendWarnNotify(Context ctx, ChatVo text) {
        sendNotify(ctx, text, NOTIFY_WARN);
    }

    /**
     * Builds a minimal ChatVo whose type plus sender or group id gives the same getNotifyId key as
     * real messages, so cancelNotify can clear that conversation. The key matches only if
     * ChatMsgDB treats type 0 as single and type 1 as group.
     */
    static ChatVo generateCancelChatVo(boolean isSingle, String mAccount, String mGroupId) {
        ChatVo chatVo = new ChatVo();
        if (isSingle) {
            chatVo.setType(0);
            chatVo.setSender(mAccount);
        } else {
            chatVo.setType(1);
            chatVo.setGroupId(mGroupId);
        }
        chatVo.setDate(new Date());
        return chatVo;
    }


    /**
     * Lazy cache of the preference switches, where null means not yet read. Because these fields
     * are static, they outlive release().
     */
    private static Boolean notifyAble = null;
    private static Boolean alarmAble = null;
    private static Boolean vibratAble = null;

    public static boolean isAlarmAble() {
        // A miss on any one switch reloads all three from preferences.
        if (alarmAble == null) {
            getNotifyConfig();
        }
        return alarmAble;
    }

    public static boolean isVibratAble() {
        if (vibratAble == null) {
            getNotifyConfig();
        }
        return vibratAble;
    }

    public static boolean isNotifyAble() {
        if (notifyAble == null) {
            getNotifyConfig();
        }
        return notifyAble;
    }

    private static void getNotifyConfig() {
        notifyAble = SharedPreferenceUtil.isNotifyEnable();
        alarmAble = SharedPreferenceUtil.isNotifyAlarmEnable();
        vibratAble = SharedPreferenceUtil.isNotifyvibrateEnable();
    }

    public static void setAlarmAble(boolean able) {
        // Writes through to preferences only when the value changes or was never read, then
        // updates the cache.
        if (alarmAble == null || able != alarmAble) {
            SharedPreferenceUtil.enableNotifyAlarm(able);
            alarmAble = able;
        }
    }

    public static void setVibratAble(boolean able) {
        if (vibratAble == null || able != vibratAble) {
            SharedPreferenceUtil.enableNotifyVibrate(able);
            vibratAble = able;
        }
    }

    public static void setNotifyAble(boolean able) {
        if (notifyAble == null || able != notifyAble) {
            SharedPreferenceUtil.enableNotifyEnable(able);
            notifyAble = able;
        }
    }

    /**
     * Always uses DEFAULT_ALL and maximum priority, and ignores the notify switch. It passes true
     * to setChannelId, so the do-not-disturb window never lowers the channel to "none". Returns
     * null without mId, which onStartCommand already excludes.
     */
    public Notification getWarnNotification(Context context, ChatVo text) {
        long when = System.currentTimeMillis();
        String contentText = Common.cloudMsgTypeContent(text.getShowingContent());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder
                // 必填项，如果不设置，5.0以上也显示不出来
                .setSmallIcon(R.drawable.notify_icon)
                // 可以不设置
                .setContent(null)
                .setWhen(text.getDate() != null ? text.getDate().getTime() : when)
                .setContentTitle(WARN_TITLE)
                .setContentText(contentText)
                .setTicker(contentText)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(false).setAutoCancel(true);

        if (text.getmId() == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setChannelId(builder, true);
        }
        // Long.parseLong throws on a null or non-numeric ppId. onStartCommand catches this, and no
        // warning is posted.
        Intent intent =
                CloudBusinessChatActivity.getCloudIntent(context, Long.parseLong(text.getPpId()), text.getmId());
        // The notification id doubles as the PendingIntent request code, so each conversation
        // keeps its own intent. FLAG_UPDATE_CURRENT replaces that intent's extras with the latest
        // message.
        builder.setContentIntent(PendingIntent.getActivity(context, getNotifyId(text), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    /**
     * Returns null when notifications are switched off. Title and text are filled only for
     * NOTIFY_CHAT with a single or group type. A friend-accept notice, or any other type, shows
     * empty strings and opens the single-chat screen.
     */
    private Notification getChatNotification(Context context, @NotifyType int notifyType, ChatVo text) {
        if (!isNotifyAble()) {
            return null;
        }
        String contentTitle = "";
        String contentText = "";

        if (notifyType == NOTIFY_CHAT) {
            //匹配是否有群通知
            if (ChatMsgDB.isSingleChat(text.getType())) {
                contentTitle = text.mainName();
                contentText = text.shortContent();
            } else if (ChatMsgDB.isGroupChat(text.getType())) {
                contentTitle = GROUP_CHAT_TITLE + text.getChatMsgDB().getGroupName();
                contentText = text.mainName() + ": " + text.shortContent();
            }
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.comme_item_four_fornotify);
        remoteViews.setTextViewText(R.id.notify_msg_title, contentTitle);
        remoteViews.setTextViewText(R.id.common_item_four_info, contentText);
        remoteViews.setTextViewText(R.id.commone_item_tv_time,
                generateTime(text.getDate() != null ? text.getDate().getTime() : System.currentTimeMillis()));
        // Pre-O alerts start from DEFAULT_ALL and clear the sound or vibrate bit when that switch
        // is off or the time window forbids it. For example, sound on and vibrate off inside
        // allowed hours leaves DEFAULT_ALL without DEFAULT_VIBRATE.
        int defaults = Notification.DEFAULT_ALL;
        boolean bAllowNotifyAccordingToTime = allowNotifyAccordingToTime();
        if (!isAlarmAble() || !bAllowNotifyAccordingToTime) {
            defaults &= ~Notification.DEFAULT_SOUND;
        }
        if (!isVibratAble() || !bAllowNotifyAccordingToTime) {
            defaults &= ~Notification.DEFAULT_VIBRATE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder
                // 必填项，如果不设置，5.0以上也显示不出来
                .setSmallIcon(R.drawable.notify_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notify_icon))
                .setWhen(text.getDate() != null ? text.getDate().getTime() : System.currentTimeMillis())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(contentText)
                .setDefaults(defaults)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContent(remoteViews)
                .setOngoing(false).setAutoCancel(true);

        //消息中心点击进入
        Intent intent = null;
        // Group chats are recognised only by the bracketed title prefix set above. A single-chat
        // name that starts with the same text would also open the group screen.
        if ((contentTitle.startsWith(GROUP_CHAT_TITLE))) {
            intent = ChatActivity.getGroupIntent(context, text.getChatMsgDB());
        } else {
            intent = ChatActivity.getSingleIntent(context, text.getChatMsgDB());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setChannelId(builder, bAllowNotifyAccordingToTime);
        }
        builder.setContentIntent(PendingIntent.getActivity(context, getNotifyId(text), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = builder.build();
        // The notification is returned and posted before the avatar arrives. Glide's
        // NotificationTarget then posts it again under the same id with the image set.
        loadRemoteImg(context, text, notification, remoteViews);
        return notification;
    }

    private String generateTime(long chatTime) {
        // Keeps characters 5 to 15 of the YMDHMS-formatted string. A shorter string throws, which
        // onStartCommand catches.
        return TimeUtils.dateToString(new Date(chatTime), TimeUtils.YMDHMS).substring(5, 16);
    }

    private void loadRemoteImg(final Context context, final ChatVo text, final Notification notification, final RemoteViews remoteViews) {
        String url = "";
        // Every type that is not single chat takes the group avatar.
        if (ChatMsgDB.isSingleChat(text.getType())) {
            url = text.getChatMsgDB().getAvatar();
        } else {
            url = text.getChatMsgDB().getGroupAvatar();
        }
        int notifyId = getNotifyId(text);
        NotificationTarget target = new NotificationTarget(
                context,
                remoteViews,
                R.id.common_item_four_imageview,
                notification,
                notifyId);

        Glide.with(context.getApplicationContext())
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }


    /**
     * 单聊根据发送者account或其id
     * 群聊根据群id
     * 唯一的id
     *
     * @param chatVo
     * @return
     */
    private int getNotifyId(ChatVo chatVo) {
        // The prefixes keep the namespaces apart: sender "42" becomes "s42" and group "42" becomes
        // "g42", so they get different ids. Any type that is neither single nor group is keyed as
        // "w" plus the sender.
        String notifyKey = "";
        if (ChatMsgDB.isSingleChat(chatVo.getType())) {
            notifyKey = "s" + chatVo.getSender();
        } else if (ChatMsgDB.isGroupChat(chatVo.getType())) {
            notifyKey = "g" + chatVo.getGroupId();
        } else {
            notifyKey = "w" + chatVo.getSender();
        }
        return getNotifyIdFromInfo(notifyKey);
    }

    /**
     * Synchronized so that two threads cannot give one key two ids, or two keys the same id. If
     * count is 12, a new key gets 13, and a repeated key gets back its stored id.
     */
    private synchronized int getNotifyIdFromInfo(String info) {
        Integer notifyId = notifyIdTable.get(info);
        if (notifyId == null) {
            count++;
            notifyIdTable.put(info, count);
            return count;
        } else {
            return notifyId;
        }
    }

    /**
     * Both comparisons are strict, so the exact start and end times count as outside the window.
     * When start is not below end, the window wraps past midnight: start 23:00 and end 08:00 cover
     * 23:30 and 07:00 but not 12:00. Start equal to end covers every time except that exact value.
     */
    private static boolean checkIfInNotDisturbRange() {
        int startTimeInt = SharedPreferenceUtil.getLimitStartTimeInt();
        int endTimeInt = SharedPreferenceUtil.getLimitEndTimeInt();
        Calendar cal = GregorianCalendar.getInstance();
        int nowTimeInt = SharedPreferenceUtil.getTimeInt(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        if (startTimeInt < endTimeInt) {//如免打扰设置为8点-22点，
            if (nowTimeInt > startTimeInt && nowTimeInt < endTimeInt) {
                return true;
            }
        } else {//免打扰设置为23：00-8：00时
            if (nowTimeInt > startTimeInt || nowTimeInt < endTimeInt) {
                return true;
            }
        }
        return false;
    }

    private static boolean allowNotifyAccordingToTime() {
        // Alerts are suppressed only when do-not-disturb is enabled and the current time falls
        // inside its window.
        return !(SharedPreferenceUtil.isNotDisturbEnable() && checkIfInNotDisturbRange());
    }

    /**
     * The null check means repeated calls create only one synthesizer, and release() clears it.
     * The utility is created with the app id before the synthesizer, and "voice_name" is set on
     * it.
     */
    private void initTextToSpeech(Context context) {
        if (mTts == null) {
            SpeechUtility.createUtility(context, "appid=" + XF_APPID).setParameter("voice_name", "xiaofeng");
            mTts = SpeechSynthesizer.createSynthesizer(context.getApplicationContext(), mTtsInitListener);
        }
    }

    /**
     * Only logs. A nonzero code means failure, but mTts stays set, so later startSpeaking calls
     * are still made.
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int i) {
            Log.d("speech", "InitListener init() code = " + i);
            if (i != 0) {
                Log.e("speech", "初始化失败,错误码：" + i + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    };


    /**
     * The result reflects only whether Common.isHMSInstalled is true at the moment of the call.
     */
    public boolean checkPlatformNotifyEnabled(Context context) {
        boolean isHMS = Common.isHMSInstalled(context);
        platformNotifyEnabled.set(isHMS);
        Log.d("NotifyService", "huawei platformNotifyEnabled: " + isHMS);
        return platformNotifyEnabled.get();
    }

    private boolean isPlatformNotifyEnabled() {
        return platformNotifyEnabled.get();
    }

}
