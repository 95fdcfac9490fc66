/*
 * A WebView with a 3 px progress bar over its top edge. The bar moves along with scrolling and is
 * updated by the nested chrome client. It also keeps a list of visited URL paths, newest first,
 * and can tag a URL with the current time as an extra parameter.
 */
package com.talrovan.robot.view.component;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;


import java.util.ArrayList;
import java.util.List;

public class WebViewComponent extends WebView {

	private ProgressBar progressBar;
	/** 文件地址 */
	private String mCameraFilePath = null;
	private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
	private Uri imageUri;
	private final static int FILECHOOSER_RESULTCODE = 1;// 表单的结果回调
	private List<String> urls = new ArrayList<String>();
    public static final String currentTimeMillisSplit = "&currentTimeMillis=";

	public WebViewComponent(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// AbsoluteLayout params pin the bar at x 0, y 0 of the page content.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3, 0, 0));
		addView(progressBar);
	}

    protected WebChromeClient getChromeClient() {
        return new WebChromeClient();
    }

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		ViewGroup.LayoutParams params = progressBar.getLayoutParams();
		// As a child of the WebView the bar scrolls with the page, so moving it to the scroll
		// offset keeps it at the visible top.
		progressBar.setX(l);
		progressBar.setY(t);
		progressBar.setLayoutParams(params);
		super.onScrollChanged(l, t, oldl, oldt);
	}

    public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public boolean onCreateWindow(final WebView view, final boolean dialog, final boolean userGesture, final Message resultMsg) {
            System.out.println(350935);
			return super.onCreateWindow(view, dialog, userGesture, resultMsg);
		}

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            // At 100 the bar hides; below that it is shown again if hidden and set to the new
            // level.
            if (newProgress == 100) {
                // 加载完毕
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    // 加载未完毕
                    progressBar.setVisibility(View.VISIBLE);
                }
                // 更新进度
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

	public void addUrl(final String url) {
		try {
			// The first URL is stored whole, query included.
			if (urls.size() == 0) {
				urls.add(url);
			}
			else {
				String[] split = url.split(currentTimeMillisSplit);
				String[] split2 = split[0].split("\\?");
				int indexOf = urls.indexOf(split2[0]);
				if (indexOf == -1) {
					urls.add(0, split2[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(final List<String> urls) {
		this.urls = urls;
	}

	public String getUrlPath(final String url) {
        if (!url.contains("?")) {
            return url + "?" + currentTimeMillisSplit + System.currentTimeMillis();
        }
		return url + currentTimeMillisSplit + System.currentTimeMillis();
	}
}
