/*
 * Base activity that gives every screen a white status bar, a stored context and saved-state
 * bundle, and a cached header component that is looked up during init. Subclasses get empty
 * view-update callbacks, except the list-and-Disposable variant, which disposes the subscription.
 * showLoading and hideLoading share one ProgressDialog and a task counter. The dialog is dismissed
 * only when the counter reports every task finished. The counter starts switched off until
 * initTaskCount is called, and while it is off every hideLoading dismisses the dialog. The header
 * helpers do nothing when no header view was found.
 */
package com.talrovan.robot.view.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.StatusBarUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.interfaces.Callback;
import com.talrovan.robot.view.component.AppHeaderComponent;
import com.talrovan.robot.vo.BaseVo;
import com.zb.client.poco.ZBServicePacket;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 基础类
 */
@Deprecated
public abstract class BaseAppCompatActivity extends AppCompatActivity
        implements BaseView, ShowLoadingCounter {

    /**
     * 上下文
     */
    protected Context context;
    /**
     * Bundle
     */
    protected Bundle bundle;
    /**
     * 顶部header组件
     */
    protected AppHeaderComponent appHeaderComponent;
    /**
     * 组件进度框
     */
    protected ProgressDialog progressDialog;

    /**
     * 加载任务计数
     */
    private ShowLoadingCounter counter = new ShowLoadingCounterImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置app状态栏颜色
        StatusBarUtils.setStatusBarWhite(this);
        context = this;
        bundle = savedInstanceState;
        // init runs after super.onCreate and after context is set. Subclasses that override it
        // call setContentView before super.init, so the header lookup can find its view.
        init();
    }

    protected void init() {
        // 获取顶部导航栏
        getAppHeaderComponent();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the window goes away, and nulled so a later showLoading
        // builds a new one instead of reusing a dismissed instance.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * 更新view
     */
    @Override
    public void updateView(List<BaseVo> data,
                           Disposable d) {
        // This disposes the subscription that delivered the data; subclasses call super or repeat
        // this step.
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }

    @Override
    public void updateView(final ZBServicePacket zbServicePacket) {

    }

    /**
     * 更新view
     */
    @Override
    public boolean updateView(
            final ZBServicePacket zbServicePacket,
            final BaseTcpController baseController) {
        return false;
    }

    @Override
    public void updateViewByList(List<?> datas) {

    }

    /**
     * 更新view
     */
    @Override
    public void updateView(final List<BaseVo> datas) {
    }

    @Override
    public void updateView(final BaseVo baseVo) {
    }

    @Override
    public void initTaskCount() {
        counter.initTaskCount();
    }

    @Override
    public boolean taskCountWork() {
        return counter.taskCountWork();
    }

    @Override
    public void incTaskCount() {
        counter.incTaskCount();
    }

    @Override
    public void decTaskCount() {
        counter.decTaskCount();
    }

    @Override
    public boolean tasksAllFinish() {
        return counter.tasksAllFinish();
    }

    @Override
    public boolean tasksWillFinish() {
        return counter.tasksWillFinish();
    }

    @Override
    public void updateViewLocally(List<BaseVo> datas) {

    }

    @Override
    public void showLoading() {
        // Each showLoading adds one task, so it needs a matching hideLoading. For example, two
        // shows and one hide leave the count at 1 and the dialog stays up. This only counts after
        // initTaskCount; otherwise the counter stays at -1.
        incTaskCount();
        // The first call builds the styled, cancelable dialog. Later calls reuse it, reset the
        // message and show it again if it was closed, for example by the user cancelling it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, R.style.app_progress_dialog);
            progressDialog.setMessage(getString(R.string.app_progress_dialog_text));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } else {
            progressDialog.setMessage(getString(R.string.app_progress_dialog_text));
            if (progressDialog.isShowing()) {
            } else {
                progressDialog.show();
            }
        }
    }

    @Override
    public void hideLoading() {
        // The dialog must be handled on the main thread. A call from any other thread reposts
        // itself there, so the decrement also happens only once, on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    hideLoading();
                }
            });
        } else {
            decTaskCount();
            // With the counter off (-1) or at 0 this check passes, so the dialog is dismissed. Any
            // count above 0 keeps it showing.
            if (!tasksAllFinish()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // The field is nulled only when the dialog was showing. The next showLoading then
                // creates a fresh dialog.
                progressDialog = null;
            }
        }
    }

    @Override
    public void showError(String message) {
        ToastUtils.showToastShort(this, message); //显示错误信息
    }

    /**
     * 按钮点击操作
     */
    protected void callbackAppHeaderComponent(Callback callback) {
        // Like the other header helpers, this silently skips when the header view is missing from
        // the current layout.
        if (appHeaderComponent != null) {
            appHeaderComponent.setCallback(callback);
        }
    }

    /**
     * 隐藏顶部导航返回按钮
     */
    protected void hideBackBtnAppHeaderComponent() {
        if (appHeaderComponent != null) {
            appHeaderComponent.setLeftViewHidden(View.INVISIBLE);
        }
    }

    /**
     * 设置顶部确定按钮视图
     *
     * @param okText  显示文本
     * @param okImage 显示图片
     */
    protected void setAppHeaderComponentOk(String okText, int okImage) {
        if (appHeaderComponent != null) {
            appHeaderComponent.setOkText(okText);
            appHeaderComponent.setOkImage(okImage);
        }
    }

    /**
     * 获取 顶部导航栏
     */
    public AppHeaderComponent getAppHeaderComponent() {
        // The lookup result is kept once it is found. While it is still null, for example before
        // setContentView, each call tries findViewById again.
        if (appHeaderComponent == null) {
            appHeaderComponent = (AppHeaderComponent) findViewById(R.id.app_header_component);
        }
        return appHeaderComponent;
    }

    /**
     * 设置顶部导航标题
     */
    public void setAppHeaderComponentTitle(String title) {
        if (appHeaderComponent != null) {
            appHeaderComponent.setTitleView(title);
        }
    }

}
