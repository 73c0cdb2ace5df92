/*
 * Tracks file lists for one user resource directory, whose id comes from
 * GlobalStatus.sUserResourceId, on top of the list state inherited from BaseFileData.
 * calcDiffFileList builds the list of files to fetch by comparing the local filelist.txt with the
 * server's, then prefixes each entry with the user resource id. The path and URL getters all point
 * at the first entry of that list. dealDownFile checks that downloaded entry by size and MD5. For
 * archives marked for unpacking, it unpacks the file beside itself, keeps a copy in an MD5-keyed
 * cache and removes the cache for the entry's previous MD5.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.FileDetailInfo;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UnzipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

// 控制文件之外的目录的文件列表
public class UserFileData extends BaseFileData
{
	private Map<String, Map<String, HashSet<String>>> extraMap;
	
	public UserFileData()
	{
		extraMap = new HashMap<String, Map<String, HashSet<String>>>();
		// Built from the user resource id at construction. After the id changes, only init brings
		// this path up to date.
		mPath = "/Resource3D/UserResource/" + GlobalStatus.sUserResourceId + "/filelist.txt";
	}
	
	public void init()
	{
		mPath = "/Resource3D/UserResource/" + GlobalStatus.sUserResourceId + "/filelist.txt";
	}
	
	public String getDiffFilePath()
	{
		// An empty or absent list gives an empty string instead of throwing on get(0).
		if (diffFileList == null || diffFileList.size() == 0)
		{
			return "";
		}
		
		return "/Resource3D/UserResource/" + diffFileList.get(0).getPath();
	}
	
	public String getFileDataUrl()
	{
		// Example: with base URL "B/" and id "7" this gives "B/7/filelist.txt".
		return mURL + GlobalStatus.sUserResourceId + "/filelist.txt";
	}
	
	public String getFileDataUrl(int index)
	{
		if (index < urlList.size())
		{
			return urlList.get(index) + GlobalStatus.sUserResourceId + "/filelist.txt";
		}
		
		return "";
	}
	
	public String getDiffFileUrl()
	{
		if (diffFileList == null || diffFileList.size() == 0)
		{
			return "";
		}
		
		return mURL + diffFileList.get(0).getPath();
	}
	
	public String getDiffFileUrl(int index)
	{
		if (diffFileList == null || diffFileList.size() == 0)
		{
			return "";
		}
		
		if (index < urlList.size())
		{
			return urlList.get(index) + diffFileList.get(0).getPath();
		}
		
		return "";
	}
	
	public String printDirFiles()
	{
		ArrayList<String> pathList = FileUtil.getDirSubFileAbsolutPath(
				MainApplication.getInstance().getWritablePath() + 
				"/Resource3D/UserResource/" + GlobalStatus.sUserResourceId);
		for (int i = 0; i < pathList.size(); ++i)
		{
			Tools.log(pathList.get(i));
		}
		
		return null;
	}
	
	public void calcDiffFileList(File serverFileList) 
	{
		if (diffFileList != null)
		{
			diffFileList.clear();
		}
		
		File localFileList = new File(MainApplication.getInstance().getWritablePath() + mPath);
		// With no local filelist.txt, every server entry counts as changed, so the whole server
		// list is fetched.
		if (localFileList.exists())
		{
			diffFileList = getDiffFileList(localFileList, serverFileList);
		}
		else
		{
			diffFileList = getFileList(serverFileList);
		}
		
		// Example: with id "7", an entry "/tex.zip" becomes "7/tex.zip", which getDiffFilePath
		// turns into "/Resource3D/UserResource/7/tex.zip".
		for (int i = 0; i < diffFileList.size(); ++i)
		{
			// 对于用户目录需要再添加一个目录
			diffFileList.get(i).setPath(GlobalStatus.sUserResourceId + diffFileList.get(i).getPath());
		}
	}
	
	private Constants.ErrorCode checkFile(String path, String name, long serverSize, long listSize, long downSize, String serverMd5)
	{
		File file = new File(path);
		if (!file.exists())
		{
			return Constants.ErrorCode.USER_NOT_EXIST;
		}
		else
		{
			// The digest is computed before the size checks, so each existing file is read in full
			// even when a size mismatch returns first.
			String clientMd5 = MD5Util.getFileMD5(file);
			// The server size must match the list first, then the downloaded size, and the MD5 is
			// compared last; each failure records a user-facing message in GlobalStatus.
			if (serverSize != listSize)
			{
				Tools.log(name + " size server = " + serverSize + "  filelist = " + listSize);
				GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件大小不对。控制文件中文件大小:"+listSize+"   实际文件大小:" +serverSize;
				return Constants.ErrorCode.USER_SIZE_SERVER_NOT_EQUAL_LIST;
			}
			else if (serverSize != downSize)
			{
				Tools.log(name + " size server = " + serverSize + "  server = " + downSize);
				GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件大小不对。控制文件中文件大小:"+listSize+"   实际文件大小:" +downSize;
				return Constants.ErrorCode.USER_SIZE_SERVER_NOT_EQUAL_DOWN;
			}
			else
			{
				if (!clientMd5.equals(serverMd5))
				{
					GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件MD5不对。控制文件中MD5:"+serverMd5+"   实际文件MD5:" +clientMd5;
					Tools.log(name + " md5 client = " + clientMd5 + "  down = " + serverMd5);
					return Constants.ErrorCode.USER_MD5;
				}
			}
		}
		
		return Constants.ErrorCode.NULL;
	}
	
	public Constants.ErrorCode dealDownFile(long serverSize, long listSize, long downSize, String serverMd5)
	{
		Constants.ErrorCode error;
		String localPath = getDiffFilePath();
		// The path, file name and suffix all come from the first diff entry, so the entry just
		// downloaded must be at index 0 of the list.
		String fileName = FileUtil.getFileNameWithSuffix(localPath);
		String path = MainApplication.getInstance().getWritablePath() + localPath;
		
		Tools.log("save path = " + path);
		
		// 首先检查文件是否存在，并且判断文件大小和md5是否正确
		error = checkFile(path, fileName, serverSize, listSize, downSize, serverMd5);
		if (error != Constants.ErrorCode.NULL)
		{
			return error;
		}
		
		String suffix = FileUtil.getFileSuffix(localPath);
		if (suffix.equals("dz") || suffix.equals("zip"))
		{
			// Other dz or zip archives pass the check and stay where they were saved, still
			// packed.
			if (UnzipUtil.isNeedUnzip(fileName))
			{
				// The archive unpacks into its own directory. Whether a subdirectory is made
				// depends on that directory's name.
				String newPath = FileUtil.getLastFileDir(
						MainApplication.getInstance().getWritablePath() + localPath);
			    boolean bIsCreateDir = UnzipUtil.isCreateDir(FileUtil.getLastFileDirName(newPath));
				if (UnzipUtil.unZip(path, newPath, bIsCreateDir))
				{
					// The cache copy is taken from path before the archive is deleted, because
					// saveFileToCache reads the file at that path.
					saveFileToCache(this.diffFileList.get(0), path);
					deleteOldMd5CacheFile(this.diffFileList.get(0));
					FileUtil.deleteFile(path);
				}
				else
				{
					// A failed unpack leaves the archive on disk and records the message in
					// GlobalStatus.
					GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件解压失败";
					return Constants.ErrorCode.UNZIP;
				}
			}	
		}
		
		return Constants.ErrorCode.NULL;
	}
	
	private void saveFileToCache(FileDetailInfo info, String path)
	{
		// Only archives marked for unpacking are cached, under a directory named by the new MD5,
		// for example cache/<md5>/tex.zip inside the user resource folder.
		if (UnzipUtil.isNeedUnzip(FileUtil.getFileNameWithSuffix(info.getPath())))
		{
			// cache目录格式为/Resource3D/UserResource/cache/md5/文件名。
			String cachePath = MainApplication.getInstance().getWritablePath() + "/Resource3D/UserResource/" 
						 + "cache/" + info.getMd5() + "/" + FileUtil.getFileNameWithSuffix(info.getPath());
			Tools.log("save file to cache " + cachePath);
			FileUtil.saveFile(path, cachePath);
		}
	}
	
	// 删除旧md5的缓存文件
	private void deleteOldMd5CacheFile(FileDetailInfo info)
	{
		// 该文件需要解压，md5有变化，且旧md5不为空（旧md5为空说明没有缓存）时，删除旧md5的缓存文件
		if (UnzipUtil.isNeedUnzip(FileUtil.getFileNameWithSuffix(info.getPath())) && 
			!info.getMd5().equalsIgnoreCase(info.getOldMd5()) && !info.getOldMd5().isEmpty())
		{
			// The target is the whole directory named by the old MD5, not a single file, and it is
			// removed only if it exists.
			String oldCachePath = MainApplication.getInstance().getWritablePath() + "/Resource3D/UserResource/" 
								  + "cache/" + info.getOldMd5() + "/"; 
			File oldCacheFile = new File(oldCachePath);
			if (oldCacheFile.exists())
			{
				Tools.log("delete cache file which md5 is old = " + oldCachePath);
				FileUtil.deleteFile(oldCacheFile);
			}
		}
	}
	
	private boolean copyOrUnzipFileFromSameVersionDir(FileDetailInfo info, String path)
	{
		String fileName = FileUtil.getFileNameWithSuffix(info.getPath());
		// newPath永远是文件对应覆盖旧文件的最终位置
		String newPath = MainApplication.getInstance().getWritablePath() + "/Resource3D/UserResource/" 
						 + info.getPath();
		if (UnzipUtil.isNeedUnzip(fileName))
		{
			// cache中查找是否有对应文件
			String sourcePath = MainApplication.getInstance().getWritablePath() + "/Resource3D/UserResource/" 
						 + "cache/" + info.getMd5() + "/" + FileUtil.getFileNameWithSuffix(info.getPath());
			File f = new File(sourcePath);
			if (f.exists())
			{
			    String unzipFolderPath = FileUtil.getLastFileDir(newPath);
				Tools.log("unzip file from " + sourcePath + " to " + unzipFolderPath);
				UnzipUtil.unZip(sourcePath, unzipFolderPath, true);
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			// 源文件存在则直接复制到目标位置
			if (new File(path).exists())
			{
				Tools.log("copy file from " + path + " to " + newPath);
				FileUtil.saveFile(path, newPath);
				return true;
			}
		}
		
		return false;
	}
}
