/*
 * Works out which extra resource files for the current server (GlobalStatus.sServerID) must be
 * fetched, verifies each downloaded file, and records in extra.json which paths hold each content
 * md5 so identical files can be reused across servers. calcDiffFileList builds diffFileList from
 * the local and server filelists and drops entries whose target or cache path would leave the
 * Extra directory. It then loads extra.json into extraMap and moves entries it can restore locally
 * into allList. The URL and path getters and dealDownFile act on the first entry of diffFileList.
 * dealDownFile records finished archives in extraMap, and saveExtraJsonFile writes extraMap to
 * disk and empties it.
 */
package com.zalvidor.shentu.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.FileDetailInfo;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UnzipUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ExtraFileData extends BaseFileData {
    //读写的json文件
    private Map<String, Map<String, HashSet<String>>> extraMap = new HashMap<>();

    /**
     * mPath is the local filelist location relative to the writable path; sServerID is read here,
     * so it holds the id current at construction time.
     */
    public ExtraFileData() {
        mPath = "/Resource3D/Extra/" + GlobalStatus.sServerID + "/filelist.txt";
    }

    /**
     * Recomputes mPath from the current sServerID, which is needed after the server id changes
     * because the constructor fixed the earlier value.
     */
    public void init() {
        mPath = "/Resource3D/Extra/" + GlobalStatus.sServerID + "/filelist.txt";
    }

    /**
     * Local path of the first pending file relative to the writable path; after calcDiffFileList
     * the path already carries the server id, so "7/img/a.zip" gives
     * "/Resource3D/Extra/7/img/a.zip", and an empty list gives "".
     */
    public String getDiffFilePath() {
        if (diffFileList != null && diffFileList.size() != 0) {
            return "/Resource3D/Extra/" + diffFileList.get(0).getPath();
        }
        return "";
    }

    public String getFileDataUrl() {
        return mURL + GlobalStatus.sServerID + "/filelist.txt";
    }

    /**
     * Same as getFileDataUrl but on the index-th alternative base URL; an index at or past
     * urlList.size() yields "" instead of a URL.
     */
    public String getFileDataUrl(int index) {
        if (index < urlList.size()) {
            return urlList.get(index) + GlobalStatus.sServerID + "/filelist.txt";
        }
        return "";
    }

    public String getDiffFileUrl() {
        if (diffFileList != null && diffFileList.size() != 0) {
            return mURL + diffFileList.get(0).getPath();
        }
        return "";
    }

    /**
     * Download URL of the first pending file on the index-th alternative base; "" when nothing is
     * pending or the index is out of range.
     */
    public String getDiffFileUrl(int index) {
        if (diffFileList != null && diffFileList.size() != 0 && index < urlList.size()) {
            return urlList.get(index) + diffFileList.get(0).getPath();
        }
        return "";
    }

    //目前只打印目录下的文件，并不删除
    public String printDirFiles() {
        // Logs every file below this server's Extra directory; the method always returns null.
        String path = MainApplication.getInstance().getWritablePath() + "/Resource3D/Extra/" + GlobalStatus.sServerID;
        ArrayList<String> pathList = FileUtil.getDirSubFileAbsolutPath(path);
        for (int i = 0; i < pathList.size(); i++) {
            Tools.log(pathList.get(i));
        }
        return null;
    }

    //计算差异文件列表
    public void calcDiffFileList(File serverFilelist) {
        if (diffFileList != null) {
            diffFileList.clear();
        }
        //找到本地的filelist文件
        File localFileList = new File(MainApplication.getInstance().getWritablePath() + mPath);
        if (localFileList.exists()) { //若存在则比较本地和服务器filelist的差异并得到需要下载的文件列表
            diffFileList = getDiffFileList(localFileList, serverFilelist);
        } else { //若本地没有filelist则下载服务器filelist的所有文件
            diffFileList = getFileList(serverFilelist);
        }
        //修改diffFileList里每个文件的path前加上每个服务器提供的id，该id即为存放路径
        for (int i = 0; i < diffFileList.size(); i++) {
            // Prefixes each path with the server id, so sServerID "7" and path "/img/a.zip" become
            // "7/img/a.zip"; this must run before the check below, which tests the prefixed path.
            diffFileList.get(i).setPath(GlobalStatus.sServerID + diffFileList.get(i).getPath());
        }
        //只保留存放路径位于Extra目录下的文件
        String extraDir = MainApplication.getInstance().getWritablePath() + "/Resource3D/Extra/";
        String cacheDir = extraDir + "cache/";
        // Walks backwards so that removing index i does not shift entries that are still to be
        // checked.
        for (int i = diffFileList.size() - 1; i >= 0; --i) {
            FileDetailInfo info = diffFileList.get(i);
            String cachePath = cacheDir + info.getMd5() + "/" + FileUtil.getFileNameWithSuffix(info.getPath());
            // Both the final location and the cache location, built from the md5 and the file
            // name, must stay inside their base directories, so a path or md5 containing ".." is
            // dropped.
            if (!isInsideDir(extraDir, extraDir + info.getPath()) || !isInsideDir(cacheDir, cachePath)) {
                Tools.log("skip file outside extra dir = " + info.getPath());
                diffFileList.remove(i);
            }
        }
        //读取Json文件并查找相同的md5文件，若没有找到则将采用下载方式
        readExtraJsonFile();
        // Must follow readExtraJsonFile because it looks entries up in extraMap; every file it
        // restores leaves diffFileList.
        findSameVersion();
    }

    /**
     * Compares canonical paths, so ".." and links are resolved: with base "/w/Extra", a target of
     * "/w/Extra/../x" becomes "/w/x" and fails, and "/w/ExtraX/a" fails because a separator is
     * appended to the base. The base itself does not count as inside, and an IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //检查下载的文件md5和大小是否正确
    private Constants.ErrorCode checkFile(String absolutePath, String fileName, long serverFileSize, long listFileSize, long downFileSize, String serverFileMD5) {
        // Checks run in order: presence, then filelist size against server size, then server size
        // against downloaded size, then md5. The first mismatch sets sCheckFailureErrorMessage and
        // returns its code, and ErrorCode.NULL means every check passed.
        File file = new File(absolutePath);
        if (!file.exists()) {
            return Constants.ErrorCode.EXTRA_NOT_EXIST;
        }

        // The md5 is computed before the size checks, so even a size mismatch costs a full read of
        // the file.
        String localFileMD5 = MD5Util.getFileMD5(file);
        if (serverFileSize != listFileSize) {
            Tools.log(fileName + " size server = " + serverFileSize + "  filelist = " + listFileSize);
            GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件大小不对。控制文件中文件大小:" + listFileSize + "   实际文件大小:" + serverFileSize;
            return Constants.ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_LIST;
        } else if (serverFileSize != downFileSize) {
            Tools.log(fileName + " size server = " + serverFileSize + "  server = " + downFileSize);
            GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件大小不对。控制文件中文件大小:" + listFileSize + "   实际文件大小:" + downFileSize;
            return Constants.ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_DOWN;
        } else if (!localFileMD5.equals(serverFileMD5)) {
            GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件MD5不对。控制文件中MD5:" + serverFileMD5 + "   实际文件MD5:" + localFileMD5;
            Tools.log(fileName + " md5 client = " + localFileMD5 + "  down = " + serverFileMD5);
            return Constants.ErrorCode.EXTRA_MD5;
        } else {
            return Constants.ErrorCode.NULL;
        }
    }

    /**
     * Verifies and finishes the first pending file. A suffix other than "dz" or "zip" passes
     * without touching extraMap, and an archive that UnzipUtil says needs no unpacking is only
     * recorded. Any other archive is unpacked beside the download, recorded and cached, and then
     * the downloaded archive is deleted. An unpack failure returns UNZIP and leaves the archive in
     * place.
     */
    public Constants.ErrorCode dealDownFile(long serverFileSize, long listFileSize, long downFileSize, String serverFileMD5) {
        String filePath = getDiffFilePath();
        String fileName = FileUtil.getFileNameWithSuffix(filePath);
        String savePath = MainApplication.getInstance().getWritablePath() + filePath;
        Tools.log("save path = " + savePath);
        Constants.ErrorCode error = checkFile(savePath, fileName, serverFileSize, listFileSize, downFileSize, serverFileMD5);
        if (error != Constants.ErrorCode.NULL) {
            return error;
        } else {
            //每个完成下载的zip都加入extra.json中
            String fileSuffix = FileUtil.getFileSuffix(filePath);
            if (!fileSuffix.equals("dz") && !fileSuffix.equals("zip")) { //非压缩包，直接校验通过
                return Constants.ErrorCode.NULL;
            }

            if (!UnzipUtil.isNeedUnzip(fileName)) { //不需要解压的只记录到extra.json
                updateExtraJson(diffFileList.get(0));
                return Constants.ErrorCode.NULL;
            } else {
                String dirPath = FileUtil.getLastFileDir(MainApplication.getInstance().getWritablePath() + filePath);
                if (UnzipUtil.unZip(savePath, dirPath, UnzipUtil.isCreateDir(FileUtil.getLastFileDirName(dirPath)))) {
                    updateExtraJson(diffFileList.get(0));
                    // The cache copy must be made before the archive is deleted below; it is then
                    // the only copy that copyOrUnzipFileFromSameVersionDir can unpack for another
                    // server.
                    saveFileToCache(diffFileList.get(0), savePath);
                    deleteOldMd5CacheFile(diffFileList.get(0));
                } else {
                    GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件解压失败";
                    return Constants.ErrorCode.UNZIP;
                }

                FileUtil.deleteFile(savePath);
            }
        }

        return Constants.ErrorCode.NULL;
    }

    //extra.json的路径
    private String getExtraJsonFilePath() {
        return MainApplication.getInstance().getWritablePath() + "/Resource3D/Extra/extra.json";
    }

    /**
     * A missing file leaves extraMap as it was; on a read or parse error the exception is logged
     * and extraMap keeps its earlier value.
     */
    private void readExtraJsonFile() {
        FileInputStream inputStream = null;
        try {
            String jsonFilePath = getExtraJsonFilePath();
            File jsonFile = new File(jsonFilePath);
            if (!jsonFile.exists()) {
                return;
            }

            inputStream = new FileInputStream(jsonFile);
            StringBuilder responseStrBuilder = new StringBuilder();
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
            String inputStr;

            // Lines are joined without separators, which JSON tolerates because line breaks are
            // only whitespace between its tokens.
            while ((inputStr = streamReader.readLine()) != null) {
                responseStrBuilder.append(inputStr);
            }

            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, Map<String, HashSet<String>>>>(){}.getType();  //因为是泛型所以要这样获取其Class
            // fromJson returns null for an empty file, which counts as an empty map.
            extraMap = gson.fromJson(responseStrBuilder.toString(), type);
            if (extraMap == null) {
                extraMap = new HashMap<>();
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        } finally {
            FileUtil.close(inputStream);
        }
    }

    //保存extra.json文件到本地
    public void saveExtraJsonFile() {
        // extraMap is serialized and then cleared, and calcDiffFileList reloads it from the file
        // before the next lookup.
        Gson gson = new Gson();
        String json = gson.toJson(extraMap);
        extraMap.clear();
        String filePath = getExtraJsonFilePath();
        FileWriter filerWriter = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                FileUtil.createFile(filePath);
            }

            // FileWriter truncates the file, so it holds only the new JSON.
            filerWriter = new FileWriter(file);
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(json);
            bufWriter.flush();
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        } finally {
            FileUtil.close(filerWriter);
        }
    }

    //更新extra.json
    private void updateExtraJson(FileDetailInfo info) {
        //extra.json文件为空的情况下添加key "md5list"
        if (extraMap.isEmpty()) {
            Map<String, HashSet<String>> m = new HashMap<>();
            extraMap.put("md5list", m);
        }

        //将文件path加入其md5对应的集合
        Map<String, HashSet<String>> md5Map = extraMap.get("md5list");
        if (md5Map == null) {
            md5Map = new HashMap<>();
        }

        // Moves info's path from its old md5 set to its new one: with {A:{"7/a.zip"}}, new md5 B
        // and old md5 A, the map becomes {B:{"7/a.zip"}}. Recording the same path twice leaves one
        // entry because the sets ignore duplicates.
        if (md5Map.containsKey(info.getBeforeEncryptMd5())) {
            HashSet<String> set = md5Map.get(info.getBeforeEncryptMd5());
            if (set != null) {
                set.add(info.getPath());
            }
        } else {
            HashSet<String> set = new HashSet<>();
            set.add(info.getPath());
            md5Map.put(info.getBeforeEncryptMd5(), set);
        }

        //删除旧版本的md5，若该md5下的目录为空则删除
        if (md5Map.containsKey(info.getOldMd5())) {
            HashSet<String> set = md5Map.get(info.getOldMd5());
            if (set != null) {
                set.remove(info.getPath());
                if (set.size() == 0) {
                    md5Map.remove(info.getOldMd5());
                }
            }
        }
    }

    //在已有版本中查找相同的版本并复制或解压到目标目录下
    private void findSameVersion() {
        try {
            // When extra.json had no md5list, nothing is reused and every entry stays to be
            // downloaded.
            Map<String, HashSet<String>> md5Map = extraMap.get("md5list");
            if (md5Map == null) {
                return;
            }

            ArrayList<FileDetailInfo> arrayList = new ArrayList<>();
            for (int i = 0; i < diffFileList.size(); ++i) {
                FileDetailInfo info = diffFileList.get(i);
                boolean isSameFile = false;
                if (md5Map.containsKey(info.getBeforeEncryptMd5())) { //有相同md5
                    HashSet<String> set = md5Map.get(info.getBeforeEncryptMd5());
                    if (set != null && set.size() > 0) {
                        // Tries each path recorded for this md5 and stops at the first one that
                        // copies or unpacks; each path is taken relative to /Resource3D/Extra/,
                        // like the stored paths.
                        for (String path : set) {
                            String sourcePath = MainApplication.getInstance().getWritablePath() + "/Resource3D/Extra/" + path;
                            isSameFile = copyOrUnzipFileFromSameVersionDir(info, sourcePath);
                            if (isSameFile) {
                                break;
                            }
                        }
                    }
                }

                if (isSameFile && info != null) {
                    updateExtraJson(info);
                    arrayList.add(info);
                }
            }

            // Matched entries leave diffFileList and join allList, so they are not downloaded. An
            // exception before this point leaves both lists unchanged, though extraMap may already
            // hold some updates.
            diffFileList.removeAll(arrayList);
            allList.addAll(arrayList);
            arrayList.clear();
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    private void saveFileToCache(FileDetailInfo info, String savePath) {
        if (!UnzipUtil.isNeedUnzip(FileUtil.getFileNameWithSuffix(info.getPath()))) {
            return;
        }
        String cachePath = MainApplication.getInstance().getWritablePath() + "/Resource3D/Extra/cache/" + info.getMd5() + "/" + FileUtil.getFileNameWithSuffix(info.getPath());
        Tools.log("save file to cache " + cachePath);
        FileUtil.saveFile(savePath, cachePath);
    }

    //删除旧的md5文件缓存
    private void deleteOldMd5CacheFile(FileDetailInfo info) {
        if (!UnzipUtil.isNeedUnzip(FileUtil.getFileNameWithSuffix(info.getPath()))) {
            return;
        }

        // Deletes the whole cache/<old md5>/ directory, and only when the md5 changed (ignoring
        // case) and an old md5 is known; an empty old md5 would otherwise name the cache root
        // itself.
        if (!info.getMd5().equalsIgnoreCase(info.getOldMd5()) && !info.getOldMd5().isEmpty()) {
            String cachePath = MainApplication.getInstance().getWritablePath() + "/Resource3D/Extra/cache/" + info.getOldMd5() + "/";
            File file = new File(cachePath);
            if (file.exists()) {
                Tools.log("delete cache file which md5 is old = " + cachePath);
                FileUtil.deleteFile(file);
            }
        }
    }

    //从相同版本的文件夹中复制文件或解压文件到目标路径
    private boolean copyOrUnzipFileFromSameVersionDir(FileDetailInfo info, String sourcePath) {
        boolean isSameFile = false;
        String fileName = FileUtil.getFileNameWithSuffix(info.getPath());
        String targetPath = MainApplication.getInstance().getWritablePath() + "/Resource3D/Extra/" + info.getPath();
        // An archive is restored from the cache by its own md5 and sourcePath is ignored; it
        // counts as a match only if that cache file exists and unpacks.
        if (UnzipUtil.isNeedUnzip(fileName)) {
            String cachePath = MainApplication.getInstance().getWritablePath() + "/Resource3D/Extra/cache/" + info.getMd5() + "/" + FileUtil.getFileNameWithSuffix(info.getPath());
            File cacheFile = new File(cachePath);
            if (cacheFile.exists()) {
                String targetFileDir = FileUtil.getLastFileDir(targetPath);
                Tools.log("unzip file from " + cachePath + " to " + targetFileDir);
                isSameFile = UnzipUtil.unZip(cachePath, targetFileDir, true);
            }
        } else {
            // Non-archives are copied from the path recorded for the same md5; a missing source
            // yields false, so the caller tries the next recorded path.
            File sourceFile = new File(sourcePath);
            if (sourceFile.exists()) {
                Tools.log("copy file from " + sourcePath + " to " + targetPath);
                isSameFile = FileUtil.saveFile(sourcePath, targetPath);
            }
        }

        return isSameFile;
    }
}
