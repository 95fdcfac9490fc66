/*
 * Loads group and cloud-company lists for the view over HTTP. getAllGroup first pushes groups
 * cached in the local database to the view through updateViewLocally. It shows a loading indicator
 * only if that cache was empty, then fetches groups on an io thread and delivers them on the main
 * thread to handleGroupRst, which hides the indicator and calls updateView. Every callback
 * re-reads the view reference and stops when it is gone or cannot update.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.service.BaseHttpService;
import com.talrovan.robot.view.activity.base.BaseView;
import com.talrovan.robot.vo.BaseVo;
import com.talrovan.robot.vo.GroupVo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupHttpController extends BaseHttpController {
    public GroupHttpController(BaseView baseView) {
        super(baseView);
    }

    /**
     * The current member id goes out as dzrId with ppId fixed at 0; rows are read from the
     * "records" field as CloudCompanyVo3.
     */
    public void getAllAttentClouds2() {
        Map<String, Object> params = new HashMap<>();
        params.put("dzrId", Common.getUserMemId());
        params.put("ppId", 0);
        getListNoLoading2("contacts", "/general/tPubActColleague/queryPpIdForPhone", params, CloudCompanyVo.CloudCompanyVo3.class, "records");
    }

    /**
     * Looks up one company by ppId for the current member, using getListNoLoading3 instead of the
     * variant above.
     */
    public void getCloud(String ppId) {
        Map<String, Object> params = new HashMap<>();
        params.put("memberId", Common.getUserMemIdStr());
        params.put("ppId", ppId);
        getListNoLoading3("webPP", "/api/pubAct/FindById2", params, CloudCompanyVo.CloudCompanyVo3.class);
    }

    /**
     * Returns null when the view is already gone, so callers must check before disposing;
     * otherwise it returns the subscription.
     */
    public Disposable getAllGroup() {
        BaseView baseView = this.baseView.get();
        if (baseView == null) {
            return null;
        }
        // show loading only when there is no locally cached group
        if (loadDateGroup()) {
            baseView.showLoading();
        }
        return BaseHttpService.getAllGroup().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BaseVo>>() {
            @Override
            public void accept(List<BaseVo> baseVos) throws Exception {
                GroupHttpController.this.handleGroupRst(baseVos);
            }
        }, new Consumer<Throwable>() {
            // On error or completion the indicator is hidden when the view can still update; an
            // error also shows the throwable's message.
            @Override
            public void accept(Throwable throwable) throws Exception {
                BaseView baseView = GroupHttpController.this.baseView.get();
                if (baseView == null) {
                    return;
                }
                if (baseView.ableUpdate()) {
                    baseView.hideLoading();
                    baseView.showError(throwable.getMessage());
                }
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                BaseView baseView = GroupHttpController.this.baseView.get();
                if (baseView == null) {
                    return;
                }
                if (baseView.ableUpdate()) {
                    baseView.hideLoading();
                }
            }
        });
    }

    private void handleGroupRst(List<BaseVo> groups) {
        BaseView baseView = this.baseView.get();
        if (baseView == null) {
            return;
        }
        if (baseView.ableUpdate()) {
            baseView.hideLoading();
            baseView.updateView(groups);
        }
    }

    /**
     * Converts each cached GroupDB into a GroupVo marked as a group chat, with the name copied
     * from the title and the numeric member id turned into a string. Returns true when the cache
     * is empty or the view is gone; three cached groups, for example, are shown at once and return
     * false, so no loading indicator appears.
     */
    private boolean loadDateGroup() {
        List<GroupDB> groupDBs = DbOperation.getAllGroup();
        final List<BaseVo> baseVos = new ArrayList<>();
        for (int i = 0; i < groupDBs.size(); i++) {
            GroupDB groupDB = groupDBs.get(i);
            GroupVo groupVo = new GroupVo();
            groupVo.setChatTitle(groupDB.getGroupName());
            groupVo.setName(groupVo.getChatTitle());

            groupVo.setGroupId(groupDB.getGroupId());
            groupVo.setCreateMemId(groupDB.getCreateMemId());
            groupVo.setAvatar(groupDB.getAvatar());
            groupVo.setMemId(String.valueOf(groupDB.getMemId()));
            groupVo.setWeight(groupDB.getWeight());
            groupVo.setIsGroupChat();
            baseVos.add(groupVo);
        }
        BaseView baseView = this.baseView.get();
        if (baseView == null) {
            // Returning true makes getAllGroup call showLoading on the view reference it already
            // holds.
            return true;
        }
        baseView.updateViewLocally(baseVos);
        return baseVos.isEmpty();
    }


}
