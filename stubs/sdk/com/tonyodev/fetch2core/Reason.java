// Stand-in for the unserved Fetch2 downloader: why an observer is told about a download.
package com.tonyodev.fetch2core;

public enum Reason {
	REPORTING, DOWNLOAD_QUEUED, DOWNLOAD_STARTED, DOWNLOAD_PROGRESS_CHANGED, DOWNLOAD_PAUSED, DOWNLOAD_COMPLETED, DOWNLOAD_ERROR
}
