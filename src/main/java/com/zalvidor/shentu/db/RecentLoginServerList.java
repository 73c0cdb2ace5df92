/*
 * Keeps the recently used servers, most recent first, as a list of string maps in one shared
 * instance. It persists them to RecentLoginServerList.xml under the writable path. hasRecentServer
 * or parseXml loads the file once. addMap inserts a new entry at the front with a size cap, and
 * updateMap edits a matching entry in place. AdjustIndexToFirst and deleteMap reorder or drop one
 * entry by index, and saveXml rewrites the file. The lookups match by ServerID alone or by
 * ServerID and ServerName, and return list indices that the index-based methods take.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class RecentLoginServerList {
private static RecentLoginServerList instance;
    
    /**
     * Each map uses the nine keys GameID, GroupName, StartTime, GroupDir, OEMUrl, ServerID,
     * ServerName, Res and AppID; index 0 is the most recent server. Values read from the file are
     * null where the attribute was missing.
     */
    ArrayList<Map<String, String>> mGameArrayList = new ArrayList<Map<String, String>>();
    /**
     * Set only when a parse reaches the end of the document, so a missing file or a failed parse
     * lets a later call try again.
     */
    private boolean isParsedXml = false;
    private RecentLoginServerList() {
        
    }
    
    public static RecentLoginServerList getInstance() {
        if (instance == null) {
            instance = new RecentLoginServerList();
        }        
        return instance;
    }
    
    public ArrayList<Map<String, String>> getArrayList() {
        return mGameArrayList;
    }    
    
    
    /**
     * Returns the first index whose ServerID equals the argument, or -1. It only tests that the
     * key is present, not that its value is non-null.
     */
    public int getServerIndex(String ServerID){
        for(int i = 0; i < mGameArrayList.size(); ++i) {
            if(mGameArrayList.get(i).containsKey("ServerID")){
                if (mGameArrayList.get(i).get("ServerID").equals(ServerID)){
                    return i;
                }               
            }
        }
        return -1;
    }
        
    /**
     * Matches on both ServerID and ServerName and returns the first such index or -1; every map
     * scanned before a match needs non-null values for both keys.
     */
    public int getServerIndex(String ServerID, String Servername) {
        for(int i = 0; i < mGameArrayList.size(); ++i) {
            Map<String, String> map = mGameArrayList.get(i);
            if (map.get("ServerID").equals(ServerID) && map.get("ServerName").equals(Servername)) {
                return i;
            }           
        } 
        
        
        return -1;
    }
    
    /**
     * The index must be within the list. The other entries keep their order, e.g. [A, B, C] with
     * index 2 becomes [C, A, B].
     */
    public void AdjustIndexToFirst(int index) {
        Map<String, String> map = mGameArrayList.get(index);
        mGameArrayList.remove(index);
        mGameArrayList.add(0, map);
    }
    
    /**
     * An index at or past the list size is ignored; a negative one is not checked.
     */
    public void deleteMap(int index) {
        if (mGameArrayList.size() > index) {
            mGameArrayList.remove(index);
        }
    }
    
    /**
     * Overwrites the fields of the first entry matching both serverID and SerName, leaving its
     * position unchanged; with no match nothing is changed or added.
     */
    public void updateMap(String gameID, String groupName, String startTime, String groupDir, String OEMAddress, String serverID, String SerName, String Res, String appid) {
        int index = - 1;
        Map<String, String> map = null;
        for(int i = 0; i < mGameArrayList.size(); ++i) {
            map = mGameArrayList.get(i);
            if (map.get("ServerID").equals(serverID) && map.get("ServerName").equals(SerName)) {
                index = i;
                break;
            }
        }
        
        if (index != -1) {
            map = mGameArrayList.get(index);
            map.put("GameID", gameID);
            map.put("GroupName", groupName); 
            map.put("StartTime", startTime);
            map.put("GroupDir", groupDir);
            map.put("OEMUrl", OEMAddress);
            map.put("ServerID", serverID);
            map.put("ServerName", SerName);
            map.put("Res", Res);
            map.put("AppID", appid);
        }   
    }
    
    public void addMap(String gameID, String groupName, String startTime, String groupDir, String OEMAddress, String serverID, String SerName, String Res, String appid) {
        // Caps the list: with 11 entries the one at index 10 is dropped before the insert, so
        // repeated calls keep it at 11. There is no duplicate check here, so the same server can
        // appear twice.
        if (mGameArrayList.size() > 10) {
            mGameArrayList.remove(10);
        }
        Map<String, String> map = new HashMap<String, String>();
        
        map.put("GameID", gameID);
        map.put("GroupName", groupName);
        map.put("StartTime", startTime);
        map.put("GroupDir", groupDir);
        map.put("OEMUrl", OEMAddress);
        map.put("ServerID", serverID);
        map.put("ServerName", SerName);
        map.put("Res", Res);
        map.put("AppID", appid);
        mGameArrayList.add(0, map);
    }    
    
    public String getPath() {
        return MainApplication.getInstance().getWritablePath() + "/RecentLoginServerList.xml";
    }

    private boolean isFileExist() {
        String path = getPath();
        File file = new File(path);
        return file.exists();
    }
    
    
    /**
     * Returns false without parsing when the file is missing; otherwise parses at most once and
     * reports whether any entry was loaded.
     */
    public boolean hasRecentServer() {
        if (!isFileExist()) {
            return false;
        }

        parseXml();
        
        if (mGameArrayList.size() > 0) {
            return true;
        }
        
        return false;
    }    
    
    
    /**
     * Only IO and parser exceptions are caught here, unlike the agent list, which also catches any
     * other exception. The list is cleared just before the first event is read.
     */
    public void parseXml(){
        if (isParsedXml) {
            return;
        }
     
        FileInputStream fis = null;
        try{
            File f = new File(getPath());
            if (!f.exists()) {
                return;
            }
            
            fis = new FileInputStream(f);  
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(fis, "UTF8");
            int eventType = xmlPullParser.getEventType();
            mGameArrayList.clear();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (xmlPullParser.getName().equals("item")){
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("GameID", xmlPullParser.getAttributeValue(null, "GameID"));
                        map.put("GroupName", xmlPullParser.getAttributeValue(null, "GroupName"));
                        map.put("StartTime", xmlPullParser.getAttributeValue(null, "StartTime"));
                        map.put("GroupDir", xmlPullParser.getAttributeValue(null, "GroupDir"));
                        map.put("OEMUrl", xmlPullParser.getAttributeValue(null, "OEMUrl"));
                        map.put("ServerID", xmlPullParser.getAttributeValue(null, "ServerID"));
                        map.put("ServerName", xmlPullParser.getAttributeValue(null, "ServerName"));
                        map.put("Res", xmlPullParser.getAttributeValue(null, "Res"));
                        map.put("AppID", xmlPullParser.getAttributeValue(null, "AppID"));
                        mGameArrayList.add(map);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                eventType = xmlPullParser.next();
            }
            isParsedXml = true;

        }catch (IOException e) {
            Tools.printExceptionInfo(e);
        }catch (XmlPullParserException e) {
            Tools.printExceptionInfo(e);
        } finally {
            FileUtil.close(fis);
        }         
    }
    
    /**
     * Rewrites every entry under a group named "RecentAgentlist", the same name the agent list
     * uses. parseXml reads only item elements, so the group name has no effect on loading.
     */
    public void saveXml(){
        FileOutputStream fos = null;
        try{
            File f = FileUtil.createFile(getPath());
            
            fos = new FileOutputStream(f);
            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            xmlSerializer.setOutput(fos, "UTF8");
            xmlSerializer.startDocument("UTF8", true); 

            xmlSerializer.startTag(null, "root");
            xmlSerializer.attribute("", "desc", "");
            xmlSerializer.attribute("", "ver", "1");
            
            xmlSerializer.startTag(null, "group");
            xmlSerializer.attribute("", "name", "RecentAgentlist");
            xmlSerializer.attribute("", "desc", "");
            
            for(int i = 0; i < mGameArrayList.size(); ++i) {
                Map<String, String> map = mGameArrayList.get(i);
                
                xmlSerializer.startTag(null, "item");
                xmlSerializer.attribute("", "GameID", map.get("GameID"));
                xmlSerializer.attribute("", "GroupName", map.get("GroupName"));
                xmlSerializer.attribute("", "StartTime", map.get("StartTime"));
                xmlSerializer.attribute("", "GroupDir", map.get("GroupDir"));
                xmlSerializer.attribute("", "OEMUrl", map.get("OEMUrl"));
                xmlSerializer.attribute("", "ServerID", map.get("ServerID"));
                xmlSerializer.attribute("", "ServerName", map.get("ServerName"));
                xmlSerializer.attribute("", "Res", map.get("Res"));
                // AppID is the only attribute written conditionally; an entry saved without it
                // reads back with a null AppID, just as it was in memory.
                if (map.get("AppID") != null) {
                    xmlSerializer.attribute("", "AppID", map.get("AppID"));
                }
                xmlSerializer.endTag(null, "item");
            }

            xmlSerializer.endTag(null, "group");
            xmlSerializer.endTag(null, "root");
            xmlSerializer.endDocument();   
            fos.flush();
            fos.close();
        } catch (Exception e) {    
            Tools.printExceptionInfo(e);
        } finally {
            FileUtil.close(fos);
        }
    }
}
