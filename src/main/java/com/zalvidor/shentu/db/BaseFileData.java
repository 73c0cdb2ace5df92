package com.zalvidor.shentu.db;

import com.zalvidor.shentu.model.FileDetailInfo;
import com.zalvidor.shentu.util.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A resource catalog (full.txt, filelist.txt) and its download state: the mirror URLs, the local
 * copy (mPath, relative to the writable path) and diffFileList, the entries still to download, whose
 * head is the file in progress.
 */
public class BaseFileData {
    protected String mPath = "";
    protected String mURL = "";                                                  // 第一个镜像地址
    protected ArrayList<String> urlList = new ArrayList<String>();               // 镜像地址
    protected ArrayList<FileDetailInfo> diffFileList = new ArrayList<FileDetailInfo>();  // 待下载
    protected ArrayList<FileDetailInfo> allList = new ArrayList<FileDetailInfo>();       // 无需下载或已完成
    // entries of the last server catalog read, with their lines, in catalog order
    private Map<FileDetailInfo, String> serverLines = new LinkedHashMap<FileDetailInfo, String>();

    public void addUrl(String url) {
        // Duplicate URLs are ignored. mURL stays the first URL ever added and is never replaced.
        if (urlList.contains(url)) {
            return;
        }
        if (urlList.isEmpty()) {
            mURL = url;
        }
        urlList.add(url);
    }

    public int getUrlNum() {
        return urlList.size();
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Catalog format: one file a line, "path|size|md5", or in extra and user catalogs
     * "path|size|md5|beforeEncryptMd5" (without it beforeEncryptMd5 = md5). path starts with "/"
     * and is relative to the catalog's folder, size is in bytes, md5 is lowercase hex. Blank lines
     * are skipped; a malformed line throws, which fails the catalog's download.
     */
    private ArrayList<FileDetailInfo> readList(File file, Map<FileDetailInfo, String> lines) {
        ArrayList<FileDetailInfo> list = new ArrayList<FileDetailInfo>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                // The "|" is escaped because split takes a regex. Trailing empty fields are
                // dropped, so "a|1|x|" still has three fields.
                String[] fields = line.split("\\|");
                FileDetailInfo info = new FileDetailInfo();
                info.setPath(fields[0].trim());
                // Sizes above Integer.MAX_VALUE (about 2 GB) throw NumberFormatException.
                info.setSize(Integer.parseInt(fields[1].trim()));
                info.setMd5(fields[2].trim());
                // "/a.png|10|ab12" gets beforeEncryptMd5 "ab12", the same as md5.
                info.setBeforeEncryptMd5(fields.length > 3 ? fields[3].trim() : info.getMd5());
                // "" marks a file that has no local copy. getDiffFileList overwrites this for
                // changed files.
                info.setOldMd5("");
                list.add(info);
                if (lines != null) {
                    // The raw line is kept so that saveFullListFile writes it back exactly as the
                    // server sent it.
                    lines.put(info, line);
                }
            }
            reader.close();
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
        }
        return list;
    }

    // 服务器列表中的全部文件(没有本地列表时全部要下载)
    public ArrayList<FileDetailInfo> getFileList(File serverFile) {
        // Each call starts a new catalog. getDiffFileList depends on this reset before it fills
        // allList.
        allList.clear();
        serverLines.clear();
        return readList(serverFile, serverLines);
    }

    // 服务器列表中新增或md5变化的文件, oldMd5为本地列表中的md5(新增为"")
    public ArrayList<FileDetailInfo> getDiffFileList(File localFile, File serverFile) {
        Map<String, String> localMd5 = new HashMap<String, String>();
        // Without a local catalog this map is empty, so every server entry counts as new.
        for (FileDetailInfo info : readList(localFile, null)) {
            // If a path appears twice, the later line's md5 wins.
            localMd5.put(info.getPath(), info.getMd5());
        }
        ArrayList<FileDetailInfo> list = new ArrayList<FileDetailInfo>();
        for (FileDetailInfo info : getFileList(serverFile)) {
            String oldMd5 = localMd5.get(info.getPath());
            // Case is ignored, so a local "AB12" matches a server "ab12".
            if (oldMd5 != null && oldMd5.equalsIgnoreCase(info.getMd5())) {
                allList.add(info);
            } else {
                info.setOldMd5(oldMd5 == null ? "" : oldMd5);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Writes the last server catalog read into file, the local copy, leaving out the entries still
     * in diffFileList, so that they count as new at the next diff.
     */
    public void saveFullListFile(File file) {
        Set<FileDetailInfo> pending = new HashSet<FileDetailInfo>(diffFileList);
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            // serverLines keeps the server's order, and the catalog is rewritten in that order.
            for (Map.Entry<FileDetailInfo, String> entry : serverLines.entrySet()) {
                if (!pending.contains(entry.getKey())) {
                    writer.write(entry.getValue() + "\n");
                }
            }
            writer.close();
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    public long calcDownSumSize() {
        long sum = 0;
        for (FileDetailInfo info : diffFileList) {
            // The total is a long because the int sizes of several large files can add up past int
            // range.
            sum += info.getSize();
        }
        return sum;
    }

    public boolean isDiffListEmpty() {
        return diffFileList == null || diffFileList.isEmpty();
    }

    // 正在下载的文件(差异列表头), 列表为空时返回null
    public FileDetailInfo getInfoFromDiffList() {
        return isDiffListEmpty() ? null : diffFileList.get(0);
    }

    public String getDiffFileMD5() {
        return isDiffListEmpty() ? "" : diffFileList.get(0).getMd5();
    }

    // 当前文件下载完成, 移出差异列表
    public void removeItemFromDiffList() {
        if (!isDiffListEmpty()) {
            // The finished file moves to allList, and the next entry becomes the file in progress.
            allList.add(diffFileList.remove(0));
        }
    }
}
