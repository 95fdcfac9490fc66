/*
 * Shows images full screen in a swipeable pager, built from one URL, a URL list with a clicked
 * entry, or every image of the single or group chat a ChatVo belongs to, read from the chat
 * database. init builds the list of Image entries, picks the starting page by matching an id, sets
 * ImageAdapter and subscribes to the RxBusEvt2 bus. Bus events ask to save an image to the phone
 * through DownloadImageService or to read a QR code from it, which Glide loads as a bitmap and
 * scanningBitmap decodes on a worker thread. Pages close the screen on single tap and open
 * ImageContentDialogComponent on long press.
 */
package com.talrovan.robot.view.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talrovan.robot.R;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ZoomImageView;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.net.DownloadImageService;
import com.talrovan.robot.common.utils.net.ImageDownLoadCallBack;
import com.talrovan.robot.view.activity.MipcaActivityCapture;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.component.ImageContentDialogComponent;
import com.talrovan.robot.vo.ChatVo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 描述说明：图片查看
 */
public class ImagePagerActivity extends BaseActivity
{
	ViewPager pager;

	/**
	 * Intent extra keys shared by the static launchers and init; showImages sets both, showImage
	 * only the URL.
	 */
	private static String EXTRA_URL = "url";
	private static String EXTRA_URLS = "urls";

	List<Image> imageUrls;

	private Disposable subscription;

	ChatVo chatVo;

	public static void showImage(Context context, String url)
	{
		Intent intent = new Intent(context        , ImagePagerActivity.class);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	public static void showImages(Context context, ArrayList<String> urls, String clickedUrl)
	{
		Intent intent = new Intent(context        , ImagePagerActivity.class);
		intent.putExtra(EXTRA_URLS, urls);
		intent.putExtra(EXTRA_URL, clickedUrl);
		context.startActivity(intent);
	}

	public static void showChatImages(Context context, ChatVo chatVo)
	{
		Intent intent = new Intent(context        , ImagePagerActivity.class);
		intent.putExtras(Common.putParcelable(chatVo));
		context.startActivity(intent);
	}

	@Override
	public void init()
	{
		setContentView(R.layout.activity_image_pager);
		super.init();
		pager = (ViewPager) findViewById(R.id.pager);
		String representedUrl = getIntent().getStringExtra(EXTRA_URL);
		// showChatImages packs the ChatVo with Common.putParcelable, and it is read back here
		// under the key bundleParam, so the two must agree.
		chatVo = getIntent().getParcelableExtra("bundleParam");
		List<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
		// A chat message takes precedence over URL extras: single chats load every image between
		// sender and receiver, group chats every image of the group, and a ChatVo of any other
		// type falls through to the URL branches.
		if (chatVo != null && ChatMsgDB.isSingleChat(chatVo.getType()))
		{
			imageUrls = ChatMsgDbOperation.getAllChatImage(chatVo.getSender(), chatVo.getRecver());
		}
		else if (chatVo != null && ChatMsgDB.isGroupChat(chatVo.getType()))
		{
			imageUrls = ChatMsgDbOperation.getAllGroupImage(String.valueOf(chatVo.getGroupId()));
		}
		else if (urls != null)
		{
			imageUrls = new ArrayList<>();
			for (String url : urls)
			{
				// Only entries equal to the clicked URL get DEFAULT_CURRENT_ID (0), the rest -1;
				// for urls [a, b, c] with b clicked the ids are -1, 0, -1 and the start page
				// becomes 1. If nothing matches, every id is -1 and the pager starts at page 0.
				imageUrls.add(new Image(url.equals(representedUrl) ? Image.DEFAULT_CURRENT_ID : -1, url));
			}
		}
		else
		{
			imageUrls = new ArrayList<>();
			// Single-URL mode: one entry marked as current, so the start page is 0.
			imageUrls.add(new Image(Image.DEFAULT_CURRENT_ID, representedUrl));
		}

		pager.setAdapter(new ImageAdapter());



		// Skipped on an empty list, such as a chat with no stored images.
		if (imageUrls.size() > 0)
		{
			// In chat mode the message date in milliseconds is compared against the ids the
			// database queries put in each Image; with no match the search falls back to page 0.
			long currentId = chatVo != null ? chatVo.getDate().getTime() : Image.DEFAULT_CURRENT_ID;
			int currentPositiion = currentImagePosituon(currentId);
			pager.setCurrentItem(currentPositiion);
		}



		subscription = RxBusEvt2.getInstance().toObserverable()
				.subscribe(new Consumer<Object>()
				{
					@Override
					public void accept(Object o)
					{


						// Only RxEvents instances are handled and other objects on the bus are
						// ignored; each event's data is cast to the image URL string.
						if(o instanceof RxEvents)
						{
							RxEvents rxEvents = (RxEvents) o;

							String eventId = rxEvents.getId();

							if (eventId.equals(RxEvents.CHAT_IMAGE_SAVE_TO_PHONE.getId()))
							{
								String url = (String) rxEvents.getData();
								// The download runs on its own thread; the callbacks report the
								// saved file's path or a failure with a toast.
								Thread thread = new Thread(new DownloadImageService(getApplicationContext(), url, new ImageDownLoadCallBack()
								{
									@Override
									public void onDownLoadSuccess(File file)
									{
										ToastUtils.showToastShort(ImagePagerActivity.this, getString(R.string.pic_saved_to) + file.getAbsolutePath());

									}

									@Override
									public void onDownLoadSuccess(Bitmap bitmap)
									{

									}

									@Override
									public void onDownLoadFailed()
									{
										ToastUtils.showToastShort(ImagePagerActivity.this, R.string.pic_save_fail);


									}
								}));
								thread.start();

							}
							else if ("chat.img.dialog.qr.evt".equals(eventId))
							{
								// The loading indicator is hidden on both outcomes: after decoding
								// in the worker started from onResourceReady, or in onLoadFailed.
								showLoading();

								final String url = (String) rxEvents.getData();

								// SimpleTarget's no-argument form requests the bitmap at its
								// original size, and SOURCE caching keeps the downloaded data on
								// disk.
								Glide.with(ImagePagerActivity.this).load(url)
										.asBitmap()
										.priority(Priority.IMMEDIATE)
										.diskCacheStrategy(DiskCacheStrategy.SOURCE)
										.into(new SimpleTarget<Bitmap>()
										{
											@Override
											public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation)
											{
												// QR decoding is CPU work, so it runs on a new
												// thread and only the UI updates are posted back
												// with runOnUiThread.
												Thread thread = new Thread(new Runnable()
												{
													@Override
													public void run()
													{
														final Result result = scanningBitmap(bitmap);

														runOnUiThread(new Runnable()
														{
															@Override
															public void run()
															{
																hideLoading();

																if (result != null)
																{
																	// The decoded text goes to
																	// MipcaActivityCapture.qrScanResult; when no code is
																	// found the not-recognized toast is shown instead.
																	MipcaActivityCapture.qrScanResult(ImagePagerActivity.this, result.getText());
																}
																else
																{
																	ToastUtils.showToastShort(ImagePagerActivity.this, R.string.scan_fail_not_cognize);
																}
															}
														});

													}
												});
												thread.start();

											}

											@Override
											public void onLoadFailed(Exception e, Drawable errorDrawable)
											{
												super.onLoadFailed(e, errorDrawable);

												hideLoading();
												ToastUtils.showToastShort(ImagePagerActivity.this, R.string.scan_fail_no_pic);
											}
										});
							}
						}




					}
				});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		RxBusEvt2.getInstance().un(subscription);
	}

