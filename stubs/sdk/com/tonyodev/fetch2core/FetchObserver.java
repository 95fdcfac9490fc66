// Stand-in for the unserved Fetch2 downloader: told on the main thread when a watched download changes.
package com.tonyodev.fetch2core;

public interface FetchObserver<T> {
	void onChanged(T data, Reason reason);
}
