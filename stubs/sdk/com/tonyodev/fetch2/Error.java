// Stand-in for the unserved Fetch2 downloader: why a download failed.
package com.tonyodev.fetch2;

public enum Error {
	NONE, UNKNOWN, REQUEST_NOT_SUCCESSFUL, UNKNOWN_IO_ERROR
}
