// Stand-in for okhttputils (com.zhy): get() and postString() builders over okhttp3. execute() runs
// the call on the calling thread; execute(callback) runs it in the background and answers on the
// main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {

	private static final MediaType TEXT = MediaType.parse("text/plain;charset=utf-8");
	private static final OkHttpClient client = new OkHttpClient();

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostStringBuilder postString() {
		return new PostStringBuilder();
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static class GetBuilder {
		private String url;

		public GetBuilder url(String url) {
			this.url = url;
			return this;
		}

		public RequestCall build() {
			return new RequestCall(new Request.Builder().url(url).get().build());
		}
	}

	public static class PostStringBuilder {
		private String url;
		private String content;

		public PostStringBuilder url(String url) {
			this.url = url;
			return this;
		}

		/** The request body, sent as text/plain UTF-8. */
		public PostStringBuilder content(String content) {
			this.content = content;
			return this;
		}

		public RequestCall build() {
			return new RequestCall(new Request.Builder().url(url)
					.post(RequestBody.create(TEXT, content)).build());
		}
	}

	public static class RequestCall {
		private final Request request;
		private long connTimeOut;
		private long readTimeOut;

		RequestCall(Request request) {
			this.request = request;
		}

		/** Milliseconds; 0 keeps okhttp's default. */
		public RequestCall connTimeOut(long ms) {
			connTimeOut = ms;
			return this;
		}

		/** Milliseconds; 0 keeps okhttp's default. */
		public RequestCall readTimeOut(long ms) {
			readTimeOut = ms;
			return this;
		}

		private Call newCall() {
			OkHttpClient c = client;
			if (connTimeOut > 0 || readTimeOut > 0) {
				OkHttpClient.Builder b = client.newBuilder();
				if (connTimeOut > 0) {
					b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
				}
				if (readTimeOut > 0) {
					b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
				}
				c = b.build();
			}
			return c.newCall(request);
		}

		public Response execute() throws IOException {
			return newCall().execute();
		}

		public void execute(final StringCallback callback) {
			newCall().enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) {
					onMain(new Runnable() {
						@Override
						public void run() {
							callback.onError(call, e, 0);
						}
					});
				}

				@Override
				public void onResponse(final Call call, Response response) {
					try {
						if (!response.isSuccessful()) {
							throw new IOException("HTTP " + response.code() + " from " + request.url());
						}
						final String body = response.body().string();
						onMain(new Runnable() {
							@Override
							public void run() {
								callback.onResponse(body, 0);
							}
						});
					} catch (IOException e) {
						onFailure(call, e);
					} finally {
						response.close();
					}
				}
			});
		}
	}
}
