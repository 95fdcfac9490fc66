/*
 * Shows a detail screen for one public module identified by intent extras: its avatar loaded with
 * Glide, its name, its numeric ppId and an intro text read from the local database. init reads the
 * extras and the intro first, then initwidget fills the views, then widgetClick wires the clear
 * button, which deletes the module's stored chat messages.
 */
package com.talrovan.robot.view.activity.cloud;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.ms.square.android.expandabletextview.ExpandableTextView;

public class MoudleInfo extends BaseActivity {
    ImageView imageViewHead;
    TextView tvName;
    TextView tvMid;
    TextView tvClenar;
    ExpandableTextView tvInfo;
    String avater;
    String mid;
    String name;
    String moduleInfo;
    /**
     * Set from the "ppId" extra, falling back to -1 when the extra is absent; -1 is then passed to
     * the database lookup and makes the clear action report failure.
     */
    long ppid;

    @Override
    protected void init() {
        setContentView(R.layout.moudle_info);
        super.init();
        ppid = getIntent().getLongExtra("ppId", -1);
        name = getIntent().getStringExtra("name");
        avater = getIntent().getStringExtra("avatar");
        mid = getIntent().getStringExtra("id");

        CloudCompanyVo publicMsg = DbOperation.getPublicById(ppid);

        // With no matching database row, the placeholder string is shown instead; a row whose
        // intro is null leaves moduleInfo null, which initwidget checks for.
        if (publicMsg == null)
            moduleInfo = getString(R.string.empty_now);
        else
            moduleInfo = publicMsg.getIntro();

        initwidget();
        widgetClick();
    }

    private void initwidget() {

        imageViewHead = (ImageView) findViewById(R.id.ivHeadImg_activity_detail);


        // The same drawable serves as placeholder while loading and as fallback on error;
        // DiskCacheStrategy.SOURCE caches the downloaded source data rather than resized copies.
        Glide.with(this).load(avater).error(R.drawable.defualtair).placeholder(R
                .drawable.defualtair).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageViewHead);

        tvName = (TextView) findViewById(R.id.tvName_activity_detail);
        tvName.setText(name);
        tvMid = (TextView) findViewById(R.id.tvId_activity_detail);
        // The ID label shows ppid, not mid, so a missing extra displays "-1"; mid is used only by
        // the delete call.
        tvMid.setText(ppid + "");
        tvClenar = (TextView) findViewById(R.id.tvClean_activity_detail);
        tvInfo = (ExpandableTextView) findViewById(R.id.module_info);
        if (moduleInfo != null)
            tvInfo.setText(moduleInfo);

    }


    private void widgetClick() {
        tvClenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the module id and mid are needed to delete, and only a real ppid is
                // accepted; with ppid -1 nothing is deleted and the failure toast is shown.
                if (ppid != -1) {
                    ChatMsgDbOperation.deleteModuleMessages(String.valueOf(ppid), mid);
                    ToastUtils.showToastShort(context, R.string.mod_msg_clear_succ);
                } else
                    ToastUtils.showToastShort(context, R.string.mod_msg_clear_fail);
            }
        });
    }

    @Override
    protected int getBlurredView() {
        // Gives the base activity the id of the scroll view used as its blurred view.
        return R.id.scroll_view;
    }
}
