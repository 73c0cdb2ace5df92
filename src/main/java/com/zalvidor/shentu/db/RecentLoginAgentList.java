/*
 * Keeps the list of recently used agents, most recent first, in one shared instance. It persists
 * the list as RecentLoginAgentList.xml under the app's writable path. parseXml loads the file once
 * into the list, addAgent moves or inserts an agent at the front, and saveXml writes the whole
 * list back. Each item element carries the agent's fields as attributes, and the attribute names
 * written match those read when parsing, so a saved list can be loaded again.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class RecentLoginAgentList {
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static RecentLoginAgentList instance;
    /**
     * Set only when a parse reaches the end of the document, so a missing file or a failed parse
     * lets a later parseXml call try again.
     */
    private boolean mIsParsedXml = false;
    
    /**
     * Ordered most recent first; addAgent keeps one entry per agent ID.
     */
    private ArrayList<Agent> mArrayList = null;
    
    
    

    private RecentLoginAgentList() {
        mArrayList = new ArrayList<Agent>();
    }
    
    public static RecentLoginAgentList getInstance() {
        if (instance == null) {
            instance = new RecentLoginAgentList();
        }        
        return instance;
    }
    
    /**
     * Returns the live list, so changes made through it are what the next saveXml writes.
     */
    public ArrayList<Agent> getArrayList() {
        return mArrayList;
    }
    
    /**
     * The agent and its ID must be non-null. Example: for [A, B, C], adding B2 with B's ID removes
     * B and gives [B2, A, C]; a new ID just goes to the front.
     */
    public void addAgent(Agent agent) {
         int index = -1;
        for(int i = 0; i < mArrayList.size(); ++i) {
            if (agent.getID().equals(mArrayList.get(i).getID())) {
                index = i;
                break;
            }
        }
        
        if (index != -1) {
            mArrayList.remove(index);
        }
        mArrayList.add(0, agent);
    }
    
    /**
     * The same file is read by parseXml and rewritten by saveXml.
     */
    public String getPath() {
        return MainApplication.getInstance().getWritablePath() + "/" + "RecentLoginAgentList.xml";
    }

    public boolean isFileExist() {
        String path = getPath();
        File file = new File(path);
        return file.exists();
    }    
    
    public void parseXml() {
        if (mIsParsedXml) {
            return;
        }
        
        FileInputStream fileInputStream = null;
        try {
            File file = new File(getPath());
            if (!file.exists()) {
                return;
            }
            fileInputStream = new FileInputStream(file);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(fileInputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            // The list is cleared only once the file is open and the parser is ready, so a failure
            // before this point keeps the old entries. A failure after it leaves just the items
            // read so far.
            mArrayList.clear();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Only item elements become agents; root and group elements are passed over,
                    // so the attributes saveXml writes on them are not read back.
                    if (xmlPullParser.getName().equals("item")) {
                        Agent agent = new Agent();
                        agent.setID(xmlPullParser.getAttributeValue(null, "GroupID"));
                        agent.setName(xmlPullParser.getAttributeValue(null, "GroupName"));
                        agent.setStartTime(xmlPullParser.getAttributeValue(null, "StartTime"));
                        agent.setGroupDir(xmlPullParser.getAttributeValue(null, "GroupDir"));
                        agent.setOemUrl(xmlPullParser.getAttributeValue(null, "OEMUrl"));
                        agent.setDesc(xmlPullParser.getAttributeValue(null, "GameDesc"));
                        agent.setBrief(xmlPullParser.getAttributeValue(null, "Byname"));
                        // A missing AbleNew leaves isNew at the Agent's own default, and any value
                        // other than "1" means false.
                        String ableNew = xmlPullParser.getAttributeValue(null,  "AbleNew");    
                        if (ableNew != null) {
                            if (ableNew.equals("1")) {
                                agent.setIsNew(true);
                            } else {
                               agent.setIsNew(false); 
                            }
                        }
                        
                        mArrayList.add(agent);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                eventType = xmlPullParser.next();
            }
            mIsParsedXml = true;
        } catch (IOException e) {
            Tools.log("agent list io exception");
            Tools.printExceptionInfo(e);
        } catch (XmlPullParserException e) {
            Tools.log("agent list xml pull parser exception");
            Tools.printExceptionInfo(e);
        }  catch (Exception e) {
            Tools.log("agent list exception");
            Tools.printExceptionInfo(e);
        } finally {
            FileUtil.close(fileInputStream);
        }
    }
    
    /**
     * Rewrites the whole file from mArrayList on each call; exceptions are printed and swallowed,
     * so the caller gets no sign that saving failed.
     */
    public void saveXml() {
        FileOutputStream fos = null;
        try {
            File file = FileUtil.createFile(getPath());
            Tools.log("start write recent agent list");
            fos = new FileOutputStream(file);
            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            xmlSerializer.setOutput(fos, "utf-8");
            xmlSerializer.startDocument("utf-8", true); 

            xmlSerializer.startTag(null, "root");
            xmlSerializer.attribute("", "desc", "最近登录列表");
            xmlSerializer.attribute("", "ver", "1");
            
            xmlSerializer.startTag(null, "group");
            xmlSerializer.attribute("", "name", "RecentAgentlist");
            xmlSerializer.attribute("", "desc", "");
            
            for(int i = 0; i < mArrayList.size(); ++i) {
                Agent agent = mArrayList.get(i);
                
                xmlSerializer.startTag(null, "item");
                xmlSerializer.attribute("", "GroupID", agent.getID());
                xmlSerializer.attribute("", "GroupName", agent.getName());
                xmlSerializer.attribute("", "StartTime", agent.getStartTime());
                xmlSerializer.attribute("", "GroupDir", agent.getGroupDir());
                xmlSerializer.attribute("", "OEMUrl", agent.getOemUrl());
                xmlSerializer.attribute("", "GameDesc", agent.getDesc());
                xmlSerializer.attribute("", "Byname", agent.getBrief());
                // Written as "1" or "0" to match what parseXml turns back into isNew.
                if(agent.getIsNew()) {            
                    xmlSerializer.attribute("", "AbleNew", "1"); 
                } else {
                    xmlSerializer.attribute("", "AbleNew", "0");
                }
                xmlSerializer.endTag(null, "item");
            }

            xmlSerializer.endTag(null, "group");
            xmlSerializer.endTag(null, "root");
            xmlSerializer.endDocument();   
            fos.flush();
        } catch (Exception e) {  
            e.printStackTrace();
        } finally {
            FileUtil.close(fos);
        }
    }
}
