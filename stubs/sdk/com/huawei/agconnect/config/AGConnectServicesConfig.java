// Stand-in for the unserved Huawei AGConnect core: reads values from the app's assets/agconnect-services.json.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig {
	private final JSONObject config;

	private AGConnectServicesConfig(JSONObject config) {
		this.config = config;
	}

	/** An absent or unreadable file gives a config with no values. */
	public static AGConnectServicesConfig fromContext(Context context) {
		JSONObject json = new JSONObject();
		try {
			InputStream in = context.getAssets().open("agconnect-services.json");
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				json = new JSONObject(out.toString("UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// no file: no values
		}
		return new AGConnectServicesConfig(json);
	}

	/** A value by slash-separated path, e.g. "client/app_id"; null when absent. */
	public String getString(String path) {
		Object node = config;
		for (String key : path.split("/")) {
			if (!(node instanceof JSONObject)) {
				return null;
			}
			node = ((JSONObject) node).opt(key);
		}
		return node == null ? null : node.toString();
	}
}
