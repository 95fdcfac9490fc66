/*
 * Connects a WebView's page events to the host activity: it shows load progress on a ProgressBar,
 * asks the user before granting page permission requests, and serves HTML file inputs. Each
 * file-chooser path stores the WebView's callback in a field and launches a picker or camera
 * activity through mActivity with request code 9162, 2001 or CHOOSE_REQUEST_CODE. onActivityResult
 * then delivers a Uri, or null, and clears the field; nothing in this class calls it, so the host
 * must forward its results. Only one pending upload per callback type is held, and a new request
 * overwrites it.
 */
package com.talrovan.robot.view.activity.cloud;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.view.activity.PermissionsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PaxWebChromeClient extends WebChromeClient {
	/**
	 * Request code used only by openFileChooseProcess, so onActivityResult knows to read the photo
	 * from cameraFielPath.
	 */
	private static final int CHOOSE_REQUEST_CODE = 0x9001;
	private Activity mActivity;
	/**
	 * Written by openFileChooseProcess and read by onActivityResult when a CHOOSE_REQUEST_CODE
	 * result carries no data Uri.
	 */
	private String cameraFielPath;

	/**
	 * Multi-Uri callback from onShowFileChooser; onActivityResult serves it in preference to
	 * uploadFile.
	 */
	private ValueCallback<Uri[]> uploadFiles;
	/**
	 * Single-Uri callback set by the openFileChooser overloads.
	 */
	private ValueCallback<Uri> uploadFile;
	private ValueCallback<Uri[]> uploadFiless;
	private TextView mTitle;
	private ProgressBar bar;

	public PaxWebChromeClient(Activity activity, ProgressBar bar) {
		mActivity = activity;
		this.bar=bar;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
	}
//显示进度条
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// At 100 the bar is hidden; any lower value, e.g. 40, makes it visible again and sets its
		// progress to 40.
		if (newProgress == 100) {
			bar.setVisibility(View.INVISIBLE);

		} else {
			//加载中
			if (View.INVISIBLE == bar.getVisibility()) {
				bar.setVisibility(View.VISIBLE);
			}
			bar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);

	}

