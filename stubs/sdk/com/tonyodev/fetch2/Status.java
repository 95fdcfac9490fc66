// Stand-in for the unserved Fetch2 downloader: the state of a download.
package com.tonyodev.fetch2;

public enum Status {
	NONE, ADDED, QUEUED, DOWNLOADING, PAUSED, COMPLETED, FAILED
}
