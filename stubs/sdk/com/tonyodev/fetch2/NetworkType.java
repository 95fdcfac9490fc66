// Stand-in for the unserved Fetch2 downloader: the networks a request may use (kept, any network is used).
package com.tonyodev.fetch2;

public enum NetworkType {
	ALL
}
