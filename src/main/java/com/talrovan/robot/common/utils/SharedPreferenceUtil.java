/*
 * Keeps app settings and login data in one private SharedPreferences file, reached through static
 * getters and setters. initSP must run first with a Context. After that, getSP hands out the
 * preferences and fetches them again whenever the weak reference has been cleared. Many flags and
 * numbers are read once into static fields, where null, -1 or 0 means not loaded yet. Their
 * setters update that field and then write through put, which picks the typed editor call from the
 * value's runtime class.
 */
package com.talrovan.robot.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talrovan.robot.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.regex.Pattern;

public class SharedPreferenceUtil {
    private static final String TAG = "SharedPreferenceUtil";
    /**
     * Cached notification switches; null means not yet read. Each getter fills its field on first
     * use, and each enable method overwrites it before persisting.
     */
    private static volatile Boolean notifyEnable;
    private static volatile Boolean vibrateEnable;
    private static volatile Boolean alarmEnable;

    /**
     * Preference key for the limit start time
     */
    private static final String KEY_LIMIT_START = "limitstart";

    /**
     * Preference key for the limit end time
     */
    private static final String KEY_LIMIT_END = "limitend";

    /**
     * Preference key for whether enable notify
     */
    private static final String KEY_NOTIFY = "notify";

    /**
     * Preference key for whether enable alarm
     */
    private static final String KEY_ALARM = "notifyalarm";

    /**
     * Preference key for whether enable vibrate
     */
    private static final String KEY_VIBRATE = "notifyvibrate";

    /**
     * Preference key for whether the do-not-disturb feature is enabled
     */
    private static final String KEY_NOTDISTURB_ENABLE = "notdistrub";

    private static final String KEY_MENU_WIDTH = "menuwidth";
    private static final String KEY_LOGINTYPE = "logintype";
    private static final String KEY_LOGINZCODE = "loginzcode";
    private static final String KEY_FONT = "font";
    private static final String KEY_MATERIAL = "material";
    /**
     * Holds the detected OS code, one of the OS_* constants, so detection survives restarts.
     */
    private static final String KEY_OS_MODEL = "osmodel2";

    private static final String KEY_HASLOCALCLOUD = "haslocatntcloud";
    private static final String KEY_ISLOGIN = "islogin";

    private static final String KEY_SCREEN_WIDTH = "";
    private static final String KEY_SCREEN_HEIGHT = "";

    /**
     * Preference key for the legacy sesame
     */
    private static final String KEY_SESAME = "Sesame";
    /**
     * Preference key for the encrypted sesame
     */
    private static final String KEY_SESAME2 = "Sesame2";

    private static final String KEY_PERM_CONTACT = "perm_contact";

    private static final String KEY_OTHER_SIGN = "other_sign";
    private static final String KEY_OTHER_TOKEN = "other_token";
    private static final String KEY_PHONE = "phone";

    private static final String KEY_LAST_HEARTBEAT = "last_heartbeat";

    private static final String KEY_LANGUAGE = "language";

    private static final String KEY_LANG_LOCALE = "lang_locale";

    private static final String KEY_CLOUD_NAME = "cloud_name";
    private static final String KEY_SPEECH_ENABLE = "speech_enable";
    private static final String KEY_SECRET_AGREED = "secret_agreed";

    /**
     * Marks int values that hold one of the Font_* levels; with CLASS retention it has no effect
     * at runtime.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface FontSize {}

    /**
     * Levels run from 1 to 5. getFontSize treats any cached value below 1 as not loaded, so 0 can
     * never be a level.
     */
    public static final int Font_Small = 1;
    public static final int Font_Normal = 2;
    public static final int Font_Big = 3;
    public static final int Font_Bigger = 4;
    public static final int Font_Biggest = 5;

    /**
     * The empty string marks the token pair as not loaded. restoreTokenAndOwner replaces it with
     * the stored values, which are null when nothing was saved.
     */
    private static String notifyToken = "";
    private static String tokenOwner = "";
    private static final String KEY_PLTNOTIFY_TOKEN = "plt_notify_token";
    private static final String KEY_PLTNOTIFY_TOKEN_OWNER = "plt_notify_token_owner";

    /**
     * -1 means not read yet. setLastHeartBeat rejects negatives, so the sentinel is never
     * persisted.
     */
    public static volatile long lastHeartBeat = -1;

