package com.talrovan.robot.wxapi;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Share;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.newactivity.chat.DZRFriActivity;
import com.talrovan.robot.view.activity.chat.GroupActivity;
import com.talrovan.robot.vo.ChatShareLinkVo;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
		, IUiListener, IWeiboHandler.Response, View.OnClickListener {

	private static String EXTRA_SHARE_URL = "share_url";// 分享的网址，或者 图片的话，保留 图片的原路径(img://)/sdcard/pic.jpg
	private static String EXTRA_SHARE_TITLE = "share_title";
	private static String EXTRA_SHARE_DESC = "share_desc";
	/**
	 * Result code set by the refresh button, so the caller of start sees it in its own
	 * onActivityResult.
	 */
	public static int RESULT_REFRESH = 3509;

	private String sharedUrl;
	private String shareTitle;
	private String shareDesc;
	private static String web_thumb = "http://share.example/img/brain.png";
	public final String ICONName = "launcher.png";
	private String AssertRootPath;
	private final int  TYPE_LINK = 0;
	private final int TYPE_IMG = 1;
	// 默认是分享网页
	private int type = -1;

	// sina weibo_sdk
	private static final String wbKey = "YOUR_WEIBO_APP_KEY";
	private static final String wbScope = "email,direct_messages_read,direct_messages_write," +
			"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
			"follow_app_official_microblog," + "invitation_write";
	private static final String wbRUrl = "http://www.sina.com";

	// IWeibo Share
	private IWeiboShareAPI mWeiboShareAPI = null;
	private SsoHandler mSsoHandler;

	/// sharing api
	private static volatile String diskCacheRootPath;
	private IWXAPI WXapi;
	private IWeiboShareAPI WBapi;
	private Share share;
	public static final String SHARE_CONTENT = "share_content";
	
	/**
	 * Id of the last third-party share button tapped.
	 */
	private int sharedResult = -1;

	/**
	 * @param url: 需要分享的链接，图片的话：img://图片的路径
	 */
	public static void start(Activity context, String url, String title, String desc, int requestCode) {
		Intent intent = new Intent(context, WXEntryActivity.class);
		intent.putExtra(EXTRA_SHARE_URL, url);
		intent.putExtra(EXTRA_SHARE_TITLE, title);
		intent.putExtra(EXTRA_SHARE_DESC, desc);
		// Started for a result so that RESULT_REFRESH can reach the calling activity.
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_to_friend);

		sharedUrl = getIntent().getStringExtra(EXTRA_SHARE_URL);
		if (sharedUrl != null) {
			if (sharedUrl.startsWith("img://")) {
				type = TYPE_IMG;
			}
		}
		if (type == -1){
			type = TYPE_LINK;
		}
		shareTitle = getIntent().getStringExtra(EXTRA_SHARE_TITLE);
		shareDesc = getIntent().getStringExtra(EXTRA_SHARE_DESC);
		// An empty description falls back to the title, so both stay null when neither extra was
		// given.
		if (TextUtils.isEmpty(shareDesc)) {
			shareDesc = shareTitle;
		}

		// Created before handleWeiboResponse below, which needs it.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, wbKey);

		findViewById(R.id.dzrFriend).setOnClickListener(this);
		findViewById(R.id.dzrGroup).setOnClickListener(this);
		findViewById(R.id.wxFriend).setOnClickListener(this);
		findViewById(R.id.wxZone).setOnClickListener(this);
		findViewById(R.id.qqFriend).setOnClickListener(this);
		findViewById(R.id.qqZone).setOnClickListener(this);
		findViewById(R.id.weiboShare).setOnClickListener(this);
		// The link-only actions use sharedUrl as text or as a URI, so image mode hides them
		// instead of wiring them.
		if (type == TYPE_LINK){
			findViewById(R.id.msgShare).setOnClickListener(this);
			findViewById(R.id.knowledgeLib).setOnClickListener(this);
			findViewById(R.id.copyUrl).setOnClickListener(this);
			findViewById(R.id.refresh).setOnClickListener(this);
			findViewById(R.id.openInBrowser).setOnClickListener(this);
		}else{
			findViewById(R.id.msgShare).setVisibility(View.GONE);
			findViewById(R.id.knowledgeLib).setVisibility(View.GONE);
			findViewById(R.id.copyUrl).setVisibility(View.GONE);
			findViewById(R.id.refresh).setVisibility(View.GONE);
			findViewById(R.id.openInBrowser).setVisibility(View.GONE);
		}
		findViewById(R.id.cancelShare).setOnClickListener(this);

		this.share = Share.get(this);
		// When the activity is recreated, the launching intent goes to the Weibo SDK so that a
		// pending response still reaches onResponse.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		// Without a share helper, onCreate stops here and skips the asset copy and tap-to-dismiss;
		// the buttons stay wired, and the cases that use share check it for null.
		if (this.share == null) {
			ToastUtils.showToastShort(this, "获取分享实例失败");
			return;
		}
		AssertRootPath = WXEntryActivity.getAppDiskCacheRoot(getApplicationContext());
		// Fills the screen so that touch_view can catch taps outside the sheet.
		WXEntryActivity.this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		unpackAssert(ICONName);

		// A tap outside the buttons closes the sheet with no toast and no result.
		findViewById(R.id.touch_view).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				WXEntryActivity.this.finish();
				return true;
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// Intents carrying the Weibo SDK action go to onResponse, and any other new intent is
		// treated as a WeChat callback.
		if ( "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY".equals(action) ){
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		} else{
			// Replaces the stored intent so that getIntent returns this latest one.
			setIntent(intent);
			// Nothing is passed on when the share helper was unavailable at creation.
			if (this.share == null) return;
			this.WXapi = this.share.getWeiXinAPI();
			this.WXapi.handleIntent(intent, this);
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only errCode 0 counts as success; any other code goes to shareFail.
		if (resp.errCode != 0) {
			shareFail();
		} else {
			shareSuccess();
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tencent routes QQ results to this listener's onComplete, onError or onCancel; the Weibo
		// SSO handler gets the same data if it exists.
		Tencent.onActivityResultData(requestCode,resultCode,data,this);
		if (mSsoHandler != null) {//wb shareToWeibo sso
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	@Override
	public void onComplete(Object response) {
		shareSuccess();
	}

	@Override
	public void onError(UiError e) {
		shareFail();
	}

	@Override
	public void onCancel() {
		// A cancelled QQ share is reported as a failure.
		shareFail();
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {//wb sina share callback
		if (baseResponse.errCode != 0) {
			shareFail();
		} else {
			shareSuccess();
		}

	}

	public void shareSuccess() {
		ToastUtils.showToastShort(this, R.string.share_succ);
		// No setResult is made here, so the caller gets the activity's default result.
		finish();
	}

	public void shareFail() {
		ToastUtils.showToastShort(this, R.string.share_fail);
		finish();
	}
	
	public void unpackAssert(String name) {
		// Copies the asset only when the file is absent, so later launches reuse the existing
		// copy.
		File localFile = new File(WXEntryActivity.getAppDiskCacheRoot(this), name);
		if (!localFile.exists()) {
			InputStream inputStream;
			byte[] assetArrayOfByte;
			try {
				inputStream = getAssets().open(name);
				int i = inputStream.available();
				assetArrayOfByte = new byte[i];
				inputStream.read(assetArrayOfByte);
				inputStream.close();
				FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
				localFileOutputStream.write(assetArrayOfByte);
				localFileOutputStream.close();
			} catch (Exception e) {
				// A missing asset or an unwritable directory is rethrown unchecked and propagates
				// out of onCreate.
				throw new RuntimeException(e);
			}
		}
	}
	/**
	 * The first call picks the root: the internal cache dir when external storage is not mounted
	 * and is removable, otherwise the app's external Pictures dir, and the internal cache if
	 * anything throws.
	 */
	public static String getAppDiskCacheRoot(Context context) {
		if (null != diskCacheRootPath) {
			return diskCacheRootPath;
		}
	    try {
	        String	 ext_state = Environment.getExternalStorageState();
	       
	        // For example, an unmounted removable card gives getCacheDir; an unmounted built-in
	        // storage still takes the external branch.
	        if (!Environment.MEDIA_MOUNTED.equals(ext_state) && Environment.isExternalStorageRemovable()) {
	        	diskCacheRootPath = context.getCacheDir().getPath();
	        } else {
				diskCacheRootPath =  context.getExternalFilesDir(
						Environment.DIRECTORY_PICTURES).getPath();
	        }
	    } catch (Exception e) {
	    	diskCacheRootPath = context.getCacheDir().getPath();
	    }
	    return diskCacheRootPath;
	}


	private void sendSms(String text) {
		// From KitKat on, a plain-text send intent is pinned to the default SMS app when one is
		// reported; otherwise the system picks the target. Older versions use the mms-sms view
		// type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra( "sms_body", text);
			sendIntent.setType("text/plain");
			if (defaultSmsPackageName != null)//判断手机是否存在可用包
			{
				sendIntent.setPackage(defaultSmsPackageName);
			}
			startActivity(sendIntent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("sms_body", text);
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
		}

	}

	private String localImagePath(){
		return sharedUrl.substring("img://".length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// In-app friend and group shares send an empty image URL and close the sheet at once,
			// without a success toast.
			case R.id.dzrFriend:
				ChatShareLinkVo chatShareLinkVo = new ChatShareLinkVo();
				chatShareLinkVo.setTitle(shareTitle);
				chatShareLinkVo.setContent(shareDesc);
				chatShareLinkVo.setImageUrl("");
				chatShareLinkVo.setUrl(sharedUrl);
				DZRFriActivity.share2Friend(this, chatShareLinkVo);
				finish();
				break;
			case R.id.dzrGroup:
				ChatShareLinkVo chatShareLinkVo1 = new ChatShareLinkVo();
				chatShareLinkVo1.setTitle(shareTitle);
				chatShareLinkVo1.setContent(shareDesc);
				chatShareLinkVo1.setImageUrl("");
				chatShareLinkVo1.setUrl(sharedUrl);
				GroupActivity.share2Group(this, chatShareLinkVo1);
				finish();
				break;
			// The WeChat friend and wxZone cases differ only in the final flag passed to share,
			// false here and true there; the result arrives later through onResp.
			case R.id.wxFriend:
				if (share == null) break;
				sharedResult = R.id.wxFriend;
				if (type == TYPE_IMG){
					share.image2WeChat(localImagePath(), "", "", false);
				}else {
					ShareContent content = new ShareContent(0);
					content.setShareUrl(sharedUrl);
					content.setText(shareDesc);
					content.setTitle(shareTitle);
					share.content2WeChat(content, false);
				}
				break;
			case R.id.wxZone:
				if (share == null) break;
				sharedResult = R.id.wxZone;
				if (type == TYPE_IMG) {
					share.image2WeChat(localImagePath(), "", "", true);
				}else {
					ShareContent content1 = new ShareContent(0);
					content1.setShareUrl(sharedUrl);
					content1.setText(shareDesc);
					content1.setTitle(shareTitle);
					share.content2WeChat(content1, true);
				}
				break;
			// QQ and Qzone calls pass this activity as the listener that Tencent later calls from
			// onActivityResult.
			case R.id.qqFriend:
				if (share == null) break;
				sharedResult = R.id.qqFriend;
				if (type == TYPE_IMG) {
					share.image2QQ(localImagePath(), this);
				} else {
					share.web2QQ(sharedUrl, null, shareTitle, shareDesc, this);
				}
				break;
			case R.id.qqZone:
				if (share == null) break;
				sharedResult = R.id.qqZone;
				if (type == TYPE_IMG) {
					share.image2Qzone(localImagePath(), "电子人分享", this);
				} else {
					share.web2Qzone(sharedUrl, null, shareTitle, shareDesc, this);
				}
				break;
			// The link branch needs no share check because it uses mWeiboShareAPI from onCreate;
			// the image branch goes through share and is skipped when share is null.
			case R.id.weiboShare:
				sharedResult = R.id.weiboShare;
				if (type == TYPE_IMG){
					if (share != null) share.image2Weibo(localImagePath());
				}else {
					shareWeb2Weibo();
				}
				break;
			// Does nothing, so the sheet stays open.
			case R.id.knowledgeLib:
				break;
			case R.id.msgShare:
				// The SMS body is the prefix followed by the URL, and the sheet closes as soon as
				// the SMS app is launched.
				sendSms("分享:" + sharedUrl);
				finish();
				break;
			case R.id.copyUrl:
				// Above API 11 the content ClipboardManager stores a plain-text clip; older
				// versions use the legacy text clipboard.
				if (android.os.Build.VERSION.SDK_INT > 11) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("dzr", sharedUrl);
					clipboard.setPrimaryClip(clip);
				} else {
					@SuppressWarnings("deprecation")
					android.text.ClipboardManager clipboard1 = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard1.setText(sharedUrl);
				}
				ToastUtils.showToastShort(this, R.string.copy_to_clipboard);
				finish();
				break;
			case R.id.refresh:
				// Sets the result before finish so that the caller receives RESULT_REFRESH.
				setResult(RESULT_REFRESH);
				finish();
				break;
			case R.id.openInBrowser:
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				// Opens the URL with whatever app handles ACTION_VIEW for it.
				i.setData(Uri.parse(sharedUrl));
				startActivity(i);
				finish();
				break;
			case R.id.cancelShare:
				finish();
				break;
		}
	}

	/**
	 * Registers with Weibo on each send, wraps a webpage object in a message, and uses the current
	 * time in milliseconds as the transaction id; the reply comes back through onNewIntent to
	 * onResponse.
	 */
	private void shareWeb2Weibo() {
		mWeiboShareAPI.registerApp();
		WeiboMessage mWeiboMessage = new WeiboMessage();
		mWeiboMessage.mediaObject = getWebpageObj();
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = mWeiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}
	
	/**
	 * Builds the Weibo webpage card from the shared URL, title and description, with a fresh GUID
	 * as its identifier and a thumbnail decoded from the launcher_thumb drawable.
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.actionUrl = sharedUrl;
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = shareTitle;
		mediaObject.description = shareDesc;
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.launcher_thumb);
		mediaObject.setThumbImage(bmp);
		return mediaObject;
	}

	
}
