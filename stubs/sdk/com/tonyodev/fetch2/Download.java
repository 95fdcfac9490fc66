// Stand-in for the unserved Fetch2 downloader: the state of one download, updated by its worker thread.
package com.tonyodev.fetch2;

public final class Download {
	private final int mId;
	private final String mUrl;
	private final String mFile;
	volatile Status mStatus = Status.NONE;
	volatile long mDownloaded;
	volatile long mTotal = -1;
	volatile Error mError = Error.NONE;
	volatile boolean mPauseRequested;

	Download(Request request) {
		mId = request.getId();
		mUrl = request.getUrl();
		mFile = request.getFile();
	}

	public int getId() {
		return mId;
	}

	String getUrl() {
		return mUrl;
	}

	public String getFile() {
		return mFile;
	}

	public Status getStatus() {
		return mStatus;
	}

	public long getDownloaded() {
		return mDownloaded;
	}

	/** Size in bytes, -1 while unknown. */
	public long getTotal() {
		return mTotal;
	}

	/** Percent done, -1 while the size is unknown. */
	public int getProgress() {
		long total = mTotal;
		return total > 0 ? (int) (mDownloaded * 100 / total) : -1;
	}

	public Error getError() {
		return mError;
	}
}
