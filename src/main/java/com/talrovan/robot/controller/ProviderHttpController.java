/*
 * Sends requests to the provider cloud endpoints and passes parsed results back to the attached
 * view. getRecommendCategories leaves the request and list extraction to the inherited
 * getListNoLoading3 helper. getRecommendChild posts through OkHttpUtils2, parses the reply into
 * RecommendType items and pushes them to the view on its UI thread. clickType is static and
 * touches no view: it only reports a click and prints the reply. The view comes from the inherited
 * baseView reference, which can yield null once the view is gone.
 */
package com.talrovan.robot.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newdb.RecommendCategory;
import com.talrovan.robot.newdb.RecommendType;
import com.talrovan.robot.view.activity.base.BaseView;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderHttpController extends BaseHttpController{
    public ProviderHttpController(BaseView baseView) {
        super(baseView);
    }

    public void getRecommendCategories(){
        Map<String,Object> params = new HashMap<>();
        params.put("type","6");

        // The list is read from the "resultList" key of the reply and mapped to RecommendCategory
        // objects.
        getListNoLoading3("webPP", "/api/cloud/provider/QueryRecommendForYouInterface", params, RecommendCategory.class,"resultList");
    }

    public void getRecommendChild(String id){
        Map<String,Object> params = new HashMap<>();
        params.put("id",id);

        OkHttpUtils2.shareInstance().post2WebPP("/api/cloud/provider/QueryChildTypeInterface", params, new OkHttpUtils2.HttpResponse(){
            @Override
            public boolean onFailure(final Request request, final IOException e) {
              // The failure is not passed on to the view, so the view simply gets no update.
              return false;
            }

            @Override
            public void onResponseSuc(String output) throws IOException {
                final List<RecommendType> vos =
                        RecommendType.parseFromResult(GsonUtils.fromJson(output, ResultModel.class));

                // A null view means there is nothing to update, so the parsed list is dropped; the
                // cast assumes that any view using this controller is an Activity.
                final BaseView baseView = ProviderHttpController.this.baseView.get();
                if (null != baseView) {
                    ((Activity)baseView).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            baseView.updateViewByList(vos);
                        }
                    });
                }
            }
        });
    }

    public static void clickType(String type,String id){
        // Null, empty or "0" ids send nothing; for example clickType("1", "0") returns at once.
        if (TextUtils.isEmpty(id)||"0".equals(id)) return;

        final Map<String,Object> params = new HashMap<>();
        params.put("group_id",id);
        params.put("type",type);

        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils2.shareInstance().post2WebPP("/api/cloud/provider/OperatorDataInterface", params, new OkHttpUtils2.HttpResponse(){
                    @Override
                    public boolean onFailure(final Request request, final IOException e) {
                        return true;
                    }

                    @Override
                    public void onResponseSuc(String output) throws IOException {
                        // The reply is only printed to standard output.
                        System.out.println(output);
                    }
                });
            }
        });
    }
}
