/*
 * Wraps another Glide Target and forwards every lifecycle call to it; load start, success, failure
 * and clear also drive four progress callbacks for subclasses. Progress comes from a GlideUrl
 * loader: ProgressLoaderFactory builds ProgressFetcher, which downloads with OkHttp and wraps the
 * body in ProgressBody, whose reads call dispatch with the running byte count. dispatch finds the
 * wrapper stored in the shared LISTENERS map under the url string and posts onProgress to the main
 * thread, where stale or too-small updates are filtered out. The string form of the value passed
 * to setModel must equal the requested url for its progress to arrive.
 */
package com.talrovan.robot.common.utils.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a Glide target and reports the download progress of the model set with setModel().
 * Network images are fetched through OkHttp (registered with Glide for GlideUrl the first time a
 * wrapper of a view target is built), and the bytes read are reported on the main thread.
 */
public abstract class ProgressTarget<T, Z> implements Target<Z> {

    /**
     * url -> the wrapper waiting for its progress
     */
    private static final Map<String, ProgressTarget<?, ?>> LISTENERS = new HashMap<>();
    /**
     * Byte counts arrive on the loading threads; this handler moves them to the main thread, where
     * the callbacks run.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Guarded by the synchronized register, so the loader is registered at most once per process,
     * and only when a view target is wrapped.
     */
    private static boolean registered;

    private final Target<Z> target;
    private T model;
    /**
     * True outside a running load, so late progress of an old load is dropped.
     */
    private boolean ignoreProgress = true;
    /**
     * The percentage last reported, reset to 0 at each load start.
     */
    private float lastPercentage;

    public ProgressTarget(Target<Z> target) {
        this.target = target;
        if (target instanceof ViewTarget) {
            register(((ViewTarget<?, ?>) target).getView().getContext());
        }
    }

    private static synchronized void register(Context context) {
        if (!registered) {
            registered = true;
            // Registration applies to the whole Glide instance, so after this every GlideUrl load
            // it handles goes through ProgressFetcher.
            Glide.get(context).register(GlideUrl.class, InputStream.class, new ProgressLoaderFactory());
        }
    }

    /**
     * Set before each load into this target; progress of other urls is not reported here.
     */
    public void setModel(T model) {
        synchronized (LISTENERS) {
            // Only this wrapper's own entry is removed; another wrapper that has since claimed the
            // same url keeps its entry.
            if (this.model != null && LISTENERS.get(key(this.model)) == this) {
                LISTENERS.remove(key(this.model));
            }
            this.model = model;
            if (model != null) {
                // A later wrapper with the same url overwrites this entry, so only the latest one
                // receives that url's progress.
                LISTENERS.put(key(model), this);
            }
        }
    }

    private static String key(Object model) {
        // This key must equal the request's GlideUrl.toStringUrl() for dispatch to find the
        // wrapper.
        return String.valueOf(model);
    }

    private void listen(boolean on) {
        synchronized (LISTENERS) {
            // Without a model there is no key, so nothing is registered or removed.
            if (model == null) {
                return;
            }
            if (on) {
                LISTENERS.put(key(model), this);
            } else if (LISTENERS.get(key(model)) == this) {
                LISTENERS.remove(key(model));
            }
        }
    }

    /**
     * Progress is reported only when it moved by at least this many percent.
     */
    public float getGranualityPercentage() {
        return 1.0f;
    }

    protected abstract void onConnecting();

    protected abstract void onDownloading(long bytesRead, long expectedLength);

    protected abstract void onDownloaded();

    protected abstract void onDelivered();

