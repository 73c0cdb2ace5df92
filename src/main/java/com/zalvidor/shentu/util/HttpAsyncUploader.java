/*
 * Builds async-http RequestParams that hold the file at localPath under the field name "file"; any
 * exception raised while building them is printed and swallowed.
 */
package com.zalvidor.shentu.util;

import com.loopj.android.http.RequestParams;

import java.io.File;

public class HttpAsyncUploader {
    public void uploadFile(String url, String localPath) {
        try{
            RequestParams param = new RequestParams();
            File file = new File(localPath);
            param.put("file", file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
