/*
 * Plain record of one file's path, size, status and three MD5 strings, with getters and setters
 * that store values unchanged; unset strings stay null and numbers stay zero.
 */
package com.zalvidor.shentu.model;

public class FileDetailInfo {
    private String path;
    private int size;
    private String newMd5;
    private int status;
    private String oldMd5;
    private String beforeEncryptMd5;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * getMd5 and setMd5 read and write newMd5, not oldMd5 or beforeEncryptMd5, which have their
     * own accessors.
     */
    public String getMd5() {
        return newMd5;
    }

    public void setMd5(String md5) {
        this.newMd5 = md5;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOldMd5() {
        return oldMd5;
    }

    public void setOldMd5(String oldMd5) {
        this.oldMd5 = oldMd5;
    }

    public String getBeforeEncryptMd5() {
        return this.beforeEncryptMd5;
    }

    public void setBeforeEncryptMd5(String md5) {
        this.beforeEncryptMd5 = md5;
    }
}
