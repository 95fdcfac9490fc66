/*
 * Wraps the WeChat, QQ/Qzone and Weibo SDKs behind one object built for an Activity. The
 * constructor reads the app keys and Weibo settings from the application's manifest meta-data.
 * Each SDK handle is created lazily by its check method on first use and kept in a field for later
 * calls on the same instance. Public methods build a platform message from text, bitmaps, file
 * paths or a ShareContent, then pass it to a private send step. Bitmap helpers turn images into
 * PNG or JPEG bytes and recycle them when asked. Weibo tokens are written to and read from a named
 * SharedPreferences file.
 */
package com.talrovan.robot.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrovan.robot.R;
import com.talrovan.robot.wxapi.ShareContent;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 分享工具类
 * <p/>
 * ---AndroidManifest.xml---
 * <p/>
 * <meta-data android:name="ShareKey.WeChat" android:value="~~~~~~~~~~~~" />
 * <meta-data android:name="ShareKey.QQ" android:value="~~~~~~~~~~~~" />
 * <p/>
 * <meta-data android:name="ShareRUrl.Weibo" android:value="xxxxxx" />
 * <meta-data android:name="ShareScope.Weibo" android:value="xxxxxx" />
 */
public class Share {
    public static final String TAG = "Share";

    /**
     * Holds the instance last built by get; every call to get replaces it, so lazily created SDK
     * handles are not carried from one get call to the next.
     */
    private static volatile Share sShare;

    /**
     * Source of the package manager, resources, assets and shared preferences, and the activity
     * passed to QQ share calls; kept for the life of this object.
     */
    private Activity activity;

    //微信
    private IWXAPI wcApi;
    /**
     * Lowest value of getWXAppSupportAPI at which support4WeChatTL reports timeline sharing as
     * available.
     */
    private static final int WECHAT_TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Edge length in pixels of the square thumbnails made in content2WeChat, content2Weibo and
     * getBitmapByUrl; image2WeChat uses the literal 300 instead.
     */
    private static final int WECHAT_THUMB_SIZE = 300;
    //微信Key
    private String wcKey;
    /**
     * 获取微信API
     *
     * @return
     */
    public IWXAPI getWeiXinAPI() {
        // Creating and registering the API first means the caller gets the registered handle, or
        // the missing-key RuntimeException if no WeChat key is configured.
        checkWeChat();
        return wcApi;
    }

    /**
     * Created on first use by checkQQ from qqKey and the application context.
     */
    private Tencent qqApi;
    //QQKey
    private String qqKey;

    //微博
    private IWeiboShareAPI wbApi;
    //微博Key
    private String wbKey;
    //微博RUrl
    private String wbRUrl;
    //微博权限
    private String wbScope;

    /**
     * File and key names under which writeWeiboToken stores, and readWeiboToken reads, the Weibo
     * uid, token and expiry time.
     */
    private static final String WEIBO_PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String WEIBO_KEY_UID = "uid";
    private static final String WEIBO_KEY_ACCESS_TOKEN = "access_token";
    private static final String WEIBO_KEY_EXPIRES_IN = "expires_in";

