/*
 * Runs BaseHttpService requests on the io scheduler and hands their results to a BaseView on the
 * Android main thread. The view is held weakly. Every callback re-reads it, returns quietly once
 * it has been collected, and touches it only while ableUpdate() is true. getList drives the view's
 * loading indicator and updateView, the getListNoLoading2/3 calls pass a result key and use
 * updateViewByList, and getObj reports to a CallBack instead of the view.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.service.BaseHttpService;
import com.talrovan.robot.view.activity.base.BaseView;
import com.talrovan.robot.vo.BaseVo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class BaseHttpController {

    /**
     * Weak so that a request still in flight does not keep the view reachable after it is gone.
     */
    protected WeakReference<BaseView> baseView;

    /**
     * Package-private, so only classes in this package can call this constructor.
     */
    BaseHttpController(BaseView baseView) {
        this.baseView = new WeakReference<>(baseView);
    }

    public void getList(String appId, String pathName, Map<String, Object> varMap, Class clazz,
                        boolean isLoading) {
        // If the view is already gone, no request is made and no loading indicator is shown.
        BaseView view = baseView.get();
        if (view == null) {
            return;
        }
        if (isLoading)
            view.showLoading();
        // The network call runs on the io scheduler and every callback runs on the main thread,
        // where view methods may be called.
        BaseHttpService.getList(appId, pathName, varMap, clazz).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BaseVo>>() {
                    @Override
                    public void accept(List<BaseVo> o) throws Exception {
                        BaseView view = baseView.get();
                        if (view == null) {
                            return;
                        }
                        // A result is delivered and loading hidden only while the view can update.
                        // Completion also hides loading, so hideLoading may run twice for one
                        // request and must tolerate that.
                        if (view.ableUpdate()) {
                            if (isLoading)
                                view.hideLoading();
                            view.updateView(o);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        BaseView view = baseView.get();
                        if (view == null) {
                            return;
                        }
                        // Errors hide the loading indicator even when isLoading was false, then
                        // pass the message to the view.
                        if (view.ableUpdate()) {
                            view.hideLoading();
                            view.showError(throwable.getMessage());
                        }
                        // The trace is printed only while the view still exists, since a collected
                        // view returns before this line.
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        BaseView view = baseView.get();
                        if (view == null) {
                            return;
                        }
                        // Completion with no item still clears the indicator that was started for
                        // this request.
                        if (view.ableUpdate()) {
                            if (isLoading)
                                view.hideLoading();
                        }
                    }
                });
    }

    /**
     * Shows the loading indicator by default.
     */
    public void getList(String appId, String pathName, Map<String, Object> varMap, Class clazz) {

        getList(appId, pathName, varMap, clazz, true);
    }

    public void getListNoLoading(String appId, String pathName, Map<String, Object> varMap, Class clazz) {

        getList(appId, pathName, varMap, clazz, false);
    }

    /**
     * Uses "result" as the key.
     */
    public void getListNoLoading2(String appId, String methodName, Map<String, Object> varMap, Class clazz) {
        getListNoLoading2(appId, methodName, varMap, clazz, "result");
    }

    /**
     * @deprecated 后面不再使用此方法。
     */
    @Deprecated
    public void getListNoLoading2(String appId, String methodName, Map<String, Object> varMap, Class clazz, String key) {
        // Unlike getList, this neither checks the view before starting nor shows a loading
        // indicator, yet its error path still calls hideLoading.
        BaseHttpService.getList2(appId, methodName, varMap, clazz, key).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<?>>() {
                    @Override
                    public void accept(List<?> o) throws Exception {
                        BaseView view = baseView.get();
                        if (view == null) {
                            return;
                        }
                        if (view.ableUpdate()) {
                            view.updateViewByList(o);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        BaseView view = baseView.get();
                        if (view == null) {
                            return;
                        }
                        // Here the error trace is printed only when the view can update.
                        if (view.ableUpdate()) {
                            view.showError(throwable.getMessage());
                            view.hideLoading();
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    public void getListNoLoading3(String appId, String methodName, Map<String, Object> varMap, Class clazz) {
        getListNoLoading3(appId, methodName, varMap, clazz, "result");
    }

    /**
     * @deprecated 后面不再使用此方法。
     */
    @Deprecated
    public void getListNoLoading3(String appId, String methodName, Map<String, Object> varMap, Class clazz, String key) {
        // Same flow as getListNoLoading2, except that the request comes from
        // BaseHttpService.getList3.
        BaseHttpService.getList3(appId, methodName, varMap, clazz, key).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<?>>() {
                    @Override
                    public void accept(List<?> o) throws Exception {
                        BaseView view = baseView.get();
                        if (view == null) {
                            return;
                        }
                        if (view.ableUpdate()) {
                            view.updateViewByList(o);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        BaseView view = baseView.get();
                        if (view == null) {
                            return;
                        }
                        if (view.ableUpdate()) {
                            view.showError(throwable.getMessage());
                            view.hideLoading();
                            throwable.printStackTrace();
                        }
                    }
                });
    }

    /**
     * @deprecated 后面不再使用此方法。
     */
    @Deprecated
    protected <T> Disposable getObj(String appId, String methodName, Map<String, Object> varMap, Class<T> clazz, final CallBack callBack) {

        // The returned Disposable lets the caller cancel. Both callbacks run on the main thread
        // and no view is consulted, so callBack must be non-null.
        return BaseHttpService.getObj(appId, methodName, varMap, clazz).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        callBack.suc(t);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        callBack.fail();
                    }
                });
    }

    /**
     * suc receives the emitted value; fail carries no detail because the error is only printed.
     */
    public interface CallBack {
        void suc(Object obj);

        void fail();
    }
}
