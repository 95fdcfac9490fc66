/*
 * Attachment form field shown as a grid of local image and video previews. The list is created in
 * init(), filled from the field's JSON value by restoreContent(), grown by appendAttachment() and
 * shrunk by each item's delete button. Every change goes through updateValue(), which writes
 * comma-joined names to the field value and the list to the field's JSON value, and then the grid
 * adapter is refreshed.
 */
package com.talrovan.robot.view.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.controller.CloudOfficeController;
import com.talrovan.robot.newactivity.cloud.ApprovalCommentActivity;

import java.util.ArrayList;

public class CAttachment extends BaseComponent {
    /**
     * One attachment: remote src, display name, size and the device path used for the preview.
     */
    public static class Attachment {
        private String src;
        private String name;
        private String size;
        private String __localPath;

        public Attachment() {
        }

        public Attachment(String src, String name, String size, String localPath) {
            this.src = src;
            this.name = name;
            this.size = size;
            this.__localPath = localPath;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getLocalPath() {
            return __localPath;
        }

        public void setLocalPath(String localPath) {
            this.__localPath = localPath;
        }
    }

    /**
     * Assigned in init(), which runs inside the superclass constructor before restoreContent(); it
     * has no initializer here, since one would run after that constructor and replace the restored
     * list.
     */
    private ArrayList<Attachment> data;

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the holder stored on recycled views. The delete click removes the entry at this
         * position, rewrites the field value and refreshes the grid. The play marker shows only
         * for paths Common.isVideo accepts.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ApprovalCommentActivity.Holder holder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_image, viewGroup, false);
                holder = new ApprovalCommentActivity.Holder(view);
                view.setTag(holder);
            } else {
                holder = (ApprovalCommentActivity.Holder) view.getTag();
            }
            holder.delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.remove(position);
                    updateValue();
                    notifyDataSetChanged();
                }
            });
            String localPath = ((Attachment) getItem(position)).getLocalPath();
            holder.image.setUrl(localPath);
            view.findViewById(R.id.play).setVisibility(Common.isVideo(localPath) ? VISIBLE : INVISIBLE);
            return view;
        }
    }

    private Adapter adapter;

    public CAttachment(Context context, CloudOfficeController.FormField field) {
        super(context, field);
    }

    /**
     * Optional fields always pass; required ones need at least one attachment.
     */
    @Override
    public boolean ableSubmit2() {
        return isNotRequire() || data.size() > 0;
    }

    /**
     * Turns the field's untyped JSON list into Attachment objects by serializing it and parsing it
     * back with a type reference; a null or empty list leaves the grid empty.
     */
    @Override
    protected void restoreContent() {
        data.clear();
        if (field != null) {
            ArrayList dt = field.getFieldValueJson();
            if (dt != null && dt.size() > 0) {
                ArrayList<CAttachment.Attachment> list = GsonUtils.fromJson(GsonUtils.toJson(dt), new TypeReference<ArrayList<CAttachment.Attachment>>() {
                });
                if (list != null) {
                    data.addAll(list);
                }
            }
            if (data.size() > 0) {
                showAttachment();
            }
        }
    }

    /**
     * The list and adapter are built right after the shared views are bound, so they exist when
     * the superclass constructor calls restoreContent().
     */
    @Override
    protected void init() {
        super.init();
        data = new ArrayList<>();
        adapter = new Adapter();
        ((GridView) findViewById(R.id.grid)).setAdapter(adapter);
    }

    private static final int select_image_capacity = 8;

    /**
     * Joins names without a trailing comma, e.g. a.jpg and b.mp4 give "a.jpg,b.mp4"; an empty list
     * gives "". data itself is passed as the JSON value.
     */
    private void updateValue() {
        if (field != null) {
            StringBuilder sb = new StringBuilder();
            if (data.size() > 0) {
                for (int i = 0, size = data.size(); i < size - 1; i++) {
                    sb.append(data.get(i).getName());
                    sb.append(",");
                }
                sb.append(data.get(data.size() - 1).getName());
            }
            field.setFieldValue(sb.toString());
            field.setFieldValueJson(data);
        }
    }

    private void showAttachment() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Commits the new entry to the field before refreshing the grid.
     */
    public void appendAttachment(String src, String name, String size, String localPath) {
        data.add(new Attachment(src, name, size, localPath));
        updateValue();
        showAttachment();
    }

    @Override
    protected int getLayout() {
        return R.layout.component_form_attachment;
    }

    /**
     * Returns Integer.MAX_VALUE, so callers see no limit on further attachments.
     */
    public int getRemainCapacity() {
        return Integer.MAX_VALUE;
    }
}
