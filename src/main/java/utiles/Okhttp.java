/*
 * Sends JSON requests over HTTP through the OkHttpUtils wrapper, reads the session token from
 * preferences, checks response codes and downloads files. Most post helpers wrap the caller's map
 * under a data key with envelope fields such as dev, uuid, cmd, id and ver. They serialize it with
 * fastjson, block until the server answers and return the raw body text, or null once an exception
 * is caught. getJDToken and synPostStringHttp both read the token preference, and downLoadFile
 * uses the shared client from getOkHttpClient. isOK interprets a returned body by its errno field.
 */
package utiles;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.application.RFCAApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.NetHelper;
import com.dratabex.util.PreferencesUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Okhttp {
    /**
     * Created on first use by getOkHttpClient and then reused for every later download.
     */
    private static OkHttpClient mOkHttpClient = null;

    /**
     * Builds the client with 10-second connect, read and write timeouts on the first call; later
     * calls return that same instance.
     */
    public static OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * Posts with the fixed dev value H0000, the stored UUID preference and the caller's cmd and
     * id, and no token field. The mes label only prefixes the log lines, which record the request
     * and then the response body.
     */
    public static String synJDPostString(final String url, Map<String, Object> map, final String cmd, final String id, final String mes, Context context) {
        String result = null;
        try {
            Map<String, Object> mapRes = new HashMap<>();
            mapRes.put("data", map);
            mapRes.put("dev", "H0000");
            mapRes.put("uuid", PreferencesUtils.getString(context, "UUID"));
            mapRes.put("cmd", cmd);
            mapRes.put("id", id);
            mapRes.put("ver", "1.0");

            final String contentMap = JSONObject.toJSONString(mapRes);
            final Response response = OkHttpUtils
                    .postString()
                    .url(url)
                    .content(contentMap)
                    .build()
                    .execute();
            // Logged after execute, so a request that throws appears in the log only as the
            // exception.
            Log.e("JD", mes + ":   " + contentMap);
            result = response.body().string();
            Log.e("JD", mes + ":   " + result);
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e("JD", mes + ":   " + e);
        }
        return result;
    }

    /**
     * Returns a query suffix, e.g. stored token "abc" gives "?token=abc". With no token it
     * shows the toast on the main thread and returns null.
     */
    public static String getJDToken() {
        String tokens=null;
        // Reads the token preference up to three times; null and the empty string both count as
        // missing.
        if (PreferencesUtils.getString(RFCAApplication.getContext(), "token")==null || PreferencesUtils.getString(RFCAApplication.getContext(), "token").equals("")){
            // Posting to the main looper lets a caller on a background thread raise the toast,
            // which needs the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> HelperUtil.TotastShow("登录过期,请重新登录.",RFCAApplication.getContext()));
        }else{
            // Callers appending this to a URL must handle null first, since concatenating null
            // would append the word null.
            tokens="?token="+ PreferencesUtils.getString(RFCAApplication.getContext(), "token");
        }
        return tokens;
    }

    /**
     * Builds an envelope with cmd fault, empty dev and token, and the stored UUID for this
     * context. The body is read whatever the HTTP status, and any failure returns null after
     * logging.
     */
    public static String synPostString(String url, Map<String, Object> map, final String id, Context context) {
        String result = null;
        try {
            Map<String, Object> mapRes = new HashMap<>();
            mapRes.put("data", map);
            mapRes.put("dev", "");
            mapRes.put("uuid", PreferencesUtils.getString(context, "UUID"));
            mapRes.put("cmd", "fault");
            mapRes.put("token", "");
            mapRes.put("id", id);
            mapRes.put("ver", "1.0");

            final String contentMap = JSONObject.toJSONString(mapRes);
            Log.e("JOY", "" + contentMap);
            final Response response = OkHttpUtils
                    .postString()
                    .url(url)
                    .content(contentMap)
                    .build()
                    .execute();
            ResponseBody body = response.body();
            result = body.string();
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e("JOY", "" + e);
        }
        return result;
    }

    /**
     * Like synPostString but with the caller's cmd; for example, cmd query and id 2 put exactly
     * those values into the envelope.
     */
    public static String synPostStringCmd(String url, Map<String, Object> map, final String cmd, final String id, Context context) {
        String result = null;
        try {
            Map<String, Object> mapRes = new HashMap<>();
            mapRes.put("data", map);
            mapRes.put("dev", "");
            mapRes.put("uuid", PreferencesUtils.getString(context, "UUID"));
            mapRes.put("cmd", cmd);
            mapRes.put("token", "");
            mapRes.put("id", id);
            mapRes.put("ver", "1.0");
            mapRes.put("token", "");

            final String contentMap = JSONObject.toJSONString(mapRes);
            Log.e("JOY", "" + contentMap);
            final Response response = OkHttpUtils
                    .postString()
                    .url(url)
                    .content(contentMap)
                    .build()
                    .execute();
            result = response.body().string();
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e("JOY", "" + e);
        }
        return result;
    }

    /**
     * Builds the fullest envelope in this class: device id, local IP address, version from
     * HelperUtil and the stored token, with uuid empty and cmd fault.
     */
    public static String synPostStringHttp(final String url, Map<String, String> map, final String id) {
        try {
            Map<String, Object> mapRes = new HashMap<>();
            mapRes.put("data", map);

            String szImei = "";
            // The inner catch keeps a failing device-id lookup from aborting the request; dev then
            // stays the empty string.
            try {
                TelephonyManager TelephonyMgr = (TelephonyManager) RFCAApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                szImei = TelephonyMgr.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mapRes.put("dev", szImei);
            mapRes.put("uuid", "");
            mapRes.put("cmd", "fault");
            mapRes.put("id", id);
            mapRes.put("ip", NetHelper.getLocalIpAddress());
            mapRes.put("ver", HelperUtil.getVersionCode(RFCAApplication.getInstance().getApplicationContext()));
            String token = PreferencesUtils.getString(RFCAApplication.getContext(), "token");
            mapRes.put("token", token);

            final String contentMap = JSONObject.toJSONString(mapRes);
            // the session token is masked in the log
            Log.e("JOY", "" + (token == null || token.isEmpty() ? contentMap : contentMap.replace(token, "***")));
            // The request carries the unmasked JSON, and only the log copy has the token replaced.
            // That replacement hits every occurrence, so token abc12 inside a data value would
            // also print as ***.
            final Response response = OkHttpUtils
                    .postString()
                    .url(url)
                    .content(contentMap)
                    .build()
                    .execute();
            // Returning inside the try means only a caught exception reaches the trailing null
            // return.
            return response.body().string();
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e("JOY", "" + e);
        }
        return null;
    }


    /**
     * Sends the map itself as the JSON body with no envelope, returning null on failure.
     */
    public static String synPostRes(final String url, Map<String, Object> map) {
        String result = null;
        try {
            final String contentMap = JSONObject.toJSONString(map);
            final Response res = OkHttpUtils
                    .postString()
                    .url(url)
                    .content(contentMap)
                    .build()
                    .execute();
            result = res.body().string();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true only when errno reads exactly 200, otherwise shows a short toast with the code.
     * A body without errno throws NullPointerException at the equals call.
     */
    public static boolean isOK(String result, Context context) {
        boolean f = false;
        JSONObject jsonObject = JSON.parseObject(result);
        String errno = jsonObject.getString("errno");
        if (errno.equals("200"))
            f = true;
        else {
            Toast.makeText(context.getApplicationContext(), "错误码:" + errno, Toast.LENGTH_SHORT).show();
        }
        return f;
    }

    /**
     * Logs under the JD tag, the tag synJDPostString uses.
     */
    public static void showLog(String text) {
        Log.e("JD", text);
    }

    /**
     * @param fileUrl 文件url
     **/
    public static void downLoadFile(final String fileUrl, final String destFileName) {

        // Enqueues on the shared client so the method returns at once; the callbacks below run
        // later on OkHttp's background thread.
        Request request = new Request.Builder().url(fileUrl).build();
        Call call = getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("download file", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the body to release the connection and returns before
                // any temp file is opened, leaving the destination unchanged.
                if (!response.isSuccessful()) {
                    Log.e("download file", "HTTP " + response.code());
                    response.body().close();
                    return;
                }

                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                boolean writeToFileSuccess = false;

                byte[] buf = new byte[2048];
                int len = 0;

                // get temp file
                File tmpfile = new File(destFileName+".new");
                try {

                    response.body().contentLength();
                    long current = 0;
                    inputStream = response.body().byteStream();
                    outputStream = new FileOutputStream(tmpfile);
                    // Copies at most 2048 bytes per read until read returns -1 at end of stream,
                    // adding each chunk's size to current.
                    while ((len = inputStream.read(buf)) != -1) {
                        current += len;
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();
                    // Reached only when every chunk was written and flushed; an IOException skips
                    // it, so the rename below does not run.
                    writeToFileSuccess = true;
                } catch (IOException e) {
                    Log.e("download file", e.toString());
                    e.printStackTrace();
                } finally {
                    // Both streams are closed whether the copy succeeded or not; a close failure
                    // is only logged.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("download file", e.toString());
                    }
                }

                // rename temp file to overwrite the destination file.
                if (writeToFileSuccess) {
                    // Deleting first clears the way because File.renameTo may not replace an
                    // existing file. For example, data.bin is removed, then data.bin.new is
                    // renamed to data.bin.
                    File destFile = new File(destFileName);
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    tmpfile.renameTo(destFile);
                }
            }
        });
    }
}
