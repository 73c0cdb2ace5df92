/*
 * Writes the launcher's saved state from the shared GlobalStatus fields and the OEM server data.
 * saveServerList turns the selected server's address lists into ServerList entries and fills its
 * key/value map before saving. saveGameStartSetting picks a grid width from the resource type. The
 * recent-agent, recent-server and favorite methods add, move, toggle or drop entries, and each
 * then saves its XML. The methods take their inputs from singletons and globals rather than
 * arguments, so GlobalStatus.sServerID, sGameID, sResourceType and related fields must be set
 * before any call.
 */
package com.zalvidor.shentu.manager;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.GameStartSetting;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerIP;

import java.util.ArrayList;

public class DataManager {
    private static DataManager instance;

    private DataManager() {
    }

    public static DataManager getInstance() {
        if (instance == null) instance = new DataManager();
        return instance;
    }

    /**
     * Each "host:port" piece of the semicolon-separated IP list becomes "name|host|port|areaId":
     * server S1 in area 3 with hostA:7000;hostB:7001 gives S1|hostA|7000|3 and S1|hostB|7001|3. A
     * missing server or IP record returns before ServerList is touched.
     */
    public void saveServerList() {
        Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (server == null) return;

        ServerIP ip = OEMServerList.getInstance().getServerIpById(server.getIpId());
        if (ip == null) return;

        String[] ips = ip.getIpPorts().split(";");
        if (ips.length < 1) return;
        ArrayList<String> arrayList = new ArrayList<String>();

        for (int i = 0; i < ips.length; i++) {
            String[] ipPort = ips[i].split(":");
            // One malformed main entry abandons the whole save, not just that entry; an empty
            // ipPorts string splits into one empty piece and ends here too. Only the first two
            // colon-separated pieces are used.
            if (ipPort.length < 2) return;
            String ipServerInfo = new StringBuilder().append(server.getName()).append("|").append(ipPort[0]).append("|")
                    .append(ipPort[1]).append("|").append(server.getAreaId()).toString();
            arrayList.add(ipServerInfo);
        }

        ArrayList<String> jumpList = new ArrayList<String>();
        // The jump list is optional: a missing jump IP record leaves it empty, and malformed jump
        // entries are skipped instead of aborting.
        ServerIP jumpIp = OEMServerList.getInstance().getServerIpById(server.getJumpIpID());
        if (jumpIp != null) {
            String[] jumpIps = jumpIp.getIpPorts().split(";");
            if (jumpIps.length >= 1) {
                for (int i = 0; i < jumpIps.length; i++) {
                    String[] ipPort = jumpIps[i].split(":");
                    if (ipPort.length < 2) continue;
                    String ipServerInfo = new StringBuilder().append(server.getJumpName()).append("|").append(ipPort[0]).append("|")
                            .append(ipPort[1]).append("|").append(server.getJumpAreaID()).toString();
                    jumpList.add(ipServerInfo);
                }
            }
        }

        // All edits below happen between this parseXml and the single saveXml call at the end of
        // the method.
        ServerList.getInstance().parseXml();
        ServerList.getInstance().clear();
        ServerList.getInstance().setServerInfos(arrayList);
        ServerList.getInstance().setJumpServerInfos(jumpList);
        ServerList.getInstance().changeMapValue("m_AreaID", String.valueOf(server.getAreaId()));
        ServerList.getInstance().changeMapValue("m_GroupID", OEMServerList.getInstance().getMapInfo("groupid"));
        ServerList.getInstance().changeMapValue("m_AgentID", OEMServerList.getInstance().getMapInfo("agentid"));
        ServerList.getInstance().changeMapValue("m_MiniClientUrl", OEMServerList.getInstance().getMapInfo("miniclient"));
        ServerList.getInstance().changeMapValue("m_MiniClientUrl2", OEMServerList.getInstance().getMapInfo("miniclient2"));
        //会根据配置中的值，覆盖服务器信息接口中的oemid
        if (Config.getInstance().getOem() != null && !Config.getInstance().getOem().isEmpty())
            ServerList.getInstance().changeMapValue("m_oemID", Config.getInstance().getOem());
        else ServerList.getInstance().changeMapValue("m_oemID", OEMServerList.getInstance().getMapInfo("oemid"));
        ServerList.getInstance().changeMapValue("m_RegisterUrl", OEMServerList.getInstance().getMapInfo("register"));
        ServerList.getInstance().changeMapValue("m_ContactUsUrl", OEMServerList.getInstance().getMapInfo("contactus"));
        ServerList.getInstance().changeMapValue("m_ChgePswdUrl", OEMServerList.getInstance().getMapInfo("changepasswd"));
        ServerList.getInstance().changeMapValue("m_FindPswdUrl", OEMServerList.getInstance().getMapInfo("findpasswd"));
        ServerList.getInstance().changeMapValue("m_PromoterID", Config.getInstance().getSubAgentID());
        // For subname, usewndregister, datatrackurl and crashstackurl, changeMapValue is called
        // only when the OEM map has a value; otherwise the key is not touched.
        if (OEMServerList.getInstance().getMapInfo("subname") != null)
            ServerList.getInstance().changeMapValue("m_PromoterName", OEMServerList.getInstance().getMapInfo("subname"));
        if (OEMServerList.getInstance().getMapInfo("usewndregister") != null)
            ServerList.getInstance().changeMapValue("m_CloudGateList", OEMServerList.getInstance().getMapInfo("usewndregister"));
        ServerList.getInstance().changeMapValue("m_WXAPPID", GlobalStatus.WechatAPPID);
        String recordUpDownloadUrl = OEMServerList.getInstance().getMapInfo("recordupdownloadurl");
        // Unlike the other optional keys, an empty string also counts as absent here.
        if (recordUpDownloadUrl != null && !recordUpDownloadUrl.equals("")) {
            ServerList.getInstance().changeMapValue("m_RecordUpDownloadUrl", recordUpDownloadUrl);
        }
        // m_DownloadResUrl is written on both paths: a missing OEM value sets it to an empty
        // string rather than skipping it.
        if (OEMServerList.getInstance().getMapInfo("downmmpkurl") != null) {
            ServerList.getInstance().changeMapValue("m_DownloadResUrl", OEMServerList.getInstance().getMapInfo("downmmpkurl"));
        } else {
            ServerList.getInstance().changeMapValue("m_DownloadResUrl", "");
        }
        // getUserResourceId must not return null, since isEmpty is called on it. An empty value or
        // "0" falls back to the OEM userresourceid: "0" gives the OEM value, while "25" gives
        // "25".
        if (!(server.getUserResourceId().isEmpty()) && !server.getUserResourceId().equals("0")) {//优先用Server内的UserResourceId
            ServerList.getInstance().changeMapValue("m_UserResourceID", server.getUserResourceId());
        } else {
            ServerList.getInstance().changeMapValue("m_UserResourceID", OEMServerList.getInstance().getMapInfo("userresourceid"));
        }
        ServerList.getInstance().changeMapValue("m_Telephone", OEMServerList.getInstance().getMapInfo("tel"));
        ServerList.getInstance().changeMapValue("m_Wechat", OEMServerList.getInstance().getMapInfo("wx"));
        ServerList.getInstance().changeMapValue("m_QQ", OEMServerList.getInstance().getMapInfo("qq"));
        if (OEMServerList.getInstance().getMapInfo("datatrackurl") != null)
            ServerList.getInstance().changeMapValue("m_TrackingDataUrl", OEMServerList.getInstance().getMapInfo("datatrackurl"));
        if (OEMServerList.getInstance().getMapInfo("crashstackurl") != null)
            ServerList.getInstance().changeMapValue("m_CrashStackUrl", OEMServerList.getInstance().getMapInfo("crashstackurl"));
        //只有友盟配置存在，才开启
        if (!Config.getInstance().getUmKey().isEmpty())
            ServerList.getInstance().changeMapValue("m_IsUmeng", "1");
        // saveXml runs only on this path, so every early return above leaves ServerList unsaved.
        ServerList.getInstance().saveXml();
    }

