/*
 * Static helpers used across the app: session values (member id, token, chosen company id and
 * several on/off flags) kept in SharedPreferences, with the id and token also cached in static
 * fields, plus unit conversion, keyboard, time and size formatting, chat preview labels, file
 * opening and a background download. Writes to the id or token should go through setUserMemId or
 * setToken so the cached value and the stored value stay the same. The font helpers turn a stored
 * size step into a pixel delta and push it down a view tree. downloadFile shows a progress dialog
 * on the calling thread, streams the body on a worker and reports through a DownloadHandler.
 */
package com.talrovan.robot.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talrovan.robot.R;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.PinyinUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.imgselect.LocalMedia;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.view.activity.me.FontSizeActivity;
import com.talrovan.robot.vo.BaseVo;
import com.talrovan.robot.vo.ChatTransshipmentVo;
import com.jayfang.dropdownmenu.DropDownMenu;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

public class Common {

    /**
     * -1 means "not loaded yet"; getUserMemId reads storage again on each call while the value is
     * still -1.
     */
    private static volatile long userMemId = -1L;
    /**
     * Lock shared by the id getters and setUserMemId, so the long and string caches are updated
     * together.
     */
    private static final Object id_token = new Object();
    /**
     * Cached text form of userMemId; null until first asked for or set.
     */
    private static volatile String userMemIdStr = null;
    /**
     * Lazily loaded copy of the stored token; null when none is stored or it was cleared.
     */
    private static String token;

    public static final long FIRSTSHOW_PPID = 900030580L;

    /**
     * Every request code below has a distinct value, from 0x14 to 0x1d, so a returned code names
     * exactly one request.
     */
    public static final int RC_READ_CONTACT = 0x15;
    public static final int RC_RECORD = 0x14;
    public static final int RC_CALL_PHONE_1 = 0x16;
    public static final int RC_CALL_PHONE_2 = 0x17;
    public static final int RC_CALL_PHONE_3 = 0x1a;
    public static final int RC_LOCATION = 0x18;
    public static final int RC_TAKE_PHOTO = 0x19;
    public static final int RC_SCANQR = 0x1b;
    public static final int RC_CAP_VIDEO = 0x1c;
    public static final int RC_CAP_ADIUAO = 0x1d;


