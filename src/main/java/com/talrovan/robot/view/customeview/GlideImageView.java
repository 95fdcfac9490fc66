/*
 * An ImageView that loads a URL through Glide with options read from XML attributes: center-crop
 * or fit-center, rounded corners, a mask, animation, and placeholder and error drawables. The
 * constructor sets default drawables and then applies the attributes. Each setUrl builds the
 * transformation list from those fields and starts a load into this view. The placeholder and
 * error setters only affect later setUrl calls.
 */
package com.talrovan.robot.view.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;

import java.util.ArrayList;
import java.util.List;

public class GlideImageView extends ImageView {

	private static final String TAG = "GlideImageView";
	private boolean centerCrop;
	private boolean fitCenter;
	private boolean roundCorner;
	/**
	 * The -1 sentinel means no radius was configured, and setUrl then uses 10.
	 */
	private int cornerRadius = Default_Corner_Radius;
	private String url;
	/**
	 * The -1 sentinel means no mask is applied.
	 */
	private static final int Default_Mask_ResId = -1;
	private int resMaskId = Default_Mask_ResId;
	private static final int Default_Corner_Radius = -1;
	private int resPlaceHolderID;
	private int resErrorID;
	/**
	 * Without attributes getConfig is skipped, so this stays false and loads call dontAnimate.
	 * With attributes it defaults to true.
	 */
	private boolean animate;

	public GlideImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GlideImageView(Context context) {
		this(context, null);
	}

	public GlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The defaults must be set first so that the attributes can override them. A subclass
		// overriding this changes those defaults.
		initBeforeConfig();
		if (attrs != null) {
			getConfig(context, attrs);
		}
	}

	private void getConfig(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.GlideImageView);
		// The styleable is read by raw index, so these numbers must follow the entry order of
		// R.styleable.GlideImageView.
		centerCrop = typedArray.getBoolean(1, false);
		fitCenter = typedArray.getBoolean(4, false);
		roundCorner = typedArray.getBoolean(7, false);
		cornerRadius = typedArray.getDimensionPixelSize(2,
				Default_Corner_Radius);
		resMaskId = typedArray.getResourceId(5, Default_Mask_ResId);
		animate = typedArray.getBoolean(0, true);
		// The default placeholder is replaced only when the attribute actually names a resource.
		int resPlaceHolderID_tmp = typedArray.getResourceId(6, -1);
		if (resPlaceHolderID_tmp != -1)
			this.resPlaceHolderID = resPlaceHolderID_tmp;
		int resErrorID_tmp = typedArray.getResourceId(3, -1);
		if (resErrorID_tmp != -1)
			this.resErrorID = resErrorID_tmp;
		typedArray.recycle();
	}

	protected void initBeforeConfig() {
		resPlaceHolderID = R.drawable.ic_image_default;
		resErrorID = R.drawable.ic_image_default;
	}

	public void setUrl(String url) {

		this.url = url;
		boolean isAnimationImg = Common.isVideo(url) ? true : false;

		List<Transformation> list = new ArrayList<Transformation>();
		if (centerCrop) {
			// Transformations are collected in order (crop or fit, then rounded corners, then
			// mask) and passed to Glide in that order.
			list.add(CenterCropTransformation.getInstance(getContext()));
		}
		if (fitCenter) {
			list.add(FitCenterTransformation.getInstance(getContext()));
		}

		if (roundCorner) {
			RoundedCornersTransformation roundedCornersTransformation = RoundedCornersTransformation
					.getInstance(getContext());
			if (cornerRadius != Default_Corner_Radius)
				roundedCornersTransformation.setRadius(cornerRadius);
			else
				roundedCornersTransformation.setRadius(10);
			list.add(roundedCornersTransformation);
		}
		if (resMaskId != Default_Mask_ResId) {
			// A new mask transformation is made on each call, unlike the shared instances above.
			MaskTransformation maskTransformation = new MaskTransformation(
					getContext(), resMaskId);
			list.add(maskTransformation);
		}

		// Any exception while building or starting the request is only printed, and the view keeps
		// its current image.
		try {
			DrawableRequestBuilder<String> drawableRequestBuilder = Glide
					.with(getContext()).load(url)
					.placeholder(resPlaceHolderID).error(resErrorID);
			if (list.size() > 0)
				drawableRequestBuilder.bitmapTransform(list
						.toArray(new Transformation[] {}));
			if (!animate)
				drawableRequestBuilder.dontAnimate();
			// URLs that Common.isVideo accepts cache the transformed result. All others cache the
			// original source.
			if (isAnimationImg) {
				drawableRequestBuilder.diskCacheStrategy(
						DiskCacheStrategy.RESULT).into(this);
			} else
				drawableRequestBuilder.diskCacheStrategy(
						DiskCacheStrategy.SOURCE).into(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Takes effect on the next setUrl call, not on a load already in progress.
	 */
	public void setLoadingImgRes(int resPlaceHolderID) {
		this.resPlaceHolderID = resPlaceHolderID;
	}

	public void setErrorImgRes(int resErrorID) {
		this.resErrorID = resErrorID;
	}

}
