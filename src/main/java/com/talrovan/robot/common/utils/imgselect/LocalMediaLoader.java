/*
 * Queries the device MediaStore for files of one category through a LoaderManager cursor loader,
 * groups the rows into folders by parent directory, and hands the folders, largest first, to a
 * listener. The category given at construction picks the query in onCreateLoader, serves as the
 * loader id, and is stamped on every LocalMedia built from a row. Rows are walked inside
 * onLoadFinished, while sorting and the listener call run in a task passed to
 * ExecutorsUtils.execute, so the listener should not assume which thread it runs on.
 */
package com.talrovan.robot.common.utils.imgselect;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.talrovan.robot.common.utils.ExecutorsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LocalMediaLoader {
    /**
     * These values differ from ChatMediaLoader's constants, where TYPE_ALL is 0; here they double
     * as loader ids and as the mediaType stored in each LocalMedia.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_ALL = 3;
    public static final int TYPE_DOCUMENT = 5;
    public static final int TYPE_OTHER = 6;

    public static final String LOCALMEDIA_PATH_TAKEPIC="$TAKEPIC$";

    private FragmentActivity activity;
    /**
     * Picks the query and is the loader id, so loaders for different types on one activity stay
     * separate.
     */
    private int type;

    public LocalMediaLoader(FragmentActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    //loader
    private static final String[] MEDIA_PROJECTION = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.SIZE
    };

    public void loadAllMedia(final LocalMediaLoadListener imageLoadListener){
        // initLoader reuses an existing loader with the same id, so a second call for the same
        // type keeps that loader rather than starting a new query, and data it already holds is
        // delivered again.
        activity.getSupportLoaderManager().initLoader(type, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                CursorLoader cursorLoader = null;
                // id equals type here; TYPE_VIDEO reads the video table with no mime filter, while
                // TYPE_ALL accepts only JPEG, PNG and MP4 from the files table.
                switch (id) {
                    case TYPE_ALL:
                            cursorLoader = new CursorLoader(
                                    activity,
                                    MediaStore.Files.getContentUri("external"),
                                    MEDIA_PROJECTION,
                                    "mime_type=? or mime_type=? or mime_type=?",
                                    new String[]{"image/jpeg", "image/png", "video/mp4"},
                                    MEDIA_PROJECTION[2] + " DESC");
                        break;
                    case TYPE_IMAGE:
                        cursorLoader = new CursorLoader(
                                activity,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MEDIA_PROJECTION,
                                "mime_type=? or mime_type=?",
                                new String[]{"image/jpeg", "image/png"},
                                MEDIA_PROJECTION[2] + " DESC");
                        break;
                    case TYPE_VIDEO:
                        cursorLoader = new CursorLoader(
                                activity,
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MEDIA_PROJECTION,
                                null,
                                null,
                                MEDIA_PROJECTION[2] + " DESC");
                        break;
                    case TYPE_DOCUMENT:
                        cursorLoader = new CursorLoader(
                                activity,
                                MediaStore.Files.getContentUri("external"),
                                MEDIA_PROJECTION,
                                "mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=?",
                                new String[]{"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-excel", "application/pdf"},
                                MEDIA_PROJECTION[2] + " DESC");
                        break;
                    case TYPE_OTHER:
                        cursorLoader = new CursorLoader(
                                activity,
                                MediaStore.Files.getContentUri("external"),
                                MEDIA_PROJECTION,
                                "mime_type=? or mime_type=? or mime_type=? or mime_type=?",
                                new String[]{"audio/mpeg", "text/plain", "application/rar","application/zip"},
                                MEDIA_PROJECTION[2] + " DESC");
                        break;
                }
                // An id outside the five constants leaves cursorLoader null.
                return cursorLoader;
            }

            @Override
            public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
                if (data != null && !data.isClosed()) {
                    // The rows are walked here, before the task starts. The cursor stays owned by
                    // the loader, so the listener must not use it.
                    final HashMap<String, LocalMediaFolder> folderHashMap = new HashMap<String, LocalMediaFolder>();
                    // A cursor delivered again may already sit past its last row, so it is rewound
                    // to before the first row before walking.
                    data.moveToPosition(-1);
                    while (data.moveToNext()) {
                        String path = data.getString(data.getColumnIndex(MEDIA_PROJECTION[0]));
                        // Rows without a path are skipped, since grouping needs a parent
                        // directory.
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        String name = data.getString(data.getColumnIndex(MEDIA_PROJECTION[1]));
                        // Falls back to the last path segment, e.g. /sdcard/DCIM/a.jpg gives
                        // a.jpg.
                        if (TextUtils.isEmpty(name)) {
                            name = new File(path).getName();
                        }
                        // DATE_MODIFIED in seconds; LocalMedia.time() scales it when formatting.
                        long dateTime = data.getLong(data.getColumnIndex(MEDIA_PROJECTION[2]));
                        long fileSize = data.getLong(data.getColumnIndex(MEDIA_PROJECTION[4]));
                        LocalMediaFolder folder = getImageFolder(path, folderHashMap);
                        // Every item gets the loader's type, so with TYPE_ALL images and videos
                        // are all stamped TYPE_ALL and show the generic icon in
                        // LocalMedia.image().
                        LocalMedia image = new LocalMedia(type, path, name, dateTime, fileSize);
                        folder.getImages().add(image);
                    }
                    // The map is complete before the task is submitted and is local to this call,
                    // so only the task uses it afterwards.
                    ExecutorsUtils.execute(new Runnable() {
                        public void run() {
                            imageLoadListener.loadComplete(sortFolder(folderHashMap));
                        }
                    });

                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        });
    }

    /**
     * 对文件夹进行排序
     *
     * @param imageFolders
     */
    private ArrayList<LocalMediaFolder> sortFolder(HashMap<String, LocalMediaFolder> imageFolders) {
        // 文件夹按图片数量排序
        ArrayList<LocalMediaFolder> folders = new ArrayList<>(imageFolders.values());
        // Orders by descending item count; the sort is stable, so equal counts keep the HashMap's
        // iteration order, which is unspecified.
        Collections.sort(folders, new Comparator<LocalMediaFolder>() {
            @Override
            public int compare(LocalMediaFolder lhs, LocalMediaFolder rhs) {
                // Folders built by getImageFolder always have a list, so this branch only matters
                // for folders from elsewhere.
                if (lhs.getImages() == null || rhs.getImages() == null) {
                    return 0;
                }
                int lsize = lhs.getImageNum();
                int rsize = rhs.getImageNum();
                // e.g. lsize 12 and rsize 5 return -1, putting the 12-item folder first; 5 against
                // 12 returns 1.
                return lsize == rsize ? 0 : (lsize < rsize ? 1 : -1);
            }
        });
        return folders;
    }

    /**
     * 获取当前路径下的图片集合
     *
     * @param path
     * @param localMediaFolderHashMap
     * @return
     */
    private LocalMediaFolder getImageFolder(String path, HashMap<String, LocalMediaFolder> localMediaFolderHashMap) {
        File imageFile = new File(path);
        File folderFile = imageFile.getParentFile();

        // Keyed by full directory path, so /a/Camera and /b/Camera stay separate folders even
        // though both are named Camera.
        LocalMediaFolder localMediaFolder = localMediaFolderHashMap.get(folderFile.getPath());
        if (localMediaFolder != null) {
            return localMediaFolder;
        } else {
            LocalMediaFolder newFolder = new LocalMediaFolder();
            newFolder.setName(folderFile.getName());
            newFolder.setPath(folderFile.getPath());
            // The first row seen for a folder becomes its cover; with the DESC sort on
            // modification time, that is its most recently modified file.
            newFolder.setFirstImagePath(imageFile.getPath());
            newFolder.setImages(new ArrayList<LocalMedia>());
            localMediaFolderHashMap.put(folderFile.getPath(), newFolder);
            return newFolder;
        }
    }

    /**
     * Called once for each delivered cursor that is non-null and open; the list is empty when no
     * row had a path.
     */
    public interface LocalMediaLoadListener {
        void loadComplete(List<LocalMediaFolder> folders);
    }
}
