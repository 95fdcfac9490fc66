/*
 * Wraps the callback-style OkHttpUtils2 requests in RxJava Observables. Each subscription sends
 * one POST through post(), which chooses the endpoint group from the model string. The response
 * body is parsed with GsonUtils into a ResultModel or ResponseResult envelope. A successful
 * envelope is turned into a list or object that is emitted once, followed by completion. A
 * server-side failure signals onError with the envelope's info text, and a network failure signals
 * onError with the IOException message.
 */
package com.talrovan.robot.service;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.exception.RobotException;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.common.utils.net.OkHttpUtils2.HttpResponse;
import com.talrovan.robot.vo.BaseVo;
import com.talrovan.robot.vo.GroupVo;
import com.talrovan.robot.vo.ResponseResult;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Request;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseHttpService {

    /**
     * 二层获取数据
     */
    @Deprecated
    public static Observable<List<?>> getList2(final String model, final String method, final Map<String, Object> params, final Class vClass, final String listName) {
        return Observable.create(new ObservableOnSubscribe<List<?>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<?>> subscriber) {
                // A new callback is built for each subscription and is bound to that subscriber's
                // emitter, so subscribing twice sends two requests.
                HttpResponse httpResponse = new HttpResponse() {
                    @Override
                    public boolean onFailure(Request request, IOException e) {
                        // Network failures reach subscribers as RobotException carrying the IO
                        // message.
                        subscriber.onError(new RobotException(e.getMessage()));
                        return true;
                    }

                    @Override
                    public void onResponseSuc(String response) throws IOException {
                        try {
                            ResultModel resultModel = GsonUtils.fromJson(response, ResultModel.class);
                            // ResultModel.isSuc decides success; otherwise the envelope's info
                            // text becomes the error message.
                            if (resultModel.isSuc()) {
                                List list = resultModel.getList(listName, vClass);
                                subscriber.onNext(list);
                                subscriber.onComplete();
                            } else {
                                subscriber.onError(new RobotException(resultModel.getInfo()));
                            }
                        } catch (Exception e) {
                            subscriber.onNext(null);
                            subscriber.onComplete();
                            e.printStackTrace();
                        }
                    }
                };
                post(model, method, params, httpResponse);
            }
        });
    }

    /**
     * 二层获取数据
     */
    @Deprecated
    public static Observable<List<?>> getList3(final String model, final String method, final Map<String, Object> params, final Class vClass,
                                               final String listName) {
        return Observable.create(new ObservableOnSubscribe<List<?>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<?>> subscriber) {
                HttpResponse httpResponse = new HttpResponse() {
                    @Override
                    public boolean onFailure(Request request, IOException e) {
                        subscriber.onError(new RobotException(e.getMessage()));
                        return true;
                    }

                    @Override
                    public void onResponseSuc(String response) throws IOException {
                        try {
                            ResultModel resultModel = GsonUtils.fromJson(response, ResultModel.class);
                            if (resultModel.isSuc()) {
                                // Builds a Jackson type for ArrayList of vClass from the mapper
                                // that GsonUtils.getGson() returns.
                                TypeFactory myTypeFactory = GsonUtils.getGson().getTypeFactory();
                                JavaType javaType = myTypeFactory.constructParametricType(ArrayList.class, vClass);
                                // Serializes the raw params entry back to JSON and reads it again
                                // with the parametric type, so each element becomes a vClass
                                // instance rather than the untyped form that getFromParams
                                // returns.
                                List list = (List) GsonUtils.fromJson(GsonUtils.toJson(resultModel.getFromParams(listName)), javaType);
                                subscriber.onNext(list);
                                subscriber.onComplete();
                            } else {
                                subscriber.onError(new RobotException(resultModel.getInfo()));
                            }
                        } catch (Exception e) {
                            subscriber.onNext(null);
                            subscriber.onComplete();
                            e.printStackTrace();
                        }
                    }
                };
                post(model, method, params, httpResponse);
            }
        });
    }

    /**
     * Expects the ResponseResult envelope, where an error code of 0 means success and
     * parse(vClass) maps the payload to a list.
     */
    public static Observable<List<BaseVo>> getList(final String model, final String method, final Map<String, Object> params, final Class vClass) {
        return Observable.create(new ObservableOnSubscribe<List<BaseVo>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<BaseVo>> subscriber) {
                HttpResponse httpResponse = new HttpResponse() {
                    @Override
                    public boolean onFailure(Request request, IOException e) {
                        subscriber.onError(new RobotException(e.getMessage()));
                        return true;
                    }

                    @Override
                    public void onResponseSuc(String response) throws IOException {
                        try {
                            ResponseResult responseResult = GsonUtils.fromJson(response, ResponseResult.class);
                            if (responseResult.getError() == 0) {
                                List list = responseResult.parse(vClass);
                                subscriber.onNext(list);
                                subscriber.onComplete();
                            } else {
                                // A non-zero error code becomes onError with the server's info
                                // text.
                                subscriber.onError(new RobotException(responseResult.getInfo()));
                            }
                        } catch (Exception e) {
                            subscriber.onNext(null);
                            subscriber.onComplete();
                            e.printStackTrace();
                        }
                  }
                };
                post(model, method, params, httpResponse);
            }
        });
    }

    /**
     * 请求一个列表
     */
    public static Observable<List<BaseVo>> getAllGroup() {
        return Observable.create(new ObservableOnSubscribe<List<BaseVo>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<BaseVo>> subscriber) {
                HttpResponse httpResponse = new HttpResponse() {
                    @Override
                    public boolean onFailure(Request request, IOException e) {
                        subscriber.onError(new RobotException(e.getMessage()));
                        return true;
                    }

                    @Override
                    public void onResponseSuc(String response) throws IOException {
                        try {
                            ResponseResult responseResult = GsonUtils.fromJson(response, ResponseResult.class);
                            if (responseResult.getError() == 0) {
                                List list = responseResult.parse(GroupVo.class);
                                // Persists the same parsed result to the group database, as
                                // GroupInfoService does, before the list is emitted.
                                responseResult.saveGroupDb();
                                subscriber.onNext(list);
                                subscriber.onComplete();
                            } else {
                                subscriber.onError(new RobotException(responseResult.getInfo()));
                            }
                        } catch (Exception e) {
                            // Unlike the other list methods, a parse failure here completes
                            // without any item, so subscribers must handle completion without
                            // onNext.
                            subscriber.onComplete();
                            e.printStackTrace();
                        }
                    }
                };
                // Uses a fixed member-proxy endpoint with empty params, bypassing post().
                OkHttpUtils2.shareInstance().post2MemberProxy("/api/friend/allGroups", new HashMap<String, Object>(), httpResponse);
            }
        });
    }


    /**
     * 请求一个对象
     */
    public static <T> Observable<T> getObj(final String model, final String method, final Map<String, Object> params, final Class<T> vClass) {
        // Deserializes the whole body straight into vClass with no envelope or success check, so a
        // server error payload is parsed like any other body.
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(final ObservableEmitter<T> subscriber) {
                HttpResponse httpResponse = new HttpResponse() {
                    @Override
                    public boolean onFailure(Request request, IOException e) {
                        subscriber.onError(new RobotException(e.getMessage()));
                        return true;
                    }

                    @Override
                    public void onResponseSuc(String response) throws IOException {
                        try {
                            T t = GsonUtils.fromJson(response, vClass);
                            if (t == null) {
                                // Needs an accessible no-argument constructor; if instantiation
                                // throws, the catch below reports onError.
                                t = vClass.newInstance();
                            }
                            subscriber.onNext(t);
                            subscriber.onComplete();
                        } catch (Exception e) {
                            subscriber.onError(new RobotException(e.getMessage()));
                            e.printStackTrace();
                        }
                    }
                };
                post(model, method, params, httpResponse);
            }
        });
    }


    /**
     * Maps model to an OkHttpUtils2 endpoint group, and url is the path within it. For example,
     * "memberProxy" with "/api/friend/allGroups" calls post2MemberProxy. For any other model
     * nothing is sent and httpResponse is never called, so an Observable built on it never emits
     * or terminates.
     */
    public static void post(String model, String url, Map<String, Object> params, HttpResponse httpResponse) {
        switch (model) {
            case "memberProxy": {
                OkHttpUtils2.shareInstance().post2MemberProxy(url, params, httpResponse);
                break;
            }
            case "webPP": {
                OkHttpUtils2.shareInstance().post2WebPP(url, params, httpResponse);
                break;
            }
            case "robot": {
                OkHttpUtils2.shareInstance().post2Robot(url, params, httpResponse);
                break;
            }
            case "contacts": {
                OkHttpUtils2.shareInstance().post2Contacts(url, params, httpResponse);
                break;
            }
        }
    }
}
