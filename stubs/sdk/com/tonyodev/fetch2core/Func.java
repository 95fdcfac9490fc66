// Stand-in for the unserved Fetch2 downloader: a callback with a result.
package com.tonyodev.fetch2core;

public interface Func<T> {
	void call(T result);
}
