/*
 * Pairs a numeric ID with an IP-and-ports string; new instances start at 0 and "" rather than
 * null.
 */
package com.zalvidor.shentu.model;

public class ServerIP {
    private int mID;
    private String mIPPorts;

    public ServerIP() {
        mID = 0;
        mIPPorts = "";
    }

    public int getId() {
        return mID;
    }

    public void setId(int id) {
        mID = id;
    }

    public String getIpPorts() {
        return mIPPorts;
    }

    public void setIpPorts(String ips) {
        mIPPorts = ips;
    }
}