    private void onProgress(String url, long bytesRead, long expectedLength) {
        // Progress is dropped when no load is running or when it belongs to a url other than the
        // current model, for example after setModel switched to another url.
        if (ignoreProgress || model == null || !key(model).equals(url)) {
            return;
        }
        if (expectedLength <= 0) {
            // unknown length: nothing to show until delivered
            return;
        }
        // Reaching the full length reports onDownloaded instead of a progress step.
        if (bytesRead >= expectedLength) {
            onDownloaded();
            return;
        }
        // For example, 30,000 of 200,000 bytes is 15%; with the 1% default it is reported only if
        // the last report was at 14% or below.
        float percentage = 100f * bytesRead / expectedLength;
        if (percentage - lastPercentage >= getGranualityPercentage()) {
            lastPercentage = percentage;
            onDownloading(bytesRead, expectedLength);
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        target.onLoadStarted(placeholder);
        // Registering again at start restores the entry that the previous load's end removed or
        // that another wrapper took over.
        listen(true);
        ignoreProgress = false;
        lastPercentage = 0;
        onConnecting();
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        // The flag is set before forwarding, so progress already posted but not yet run is dropped
        // once the result is delivered.
        ignoreProgress = true;
        listen(false);
        target.onResourceReady(resource, glideAnimation);
        onDelivered();
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        ignoreProgress = true;
        listen(false);
        target.onLoadFailed(e, errorDrawable);
        onDelivered();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // onDelivered fires on clear only if a load was running, so clearing an idle target stays
        // silent.
        boolean loading = !ignoreProgress;
        ignoreProgress = true;
        listen(false);
        target.onLoadCleared(placeholder);
        if (loading) {
            onDelivered();
        }
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        target.getSize(cb);
    }

    @Override
    public void setRequest(Request request) {
        target.setRequest(request);
    }

    @Override
    public Request getRequest() {
        return target.getRequest();
    }

    @Override
    public void onStart() {
        target.onStart();
    }

    @Override
    public void onStop() {
        target.onStop();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }

    private static void dispatch(final String url, final long bytesRead, final long expectedLength) {
        final ProgressTarget<?, ?> listener;
        synchronized (LISTENERS) {
            // The lookup happens under the lock, but the callback runs later on the main thread,
            // where onProgress checks again that this url is still current.
            listener = LISTENERS.get(url);
        }
        if (listener == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(url, bytesRead, expectedLength);
            }
        });
    }

    /**
     * GlideUrl -> InputStream through OkHttp, counting the bytes read.
     */
    private static class ProgressLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * One OkHttp client is shared by every fetcher this factory creates.
         */
        private final OkHttpClient client = new OkHttpClient();

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ModelLoader<GlideUrl, InputStream>() {
                @Override
                public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                    // Width and height are ignored; the full image is downloaded.
                    return new ProgressFetcher(client, model);
                }
            };
        }

        @Override
        public void teardown() {
        }
    }

    private static class ProgressFetcher implements DataFetcher<InputStream> {
        private final OkHttpClient client;
        private final GlideUrl url;
        /**
         * volatile because cancel may run on a different thread from loadData.
         */
        private volatile Call call;
        private ResponseBody body;
        private InputStream stream;

        ProgressFetcher(OkHttpClient client, GlideUrl url) {
            this.client = client;
            this.url = url;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder()
                    .url(url.toStringUrl());
            // The GlideUrl's headers are copied onto the OkHttp request.
            for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            call = client.newCall(builder.build());
            Response response = call.execute();
            // The body is stored before the status check, so cleanup can close it even when a
            // failed response throws.
            body = response.body();
            if (!response.isSuccessful()) {
                throw new IOException("Request failed with code: " + response.code());
            }
            // The wrapped body reports the running total on each read, keyed by the same url
            // string used in LISTENERS.
            stream = new ProgressBody(url.toStringUrl(), body).byteStream();
            return stream;
        }

        @Override
        public void cleanup() {
            try {
                if (stream != null) {
                    stream.close();
                }
                // The body is closed after the stream, which also covers the failed case where no
                // stream was created.
                if (body != null) {
                    body.close();
                }
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public String getId() {
            // Glide's cache key for this url.
            return url.getCacheKey();
        }

        @Override
        public void cancel() {
            // call is set by the loading thread; null means no request has started, so there is
            // nothing to cancel.
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }
    }

    private static class ProgressBody extends ResponseBody {
        private final String url;
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(String url, ResponseBody body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() throws IOException {
            // The source is built once and cached, so the running total carries across reads.
            if (source == null) {
                // OkHttp gives -1 when the length is unknown, and onProgress then shows nothing
                // until delivery.
                final long expected = contentLength();
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long total;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        // -1 marks the end of the stream, and only real reads are added. For
                        // example, reads of 8192 and 4000 bytes report totals of 8192 and then
                        // 12192.
                        long read = super.read(sink, byteCount);
                        if (read != -1) {
                            total += read;
                            dispatch(url, total, expected);
                        }
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
