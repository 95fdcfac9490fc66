// Stand-in for the unserved Fetch2 downloader: a URL to download into a file; the id follows from both.
package com.tonyodev.fetch2;

public class Request {
	private final String mUrl;
	private final String mFile;
	private Priority mPriority;
	private NetworkType mNetworkType = NetworkType.ALL;

	public Request(String url, String file) {
		mUrl = url;
		mFile = file;
	}

	public int getId() {
		return 31 * mUrl.hashCode() + mFile.hashCode();
	}

	String getUrl() {
		return mUrl;
	}

	String getFile() {
		return mFile;
	}

	public void setPriority(Priority priority) {
		mPriority = priority;
	}

	public void setNetworkType(NetworkType networkType) {
		mNetworkType = networkType;
	}
}
