/*
 * Static helpers for files on local storage: deleting by suffix, recursively, or when a file is
 * empty; creating files and directories; splitting paths on '/'; copying one file to another; and
 * closing streams quietly. The save methods build on createFile, which recreates the target as an
 * empty file before the copy starts. The copy's streams are closed through close in a finally
 * block.
 */
package com.zalvidor.shentu.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtil {
    /**
     * Deletes only regular files directly inside path whose names end with suffix. Subdirectories
     * are neither entered nor removed, and a path that names a file is left alone.
     */
    public static void deleteFileBySuffix(String path, String suffix) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        if(file.isDirectory()){
            // listFiles returns null when the directory cannot be read; then nothing is deleted.
            File[] files=file.listFiles();
            if (files == null) {
                return;
            }
            for (File item:files){
                if (item.isFile() && item.getName().endsWith(suffix)) {
                    // The delete result is ignored, so a file that cannot be removed is skipped
                    // silently.
                    item.delete();
                }
            }
        }
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    /**
     * Removes a file or a whole tree depth first. Children are deleted before their directory
     * because File.delete fails on a non-empty directory.
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }

        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null) {
                // When listFiles returns null the directory cannot be read, so only the directory
                // itself is tried, and that fails if it still has entries.
                file.delete();
            } else if (files.length == 0) {
                file.delete();
            } else {
                for (File f : files) {
                    deleteFile(f);
                }
                file.delete();
            }
        }
    }

    // 删除破损的文件
    public static void deleteDamageFiles(String path) {
        // Treats zero-length files as damaged. A path that names a file is deleted only when
        // empty; for a directory, only empty regular files directly inside are removed, without
        // descending.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            if (file.length() == 0) {
                file.delete();
            }
            return;
        }

        if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null) {
                return;
            }
            for (File f : files) {
                if( f.isFile() && f.length() == 0) {
                    f.delete();
                }
            }
        }
    }

    // 创建文件
    public static File createFile(String filePath) {
        // Example: for /a/b/c.txt with /a missing, mkdirs builds /a/b/c.txt as a directory, the
        // delete removes only that last directory, and createNewFile then makes the file. An
        // IOException gives null.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                // An existing directory here is deleted only if empty; otherwise createNewFile
                // returns false and the directory is returned.
                file.delete();
            } else {
                // 创建父目录，再删掉在文件路径上建出的目录
                file.mkdirs();
                file.delete();
            }
            file.createNewFile();
            return file;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The same as createFile(String), except that with isDelete false an existing path is returned
     * untouched and keeps its contents.
     */
    public static File createFile(String filePath, boolean isDelete) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                if (isDelete) {
                    file.delete();
                } else {
                    return file;
                }
            } else {
                // 创建父目录，再删掉在文件路径上建出的目录
                file.mkdirs();
                file.delete();
            }
            file.createNewFile();
            return file;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static File createDir(String path) {
        File dir = new File(path);
        // The mkdirs result is not checked; null comes back only when something other than a
        // directory already sits at path.
        if(!dir.exists())
            dir.mkdirs();
        else if( !dir.isDirectory() )
            return null;
        return dir;
    }

    // 获取文件扩展名
    public static String getFileSuffix(String fileName) {
        // With no dot, lastIndexOf gives -1 and the whole name comes back; for example, "a.tar.gz"
        // gives "gz" and "README" gives "README".
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    // 从绝对路径获取文件名称(带后缀)
    public static String getFileNameWithSuffix(String path) {
        // Splits only on '/'; for example, "/sd/x/y.png" gives "y.png", and a trailing slash gives
        // an empty string.
        return path.substring(path.lastIndexOf("/") + 1);

    }

    // 最后一级文件夹名
    public static String getLastFileDirName(String path) {
        // Uses the same split as getFileNameWithSuffix, so "/sd/x" gives "x" but "/sd/x/" gives an
        // empty string.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    // 上一级目录路径
    public static String getLastFileDir(String path) {
        // For example, "/sd/x/y.png" gives "/sd/x". Both "/y" and a path with no '/' give an empty
        // string.
        int i = path.lastIndexOf("/");
        if( i != -1)
            return path.substring(0, i);
        return "";
    }

    // 从绝对路径获取文件名称(不带后缀)
    public static String getFileNameWithOutSuffix(String path) {
        // Only the last dot is cut; for example, "/sd/a.b.png" gives "a.b".
        String fileName = getFileNameWithSuffix(path);
        // A name with no dot comes back whole.
        return fileName.lastIndexOf(".") == -1 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));

    }

    //拷贝文件并修改下载文件名
    public static boolean saveFile(File oldFile, String savePath) {
        if (oldFile == null) {
            return false;
        }

        if (!oldFile.exists()) {
            return false;
        }

        // createFile clears any existing file at savePath first, so a failed copy leaves an empty
        // or partial file there.
        File saveFile = createFile(savePath);
        if (saveFile == null) {
            Tools.log("保存文件失败");
            return false;
        } else {
            return saveFile(oldFile, saveFile);
        }
    }
    /**
     * Same as the File overload but takes a source path; a missing source returns false before
     * savePath is touched.
     */
    public static boolean saveFile(String oldPath, String savePath) {
        File oldFile = new File(oldPath);

        if (!oldFile.exists()) {
            return false;
        }

        File saveFile = createFile(savePath);
        if (saveFile == null) {
            Tools.log("保存文件失败");
            return false;
        } else {
            return saveFile(oldFile, saveFile);
        }
    }

    /**
     * Copies in 1 MB chunks; the streams are closed also when an exception is thrown midway.
     */
    public static boolean saveFile(File oldFile, File saveFile) {
        if ((oldFile == null) || (!oldFile.exists()))
            return false;
        if (saveFile == null)
            return false;

        InputStream in = null;
        OutputStream out = null;
        try {
            int byteRead = 0;
            byte[] buffer = new byte[1048576];
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(saveFile);
            while ((byteRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteRead);
            }

            // Closing here on success means a flush or close error becomes an IOException and the
            // method returns false. The second close in the finally block then has no effect.
            in.close();
            out.flush();
            out.close();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }

        return false;
    }

    // Closes a stream that may never have been opened; a failure to close is only logged.
    public static void close(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
        }
    }

    /**
     * Walks the tree depth first and returns absolute paths of regular files only, never
     * directories, in the order listFiles gives. A non-directory or unreadable path yields an
     * empty list, never null.
     */
    public static ArrayList<String> getDirSubFileAbsolutPath(String path) {
        ArrayList<String> arrayList = new ArrayList<>();

        File file = new File(path);
        if (!file.isDirectory())
            return arrayList;

        File[] files = file.listFiles();
        if (files == null)
            return arrayList;
        for (File item : files) {
            if (item.isFile()) {
                arrayList.add(item.getAbsolutePath());
            }
            else if (item.isDirectory()) {
                arrayList.addAll(getDirSubFileAbsolutPath(item.getAbsolutePath()));
            }
        }

        return arrayList;
    }
}
