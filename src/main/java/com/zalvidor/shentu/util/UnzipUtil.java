/*
 * Unpacks zip-format archives onto disk, either at once from a file path or on a new thread from
 * an input stream that reports success to a Handler. Both routes feed the private stream
 * extractor, which recreates folder entries and copies each file entry in 64 KiB chunks. The two
 * small checks tell a caller whether a file is unpacked and whether its target folder is made
 * first.
 */
package com.zalvidor.shentu.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// .zip and .dz resources are both zip archives
public class UnzipUtil {

    // 需要解压的资源包: .zip 或 .dz
    public static boolean isNeedUnzip(String fileName) {
        // Lowercasing first lets "PACK.ZIP" match too; a null fileName throws here.
        String name = fileName.toLowerCase();
        return name.endsWith(".zip") || name.endsWith(".dz");
    }

    // 解压目标目录是否需要新建: 只有GUIRes.zip解压到自己的GUIRes目录, 该目录不是下载时建的
    public static boolean isCreateDir(String dirName) {
        return dirName.equals("GUIRes");
    }

    /**
     * Unpacks zipPath into destDir, keeping the archive's folders. destDir is made when createDir
     * is true, otherwise it must exist. false on any error.
     */
    public static boolean unZip(String zipPath, String destDir, boolean createDir) {
        File dir = new File(destDir);
        if (createDir) {
            // The mkdirs result is not checked; the isDirectory test below returns false if the
            // folder still does not exist.
            dir.mkdirs();
        }
        if (!dir.isDirectory()) {
            Tools.log("unzip dest dir not exist = " + destDir);
            return false;
        }
        try {
            // The FileInputStream is closed by the private overload's finally, since closing a
            // ZipInputStream closes the stream it wraps.
            unZip(new FileInputStream(zipPath), dir);
            return true;
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
            return false;
        }
    }

    // 在后台线程解压assets中的资源包, 完成后向handler发送 what=1, obj=fileName
    public static void unZip(final InputStream in, final String destDir, final String fileName, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    unZip(in, new File(destDir));
                    // Only success sends a message; on failure the handler hears nothing.
                    Message msg = handler.obtainMessage(1, fileName);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Tools.log("unzip " + fileName + " failure");
                    Tools.printExceptionInfo(e);
                }
            }
        }).start();
    }

    private static void unZip(InputStream in, File dir) throws IOException {
        ZipInputStream zis = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[65536];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are joined to dir as given, so "a/b.txt" lands in dir/a/b.txt.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made here because a file entry can come before, or without, its
                // folder entry.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                int len;
                while ((len = zis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
            }
        } finally {
            zis.close();
        }
    }
}
