/*
 * Sends JSON requests over HTTP with the OkHttpUtils wrapper and downloads files with OkHttp. Most
 * post helpers wrap the caller's map under a data key together with envelope fields such as cmd,
 * id and ver. They serialize it with fastjson, post it synchronously and return the raw response
 * body text. Because the synchronous posts block the calling thread until the server answers, they
 * belong on a background thread. isOK checks such a body for an errno of 200, and downLoadFile
 * runs asynchronously, writing to a temporary file that replaces the target only after a complete
 * write.
 */
package com.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.util.PreferencesUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Okhttps {
    /**
     * Unlike the other post helpers, this one lets an IOException from the call propagate instead
     * of catching it. Its envelope carries only data, cmd reg, id 1 and ver 1.0.
     */
    public static String Post(String url, Map<String, String> map) throws IOException {
        Map<String, Object> mapRes = new HashMap<>();
        mapRes.put("data", map);
        mapRes.put("cmd", "reg");
        mapRes.put("id", "1");
        mapRes.put("ver", "1.0");
        final String contentMap = JSONObject.toJSONString(mapRes);
        final Response res = OkHttpUtils
                .postString()
                .url(url)
                .content(contentMap)
                .build()
                .execute();
        return res.body().string();
    }

    /**
     * Posts the map with cmd fault and the caller's id, taking uuid from the UUID preference
     * stored for the given context; any exception is logged and null is returned instead of a
     * body.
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
            mapRes.put("token", "");

            final String contentMap = JSONObject.toJSONString(mapRes);
            // Logs the full request JSON, including the data map, under the JOY tag before
            // sending.
            Log.e("JOY", "" + contentMap);
            final Response response = OkHttpUtils
                    .postString()
                    .url(url)
                    .content(contentMap)
                    .build()
                    .execute();
            // The body is read whether or not the HTTP status is a success code, so an error page
            // comes back as if it were a normal result.
            result = response.body().string();
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e("JOY", "" + e);
        }
        return result;
    }

    /**
     * Serializes the data map into the envelope used by getOkhttpResponse, with a fresh random
     * uuid for each call instead of the stored UUID preference.
     */
    static String getMap(Map<String, Object> map, String cmd, Context context, String id) {
        UUID uuid = UUID.randomUUID();
        // Dropping the four hyphens shortens the 36-character UUID text to 32 hex digits.
        String uuidStr = uuid.toString().replace("-", "");
        Map<String, Object> mapRes = new HashMap<>();
        mapRes.put("data", map);
        mapRes.put("dev", "");
        mapRes.put("uuid", uuidStr);
        mapRes.put("cmd", "fault");
        mapRes.put("token", "");
        mapRes.put("id", id);
        mapRes.put("ver", "1.0");
        mapRes.put("token", "");
        return JSONObject.toJSONString(mapRes);
    }

    /**
     * Posts the envelope from getMap with 7-second connect and read timeouts and returns the body
     * only on a 2xx status. A non-2xx status or any exception yields the fixed network-check
     * message, so a failure comes back as that message rather than null.
     */
    static String getOkhttpResponse(String url, Map<String, Object> map, String cmd, String id, String mes, Context context) {
        String result = null;
        try {
            String contentMap = getMap(map, cmd, context, id);
            final Response response = OkHttpUtils
                    .postString()
                    .url(url)
                    .content(contentMap)
                    .build()
                    //设置超时
                    .connTimeOut(7000)
                    .readTimeOut(7000)
                    .execute();
            // The mes label only tags the log lines. The request is logged after execute returns,
            // so a call that throws logs the exception but not the request.
            Log.e("JD", mes + ":   " + contentMap);
            result = response.isSuccessful() ? response.body().string() : "请检查网络是否正常";
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e("JD", mes + ":   " + e);
            return "请检查网络是否正常";
        }
        return result;
    }

    /**
     * Queries through getOkhttpResponse with id 1 and a fixed log label, returning either the
     * server body or the network-check message.
     */
    public static String FindArrearsByPlateNo(String url, Map<String, Object> map, Context context) {
        String res = getOkhttpResponse(url, map, "", "1", "查询车牌所有欠费", context);
        return res;
    }



    /**
     * Same flow as synPostString, but the caller chooses cmd. For example, cmd query and id 3
     * produce an envelope with those two values plus the stored uuid and empty dev and token.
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
     * Needs no Context: uuid is sent empty, the data map holds only strings, and failures are
     * logged and turned into a null result.
     */
    public static String synPostStringHttp(final String url, Map<String, String> map, final String id) {
        String result = null;
        try {
            Map<String, Object> mapRes = new HashMap<>();
            mapRes.put("data", map);
            mapRes.put("dev", "");
            mapRes.put("uuid", "");
            mapRes.put("cmd", "fault");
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
     * Posts the caller's map as the whole JSON body with no envelope, returning null after
     * printing the stack trace when the call fails.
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
     * Parses the body as a JSON object and returns true only when its errno field reads exactly
     * 200, otherwise false after creating a short toast carrying the code. A body without errno
     * leaves errno null, and the equals call then throws NullPointerException.
     */
    public static boolean isOK(String result, Context context) {
        boolean f = false;
        JSONObject jsonObject = JSON.parseObject(result);
        String errno = jsonObject.getString("errno");
        if (errno.equals("200"))
            f = true;
        else {
            Toast.makeText(context.getApplicationContext(), "错误码:" + errno, Toast.LENGTH_SHORT);
        }
        return f;
    }

    /**
     * Writes text to the error log under the JOY tag, the same tag the post helpers use.
     */
    public static void showLog(String text) {
        Log.e("JOY", text);
    }

    /**
     * @param fileUrl 文件url
     **/
    public static void downLoadFile(final String fileUrl, final String destFileName) {

        // Builds a separate client with 10-second timeouts for this download and enqueues the
        // request. The method therefore returns at once, and the file is written later on OkHttp's
        // callback thread.
        Request request = new Request.Builder().url(fileUrl).build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure only logs; no file is written and the destination stays as
                // it was.
                Log.e("download file", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                boolean writeToFileSuccess = false;

                byte[] buf = new byte[2048];
                int len = 0;

                // get temp file
                File tmpfile = new File(destFileName+".new");
                try {

                    // contentLength is -1 when the server sends no length, so the logged total can
                    // be -1 while bytes still arrive.
                    long total = response.body().contentLength();
                    Log.e("download file","total------>" + total);
                    long current = 0;
                    inputStream = response.body().byteStream();
                    outputStream = new FileOutputStream(tmpfile);
                    // Copies at most 2048 bytes per read and logs the running count after each
                    // chunk. For example, a 5000-byte body whose reads fill the buffer arrives as
                    // 2048, 2048 and 904 bytes before read returns -1.
                    while ((len = inputStream.read(buf)) != -1) {
                        current += len;
                        outputStream.write(buf, 0, len);
                        Log.e("download file","current------>" + current);
                    }
                    outputStream.flush();
                    // Set only after the last chunk is flushed, so an IOException mid-copy leaves
                    // the flag false and the destination file untouched.
                    writeToFileSuccess = true;
                } catch (IOException e) {
                    Log.e("download file", e.toString());
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        Log.e("download file", e.toString());
                    }
                }

                // rename temp file to overwrite the destination file.
                if (writeToFileSuccess) {
                    // The old destination is deleted first because File.renameTo does not reliably
                    // replace an existing file. For example, update.apk is removed and
                    // update.apk.new then takes its name.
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