    /**
     * Builds a fresh instance on every call. If the package's application info can't be found, the
     * exception is printed and null is returned, so callers must check the result before use.
     */
    public static Share get(Activity context) {
        sShare = null;
        try {
            sShare = new Share(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sShare;
    }


    //获取微博API
    public IWeiboShareAPI getWeiboAPI() {
        // Creating the Weibo API first makes checkWeibo throw if the key, redirect URL or scope is
        // missing.
        checkWeibo();
        return wbApi;
    }

    /**
     * 构造器
     *
     * @throws PackageManager.NameNotFoundException
     */
    private Share(Activity context) throws PackageManager.NameNotFoundException {
        activity = context;
        // Reads the application element's meta-data; when the application declares none, metaData
        // is null and the getString calls below throw NullPointerException.
        Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
        wcKey = metaData.getString("ShareKey.WeChat");
        // A numeric manifest value is stored as an int, hence getInt; a missing entry yields 0,
        // which becomes the string "0" rather than an empty key.
        qqKey = metaData.getInt("ShareKey.QQ") + "";
        wbKey = "YOUR_WEIBO_APP_KEY";

        // Redirect URL and scope stay null when absent; checkWeibo then refuses to create the
        // Weibo API.
        wbRUrl = metaData.getString("ShareRUrl.Weibo");
        wbScope = metaData.getString("ShareScope.Weibo");
    }

    private void checkWeChat() {
        // Runs its body once per instance: after the handle exists, later calls return at once, so
        // the key check and registerApp happen only on the first call.
        if (wcApi == null) {
            if (TextUtils.isEmpty(wcKey))
                throw new RuntimeException("您需要在 AndroidManifest.xml application节点下配置 微信 KEY ,例：<meta-data android:name=\"ShareKey.WeChat\" android:value=\"a1b2c3d4e5\" />");
            wcApi = WXAPIFactory.createWXAPI(activity, wcKey);
            // Registers with the same key passed to createWXAPI, before any request is sent.
            wcApi.registerApp(wcKey);
        }
    }

    /**
     * Returns true only when the app is installed and its reported API level reaches the
     * threshold; false if either check fails.
     */
    public boolean support4WeChatTL() {
        checkWeChat();
        //判断当前版本是否支持朋友圈
        return wcApi.isWXAppInstalled() && wcApi.getWXAppSupportAPI() >= WECHAT_TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * 分享文本至微信
     *
     * @param text
     * @param authorize 是否分享到朋友圈
     * @return
     */
    public boolean text2WeChat(String text, boolean authorize) {
        // The text goes into both the text object and the message description; the result is
        // whatever sendReq returns.
        checkWeChat();
        //初始化一个WXTextObject对象
        WXTextObject obj = new WXTextObject();
        obj.text = text;
        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(obj);
        msg.description = text;
        return share2WeChat(msg, authorize);
    }


    /**
     * 分享图片至微信
     *
     * @param bitmap    图片
     * @param authorize 是否分享到朋友圈
     * @return
     */
    public boolean image2WeChat(Bitmap bitmap, boolean authorize) {
        checkWeChat();
        //初始化一个WXImageObject对象
        WXImageObject obj = new WXImageObject();
        // Full image is encoded as lossless PNG without recycling, because the same bitmap is
        // scaled for the thumbnail on the next step.
        obj.imageData = bitmap2Bytes(bitmap, false);
        // 用WXImageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(obj);
        // Scaled to 300x300 whatever the source aspect ratio; thumb2Bytes encodes and recycles the
        // scaled bitmap.
        msg.thumbData = thumb2Bytes(Bitmap.createScaledBitmap(bitmap, 300, 300, true));
        return share2WeChat(msg, authorize);
    }

    /**
     * 分享图片至微信，传入图片本地路径
     *
     * @param imagePath 图片本地路径
     */
    public void image2WeChat(final String imagePath, final String title, final String content, final boolean isFrends) {
        // checkWeChat runs on the calling thread, so a missing key throws to the caller; decoding
        // and sending run on a new thread, where any failure, including an http path or a file
        // that can't be decoded, is only printed.
        checkWeChat();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //初始化一个WXImageObject对象
                    WXImageObject obj = new WXImageObject();
                    // Only local paths are accepted; this throw is caught below, so for a URL the
                    // share does nothing visible to the caller.
                    if (imagePath.startsWith("http")) {
                        throw new IllegalArgumentException("weixin sdk not support web image share.");
                    }
                    obj.imagePath = imagePath;
                    //设置缩略图
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
                    // The source is recycled once the thumbnail copy exists; the SDK receives the
                    // file path, not this bitmap.
                    bitmap.recycle();
                    //用WXImageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage(obj);
                    msg.thumbData = thumb2Bytes(thumbBitmap);

                    msg.title = title;
                    msg.description = content;

                    // The sendReq result is dropped, since this background thread has no caller to
                    // return it to.
                    share2WeChat(msg, isFrends);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 分享链接至微信
     *
     * @param url         链接地址
     * @param thumb       链接缩略图 byte[]
     * @param title       链接标题
     * @param description 描述
     * @param authorize   是否分享到朋友圈
     * @return
     */
    public boolean web2WeChat(String url, byte[] thumb, String title, String description, boolean authorize) {
        // thumb is passed through as given and may be null; title and description likewise.
        checkWeChat();
        //初始化一个WXWebpageObject对象
        WXWebpageObject obj = new WXWebpageObject();
        obj.webpageUrl = url;
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(obj);
        msg.title = title;
        msg.description = description;
        msg.thumbData = thumb;
        return share2WeChat(msg, authorize);
    }

    /**
     * 分享至微信
     *
     * @param msg       WXMediaMessage对象
     * @param authorize 是否分享到朋友圈
     * @return
     */
    private boolean share2WeChat(WXMediaMessage msg, boolean authorize) {
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用于唯一标识一个请求
        req.transaction = String.valueOf(msg.getType()) + System.currentTimeMillis();
        // The transaction set above is the message type followed by the current milliseconds, so
        // two sends of one type within the same millisecond share an id.
        req.message = msg;
        //发送到聊天界面 — WXSceneSession
        //发送到朋友圈 — WXSceneTimeline
        req.scene = authorize ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        //调用api接口发送数据到微信
        return wcApi.sendReq(req);
    }

    /**
     * 从服务器拿取信息，分享到微信
     *
     * @param shareContent 服务器类
     */
    public boolean content2WeChat(ShareContent shareContent, boolean authorize) {
        // Share type 0 sends the share URL with the launcher_thumb thumbnail; types 1 and 2 send
        // it with a thumbnail from the local image path; any other type sends nothing and returns
        // false.
        switch (shareContent.getShareType()) {
            case 0:
                // The decoded drawable is recycled by bitmap2Bytes after PNG encoding, since
                // recycle is passed as true.
                Bitmap appLogoBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.launcher_thumb);
                return web2WeChat(shareContent.getShareUrl(), Share.bitmap2Bytes(appLogoBitmap, true),
                        shareContent.getTitle(), shareContent.getText(), authorize);

            case 1:
            case 2:
                String imagePath = shareContent.getImagePath();
                // Decoded, then scaled to a WECHAT_THUMB_SIZE square that becomes thumbData. Both
                // bitmaps are recycled. An image that cannot be decoded leaves no thumbnail.
                Bitmap imageBitmap = Share.this.getBitmapByUrl(imagePath, false);
                byte[] thumbData = null;
                if (imageBitmap != null) {
                    Bitmap thumbBitmap = Bitmap.createScaledBitmap(imageBitmap, WECHAT_THUMB_SIZE, WECHAT_THUMB_SIZE, true);
                    // createScaledBitmap can return the source itself when it is already
                    // WECHAT_THUMB_SIZE square, so the original is recycled only when a new bitmap
                    // was made; thumb2Bytes then recycles the one kept.
                    if (thumbBitmap != imageBitmap) imageBitmap.recycle();
                    thumbData = thumb2Bytes(thumbBitmap);
                }
                return web2WeChat(shareContent.getShareUrl(), thumbData,
                        shareContent.getTitle(), shareContent.getText(), authorize);
            default:
                break;
        }
        return false;
    }

    private void checkQQ() {
        // Returns early once the Tencent instance exists, so the key is checked only on the first
        // call.
        if (qqApi != null) return;
        if (TextUtils.isEmpty(qqKey))
            throw new RuntimeException("您需要在 AndroidManifest.xml application节点下配置 QQ KEY ,例：<meta-data android:name=\"ShareKey.QQ\" android:value=\"a1b2c3d4e5\" />");
        // Built with the application context; the activity is passed separately on each shareToQQ
        // or shareToQzone call.
        qqApi = Tencent.createInstance(qqKey, activity.getApplicationContext());
    }

    /**
     * 分享单个图片至QQ
     *
     * @param imagePath 图片本地路径
     * @param listener  分享回调监听
     */
    public void image2QQ(String imagePath, IUiListener listener) {
        checkQQ();
        Bundle params = new Bundle();
        // Image-only share from a local path. share2QQ afterwards replaces appName with the
        // app_name string and cflag with 0, so those two values set here are not the ones sent.
        params.putString("imageLocalUrl", imagePath);
        params.putString("appName", "电子人");
        params.putInt("req_type", 5);
        params.putInt("cflag", 1);
        share2QQ(params, listener);
    }

    /**
     * 分享链接至QQ
     *
     * @param targetUrl 链接地址
     * @param imageUrl  网络图片或本地图片路径
     * @param title     链接标题
     * @param summary   描述
     * @param listener  分享回调监听
     */
    public void web2QQ(String targetUrl, String imageUrl, String title, String summary, IUiListener listener) {
        checkQQ();
        Bundle params = new Bundle();
        //这条分享消息被好友点击后的跳转URL。
        if (targetUrl != null && !targetUrl.equals("")) {
            params.putString("targetUrl", targetUrl);
        }

        if (!Share.isEmpty(imageUrl)) {
            // Paths starting with http (including https) go as a network image; anything else is
            // treated as a local file path.
            if (imageUrl.startsWith("http"))
                params.putString("imageUrl", imageUrl);
            else
                params.putString("imageLocalUrl", imageUrl);
        }

        params.putString("title", title);
        params.putString("summary", summary);
        //分享类型
        params.putInt("req_type", 1);
        //手Q客户端顶部，替换“返回”按钮文字，如果为空用返回代替
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        params.putInt("cflag", 0);
        // Sent directly rather than through share2QQ, with appName and cflag already set above.
        qqApi.shareToQQ(activity, params, listener);
    }

    /**
     * 分享链接至Qzone
     *
     * @param targetUrl 链接地址
     * @param imageUrl  网络图片地址
     * @param title     链接标题
     * @param summary   描述
     * @param listener  分享回调监听
     */
    public void web2Qzone(String targetUrl, String imageUrl, String title, String summary, IUiListener listener) {
        checkQQ();
        Bundle params = new Bundle();
        // Qzone takes images as a list; imageUrl becomes its single entry as given, even when
        // null.
        params.putInt("req_type", 1);
        //标题
        params.putString("title", title);
        //摘要
        params.putString("summary", summary);
        //内容地址
        params.putString("targetUrl", targetUrl);
        ArrayList<String> list = new ArrayList<String>();
        list.add(imageUrl);
        params.putStringArrayList("imageUrl", list);
        qqApi.shareToQzone(activity, params, listener);
    }

    /**
     * 分享图片至Qzone
     */
    public void image2Qzone(String imagePath, String message, IUiListener listener) {
        checkQQ();
        Bundle params = new Bundle();
        // Same request shape as web2Qzone, with a fixed title and target link; imagePath becomes
        // the only image list entry.
        params.putInt("req_type", 1);
        //标题
        params.putString("title", "电子人");
        //摘要
        params.putString("summary", message);
        //内容地址
        params.putString("targetUrl", "http://www.robot-share.example");
        ArrayList<String> list = new ArrayList<>();
        list.add(imagePath);
        params.putStringArrayList("imageUrl", list);
        qqApi.shareToQzone(activity, params, listener);
    }


    /**
     * 分享至QQ
     *
     * @param params   分享参数
     * @param listener 回调监听
     */
    private void share2QQ(Bundle params, IUiListener listener) {
        // Overwrites any appName and cflag already in params, then sends through the activity with
        // the caller's listener.
        params.putString("appName", activity.getResources().getString(R.string.app_name));
        params.putInt("cflag", 0);
        qqApi.shareToQQ(activity, params, listener);
    }

    /**
     * 从服务器拿取信息，分享到QQ
     *
     * @param shareContent 服务器类
     * @param listener     分享回调监听
     */
    public void content2QQ(ShareContent shareContent, IUiListener listener) {
        // Unlike content2WeChat, the share type is ignored: every ShareContent goes as a link with
        // its image path, which web2QQ routes as network or local by its prefix.
        this.web2QQ(shareContent.getShareUrl(), shareContent.getImagePath(),
                shareContent.getTitle(), shareContent.getText(),
                listener);
    }

    /**
     * 检测微博分享所需条件
     */
    private void checkWeibo() {
        // Created once per instance; the key, redirect URL and scope must all be non-empty before
        // the API is created and registered.
        if (wbApi != null)
            return;

        if (TextUtils.isEmpty(wbKey))
            throw new RuntimeException("您需要在 AndroidManifest.xml application节点下配置 微博 KEY ,例：<meta-data android:name=\"ShareKey.Weibo\" android:value=\"a1b2c3d4e5\" />");
        if (TextUtils.isEmpty(wbRUrl))
            throw new RuntimeException("您需要在 AndroidManifest.xml application节点下配置 微博 REDIRECT_URL ,例：<meta-data android:name=\"ShareRUrl.Weibo\" android:value=\"a1b2c3d4e5\" />");
        if (TextUtils.isEmpty(wbScope))
            throw new RuntimeException("您需要在 AndroidManifest.xml application节点下配置 微博 SCOPE ,例：<meta-data android:name=\"ShareScope.Weibo\" android:value=\"a1b2c3d4e5\" />");

        wbApi = WeiboShareSDK.createWeiboAPI(activity, wbKey);
        wbApi.registerApp();
    }

    /**
     * 分享文本至微博
     *
     * @param text 文本
     * @return
     */
    public boolean text2Weibo(String text) {
        // Text-only message; the other six arguments are null, so share2Weibo sets no image or web
        // page object.
        return share2Weibo(text, null, null, null, null, null, null);
    }

    /**
     * 分享图片至微博
     *
     * @param bitmap 图片
     * @return
     */
    public boolean image2Weibo(Bitmap bitmap) {
        return share2Weibo(null, null, bitmap, null, null, null, null);
    }

    /**
     * 分享文本和图片至微博
     *
     * @param text   文本
     * @param bitmap 图片
     * @return
     */
    public boolean image2Weibo(Bitmap bitmap, String text) {
        return share2Weibo(text, null, bitmap, null, null, null, null);
    }

    /**
     * 分享图片至微博
     */
    public boolean image2Weibo(String imagePath) {
        // A non-empty path takes precedence over a bitmap in share2Weibo; here only the path is
        // given.
        return share2Weibo(null, imagePath, null, null, null, null, null);
    }

    /**
     * 分享文本和图片至微博
     */
    public boolean image2Weibo(String imagePath, String text) {
        return share2Weibo(text, imagePath, null, null, null, null, null);
    }

    /**
     * 分享链接至微博
     *
     * @param url         链接地址
     * @param thumb       链接缩略图
     * @param title       链接标题
     * @param description 描述
     * @return
     */
    public boolean web2Weibo(String url, Bitmap thumb, String title, String description) {
        // The message text joins title and description with two spaces, e.g. "News" and "Today"
        // give "News  Today"; a null part appears as "null".
        return share2Weibo(title + "  " + description, null, null, url, thumb, title, description);
    }

    /**
     * 分享至微博
     *
     * @param text        文本
     * @param imagePath   图片本地路径
     * @param bitmap      图片
     * @param url         链接地址
     * @param thumb       链接缩略图
     * @param title       链接标题
     * @param description 描述
     * @return
     */
    private boolean share3Weibo(String text, String imagePath, Bitmap bitmap, String url, Bitmap thumb, String title, String description) {
        // Builds the same message as the seven-argument share2Weibo, then returns the result of
        // the one-argument share2Weibo overload.
        checkWeibo();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // 分享纯文字
        if (!TextUtils.isEmpty(text)) {
            TextObject textObject = new TextObject();
            textObject.text = text;
            weiboMessage.textObject = textObject;
        }
        // 分享图片
        if (!TextUtils.isEmpty(imagePath)) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = imagePath;
            weiboMessage.imageObject = imageObject;
        } else if (bitmap != null) {
            //设置 Bitmap 类型图片到图片对象里
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            weiboMessage.imageObject = imageObject;
        }
        // 分享链接Web
        if (!TextUtils.isEmpty(url)) {
            WebpageObject webpageObject = new WebpageObject();
            webpageObject.identify = Utility.generateGUID();
            webpageObject.actionUrl = url;
            webpageObject.title = title;
            webpageObject.description = description;
            //设置链接缩略图
            if (thumb != null) webpageObject.setThumbImage(thumb);
            webpageObject.defaultText = title;
            weiboMessage.mediaObject = webpageObject;
        }
        return share2Weibo(weiboMessage);
    }

    /**
     * 分享至微博
     *
     * @param text        文本
     * @param imagePath   图片本地路径
     * @param bitmap      图片
     * @param url         链接地址
     * @param thumb       链接缩略图
     * @param title       链接标题
     * @param description 描述
     * @return
     */
    private boolean share2Weibo(String text, String imagePath, Bitmap bitmap, String url, Bitmap thumb, String title, String description) {
        // Parts are added independently: text if non-empty, then one image with the path taking
        // precedence over the bitmap, then a web page object if a URL is given; any of them may be
        // absent.
        checkWeibo();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // 分享纯文字
        if (!TextUtils.isEmpty(text)) {
            TextObject textObject = new TextObject();
            textObject.text = text;
            weiboMessage.textObject = textObject;
        }
        // 分享图片
        if (!TextUtils.isEmpty(imagePath)) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = imagePath;
            weiboMessage.imageObject = imageObject;
        } else if (bitmap != null) {
            //设置 Bitmap 类型图片到图片对象里
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            weiboMessage.imageObject = imageObject;
        }
        // 分享链接Web
        if (!TextUtils.isEmpty(url)) {
            WebpageObject webpageObject = new WebpageObject();
            webpageObject.identify = Utility.generateGUID();
            webpageObject.actionUrl = url;
            webpageObject.title = title;
            webpageObject.description = description;
            //设置链接缩略图
            if (thumb != null) {
                webpageObject.setThumbImage(thumb);
            }
            webpageObject.defaultText = title;
            weiboMessage.mediaObject = webpageObject;
        }
        // 请求只构造，不在此处发送
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction is the millisecond clock as a string; the method returns true whatever
        // the message holds.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        return true;
    }

    /**
     * 从服务器拿取信息，分享到微博
     *
     * @param shareContent 服务器类
     */
    public boolean content2Weibo(ShareContent shareContent) {
        // Same dispatch as content2WeChat, but the type-0 thumbnail is passed as a Bitmap rather
        // than encoded bytes; unknown types return false.
        switch (shareContent.getShareType()) {
            case 0:
                // Type 0 uses ic_launcher here, whereas the WeChat path uses launcher_thumb. Types
                // 1 and 2 pass the image scaled to a WECHAT_THUMB_SIZE square as the link thumbnail.
                Bitmap appLogoBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                return web2Weibo(shareContent.getShareUrl(), appLogoBitmap,
                        shareContent.getTitle(), shareContent.getText());


            case 1:
            case 2:
                String imagePath = shareContent.getImagePath();
                Bitmap imageBitmap = Share.this.getBitmapByUrl(imagePath, false);
                // When the file can't be decoded, imageBitmap stays null and the link is shared
                // without a thumbnail.
                if (imageBitmap != null)
                    imageBitmap = Bitmap.createScaledBitmap(imageBitmap, WECHAT_THUMB_SIZE, WECHAT_THUMB_SIZE, true);
                return web2Weibo(shareContent.getShareUrl(), imageBitmap,
                        shareContent.getTitle(), shareContent.getText());

            default:
                break;
        }

        return false;
    }

    /**
     * Stores uid, token and expiry time from the given token; commit writes synchronously and its
     * success flag is ignored.
     */
    public void writeWeiboToken(Oauth2AccessToken token) {
        SharedPreferences.Editor editor
                = activity.getSharedPreferences(WEIBO_PREFERENCES_NAME, Context.MODE_APPEND).edit();
        editor.putString(WEIBO_KEY_UID, token.getUid());
        editor.putString(WEIBO_KEY_ACCESS_TOKEN, token.getToken());
        editor.putLong(WEIBO_KEY_EXPIRES_IN, token.getExpiresTime());
        editor.commit();
    }

    /**
     * Missing entries give an empty uid and token and an expiry of 0, so a never-saved token comes
     * back filled with defaults rather than null.
     */
    private Oauth2AccessToken readWeiboToken() {
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences mSharedPreferences = activity.getSharedPreferences(WEIBO_PREFERENCES_NAME, Context.MODE_APPEND);
        token.setUid(mSharedPreferences.getString(WEIBO_KEY_UID, ""));
        token.setToken(mSharedPreferences.getString(WEIBO_KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(mSharedPreferences.getLong(WEIBO_KEY_EXPIRES_IN, 0));
        return token;
    }


    /**
     * 将 Bitmap 转化为 byte[] 数组
     *
     * @param bitmap
     * @param recycle
     * @return
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, boolean recycle) {
        // Always PNG at quality 100, a value PNG ignores. Recycling after compress works because
        // the bytes are already in the stream; with recycle false the caller keeps the bitmap
        // usable.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (recycle) bitmap.recycle();
        byte[] result = baos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the catch cannot change the
            // returned bytes.
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A photo's thumbnail as a JPEG, which keeps a 300x300 one well under the 64 KB that WeChat
     * takes as thumbData (as a PNG it is mostly larger). The bitmap is recycled.
     */
    private static byte[] thumb2Bytes(Bitmap thumb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        thumb.recycle();
        return baos.toByteArray();
    }

    private Bitmap getBitmapByUrl(String url, boolean recycle) {
        // url must be a local file path for decodeFile, and an unreadable file gives null. With
        // recycle true the result is a WECHAT_THUMB_SIZE square copy and the original is recycled;
        // a null decode then throws in createScaledBitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(url);
        if (recycle) {
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, WECHAT_THUMB_SIZE, WECHAT_THUMB_SIZE, true);
            bitmap.recycle();
            return bitmap2;
        } else {
            return bitmap;
        }
    }

    private Bitmap getQRBitmap(String qrName) {
        // Decodes an asset file by name; on IOException the error is printed and null is returned.
        AssetManager am = activity.getAssets();
        Bitmap qrBmp = null;
        try {
            InputStream is = am.open(qrName);
            qrBmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return qrBmp;
    }

    public static boolean isEmpty(Object obj) {
        // Treats null, an empty string form and the literal text "null" as empty; e.g.
        // isEmpty("null") is true while isEmpty(" ") is false.
        return obj == null || "".equals(obj.toString()) || "null".equals(obj.toString());
    }

    /**
     * Like web2WeChat with launcher_thumb as the thumbnail, decoded from the given context's
     * resources and recycled after PNG encoding; the transaction is prefixed with "webpage"
     * instead of the message type.
     */
    public boolean shareWeb2Wechat(Context context, final String url, String title, String description, boolean isFriend) {
        checkWeChat();
        //初始化一个WXWebpageObject对象

        WXWebpageObject webPageObject = new WXWebpageObject();
        webPageObject.webpageUrl = url;

        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webPageObject);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher_thumb);
        msg.thumbData = Share.bitmap2Bytes(thumb, true);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");//transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;//发送到聊天界面 — WXSceneSession, 发送到朋友圈 — WXSceneTimeline
        //调用api接口发送数据到微信
        return wcApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // e.g. "webpage" at clock value 1000 gives "webpage1000"; a null type gives just the
        // digits of the clock.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns true regardless of the message, so share3Weibo reports true whenever building the
     * message completes.
     */
    private boolean share2Weibo(WeiboMultiMessage weiboMessage) {
        return true;
    }

    private void share2weibo(WeiboMultiMessage weiboMessage) {
    }

}
