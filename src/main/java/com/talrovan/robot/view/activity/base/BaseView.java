package com.talrovan.robot.view.activity.base;

import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.vo.BaseVo;
import com.zb.client.poco.ZBServicePacket;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 所有View的Activity接口
 */

public interface BaseView {

    /**
     * 更新界面显示
     */
    void updateView(List<BaseVo> data,
                    Disposable d);

    /**
     * Tcp 普通 更新界面显示
     */
    void updateView(ZBServicePacket zbServicePacket);

    /**
     * Tcp 有返回值 更新界面显示
     */
    boolean updateView(ZBServicePacket zbServicePacket,
                       BaseTcpController baseController);

    /**
     * 直接更新list
     */
    @Deprecated
    void updateViewByList(List<?> datas);

    /**
     * 根据单个数据更新界面显示
     */
    void updateView(final BaseVo baseVo);

    /**
     * 更新当前界面显示
     */
    void updateView(List<BaseVo> datas);

    /**
     * 本地更新当前界面显示
     */
    void updateViewLocally(List<BaseVo> datas);

    /**
     * 显示加载效果
     */
    void showLoading();

    /**
     * 隐藏加载效果
     */
    void hideLoading();

    /**
     * 显示错误信息
     */
    void showError(String message);

    /**
     * 是否可以更新
     */
    boolean ableUpdate();
}
