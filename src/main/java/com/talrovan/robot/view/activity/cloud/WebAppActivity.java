package com.talrovan.robot.view.activity.cloud;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.king.signature.GridPaintActivity;
import android.king.signature.config.PenConfig;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.services.core.LatLonPoint;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.talrovan.robot.R;
import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.common.constant.NetApi;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.LocationUtil;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.StorageUtils;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.view.activity.MainActivity;
import com.talrovan.robot.view.activity.PermissionsActivity;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.me.AboutRobotActivity;
import com.talrovan.robot.view.activity.me.SelectLanguageActivity;
import com.talrovan.robot.view.component.WebAppHeaderComponent;
import com.talrovan.robot.view.component.WebViewComponent;
import com.talrovan.robot.vo.ChatMenuVo;
import com.talrovan.robot.vo.ResultModel;
import com.talrovan.robot.wxapi.WXEntryActivity;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 描述：动态页面
 */
public class WebAppActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, Common.DownloadHandler {

    /**
     * Request code for the share screen; onActivityResult reloads the page when that screen
     * returns WXEntryActivity.RESULT_REFRESH.
     */
    private static final int REQUEST_SHARE = 935;
    private LocationUtil locationUtil;
    private WebViewComponent webView;
    private PaxWebChromeClient chromeClient;
    private ProgressBar progressBar;
    private SwipeRefreshLayout pullRefresh;
    private BottomSheetLayout bottomSheet;
    private View bottomSheetContent;
    private ChatMenuVo chatMenuVo;
    private String authCode;
    private String ppId;
    /**
     * Home page of the web app, from the 'type' extra or the menu value; besides the cloud domain,
     * it is the only site whose pages the bridges answer.
     */
    private String homeUrl;
    /**
     * First page to load; equal to homeUrl when launched from a ChatMenuVo.
     */
    private String startUrl;
    /**
     * homeUrl and startUrl with query, fragment and one trailing slash removed, computed once in
     * init; isHomePage and isSamePage compare against these.
     */
    private String homeUrlPattern;
    private String startUrlPattern;
    /** The page shown now, as it started loading; the bridges read it on their own thread. */
    private volatile String pageUrl;
    /**
     * Cached language code, filled lazily by getLanguageLocale.
     */
    private String languageLocale;
    /**
     * Set by backToHome so onPageFinished clears history once the home page is current.
     */
    private boolean needClearHistory = false;
    /**
     * True on Android N (API 24) and later; then links to other pages and the home button open new
     * activities instead of loading in place.
     */
    private boolean newApi = false;
    /**
     * Set only after a page asks for NFC and dispatch is enabled; until then tag IDs are not
     * forwarded and onResume leaves dispatch off.
     */
    private boolean newNfc = false;

    private WebAppHeaderComponent webappHeader;

    private NfcAdapter mNfcAdapter;
    /**
     * Handed to foreground dispatch; its SINGLE_TOP flag brings tag intents back to this running
     * instance through onNewIntent.
     */
    private PendingIntent pi;

    /**
     * pi × 3000 / 180, the factor inside the sine and cosine correction terms of toBaidu.
     */
    private static final double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
    private final String DZR_PROTOCAL = "dzr";

    /**
     * Request codes for the QR scanner and the signature pad, matched in onActivityResult.
     */
    private final int RC_SCANQR1 = 101;
    private final int RC_SIGN1 = 100;

