// Stand-in for the unserved Fetch2 downloader: a callback whose result may be null.
package com.tonyodev.fetch2core;

public interface Func2<T> {
	void call(T result);
}
