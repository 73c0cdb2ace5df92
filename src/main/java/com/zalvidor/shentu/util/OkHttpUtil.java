/*
 * Sends HTTP requests through one shared client with a 5-second connect and 30-second read
 * timeout. get buffers the whole body in memory, reporting progress after each read, then passes
 * the body as UTF-8 text to the listener; postJson sends a body and only logs the outcome, with no
 * way for the caller to learn it.
 */
package com.zalvidor.shentu.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Lazy singleton around one OkHttpClient, like DownloadUtil. Requests are asynchronous and the
 * listener is called on OkHttp's thread.
 */
public class OkHttpUtil {
    private static OkHttpUtil instance;
    private OkHttpClient okHttpClient;

    public static OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    private OkHttpUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    // GET, 回调onProcess(已读, 总长)、onSuccess(字节数, 内容)或onFailed(url, 原因)
    public void get(final String url, final OnOkHttpListener listener) {
        // Building the request throws for a malformed URL; that failure reaches onFailed on the
        // caller's thread instead of OkHttp's.
        try {
            Request request = new Request.Builder().url(url).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onFailed(url, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Any status other than 200, including other 2xx codes, is reported as a
                        // failure with the code in the reason.
                        if (response.code() != 200) {
                            listener.onFailed(url, "Http状态码:" + response.code());
                            return;
                        }
                        // contentLength is -1 when the server sends no length, and that -1 is what
                        // onProcess receives as the total.
                        long total = response.body().contentLength();
                        InputStream is = response.body().byteStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Reads return at most 2048 bytes, so a 5000-byte body gives at least
                        // three progress calls, the last with 5000.
                        byte[] buf = new byte[2048];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            bos.write(buf, 0, len);
                            listener.onProcess(bos.size(), total);
                        }
                        is.close();
                        listener.onSuccess(bos.size(), bos.toString("UTF-8"));
                    } catch (Exception e) {
                        Tools.printExceptionInfo(e);
                        // Exceptions thrown by the listener's own callbacks inside this try also
                        // arrive here and are reported through onFailed.
                        listener.onFailed(url, e.getMessage());
                    } finally {
                        // Closing in finally releases the connection on every path, including the
                        // early return for a bad status.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
            listener.onFailed(url, e.getMessage());
        }
    }

    // POST json, 结果只记日志
    public void postJson(final String url, String json) {
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Request request = new Request.Builder().url(url).post(body).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Tools.log("postJson failure " + url + " " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Tools.log("postJson " + url + " http status = " + response.code());
                    // The body is never read; closing the response frees the connection.
                    response.close();
                }
            });
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    public interface OnOkHttpListener {
        void onProcess(long currentSize, long totalSize);

        void onSuccess(long actualSize, String response);

        void onFailed(String url, String reason);
    }
}
