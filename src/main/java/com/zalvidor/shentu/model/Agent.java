/*
 * Mutable holder for an agent's record: a name, an ID, a URL, a group directory, a start time
 * split into time, date and hour strings, a description, a brief and three flags. Each field has a
 * plain getter and setter with no validation or conversion, so whatever a caller stores is
 * returned unchanged.
 */
package com.zalvidor.shentu.model;

public class Agent {
    private String mName;
    private String mID;
    private String mOemUrl;
    private String mGroupDir;
    private String mStartTime;
    private String mStartDate;
    private String mStartHour;
    private String mDesc;
    private String mBrief;
    private boolean mIsHot;
    private boolean mIsNew;
    private boolean mIsTest;

    /**
     * Every string starts as empty rather than null and every flag as false, so getters called
     * before any setter return "" or false. Setters can still store null, which the getters then
     * return as is.
     */
    public Agent() {
        mName = "";
        mID = "";
        mOemUrl = "";
        mGroupDir = "";
        mStartTime = "";
        mStartDate = "";
        mStartHour = "";
        mDesc = "";
        mBrief = "";
        mIsHot = false;
        mIsNew = false;
        mIsTest = false;
    }

    public String getName() {
        return mName;
    }

    public void setName(String str) {
        mName = str;
    }

    public String getID() {
        return mID;
    }

    public void setID(String str) {
        mID = str;
    }

    public String getOemUrl() {
        return mOemUrl;
    }

    public void setOemUrl(String str) {
        mOemUrl = str;
    }

    /**
     * Start time, date and hour are stored separately; setting one never updates the other two.
     */
    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String str) {
        mStartTime = str;
    }

    public String getGroupDir() {
        return mGroupDir;
    }

    public void setGroupDir(String str) {
        mGroupDir = str;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String str) {
        mStartDate = str;
    }

    public String getStartHour() {
        return mStartHour;
    }

    public void setStartHour(String str) {
        mStartHour = str;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String str) {
        mDesc = str;
    }

    public String getBrief() {
        return mBrief;
    }

    public void setBrief(String str) {
        mBrief = str;
    }

    public boolean getIsHot() {
        return mIsHot;
    }

    public void setIsHot(boolean b) {
        mIsHot = b;
    }

    public boolean getIsNew() {
        return mIsNew;
    }

    public void setIsNew(boolean b) {
        mIsNew = b;
    }

    public boolean getIsTest() {
        return mIsTest;
    }

    public void setIsTest(boolean b) {
        mIsTest = b;
    }
}
