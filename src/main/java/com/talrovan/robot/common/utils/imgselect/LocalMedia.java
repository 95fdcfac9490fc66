/*
 * Describes one file on the device for the picker and the file explorer: its path, display name,
 * modification time, size, media type and selection state. LocalMediaLoader builds instances from
 * MediaStore rows, and they can move between components as a Parcelable. Display strings and a
 * preview Uri are computed on first request and cached. toChatContent turns an item into the
 * content string of a chat file message.
 */
package com.talrovan.robot.common.utils.imgselect;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.newactivity.chat.filexplorer.FileExplorerFragment;
import com.talrovan.robot.view.component.ChatFileComponent;
import com.talrovan.robot.vo.ChatVo;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class LocalMedia implements Serializable, Parcelable, FileExplorerFragment.FileItem {
    private String path;
    private long lastUpdateAt;
    private boolean selected;
    private int selectIndex = 0;

    /**
     * Defaults to -1, but both constructors overwrite it: one with the given size, the other with
     * the parceled value.
     */
    private long filesize = -1;
    private String displayName;
    private int type;
    /**
     * timeStr and sizeStr are lazy caches that are not parceled, so a copy rebuilt from a Parcel
     * computes them again.
     */
    private String timeStr;
    private String sizeStr;
    private String coverImageRemoteName;

    public LocalMedia(int mediaType, String path, String displayName, long lastUpdateAt, long fileSize) {
        this.path = path;
        this.displayName = displayName;
        this.lastUpdateAt = lastUpdateAt;
        this.filesize = fileSize;
        this.type = mediaType;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; changing the order on
     * one side shifts every later value.
     */
    protected LocalMedia(Parcel in) {
        path = in.readString();
        lastUpdateAt = in.readLong();
        selected = in.readByte() != 0;
        selectIndex = in.readInt();
        filesize = in.readLong();
        displayName = in.readString();
        type = in.readInt();
        coverImageRemoteName = in.readString();
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastUpdateAt() {
        return lastUpdateAt;
    }

    public void setLastUpdateAt(long lastUpdateAt) {
        this.lastUpdateAt = lastUpdateAt;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        // Unboxes getSelected, which wraps a primitive field and so is never null.
        return getSelected();
    }

    public Boolean getSelected() {
        return selected;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(lastUpdateAt);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(selectIndex);
        dest.writeLong(filesize);
        dest.writeString(displayName);
        dest.writeInt(type);
        dest.writeString(coverImageRemoteName);
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    @Override
    public String name() {
        return displayName;
    }

    @Override
    public String time() {
        if (timeStr == null)
            timeStr = Common.getDateStr(new Date(lastUpdateAt * 1000));
        return timeStr;
    }

    @Override
    public String size() {
        if (sizeStr == null)
            sizeStr = Common.getFileSizeString(filesize);
        return sizeStr;
    }

    /**
     * Cached preview Uri, not parceled; it is set on the first image() call and kept for later
     * calls, whatever Context those pass.
     */
    private Uri uri;

    @Override
    public Uri image(Context context) {
        if (uri == null) {
            // Only TYPE_IMAGE items preview the file itself; every other type, TYPE_ALL included,
            // gets the icon chosen for the path with kind "File".
            if (type == LocalMediaLoader.TYPE_IMAGE)
                uri = Common.openFileAsUri(context, new File(path));
            else
                uri = Common.getUriToDrawable(context,
                        ChatFileComponent.getImageResByFileType(path, "File"));
        }
        return uri;
    }

    @Override
    public long bytes() {
        return filesize;
    }

    public String toChatContent(String localName, String address) {
        // The size is passed as a decimal string, e.g. 2048 becomes "2048", and the kind is always
        // "File".
        return ChatVo.FileInfo.toChatContent(displayName, localName, String.valueOf(bytes()), "File", address);
    }

    public void setCoverImageRemoteName(String coverImageRemoteName) {
        this.coverImageRemoteName = coverImageRemoteName;
    }

    public String getCoverImageRemoteName() {
        return coverImageRemoteName;
    }
}