//经用户确认后授予网页请求的权限
	@Override
	public void onPermissionRequest(final android.webkit.PermissionRequest request) {
		// The positive button grants every resource the page asked for; the negative button and a
		// dismissal by back or outside touch both deny, so the request is always answered.
		new AlertDialog.Builder(mActivity).setMessage(request.getOrigin() + " 请求使用设备资源")
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.grant(request.getResources());
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.deny();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						request.deny();
					}
				}).create().show();
	}

	/**
	 * Each openFileChooser overload stores the single-Uri callback and opens the same combined
	 * camera and gallery chooser, ignoring acceptType and capture.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
		this.uploadFile = uploadFile;
		openFileChooseProcess();
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		this.uploadFile = uploadFile;
		openFileChooseProcess();
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		this.uploadFile = uploadFile;
		openFileChooseProcess();
	}

//可以修改功能选择那些功能
	@Override
	public boolean onShowFileChooser(
			WebView webView, ValueCallback<Uri[]> uploadFiles, FileChooserParams fileChooserParams) {

		String[] acceptTypes = fileChooserParams.getAcceptTypes();
		// Only the first accept type decides the dialog: "video/mp4" opens the video dialog, while
		// "image/png" or any type not starting with "video/" opens the image dialog.
		String acceptType = acceptTypes[0];

		this.uploadFiles = uploadFiles;
		this.uploadFiless=uploadFiles;
		if (!acceptType.startsWith("video/")) {
			createSelectImageDialog();
		} else {
			createSelectVideoDialog();
		}

		// Returning true tells the WebView the request is handled here and that the callback will
		// be answered later by onActivityResult or a dialog cancel.
		return true;
	}
//选择图片
	protected void createSelectImageDialog() {

		String[] items = {"手机相册中选择","拍照"};

		new AlertDialog.Builder(mActivity).setTitle(R.string.select_pic_src).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Item 0 opens the album and needs both storage permissions; item 1 opens the
				// camera and needs CAMERA. Without them, PermissionsActivity is started with
				// request code 25 and no picker opens.
				if (which == 0) {
					String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
					if (EasyPermissions.hasPermissions(mActivity, perms)) {
						openAlbum();
					} else {
						PermissionsActivity.startActivityForResult(mActivity,25,"@String/permiss_title","@String/permiss_subtitle",perms);

					}

				} else if (which == 1) {
					String[] perms = {Manifest.permission.CAMERA};
					if (EasyPermissions.hasPermissions(mActivity, perms)) {
						openCamera();
					} else {
						PermissionsActivity.startActivityForResult(mActivity,25,"@String/permiss_title","@String/permiss_subtitle",perms);
					}
				}
			}
		}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Passing null tells the WebView the choice was cancelled; the field is cleared so
				// a later result cannot reach a stale callback.
				if (uploadFiles != null) {
					uploadFiles.onReceiveValue(null);
                    uploadFiles = null;
				}

				dialogInterface.dismiss();
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (uploadFiles != null) {
					uploadFiles.onReceiveValue(null);
					uploadFiles = null;
				}

			}
		}).create().show();


	}
//选择视频
	protected void createSelectVideoDialog() {

		// Mirrors the image dialog, with video album and recording in place of photo album and
		// camera.
		String[] items = {"手机相册中选择","录制"};

		new AlertDialog.Builder(mActivity).setTitle("选择视频来源").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
					if (EasyPermissions.hasPermissions(mActivity, perms)) {
						openVideoAlbum();
					} else {
						PermissionsActivity.startActivityForResult(mActivity,25,"@String/permiss_title","@String/permiss_subtitle",perms);

					}

				} else if (which == 1) {
					String[] perms = {Manifest.permission.CAMERA};
					if (EasyPermissions.hasPermissions(mActivity, perms)) {
						openCameraVideo();
					} else {
						PermissionsActivity.startActivityForResult(mActivity,25,"@String/permiss_title","@String/permiss_subtitle",perms);
					}
				}
			}
		}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (uploadFiles != null) {
					uploadFiles.onReceiveValue(null);
                    uploadFiles = null;
				}

				dialogInterface.dismiss();
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (uploadFiles != null) {
					uploadFiles.onReceiveValue(null);
					uploadFiles = null;
				}

			}
		}).create().show();


	}

	/**
	 * 打开相册
	 */
	public void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Album results arrive with request code 9162; onActivityResult expects the picked file as
		// the intent's data Uri.
		mActivity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 9162);
	}

	/**
	 * 打开相册
	 */
	public void openVideoAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("video/*");

		mActivity.startActivityForResult(Intent.createChooser(intent, "选择视频"), 9162);
	}

	/**
	 * 打开拍照
	 */
	@AfterPermissionGranted(25)
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to temp.jpg in the image cache dir, and onActivityResult falls back to
		// that same file when a 2001 result has no data Uri; request code 25 on the annotation
		// matches the code passed to PermissionsActivity.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Common.openFileAsUri(mActivity, new File(Common.getImageCacheDir(mActivity), "temp.jpg")));
		mActivity.startActivityForResult(intent, 2001);
	}

	/**
	 * 录制视频
	 */
	private void openCameraVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);


		// Quality 1 requests high quality; recording is limited to 15 seconds.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);   //设置视频的时长，单位为秒
		// 1024 * 1024 * 50 = 52,428,800 bytes, a 50 MB cap; the L suffix keeps the product a long.
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024L * 1024 * 50);
		mActivity.startActivityForResult(intent,2001);

	}

	private void openFileChooseProcess() {
		File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "MyApp");
		if (!cameraDataDir.exists()) {
			cameraDataDir.mkdirs();
		}
		// Each call makes a new name such as Pictures/MyApp/IMG_<millis>.jpg, so earlier photos
		// are not overwritten.
		cameraFielPath = cameraDataDir.getAbsolutePath() + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		File cameraFile = new File(cameraFielPath);
		List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = mActivity.getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		// One explicit capture intent is built per installed camera activity, each told to write
		// to cameraFile, so every camera app appears as its own chooser entry.
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			cameraIntents.add(intent);
		}

		final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
		galleryIntent.setType("image/*");
		Intent chooserIntent = Intent.createChooser(galleryIntent, "选择模式");
		// The camera intents are shown beside the gallery picker in a single chooser.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
		mActivity.startActivityForResult(chooserIntent, CHOOSE_REQUEST_CODE);
	}

	//拍摄后回调
	public void onActivityResult(int a, int b, Intent intent) {
		// Any result other than RESULT_OK cancels both pending callbacks with null, whatever the
		// request code.
		if (b != Activity.RESULT_OK) {
			if (uploadFiles != null) {
				uploadFiles.onReceiveValue(null);
                uploadFiles = null;
			}
			if (uploadFile != null) {
				uploadFile.onReceiveValue(null);
                uploadFile = null;
			}
			return;
		}
		if (a == 9162 || a == 2001 || a == CHOOSE_REQUEST_CODE) {
			// Gallery picks return a data Uri; camera captures that wrote to EXTRA_OUTPUT may
			// return none, so the file each launcher pointed the camera at is used instead.
			Uri uri = intent == null || intent.getData() == null ? null : intent.getData();
			if (uri == null) {
				uri = Uri.fromFile(a == CHOOSE_REQUEST_CODE ? new File(cameraFielPath) : new File(Common.getImageCacheDir(mActivity), "temp.jpg"));
			}
			// Only one callback receives the Uri and is then cleared; uploadFile is reached only
			// when no multi-Uri request is pending.
			if (uploadFiles != null) {
				uploadFiles.onReceiveValue(new Uri[]{uri});
				uploadFiles = null;
			} else if (uploadFile != null) {
				uploadFile.onReceiveValue(uri);
				uploadFile = null;
			}
		}
	}
}
