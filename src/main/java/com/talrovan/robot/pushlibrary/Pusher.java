/*
 * Acts as a vendor-neutral push facade: each public method forwards to a protected hook whose
 * default does nothing or returns null. getInstance returns the flavor-specific subclass that
 * BuildConfig builds, which is HWPusher here, so only the hooks that subclass overrides have any
 * effect. Tokens reach callers through TokenListener, tagged with one of the TYPE constants.
 */
package com.talrovan.robot.pushlibrary;

import android.content.Context;

public class Pusher {
    /**
     * Tags passed as tokenType to TokenListener.onToken so callers can tell which service issued a
     * token; HWPusher passes TYPE_HW.
     */
    public static final int TYPE_XG = 0;
    public static final int TYPE_MI = 1;
    public static final int TYPE_HW = 2;
    public static final int TYPE_VIVO = 3;
    public static final int TYPE_OPPO = 4;

    /**
     * Package of the HMS core app; HWPusher uses it to open that app's store page.
     */
    public static final String PACKAGE_NAME_HMS = "com.huawei.hwid";

    public interface TokenListener {
        void onToken(int tokenType, String token);
    }

    /**
     * OldHWTokenService casts this result to HWPusher, which holds only while BuildConfig builds
     * that class.
     */
    public static Pusher getInstance() {
        return BuildConfig.PUSHER;
    }

    public void registerXG(Context context, String uid) {
        _registerXG(context, uid);
    }

    protected void _registerXG(Context context, String uid) {

    }

    public void unsetAccountXG(Context context) {
        _unsetAccountXG(context);
    }

    protected void _unsetAccountXG(Context context) {

    }

    /// 调用此方法初始化VIVO推送
    public void registerVivo(Context context, TokenListener listener, String appId) {
        _registerVivo(context, listener, appId);
    }

    public String getVivoToken(Context context) {
        return _getVivoToken(context);
    }

    protected String _getVivoToken(Context context) {
        return null;
    }

    protected void _registerVivo(Context context, TokenListener listener, String appId) {

    }

    public void registerMI(Context context, TokenListener listener, String token) {
        // Routes to _registerArrMI rather than _registerMI, so a subclass must override
        // _registerArrMI for registration to take effect.
        _registerArrMI(context, listener, token);
    }

    public String getMIToken(Context context) {
        // Routes to _getMIArrToken, not _getMIToken.
        return _getMIArrToken(context);
    }

    protected void _registerMI(Context context, TokenListener listener, String token) {

    }

    protected void _registerArrMI(Context context, TokenListener listener, String token) {

    }

    protected String _getMIToken(Context context) {
        return null;
    }

    protected String _getMIArrToken(Context context) {
        return null;
    }

    /**
     * The default ignores the listener, so onToken never fires unless a subclass overrides this;
     * initHWApi discards the returned value.
     */
    protected Object _initHWApi(Context context, TokenListener listener) {
        return null;
    }

    public void initHWApi(Context context, TokenListener listener) {
        _initHWApi(context, listener);
    }

    protected void _turnOffHW(Context context) {
    }

    public void turnOffHWApi(Context context) {
        _turnOffHW(context);
    }

    protected void _turnOnHW(Context context) {
    }

    public void turnOnHWApi(Context context) {
        _turnOnHW(context);
    }
    protected void _showNeedHMSDialog(final Context context, final Runnable proceeding) {
    }
    public void showNeedHMSDialog(final Context context, final Runnable proceeding) {
        _showNeedHMSDialog(context, proceeding);
    }

    public void setBadgeNum(Context context, int badgeNum, String appPackage, String className) {
        _setBadgeNum(context, badgeNum, appPackage, className);
    }
    protected void _setBadgeNum(Context context, int badgeNum, String appPackage, String className) {
    }
}
