// Stand-in for the unserved Fetch2 downloader: downloads each request on a worker thread with OkHttp 2 and reports on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.tonyodev.fetch2core.FetchObserver;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Func2;
import com.tonyodev.fetch2core.Reason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps every download of the process in one static map and runs each started download on a pooled
 * worker thread with an OkHttp 2 call. Status changes are posted to the main thread for the
 * observers attached to each download id. In this stub the downloads live only in memory and are
 * gone when the process ends, unlike Fetch2, which stores them in its database.
 */
public final class Fetch {
	/** Downloads of this process by id; every instance sees them, as Fetch's own database would. */
	private static final Map<Integer, Download> DOWNLOADS = new HashMap<>();
	/**
	 * A cached pool sets no limit, so every enqueued download runs at once in this stub, whereas
	 * Fetch2 caps parallel downloads by the configuration's concurrent limit.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final OkHttpClient CLIENT = new OkHttpClient();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<Integer, List<FetchObserver<Download>>> mObservers = new HashMap<>();
	private final List<Download> mStarted = new ArrayList<>();

	private Fetch() {
	}

	public static final class Impl {
		private Impl() {
		}

		/**
		 * The configuration is ignored in this stub, so none of its settings take effect, unlike
		 * Fetch2, which builds the instance from them.
		 */
		public static Fetch getInstance(FetchConfiguration configuration) {
			return new Fetch();
		}
	}

	/** Hands the download of this id, or null, to func on the main thread. */
	public Fetch getDownload(int id, final Func2<Download> func) {
		final Download download;
		synchronized (DOWNLOADS) {
			download = DOWNLOADS.get(id);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				func.call(download);
			}
		});
		return this;
	}

	/** The observer hears every change of this download; an existing download is reported at once. */
	public Fetch attachFetchObserversForDownload(int id, FetchObserver<Download> observer) {
		synchronized (mObservers) {
			List<FetchObserver<Download>> list = mObservers.get(id);
			if (list == null) {
				list = new ArrayList<>();
				mObservers.put(id, list);
			}
			if (!list.contains(observer)) {
				list.add(observer);
			}
		}
		Download download;
		synchronized (DOWNLOADS) {
			download = DOWNLOADS.get(id);
		}
		if (download != null) {
			report(download, Reason.REPORTING);
		}
		return this;
	}

	public Fetch removeFetchObserversForDownload(int id, FetchObserver<Download> observer) {
		synchronized (mObservers) {
			List<FetchObserver<Download>> list = mObservers.get(id);
			if (list != null) {
				list.remove(observer);
			}
		}
		return this;
	}

	/**
	 * Starts the request, or resumes it when it was paused. func gets the accepted request; error
	 * gets a URL that cannot be requested. Failures while downloading reach the observers.
	 */
	public Fetch enqueue(final Request request, final Func<Request> func, final Func<Error> error) {
		if (HttpUrl.parse(request.getUrl()) == null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					error.call(Error.UNKNOWN);
				}
			});
			return this;
		}
		final Download download;
		boolean start = false;
		synchronized (DOWNLOADS) {
			Download known = DOWNLOADS.get(request.getId());
			download = known != null ? known : new Download(request);
			DOWNLOADS.put(download.getId(), download);
			if (download.mStatus != Status.QUEUED && download.mStatus != Status.DOWNLOADING) {
				if (download.mStatus != Status.PAUSED) {
					download.mDownloaded = 0;
				}
				download.mStatus = Status.QUEUED;
				download.mError = Error.NONE;
				download.mPauseRequested = false;
				start = true;
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				func.call(request);
			}
		});
		if (start) {
			synchronized (mStarted) {
				mStarted.add(download);
			}
			report(download, Reason.DOWNLOAD_QUEUED);
			EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					download(download);
				}
			});
		}
		return this;
	}

	public Fetch pause(int id) {
		synchronized (DOWNLOADS) {
			Download download = DOWNLOADS.get(id);
			if (download != null) {
				download.mPauseRequested = true;
			}
		}
		return this;
	}

	/** Pauses the downloads this instance started and stops reporting. */
	public void close() {
		synchronized (mStarted) {
			for (Download download : mStarted) {
				download.mPauseRequested = true;
			}
			mStarted.clear();
		}
		synchronized (mObservers) {
			mObservers.clear();
		}
	}

	/** Worker thread: a paused download continues from the end of its file when the server answers the range. */
	private void download(Download download) {
		if (download.mPauseRequested) {
			finish(download, Status.PAUSED, Error.NONE, Reason.DOWNLOAD_PAUSED);
			return;
		}
		File file = new File(download.getFile());
		long start = download.mDownloaded > 0 && file.exists() ? file.length() : 0;
		download.mStatus = Status.DOWNLOADING;
		report(download, Reason.DOWNLOAD_STARTED);
		try {
			com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(download.getUrl());
			if (start > 0) {
				builder.header("Range", "bytes=" + start + "-");
			}
			Response response = CLIENT.newCall(builder.build()).execute();
			if (!response.isSuccessful()) {
				response.body().close();
				finish(download, Status.FAILED, Error.REQUEST_NOT_SUCCESSFUL, Reason.DOWNLOAD_ERROR);
				return;
			}
			boolean append = start > 0 && response.code() == 206;
			if (!append) {
				start = 0;
			}
			long length = response.body().contentLength();
			download.mDownloaded = start;
			download.mTotal = length < 0 ? -1 : start + length;
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			InputStream in = response.body().byteStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				int progress = download.getProgress();
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (download.mPauseRequested) {
						finish(download, Status.PAUSED, Error.NONE, Reason.DOWNLOAD_PAUSED);
						return;
					}
					out.write(buffer, 0, n);
					download.mDownloaded += n;
					if (download.getProgress() != progress) {
						progress = download.getProgress();
						report(download, Reason.DOWNLOAD_PROGRESS_CHANGED);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			download.mTotal = download.mDownloaded;
			finish(download, Status.COMPLETED, Error.NONE, Reason.DOWNLOAD_COMPLETED);
		} catch (IOException e) {
			finish(download, Status.FAILED, Error.UNKNOWN_IO_ERROR, Reason.DOWNLOAD_ERROR);
		}
	}

	private void finish(Download download, Status status, Error error, Reason reason) {
		download.mStatus = status;
		download.mError = error;
		synchronized (mStarted) {
			mStarted.remove(download);
		}
		report(download, reason);
	}

	private void report(final Download download, final Reason reason) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<FetchObserver<Download>> list;
				synchronized (mObservers) {
					List<FetchObserver<Download>> observers = mObservers.get(download.getId());
					list = observers == null ? new ArrayList<FetchObserver<Download>>() : new ArrayList<>(observers);
				}
				for (FetchObserver<Download> observer : list) {
					observer.onChanged(download, reason);
				}
			}
		});
	}
}
