// Stand-in for the unserved Fetch2 downloader: a request's priority (kept, not used for ordering).
package com.tonyodev.fetch2;

public enum Priority {
	HIGH
}
