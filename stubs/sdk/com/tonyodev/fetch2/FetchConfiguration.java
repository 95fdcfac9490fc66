// Stand-in for the unserved Fetch2 downloader: the configuration a Fetch instance is made from.
package com.tonyodev.fetch2;

import android.content.Context;

public final class FetchConfiguration {
	private FetchConfiguration() {
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		public FetchConfiguration build() {
			return new FetchConfiguration();
		}
	}
}