    /**
     * Null, empty or resource3 give a width of 48, resource4 gives 60, and any other value, such
     * as resource5, gives 64. The result is whatever save reports.
     */
    public boolean saveGameStartSetting() {
        GameStartSetting.getInstance().parse();
        if (GlobalStatus.sResourceType == null || GlobalStatus.sResourceType.isEmpty())
            GameStartSetting.getInstance().setGridWidth(48);
        else {
            if (GlobalStatus.sResourceType.equals("resource3"))
                GameStartSetting.getInstance().setGridWidth(48);
            else if (GlobalStatus.sResourceType.equals("resource4"))
                GameStartSetting.getInstance().setGridWidth(60);
            else
                GameStartSetting.getInstance().setGridWidth(64);
        }
        GameStartSetting.getInstance().setPackageName(AppInfo.getInstance().getPackageName());
        return GameStartSetting.getInstance().save();
    }

    /**
     * An unknown game ID changes nothing and writes nothing.
     */
    public void saveRecentAgentList() {
        Agent agent = AgentList.getInstance().getAgentByGameID(GlobalStatus.sGameID);
        if (agent != null) {
            RecentLoginAgentList.getInstance().addAgent(agent);
            RecentLoginAgentList.getInstance().saveXml();
        }
    }

    /**
     * Removes the current ID from the recent list only when the OEM list no longer has that
     * server; a server that is still listed is kept. Nothing is saved when the ID is not in the
     * recent list (index -1).
     */
    public void deleteRecentServer() {
        Server dbServer = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (dbServer == null) {
            int index = RecentLoginServerList.getInstance().getServerIndex(String.valueOf(GlobalStatus.sServerID));
            if (index != -1) {
                RecentLoginServerList.getInstance().deleteMap(index);
                RecentLoginServerList.getInstance().saveXml();
            }
        }
    }