	/**
	 * Returns the decoded QR code, or null for a null bitmap or when ZXing finds no code or fails
	 * its checksum or format checks.
	 */
	private Result scanningBitmap(final Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		Result result = null;
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Copies every pixel as packed ARGB ints: a 1080 x 1920 bitmap needs 2,073,600 ints, about
		// 8.3 MB, before luminance conversion.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		// HybridBinarizer turns the luminance into black and white over local blocks before
		// QRCodeReader looks for a code.
		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		try
		{
			result = reader.decode(bitmap1, hints);
		}
		catch (NotFoundException e)
		{
			e.printStackTrace();
		}
		catch (ChecksumException e)
		{
			e.printStackTrace();
		}
		catch (FormatException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Linear search for the first Image whose id equals current; returns 0 when none matches, so
	 * duplicate ids resolve to the earliest page.
	 */
	private int currentImagePosituon(long current)
	{
		int currentPositiion = 0;
		for (int i = 0; i < imageUrls.size(); i++)
		{
			if (current == imageUrls.get(i).getId())
			{
				currentPositiion = i;
				break;
			}
		}
		return currentPositiion;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	class ImageAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself as the key, so a view belongs to a key
			// only when they are the same object.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup view, final int position)
		{
			View imageLayout = LayoutInflater.from(context).inflate(R.layout.adapter_image_viewpager_item, null);
			ZoomImageView imageView = (ZoomImageView) imageLayout.findViewById(R.id.image);
			imageView.setLongPress(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// position is captured per page, so the dialog receives the URL of the page
					// that was long-pressed.
					ImageContentDialogComponent.getInstance().show(getFragmentManager(), "1", imageUrls.get(position).getUrl());

					return true;
				}
			});
			imageView.setSingleTapListener(new ZoomImageView.OnSingleTapListener()
			{
				@Override
				public void onSingleTap(View view1)
				{
					finish();
				}
			});

			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			Glide.with(ImagePagerActivity.this).load(imageUrls.get(position).getUrl()).listener(new RequestListener<String, GlideDrawable>()
			{
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
				{
					spinner.setVisibility(View.GONE);
					// Returning false in both callbacks only hides the spinner and leaves Glide to
					// put the image or error drawable into the ZoomImageView as usual.
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
				{
					spinner.setVisibility(View.GONE);
					return false;
				}
			}).priority(Priority.IMMEDIATE).fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);

			view.addView(imageLayout, 0);
			return imageLayout;
		}
	}

	/**
	 * One pager entry: an immutable id used only to find the start page, and the URL Glide loads.
	 */
	public static final class Image
	{
		/**
		 * Marks the clicked URL in URL modes; the other entries there use -1.
		 */
		private static final long DEFAULT_CURRENT_ID = 0;
		private final long id;
		private final String url;

		public Image(long id, String url)
		{
			this.id = id;
			this.url = url;
		}

		public long getId()
		{
			return id;
		}

		public String getUrl()
		{
			return url;
		}


	}
}
