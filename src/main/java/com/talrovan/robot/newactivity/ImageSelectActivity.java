/*
 * Lets the user pick local images (or images and videos) from a grid grouped by folder, then
 * returns their file paths to the calling activity. A media loader fills the folder list, and a
 * bottom sheet of folders swaps which folder the grid shows. Taps toggle each item's selected
 * flag, kept both in an ordered list and in a set of paths so that grid rows can restore their
 * check state. A background HandlerThread sums file sizes for the raw-size label and, on submit,
 * compresses non-raw images before the result intent is set.
 */
package com.talrovan.robot.newactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ImageUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.imgselect.LocalMedia;
import com.talrovan.robot.common.utils.imgselect.LocalMediaFolder;
import com.talrovan.robot.common.utils.imgselect.LocalMediaLoader;
import com.talrovan.robot.newactivity.me.ImageListFragment;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.customeview.MenuSheetView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImageSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sentinel limit value: any negative limit turns off both the selection cap and the "n/limit"
     * counter in the submit button.
     */
    private static final int UNLIMITED = -1;

    /**
     * Callers get the result in onActivityResult with request code 9 and result code 35, and the
     * path array is stored under RESULT_PATHS.
     */
    public static final int CODE_REQUEST_ASKPATHS = 9;
    public static final int CODE_RESULT_BACKPATHS = 35;
    public static final String RESULT_PATHS = "paths";

    public static final String ALL = "all";
    private static final String LIMIT = "limit";
    private int limit;
    private GridView grid;
    private CheckBox radioRaw;
    private TextView tvPreview;
    private TextView tvSelectDir;
    private Button btnOk;
    /**
     * Selected media in the order they were tapped; this order becomes the order of the returned
     * paths.
     */
    private ArrayList<LocalMedia> selectImages = new ArrayList<>();
    private List<LocalMediaFolder> imageDirs;
    private ImageSelectAdapter adapter;
    private BottomSheetLayout bslImageDirs;
    private int type;
    /**
     * Worker thread for file-size sums and image compression, so that disk I/O stays off the main
     * thread.
     */
    private HandlerThread handlerThread = new HandlerThread("rawsize");
    /**
     * Created lazily in updateRawSizeText, which init calls, so it exists before
     * setSelectImagesResult posts to it.
     */
    private Handler handler;
    /**
     * Paths of selected media, so that a row's check state is tied to the file path rather than to
     * a particular LocalMedia object.
     */
    private HashSet<String> selectedImagesSet = new HashSet<>();

    public static void start(Activity activity) {
        start(activity, UNLIMITED);
    }

    public static void start(Activity activity, int limit) {
        activity.startActivityForResult(new Intent(activity, ImageSelectActivity.class).putExtra(LIMIT, limit), CODE_REQUEST_ASKPATHS);
    }

    public static void startAll(Activity activity) {
        startAll(activity, UNLIMITED);
    }

    public static void startAll(Activity activity, int limit) {
        activity.startActivityForResult(new Intent(activity, ImageSelectActivity.class).putExtra(LIMIT, limit).putExtra(ALL, true), CODE_REQUEST_ASKPATHS);
    }

    /**
     * Keeps the media flag, the ordered list and the path set in step; callers check the limit
     * before passing true.
     */
    private void setSelected(LocalMedia media, boolean isSelected) {
        media.setSelected(isSelected);
        if (isSelected) {
            selectImages.add(media);
        } else {
            selectImages.remove(media);
        }
        updateSelectedImagesSet(media);
    }

    /**
     * Returns true once the count has already reached the limit; for example, with limit 3 and 3
     * selected, a fourth tap is refused.
     */
    private boolean willExceedLimit() {
        if (limit < 0) {
            return false;
        }
        return selectImages.size() >= limit ? true : false;
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_image_select);
        super.init();
        // Must run before updateRawSizeText below builds the handler on this thread's looper.
        handlerThread.start();
        limit = getIntent().getIntExtra(LIMIT, -1);
        boolean isAll = getIntent().getBooleanExtra(ALL, false);
        // media type for the loader: all media or images only
        type = isAll ? 3 : 1;
        findViewById(R.id.app_header_component_left).setOnClickListener(this);
        btnOk = (Button) findViewById(R.id.app_header_component_right);
        updateOkBtn();
        btnOk.setOnClickListener(this);
        tvSelectDir = (TextView) findViewById(R.id.select_directory);
        tvSelectDir.setOnClickListener(this);
        radioRaw = (CheckBox) findViewById(R.id.raw_image);
        updateRawSizeText();
        tvPreview = (TextView) findViewById(R.id.preview_view);
        updatePreview();
        tvPreview.setOnClickListener(this);
        bslImageDirs = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        grid = (GridView) findViewById(R.id.grid);
        adapter = new ImageSelectAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalMedia media = (LocalMedia) adapter.getItem(position);
                // Items carrying this special path are never toggled into the selection.
                if (!"$TAKEPIC$".equals(media.getPath())) {
                    refreshOnSelectImage(media);
                }
            }
        });
        // The loader reports back through a callback; grid and label changes are wrapped in
        // runOnUiThread so views are touched only on the main thread.
        showLoading();
        LocalMediaLoader mediaLoader = new LocalMediaLoader(this, type);
        mediaLoader.loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(List<LocalMediaFolder> folders) {
                imageDirs = folders;
                ImageSelectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The first folder is shown by default; with no folders, the folder picker
                        // is disabled.
                        if (folders.size() > 0) {
                            LocalMediaFolder folder = folders.get(0);
                            loadImages(folder);
                            updateSelectDirText(folder.getName());
                        } else {
                            tvSelectDir.setEnabled(false);
                            tvSelectDir.setText(R.string.no_pic_dir);
                        }
                    }
                });
            }
        });
    }

    private void updateSelectDirText(String name) {
        String pref = "";
        String seldir = pref + name;
        // Names are cut to 10 characters before the marker is added; for example,
        // "CameraRollAlbum" becomes "CameraRoll ◢".
        seldir = seldir.substring(0, Math.min(seldir.length(), 10));
        seldir += " ◢";
        tvSelectDir.setText(seldir);
    }

    private void updatePreview() {
        if (selectImages.size() > 0) {
            tvPreview.setEnabled(true);
            tvPreview.setText(getString(R.string.preview) + "(" + selectImages.size() + ")");
        } else {
            tvPreview.setEnabled(false);
            tvPreview.setText(getString(R.string.preview));
        }
    }

    /**
     * With limit 9 and 2 selected, this gives the submit text plus "(2/9)"; when unlimited, it
     * adds "(2)", or nothing when none are selected.
     */
    private String getOkBtnText() {
        int num = selectImages.size();
        StringBuilder sb = new StringBuilder(getString(R.string.submit));
        if (limit < 0) {
            if (num > 0) {
                sb.append("(");
                sb.append(num);
                sb.append(")");
            }
        } else {
            sb.append("(");
            sb.append(num);
            sb.append("/");
            sb.append(limit);
            sb.append(")");
        }
        return sb.toString();
    }

    private void updateOkBtn() {
        // The button is enabled only while at least one item is selected, but its text is
        // refreshed in both branches.
        if (selectImages.size() > 0) {
            btnOk.setEnabled(true);
            btnOk.setText(getOkBtnText());
        } else {
            btnOk.setEnabled(false);
            btnOk.setText(getOkBtnText());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_header_component_left:
                finish();
                break;
            case R.id.app_header_component_right:
                setSelectImagesResult();
                break;
            case R.id.preview_view:
                gotoPreview();
                break;
            case R.id.select_directory:
                popupImageDirsSheet();
                break;
        }
    }

    private void popupImageDirsSheet() {
        // The sheet is built once the main queue goes idle, which lets the current click finish
        // first; returning false makes the idle handler run only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                MenuSheetView menuSheetView = new MenuSheetView<LocalMediaFolder>(ImageSelectActivity.this, R.string.title_choose_pic_dir, new MenuSheetView.OnMenuItemClickListener<LocalMediaFolder>() {
                    @Override
                    public boolean onMenuItemClick(LocalMediaFolder item) {
                        // Picking a folder reloads the grid and then closes the sheet if it is
                        // still open.
                        refreshOnSelectFolder(item);
                        if (bslImageDirs.isSheetShowing()) {
                            bslImageDirs.dismissSheet();
                        }
                        return true;
                    }
                }) {
                    @Override
                    protected ViewHolder<LocalMediaFolder> newViewHolder(View view) {
                        return new ImgFolderViewHolder(view);
                    }
                };
                menuSheetView.setListItemLayoutRes(R.layout.item_folder);
                menuSheetView.showWithData(bslImageDirs, imageDirs);
                return false;
            }
        });
    }

    private void setSelectImagesResult() {
        showLoading();
        // The checkbox state and a copy of the list are captured on the main thread, so later
        // changes on the UI side don't affect the worker's loop.
        final boolean isRaw = radioRaw.isChecked();
        final List<LocalMedia> snapshot = new ArrayList<>(selectImages);
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<String> paths = new ArrayList<String>();
                for (LocalMedia media : snapshot) {
                    // Raw mode and videos pass the original path through unchanged; every other
                    // image is compressed into the app's image cache under a unique file name, and
                    // that new path is returned.
                    if (isRaw || isVideo(media)) {
                        paths.add(media.getPath());
                    } else {
                        String srcImgPath = media.getPath();
                        String dstImgPath = Common.getImageCacheDir(ImageSelectActivity.this) + "/" + Common.getUniqueImageName(Common.getOutputImageFileType(srcImgPath));
                        ImageUtils.compress2PNG(srcImgPath, dstImgPath);
                        paths.add(dstImgPath);
                    }
                }
                final String[] pathArr = paths.toArray(new String[0]);
                ImageSelectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The result reuses the launching intent, with the paths added, and uses
                        // CODE_RESULT_BACKPATHS as the result code.
                        ImageSelectActivity.this.setResult(CODE_RESULT_BACKPATHS, getIntent().putExtra(RESULT_PATHS, pathArr));
                        finish();
                    }
                });
            }
        });
    }

    private boolean isVideo(LocalMedia media) {
        String path = media.getPath();
        return Common.isVideo(path);
    }

    private void refreshOnSelectFolder(LocalMediaFolder folder) {
        updateSelectDirText(folder.getName());
        loadImages(folder);
    }

    private void loadImages(final LocalMediaFolder folder) {
        // The adapter swap is deferred until the main queue is idle, and it runs only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                adapter.updateByFolder(folder);
                return false;
            }
        });
    }

    /**
     * Toggles one item; at the limit, a toast showing the limit is shown and nothing changes, so
     * the UI refresh is skipped.
     */
    private void refreshOnSelectImage(LocalMedia media) {
        if (!media.isSelected()) {
            if (willExceedLimit()) {
                ToastUtils.showToastShort(this, getString(R.string.select_pics_exceed_limit, limit));
                return;
            } else {
                setSelected(media, true);
            }
        } else {
            setSelected(media, false);
        }
        updateOnSelectImagesChange();
    }

    /**
     * Rebinding the grid re-reads each row's check state from the path set, and the raw-size label
     * is recomputed from the new selection.
     */
    private void updateOnSelectImagesChange() {
        adapter.notifyDataSetChanged();
        updateRawSizeText();
        updatePreview();
        updateOkBtn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the worker looper; posts still waiting on it are dropped.
        handlerThread.quit();
    }

    private void updateRawSizeText() {
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }
        // Sizes come from a copy of the selection. An unknown size (negative) is read from the
        // file once and stored back on the media, so later sums reuse it.
        final List<LocalMedia> snapshot = new ArrayList<>(selectImages);
        handler.post(new Runnable() {
            @Override
            public void run() {
                long size = 0;
                for (LocalMedia media : snapshot) {
                    long fileSize = media.getFilesize();
                    if (fileSize < 0) {
                        File file = new File(media.getPath());
                        fileSize = file.length();
                        media.setFilesize(fileSize);
                    }
                    size += fileSize;
                }
                final String sizeFormatted = Common.getFileSizeString(size);
                ImageSelectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        radioRaw.setText(String.format(getString(R.string.raw_image), sizeFormatted));
                    }
                });
            }
        });
    }

    private void gotoPreview() {
        ImagePreviewActivity.start(this, selectImages, limit);
    }

    /**
     * Handles the preview screen's result. The preview's list may contain unselected items, so the
     * path set is updated for each of them first, and then only the items still selected are kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<LocalMedia> selected = ImagePreviewActivity.getResultImages(data);
        if (selected == null) {
            return;
        }
        for (LocalMedia media : selected) {
            updateSelectedImagesSet(media);
        }
        selectImages = filterSelectedImages(selected);
        // RESULT_OK from the preview submits at once; any other code just refreshes this screen
        // with the edited selection.
        if (resultCode == RESULT_OK) {
            setSelectImagesResult();
        } else {
            updateOnSelectImagesChange();
        }
    }

    /**
     * Keeps the input order and returns a new list containing only the items whose selected flag
     * is set.
     */
    private ArrayList<LocalMedia> filterSelectedImages(ArrayList<LocalMedia> images) {
        ArrayList<LocalMedia> selects = new ArrayList<>();
        for (LocalMedia media : images) {
            if (media.isSelected()) {
                selects.add(media);
            }
        }
        return selects;
    }

    /**
     * Restores the selected flag from the path set each time a row is bound.
     */
    private void updateImageGridItemSelectStatus(LocalMedia media) {
        media.setSelected(selectedImagesSet.contains(media.getPath()));
    }

    private void updateSelectedImagesSet(LocalMedia media) {
        if (media.isSelected()) {
            selectedImagesSet.add(media.getPath());
        } else {
            selectedImagesSet.remove(media.getPath());
        }
    }

    /**
     * Grid adapter over one folder's media; data stays null until the first folder loads, so
     * getCount returns 0 until then.
     */
    private class ImageSelectAdapter extends BaseRobotAdapter {

        private List<LocalMedia> data;

        public void updateByFolder(LocalMediaFolder folder) {
            // Scrolls the grid back to the first item before the new folder's data is swapped in.
            grid.requestFocusFromTouch();
            grid.setSelection(0);
            data = folder.getImages();
            notifyDataSetChanged();
        }

        public List<LocalMedia> getData() {
            return data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, since the list is replaced as a whole for each folder.
            return position;
        }

        @Override
        public View _getView(int position, View convertView, ViewGroup parent) {
            ImageListFragment.ViewHolder holder;
            // Recycled rows reuse their holder from the view tag; only new rows inflate the layout
            // and look up child views.
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageSelectActivity.this).inflate(R.layout.item_image_selector3, parent, false);
                holder = new ImageListFragment.ViewHolder();
                holder.container = convertView;
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.imgView = (ImageView) convertView.findViewById(R.id.img);
                holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
                convertView.setTag(holder);
            } else {
                holder = (ImageListFragment.ViewHolder) convertView.getTag();
            }
            LocalMedia img = data.get(position);
            updateImageGridItemSelectStatus(img);
            String path = img.getPath();
            // RESULT disk caching stores the resized image Glide produces, so scrolling back
            // reloads it from the cache instead of decoding the full file again.
            Glide.with(ImageSelectActivity.this).load(new File(path)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.imgView);
            // Both branches set visibility because a recycled row may still show the icon from the
            // item it showed before.
            if (Common.isVideo(path)) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
            holder.checkBox.setChecked(img.isSelected());
            return convertView;
        }
    }

    /**
     * Binds one row of the folder sheet: a cover image, the folder name and its image count.
     */
    private class ImgFolderViewHolder implements MenuSheetView.ViewHolder<LocalMediaFolder> {

        private final ImageView firstImage;
        private final TextView folderName;
        private final TextView imageNum;

        ImgFolderViewHolder(View view) {
            firstImage = view.findViewById(R.id.first_image);
            folderName = view.findViewById(R.id.folder_name);
            imageNum = view.findViewById(R.id.image_num);
        }

        @Override
        public void bindView(LocalMediaFolder folder) {
            // The folder's first image is the cover. The placeholder is shown both while loading
            // and on error, and the half-size thumbnail request shows a quick preview first.
            Glide.with((Context) context)
                    .load(new File(folder.getFirstImagePath()))
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder)
                    .centerCrop()
                    .thumbnail(0.5f)
                    .into(firstImage);
            folderName.setText(folder.getName());
            imageNum.setText(context.getString(R.string.num_postfix, folder.getImageNum()));
        }
    }

}
