// Stand-in for okhttputils' StringCallback (com.zhy): the answer to OkHttpUtils' execute(callback),
// delivered on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

	/** A failed call or a non-2xx status. id is the request's id (0: requests carry none here). */
	public abstract void onError(Call call, Exception e, int id);

	/** The body of a 2xx response. */
	public abstract void onResponse(String response, int id);
}
