/*
 * Reads the agent list from an XML file and sorts each item into one of seven buckets by its start
 * time relative to now. getInstance returns a lazily created singleton. parseXml fills the buckets
 * once, classifying each item as it is read, and then sorts every bucket so the entries nearest to
 * now come first. getAgentByGameID searches only the bucket chosen by curGroupIndex. The insertTo
 * helpers keep two further lists ordered latest first and merge entries that share an ID; parseXml
 * clears mArrayList but adds items only to the buckets.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AgentList {
    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    final private int oneHourMillis = 60 * 60 * 1000;

    private static AgentList    single          = null;
    private boolean             isParsed        = false;
    private ArrayList<Agent>    mArrayList      = null;
    private ArrayList<Agent>    mOverTimeList   = null;
    private ArrayList<ArrayList<Agent>> agentGroupList = null;
    /**
     * Index into agentGroupList that getAgentByGameID uses. It is public and unchecked, so any
     * value outside 0 to 6 makes that lookup throw IndexOutOfBoundsException.
     */
    public int                  curGroupIndex   = 0;

    private AgentList() {

        mArrayList = new ArrayList<Agent>();
        mOverTimeList = new ArrayList<Agent>();
        agentGroupList = new ArrayList<ArrayList<Agent>>();
        // Seven buckets, indexes 0 to 6, one for each branch of classifyAgent.
        for (int i = 0; i < 7; i++) {
            agentGroupList.add(new ArrayList<Agent>());
        }
    }

    public static AgentList getInstance() {
        if (single == null) {
            single = new AgentList();
        }
        return single;
    }

    public ArrayList<Agent> getArrayList(int idx) {
        // A negative idx passes this check, and get then throws. Only an idx at or above the size
        // returns null.
        if (idx < agentGroupList.size()) {
            return agentGroupList.get(idx);
        }
        return null;
    }

    public ArrayList<Agent> getArrayList() {
        return mArrayList;
    }

    public Agent getAgentByGameID(String gameID) {
        ArrayList<Agent> list = agentGroupList.get(curGroupIndex);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i).getID();
                // == matches when both IDs are null or are the same reference; equals covers
                // distinct strings with the same text.
                if (id == gameID || (id != null && id.equals(gameID))) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    /**
     * The start time is parsed in the device's default time zone. A time that fails to parse
     * counts as not in the future.
     */
    private boolean isStartInFuture(Agent agent) {
        boolean ret = false;
        String startTime = agent.getStartTime();
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern); // 转换成时间对象
        try {
            Date startDate = sdf.parse(startTime);
            if (startDate != null) {
                long time = startDate.getTime();
                if (time > System.currentTimeMillis()) {
                    ret = true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Keeps mArrayList ordered by start time string, latest first. Because the pattern is
     * fixed-width with the most significant field first, string order matches time order. If an
     * entry with the same ID exists, it is removed, and when its start time is later, that time,
     * date and hour are copied onto the new agent before it is inserted.
     */
    private void insertToCommList(Agent agent) {
        int index = -1;
        for (int i = 0; i < mArrayList.size(); i++) {
            Agent tmp = mArrayList.get(i);
            if (tmp.getID().equals(agent.getID())) {
                index = i;
                // 如果重复，以更晚的开服时间为准
                if (tmp.getStartTime().compareTo(agent.getStartTime()) > 0) {
                    agent.setStartTime(tmp.getStartTime());
                    agent.setStartDate(tmp.getStartDate());
                    agent.setStartHour(tmp.getStartHour());
                }

                break;
            }
        }
        if (index >= 0) {
            mArrayList.remove(index);
        }

        // Defaults to the end, so an agent earlier than every entry is appended. For example, with
        // entries at times C > A and a new time B where C > B > A, the scan stops at A and B goes
        // in at index 1. An equal time goes after the existing entries.
        int insertIndex = mArrayList.size();
        for (int i = 0; i < mArrayList.size(); ++i) {
            Agent tmp = mArrayList.get(i);
            int result = tmp.getStartTime().compareTo(agent.getStartTime());
            if (result < 0 /* 降序排列 */) {
                insertIndex = i;
                break;
            }
        }
        // Hot status is worked out from the merged start time, before insertion.
        checkHot(agent);
        mArrayList.add(insertIndex, agent);
    }

    /**
     * Does the same merge and ordered insert as insertToCommList, but for mOverTimeList and
     * without the hot check.
     */
    private void insertToOverTimeList(Agent agent) {
        int index = -1;
        for (int i = 0; i < mOverTimeList.size(); i++) {
            Agent tmp = mOverTimeList.get(i);
            if (tmp.getID().equals(agent.getID())) {
                index = i;
                if (tmp.getStartTime().compareTo(agent.getStartTime()) > 0) {
                    agent.setStartTime(tmp.getStartTime());
                    agent.setStartDate(tmp.getStartDate());
                    agent.setStartHour(tmp.getStartHour());
                }
                break;
            }
        }
        if (index >= 0) {
            mOverTimeList.remove(index);
        }

        int insertIndex = mOverTimeList.size();
        for (int i = 0; i < mOverTimeList.size(); ++i) {
            Agent tmp = mOverTimeList.get(i);
            int result = tmp.getStartTime().compareTo(agent.getStartTime());
            if (result < 0 /* 降序排列 */) {
                insertIndex = i;
                break;
            }
        }
        mOverTimeList.add(insertIndex, agent);
    }

    /**
     * An agent starting in the future goes to mOverTimeList, unless mArrayList already has its ID,
     * in which case it is dropped. An agent that has started, or whose time does not parse, goes
     * to mArrayList.
     */
    private void insertToList(Agent agent) {
        // 判断是不是m_arrayList中有合服
        boolean isFound = false;

        boolean startsInFuture = isStartInFuture(agent);
        if (startsInFuture) {
            for (int i = 0; i < mArrayList.size(); i++) {
                Agent tmp = mArrayList.get(i);
                if (tmp.getID().equals(agent.getID()) && startsInFuture) {
                    isFound = true;
                    break;
                }
            }
        }

        if (!isFound) {
            if (startsInFuture) {
                insertToOverTimeList(agent);
            } else {
                insertToCommList(agent);
            }
        }
    }

    private void checkHot(Agent agent) {
        // 开服时间在当前时间前48小时到后4.8小时之间的为热门
        String startTime = agent.getStartTime();
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern); // 转换成时间对象
        try {
            Date date = sdf.parse(startTime);
            if (date != null) {
                long time = date.getTime();
                long curTime = System.currentTimeMillis();

                // Hot means the start lies between 48 hours before now and 17,280,000 ms (4.8
                // hours) after now. For example, a start 5 hours ahead gives 18,000,000 -
                // 17,280,000 = 720,000 ms, which is still after now, so the agent is not hot.
                if (time + (2 * 24 * oneHourMillis) >= curTime && time - 17280000L <= curTime) {
                    agent.setIsHot(true);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public String getPath() {
        // The file sits under the application's writable path, in a temp subdirectory.
        return MainApplication.getInstance().getWritablePath() + "/temp/AgentList.xml";
    }

    /**
     * Adds the agent to at most one bucket. If its time does not parse, it is added to none.
     */
    public void classifyAgent(Agent agent) {
        String startTime = agent.getStartTime();
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern); // 转换成时间对象
        try {
            Date date = sdf.parse(startTime);
            if (date != null) {
                long time = date.getTime();
                long curTime = System.currentTimeMillis();

                long dateScope = 24 * oneHourMillis;
                // Shifts now by the raw zone offset, rounds down to the day and shifts back, giving
                // today's local midnight.
                long curDateTimeStart = ((curTime + TimeZone.getDefault().getRawOffset()) / dateScope) * dateScope
                        - TimeZone.getDefault().getRawOffset();
                // The last millisecond of today. A day is 86,400,000 ms, and the raw offset leaves
                // out daylight saving.
                long curDateTimeEnd = (curDateTimeStart + dateScope - 1/* 一毫秒 */);
                // The branches are tested in order and the earlier ones win. For example, at 23:30
                // a start at 00:10 tomorrow falls into bucket 1 (within the next hour), not bucket
                // 5. All bounds are strict, so a start exactly at now, now - 30 minutes, now + 1
                // hour or now - 3 hours falls into no bucket.
                if (time < curTime && time > curTime - 30 * 60 * 1000) {
                    // 刚开服
                    agent.setIsHot(true);
                    agentGroupList.get(0).add(agent);
                } else if (time > curTime && time < curTime + oneHourMillis) {
                    // 即将开服
                    agent.setIsHot(true);
                    agentGroupList.get(1).add(agent);
                } else if (time < curTime - 30 * 60 * 1000 && time > curTime - 3 * oneHourMillis) {
                    // 3小时前
                    agent.setIsHot(true);
                    agentGroupList.get(2).add(agent);
                } else if (time > curTime + oneHourMillis && time < curDateTimeEnd) {
                    // 今天稍候时间全部
                    agent.setIsHot(true);
                    agentGroupList.get(3).add(agent);
                } else if (time > curDateTimeStart && time < curTime - 3 * oneHourMillis) {
                    // 当天已开战 能开的全部
                    agent.setIsHot(true);
                    agentGroupList.get(4).add(agent);
                } else if (time > curDateTimeEnd) {
                    // 明天及以后开服
                    agentGroupList.get(5).add(agent);
                } else if (time < curDateTimeStart) {
                    // 今天之前开服
                    agentGroupList.get(6).add(agent);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs each agent's id, name, start time and brief under a heading line.
     */
    private void printList(String tip, ArrayList<Agent> arrayList) {
        Tools.log("**** " + tip + "******");
        for (int i = 0; i < arrayList.size(); i++) {
            Agent agent = arrayList.get(i);
            Tools.log("id = " + agent.getID() + " name = " + agent.getName() + " startTime = " + agent.getStartTime()
                    + " byname = " + agent.getBrief());
        }
    }

    /**
     * Equal start times compare as 0, so they keep their order.
     */
    private void sortListAsce(ArrayList<Agent> arrayList) {
        Collections.sort(arrayList, new Comparator<Agent>() {
            @Override
            public int compare(Agent arg0, Agent arg1) {
                return arg0.getStartTime().compareTo(arg1.getStartTime());
            }
        });
    }

    /**
     * The comparison is reversed so the latest start comes first. Collections.sort is stable, so
     * ties keep their input order.
     */
    private void sortListDesc(ArrayList<Agent> arrayList) {
        Collections.sort(arrayList, new Comparator<Agent>() {
            @Override
            public int compare(Agent arg0, Agent arg1) {
                return arg1.getStartTime().compareTo(arg0.getStartTime());
            }
        });
    }

    /**
     * Parses only once. Later calls return true without rereading. isParsed is set only when the
     * whole file parses, and is what the method returns.
     */
    public boolean parseXml(File file) {
        if (isParsed) {
            return true;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fis, "UTF-8");

            int eventType = parser.getEventType();
            // Entries left by an earlier attempt that failed are discarded before reading starts.
            mArrayList.clear();
            for (ArrayList<Agent> list : agentGroupList) {
                list.clear();
            }
            Agent agent = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.END_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:

                    // Only item start tags create agents; other tags and text pass through.
                    if (parser.getName().equals("item")) {
                        agent = new Agent(); // 解析每个字段的属性

                        agent.setID(parser.getAttributeValue(null, "GroupID"));
                        agent.setName(parser.getAttributeValue(null, "GroupName"));
                        agent.setStartTime(parser.getAttributeValue(null, "StartTime"));
                        agent.setGroupDir(parser.getAttributeValue(null, "GroupDir"));
                        agent.setOemUrl(parser.getAttributeValue(null, "OEMUrl"));
                        agent.setDesc(parser.getAttributeValue(null, "GameDesc"));
                        agent.setBrief(parser.getAttributeValue(null, "Byname"));
                        // If AbleNew is absent, getAttributeValue returns null and equals throws.
                        // The generic catch logs that, the parse ends early, and isParsed stays
                        // false.
                        if (parser.getAttributeValue(null, "AbleNew").equals("1")) {
                            agent.setIsNew(true);
                        }
                        // The IsTest value is read and then discarded.
                        parser.getAttributeValue(null, "IsTest");
                        agent.setIsTest(true);        // 测试服全部开启
                        // Each item is classified as soon as its attributes are set, and agent is
                        // replaced on the next item.
                        classifyAgent(agent);
                    }

                    break;
                case XmlPullParser.END_TAG:

                    break;
                case XmlPullParser.TEXT:
                    break;
                }
                eventType = parser.next();
            }
            // Reached only after the whole document is read, so any exception leaves this false
            // and the next call parses again.
            isParsed = true;
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
            Tools.log("agent list io exception");
        } catch (XmlPullParserException e) {
            Tools.log("agent list xml pull parser exception");
            Tools.printExceptionInfo(e);
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
            Tools.log("agent list exception");
        } finally {
            FileUtil.close(fis);
        }

        // Sorting runs even after a failure, over whatever was classified. The past buckets (0, 2,
        // 4, 6) go latest first and the future ones (1, 3, 5) earliest first, so the entry nearest
        // to now leads each bucket.
        sortListDesc(agentGroupList.get(0));
        sortListAsce(agentGroupList.get(1));
        sortListDesc(agentGroupList.get(2));
        sortListAsce(agentGroupList.get(3));
        sortListDesc(agentGroupList.get(4));
        sortListAsce(agentGroupList.get(5));
        sortListDesc(agentGroupList.get(6));

        return isParsed;
    }
}
