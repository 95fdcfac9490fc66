/*
 * Shows a list of local images and videos in a swipeable pager, lets the user untick or retick
 * each one, and sends the whole list back with its selected flags. start opens the screen for a
 * result, and getResultImages reads the returned list under the same extra key. Every checkbox
 * change stores a RES_UPDATE result at once, so even leaving by the back button returns the
 * changes; the Done button stores RESULT_OK and finishes. The private onPageSelected redraws the
 * header, button, name, size and checkbox from the current page.
 */
package com.talrovan.robot.newactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ZoomImageView;
import com.talrovan.robot.common.utils.imgselect.LocalMedia;
import com.talrovan.robot.view.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that start passes to startActivityForResult; callers match it in
     * onActivityResult.
     */
    private static final int REQ_CODE = 35;
    private static final String EXTRA_IMGS = "imgs";
    /**
     * A missing limit reads as -1, which getOkBtnText treats as no limit.
     */
    private static final String EXTRA_LIMIT = "limit";
    /**
     * Equals Activity.RESULT_FIRST_USER, so callers can tell an interim update from RESULT_OK,
     * which is -1.
     */
    private static final int RES_UPDATE = 1;

    private TextView tvTitle, tvName, tvSize;
    private Button btnOk;
    private CheckBox cbSelected;

    private ViewPager vpImages;
    private ArrayList<LocalMedia> selectImages;
    private int limit;

    public static void start(Activity activity, ArrayList<LocalMedia> imgs, int limit) {
        activity.startActivityForResult(new Intent(activity, ImagePreviewActivity.class)
                .putParcelableArrayListExtra(EXTRA_IMGS, imgs)
                .putExtra(EXTRA_LIMIT, limit), REQ_CODE);
    }

    public static ArrayList<LocalMedia> getResultImages(Intent data) {
        // A null Intent gives null, and so does one without the extra.
        return data != null ? data.getParcelableArrayListExtra(EXTRA_IMGS) : null;
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_image_preview);
        super.init();
        selectImages = getIntent().getParcelableArrayListExtra(EXTRA_IMGS);
        // With no list, the screen closes before any view is wired up, so the rest of the class
        // may assume selectImages is non-null.
        if (selectImages == null) {
            finish();
            return;
        }
        // Every item starts selected, whatever flag it carried in.
        for (LocalMedia img : selectImages) {
            img.setSelected(true);
        }
        limit = getIntent().getIntExtra(EXTRA_LIMIT, -1);

        findViewById(R.id.app_header_component_left).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.app_header_component_title);
        btnOk = (Button) findViewById(R.id.app_header_component_right);
        btnOk.setOnClickListener(this);
        cbSelected = (CheckBox) findViewById(R.id.select);
        cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getCurrentImg().setSelected(isChecked);
                updateOkBtn();
                setResultImages(RES_UPDATE);
            }
        });
        tvName = (TextView) findViewById(R.id.name);
        vpImages = (ViewPager) findViewById(R.id.viewPager);
        vpImages.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return selectImages == null ? 0 : selectImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the inflated View itself, as returned by instantiateItem, so
                // matching is plain equality.
                return view.equals(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LocalMedia localMedia = selectImages.get(position);
                String path = localMedia.getPath();
                View view;
                // Videos get a layout with a play button and a plain ImageView with RESULT disk
                // caching; images go into a ZoomImageView with no disk cache.
                if (Common.isVideo(path)) {
                    view = LayoutInflater.from(ImagePreviewActivity.this).inflate(R.layout.adapter_video_viewpager_item, container, false);
                    ImageView ivImage = (ImageView) view.findViewById(R.id.image);
                    Glide.with(ImagePreviewActivity.this).load(new File(path))
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .priority(Priority.IMMEDIATE)
                            .fitCenter()
                            .into(ivImage);
                    // A play click reaches onClick, which opens the current item's file in the
                    // default app.
                    view.findViewById(R.id.play).setOnClickListener(ImagePreviewActivity.this);
                } else {
                    view = LayoutInflater.from(ImagePreviewActivity.this).inflate(R.layout.adapter_image_viewpager_item, container, false);
                    ZoomImageView ivImage = (ZoomImageView) view.findViewById(R.id.image);
                    Glide.with(ImagePreviewActivity.this).load(new File(path))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .priority(Priority.IMMEDIATE)
                            .into(ivImage);
                }
                container.addView(view);
                return view;
            }
        });
        vpImages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ImagePreviewActivity.this.onPageSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tvSize = (TextView) findViewById(R.id.size);
        // ViewPager does not call onPageSelected for the first page shown, so the first refresh
        // runs once the main queue goes idle. Returning false drops the handler after that single
        // run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                onPageSelected();
                return false;
            }
        });
    }

    private void onPageSelected() {
        updateTitle();
        updateOkBtn();
        updateName();
        updateSize();
        // setChecked fires the checkbox listener when the state differs from the previous page's.
        // So merely swiping between a ticked and an unticked item also stores a RES_UPDATE result.
        updateSelected();
    }

    private int getCurrentIndex() {
        return vpImages.getCurrentItem();
    }

    private LocalMedia getCurrentImg() {
        // Assumes the list is not empty; with no items, get(0) throws IndexOutOfBoundsException.
        return selectImages.get(getCurrentIndex());
    }

    private void updateTitle() {
        // The pager index is zero-based, so the third of five items shows "3/5".
        int index = getCurrentIndex() + 1;
        tvTitle.setText(index + "/" + selectImages.size());
    }

    private void updateSelected() {
        LocalMedia img = getCurrentImg();
        cbSelected.setChecked(img.isSelected());
    }

    /**
     * 获取“完成”按钮的文本
     *
     * @param count 已选择的图片数量
     */
    private String getOkBtnText(int count) {
        StringBuilder sb = new StringBuilder(getString(R.string.submit));
        // With no limit, the count is shown only when positive, e.g. "(3)" after the submit text.
        // With a limit of 9 it is always shown, e.g. "(0/9)" or "(3/9)".
        if (limit < 0) {
            if (count > 0) {
                sb.append("(");
                sb.append(count);
                sb.append(")");
            }
        } else {
            sb.append("(");
            sb.append(count);
            sb.append("/");
            sb.append(limit);
            sb.append(")");
        }
        return sb.toString();
    }

    private void updateOkBtn() {
        int count = 0;
        // The count scans every item each time. At zero the button is disabled, so Done cannot
        // return an empty choice.
        for (LocalMedia img : selectImages) {
            if (img.isSelected()) count++;
        }

        btnOk.setText(getOkBtnText(count));
        btnOk.setEnabled(count > 0);
    }

    private void updateName() {
        LocalMedia image = getCurrentImg();
        // Concatenating with "" shows a null path as the text "null".
        tvName.setText("" + image.getPath());
    }

    private void updateSize() {
        LocalMedia image = getCurrentImg();
        tvSize.setText(Common.getFileSizeString(image.getFilesize()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.app_header_component_left:
                finish();
                break;
            // 完成
            case R.id.app_header_component_right:
                submit();
                break;
            case R.id.play:
                Common.openFileWithDefaultApp(this, new File(getCurrentImg().getPath()));
                break;
        }
    }

    private void setResultImages(int res) {
        // The result Intent is the launching one with the list put back, so EXTRA_LIMIT returns
        // too. Each call replaces the earlier result, and the last one set before finish is
        // delivered.
        setResult(res, getIntent().putParcelableArrayListExtra(EXTRA_IMGS, selectImages));
    }

    private void submit() {
        // RESULT_OK replaces any RES_UPDATE stored by earlier toggles.
        setResultImages(RESULT_OK);
        finish();
    }
}
