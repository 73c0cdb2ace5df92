/*
 * Wraps one shared OkHttpClient (5 s connect timeout, 30 s read timeout) in a lazily created
 * singleton and offers three asynchronous downloads that report through OnDownloadListener. Each
 * method checks the client and the URL first and reports failure through the listener at once;
 * otherwise it enqueues a request, and OkHttp calls back on its own worker thread, so listener
 * code must not touch views directly. One variant streams the body to a file with progress
 * reports. Another expects a JSON object whose data field holds URL-encoded text and writes the
 * decoded text. The third streams like the first but adds request headers.
 */
package com.zalvidor.shentu.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadUtil {
    /**
     * The instance is created on the first getInstance call, and the null check has no locking.
     */
    private static DownloadUtil instance;
    /**
     * Static and set only in the constructor; it stays null if building the client threw, and
     * every download then fails with the "okHttpClient is null" message.
     */
    private static OkHttpClient okHttpClient;

    public static DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }

        return instance;
    }

    private DownloadUtil() {
        try {
            okHttpClient = new OkHttpClient
                    .Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        } catch ( Exception ex) {
            Tools.printExceptionInfo(ex);
        }
    }

    // 下载文件
    public void downlod(final String url, final File fileSave, final OnDownloadListener onDownloadListener) {
        // The listener must not be null, because every path, including these early exits, calls
        // it.
        if(okHttpClient == null) {
            onDownloadListener.onFailed(url, "okHttpClient is null;");
            return;
        }

        // A null URL is reported through onFailed with null as its url argument.
        if(url == null) {
            onDownloadListener.onFailed(url, "链接为空对象");
            return;
        }

        if(url.isEmpty()) {
            onDownloadListener.onFailed(url, "链接为空字符串");
            return;
        }

        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL. The outer
            // catch turns that into onFailed on the caller's thread, while network results arrive
            // on OkHttp's thread.
            final Request request = new Request.Builder()
                                    .url(url)
                                    .build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Tools.log("download failure");
                    // This covers connection errors, timeouts and cancellation; no file is opened
                    // on this path.
                    onDownloadListener.onFailed(url, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    FileOutputStream fos = null;
                    try {
                        // Only exactly 200 counts as success, so any other code, such as 204 or
                        // 206, is reported as a failure. The finally block still closes the
                        // response.
                        if(response.code() != 200) {
                            Tools.log("http status = " + response.code());
                            onDownloadListener.onFailed(url, "Http状态码:" + response.code());
                            return;
                        }

                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        long sum = 0;

                        // contentLength is -1 when the server sends no length, so onProcess then
                        // receives total = -1 and a percentage cannot be computed from it.
                        long total = response.body().contentLength();
                        is = response.body().byteStream();
                        fos = new FileOutputStream(fileSave);

                        // onProcess fires once per read of up to 2048 bytes; for example, a
                        // 10,000-byte body takes at least five calls, the last with sum 10000.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum+=len;
                            onDownloadListener.onProcess(sum, total);
                        }

                        Tools.log("total = " + String.valueOf(total) + " sum = " + sum);

                        is.close();

                        fos.flush();
                        fos.close();
                        // onSuccess receives the number of bytes actually written, which can
                        // differ from total when the length was unknown.
                        onDownloadListener.onSuccess( sum );
                    } catch ( Exception ex ) {
                        Tools.log("download exception = " + url);
                        Tools.printExceptionInfo(ex);
                        onDownloadListener.onFailed(url, ex.getMessage());
                    } finally {
                        // This runs on every path, including the early non-200 return. Closing fos
                        // again after the close above has no effect.
                        response.close();
                        FileUtil.close(fos);
                    }
                }
            });
        } catch ( Exception ex){
            Tools.log("download exception = " + url);
            Tools.printExceptionInfo(ex);
            onDownloadListener.onFailed(url, ex.getMessage());
        }
    }

    // 下载字符串
    public void downlod(final String url, final File fileSave, final boolean isJson, final OnDownloadListener onDownloadListener) {
        // This overload does not stream the body. It parses the response as a JSON object,
        // URL-decodes its data string and writes the decoded text to fileSave.
        if(okHttpClient == null) {
            onDownloadListener.onFailed(url, "okHttpClient is null;");
            return;
        }

        if(url == null) {
            onDownloadListener.onFailed(url, "链接为空对象");
            return;
        }

        if(url.isEmpty()) {
            onDownloadListener.onFailed(url, "链接为空字符串");
            return;
        }

        try {
            final Request request = new Request.Builder()
                    .url(url)
                    .build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Tools.log("download failure");
                    onDownloadListener.onFailed(url, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if(response.code() != 200) {
                            Tools.log("http status = " + response.code());
                            onDownloadListener.onFailed(url, "Http状态码:" + response.code());
                            return;
                        }
                        // string() reads the whole body into memory, so this path suits small
                        // responses.
                        String responseStr = response.body().string();
                        // If the first JSON value is not an object, the cast throws
                        // ClassCastException; a missing data key makes getString throw
                        // JSONException. The outer catch reports both through onFailed.
                        JSONObject jsonObject = (JSONObject) new JSONTokener(responseStr).nextValue();
                        String content = jsonObject.getString("data");
                        if( content.isEmpty() ) {
                            onDownloadListener.onFailed(url, "json内容为空");
                            return;
                        }
                        // URLDecoder turns %XX sequences into UTF-8 characters and '+' into a
                        // space; for example, a%20b+c becomes "a b c".
                        content = URLDecoder.decode(content, "UTF-8");

                        if(content == null || content.isEmpty()) {
                            onDownloadListener.onFailed(url, "解析为utf8出错");
                            return;
                        }

                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        byte[] buffer = content.getBytes();
                        FileOutputStream fos = new FileOutputStream(fileSave);

                        try {
                            fos.write(buffer, 0, buffer.length);
                            fos.close();
                            // onSuccess receives 0 here, not a byte count.
                            onDownloadListener.onSuccess( 0 );
                        } catch (IOException e) {
                            e.printStackTrace();
                            onDownloadListener.onFailed(url, e.getMessage());
                        } finally {
                            fos.close();
                        }
                        
                    } catch (Exception e) {
                        Tools.printExceptionInfo(e);
                        onDownloadListener.onFailed(url, e.getMessage());
                    } finally {
                        response.close();
                    }
                }
            });
        } catch ( Exception ex){
            Tools.printExceptionInfo(ex);
            onDownloadListener.onFailed(url, ex.getMessage());
        }
    }

    // 下载服务器列表
    public void downloadOEMServerList(final String url, File fileSave, boolean isJson, String header, final OnDownloadListener onDownloadListener) {
        if(okHttpClient == null) {
            onDownloadListener.onFailed(url, "okHttpClient is null;");
            return;
        }

        if(url == null) {
            onDownloadListener.onFailed(url, "链接为空对象");
            return;
        }

        if(url.isEmpty()) {
            onDownloadListener.onFailed(url, "链接为空字符串");
            return;
        }

        try {
            // The STFlag header value is logged together with the URL.
            Tools.log("url = " + url + " header = " + header);
            // header() replaces any earlier value with the same name. A null header value makes
            // the builder throw, and the outer catch reports that through onFailed.
            final Request request = new Request.Builder()
                    .url(url)
                    .header("STFlag", header)
                    .header("User-Agent", "Mozilla/4.0.0")
                    .build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Tools.log("download failure");
                    onDownloadListener.onFailed(url, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    FileOutputStream fos = null;
                    try {
                        if(response.code() != 200) {
                            Tools.log("http status = " + response.code());
                            onDownloadListener.onFailed(url, "Http状态码:" + response.code());
                            return;
                        }

                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        long sum = 0;

                        long total = response.body().contentLength();
                        is = response.body().byteStream();
                        fos = new FileOutputStream(fileSave);

                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum+=len;
                            onDownloadListener.onProcess(sum, total);
                        }

                        Tools.log("total = " + String.valueOf(total) + " sum = " + sum);

                        is.close();

                        fos.flush();
                        fos.close();
                        onDownloadListener.onSuccess( sum );
                    } catch ( Exception ex ) {
                        Tools.log("download exception = " + url);
                        Tools.printExceptionInfo(ex);
                        onDownloadListener.onFailed(url, ex.getMessage());
                    } finally {
                        response.close();
                        FileUtil.close(fos);
                    }
                }
            });
        } catch ( Exception ex){
            Tools.log("download exception = " + url);
            Tools.printExceptionInfo(ex);
            onDownloadListener.onFailed(url, ex.getMessage());
        }
    }

    /**
     * Network results arrive on OkHttp's thread, while the early checks and request-building
     * errors call back on the caller's thread. onProcess comes only from the two streaming
     * variants.
     */
    public interface OnDownloadListener {
        void onSuccess(long downloadSize);
        void onProcess(long completeSize, long total);
        void onFailed(String url, String reason);
    }

}
