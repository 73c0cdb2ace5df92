/*
 * Holds the settings read from assets/config.xml in a lazily created singleton. The first
 * getInstance call parses through MainApplication's assets, so it needs MainApplication.onCreate
 * to have run; parseXml parses again through an Activity's assets. A reparse rebuilds the URL list
 * but overwrites the other fields only for elements present in the file, so absent elements keep
 * earlier values. The client version URLs are read by index, and PingUtil connects to the host of
 * the first.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Xml;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.util.Tools;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

// 应用配置, 来自assets/config.xml
public class Config {
    private static Config instance;

    private ArrayList<String> clientVersionUrlList = new ArrayList<>();
    private boolean multi = false;
    private boolean requestFloatingWindowPermission = false;
    private boolean contactUsBtn = false;
    private String oem = "";
    private String subAgentID = "";
    private String umKey = "";
    private String umChannel = "";
    private String userProtocol = "";
    private String privacy = "";

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
            instance.parse(MainApplication.getInstance().getAssets());
        }
        return instance;
    }

    public void parseXml(Activity activity) {
        parse(activity.getAssets());
    }

    /**
     * assets/config.xml: a root element with one child element per setting, text values.
     * clientversionurl: ClientVersion.xml URLs separated by ";" (the only setting that points the
     * app at its server); multi, floatingwindowpermission, contactusbtn: "1" = on, else off;
     * oem, subagentid, umkey (empty = no Umeng), umchannel, userprotocol, privacy: text.
     * A missing element leaves "" or off.
     */
    private void parse(AssetManager assets) {
        // Clearing first keeps a second parse from appending the same URLs again.
        clientVersionUrlList.clear();
        try {
            InputStream in = assets.open("config.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Depth 2 selects the root's direct children only; the root is depth 1 and deeper
                // elements are ignored.
                if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    String tag = parser.getName();
                    // nextText reads the element's text and leaves the parser on its end tag,
                    // which the next() below moves past.
                    String value = Tools.trimString(parser.nextText());
                    if (tag.equals("clientversionurl")) {
                        Tools.splitUrlToList(value, clientVersionUrlList);
                    } else if (tag.equals("multi")) {
                        // Only the exact text "1" turns a flag on; "true" or "yes" leave it off.
                        multi = value.equals("1");
                    } else if (tag.equals("floatingwindowpermission")) {
                        requestFloatingWindowPermission = value.equals("1");
                    } else if (tag.equals("contactusbtn")) {
                        contactUsBtn = value.equals("1");
                    } else if (tag.equals("oem")) {
                        oem = value;
                    } else if (tag.equals("subagentid")) {
                        subAgentID = value;
                    } else if (tag.equals("umkey")) {
                        umKey = value;
                    } else if (tag.equals("umchannel")) {
                        umChannel = value;
                    } else if (tag.equals("userprotocol")) {
                        userProtocol = value;
                    } else if (tag.equals("privacy")) {
                        privacy = value;
                    }
                }
                // Advancing at the end of the loop also steps over text and end tags that the
                // branch above does not handle.
                eventType = parser.next();
            }
            in.close();
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    public String getClientVersionURL() {
        return getClientVersionURL(0);
    }

    // index超出列表时返回""
    public String getClientVersionURL(int index) {
        if (index < clientVersionUrlList.size()) {
            return clientVersionUrlList.get(index);
        }
        return "";
    }

    public int getClientVersionUrlNum() {
        return clientVersionUrlList.size();
    }

    public boolean isMulti() {
        return multi;
    }

    public boolean isRequestFloatingWindowPermission() {
        return requestFloatingWindowPermission;
    }

    public boolean showContactUsBtn() {
        return contactUsBtn;
    }

    public String getOem() {
        return oem;
    }

    public String getSubAgentID() {
        return subAgentID;
    }

    public String getUmKey() {
        return umKey;
    }

    public String getUmChannel() {
        return umChannel;
    }

    public String getUserProtocol() {
        return userProtocol;
    }

    public String getPrivacy() {
        return privacy;
    }
}