    /**
     * Codes returned by getOsModel and stored under KEY_OS_MODEL; getOsModelStr maps them back to
     * labels.
     */
    public static final int OS_MIUI = 1;
    public static final int OS_FLYME = 2;
    public static final int OS_EMUI = 3;
    public static final int OS_VIVO = 4;
    public static final int OS_OPPO = 5;
    public static final int OS_HONOR = 6;
    public static final int OS_NATIVE = 0;
    /**
     * Set by initSP and used by getSP to reopen the preferences. The preferences object is held
     * only weakly, so it may be collected and fetched again on demand.
     */
    private static volatile Context context;
    private static volatile WeakReference<SharedPreferences> sp;


    /**
     * Reads from storage only while notifyToken still holds its initial empty string. After a load
     * with nothing stored it becomes null, so later calls do not read again. Every caller is
     * synchronized on the class.
     */
    private static void restoreTokenAndOwner() {
        if ("".equals(notifyToken)) {
            notifyToken = getSP().getString(KEY_PLTNOTIFY_TOKEN, null);
            tokenOwner = getSP().getString(KEY_PLTNOTIFY_TOKEN_OWNER, null);
        }
    }

    /**
     * Returns the token only to the owner that stored it. Any other owner, or null, gets null.
     */
    public static synchronized String getPlatformNotifyToken(String owner) {
        restoreTokenAndOwner();
        if ((tokenOwner != null) && tokenOwner.equals(owner)) {
            return notifyToken;
        }
        return null;
    }

    public static synchronized void setPlatformNotifyToken(String owner, String token) {
        restoreTokenAndOwner();
        // The first owner to store a non-empty token keeps it, and a different non-null owner is
        // turned away. A null owner, the same owner or an empty stored token lets the write
        // through. E.g. owner A stored "t1"; B then calls with "t2", returns here, and A keeps
        // "t1".
        if ((owner != null) && (!owner.equals(tokenOwner)) && (!TextUtils.isEmpty(notifyToken))) {
            return;
        }

        tokenOwner = owner;
        notifyToken = token;
        Log.e("3535","setPlatformNotifyToken: "+owner);
        // Both values go through put, so a null token or owner is written as a null String.
        put(KEY_PLTNOTIFY_TOKEN, notifyToken);
        put(KEY_PLTNOTIFY_TOKEN_OWNER, tokenOwner);
    }

    public static synchronized String getPreviousNotifyTokenOwner() {
        restoreTokenAndOwner();
        return tokenOwner;
    }

    /**
     * Must be called before any other access, because getSP needs the stored Context to fetch the
     * preferences.
     */
    public static void initSP(Context context) {
        SharedPreferenceUtil.context = context;
        sp = new WeakReference<>(context.getSharedPreferences("", Context.MODE_PRIVATE));
    }

    /**
     * Double-checked lazy fetch. The outer test skips locking while the weak reference is live,
     * and the inner test stops two threads from both re-creating it. Throws NullPointerException
     * if initSP was never called.
     */
    public static SharedPreferences getSP() {
        if (context == null) {
            throw new NullPointerException("SharedPreferenceUtil should initSP first!!");
        }
        if (sp == null || sp.get() == null) {
            synchronized (SharedPreferences.class) {
                if (sp == null || sp.get() == null) {
                    sp = new WeakReference<>(context.getSharedPreferences("", Context.MODE_PRIVATE));
                }
            }
        }
        return sp.get();
    }

