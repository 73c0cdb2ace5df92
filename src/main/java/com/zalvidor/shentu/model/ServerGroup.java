/*
 * Holds one server group: an ID, a name, an app ID, a location, notice text, and two parallel
 * four-slot arrays of edition content and edition MD5 strings addressed by index.
 */
package com.zalvidor.shentu.model;

public class ServerGroup {
    private int id;
    private String name;
    private String appID;
    private int location;
    private String notice;
    private String[] editionContent;
    private String[] editionMd5;

    /**
     * Both arrays get four slots here, so edition indices must be 0 to 3; any other index throws
     * ArrayIndexOutOfBoundsException. Slots that were never set read back as null.
     */
    public ServerGroup() {
        editionContent = new String[4];
        editionMd5 = new String[4];
    }

    public int getId() {
        return id;
    }

    public void setId(int value) {
        id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String value) {
        appID = value;
    }

    public void setLocation(int value) {
        location = value;
    }

    public int getLocation() {
        return location;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String value) {
        notice = value;
    }

    public void setEditionContent(int index, String content) {
        editionContent[index] = content;
    }

    public String getEditionContent(int index) {
        return editionContent[index];
    }

    /**
     * Content and MD5 for the same index are set independently; nothing keeps the two arrays in
     * step.
     */
    public void setEditionMd5(int index, String md5) {
        editionMd5[index] = md5;
    }

    public String getEditionMd5(int index) {
        return editionMd5[index];
    }
}
