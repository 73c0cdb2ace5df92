package com.zalvidor.shentu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

// MD5 as lowercase hex
public class MD5Util {

    public static String getStrMD5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The string is hashed as UTF-8 bytes, and any failure gives "".
            return toHex(digest.digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
            return "";
        }
    }

    // null when the file is missing or cannot be read
    public static String getFileMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            // Reading 8 KB chunks keeps large files from being loaded whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            return toHex(digest.digest());
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
            return null;
        }
    }

    /**
     * MD5 of each file in dir (and its subfolders when recursive), keyed by its path with everything
     * up to and including type replaced by newType, e.g. ".../zip/Resource3D/a.txt" with
     * "zip/Resource3D" -> "/Resource3D" gives "/Resource3D/a.txt". null when dir is not a folder.
     */
    public static Map<String, String> getDirMD5(String dir, boolean recursive, String type, String newType) {
        File folder = new File(dir);
        if (!folder.isDirectory()) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                if (recursive) {
                    // Subfolders get the same type and newType, so nested files are keyed the same
                    // way.
                    map.putAll(getDirMD5(file.getPath(), true, type, newType));
                }
                continue;
            }
            // An unreadable file is stored with a null md5.
            String md5 = getFileMD5(file);
            String path = file.getPath();
            // The first occurrence of type in the full path is used. If type is absent, the full
            // path becomes the key.
            int index = path.indexOf(type);
            if (index >= 0) {
                path = newType + path.substring(index + type.length());
            }
            map.put(path, md5);
        }
        return map;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes every byte two lowercase digits: -1 gives "ff" and 10 gives
            // "0a".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