    /**
     * Draws the drawable at its intrinsic size into a new bitmap; a drawable that reports
     * PixelFormat.OPAQUE (-1) gets RGB_565, any other gets ARGB_8888 to keep alpha. A drawable
     * with no intrinsic size (-1) makes createBitmap throw.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales both axes by the same factor, e.g. 0.5 turns 800x600 into 400x300, with filtering on.
     */
    public static Bitmap resizeBitmap(Bitmap src, float scaleSize) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleSize, scaleSize);
        Bitmap temp = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, true);
        // The source is recycled, so the caller must not touch src after this call.
        src.recycle();
        return temp;
    }


    /**
     * Loads the member id once and converts an older int entry: if "memId" holds an int such as
     * 42, that key is removed, 42 is written as the long "lmemId" and returned; otherwise the long
     * entry is used, or -1 when absent.
     */
    public static synchronized long getUserMemId() {

        synchronized (id_token) {
            if (userMemId == -1) {
                // Replaces the shared Globals.sharedPreferences reference with the "memId" file,
                // so other code reading that field sees this file afterwards.
                Globals.sharedPreferences = Globals.appContext.getSharedPreferences("memId", 0);
                int memId = Globals.sharedPreferences.getInt("memId", -1);
                long lmemId = Globals.sharedPreferences.getLong("lmemId", -1L);
                if (memId != -1) {
                    Globals.sharedPreferences.edit().remove("memId").apply();
                    Globals.sharedPreferences.edit().putLong("lmemId", (long) memId).apply();
                    userMemId = (long) memId;
                } else {
                    userMemId = lmemId;
                }
            }
            return userMemId;
        }
    }

    /**
     * Built from getUserMemId on first call and kept; if no id is stored yet the cached text is
     * "-1" until setUserMemId replaces it.
     */
    public static String getUserMemIdStr() {
        synchronized (id_token) {
            if (userMemIdStr == null) {
                userMemIdStr = String.valueOf(getUserMemId());
            }
            return userMemIdStr;
        }

    }

    /**
     * Looks up the current member's record by id and gives "" when the record or its name is
     * missing, never null.
     */
    public static String getUserName() {
        DZRMemberDB me = DZRMemberDB.queryByMemId(Common.getUserMemIdStr());
        String name = me != null ? me.getName() : null;
        return name != null ? name : "";
    }

    /**
     * Current member id with "_phone" appended, e.g. id 42 gives "42_phone".
     */
    public static String getUserSelfReceiver() {
        return getUserMemIdStr() + "_phone";
    }

    /**
     * Writes storage and both caches under the lock, so a later getUserMemId or getUserMemIdStr
     * returns this id without reading storage.
     */
    public static void setUserMemId(long memId) {
        synchronized (id_token) {
            Globals.sharedPreferences = Globals.appContext.getSharedPreferences("memId", 0);
            SharedPreferences.Editor editor = Globals.sharedPreferences.edit();
            editor.putLong("lmemId", memId);
            editor.apply();
            userMemId = memId;
            userMemIdStr = String.valueOf(memId);
        }
    }

    /**
     * 聊天中是否使用消息免打扰
     *
     * @param isDisableChat
     */
    public static void isDisableChat(boolean isDisableChat) {
        // Stores the flag under "isok" in its own preferences file; apply writes to disk in the
        // background.
        SharedPreferences sharedPreferences = Globals.appContext.getSharedPreferences("isDisableChat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isok", isDisableChat);
        editor.apply();
    }

    /***
     * 进入新模块，先loading数据
     */

    public static boolean isFirstEnterMoudle(long ppid) {
        // One boolean per ppid, keyed by the id's decimal text; an id never set reads as false.
        SharedPreferences sharedPreferences = Globals.appContext.getSharedPreferences("isFirstEnterCompanyMoudle", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(ppid + "", false);
    }

    public static void setFisterEnterMoudleStatus(boolean isLoading, long ppid) {

        // Writes the flag read by isFirstEnterMoudle for the same ppid.
        SharedPreferences sharedPreferences = Globals.appContext.getSharedPreferences("isFirstEnterCompanyMoudle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ppid + "", isLoading);
        editor.apply();
    }

    /**
     * First call reads the stored token; while none is stored it returns null and reads again next
     * time.
     */
    public static synchronized String getToken() {
        if (token == null) {
            token = (Globals.appContext.getSharedPreferences("token", 0)).getString("token", null);
        }
        return token;
    }

    /**
     * Updates the cache first, then storage, under the class lock shared with getToken and
     * clearToken.
     */
    public static synchronized void setToken(String token) {
        Common.token = token;
        SharedPreferences sharedPreferences = Globals.appContext.getSharedPreferences("token", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", token);
        editor.apply();
    }

    /**
     * Clears both the cache and the stored entry, so the next getToken returns null.
     */
    public static synchronized void clearToken() {
        Common.token = null;
        SharedPreferences sharedPreferences = Globals.appContext.getSharedPreferences("token", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("token");
        editor.apply();
    }

    public static void setShowGroupMemberNickName(boolean status) {
        SharedPreferences sharedPreferences = Globals.appContext.getSharedPreferences("GroupMemberNickName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("MemberNickName", status);
        editor.apply();
    }

    public static boolean getGroupMemberNickNameStatus() {
        // Defaults to true when the flag was never written.
        SharedPreferences sharedPreferences = Globals.appContext.getSharedPreferences("GroupMemberNickName", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("MemberNickName", true);
    }

    /**
     * Stored in the same "memId" file as the member id, under its own key.
     */
    public static void setMyCom(long ppid) {
        SharedPreferences sharedPreferences = Globals.appContext.getSharedPreferences("memId", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("my_ppid", ppid);
        editor.apply();
    }

    public static void clearMyCom() {
        SharedPreferences sharedPreferences = Globals.appContext.getSharedPreferences("memId", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("my_ppid");
        editor.apply();
    }

    public static long getMyCom() {
        SharedPreferences sharedPreferences = Globals.appContext.getSharedPreferences("memId", 0);
        // Falls back to FIRSTSHOW_PPID when no value was stored or it was cleared.
        return sharedPreferences.getLong("my_ppid", Common.FIRSTSHOW_PPID);
    }

    /**
     * Stores under "bundleParam", the key read by getParcelableExtra and getParcelable.
     */
    public static <T extends Parcelable> Bundle putParcelable(T param) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundleParam", param);
        return bundle;
    }

    /**
     * Lets the caller pick the key, so the reader must use that same key rather than the two
     * readers below.
     */
    public static <T extends BaseVo> Bundle putParcelable(T param, String key) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, param);
        return bundle;
    }


    /**
     * Unchecked cast: the caller's expected type must match what was stored under "bundleParam",
     * or the mismatch surfaces as a ClassCastException where the result is used.
     */
    public static <T> T getParcelableExtra(Activity activity) {
        return (T) activity.getIntent().getParcelableExtra("bundleParam");

    }

    /**
     * Same as getParcelableExtra but takes the intent directly and gives null for a null intent.
     */
    public static <T> T getParcelable(Intent intent) {

        if (intent == null) {
            return null;
        } else {
            return (T) intent.getParcelableExtra("bundleParam");

        }
    }


    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest for positive values, e.g. density 3.0
        // and 10.2dp give 30.6 + 0.5 = 31.1, so 31px.
        return (int) ((float) context.getResources().getDisplayMetrics().density * dpValue + 0.5F);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font scale, so sp conversions follow the system text
        // size while dp ones do not.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static void closeInputMethod(Context context) {
        // Acts only while the input method is active; toggleSoftInput flips the keyboard's current
        // state.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(0, 2);
        }
    }

    public static void hiddenKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must be an Activity; the focused view's window token is needed to hide the
        // keyboard, so nothing happens without a focused view.
        if (imm.isActive() && ((Activity) context).getCurrentFocus() != null && ((Activity) context).getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 2);
        }
    }


    public static Display getScreenSize(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display;
    }


    public static boolean isAppRunningTop(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task.
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);

        boolean isAppRunningForeground = false;
        if (list.size() > 0) {
            ActivityManager.RunningTaskInfo info = list.get(0);
            // Counts as foreground only when both the top and the base activity of that task
            // belong to this app's package.
            if (info.topActivity.getPackageName().equals("com.talrovan.robot") && info.baseActivity.getPackageName().equals("com.talrovan.robot")) {
                isAppRunningForeground = true;

            }
        }
        return isAppRunningForeground;
    }


    /**
     * Builds a chat timestamp from the calendar fields of date against now: same day gives period
     * label plus HH:mm; one or two days back in the same month and year gives the "yesterday" or
     * "day before yesterday" text, a space, then the period and time; any other case gives MM-dd,
     * with a leading year and dash when the year differs.
     */
    public static String getChatTime(Context context, Date date) {

        StringBuilder sb = new StringBuilder();
        Calendar createTime = Calendar.getInstance();
        createTime.setTime(date);
        int cMonth = createTime.get(Calendar.MONTH);
        int cYear = createTime.get(Calendar.YEAR);
        int cDay = createTime.get(Calendar.DATE);
        int cAP = createTime.get(Calendar.AM_PM);
        // HOUR_OF_DAY is 0–23, so the hour is not converted to 12-hour form even though a
        // morning/afternoon label is added.
        int cHour = createTime.get(Calendar.HOUR_OF_DAY);
        int cMinute = createTime.get(Calendar.MINUTE);
        createTime.setTimeInMillis(System.currentTimeMillis());
        int nYear = createTime.get(Calendar.YEAR);
        int nMonth = createTime.get(Calendar.MONTH);
        int nDay = createTime.get(Calendar.DATE);
        if (nYear != cYear) {
            sb.append(cYear);
            sb.append("-");
        }
        // Difference of day-of-month only; e.g. created on the 3rd, today the 7th gives 4, which
        // is over 2, so the MM-dd form is used.
        int dayPadding = nDay - cDay;
        if ((nYear != cYear) || (nMonth != cMonth) || (dayPadding > 2)) {
            if ((cMonth + 1) < 10) {
                sb.append("0");
            }
            sb.append(cMonth + 1);
            sb.append("-");
            if (cDay < 10) {
                sb.append("0");
            }
            sb.append(cDay);
        } else {
            if (dayPadding == 1) {
                sb.append(context.getString(R.string.yesterday));
            } else if (dayPadding == 2) {
                sb.append(context.getString(R.string.day_before_yesterday));
            }
        }
        // The space separates the date or day label from the time; only the same-day case (0) has
        // no label and so no space.
        sb.append(dayPadding == 0 ? "" : " ");
        if (cAP == Calendar.AM) {
            sb.append(context.getString(R.string.morning));
        } else {
            sb.append(context.getString(R.string.afternoon));
        }

        if (cHour < 10) {
            sb.append("0");
        }
        sb.append(cHour);
        sb.append(":");
        if (cMinute < 10) {
            sb.append("0");
        }
        sb.append(cMinute);
        return sb.toString();
    }


    public static String getImageCacheDir(Context context) {
        return StorageUtils.getImageExternal(context);
    }


    /**
     * A random UUID makes name clashes practically impossible; suffix is appended as given, so it
     * must include its dot.
     */
    public static String getUniqueImageName(String suffix) {
        return UUID.randomUUID() + suffix;
    }

    public static String getOutputImageFileType(String path) {
        // Case-insensitive check: any path ending in .gif in any case keeps ".gif", every other
        // path gets ".png".
        return !path.toUpperCase().endsWith(".GIF") ? ".png" : ".gif";
    }


    /**
     * Reads the EXIF orientation tag, 1 (normal) when absent or when the file cannot be read.
     */
    public static int getImageOrientation(String path) {
        int orientation = 1;

        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt("Orientation", 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return orientation;
    }

    public static int[] getImageSize(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int orientation = getImageOrientation(path);
        // EXIF values 6 and 8 mark quarter-turn rotations, so width and height are swapped to give
        // the size as displayed. The whole image is decoded just to read its size, and an
        // undecodable file gives a null bitmap.
        return orientation != 6 && orientation != 8 ? new int[]{bitmap.getWidth(), bitmap.getHeight()} : new int[]{bitmap.getHeight(), bitmap.getWidth()};
    }

    public static String getRecorderName() {
        return UUID.randomUUID() + ".amr";
    }

    public static void alert(Context context, String message) {
        ToastUtils.showToastShort(context, message);
    }

    public static void alert(Context context, int messageRes) {
        ToastUtils.showToastShort(context, messageRes);
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        // Any state other than unknown or absent, such as one needing a PIN, counts as a card
        // being present.
        boolean result = simState != TelephonyManager.SIM_STATE_UNKNOWN && simState != TelephonyManager.SIM_STATE_ABSENT;

        return result;

    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not.
     */
    public static boolean checkTowStrSame(String text1, String text2) {
        return (text1 == text2) || (text1 != null && text1.equals(text2));
    }

    /**
     * Download callbacks; each gets the progress dialog so the receiver decides when to update or
     * dismiss it. downloadFile calls them from its worker Runnable.
     */
    public interface DownloadHandler {
        void publishProgress(MaterialDialog dialog, int progress);

        void downloadSucc(MaterialDialog dialog, File file);

        void downloadFail(MaterialDialog dialog, File file);
    }


    /**
     * Pixel change per font-size step.
     */
    private static final float UNIT_FONTSIZE_DELTA = 4f;//px

    /**
     * 基准为中(m) = 2
     */
    public static float calcFontSizeDeltaPX(int base, int cur) {
        // Steps times 4px, e.g. base 2 and current 4 give +8px, current 0 gives -8px.
        return (cur - base) * UNIT_FONTSIZE_DELTA;
    }

    /**
     * Walks the view tree and adds deltpx to each TextView's current pixel size; calling it twice
     * adds the delta twice.
     */
    public static void overrideFonts(final View view, float deltpx) {
        try {
            // Lists and RecyclerViews are checked before the general ViewGroup case, because they
            // are ViewGroups whose rows are recreated by the adapter, so resizing is left to the
            // adapter.
            if (view instanceof AbsListView) {
                // The adapter must implement FontSizeActivity.AdapterChangeFontSize; any other
                // adapter causes a ClassCastException, which the catch below prints and the walk
                // stops there.
                if (((AbsListView) view).getAdapter() != null) {
                    ((FontSizeActivity.AdapterChangeFontSize) ((AbsListView) view).getAdapter()).fontResize();
                }
            } else if (view instanceof RecyclerView) {
                if (((RecyclerView) view).getAdapter() != null) {
                    ((FontSizeActivity.AdapterChangeFontSize) ((RecyclerView) view).getAdapter()).fontResize();
                }
            } else if (view instanceof DropDownMenu) {
                ((DropDownMenu) view).resizeTextSize(deltpx);
            } else if (view instanceof ViewPager) {
                // ViewPager children are left unchanged
            } else if (view instanceof ViewGroup) {
                // Recursion into every child; any exception thrown lower down ends the rest of
                // this walk.
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child, deltpx);
                }
            } else if (view instanceof TextView) {
                // getTextSize is already in pixels, so the new size is set in COMPLEX_UNIT_PX to
                // avoid a second density scale.
                float curtextsize = ((TextView) view).getTextSize();
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, curtextsize + deltpx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    *  新开activity时调用该方法,设置当前大小
     */
    public static void overrideNewViewFonts(View view) {
        // Step 2 is the baseline size, so nothing is changed unless the user picked another step,
        // e.g. step 3 adds +4px.
        int cursize = SharedPreferenceUtil.getFontSize();
        if (cursize != 2) {
            float delt = calcFontSizeDeltaPX(2, cursize);
            overrideFonts(view, delt);
        }
    }


    /**
     * Masks the four digits that sit just before the last three, e.g. "12345678901" becomes
     * "1234****901"; strings without that pattern and empty or null ones come back unchanged.
     */
    public static String encryptPhoneNum(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            String regex = "([0-9]{4})(?=([0-9]{3}$))";
            return phone.replaceAll(regex, "****");
        } else {
            return phone;
        }
    }

    public static String trimPhoneZonePrefix(String phone) {
        // Removes a leading "+" and the next two digits only, e.g. "+44123" becomes "123"; a null
        // phone throws.
        return phone.replaceAll("^\\+[0-9]{2}", "");
    }

    /**
     * Returns one flag per entry of services, in the same order, true when a running service has
     * that class name.
     */
    public static boolean[] isServicesRunning(Context context, Class<?>[] services) {
        int N;
        int M = N = services.length;
        boolean isRun[] = new boolean[N];
        if (N == 0)
            return isRun;
        final String classNames[] = new String[N];
        for (int i = 0; i < N; i++) {
            classNames[i] = services[i].getName();
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        Iterator iterator = runningServices.iterator();

        while (iterator.hasNext()) {
            ActivityManager.RunningServiceInfo serviceInfo = (ActivityManager.RunningServiceInfo) iterator.next();
            String svname = serviceInfo.service.getClassName();

            // For a non-empty array this starts true and stays true only while every flag seen so
            // far is set.
            boolean all = M != 0;

            for (int i = 0; i < N; i++) {
                //已经确定运行的不用再对比
                if (!isRun[i] && classNames[i].equals(svname)) {
                    isRun[i] = true;
                }
                //未确定 或者确定为false 时需要更新 all
                if (!all || !isRun[i]) {
                    all = false;
                }
            }
            // Stops scanning running services as soon as all requested ones are found.
            if (all) {
                return isRun;
            }
        }

        return isRun;
    }

    //public process name: packagename or packagename:subname
    public static String getProcessName() {
        String processName = null;
        int pid = android.os.Process.myPid();
        try {
            File cmdlineFile = new File("/proc/" + pid + "/cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(cmdlineFile));
            // cmdline ends with NUL bytes, which trim removes since it strips every char up to a
            // space.
            processName = reader.readLine().trim();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return processName;
    }

    /**
     * Treats str as epoch milliseconds; unparsable or null text falls back to 0, so the epoch
     * start is formatted. Uses the default locale and time zone.
     */
    public static String getDateStr(String str, String formatStr) {
        long lcc_time = tryParseLong(str, 0);
        Date date = new Date(lcc_time);
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        String dateString = sdf.format(date);

        return dateString;
    }

    /**
     * 当前时间的毫秒时间戳
     */
    public static long getDateTimestamp() {
        return new Date().getTime();
    }

    public static String getDateStr(Date date, String formatStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        String dateString = sdf.format(date);

        return dateString;
    }

    /**
     * Gives the uppercase first letter of the text's pinyin when it is A–Z, otherwise "#" for
     * empty text, non-letters or any error, so entries can be grouped by index letter.
     */
    public static String getPinYin1stChar(Context context, String line) {
        if (!TextUtils.isEmpty(line)) {
            try {
                PinyinUtils pinyinTools = PinyinUtils.getInstance(context.getApplicationContext());
                String linepinyin = pinyinTools.chineseToPinYinF(line).substring(0, 1).toUpperCase();
                if (linepinyin.matches("[A-Z]")) {
                    return linepinyin;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "#";
    }


    /**
     * Scrolls main so scroll stays above the keyboard. A hidden area over 200px below the visible
     * frame is taken as the keyboard being shown; main scrolls once per showing and returns to 0
     * when it hides.
     */
    public static void addLayoutListener(final View main, final View scroll) {
        main.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        main.getWindowVisibleDisplayFrame(rect);
                        int mainInvisibleHeight = main.getRootView().getHeight()
                                - rect.bottom;
                        if (mainInvisibleHeight > 200) {
                            if (!scrolled) {
                                int[] location = new int[2];
                                scroll.getLocationInWindow(location);
                                // How far the scroll view's bottom reaches below the visible
                                // frame, e.g. top 1100, height 300 and visible bottom 1200 give
                                // 200, so main scrolls by 210 to leave a 10px gap.
                                int srollHeight = (location[1] + scroll.getHeight() - rect.bottom);
                                main.scrollTo(0, srollHeight + 10);
                                scrolled = true;
                            }
                        } else {
                            scrolled = false;
                            main.scrollTo(0, 0);
                        }

                    }

                    // One flag per listener, so several calls with different views do not share
                    // state.
                    boolean scrolled = false;
                });
    }

    /**
     * Reads the framework status_bar_height resource id by reflection and converts it to pixels;
     * gives 0 if any step fails.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
            return statusBarHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * A "state" of 0 means success; a missing or non-numeric "state" throws JSONException.
     */
    public static boolean checkNetSuccess(JSONObject json) throws Exception {
        int state = json.getInt("state");
        return state == 0;
    }

    /**
     * Turns a raw chat field into a short preview label by its prefix, checked in this order; text
     * with no known prefix is returned as is.
     */
    public static String chatMsgTypeContent(String fieldVal) {
        String msgcontent;
        if (fieldVal.startsWith("img=")) {
            msgcontent = "[图片]";
        } else if (fieldVal.startsWith("location=")) {
            msgcontent = "[位置]";
        } else if (fieldVal.startsWith("recordFile=")) {
            msgcontent = "[语音]";
        } else if (fieldVal.startsWith("File=")) {
            msgcontent = "[文件]";
        } else if (fieldVal.startsWith("link=")) {
            msgcontent = "[分享链接]";
        } else if (fieldVal.startsWith("notice=")) {
            msgcontent = "[公告]";
        } else if (fieldVal.startsWith("card=")) {
            msgcontent = "[名片]";
        } else if (fieldVal.startsWith("apv=")) {
            msgcontent = "[审批]";
        } else if (fieldVal.startsWith("shift")) {
            msgcontent = "[班次]";
        } else if (fieldVal.startsWith("Patrol=")) {
            msgcontent = "[巡检]";
        } else if (fieldVal.startsWith("defect=")) {
            msgcontent = "[缺陷]";
        } else if (fieldVal.startsWith("newWarn=")) {
            msgcontent = "[预警消息]";
        } else if (fieldVal.startsWith("workTicket")) {
            msgcontent = "[工票]";
        } else if (fieldVal.startsWith("Trans")) {
            msgcontent = "[转运存]";
        } else {
            msgcontent = fieldVal;
        }
        return msgcontent;
    }

    /**
     * Like chatMsgTypeContent but checks work-related prefixes first, all with "=", and splits
     * transfer messages by their status.
     */
    public static String cloudMsgTypeContent(String fieldVal) {
        String msgcontent;

        if (fieldVal.startsWith("apv=")) {
            msgcontent = "[审批]";
        } else if (fieldVal.startsWith("shift=")) {
            msgcontent = "[班次]";
        } else if (fieldVal.startsWith("Patrol=")) {
            msgcontent = "[巡检]";
        } else if (fieldVal.startsWith("defect=")) {
            msgcontent = "[缺陷]";
        } else if (fieldVal.startsWith("newWarn=")) {
            msgcontent = "[预警消息]";
        } else if (fieldVal.startsWith("workTicket=")) {
            msgcontent = "[工票]";
        } else if (fieldVal.startsWith("Trans=")) {
            // Drops the 6 characters of "Trans=" and parses the rest as JSON; status "3" and "4"
            // get their own labels, any other status the general one.
            ChatTransshipmentVo vo = GsonUtils.fromJson(fieldVal.substring(6), ChatTransshipmentVo.class);
            if (vo.getStatus().equals("3")) {
                msgcontent = "[检定提醒]";
            } else if (vo.getStatus().equals("4")) {
                msgcontent = "[库存提醒]";
            } else {
                msgcontent = "[转运存消息]";
            }
        } else if (fieldVal.startsWith("img=")) {
            msgcontent = "[图片]";
        } else if (fieldVal.startsWith("location=")) {
            msgcontent = "[位置]";
        } else if (fieldVal.startsWith("recordFile=")) {
            msgcontent = "[语音]";
        } else if (fieldVal.startsWith("File=")) {
            msgcontent = "[文件]";
        } else if (fieldVal.startsWith("link=")) {
            msgcontent = "[分享链接]";
        } else if (fieldVal.startsWith("notice=")) {
            msgcontent = "[公告]";
        } else if (fieldVal.startsWith("card=")) {
            msgcontent = "[名片]";
        } else {
            msgcontent = fieldVal;
        }
        return msgcontent;
    }

    /**
     * Gives the RxEvents id, or the object's text for any other event, with null turned into "".
     */
    public static String getEvtId(Object evt) {
        String result = "";
        if (evt instanceof RxEvents) {
            final RxEvents rxEvent = (RxEvents) evt;
            result = rxEvent.getId();
        } else {
            result = evt.toString();
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Null for anything that is not an RxEvents.
     */
    public static RxEvents getEvt(Object evt) {
        if (evt instanceof RxEvents) {
            final RxEvents rxEvent = (RxEvents) evt;
            return rxEvent;
        } else {
            return null;
        }
    }

    /**
     * Any failure, including null or blank text or overflow, gives defaultVal; the parse helpers
     * below follow the same rule.
     */
    public static long tryParseLong(String str, long defaultVal) {
        long v;
        try {
            v = Long.parseLong(str);
        } catch (Exception e) {
            v = defaultVal;
        }
        return v;
    }

    public static double tryParseDouble(String str, double defaultVal) {
        double v;
        try {
            v = Double.parseDouble(str);
        } catch (Exception e) {
            v = defaultVal;
        }
        return v;
    }


    public static int tryParseInt(String str, int defaultVal) {
        int v;
        try {
            v = Integer.parseInt(str);
        } catch (Exception e) {
            v = defaultVal;
        }
        return v;
    }

    /**
     * defaultVal is also a lower bound: "3" with 5 gives 5, "9" with 5 gives 9, and bad text gives
     * 5.
     */
    public static int tryParseIntMin(String str, int defaultVal) {
        int v;
        try {
            v = Math.max(Integer.parseInt(str), defaultVal);
        } catch (Exception e) {
            v = defaultVal;
        }
        return v;
    }

    public static int badgeCount(int count) {
        // Caps at 99; values below 99, including negative ones, pass through unchanged.
        int badge = Math.min(99, count);
        return badge;
    }


    /**
     * Null both when the key is absent and when it maps to null; other values use their toString.
     */
    public static String optString(Map obj,
                                   String key) {
        Object valueObj = obj.get(key);
        if (valueObj != null) {
            return valueObj.toString();
        } else {
            return null;
        }
    }


    /**
     * Applies linkSpan to the first text.length() characters of the label's current text and
     * enables link clicks. text must not be longer than the label's text, or setSpan throws.
     */
    public static TextView createLink(TextView label, String text, ClickableSpan linkSpan) {
        SpannableString spannableString = new SpannableString(label.getText());
        spannableString.setSpan(linkSpan, 0, text == null ? 0 : text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        label.setText(spannableString);
        label.setMovementMethod(LinkMovementMethod.getInstance());

        return label;
    }

    /**
     * Null-safe length, 0 for null.
     */
    public static int length(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * 文件打开
     *
     * @param ctx
     * @param file
     * @return
     */
    public static Uri openFileAsUri(Context ctx, File file) {

        // From API 24 a content URI from FileProvider is returned; the authority is this package
        // plus ".fileProvider", which must match a provider declared for the app or getUriForFile
        // throws. Older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri data = FileProvider.getUriForFile(ctx,
                    ctx.getApplicationContext().getPackageName() + ".fileProvider", file);
            return data;
        }
        return Uri.fromFile(file);
    }

    public static boolean validDBId(Long id) {
        // A null or negative id counts as invalid, so 0 is accepted.
        return id != null && id >= 0;
    }


    public static void openFileWithDefaultApp(Context ctx, File file) {
        // The MIME type comes from the file extension after any query part is cut off; an unknown
        // extension gives a null type.
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        String fileExt = Common.urlFileExt(file.getName());
        String mimeType = myMime.getMimeTypeFromExtension(fileExt);
        newIntent.setDataAndType(Common.openFileAsUri(ctx, file), mimeType);
        // NEW_TASK lets a non-Activity context start the viewer; the read grant lets the other app
        // open the content URI.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            ctx.startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastShort(ctx, "没有能够打开该文件的应用.");
        }
    }

    /**
     * 扩展名
     *
     * @param urlPath
     * @return
     */
    public static String fileExt(String urlPath) {
        // Takes the text after the last dot, cuts it at the first '%' or '/', and lowercases it;
        // e.g. "a/b.PDF%20x" gives "pdf", "dir.v2/file" gives "v2". Null when there is no dot.
        int lastDot = urlPath.lastIndexOf(".");
        if (lastDot == -1) {
            return null;
        }
        String ext = urlPath.substring(lastDot + 1);
        //对于url参数的排除
        if (ext.contains("%")) {
            ext = ext.substring(0, ext.indexOf("%"));
        }
        if (ext.contains("/")) {
            ext = ext.substring(0, ext.indexOf("/"));
        }
        ext = ext.toLowerCase();

        return ext;
    }

    private static String urlFileExt(String url) {
        // Cuts at the last '?' first, so "x/report.Docx?t=1" gives "docx".
        int questPos = url.lastIndexOf("?");
        return Common.fileExt(questPos != -1 ? url.substring(0, questPos) : url);
    }

    public static boolean isVideo(String path) {
        // Case-sensitive: only a lowercase ".mp4" ending counts.
        return path != null && path.endsWith(".mp4");
    }

    public static boolean isImage(String path) {
        // Case-sensitive and needs at least one character before the extension.
        return path != null && path.matches(".+(\\.jpg|\\.png|\\.jpeg|\\.gif)$");
    }


    /**
     * Shared yyyy-MM-dd format used by getTodayDate, getDateFromYearMonthDay and getDateStr(Date).
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String getTodayDate() {

        return dateFormat.format(new Date());
    }

    /**
     * Null when the text does not parse.
     */
    public static Date getDateFromYearMonthDay(String yearMonthDay) {

        try {
            final Date date = dateFormat.parse(yearMonthDay);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getDateStr(Date date) {
        return dateFormat.format(date);
    }

    /**
     * 下载文件
     *
     * @param context
     * @param url
     */
    public static void downloadFile(final Context context, final String url, final File destFile,
                                    final DownloadHandler handler) {

        // The dialog is built and shown on the calling thread before the worker starts; it shows
        // 0–100 with a percent label and can be cancelled by the user.
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.downloading)
                .progress(false, 100, true)
                .cancelable(true)
                .show();

        // The network read and file write run on a worker from ExecutorsUtils; every handler
        // callback below is made from this worker Runnable, not posted back to the calling thread.
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                long totalSize = 0;
                BufferedSink sink = null;
                BufferedSource source = null;

                try {
                    final Request.Builder reqBuilder = new Request.Builder();
                    final Request req = reqBuilder.url(url).build();

                    final Response response = OkHttpUtils2.shareInstance().getClient().newCall(req).execute();
                    // A non-2xx reply closes its body and throws, so it takes the failure path and
                    // the file is deleted.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    final ResponseBody body = response.body();
                    // contentLength is -1 when unknown, in which case no progress is reported.
                    totalSize = body.contentLength();
                    source = body.source();

                    sink = Okio.buffer(Okio.sink(destFile));
                    Buffer sinkBuffer = sink.buffer();
                    long readlen = 0;
                    long current = 0;
                    // Reads up to 8192 bytes straight into the sink's buffer, and emit pushes them
                    // to the file, so the data is not copied into a separate array.
                    while ((readlen = source.read(sinkBuffer, 8192)) != -1) {
                        sink.emit();
                        current += readlen;
                        if (totalSize > 0) {
                            // Percent of bytes so far, e.g. 4096 of 8192 gives 50; multiplying
                            // before dividing keeps it from rounding down to 0.
                            int process = (int) (current * 100 / totalSize);
                            handler.publishProgress(dialog, process);
                        }
                    }
                    sink.flush();

                    success = true;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure removes the partly written file before reporting failure.
                    destFile.delete();
                } finally {
                    try {
                        if (sink != null)
                            sink.close();
                        if (source != null)
                            source.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The result is reported only after both streams are closed.
                if (success) {
                    handler.downloadSucc(dialog, destFile);
                } else {
                    handler.downloadFail(dialog, destFile);
                }
            }

        });

    }


    /**
     * Over 1MB gives megabytes with two decimals, e.g. 1572864 gives "1.50MB"; otherwise whole
     * kilobytes with half-even rounding, e.g. 1536 gives "2KB". Exactly 1MB is not over 1, so it
     * gives "1024KB".
     */
    public static String getFileSizeString(long length) {
        String fileSizeStr = "1";
        double fileSizeKB = length / 1024.0;
        double fileSizeMB = fileSizeKB / 1024.0;
        String format = "";
        if (fileSizeMB > 1) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            fileSizeStr = decimalFormat.format(fileSizeMB);
            format += "MB";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0");
            fileSizeStr = decimalFormat.format(fileSizeKB);
            format += "KB";
        }

        return fileSizeStr + format;
    }


    public static Uri getUriToDrawable(Context context, int drawableId) {

        Uri imageUri = Uri.parse("android.resource://" + context.getResources().getResourcePackageName(drawableId)
                + "/" + context.getResources().getResourceTypeName(drawableId) + "/"
                + context.getResources().getResourceEntryName(drawableId));
        return imageUri;
    }

    public static LocalMedia getVideoLocalMedia(Context context, Uri uri) {

        LocalMedia video = null;

        final String[] projection = new String[]{MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE};

        // Only the file path and size columns are read, and only the first row is used.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {

                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                String ext = fileExt(path);
                final long ctime = System.currentTimeMillis();
                // The display name is generated from the current time plus the file's extension,
                // not taken from the file.
                String name1 = "短视频-" + ctime + "." + ext;

                video = new LocalMedia(0, path, name1, 0, size);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null when the query gave no cursor or no rows.
        return video;
    }


    //根据包名判断应用是否已经安装
    public static boolean isPackageInstalled(Context ctx, String packagename) {
        // A null context, or a package the manager cannot find, counts as not installed.
        if (ctx == null) return false;
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    //华为移动服务是否安装
    public static boolean isHMSInstalled(Context ctx) {
        return isPackageInstalled(ctx, "com.huawei.hwid");
    }

    /**
     * Turns a Parcelable into raw bytes and back through a Parcel; the same creator type must be
     * used to read what was written.
     */
    public static class Parcelables {
        public static byte[] toByteArray(Parcelable parcelable) {
            Parcel parcel = Parcel.obtain();
            // Flags 0, so the object is written as a plain value.
            parcelable.writeToParcel(parcel, 0);
            byte[] bytes = parcel.marshall();
            parcel.recycle();
            return bytes;
        }

        public static <T> T toParcelable(byte[] bytes, Parcelable.Creator<T> creator) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end, so it is reset to 0 or the creator
            // would read nothing.
            parcel.setDataPosition(0);
            T result = creator.createFromParcel(parcel);
            // The Parcel goes back to the pool after reading; result no longer depends on it.
            parcel.recycle();
            return result;
        }
    }

}
