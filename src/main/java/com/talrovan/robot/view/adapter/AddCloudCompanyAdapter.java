/*
 * Binds CloudCompanyVo entries from the newdb package to list rows, showing name, numeric id and a
 * Glide-loaded avatar. The follow-state methods first update the record through
 * CloudCompanyVo.updateCloudAttent. They then set the flag on every matching entry in mDatas and
 * refresh the list, so the stored record and the displayed rows agree.
 */
package com.talrovan.robot.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.baseadapter.CommonBaseAdapter;
import com.talrovan.robot.common.utils.baseadapter.CommonViewHolder;
import com.talrovan.robot.newdb.CloudCompanyVo;

import java.util.List;

public class AddCloudCompanyAdapter extends CommonBaseAdapter<CloudCompanyVo> {

    public AddCloudCompanyAdapter(Context context, List<CloudCompanyVo> datas, int mItemLayoutId) {
        super(context, datas, mItemLayoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, CloudCompanyVo item) {
        holder.setText(R.id.common_item_three_title, item.getPubActName());
        // The id is a number, so it is turned into a String before being shown.
        holder.setText(R.id.common_item_three_info, String.valueOf(item.getPubActId()));
        ImageView imageView = (ImageView) holder.getView(R.id.common_item_three_three_imageview);
        // The same drawable is used while loading and on failure. DiskCacheStrategy.SOURCE caches
        // the original download, not the resized image.
        Glide.with(mContext)
                .load(item.getAvatar())
                .error(R.drawable.defualtair)  //设置错误图片
                .placeholder(R.drawable.defualtair)   //设置占位图片
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Marks the account as followed and sets "1" on every entry with that id. It returns the last
     * matching entry, or null when none matches; the list is refreshed either way.
     */
    public CloudCompanyVo updateCloudAttent(long pubActId) {
        CloudCompanyVo.updateCloudAttent(pubActId, true);
        CloudCompanyVo vo = null;
        for (CloudCompanyVo cc : mDatas) {
            if (cc.getPubActId() == pubActId) {
                cc.setIsAttent("1");
                vo = cc;
            }
        }
        notifyDataSetChanged();
        return vo;
    }

    /**
     * Sets "1" when isAttent is true and "0" otherwise, on every entry whose id matches.
     */
    public void updateCloudAttent(long pubActId, boolean isAttent) {
        CloudCompanyVo.updateCloudAttent(pubActId, isAttent);
        for (CloudCompanyVo cc : mDatas) {
            if (cc.getPubActId() == pubActId) {
                cc.setIsAttent(isAttent ? "1" : "0");
            }
        }
        notifyDataSetChanged();
    }

    /**
     * With refresh true the old rows are dropped before the new ones are added; otherwise the new
     * rows are appended. Example: with 10 rows and 5 new items, refresh leaves 5 rows and append
     * leaves 15.
     */
    public void updateDatas(List<CloudCompanyVo> data, boolean refresh, ListView listView) {
        if (refresh) {
            mDatas.clear();
            notifyDataSetInvalidated();
        }
        mDatas.addAll(data);
        notifyDataSetChanged();
    }
}
