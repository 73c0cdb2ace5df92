/*
 * Decides which official 3D resource files still need downloading, then checks and unpacks each
 * one after download. calcDiffFileList fills the inherited diffFileList in one of two ways. When a
 * stored full.txt exists, it compares that file with the newly downloaded list. When none is
 * stored, it takes the whole new list and drops files whose local MD5 already matches. It then
 * removes entries meant for other resource types and BGM bank files. The path and URL getters all
 * read the first entry of that list. dealDownFile checks the downloaded copy of that entry against
 * the sizes and MD5 it is given, then unpacks archives. GlobalStatus.sResourceType steers the
 * filtering, and check failures leave a message in GlobalStatus.sCheckFailureErrorMessage.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.FileDetailInfo;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UnzipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class OfficialFileData extends BaseFileData {

    private Map<String, ArrayList<String>> resourceTypeMap = new HashMap<String, ArrayList<String>>();

    public OfficialFileData() {
        // Relative to the writable path; calcDiffFileList looks there for the stored file list to
        // decide how diffFileList is built.
        this.mPath = "/Resource3D/full.txt";
    }
    
    /**
     * Gives the local relative path of the first list entry, e.g. entry "/GUI/GUIRes.zip" yields
     * "/Resource3D/GUI/GUIRes.zip"; dealDownFile appends this to the writable path. A null or
     * empty list yields "".
     */
    public String getDiffFilePath() {
        if (diffFileList == null || diffFileList.size() == 0) {
            return "";
        }
        return "/Resource3D" + diffFileList.get(0).getPath();
    }
    
    public String getFileDataUrl() {
        return  this.mURL + "/full.txt";
    }
    
    /**
     * Uses the same first entry as getDiffFilePath but joins it to the base URL without the
     * "/Resource3D" prefix, e.g. mURL + "/GUI/GUIRes.zip".
     */
    public String getDiffFileUrl() {
        if (diffFileList == null || diffFileList.size() == 0) {
            return "";
        }        
        return mURL + diffFileList.get(0).getPath();
    }    
 
    /**
     * The index picks one of the alternative base URLs in urlList; an index at or past its size
     * returns "" instead of throwing, while a negative index is not checked.
     */
    public String getFileDataUrl(int index) {
        if (index < urlList.size()) {
            return urlList.get(index) + "/full.txt";
        }
        else {
            return "";
        }
    }
    
    /**
     * The list is checked before the index, so an empty list gives "" for any index.
     */
    public String getDiffFileUrl(int index) {
        if (diffFileList == null || diffFileList.size() == 0) {
            return "";
        } 
        
        if (index < urlList.size()) {
            return urlList.get(index) + this.diffFileList.get(0).getPath();
        }
        else {
            return "";
        }       
    }    
    

    
    /**
     * Clears the previous result first. With a stored full.txt, the list comes from
     * getDiffFileList comparing it with downFile. Otherwise every file in downFile is taken and
     * calcLocalFileMd5 strips those already on disk with a matching MD5.
     */
    public void calcDiffFileList(File downFile) {
        if (diffFileList != null) {
            this.diffFileList.clear();
        }
        Tools.log("path = " + MainApplication.getInstance().getWritablePath() + mPath);
        File file = new File(MainApplication.getInstance().getWritablePath() + mPath);
        if (file.exists() && file.isFile()) {
            this.diffFileList = getDiffFileList(file, downFile);
        } else {
            this.diffFileList = getFileList(downFile);
            this.calcLocalFileMd5();
        }
        // Both filters run after either branch, in this order, so removeBgmBank only sees entries
        // kept for the current resource type.
        this.removeNotNeedDown();
        this.removeBgmBank();
    }
    
    /**
     * Builds one path-to-MD5 map from the unpacked zip folder and the official resource folder,
     * then removes each list entry whose path maps to the same MD5; the lookup relies on the map
     * keys having the same form as the entries' paths.
     */
    private void calcLocalFileMd5() {
        Map<String, String> zipMap = null;
        Map<String, String> localMap = null;

        String zipPath = MainApplication.getInstance().getWritablePath() + "/zip/Resource3D/";
        String zipType = "zip/Resource3D";
        String localType = "/Resource3D";
        String newZipType = "/Resource3D";
        zipMap = MD5Util.getDirMD5(zipPath, false, zipType, newZipType);
        newZipType = newZipType + GlobalStatus.sResourceType;
        localMap = MD5Util.getDirMD5(GlobalStatus.sOfficialResourcePath, false, localType + GlobalStatus.sResourceType, newZipType);

        // putAll lets an MD5 from the official folder replace one from the zip folder for the same
        // path; if both maps are null nothing is removed.
        if (zipMap == null) {
            if (localMap != null) {
                zipMap = new HashMap<String, String>();
                zipMap.putAll(localMap);
                localMap.clear();
            }
        } else {
            if (localMap != null) {
                zipMap.putAll(localMap);
                localMap.clear();
            }
        }
        if (zipMap == null) {
            return;
        }

        ArrayList<FileDetailInfo> sameFileList = new ArrayList<FileDetailInfo>();
        for (int i = 0; i < diffFileList.size(); ++i) {
            String md5 = diffFileList.get(i).getMd5();
            String path = diffFileList.get(i).getPath();
            // The MD5 comparison ignores letter case; an entry whose path is not in the map stays
            // in the list to be downloaded.
            if (zipMap.get(path) != null && zipMap.get(path).equalsIgnoreCase(md5)) {
                sameFileList.add(diffFileList.get(i));
            }
        }
        // Matches are gathered in a side list and removed after the loop, so the indices used
        // while scanning never shift.
        diffFileList.removeAll(sameFileList);
        sameFileList.clear();
        zipMap.clear();
    }

    /**
     * Matching is by substring on the path; the plain "resource" folder is written "resource/" so
     * that it does not match "resource0" and the others. An entry can be added more than once,
     * which removeAll tolerates.
     */
    private void removeNotNeedDown() {
        // for each resource type, path fragments of files that are not downloaded with it
        Map<String, ArrayList<String>> resourceTypeList = new HashMap<String, ArrayList<String>>();
        resourceTypeList.put("resource2", new ArrayList<String>(Arrays.asList("resource3", "resource4", "resource0", "map60.zip", "map61.zip", "map0.zip", "Setting60.zip",
                "Setting61.zip")));
        resourceTypeList.put("resource3", new ArrayList<String>(Arrays.asList("resource2", "resource4", "resource0", "map.zip", "map61.zip", "map0.zip", "Setting61.zip")));
        resourceTypeList.put("resource4", new ArrayList<String>(Arrays.asList("resource2", "resource3", "resource0", "map.zip", "map60.zip", "map0.zip", "Setting60.zip")));
        resourceTypeList.put("resource0",
                new ArrayList<String>(Arrays.asList("resource/", "resource2", "resource3", "resource4", "map.zip", "map60.zip", "map61.zip", "Setting60.zip", "Setting61.zip")));

        Tools.log(GlobalStatus.sResourceType);
        if (diffFileList.size() > 0) {
            ArrayList<FileDetailInfo> notNeededList = new ArrayList<FileDetailInfo>();
            int index = 0;
            for (index = 0; index < diffFileList.size(); ++index) {
                String path = diffFileList.get(index).getPath();
                // If GlobalStatus.sResourceType is not one of the four keys, nothing is removed.
                // Example with "resource3": "/resource4/a.pak" is dropped by "resource4",
                // "/map.zip" by "map.zip", while "/map60.zip" stays because it contains none of
                // that type's fragments.
                ArrayList<String> removeNotNeedFileTypeList = resourceTypeList.get(GlobalStatus.sResourceType);
                if (removeNotNeedFileTypeList == null) {
                    continue;
                }

                for (String notNeedFileInfo : removeNotNeedFileTypeList) {
                    if (path.contains(notNeedFileInfo)) {
                        notNeededList.add(diffFileList.get(index));
                    }
                }
            }
            diffFileList.removeAll(notNeededList);
            notNeededList.clear();
        }
        resourceTypeList.clear();
    }

    /**
     * Entries whose path contains both "BGM" and "bank" (case-sensitive) are dropped from the
     * download list. A local copy under Resource3D is deleted only when its MD5 exactly equals the
     * listed one; otherwise it stays on disk.
     */
    private void removeBgmBank() {
        if (diffFileList.size() > 0) {
            ArrayList<FileDetailInfo> notNeededList = new ArrayList<FileDetailInfo>();
            for (int index = 0; index < diffFileList.size(); ++index) {
                String path = diffFileList.get(index).getPath();
                if (path.contains("BGM") && path.contains("bank")) {
                    notNeededList.add(diffFileList.get(index));
                    String filePath = MainApplication.getInstance().getWritablePath() + "/Resource3D" + path;
                    File file = new File(filePath);
                    if (file.exists()) {
                        String md5 = MD5Util.getFileMD5(file);
                        if (md5 != null && md5.equals(diffFileList.get(index).getMd5())) {
                            FileUtil.deleteFile(file);
                        }
                    }
                }
            }
            diffFileList.removeAll(notNeededList);
        }
    }



    /**
     * Checks run in a fixed order and the first failure is returned: existence, then the two XML
     * names that skip all further checks, then list size, downloaded size and MD5. Every failure
     * except a missing file also sets sCheckFailureErrorMessage; ErrorCode.NULL means the file
     * passed.
     */
    private ErrorCode checkFile(String filePath, String fileName, long serverSize, long filelIstSize, long downSize, String serverMd5) {
        File file = new File(filePath);
        if (!file.exists()) {
            return ErrorCode.OFFICIAL_NOT_EXIST;
        }

        if (fileName.equals("GameStartSetting.xml")) {
            return ErrorCode.NULL;
        }

        if (fileName.equals("BankNames.xml")) {
            return ErrorCode.NULL;
        } 
        
        String clientMd5 =  MD5Util.getFileMD5(file);
        if (serverSize != filelIstSize){
            Tools.log(fileName + " size server = " +  serverSize + "  filelist = " + filelIstSize);
            GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  " + "文件大小不对。控制文件中文件大小:" +  filelIstSize + "   实际文件大小:" + serverSize ;
            return ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST;
            
        }  
        
        if (serverSize != downSize) {
            Tools.log(fileName + " size server = " +  serverSize + " down = " + downSize);
            GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  " + "文件大小不对。控制文件中文件大小:" +  filelIstSize + "   实际文件大小:" + downSize ;
            return ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN;
        }
        
        // This MD5 comparison is case-sensitive, unlike the one in calcLocalFileMd5.
        if (!clientMd5.equals(serverMd5)){
            GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  " + "文件MD5不对。控制文件中MD5:" + serverMd5 + "   实际文件MD5:" +clientMd5;
            Tools.log(fileName + " md5 client = " + clientMd5 + "  down = " + serverMd5);
            return ErrorCode.OFFICIAL_MD5;
        }        
        
        return ErrorCode.NULL;
    }    
    
    
    /**
     * Verifies the downloaded copy of the first list entry, found at the writable path plus
     * getDiffFilePath(). It then unpacks the file only when it is a .dz or .zip archive that
     * UnzipUtil.isNeedUnzip accepts; other archives are kept as they are.
     */
    public ErrorCode dealDownFile(long serverSize, long filelIstSize, long downSize, String serverMd5) {
        String path = getDiffFilePath();
        String fileName = FileUtil.getFileNameWithSuffix(path);
        String filePath = MainApplication.getInstance().getWritablePath() + path;
        ErrorCode error = checkFile(filePath, fileName, serverSize, filelIstSize, downSize, serverMd5);
        if (error != ErrorCode.NULL) {
            return error;
        }
        
        String suffix = FileUtil.getFileSuffix(path);
        if (suffix.equals("dz") || suffix.equals("zip")) {
            if (UnzipUtil.isNeedUnzip(fileName) == false) {
                return ErrorCode.NULL;
            }
            
            String desDir = FileUtil.getLastFileDir(MainApplication.getInstance().getWritablePath() + path);
            // GUIRes.zip is unpacked into its own GUIRes subfolder of the target folder rather
            // than the folder itself.
            if(fileName.equals("GUIRes.zip")) {
                desDir = desDir + "/GUIRes";
            }            
            boolean isCreateDir = UnzipUtil.isCreateDir(FileUtil.getLastFileDirName(desDir));
            boolean bRet = UnzipUtil.unZip(filePath, desDir, isCreateDir);
            // The archive is deleted before the unzip result is examined, so it is gone whether
            // unpacking succeeded or returned ErrorCode.UNZIP.
            FileUtil.deleteFile(filePath);
            if (!bRet) {
                GlobalStatus.sCheckFailureErrorMessage = "错误具体信息: " + "文件解压失败";
                return ErrorCode.UNZIP;
            }
        }        
        return ErrorCode.NULL;
    }      
}
