/*
 * Holds one process-wide OkHttpClient and wraps it in helpers that POST JSON to backend services,
 * mostly under AppConstant.CLOUD_APIS. initOkHttpClient must run first, since every request method
 * uses the client it creates. Named helpers pick a service path and lead into post or postSync,
 * where makeRequest adds token and memId to the caller's map and builds the URL and JSON body.
 * Asynchronous replies are sorted by status code: 200 goes to HttpResponse.onResponseSuc, 401
 * shows a re-login prompt, and anything else reaches onFailure. A few helpers build their own
 * requests for fixed endpoints, a cloud-office URL and HEAD checks.
 */
package com.talrovan.robot.common.utils.net;

import android.content.Context;

import com.talrovan.robot.BuildConfig;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.DialogUtilis;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okio.Buffer;

/**
 * 使用OKHttp的时候需要初始化
 */
public class OkHttpUtils2 {

    /**
     * Created lazily by shareInstance. The client inside is set separately by initOkHttpClient.
     */
    private static OkHttpUtils2 instance;
    /**
     * Null until initOkHttpClient runs. Every request method calls it directly, so a request made
     * earlier throws NullPointerException.
     */
    private OkHttpClient okHttpClient;

    private OkHttpUtils2() {
    }

    /**
     * Checks for null, takes a lock, then checks again, so only the first caller to get the lock
     * creates the instance.
     */
    public static OkHttpUtils2 shareInstance() {
        if (instance == null) {
            synchronized (OkHttpClient.class) {
                if (instance == null) {
                    instance = new OkHttpUtils2();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call configures anything. Later calls, even with another context, leave the
     * existing client unchanged. The cache uses the application context's cache directory.
     */
    public void initOkHttpClient(Context context) {
        if (okHttpClient == null) {

            okHttpClient = new OkHttpClient();

            // cache
            File sdcache = new File(context.getApplicationContext().getCacheDir(), "HttpCache");
            // 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB) of on-disk response cache in the
            // HttpCache folder of the cache directory.
            int cacheSize = 10 * 1024 * 1024;
            Cache cache = new Cache(sdcache, cacheSize);
            okHttpClient.setCache(cache);

            // 60 * 1000 ms = 60 seconds, applied to both connecting and reading.
            okHttpClient.setConnectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(60 * 1000, TimeUnit.MILLISECONDS);

            //设置调试工具
            BuildConfig.STETHO.configureInterceptor(okHttpClient);
            //设置https信任
            ssl();
        }
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

    /**
     * Callback used by post, post2Ali2 and post2Token2. It runs on OkHttp's callback thread, not
     * the Android main thread, so the implementer must post any UI work back to the main thread.
     */
    public interface HttpResponse {

        /**
         * Receives the full body text, and only for HTTP 200.
         */
        void onResponseSuc(String rspStr) throws IOException;

        /**
         * Receives transport errors, plus any status other than 200 or 401 wrapped in an
         * IOException whose message carries the code.
         */
        boolean onFailure(Request request, IOException e);

    }

    /**
     * 异步post请求
     *
     * @param interfaceApi 接口路由method
     * @param params       接口参数
     * @param handler      回调
     */
    public void post2MemberProxy(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        // Only this route and postSync2MemberProxy add the "/zb" prefix. For example, interfaceApi
        // "/login" posts to CLOUD_APIS + "/memberProxy/zb/login".
        post2("memberProxy", "/zb" + interfaceApi, params, handler);
    }

    public void post2WebPP(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        post2("webPP", interfaceApi, params, handler);
    }

    public void postScheduleManage(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        post2("scheduleManage", interfaceApi, params, handler);
    }

    public void post2Contacts(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        post2("contacts", interfaceApi, params, handler);
    }

    /**
     * Several helpers share a service: this one, post2WebPP and postUpdateAccoutDT all go to
     * "webPP", while post2Contacts, postPassWord and postCancelAccout go to "contacts".
     */
    public void post2ActivationCode(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        post2("webPP", interfaceApi, params, handler);
    }

    public void post2Dbdesigner(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        post2("dbdesigner", interfaceApi, params, handler);
    }

    public void postPassWord(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        post2("contacts", interfaceApi, params, handler);
    }

    public void postCancelAccout(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        post2("contacts", interfaceApi, params, handler);
    }

    public void postUpdateAccoutDT(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        post2("webPP", interfaceApi, params, handler);
    }

    public void postLoginInfo(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        post2("seakoonLog", interfaceApi, params, handler);
    }

    public void postOtherToken(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        // Bypasses makeRequest: the request goes to AppConstant.thirdLoginToken with no token or
        // memId added.
        post2Token(interfaceApi, params, handler);
    }

    public void post2Robot(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        post2("robot", interfaceApi, params, handler);
    }

    public void post2ALiYun(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        // Routed to post2Ali2, which builds its request from params alone.
        post2Ali("aliyuncs", params, handler);
    }


    public void post2MTC(final String interfaceApi, Map<String, Object> params, HttpResponse handler) {
        post2("mtc", interfaceApi, params, handler);
    }


    /**
     * The synchronous variants block the calling thread, so they cannot run on the Android main
     * thread. They return the raw Response, or null if the call throws IOException. The caller
     * must close the body, and no status check or 401 handling is applied.
     */
    public Response postSync2MemberProxy(final String interfaceApi, Map<String, Object> params) {
        return postSync2("memberProxy", "/zb" + interfaceApi, params);
    }

    public Response postSync2WebPP(final String interfaceApi, Map<String, Object> params) {
        return postSync2("webPP", interfaceApi, params);
    }

    public Response postSync2Contacts(final String interfaceApi, Map<String, Object> params) {
        return postSync2("contacts", interfaceApi, params);
    }

    public Response postSync2Robot(final String interfaceApi, Map<String, Object> params) {
        return postSync2("robot", interfaceApi, params);
    }

    public Response postSync2MTC(final String interfaceApi, Map<String, Object> params) {
        return postSync2("mtc", interfaceApi, params);
    }

    /**
     * 发请求给云办公
     */
    public void post2CloudOffice(final String interfaceApi, RequestBody body, Callback callback) {
        String bodyStr = bodyToString(body);
        System.out.println(bodyStr);
        // The URL is AppConstant.APPROVAL_URL followed directly by interfaceApi, with no service
        // segment.
        post2O(AppConstant.APPROVAL_URL + interfaceApi, body, callback);
    }


    private void post2(String service, String interfaceApi, Map params, HttpResponse handler) {
        post(AppConstant.CLOUD_APIS, service, interfaceApi, params, handler);
    }

    private void post2Token(String interfaceApi, Map params, HttpResponse handler) {
        post2Token2(interfaceApi, params, handler);
    }

    private void post2Ali(String service, Map params, HttpResponse handler) {
        post2Ali2(service, params, handler);
    }

    private Response postSync2(String service, String interfaceApi, Map params) {
        return postSync(AppConstant.CLOUD_APIS, service, interfaceApi, params);
    }

    /**
     * Sends the caller's body unchanged and gives the raw response to the caller's Callback, with
     * no status-code sorting.
     */
    private void post2O(String url, RequestBody body, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * A HEAD request returns only the status and headers. Returns null if the call throws
     * IOException.
     */
    public Response headSync(String url) {
        Request request = new Request.Builder()
                .url(url)
                .head()
                .build();
        Call call = okHttpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    public void localPost(final String interfaceApi, Map params, HttpResponse handler) {
        // An empty service makes the URL LOCAL_HOST + "/" + interfaceApi. Token and memId are
        // still added.
        post(AppConstant.LOCAL_HOST, "", interfaceApi, params, handler);
    }

    public Response localPostSync(final String interfaceApi, Map params) {
        return postSync(AppConstant.LOCAL_HOST, "", interfaceApi, params);
    }


    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8. Any exception is printed and
     * gives an empty string.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            copy.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes token and memId into the caller's map, replacing any entries under those keys, so the
     * map must be mutable and non-null. The URL is domain + "/" + service + interfaceApi: domain
     * D, service "robot" and interfaceApi "/x" give D/robot/x.
     */
    private Request makeRequest(String domain, String service, String interfaceApi, Map params) {
        params.put("token", Common.getToken());
        params.put("memId", Common.getUserMemId());
        String url = domain + "/" + service + interfaceApi;
        // The whole map, including the two added keys, is serialised to JSON by GsonUtils.toJson
        // and sent as the POST body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , GsonUtils.toJson(params));
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }


    /**
     * Sends params as JSON to a fixed endpoint with a fixed Authorization header. No token or
     * memId is added.
     */
    private Request makeRequest2(Map params) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , GsonUtils.toJson(params));
        return new Request.Builder()
                .url("https://dashscope.aliyuncs.com/api/v1/services/aigc/text-generation/generation")
                .header("Content-Type", "application/json")
                .header("Authorization", "YOUR_DASHSCOPE_API_KEY")
                .post(body)
                .build();
    }

    private Request makeRequest3(Map params) {

        String url = AppConstant.thirdLoginToken;
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , GsonUtils.toJson(params));
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Blocking counterpart of post, used by postSync2 and localPostSync.
     */
    private Response postSync(String domain, String service, String interfaceApi, Map params) {
        Request request = makeRequest(domain, service, interfaceApi, params);
        Call call = okHttpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    private void post2Token2(final String interfaceApi, Map params, final HttpResponse handler) {
        final Request request = makeRequest3(params);
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (handler != null) {
                    handler.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (handler != null) {
                    // Same status handling as post: only 200 counts as success, so a 204, for
                    // example, reaches onFailure.
                    int responseCode = response.code();
                    switch (responseCode) {
                        case 200:
                            handler.onResponseSuc(response.body().string());
                            break;
                        case 401:
                            response.body().close();
                            //返回401，说明token过期
                            DialogUtilis.popUpNeedReLogin(Globals.appContext);
                            break;
                        default:
                            response.body().close();
                            String errMsg = "服务器内部错误,code:" + responseCode;
                            IOException e = new IOException(errMsg);
                            handler.onFailure(request, e);
                            break;
                    }
                } else {
                    response.body().close();
                }
            }
        });
    }

    private void post2Ali2(String service, Map params, final HttpResponse handler) {
        // makeRequest2 ignores service and uses its own fixed URL and headers.
        final Request request = makeRequest2(params);
        // setProtocols is applied to a copy of the shared client, so only this call is limited
        // to HTTP/1.1.
        okHttpClient.clone().setProtocols(Collections.singletonList(Protocol.HTTP_1_1)).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (handler != null) {
                    handler.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (handler != null) {
                    // Mirrors post: 200 goes to onResponseSuc, 401 to the re-login popup, and any
                    // other code to onFailure with the code in the message.
                    int responseCode = response.code();
                    switch (responseCode) {
                        case 200:
                            handler.onResponseSuc(response.body().string());
                            break;
                        case 401:
                            response.body().close();
                            //返回401，说明token过期
                            DialogUtilis.popUpNeedReLogin(Globals.appContext);
                            break;
                        default:
                            response.body().close();
                            String errMsg = "服务器内部错误,code:" + responseCode;
                            IOException e = new IOException(errMsg);
                            handler.onFailure(request, e);
                            break;
                    }
                } else {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Asynchronous path behind every post2... helper and localPost. The request is built on the
     * calling thread, so token and memId are read when the call is made.
     */
    private void post(String domain, final String service, final String interfaceApi, Map params, final HttpResponse handler) {
        final Request request = makeRequest(domain, service, interfaceApi, params);
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (handler != null) {
                    handler.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (handler != null) {
                    int responseCode = response.code();
                    // Only 200 counts as success. A 201 or 204, for example, falls to the default
                    // branch and reaches onFailure as "服务器内部错误,code:204".
                    switch (responseCode) {
                        case 200:
                            handler.onResponseSuc(response.body().string());
                            break;
                        // On 401 the handler is never called; the popup shown with
                        // Globals.appContext is the only reaction.
                        case 401:
                            response.body().close();
                            //返回401，说明token过期
                            DialogUtilis.popUpNeedReLogin(Globals.appContext);
                            break;
                        default:
                            // Unread bodies are closed so the connection can be released. The 200
                            // branch needs no close because string() reads and closes the body.
                            response.body().close();
                            String errMsg = "服务器内部错误,code:" + responseCode;
                            IOException e = new IOException(errMsg);
                            // The request given to onFailure is the one built above, since
                            // onResponse has no request parameter.
                            handler.onFailure(request, e);
                            break;
                    }
                } else {
                    // With no handler the body is still closed, so the call completes without any
                    // caller seeing it.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Installs the hostname verifier and a socket factory from a "TLS" SSLContext. Passing null
     * for the key managers, trust managers and random source selects the JSSE defaults. Any
     * exception is printed and leaves the client with whatever was already set, including the
     * verifier if a later step fails.
     */
    private void ssl() {
        try {
            //使用系统默认的主机名校验
            okHttpClient.setHostnameVerifier(new IgnoreHostnameVerifier());

            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);

            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            okHttpClient.setSslSocketFactory(sslSocketFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
