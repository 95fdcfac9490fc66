/*
 * Binds each CloudCompanyVo from the vo package to a simple row showing its name and an avatar
 * that the view holder loads from the avatar URL. The constructor takes a raw List, so element
 * types are not checked when the adapter is built.
 */
package com.talrovan.robot.view.adapter;

import android.content.Context;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.baseadapter.CommonBaseAdapter;
import com.talrovan.robot.common.utils.baseadapter.CommonViewHolder;
import com.talrovan.robot.vo.CloudCompanyVo;

import java.util.List;

public class AttentionCouldCompanyAdapter extends CommonBaseAdapter<CloudCompanyVo> {

    public AttentionCouldCompanyAdapter(Context context, List datas, int mItemLayoutId) {
        super(context, datas, mItemLayoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, CloudCompanyVo item) {
        holder.setText(R.id.common_item_textview, item.getPubActName());
        holder.setUrlImage(R.id.common_item_image, item.getAvatar());
    }
}
