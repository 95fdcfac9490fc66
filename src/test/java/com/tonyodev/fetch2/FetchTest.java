package com.tonyodev.fetch2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tonyodev.fetch2core.FetchObserver;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Reason;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// The Fetch stand-in as ChatFileDownloadActivity drives it, against a server on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FetchTest {
	@Test
	public void downloadsFileAndReportsCompletion() throws Exception {
		final byte[] body = "聊天文件内容".getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/a.txt");
				exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				if (found) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			}
		});
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			File file = new File(app.getCacheDir(), "download/a.txt");
			Fetch fetch = Fetch.Impl.getInstance(new FetchConfiguration.Builder(app).build());

			assertEquals(Reason.DOWNLOAD_COMPLETED, download(fetch, new Request(base + "/a.txt", file.getPath())));
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));

			// a missing file ends in an error the observer sees
			final Request missing = new Request(base + "/gone.txt", new File(app.getCacheDir(), "gone.txt").getPath());
			assertEquals(Reason.DOWNLOAD_ERROR, download(fetch, missing));
			final Download[] failed = new Download[1];
			fetch.getDownload(missing.getId(), new com.tonyodev.fetch2core.Func2<Download>() {
				@Override
				public void call(Download result) {
					failed[0] = result;
				}
			});
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Error.REQUEST_NOT_SUCCESSFUL, failed[0].getError());
			fetch.close();
		} finally {
			server.stop(0);
		}
	}

	/** Enqueues with an observer attached and runs the main looper until the download ends; returns the last reason seen. */
	private static Reason download(Fetch fetch, Request request) throws InterruptedException {
		final List<Reason> reasons = new ArrayList<>();
		fetch.attachFetchObserversForDownload(request.getId(), new FetchObserver<Download>() {
			@Override
			public void onChanged(Download data, Reason reason) {
				reasons.add(reason);
			}
		}).enqueue(request, new Func<Request>() {
			@Override
			public void call(Request result) {
			}
		}, new Func<Error>() {
			@Override
			public void call(Error result) {
			}
		});
		long deadline = System.currentTimeMillis() + 10000;
		while (!reasons.contains(Reason.DOWNLOAD_COMPLETED) && !reasons.contains(Reason.DOWNLOAD_ERROR)
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return reasons.get(reasons.size() - 1);
	}
}