    /**
     * The home URL travels in the 'type' extra and the start URL in 'content'; init finishes the
     * new activity if any of the four strings is empty.
     */
    public static void start(Context context, String token, String ppId, String type, String contentUrl) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("ppId", ppId);
        intent.putExtra("type", type);
        intent.putExtra("content", contentUrl);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        newApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        setContentView(R.layout.activity_webapp);
        super.init();
        // A ChatMenuVo launch takes ppId and the menu value as both home and start URL and leaves
        // authCode null for startLoadApp to fill.
        chatMenuVo = (ChatMenuVo) Common.getParcelableExtra(this);
        if (chatMenuVo == null) {
            authCode = getIntent().getStringExtra("token");
            ppId = getIntent().getStringExtra("ppId");
            homeUrl = getIntent().getStringExtra("type");
            startUrl = getIntent().getStringExtra("content");
            // Without all four values there is no page or authorisation to work with, so the
            // activity closes before any view is set up.
            if (TextUtils.isEmpty(authCode)
                    || TextUtils.isEmpty(ppId)
                    || TextUtils.isEmpty(homeUrl)
                    || TextUtils.isEmpty(startUrl)) {
                finish();
                return;
            }
        } else {
            ppId = String.valueOf(chatMenuVo.getPpId());
            homeUrl = chatMenuVo.getMenuValue();
            startUrl = homeUrl;
        }
        // The patterns must exist before the WebViewClient sees any link, so they are computed
        // before initWebView.
        homeUrlPattern = urlPattern(homeUrl);
        startUrlPattern = urlPattern(startUrl);
        initWebAppHeader();
        initWebView();
        initPullRefresh();
        initBottomSheet();
        initNFC();
        // The first load waits until the main queue is idle, after the pending startup work;
        // returning false removes the handler so it runs once. Both API branches choose alike: a
        // menu launch goes through startLoadApp, a launch from start() loads startUrl with
        // generateUrl's parameters.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (newApi) {
                    if (chatMenuVo != null) {
                        startLoadApp();
                    } else {
                        webView.loadUrl(generateUrl(startUrl));
                    }
                } else if (chatMenuVo != null) {
                    startLoadApp();
                } else {
                    webView.loadUrl(generateUrl(startUrl));
                }
                return false;
            }
        });
    }

    private void initNFC() {
        newNfc = false;
        // getDefaultAdapter returns null on devices without NFC; onResume, onPause and onOpenNFC
        // check for that.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        pi = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only tag intents from foreground dispatch are handled; other new intents are ignored.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            processIntent(intent);
        }
    }
    private void processIntent(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // The ID reaches the page only after onOpenNFC has set newNfc; its hex text holds only 0-9
        // and A-F, so the single quotes make a plain JS string literal.
        byte[] myID = tag.getId();
        String TagId = ByteArrayToHexString(myID);
        if(newNfc) {
            invokeJsFunction("getNfcResult(%s);", "'" + TagId + "'");
            Toast.makeText(this, TagId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each byte is masked with 0xff to undo sign extension, then split into high and low nibbles;
     * e.g. byte -95 becomes 161 (0xA1), nibbles 10 and 1, giving "A1", so {0x04, 0xA1} yields
     * "04A1". Empty input returns an empty string.
     */
    private String ByteArrayToHexString(byte[] inarray) {
        String out = "";
        int i, j, in;
        String hex[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9","A", "B", "C", "D", "E", "F"};
        for (j = 0; j < inarray.length; ++j) {
            in = (int) inarray[j] & 0xff;
            i = (in >> 4) & 0x0f;
            out += hex[i];
            i = in & 0x0f;
            out += hex[i];
        }
        return out;
    }

    private void initWebAppHeader() {
        webappHeader = (WebAppHeaderComponent) findViewById(R.id.webapp_header_component);
        webappHeader.setButtonOnClickListener(this);
    }

    /**
     * Bridge methods run on the WebView's JavaScript thread, not the main thread; each one acts
     * only after fromAppSite accepts the current page.
     */
    @JavascriptInterface
    public void SendDataFromHtml(){
        if (fromAppSite()) onOpenNFC();
    }

    @JavascriptInterface
    public void SendDataFromLocationHtml(){
        if (fromAppSite()) openLocation();
    }

    @JavascriptInterface
    public void SendDataFromScanHtml(){
        if (fromAppSite()) gotoScan();
    }

    @JavascriptInterface
    public void SendDataFromSignatureHtml(){
        if (fromAppSite()) gotoSignature();
    }

    /**
     * The page passes the number to dial; callForHtml hands it to the base class call flow.
     */
    @JavascriptInterface
    public void SendDataFromCallHtml(final String number){
        if (fromAppSite()) callForHtml(number);
    }

    @JavascriptInterface
    public void SendDataFromCloseActionHtml(){
        if (fromAppSite()) finish();
    }

    @JavascriptInterface
    public void SendDataFromDownloadAttachmentHtml(final String url){
        // Expects 'fileUrl&&&fileName'; see downloadAttachment.
        if (fromAppSite()) downloadAttachment(url);
    }

    /**
     * The bridges answer only a page of the web app's own site, or of the cloud that serves it;
     * a page that a followed link brought in from elsewhere gets nothing.
     */
    private boolean fromAppSite() {
        // Reads the volatile pageUrl written by onPageStarted on the main thread; before the first
        // page starts it is null and every bridge call is refused.
        return pageUrl != null && (sameSite(pageUrl, homeUrl) || sameSite(pageUrl, AppConstant.CLOUD_DOMAIN));
    }

    /**
     * A match needs a scheme on the site, schemes equal ignoring case, and encoded authorities
     * equal exactly, port and user info included, so host:8443 and host differ. A site string
     * without a scheme, such as a bare path, matches nothing, leaving the cloud domain as the only
     * accepted site.
     */
    private static boolean sameSite(String url, String site) {
        Uri a = Uri.parse(url), b = Uri.parse(site);
        return b.getScheme() != null && b.getScheme().equalsIgnoreCase(a.getScheme())
                && TextUtils.equals(a.getEncodedAuthority(), b.getEncodedAuthority());
    }

    /**
     * Request code 24 goes through EasyPermissions; onPermissionsGranted starts location once the
     * user agrees.
     */
    public void openLocation() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            loacationBegin();
        } else {
            EasyPermissions.requestPermissions(this, this.getString(R.string.need_phone_location_perm), 24, perms);
        }
    }

    /**
     * Any earlier LocationUtil is destroyed first so only one locator lives; the page gets
     * coordinates only when the 'ntf.gps' local broadcast reaches the receiver from regist.
     */
    private void loacationBegin() {
        //初始化定位
        if (locationUtil != null) {
            locationUtil.destroy();
        }
        locationUtil = new LocationUtil(this, 3000L, true);
        CountDownLatch latch = new CountDownLatch(1);
        if (locationUtil != null) {
            locationUtil.setSingalOnce(latch).start();
        }
    }

    public void uploadHtml() {
        // Reads the current fix from locationUtil, which must exist by now, converts it with
        // toBaidu and sends 'lat,lon' to the page's getLocationResult; doubles print only digits,
        // sign, point and exponent, so the quotes hold a plain literal.
        LatLonPoint latLonPoint = toBaidu(new LatLonPoint(locationUtil.location().getLatitude(),locationUtil.location().getLongitude()));
        invokeJsFunction("getLocationResult(%s);", "'" + String.valueOf(latLonPoint.getLatitude())+ "," + String.valueOf(latLonPoint.getLongitude()) + "'");
    }

    /**
     * Shifts (lon, lat) in polar form: the radius and angle get small sine and cosine terms scaled
     * by x_pi, then 0.0065 is added to longitude and 0.006 to latitude. Worked case: (0, 0) gives
     * z = 0 and theta = 0.000003, so the result is latitude 0.006, longitude 0.0065. The input
     * point is left unchanged.
     */
    public static LatLonPoint toBaidu(LatLonPoint latLonPoint) {
        double x = latLonPoint.getLongitude(), y = latLonPoint.getLatitude();
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double tempLon = z * Math.cos(theta) + 0.0065;
        double tempLat = z * Math.sin(theta) + 0.006;

        LatLonPoint latLonPointAfter = new LatLonPoint(tempLat, tempLon);
        return latLonPointAfter;
    }
    private BroadcastReceiver receiver;
    /**
     * Listens for 'ntf.gps' on the local broadcast bus; delivery is on the main thread, and the
     * idle handler sends the upload after pending UI work.
     */
    private void regist() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    public boolean queueIdle() {
                        uploadHtml();
                        return false;
                    }
                });
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("ntf.gps"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so a location fix can reach the page for the
        // whole life of the screen.
        regist();
        Log.e("WebAppActivity", "sdffdsafasdf");
    }

    private void unregist() {
        if(receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also releases the locator created by loacationBegin.
        unregist();
        if (locationUtil != null) {
            locationUtil.destroy();
            locationUtil = null;
        }
    }

    //定位权限返回
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.e("WebAppActivity", "权限申请成功");
        loacationBegin();
    }

    //定位权限返回
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial only logs; the page receives no location result.
        Log.e("WebAppActivity", "权限申请失败");
    }

    //初始化 webview
    private void initWebView() {
        // A 3-pixel horizontal bar sits at the top-left of the WebView as an AbsoluteLayout child
        // and is handed to PaxWebChromeClient.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3, 0, 0));
        webView = (WebViewComponent) findViewById(R.id.webapp_webView);
        WebSettings ws = webView.getSettings();
        ws.setDomStorageEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 取消组件button被软键盘遮挡
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load some http subresources, which Lollipop and later block by
            // default.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.addJavascriptInterface(new DZRNative(), "dzrNative");
        // The same object is registered under seven names, so each name exposes every
        // @JavascriptInterface method of this activity; DZRNative alone is 'dzrNative'.
        webView.addJavascriptInterface(this, "openNfc");
        webView.addJavascriptInterface(this, "openLocation");
        webView.addJavascriptInterface(this,"openCall");
        webView.addJavascriptInterface(this,"openScan");
        webView.addJavascriptInterface(this,"closeAction");
        webView.addJavascriptInterface(this,"downloadAttachment");
        webView.addJavascriptInterface(this,"openSignature");
        webView.addView(progressBar);
        chromeClient = new PaxWebChromeClient(this, progressBar);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This overload is called from Android N on; there, background navigations,
                // subframes, redirects and non-GET requests load normally, and only user-tapped
                // main-frame GETs reach the string overload below.
                if (newApi
                        && (!request.hasGesture() || !request.isForMainFrame()
                        || request.isRedirect()
                        || !"GET".equals(request.getMethod().toUpperCase()))) {
                    return false;
                }
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String[] scheme = url.split("://", 2);
                switch (scheme[0]) {
                    case DZR_PROTOCAL:
                        onDZRRequest(scheme[1]);
                        return true;
                    case "https":
                    case "http":
                        // Checked first, so a link that matches both home and start page resets to
                        // home.
                        if (isHomePage(url)) {
                            backToHome(url);
                            return true;
                        }
                        if (isSamePage(url)) {
                            return false;
                        }
                        // On N and later the page opens in a new WebAppActivity carrying the same
                        // authCode, ppId and home URL; that instance closes at once if authCode is
                        // empty. Below N the link loads in this WebView.
                        if (newApi) {
                            start(WebAppActivity.this, authCode, ppId, homeUrl, url);
                            return true;
                        }
                        break;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed load must still end the refresh spinner.
                if (pullRefresh.isRefreshing()) {
                    pullRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded as loading starts, before the page's scripts run, so fromAppSite judges
                // calls by the page now loading.
                pageUrl = url;
                if (pullRefresh.isRefreshing()) {
                    pullRefresh.setRefreshing(false);
                }
                webappHeader.setHomeVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    // Titles containing 'education-mini' get a fixed header text; an empty title
                    // keeps the previous header.
                    if (title.contains("education-mini")) {
                        webappHeader.setTitle("培训空间");
                    } else {
                        webappHeader.setTitle(title);
                    }
                }
                // Pushes cookies to storage after each page.
                CookieSyncManager.getInstance().sync();
                // clearHistory keeps the current entry, so calling it once the home page is
                // current leaves that page as the only one to go back to.
                if (needClearHistory) {
                    view.clearHistory();
                    needClearHistory = false;
                }
            }

        });
    }

    //初始化 下拉刷新
    private void initPullRefresh() {
        pullRefresh = (SwipeRefreshLayout) findViewById(R.id.webapp_pullrefresh);
        // Refresh is on with startLoadApp as its action in every case but a menu named '安全管理',
        // which turns it off and sets no listener; a null or empty name takes the first branch, so
        // equals never sees null. DZRNative can change the enabled state later.
        if (chatMenuVo != null) {
            if (TextUtils.isEmpty(chatMenuVo.getName())) {
                pullRefresh.setEnabled(true);
                pullRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        startLoadApp();
                    }
                });
            } else if (chatMenuVo.getName().equals("安全管理")) {
                pullRefresh.setEnabled(false);
            } else {
                pullRefresh.setEnabled(true);
                pullRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        startLoadApp();
                    }
                });
            }
        } else {
            pullRefresh.setEnabled(true);
            pullRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    startLoadApp();
                }
            });
        }
    }

    //初始化 bottomsheet
    private void initBottomSheet() {
        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        // The sheet content is inflated on an idle pass after setup; its share, about, cancel and
        // scan items report to onClick.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                bottomSheetContent = LayoutInflater.from(WebAppActivity.this).inflate(R.layout.layout_webapp_more, bottomSheet, false);
                bottomSheetContent.findViewById(R.id.share).setOnClickListener(WebAppActivity.this);
                bottomSheetContent.findViewById(R.id.about_robot).setOnClickListener(WebAppActivity.this);
                bottomSheetContent.findViewById(R.id.cancel).setOnClickListener(WebAppActivity.this);
                bottomSheetContent.findViewById(R.id.scan).setOnClickListener(WebAppActivity.this);
                return false;
            }
        });
    }

    protected void backToHome(String url) {
        backToHome(url, newApi);
    }

    /**
     * newStart hands over to WebAppHomeActivity; otherwise the current load stops, history is
     * marked for clearing and the home page loads here with generateUrl's parameters, homeUrl
     * standing in for a null url.
     */
    protected void backToHome(String url, boolean newStart) {
        if (newStart) {
            WebAppHomeActivity.backToHome(this, url);
        } else {
            String homePage = url == null ? homeUrl : url;
            webView.stopLoading();
            needClearHistory = true;
            webView.loadUrl(generateUrl(homePage));
        }
    }

    private void showMore() {
        bottomSheet.showWithSheetView(bottomSheetContent);
    }

    private void hideMore() {
        bottomSheet.dismissSheet();
    }

    /**
     * Drops query and fragment, then one trailing slash: '/web/app/?x=1#top' gives '/web/app'.
     * Scheme and host stay, so a relative home URL never equals an absolute link.
     */
    private String urlPattern(String url) {
        String u = url.split("[?#]", 2)[0];
        return u.endsWith("/") ? u.substring(0, u.length() - 1) : u;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        // Dispatch comes back only if a page turned NFC on earlier; onPause always turns it off.
        if (mNfcAdapter != null && newNfc) {
            mNfcAdapter.enableForegroundDispatch(this, pi, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
        CookieSyncManager.getInstance().stopSync();
    }

    private String generateHomeUrl(String url) {
        return generateHomeUrl(url, Common.getUserMemIdStr());
    }

    /**
     * The URL first gets memId, ppId and locale from generateUrl, then is URL-encoded into one of
     * NetApi's redirect templates; only the product page path also carries the encoded authCode. A
     * null memId sets the authCode field to the text 'null', as the share button does. Empty input
     * is returned as is; if encoding fails the unwrapped URL is used.
     */
    private String generateHomeUrl(String homeUrl, String memId) {
        if (TextUtils.isEmpty(homeUrl)) {
            return homeUrl;
        }
        if (memId == null) {
            authCode = "null";
        }
        final String url = generateUrl(homeUrl, memId);
        try {
            if (homeUrl.equals("/dzrweb/app/monitor-h5/product.html")) {
                return String.format(
                        NetApi.REDIRECT_AUTHCODE,
                        URLEncoder.encode(authCode, "UTF-8"),
                        URLEncoder.encode(url, "UTF-8")
                );
            }
            return String.format(
                    NetApi.REDIRECT_NOAUTHCODE,
                    URLEncoder.encode(url, "UTF-8")
            );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return url;
        }
    }

    private String generateUrl(String url) {
        return generateUrl(url, Common.getUserMemIdStr());
    }

    /**
     * Appends memId and ppId, then a locale when the language is known: 'cn' or 'zh' gives zh_CN,
     * 'en' gives en_US, others add none. E.g. memId 7, ppId 3 and language zh give
     * ...?memId=7&ppId=3&locale=zh_CN; appendQueryParameter encodes each value.
     */
    private String generateUrl(String homeUrl, String memId) {
        if (TextUtils.isEmpty(homeUrl)) {
            return homeUrl;
        }
        Uri.Builder builder = Uri.parse(homeUrl).buildUpon();
        builder.appendQueryParameter("memId", memId);
        builder.appendQueryParameter("ppId", ppId);
        String lang = getLanguageLocale();
        if (lang != null) {
            String locale = null;
            switch (lang) {
                case "cn":
                case "zh":
                    locale = "zh_CN";
                    break;
                case "en":
                    locale = "en_US";
                    break;

            }
            if (locale != null) {
                builder.appendQueryParameter("locale", locale);
            }
        }
        return builder.build().toString();
    }

    /**
     * Saved preference first, then the system locale's language; if both are missing it stays null
     * and is tried again on the next call.
     */
    private String getLanguageLocale() {
        if (languageLocale == null) {
            languageLocale = SharedPreferenceUtil.getLanguageLocale();
        }
        if (languageLocale == null) {
            Locale locale = SelectLanguageActivity.getSystemLocale();
            if (locale != null) {
                languageLocale = locale.getLanguage();
            }
        }
        return languageLocale;
    }

    /**
     * Stores the code for generateHomeUrl and clears history so back navigation starts at home.
     */
    private void loadHomePage(String authCode) {
        this.authCode = authCode;
        webView.clearHistory();
        String url = generateHomeUrl(homeUrl);
        Log.e("WebAppActivity", url);
        webView.loadUrl(url);
    }

    /**
     * With no authCode yet, the product page path fetches one from the server and other pages load
     * with an empty code. Once authCode is set, for example by loadHomePage, later calls such as
     * pull-to-refresh just reload.
     */
    private void startLoadApp() {
        if (authCode == null) {
            if(homeUrl.equals("/dzrweb/app/monitor-h5/product.html")) {
                requestAuthCode();
            } else {
                loadHomePage("");
            }
        } else {
            webView.reload();
        }
    }

    /**
     * Posts ppId to /api/getAuthCode; both callbacks hide the loading view on the UI thread. Only
     * a non-null 'authCode' parameter loads the home page; a failure or a missing value shows a
     * retry toast and leaves authCode null, so the next refresh asks again.
     */
    private void requestAuthCode() {
        showLoading();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("ppId", chatMenuVo.getPpId());
        OkHttpUtils2.shareInstance().post2WebPP("/api/getAuthCode", hashMap, new OkHttpUtils2.HttpResponse() {
            @Override
            public boolean onFailure(Request request, IOException io) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showToastShort(WebAppActivity.this, "获取授权码失败,请重试");
                    }
                });
                return false;
            }

            @Override
            public void onResponseSuc(String resultString) {
                ResultModel resultModel = GsonUtils.fromJson(resultString, ResultModel.class);
                final Object authCodeParam = resultModel != null ? resultModel.getFromParams("authCode") : null;
                final String finalAuthCode = authCodeParam != null ? String.valueOf(authCodeParam) : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (finalAuthCode != null) {
                            loadHomePage(finalAuthCode);
                        } else {
                            ToastUtils.showToastShort(WebAppActivity.this, "获取授权码失败,请重试");
                        }
                    }
                });
            }
        });
    }

    //接口中 按钮处理
    @Override
    public void onClick(View v) {
        // back walks the WebView history before closing; close opens MainActivity without
        // finishing this one; more waits for an idle pass so the sheet content exists.
        switch (v.getId()) {
            case R.id.back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.close:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.home:
                backToHome(null);
                break;
            case R.id.about_robot:
                hideMore();
                startActivity(new Intent(this, AboutRobotActivity.class));
                break;
            case R.id.share:
                hideMore();
                // Shares the home URL built with a null memId; the result returns under
                // REQUEST_SHARE.
                WXEntryActivity.start(this, generateHomeUrl(homeUrl, null), webappHeader.getTitle(), "", REQUEST_SHARE);
                break;
            case R.id.more:
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        showMore();
                        return false;
                    }
                });
                break;
            case R.id.scan:
                onOpenCamera();
                break;
            case R.id.cancel:
                hideMore();
                break;
        }
    }

    private void callForHtml(String number){
        gotoCall(number);
    }

    @Override
    protected void doCall(String number) {
        gotoDial(this, number);
    }

    /**
     * ACTION_CALL places the call directly and needs the CALL_PHONE permission.
     */
    public static void gotoDial(Context context, String number) { // 直接呼出
        //直接拨打电话
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    //返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan text goes to the page's getScanResult and signature results are not read; only
        // unmatched codes, such as 25 from PermissionsActivity, reach the chrome client and the
        // base class.
        switch (requestCode) {
            case RC_SCANQR1:
                if (resultCode == RESULT_OK) {
                    String scanResult = data.getStringExtra("content");
                    System.out.println("scan result: " + scanResult);
                    // quoted as a JS string literal so scanned text cannot inject script
                    invokeJsFunction("getScanResult(%s);", JSONObject.quote(scanResult));
                }
                break;
            case REQUEST_SHARE:
                if (resultCode == WXEntryActivity.RESULT_REFRESH) {
                    webView.reload();
                }
                break;
            case RC_SIGN1:
                   break;
            default:
                chromeClient.onActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * E.g. home '/a/b/' and link '/a/b?x=1' both reduce to '/a/b' and match.
     */
    protected boolean isHomePage(String url) {
        return homeUrlPattern.equals(urlPattern(url));
    }

    protected boolean isSamePage(String url) {
        return startUrlPattern.equals(urlPattern(url));
    }

    /**
     * Only startUrl changes; isSamePage keeps the pattern computed in init.
     */
    protected void setStartUrl(String url) {
        startUrl = url;
    }

    private void onDZRRequest(String url) {
        if (url == null) {
            return;
        }
        switch (url) {
            case "openCamera":
                onOpenCamera();
                break;
            case "openMap":
                onOpenMap();
                break;
        }
    }

    private void onOpenMap() {
        // A non-numeric ppId becomes 0; the member id is narrowed to int.
        GatewayMapActivity.start(this, Common.tryParseInt(ppId, 0), (int) Common.getUserMemId());
    }

    /**
     * A missing camera permission is asked for through PermissionsActivity with request code 25.
     */
    private void onOpenCamera() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            gotoScan();
        } else {
            PermissionsActivity.startActivityForResult(this, 25, getString(R.string.permiss_title), getString(R.string.permiss_subtitle), perms);
        }
    }

    /**
     * The page sends 'downloadUrl&&&fileName', e.g. 'a&&&report.pdf'; parts after the second are
     * ignored and fewer than two mean nothing happens. A file already in the download folder opens
     * at once; otherwise the user confirms first, and Common.downloadFile reports back through the
     * DownloadHandler methods below.
     */
    private void downloadAttachment(final String url){
        if (url != null) {
         final String[] urlNames = url.split("&&&");
            if (urlNames.length < 2) {
                return;
            }
            final File downloadDir = StorageUtils.getExternalDir(this, "download");
            final File destFile = new File(downloadDir, urlNames[1]);
            // Names such as '../x' resolve outside the folder and are refused.
            if (!isInsideDir(downloadDir, destFile)) {
                return;
            }
            if (destFile.exists()) {
                Common.openFileWithDefaultApp(this, destFile);
            } else {
                new MaterialDialog.Builder(this)
                        .title("下载文件 ")
                        .positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.hide();
                                if (!TextUtils.isEmpty(url)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Common.downloadFile(WebAppActivity.this, urlNames[0], destFile, WebAppActivity.this);
                                        }
                                    });
                                }
                            }
                        })
                        .negativeText("取消")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.hide();
                            }
                        })
                        .cancelable(true)
                        .build()
                        .show();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve '..' and links, with the folder path plus a
     * separator, so '/s/download2/f' is not inside '/s/download' and neither is the folder itself.
     * A null folder means the current directory; an I/O error counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir == null ? new File("") : dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * On success, dispatch starts now and newNfc lets onResume restore it and processIntent
     * forward tag IDs.
     */
    private void onOpenNFC() {
        if (mNfcAdapter == null) {
            Toast.makeText(this, "设备不支持NFC!", Toast.LENGTH_LONG).show();
        } else if (!mNfcAdapter.isEnabled()) {
            Toast.makeText(this, "请在系统设置中先启用NFC功能!", Toast.LENGTH_LONG).show();
        } else {
            mNfcAdapter.enableForegroundDispatch(this, pi, null, null);
            newNfc = true;
        }
    }

    /**
     * Needs storage permission; PenConfig.THEME_COLOR is static, so white stays set for later uses
     * of the pad.
     */
    private void gotoSignature() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            PenConfig.THEME_COLOR = Color.WHITE;//白色
            Intent intent = new Intent(this, GridPaintActivity.class);
            intent.putExtra("background", Color.WHITE);
            intent.putExtra("crop", true);
            intent.putExtra("fontSize", 50);
            intent.putExtra("format", "PNG");
            intent.putExtra("lineLength", 10);
            startActivityForResult(intent, RC_SIGN1);
        } else {
            PermissionsActivity.startActivityForResult(this, 25, getString(R.string.permiss_title), getString(R.string.permiss_subtitle), perms);
        }
    }

    @Override
    public void gotoScan() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            //二维码扫描
            Intent openCameraIntent = new Intent(this, WebAppScanQRActivity.class);
            startActivityForResult(openCameraIntent, RC_SCANQR1);
        } else {
            PermissionsActivity.startActivityForResult(this, 25, getString(R.string.permiss_title), getString(R.string.permiss_subtitle), perms);
        }
    }

    /**
     * Download callbacks may arrive off the main thread, so each posts its dialog work to the UI
     * thread.
     */
    @Override
    public void publishProgress(final MaterialDialog dialog, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setProgress(progress);
            }
        });
    }

    @Override
    public void downloadSucc(final MaterialDialog dialog, final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.hide();
                    Common.openFileWithDefaultApp(WebAppActivity.this, file);
                }
            }
        });
    }

    @Override
    public void downloadFail(final MaterialDialog dialog, File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.hide();
                ToastUtils.showToastShort(WebAppActivity.this, "文件下载失败");
            }
        });
    }

    /**
     * Arguments must already be JS literals: 'getNfcResult(%s);' with "'04A1'" runs
     * getNfcResult('04A1');. evaluateJavascript is used from KitKat on, a javascript: URL before
     * that.
     */
    private void invokeJsFunction(String func, Object ... args) {
        final String url = String.format(func, args);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(url, null);
        } else {
            webView.loadUrl("javascript:" + url);
        }
    }

    /**
     * Exposed to pages as 'dzrNative'; calls arrive on the JavaScript thread, so each change is
     * posted to the UI thread, and the null check covers a call before initPullRefresh has run.
     */
    private final class DZRNative {

        @JavascriptInterface
        public void enablePullRefresh() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pullRefresh != null) {
                        pullRefresh.setEnabled(true);
                    }
                }
            });
        }

        @JavascriptInterface
        public void disablePullRefresh() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pullRefresh != null) {
                        pullRefresh.setEnabled(false);
                    }
                }
            });
        }
    }

}
