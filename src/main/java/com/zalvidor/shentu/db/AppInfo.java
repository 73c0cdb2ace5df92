/*
 * Holds app version and download settings. The installed version comes from the package manager;
 * the server version, the app, native library and OEM server-list download URLs, and the
 * agent-list URL and key come from a server XML file. parseXML reads that file once. Both versions
 * start at 0, so isNeedUpgrade compares meaningfully only after setClientVersion and parseXML have
 * run. URL strings are split into lists and read back by index, and getAgentListUrl builds a
 * freshly signed URL on each call.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 从服务器上读取的app版本信息
 *
 */
public class AppInfo {
    /**
     * Created lazily by getInstance.
     */
    private static AppInfo instance = null;
    /**
     * this app version, from server.
     */
    private int serverVersion = 0;
    /**
     * this app version from AndroidManifest.xml
     */
    private int clientVersion = 0;
    /**
     * version name from AndroidManifest.xml
     */
    private String clientVersionName = "";
    /**
     * 从服务器上获取的动态库资源的下载地址
     */
    private String soVersionUrl = "";
    /**
     * 记录动态资源下载地址的列表，
     * 在下载的时候是使用该列表中的地址进行下载的
     */
    private ArrayList<String> soVersionUrlList = new ArrayList<>();

    /**
     * 客户端更新的下载地址，从服务器上获取的。
     */
    private String appUrl = "";
    /**
     * Refilled from the url tag, and read by index through getAppUrl(int).
     */
    private ArrayList<String> appUrlList = new ArrayList<>();
    private boolean isParsedXml = false; // XML文件是否被解析过

    /**
     * 游戏版本库连接地址，从服务器版本信息中获取。
     */
    private String agentListUrl = "";
    private String agentListKey = "";
    private String packageName = "";

    private String appName = "";

    private ArrayList<String> oemSvrLstUrlList = new ArrayList<>();

    private AppInfo() {}

    public static AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    public int getVersion() {
        return serverVersion;
    }

    public String getAppUrl() {
        return appUrl;
    }

    /**
     * An idx past the end returns an empty string instead of throwing. A negative idx is not
     * checked.
     */
    public String getAppUrl(int idx) {
        if (idx < appUrlList.size()) {
            return appUrlList.get(idx);
        }
        return "";
    }

    /**
     * Clears before splitting, so each call replaces the earlier URLs instead of adding to them.
     */
    public void setOemUrl(String url) {
        oemSvrLstUrlList.clear();
        Tools.splitUrlToList(url, oemSvrLstUrlList);
    }

    public int getAppUrlNum() {
        return appUrlList.size();
    }

    public String getOemSvrLstUrl(int idx) {
        if (idx < oemSvrLstUrlList.size()) {
            return oemSvrLstUrlList.get(idx);
        }
        return "";
    }

    public int getOemNum() {
        return oemSvrLstUrlList.size();
    }

    public String getSoVersionUrl() {
        return soVersionUrl;
    }

    public String getSoVersionUrl(int idx) {
        if (idx < soVersionUrlList.size()) {
            return soVersionUrlList.get(idx);
        }
        return "";
    }

    public int getSoVersionUrlNum() {
        return soVersionUrlList.size();
    }

    /**
     * A null activity changes nothing. The version code, name and package name are stored before
     * the label lookup, so if that lookup throws, those values stay set and appName stays as it
     * was.
     */
    public void setClientVersion(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            PackageInfo info =
                    activity.getPackageManager().getPackageInfo(
                            activity.getPackageName(), 0);
            this.clientVersion = info.versionCode;
            this.clientVersionName = info.versionName;
            packageName = info.packageName;
            PlatformSDK.appVersion = clientVersion;

            // labelRes is 0 when the label is a plain string rather than a resource. getString(0)
            // then throws, and the catch below logs it.
            int stringId = info.applicationInfo.labelRes;
            appName = activity.getResources().getString(stringId);
            Tools.log("app name = " + appName);
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return clientVersionName;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    /**
     * The sign is the uppercased MD5 of the Unix time string followed by agentListKey. Both are
     * appended after '&', so they join whatever query agentListUrl already holds. Each call reads
     * the time afresh, so two calls can produce different signatures.
     */
    public String getAgentListUrl() {
        String unixTime = Tools.getUnixTime();
        String sign = unixTime + agentListKey;
        sign = MD5Util.getStrMD5(sign);
        return agentListUrl + "&unixtime=" + unixTime + "&sign=" + sign.toUpperCase();
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * True only when the server version is strictly greater. Equal versions, or a server file that
     * never set a version (serverVersion 0), give false.
     */
    public boolean isNeedUpgrade() {
        Tools.log("game version client  = " + clientVersion + " server = " + serverVersion);
        return getClientVersion() < getServerVersion();
    }

    /**
     * A failed parse leaves isParsedXml false, so the next call retries. Fields set before the
     * failure are not cleared.
     */
    public void parseXML(File file) {
        if (isParsedXml) {
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // 取得XmlPullParserFactory的实例
            factory.setNamespaceAware(true);
            // 设置命名空间
            XmlPullParser parser = factory.newPullParser();
            // 创建一个XmlPullParser实例
            parser.setInput(fis, "utf-8");
            // 设置输入源

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;

                case XmlPullParser.START_TAG:

                    String tagName = parser.getName();
                    if (tagName.equals("ver")) {
                        // nextText returns the element's text and moves the parser to its end tag.
                        String strVer = parser.nextText();
                        strVer = strVer.trim();
                        // An empty or non-numeric ver leaves the version at 0.
                        try {
                            serverVersion = Integer.parseInt(strVer);
                        } catch (NumberFormatException e) {
                            Tools.printExceptionInfo(e);
                        }
                    } else if (tagName.equals("url")) {
                        appUrl = parser.nextText();
                        // Cleared on every url tag, so if the tag repeats, only the last one's
                        // URLs remain. SoVersion works the same way.
                        appUrlList.clear();
                        Tools.splitUrlToList(appUrl, appUrlList);
                    } else if (tagName.equals("OEMServerList")) {
                        setOemUrl(parser.nextText());
                    } else if (tagName.equals("SoVersion")) {
                        soVersionUrl = parser.nextText();
                        soVersionUrlList.clear();
                        Tools.splitUrlToList(soVersionUrl, soVersionUrlList);
                    }
                    else if (tagName.equals("AgentListUrl")) {
                        // Kept as a single string and not split. getAgentListUrl adds the time and
                        // sign to it.
                        agentListUrl = parser.nextText();
                    }
                    else if (tagName.equals("AgentListKey")) {
                        agentListKey = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:

                    break;
                case XmlPullParser.TEXT:
                    break;
                }

                eventType = parser.next();
            }

            isParsedXml = true;
        } catch (XmlPullParserException e) {
            Tools.printExceptionInfo(e);
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
        } finally {
            FileUtil.close(fis);
        }
    }
}
