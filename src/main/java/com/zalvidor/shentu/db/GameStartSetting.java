/*
 * Holds the game's start-up settings in one shared object and keeps them in an XML file under the
 * application's writable path. parse() reads the file with a pull parser and copies the value
 * attribute of each recognised data element into the matching field. save() rebuilds the whole
 * file with a fixed root, global, class and group layout and writes the fields as data elements
 * under the same names parse() looks for. Setters change only the in-memory copy, so save() must
 * be called to keep a change.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class GameStartSetting {

	/**
	 * Shared object created on the first getInstance call and reused afterwards, so every caller
	 * reads and changes the same settings.
	 */
	private static GameStartSetting instance;
	private GameStartSetting(){};
	
	public static GameStartSetting getInstance(){
		
		if(instance == null)
		{
			instance = new GameStartSetting();
		}
		
		return instance;
	}
	
	
	/**
	 * These defaults stay in force until parse() finds a data element with the matching name. They
	 * also stay when the settings file does not exist yet.
	 */
	private int 	mResourceType 	= 0;
	/**
	 * Values typed bool are kept as the raw strings read from the file, not converted to booleans,
	 * so save() writes them back exactly as they were read.
	 */
	private String 	mSaveLoginName  = "true";	// bool
	private String 	mLoginName 		= "";		// string
	private String 	mIsFullScreen	= "true";	// bool
	private int 	mScreenSizeIndex= 2;
	private String 	mUseSkinFrame	= "true";   // bool
	private int 	mTerrainWidth	= 2;
	private int 	mTerrainHeight	= 4;
	private int 	mGridWidth		= 48;
	private String mPackage = "";
	private String mWXToken = "";
	private int mLastloginAccoutType = 0;

	public String getLoginName(){
		return mLoginName;
	}
	
	/**
	 * Changes only memory; the new width reaches the file only through a later save().
	 */
	public void setGridWidth(int gridWidth)
	{
		mGridWidth = gridWidth;
	}
	
	public void setPackageName(String name) { mPackage = name; };

	/**
	 * 解析该xml文件
	 */

	public void parse() {
		FileInputStream inputStream = null;
		try{
			// Same relative path as in save(), so a file written by save() is the one parse()
			// reads next.
			String path = MainApplication.getInstance().getWritablePath()+"/Resource3D/Setting/GameStartSetting.xml";
		
			File file = new File(path);
			// A missing file is not an error: the method returns without changes and every field
			// keeps its current value.
			if(!file.exists()) return;
			
			inputStream = new FileInputStream(file);
		
			//获取PULL解析器对象
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			//获取XmlPullParser的实现
			factory.setNamespaceAware(true);
			XmlPullParser pullParser = factory.newPullParser();	
			//初始化xml文件和编码方式
			pullParser.setInput(inputStream, "UTF-8");
		
			
			//产生第一个事件
			int event = pullParser.getEventType();	
			while (event != XmlPullParser.END_DOCUMENT) 
			{
				if(event == XmlPullParser.START_TAG)
				{
					// Only elements named data are used. Root, global, class and group tags are
					// passed over, and the include and using entries in the global section fall
					// through every branch below because none of their names match.
					if(pullParser.getName().equals("data")) // 标签名字为data
					{
						// Looked up with no namespace. If a data element has no name attribute,
						// name is null and the equals call below throws a NullPointerException,
						// which neither catch clause handles.
						String name= pullParser.getAttributeValue(null, "name");
						String value 	= pullParser.getAttributeValue(null, "value");
						
						if (name.equals("m_ResourceType")) {
							// parseInt throws NumberFormatException for text such as "abc" or an
							// empty value. Neither catch clause handles it, so it leaves parse()
							// after the finally block has closed the stream.
							mResourceType = Integer.parseInt(value);
						}
						else if (name.equals("m_SaveLoginName")) {
							mSaveLoginName = value;
						}
						else if (name.equals("m_LoginName")) {
							mLoginName = value;
						}
						else if (name.equals("m_ScreenSizeIndex")) {
							mScreenSizeIndex = Integer.parseInt(value);
						}
						else if (name.equals("m_IsFullScreen")) {
							mIsFullScreen = value;
						}
						else if (name.equals("m_UseSkinFrame")) {
							mUseSkinFrame = value;
						}
						else if (name.equals("m_TerrainWidth")) {
							mTerrainWidth = Integer.parseInt(value);
						}
						else if (name.equals("m_TerrainHeight")) {
							mTerrainHeight = Integer.parseInt(value);
						}
						else if (name.equals("m_GridWidth")) {
							mGridWidth = Integer.parseInt(value);
						}
						else if(name.equals("m_Package"))
						{
							mPackage = value;
						}
						else if(name.equals("m_WXToken"))
						{
							mWXToken = value;
						}
						else if(name.equals("m_LastLoginAccoutType"))
						{
							mLastloginAccoutType = Integer.parseInt(value);
						}

					} 					
				}
				// Moves to the next parse event; the loop stops once the parser reports the end of
				// the document.
				event = pullParser.next();//进入下一个元素并触发相应事件
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit from the try block, including the early return for a missing
			// file.
			FileUtil.close(inputStream);
		}
	}
	
	public boolean save(){
		FileOutputStream outputStream = null;
		try {
			// Opening a FileOutputStream on this file truncates it, so each save replaces the
			// previous contents completely rather than merging with them.
			File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath()+"/Resource3D/Setting/GameStartSetting.xml");
			outputStream = new FileOutputStream(file);			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();//获取XmlPullParser的实现
			XmlSerializer xmlSerializer = factory.newSerializer();	//创建用于序列化 XML 的 XmlSerializer
			//设置XmlSerializer的输出结果,和文件编码
			xmlSerializer.setOutput(outputStream, "utf-8");
			
			// Writes the XML declaration with standalone set to true before the root element.
			xmlSerializer.startDocument("UTF8", true);
			xmlSerializer.startTag(null, "root");    // 开始根标签
			xmlSerializer.attribute("", "desc", "游戏初始化");
			xmlSerializer.attribute("", "ver", "1"); 
			
			// 写global段
			
			xmlSerializer.startTag(null, "global");
			
			// These global entries are fixed text and do not depend on any field.
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "include");
			xmlSerializer.attribute("", "name", "wtypes.h");
			xmlSerializer.attribute("", "desc", "");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "include");
			xmlSerializer.attribute("", "name", "ClassInfo.h");
			xmlSerializer.attribute("", "desc", "类自生成所需");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "includestd");
			xmlSerializer.attribute("", "name", "string");
			xmlSerializer.attribute("", "desc", "");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "using");
			xmlSerializer.attribute("", "name", "std::string");
			xmlSerializer.attribute("", "desc", "使用std中的名字string");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.endTag(null, "global");
			
			// 写class段
			
			xmlSerializer.startTag(null, "class");
			xmlSerializer.attribute("", "classfile", "GameStartSetting.h");
			xmlSerializer.attribute("", "name", "GameStartSetting");
			xmlSerializer.attribute("", "desc", "");
			
			xmlSerializer.startTag(null, "group");
			xmlSerializer.attribute("", "name", "StartSetting");
			xmlSerializer.attribute("", "desc", "");
			
			// 写data段
			
			xmlSerializer.startTag(null, "data");
			// Each setting is written with type, name, value and desc attributes. parse() reads
			// only name and value, so type and desc are descriptive and a rename here must also be
			// made in parse().
			xmlSerializer.attribute("", "type", "int");
			xmlSerializer.attribute("", "name", "m_ResourceType");
			// For example, mResourceType 3 becomes value="3", and parseInt turns it back into 3 on
			// the next parse().
			xmlSerializer.attribute("", "value", String.valueOf(mResourceType));
			xmlSerializer.attribute("", "desc", "读取方式");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "bool");
			xmlSerializer.attribute("", "name", "m_SaveLoginName");
			xmlSerializer.attribute("", "value", String.valueOf(mSaveLoginName));
			xmlSerializer.attribute("", "desc", "保存登录名");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "string");
			xmlSerializer.attribute("", "name", "m_LoginName");
			xmlSerializer.attribute("", "value", String.valueOf(mLoginName));
			xmlSerializer.attribute("", "desc", "保存登录名");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "int");
			xmlSerializer.attribute("", "name", "m_ScreenSizeIndex");
			xmlSerializer.attribute("", "value", "0");
			xmlSerializer.attribute("", "desc", "分辨率");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "bool");
			xmlSerializer.attribute("", "name", "m_IsFullScreen");
			xmlSerializer.attribute("", "value", "true");
			xmlSerializer.attribute("", "desc", "是否全屏");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "bool");
			xmlSerializer.attribute("", "name", "m_UseSkinFrame");
			xmlSerializer.attribute("", "value", "true");
			xmlSerializer.attribute("", "desc", "");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "int");
			xmlSerializer.attribute("", "name", "m_TerrainWidth");
			xmlSerializer.attribute("", "value", String.valueOf(mTerrainWidth));
			xmlSerializer.attribute("", "desc", "");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "int");
			xmlSerializer.attribute("", "name", "m_TerrainHeight");
			xmlSerializer.attribute("", "value", String.valueOf(mTerrainHeight));
			xmlSerializer.attribute("", "desc", "");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "int");
			xmlSerializer.attribute("", "name", "m_GridWidth");
			xmlSerializer.attribute("", "value", String.valueOf(mGridWidth));
			xmlSerializer.attribute("", "desc", "");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "string");
			xmlSerializer.attribute("", "name", "m_Package");
			// Written as is, without String.valueOf, unlike the int fields above.
			xmlSerializer.attribute("", "value", mPackage);
			xmlSerializer.attribute("", "desc", "");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "string");
			xmlSerializer.attribute("", "name", "m_WXToken");
			xmlSerializer.attribute("", "value", mWXToken);
			xmlSerializer.attribute("", "desc", "");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.startTag(null, "data");
			xmlSerializer.attribute("", "type", "int");
			xmlSerializer.attribute("", "name", "m_LastLoginAccoutType");
			xmlSerializer.attribute("", "value", String.valueOf(mLastloginAccoutType));
			xmlSerializer.attribute("", "desc", "");
			xmlSerializer.endTag(null, "data");
			
			xmlSerializer.endTag(null, "group");
			
			xmlSerializer.endTag(null, "class");
			
			xmlSerializer.endTag(null, "root");    // 根标签结束
			xmlSerializer.endDocument();
			
			// Flushing and closing inside the try means a failure while writing the final bytes is
			// caught and reported as false.
			outputStream.flush();
			outputStream.close();
			// True only when every step succeeded. Any exception is printed and execution falls
			// through to return false.
			return true;
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			// Also runs after the explicit close above, and covers exits where an exception
			// skipped it.
			FileUtil.close(outputStream);
		}
		return false;
	}

	@Override
	public String toString() {
		// Lists only the fields up to mGridWidth; mPackage, mWXToken and mLastloginAccoutType do
		// not appear in the text.
		return "GameStartSetting [mResourceType=" + mResourceType
				+ ", mSaveLoginName=" + mSaveLoginName + ", mLoginName="
				+ mLoginName + ", mIsFullScreen=" + mIsFullScreen
				+ ", mScreenSizeIndex=" + mScreenSizeIndex + ", mUseSkinFrame="
				+ mUseSkinFrame + ", mTerrainWidth=" + mTerrainWidth
				+ ", mTerrainHeight=" + mTerrainHeight + ", mGridWidth="
				+ mGridWidth + "]";
	}
	
	
	
}