    /**
     * Chooses the typed Editor call from the value's simple class name. A Set is the only type
     * outside String and the boxed primitives that is accepted; anything else throws
     * IllegalArgumentException.
     */
    public static void put(String key, Object obj) {
        SharedPreferences.Editor editor = getSP().edit();
        // null has no class, so it is routed to putString and written as a null String.
        String type = obj == null ? "String" : obj.getClass().getSimpleName();
        switch (type) {
            case "String":
                editor.putString(key, (String) obj);
                break;
            case "Integer":
                editor.putInt(key, (Integer) obj);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) obj);
                break;
            case "Float":
                editor.putFloat(key, (Float) obj);
                break;
            case "Long":
                editor.putLong(key, (Long) obj);
                break;
            default:
                // Set implementations have many class names, so a Set is recognised with
                // instanceof here. Its elements are cast to String.
                if (obj instanceof Set)
                    editor.putStringSet(key, (Set<String>) obj);
                else
                    throw new IllegalArgumentException("SharedPreferenceUtil put value type Illegal.");
        }

        // apply updates memory at once and writes to disk in the background; put_sync uses commit
        // instead.
        editor.apply();
    }

    /**
     * Same type dispatch as put, but commits synchronously and blocks until the write finishes. A
     * null value throws NullPointerException from getClass instead of being stored.
     */
    public static void put_sync(String key, Object obj) {
        SharedPreferences.Editor editor = getSP().edit();
        switch (obj.getClass().getSimpleName()) {
            case "String":
                editor.putString(key, (String) obj);
                break;
            case "Integer":
                editor.putInt(key, (Integer) obj);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) obj);
                break;
            case "Float":
                editor.putFloat(key, (Float) obj);
                break;
            case "Long":
                editor.putLong(key, (Long) obj);
                break;
            default:
                if (obj instanceof Set)
                    editor.putStringSet(key, (Set<String>) obj);
                else
                    throw new IllegalArgumentException("SharedPreferenceUtil put value type Illegal.");
        }
        editor.commit();
    }

    private static Boolean isLogin;

    /**
     * Read once from storage with a default of false, then served from the cached field until
     * setLogin changes it.
     */
    public static boolean isLogin() {
        if (isLogin == null) {
            isLogin = getSP().getBoolean(KEY_ISLOGIN, false);
        }
        return isLogin;
    }

    public static void setLogin(boolean login) {
        put(KEY_ISLOGIN, login);
        isLogin = login;
    }

    /**
     * Cache for hasLocalAttentClouds; null means not yet read.
     */
    private static volatile Boolean attentCloudsReqed;

    /**
     * Takes a key from the caller rather than a fixed one. Like isUnableToDisturb, it synchronizes
     * on the class.
     */
    public static synchronized void putUnableToDisturb(String key, Boolean value) {
        put(key, value);
    }

    /**
     * Returns pref when the key is absent. A null pref fails when it is unboxed to the primitive
     * default.
     */
    public static synchronized Boolean isUnableToDisturb(String key, Boolean pref) {
        return getSP().getBoolean(key, pref);
    }

    /**
     * Alarm, vibrate and notify all default to enabled when never set. The enable methods set the
     * cache before persisting, so the next read sees the change at once.
     */
    public static Boolean isNotifyAlarmEnable() {
        if (alarmEnable == null) {
            alarmEnable = getSP().getBoolean(KEY_ALARM, true);
        }
        return alarmEnable;
    }

    public static void enableNotifyAlarm(boolean enable) {
        alarmEnable = enable;
        put(KEY_ALARM, enable);
    }

    public static Boolean isNotifyvibrateEnable() {
        if (vibrateEnable == null) {
            vibrateEnable = getSP().getBoolean(KEY_VIBRATE, true);
        }
        return vibrateEnable;
    }

    public static void enableNotifyVibrate(boolean enable) {
        vibrateEnable = enable;
        put(KEY_VIBRATE, enable);
    }

    public static Boolean isNotifyEnable() {
        if (notifyEnable == null) {
            notifyEnable = getSP().getBoolean(KEY_NOTIFY, true);
        }
        return notifyEnable;
    }

    public static void enableNotifyEnable(boolean enable) {
        notifyEnable = enable;
        put(KEY_NOTIFY, enable);
    }

    /**
     * Packed hour/minute times cached from storage; -1 means not loaded. Packing never gives a
     * negative value, so the sentinel cannot collide with a real time.
     */
    private static volatile int startLimitTime = -1;
    private static volatile int endLimitTime = -1;

    /**
     * Defaults to 23:00, packed as 23 << 6 = 1472.
     */
    private static int getLimitStart() {
        return getSP().getInt(KEY_LIMIT_START, getTimeInt(23, 0));
    }

    /**
     * Each start getter loads the stored time lazily, then returns it either packed or split into
     * hour or minute.
     */
    public static int getLimitStartTimeInt() {
        if (startLimitTime < 0) {
            startLimitTime = getLimitStart();
        }
        return startLimitTime;
    }

    public static int getLimitStartHour24() {
        if (startLimitTime < 0) {
            startLimitTime = getLimitStart();
        }
        return SharedPreferenceUtil.getHour(startLimitTime);
    }

    public static int getLimitStartMinute() {
        if (startLimitTime < 0) {
            startLimitTime = getLimitStart();
        }
        return SharedPreferenceUtil.getMinute(startLimitTime);
    }


    /**
     * The cache is updated before the write, so the getters see the new time immediately. E.g.
     * 22:30 is stored as 22 << 6 | 30 = 1438.
     */
    public static void setLimitStartTime(int hour, int minute) {
        startLimitTime = getTimeInt(hour, minute);
        put(KEY_LIMIT_START, startLimitTime);
    }

    /**
     * Defaults to 08:00, packed as 8 << 6 = 512.
     */
    private static int getLimitEnd() {
        return getSP().getInt(KEY_LIMIT_END, getTimeInt(8, 0));
    }

    public static int getLimitEndTimeInt() {
        if (endLimitTime < 0) {
            endLimitTime = getLimitEnd();
        }
        return endLimitTime;
    }

    public static int getLimitEndHour24() {
        if (endLimitTime < 0) {
            endLimitTime = getLimitEnd();
        }
        return SharedPreferenceUtil.getHour(endLimitTime);
    }

    public static int getLimitEndMinute() {
        if (endLimitTime < 0) {
            endLimitTime = getLimitEnd();
        }
        return SharedPreferenceUtil.getMinute(endLimitTime);
    }

    public static void setLimitEndTime(int hour, int minute) {
        endLimitTime = getTimeInt(hour, minute);
        put(KEY_LIMIT_END, endLimitTime);
    }

    /**
     * The hour sits in bits 6 to 10. E.g. 1438 >> 6 = 22, and & 0x1F keeps five bits, enough for 0
     * to 23.
     */
    public static int getHour(int time) {
        return time >> 6 & 0x1F;
    }

    /**
     * The minute is the low six bits, e.g. 1438 & 0x3F = 30.
     */
    public static int getMinute(int time) {
        return time & 0x3F;
    }

    /**
     * Packs as hour * 64 + minute. The minute must stay below 64 or it spills into the hour bits,
     * and the hour below 32 to come back out of getHour.
     */
    public static int getTimeInt(int hour, int minute) {
        return hour << 6 | minute;
    }

    /**
     * Do-not-disturb defaults to off, unlike the notification switches, which default to on.
     */
    private static volatile Boolean notDisturbEnable;

    public static boolean isNotDisturbEnable() {
        if (notDisturbEnable == null) {
            notDisturbEnable = getSP().getBoolean(KEY_NOTDISTURB_ENABLE, false);
        }
        return notDisturbEnable;
    }

    public static void enableNotDisturb(boolean enable) {
        notDisturbEnable = enable;
        put(KEY_NOTDISTURB_ENABLE, enable);
    }

    /**
     * Cached font level. Any value below 1, including this -1, makes getFontSize reload it with
     * Font_Normal as the default.
     */
    @FontSize
    private static volatile int fontSetted = -1;

    public static void setFontSize(@FontSize int size) {
        fontSetted = size;
        put(KEY_FONT, size);
    }

    public static int getFontSize() {
        if (fontSetted < 1) {
            fontSetted = getSP().getInt(KEY_FONT, Font_Normal);
        }
        return fontSetted;
    }

    /**
     * Maps levels 1 to 5 to their resource labels; any other level gives an empty string.
     */
    public static String getFontSizeStr(Context context) {
        switch (getFontSize()) {
            case 1:
                return context.getString(R.string.size_1);
            case 2:
                return context.getString(R.string.size_2);
            case 3:
                return context.getString(R.string.size_3);
            case 4:
                return context.getString(R.string.size_4);
            case 5:
                return context.getString(R.string.size_5);
            default:
                return "";
        }
    }

    /**
     * Read from storage on every call, with no cache field.
     */
    public static boolean isMaterialEnabled() {
        return getSP().getBoolean(KEY_MATERIAL, false);
    }

    public static void setMaterialEnable(boolean enable) {
        put(KEY_MATERIAL, enable);
    }

    /**
     * Zero means not cached, so each getter reads storage again on every call while the stored
     * value is also 0.
     */
    private static int screen_w;
    private static int screen_h;

    public static int getScreenWidth() {
        if (screen_w == 0) {
            screen_w = getSP().getInt(KEY_SCREEN_WIDTH, 0);
        }
        return screen_w;
    }

    public static int getScreenHeight() {
        if (screen_h == 0) {
            screen_h = getSP().getInt(KEY_SCREEN_HEIGHT, 0);
        }
        return screen_h;
    }

    public static void setScreenWidth(int screen_w, int screen_h) {
        SharedPreferenceUtil.screen_w = screen_w;
        SharedPreferenceUtil.screen_h = screen_h;
        put(KEY_SCREEN_WIDTH, screen_w);
        put(KEY_SCREEN_HEIGHT, screen_h);
    }

    private static int menuItemWidth;

    /**
     * Uses the stored width if there is one. Otherwise it takes the screen width minus two margins
     * and four gaps, divides by about 10/3, truncates and persists the result. E.g. screen 1080,
     * margin 16, space 8 gives (1080 - 32 - 32) / 3.333… = 304.8, stored as 304. A result of 0 is
     * recomputed on the next call.
     */
    public static int getMenuItemWidth(int margin, int space) {
        if (menuItemWidth == 0) {
            menuItemWidth = getSP().getInt(KEY_MENU_WIDTH, 0);
        }
        if (menuItemWidth == 0) {
            menuItemWidth = (int) ((getScreenWidth() - margin * 2 - space * 4) / 3.3333333333333335);
            put(KEY_MENU_WIDTH, menuItemWidth);
        }
        return menuItemWidth;
    }

    /**
     * Defaults to phone login with +86. setLoginPrefer writes both values in one editor, so they
     * are applied together.
     */
    public static boolean loginByPhone() {
        return getSP().getBoolean(KEY_LOGINTYPE, true);
    }

    public static String getLoginZCode() {
        return getSP().getString(KEY_LOGINZCODE, "+86");
    }

    public static void setLoginPrefer(boolean loginByPhone, String zCode) {
        getSP().edit().putBoolean(KEY_LOGINTYPE, loginByPhone).
                putString(KEY_LOGINZCODE, zCode).apply();
    }

    /**
     * -1 marks detection as not done, both in memory and as the default read from storage.
     */
    private static int osModel = -1;

    /**
     * Looks up Build.hasSmartBar by reflection. getMethod throws when the method is absent, and
     * the catch turns that into false, so reaching the return means the method exists.
     */
    private static boolean isFlyme() {
        try {
            // 通过反射判断魅族 Flyme 标记
            Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the stored result first. Only when none exists does it run the checks in a fixed order,
     * take the first match or fall back to OS_NATIVE, and persist the code so detection does not
     * repeat.
     */
    public static int getOsModel() {
        if (osModel == -1) {
            osModel = getSP().getInt(KEY_OS_MODEL, -1);
        }
        if (osModel == -1) {
            if (Build.MANUFACTURER.equalsIgnoreCase("")) {
                osModel = OS_MIUI;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                osModel = OS_VIVO;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
                osModel = OS_OPPO;
            } else if (isEmUI()) {
                osModel = OS_EMUI;
            } else if (isHonor()) {
                osModel = OS_HONOR;
            } else if (isFlyme()) {
                osModel = OS_FLYME;
            } else {
                osModel = OS_NATIVE;
            }
            put(KEY_OS_MODEL, osModel);
        }
        return osModel;
    }

    /**
     * Turns the cached OS code into its label string; codes not listed give "native".
     */
    public static String getOsModelStr() {
        switch (getOsModel()) {
            case OS_FLYME:
                return "flyme";
            case OS_MIUI:
                return "";
            case OS_VIVO:
                return "vivo";
            case OS_OPPO:
                return "oppo";
            case OS_HONOR:
                return "honor";
            case OS_EMUI:
                return "";
            default:
                return "native";
        }
    }

    /**
     * Runs the getprop shell command and returns the first line of its output. It returns null if
     * there is no output or an IOException occurs, and the finally block closes the reader however
     * the method exits.
     */
    private static String getProp(String property) {
        BufferedReader reader = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + property);
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            return reader.readLine();

        } catch (IOException e) {
            Log.e(TAG, "Unable to read prop " + property, e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isEmUI() {
        return Build.MANUFACTURER.equalsIgnoreCase("") || Build.MANUFACTURER.equalsIgnoreCase("");
    }

    public static boolean isHonor() {
        // Compares the manufacturer name case-insensitively.
        return Build.MANUFACTURER.equalsIgnoreCase("honor");
    }


    /**
     * Read once with a default of false, then served from the cache.
     */
    public static boolean hasLocalAttentClouds() {
        if (attentCloudsReqed == null) {
            attentCloudsReqed = getSP().getBoolean(KEY_HASLOCALCLOUD, false);
        }
        return attentCloudsReqed;
    }

    /**
     * Legacy encoding: XORs each name character with the MD5 digest of md5s, cycling through the
     * digest. It then pads with digest characters XORed with '#'. A zero result is replaced by the
     * digest character itself. _openSesame undoes this, because that character XORed with itself
     * is zero again. The output length is the larger of the name length and the digest length plus
     * one.
     */
    @Deprecated
    public static String _saveSesame(String userName, String md5s) {
        char[] name = userName.toCharArray();
        char[] m = MD5.md5(md5s).toCharArray();
        int full = m.length;
        int numberName = name.length;
        int k = 0;
        StringBuilder builder = new StringBuilder();
        // once the name is used up, the output is padded with key characters
        for (int i = 0; ; k++) {
            char c;
            // Once the name runs out, i stops at its last index while k keeps counting, so i < k
            // holds only in the padding phase.
            if (i < k) {
                c = (char) (m[k % full] ^ '#');
            } else {
                c = (char) (name[i] ^ m[k % full]);
            }
            if (c == '\0') {
                c = m[k % full];
            }
            builder.append(c);
            // Stops when the name is used up and k has reached the digest length. E.g. with a
            // 32-character digest, a 3-character name gives 33 characters.
            if (k >= full && i == numberName - 1) {
                break;
            }
            if (i < name.length - 1) {
                i++;
            }
        }
        return builder.toString();
    }

    /**
     * Keys the encoding on the current member id. Nothing is written if the name or the id is
     * empty.
     */
    public static void saveSesame(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        String userId = Common.getUserMemIdStr();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        put(KEY_SESAME, _saveSesame(userName, userId));
    }

    /**
     * Stores the password encrypted by EncryptUtil. An empty password is ignored and does not
     * clear the stored value.
     */
    public static void saveSesame2(Context context, String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        put(KEY_SESAME2, EncryptUtil.getInstance(context).encrypt(pwd));
    }

    /**
     * Checks presence only, so an empty stored string still counts as existing.
     */
    public static boolean sesameExists() {
        return getSP().getString(KEY_SESAME, null) != null;
    }

    public static boolean sesame2Exists() {
        return getSP().getString(KEY_SESAME2, null) != null;
    }

    /**
     * Reverses _saveSesame by XORing with the same digest, with k wrapping to 0 at its end. It
     * turns zero results back into the digest character, then strips the trailing run of '#' left
     * by the padding.
     */
    @Deprecated
    public static String _openSesame(String sesame, String userId) {
        char[] n = sesame.toCharArray();
        char[] m = MD5.md5(userId).toCharArray();
        int full = m.length;
        int numberName = n.length;
        int k = 0;
        StringBuilder builder = new StringBuilder();
        for (char c : n) {
            c ^= m[k];
            if (c == '\0') {
                c = m[k];
            }
            builder.append(c);
            k++;
            if (k >= full) {
                k = 0;
            }
        }
        return Pattern.compile("#+$").matcher(builder.toString()).replaceAll("");
    }

    /**
     * Returns an empty string when nothing is stored or no member id is available, because the id
     * is the key.
     */
    public static String openSesame() {
        String sesame = getSP().getString(KEY_SESAME, null);
        if (TextUtils.isEmpty(sesame)) {
            return "";
        }
        String userId = Common.getUserMemIdStr();
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        return _openSesame(sesame, userId);
    }

    /**
     * Decrypts the value written by saveSesame2; a missing or empty value gives an empty string.
     */
    public static String openSesame2(Context context) {
        String pwd = getSP().getString(KEY_SESAME2, null);
        if (TextUtils.isEmpty(pwd))
            return "";
        return EncryptUtil.getInstance(context).decrypt(pwd);
    }

    /**
     * 记下已完成登录签名的用户 memId
     */
    public static void saveOtherSign(Context context, String memId) {
        put(KEY_OTHER_SIGN, memId);
    }

    /**
     * 该用户已签名时返回其 memId，否则 ""。
     */
    public static String openSignDT(String memId) {
        // The comparison is exact, so a null memId never matches and yields an empty string.
        String sign = getSP().getString(KEY_OTHER_SIGN, "");
        return sign.equals(memId) ? sign : "";
    }

    /**
     * 第三方平台（encryptLogin）的 token
     */
    public static void saveOtherToken(Context context, String token) {
        put(KEY_OTHER_TOKEN, token);
    }

    public static String openOtherToken() {
        return getSP().getString(KEY_OTHER_TOKEN, "");
    }

    /**
     * 登录返回的手机号（带区号）
     */
    public static void savePhone(Context context, String phone) {
        put(KEY_PHONE, phone);
    }

    public static String openPhone() {
        return getSP().getString(KEY_PHONE, "");
    }

    /**
     * Once requestedContactPerm runs, the flag stays true, and no method in this class clears it.
     */
    public static boolean alreadyReqContactPerm() {
        return getSP().getBoolean(KEY_PERM_CONTACT, false);
    }

    public static void requestedContactPerm() {
        put(KEY_PERM_CONTACT, true);
    }

    /**
     * The stored default is 0, so a value that was never saved reads as 0 rather than the -1
     * sentinel.
     */
    public static long getLastHeartBeat() {
        if (lastHeartBeat == -1) {
            lastHeartBeat = getSP().getLong(KEY_LAST_HEARTBEAT, 0);
        }
        return lastHeartBeat;
    }

    public static void setLastHeartBeat(long time) {
        if (time < 0) return;
        lastHeartBeat = time;
        put(KEY_LAST_HEARTBEAT, lastHeartBeat);
    }

    /**
     * Sets the cache to 0 rather than -1, so the removed key is not read back; the getter returns
     * 0 either way.
     */
    public static void clearLastHeartBeat() {
        lastHeartBeat = 0;
        getSP().edit().remove(KEY_LAST_HEARTBEAT).apply();
    }

    public static String getLanguageSetting() {
        return getSP().getString(KEY_LANGUAGE, null);
    }

    /**
     * An empty or null setting removes the key, so the getter then returns null rather than an
     * empty string.
     */
    public static void setLanguageSetting(String setting) {
        if (TextUtils.isEmpty(setting))
            getSP().edit().remove(KEY_LANGUAGE).apply();
        else
            put(KEY_LANGUAGE, setting);
    }

    public static String getLanguageLocale() {
        return getSP().getString(KEY_LANG_LOCALE, null);
    }

    /**
     * Same removal rule as setLanguageSetting: empty input deletes the key.
     */
    public static void setLanguageLocale(String setting) {
        if (TextUtils.isEmpty(setting))
            getSP().edit().remove(KEY_LANG_LOCALE).apply();
        else
            put(KEY_LANG_LOCALE, setting);
    }

    public static String getKeyCloudName() {
        return getSP().getString(KEY_CLOUD_NAME, null);
    }

    /**
     * Empty or null names remove the key, matching deleteKeyCloudName.
     */
    public static void setKeyCloudName(String name) {
        if (TextUtils.isEmpty(name))
            getSP().edit().remove(KEY_CLOUD_NAME).apply();
        else
            put(KEY_CLOUD_NAME, name);
    }

    public static void deleteKeyCloudName() {
        getSP().edit().remove(KEY_CLOUD_NAME).apply();
    }

    private static Boolean speechEnable;

    /**
     * Speech defaults to off and is cached after the first read.
     */
    public static boolean isSpeechEnable() {
        if (speechEnable == null) {
            speechEnable = getSP().getBoolean(KEY_SPEECH_ENABLE, false);
        }
        return speechEnable;
    }

    public static void setSpeechEnable(boolean enable) {
        speechEnable = enable;
        put(KEY_SPEECH_ENABLE, enable);
    }

    /**
     * Agreement only goes one way: setSecretAgreed writes true, and nothing here writes false.
     */
    public static boolean isSecretAgreed() {
        return getSP().getBoolean(KEY_SECRET_AGREED, false);
    }

    public static void setSecretAgreed() {
        put(KEY_SECRET_AGREED, true);
    }
}
