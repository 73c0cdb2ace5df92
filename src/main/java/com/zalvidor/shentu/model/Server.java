/*
 * Mutable description of one server entry: IP and area IDs, a name, a group ID, a resource type, a
 * client number, new and recommended flags, a status, a user resource ID and a separate set of
 * jump IP, name and area fields. Values go in through the full constructor or the setters and come
 * back unchanged from the getters.
 */
package com.zalvidor.shentu.model;

public class Server {
    private int ipID;
    private int areaID;
    private String name;
    private int groupID;
    private String resType;
    private String clientNo;
    private boolean isNew;
    private boolean isRecommend;
    private int status;
    private String userResourceId;
    private int jumpIpID;
    private String jumpName;
    private int jumpAreaID;

    /**
     * Leaves all ints at 0, booleans false and strings null until setters run.
     */
    public Server() {
    }

    /**
     * Sets the nine core fields only; userResourceId and the three jump fields keep their defaults
     * (null or 0) and must be filled through their setters. The parameter order puts groupID
     * before name, which differs from the field order.
     */
    public Server(int ipID, int areaID, int groupID, String name,
                  String resType, String clientNo, boolean isNew, boolean isRecommend, int status) {
        this.ipID = ipID;
        this.areaID = areaID;
        this.name = name;
        this.groupID = groupID;
        this.resType = resType;
        this.clientNo = clientNo;
        this.isNew = isNew;
        this.isRecommend = isRecommend;
        this.status = status;
    }

    public int getIpId() {
        return ipID;
    }

    public void setIpId(int id) {
        ipID = id;
    }

    public int getAreaId() {
        return areaID;
    }

    public void setAreaId(int id) {
        areaID = id;
    }

    public int getGroupId() {
        return groupID;
    }

    public void setGroupId(int id) {
        groupID = id;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String type) {
        resType = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    public String getClientNo() {
        return clientNo;
    }

    public void setClientNo(String n) {
        clientNo = n;
    }
    
    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean b) {
        isNew = b;
    }

    /**
     * getIsRecommand and setIsRecommand read and write the isRecommend field, so callers must use
     * this method spelling.
     */
    public boolean getIsRecommand() {
        return isRecommend;
    }

    public void setIsRecommand(boolean b) {
        isRecommend = b;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        status = value;
    }

    public void setUserResourceId(String id) {
        userResourceId = id;
    }

    public String getUserResourceId() {
        return userResourceId;
    }

    public void setJumpIpID(int id) {
        jumpIpID = id;
    }

    public int getJumpIpID() {
        return jumpIpID;
    }

    public void setJumpName(String n) {
        jumpName = n;
    }

    public String getJumpName() {
        return jumpName;
    }

    public void setJumpAreaID(int id) {
        jumpAreaID = id;
    }

    public int getJumpAreaID() {
        return jumpAreaID;
    }
}
