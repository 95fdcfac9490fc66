/*
 * Abstract JobIntentService that gives empty default implementations of BaseView, so a background
 * service can be handed to controllers as their view. Only showError acts, by showing a short
 * toast. ableUpdate always returns true, and the packet-plus-controller updateView returns false
 * unless a subclass overrides it.
 */
package com.talrovan.robot.serviceandroid;

import androidx.core.app.JobIntentService;

import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.view.activity.base.BaseView;
import com.talrovan.robot.vo.BaseVo;
import com.zb.client.poco.ZBServicePacket;

import io.reactivex.disposables.Disposable;

import java.util.List;

public abstract class BaseAnServices extends JobIntentService implements BaseView {
	@Override
	public void showError(String message) {
		ToastUtils.showToastShort(BaseAnServices.this, message);
	}

	@Override
	public void updateView(BaseVo vo) {

	}

	@Override
	public void updateView(List<BaseVo> vo_s) {

	}

	@Override
	public void updateView(ZBServicePacket p) {

	}

	@Override
	public boolean updateView(ZBServicePacket p, BaseTcpController c) {
		return false;
	}

	@Override
	public void updateViewByList(List<?> obj) {

	}

	@Override
	public void updateView(List<BaseVo> vos, Disposable d) {

	}

	@Override
	public void updateViewLocally(List<BaseVo> vos) {

	}

	@Override
	public boolean ableUpdate() {
		return true;
	}

	@Override
	public void hideLoading() {

	}

	@Override
	public void showLoading() {

	}
}
