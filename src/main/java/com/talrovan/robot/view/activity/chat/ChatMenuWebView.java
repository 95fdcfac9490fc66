/*
 * Shows a web page in a header-topped activity, in one of three modes chosen by intent extras. A
 * ChatMenuVo builds a menu URL with memId and ppId appended, a "content" string is rendered as
 * local HTML, and otherwise EXTRA_URL is loaded with EXTRA_TITLE as the header. The header button
 * injects a script that collects the text of the page's links and calls back into the local_obj
 * bridge. The bridge strips the tags and opens WXEntryActivity with the page URL, title and
 * description, and a RESULT_REFRESH reply reloads the page. sharePending ties each button tap to
 * at most one bridge callback.
 */
package com.talrovan.robot.view.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.component.WebViewComponent;
import com.talrovan.robot.vo.ChatMenuVo;
import com.talrovan.robot.wxapi.WXEntryActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class ChatMenuWebView extends BaseActivity {
    private static int REQUEST_SHARE = 935;
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";

    protected WebViewComponent webView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ChatMenuVo chatMenuVo;
    protected String path;
    private String originTitle;
    /**
     * Set to true on each header tap and cleared by compareAndSet in showSource, so bridge calls
     * that do not follow a tap never start a share.
     */
    private final AtomicBoolean sharePending = new AtomicBoolean(false);

    @Override
    protected void init() {
        // Read before the layout is set; the header title comes from the menu name, or from
        // EXTRA_TITLE when there is no ChatMenuVo.
        chatMenuVo = (ChatMenuVo) Common.getParcelableExtra(this);
        setContentView(R.layout.activity_chat_menu_web_view);
        super.init();
        if (chatMenuVo != null) {
            originTitle = chatMenuVo.getName();
        } else {
            originTitle = getIntent().getStringExtra(EXTRA_TITLE);
        }
        setAppHeaderComponentTitle(originTitle);
        setAppHeaderComponentBack();
        getAppHeaderComponent().setCallback(new com.talrovan.robot.interfaces.Callback() {
            @Override
            public void call(Object o) {
                sharePending.set(true);
                // The script concatenates the innerHTML of every <a> element. Its res variable
                // starts undefined, so the text begins with "undefined", which replaceTags
                // removes. It passes the text to window.local_obj.showSource, the bridge
                // registered in initWebView.
                webView.loadUrl("javascript:function getdesc(){ var elements = document.getElementsByTagName('a');var res;for(var i = 0; i < elements.length; i++) {res += elements[i].innerHTML;} return res;};window.local_obj.showSource(getdesc());");
            }
        });
        initSwipeRefresh();
        initWebView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The page reloads only when the share screen returns RESULT_REFRESH for REQUEST_SHARE;
        // all other results go to the base class.
        if (requestCode == REQUEST_SHARE && resultCode == WXEntryActivity.RESULT_REFRESH) {
            webView.reload();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void initSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                webView.reload();
            }
        });
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // Atomically consumes the pending tap; without one, the call returns at once.
            if (!sharePending.compareAndSet(true, false)) return;
            String desc = html == null ? null : replaceTags(html);
            // A null or empty description falls back to the dzr_share string.
            final String _desc = TextUtils.isEmpty(desc)?getString(R.string.dzr_share):desc;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String webViewTitle = webView.getTitle();
                    // No share screen opens while the page has no title.
                    if (TextUtils.isEmpty(webViewTitle)) return;
                    WXEntryActivity.start(ChatMenuWebView.this, webView.getUrl(), webViewTitle, _desc, REQUEST_SHARE);
                }
            });
        }

        private String replaceTags(String str){
            // Removes anything shaped like a start or end tag, then every literal "undefined",
            // then newlines. For example, "undefined<b>News</b>\nMore" becomes
            // "undefinedNews\nMore", then "News\nMore", then "NewsMore".
            return str.replaceAll("</*([a-zA-Z]+)[^<>]*>", "").replaceAll("undefined", "").replaceAll("\n", "");
        }

        /**
         * Recursively unwraps matching tag pairs until none match; for example, "<p><b>x</b></p>"
         * gives "<b>x</b>", then "x".
         */
        private String grabWebDesc(String html){
            return Pattern.compile("<([a-zA-Z]+)[^<>]*>(.*?)</\\1>").matcher(html).find()
                    ? grabWebDesc(html.replaceAll("<([a-zA-Z]+)[^<>]*>(.*?)</\\1>", "$2")) : html;
        }
    }

    protected void initWebView() {
        webView = (WebViewComponent) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);//缩放
        webSettings.setUseWideViewPort(true);//适应屏幕
        webSettings.setLoadWithOverviewMode(true);//适应屏幕
        // The name "local_obj" must match window.local_obj in the injected script.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        String html = getIntent().getStringExtra("content");
        // The HTML is loaded with a null base URL. Pull-to-refresh and the share button are turned
        // off, and the early return also skips the WebViewClient below, so the page title never
        // replaces the header in this mode.
        if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            swipeRefreshLayout.setEnabled(false);
            getAppHeaderComponent().setOkVisible(false);
            return;
        }
        if (chatMenuVo != null) {
            path = chatMenuVo.getMenuValue();
            // A null menu value becomes "", and the suffix is joined with "&" when a query already
            // exists, else "?"; for example "page.html?a=1" becomes
            // "page.html?a=1&memId=5&ppId=7".
            if (path == null) path = "";
            String suffix = new StringBuilder()
                    .append("memId=").append(Common.getUserMemId())
                    .append("&ppId=").append(chatMenuVo.getPpId()).toString();

            if (path.indexOf("?") != -1) {
                path += "&";
            } else {
                path += "?";
            }

            path = new StringBuilder(path).append(suffix).toString();
        }

        String mUrl;
        if (chatMenuVo != null) {
            mUrl = webView.getUrlPath(path);
        } else {
            mUrl = getIntent().getStringExtra(EXTRA_URL);
        }
        webView.loadUrl(mUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded inside this WebView instead of being handed to
                // another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                super.onPageStarted(view, url, facIcon);
                // path follows the URL of the page that is currently starting to load.
                path = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the refresh spinner and, when the page title is non-empty, shows it
                // trimmed in the header.
                webView.addUrl(url);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                String webViewTitle = view.getTitle();
                if (!TextUtils.isEmpty(webViewTitle)) {
                    setAppHeaderComponentTitle(webViewTitle.trim());
                }
            }
        });
        // The share button is hidden when there is no URL or the URL points to a local file.
        if(TextUtils.isEmpty(mUrl)||mUrl.startsWith("file:///")) getAppHeaderComponent().setOkVisible(false);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and closes the activity only when there is
        // no page to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public static void start(Context context, ChatMenuVo chatMenuVo) {
        Intent intent = new Intent(context, ChatMenuWebView.class);
        intent.putExtra("bundleParam", chatMenuVo);
        context.startActivity(intent);
    }

    public static void startLocal(Context context, String title, String html) {
        Intent intent = new Intent(context, ChatMenuWebView.class);
        intent.putExtra(EXTRA_TITLE, title);
        // Text that does not start with "<" is treated as plain text and its newlines become <br>,
        // so "a\nb" becomes "a<br>b".
        if (html != null && !html.startsWith("<")) {//纯文本，换行符处理
            html = html.replaceAll("\n", "<br>");
        }
        intent.putExtra("content", html);
        context.startActivity(intent);
    }

    public static void startLink(Context context, String url, String title) {
        if(url != null && !url.contains("://")){
            url = "http://" + url;
        }
        Intent intent = new Intent(context, ChatMenuWebView.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }
}
