/*
 * Keeps the recently used agent list in memory, most recent first, and loads it from or writes it
 * to FavoriteAgentList.xml under the writable path. The one shared instance comes from
 * getInstance, and addAgent, removeAgent and isSaved all match entries by getID. parseXml fills
 * the list once per instance, and saveXml writes the current list back in the same root/group/item
 * layout that parseXml reads.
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
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class FavoriteAgentList {
    private static FavoriteAgentList instance;

    /**
     * Created on the first call and returned unchanged afterwards.
     */
    public static FavoriteAgentList getInstance() {
        if (instance == null) {
            instance = new FavoriteAgentList();
        }

        return instance;
    }

    /**
     * Returns the live list, so changes made by the caller affect what saveXml writes.
     */
    public ArrayList<Agent> getArrayList() {
        return mArrayList;
    }

    /**
     * Moves an entry with the same ID to the front instead of adding a second copy: [B, A] plus A
     * gives [A, B], then plus C gives [C, A, B]. Only the first matching entry is removed.
     */
    public void addAgent(Agent agent) {
        int index = -1;
        for (int i = 0; i < mArrayList.size(); ++i) {
            if (agent.getID().equals(mArrayList.get(i).getID())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            mArrayList.remove(index);
        }

        mArrayList.add(0, agent); //始终插入头部
    }

    /**
     * Removes the first entry whose ID matches; when none matches the list is unchanged.
     */
    public void removeAgent(Agent agent) {
        int index = -1;
        for (int i = 0; i < mArrayList.size(); ++i) {
            if (agent.getID().equals(mArrayList.get(i).getID())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            mArrayList.remove(index);
        }
    }

    public boolean isSaved(Agent agent) {
        boolean isSaved = false;
        for (int i = 0; i < mArrayList.size(); ++i) {
            if (agent.getID().equals(mArrayList.get(i).getID())) {
                isSaved = true;
                break;
            }
        }

        return isSaved;
    }

    public String getPath() {
        return MainApplication.getInstance().getWritablePath() + "/FavoriteAgentList.xml";
    }

    public boolean isFileExist() {
        String path = getPath();
        File agentListFile = new File(path);
        return agentListFile.exists();
    }

    public void printList() {
        for (int i = 0; i < mArrayList.size(); ++i) {
            Tools.log("id = " + mArrayList.get(i).getID() + " name = " + mArrayList.get(i).getName());
        }
    }

    /**
     * Succeeds at most once per instance; a missing file returns without setting mIsParsedXml, so
     * a later call tries again once the file exists.
     */
    public void parseXml() {
        if (mIsParsedXml) {
            return;
        }

        InputStream inStream = null;
        try {
            File agentListFile = new File(getPath());
            if (!agentListFile.exists()) {
                return;
            } else {
                inStream = new FileInputStream(agentListFile);
            }

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(inStream, "utf-8");

            int eventType = xpp.getEventType();
            Agent agent;
            // The list is cleared only after the file opened and the parser was set up, so a
            // missing file keeps the entries already in memory.
            mArrayList.clear();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Every start tag named item becomes an agent, wherever it is nested, in document
                // order, so the saved order is restored.
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("item")) {
                        agent = new Agent();
                        agent.setID(xpp.getAttributeValue(null, "GroupID"));
                        agent.setName(xpp.getAttributeValue(null, "GroupName"));
                        agent.setStartTime(xpp.getAttributeValue(null, "StartTime"));
                        agent.setGroupDir(xpp.getAttributeValue(null, "GroupDir"));
                        agent.setOemUrl(xpp.getAttributeValue(null, "OEMUrl"));
                        agent.setDesc(xpp.getAttributeValue(null, "GameDesc"));
                        agent.setBrief(xpp.getAttributeValue(null, "Byname"));
                        // AbleNew "1" means new, and any other value means not new.
                        if (xpp.getAttributeValue(null, "AbleNew").equals("1")) {
                            agent.setIsNew(true);
                        } else {
                            agent.setIsNew(false);
                        }

                        mArrayList.add(agent);
                    }
                }

                eventType = xpp.next();
            }
            // Reached only after the whole document is parsed; on any exception the agents read so
            // far stay in the list and the flag stays false, so the next call clears the list and
            // parses again.
            mIsParsedXml = true;
        } catch (IOException e) {
            Tools.log("agent list io exception");
            Writer writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Tools.log(writer.toString());
        } catch (XmlPullParserException e) {
            Tools.log("agent list xml pull parser exception");
            Writer writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Tools.log(writer.toString());
        } catch (Exception e) {
            Tools.log("agent list exception");
            Writer writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Tools.log(writer.toString());
        } finally {
            FileUtil.close(inStream);
        }
    }

    public void saveXml() {
        FileOutputStream out = null;
        try {
            // The file is rewritten from the current list, so the first item is the agent most
            // recently passed to addAgent.
            File file = FileUtil.createFile(getPath());
            Tools.log("start write recent agent list");
            out = new FileOutputStream(file);
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(out, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "root");
            serializer.attribute("", "desc", "最近登录列表");
            serializer.attribute("", "ver", "1");
            serializer.startTag(null, "group");
            serializer.attribute("", "name", "RecentAgentlist");
            serializer.attribute("", "desc", "");
            for (int i = 0; i < mArrayList.size(); ++i) {
                Agent agent = mArrayList.get(i);
                serializer.startTag(null, "item");
                serializer.attribute("", "GroupID", agent.getID());
                serializer.attribute("", "GroupName", agent.getName());
                serializer.attribute("", "StartTime", agent.getStartTime());
                serializer.attribute("", "GroupDir", agent.getGroupDir());
                serializer.attribute("", "OEMUrl", agent.getOemUrl());
                serializer.attribute("", "GameDesc", agent.getDesc());
                serializer.attribute("", "Byname", agent.getBrief());
                // Stored as "1" or "0", matching how parseXml reads the value back.
                if (agent.getIsNew()) {
                    serializer.attribute("", "AbleNew", "1");
                } else {
                    serializer.attribute("", "AbleNew", "0");
                }
                serializer.endTag(null, "item");
            }
            serializer.endTag(null, "group");
            serializer.endTag(null, "root");
            serializer.endDocument();
            out.flush();
        } catch (Exception e) {
            // Errors are only printed, and the file may then be partly written.
            e.printStackTrace();
        } finally {
            FileUtil.close(out);
        }
    }

    /**
     * Private, so instances come only from getInstance, and the list starts empty and not yet
     * parsed.
     */
    private FavoriteAgentList() {
        mIsParsedXml = false;
        mArrayList = new ArrayList<>();
    }

    private boolean mIsParsedXml;
    private ArrayList<Agent> mArrayList;
}