    /**
     * Repeats deleteRecentServer's removal of a stale entry and stops there. For a known server,
     * the recent entry is matched by both ID and GlobalStatus.sServerName, so the same ID under
     * another name is added as a new entry.
     */
    public void updateRecentServerList() {
        Server dbServer = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if (dbServer == null) {
            int index = RecentLoginServerList.getInstance().getServerIndex(String.valueOf(GlobalStatus.sServerID));
            if (index != -1) {
                RecentLoginServerList.getInstance().deleteMap(index);
                RecentLoginServerList.getInstance().saveXml();
            }
            return;
        }
        String serverName = GlobalStatus.sServerName;
        String serverResType = dbServer.getResType();
        int index = RecentLoginServerList.getInstance().getServerIndex(String.valueOf(GlobalStatus.sServerID), GlobalStatus.sServerName);
        // A match is updated and moved to the front. saveXml follows in both branches.
        if (index != -1) {
            RecentLoginServerList.getInstance().updateMap(GlobalStatus.sGameID, "", "", "", "", String.valueOf(GlobalStatus.sServerID), serverName, serverResType, GlobalStatus.sGroupAppID);
            RecentLoginServerList.getInstance().AdjustIndexToFirst(index);
            RecentLoginServerList.getInstance().saveXml();
        } else {
            RecentLoginServerList.getInstance().addMap(GlobalStatus.sGameID, "", "", "", "", String.valueOf(GlobalStatus.sServerID), serverName, serverResType, GlobalStatus.sGroupAppID);
            RecentLoginServerList.getInstance().saveXml();
        }
    }

    /**
     * Toggles the agent at index in the list for typeIndex: a saved favorite is removed, any other
     * agent is added, and the file is saved either way. A null list or null entry returns without
     * saving. index must lie inside the list, because ArrayList.get throws for any other value.
     */
    public void updateFavoriteAgentList(int typeIndex, int index) {
        ArrayList<Agent> arrayList = AgentList.getInstance().getArrayList(typeIndex);
        if (arrayList == null) return;
        Agent agent = arrayList.get(index);
        if (agent == null) return;
        if (FavoriteAgentList.getInstance().isSaved(agent))
            FavoriteAgentList.getInstance().removeAgent(agent);
        else
            FavoriteAgentList.getInstance().addAgent(agent);
        FavoriteAgentList.getInstance().saveXml();
    }

    /**
     * Call after sResourceType and sServerID are set, since a null type is appended as the text
     * null. With resource4 and server 12, the paths end in /Resource3Dresource4,
     * /downres/Resource3D/resource4/tex and /Resource3D/Extra/12; the first path joins the type
     * straight onto Resource3D.
     */
    public void initResourcePath() {
        GlobalStatus.sOfficialResourcePath = new StringBuilder().append(MainApplication.getInstance().getWritablePath())
                .append("/Resource3D").append(GlobalStatus.sResourceType).toString();
        GlobalStatus.sDownResourcePath = new StringBuilder().append(MainApplication.getInstance().getWritablePath())
                .append("/downres/Resource3D/").append(GlobalStatus.sResourceType).append("/tex").toString();
        GlobalStatus.sExtraPath = new StringBuilder().append(MainApplication.getInstance().getWritablePath())
                .append("/Resource3D/Extra/").append(String.valueOf(GlobalStatus.sServerID)).toString();
    }
}
