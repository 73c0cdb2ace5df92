/*
 * Keeps, in one lazily created instance, the values for the latest release read from an XML file.
 * These are a version-file MD5, patch and full-resource directory URLs, a main MD5 directory, two
 * APK data digests and a flag for updating resources by package. parseXML fills them once from
 * data elements. Until it succeeds, the getters return empty strings or false.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// 记录最新发布的版本各配置文件对应的md5值信息
public class UpdateInfo
{
	private static UpdateInfo single; // 单例对象
	
	private String mMD5;    // 各版本全部文件的md5
	private String mPatchDirUrl; // 补丁包存放目录(非md5目录)
	private String mFullResUrl; // 资源包存放目录(非md5目录)
	private String mMainMd5Dir;
	private boolean mUpdateResByMpk;
	
	private boolean mIsParsedXml; // 解析xml标记
	
	private String mAPKFileData2Md5;
	private String mAPKFileData3Md5;
	private UpdateInfo()
	{
		mMD5 = "";
		mPatchDirUrl = "";
		mFullResUrl = "";
		mMainMd5Dir = "";
		mUpdateResByMpk = false;
		mIsParsedXml = false;
		
		mAPKFileData2Md5 = "";
		mAPKFileData3Md5 = "";
	}

	public static UpdateInfo getInstance()
	{
		if (single == null)
		{
			single = new UpdateInfo();
		}
		
		return single;
	}
	
	public String getMD5()
	{
		return mMD5;
	}
	
	public String getPatchDirUrl()
	{
		return mPatchDirUrl;
	}
	
	public String getFullResUrl()
	{
	    return mFullResUrl;
	}
	
	public String getMainMd5Dir() 
    {
        return mMainMd5Dir;
    }
    
	public boolean isUpdateResByMpk()
	{
        return mUpdateResByMpk;
    }
	
	public String getAPKFileData2MD5() 
	{
		return mAPKFileData2Md5;
	}
	
	public String getAPKFileData3MD5()
	{
		return mAPKFileData3Md5;
	};
	
	public void parseXML(String filePath) 
	{
		// Set only after the whole document parses with no exception, so after a failed read,
		// calling again reads the file again.
		if (mIsParsedXml)
		{
			return ;
		}
		
		InputStream is = null;
		try 
		{
			File file = new File(filePath);
			is = new FileInputStream(file);
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(is, "UTF-8");
			
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG :
					String tagName = xpp.getName();
					// Only data elements count. Each must carry a name attribute, and its value is
					// stored as read, so a missing value attribute leaves that field null.
					if (tagName.equals("data"))
					{
						String name = xpp.getAttributeValue(null, "name");
						String value = xpp.getAttributeValue(null, "value");
						
						if (name.equals("m_VerFileMd5"))
						{
							mMD5 = value;
						}
						else if (name.equals("m_strPatchDirUrl"))
						{
							mPatchDirUrl = value;
						}
						else if (name.equals("m_strFullResDir"))
						{
						    mFullResUrl = value;
						}
						else if (name.equals("m_strMainMD5Dir"))
                        {
						    mMainMd5Dir = value;
                        }
						else if (name.equals("m_APKFileData2MD5"))
						{
							mAPKFileData2Md5 = value;
						}
						else if (name.equals("m_APKFileData3MD5"))
						{
							mAPKFileData3Md5 = value;
						}
						else if (name.equals("m_bUpdateResByMPK"))
						{
						    // Only the exact lowercase string "true" sets the flag. Any other
						    // value leaves it as it was, and nothing in this class resets it to
						    // false.
						    if (value.equals("true"))
						    {
						    	mUpdateResByMpk = true;
						    }
                        }
					}
					
					break;
				}
				
				eventType = xpp.next();
			}
			
			mIsParsedXml = true;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		finally
		{
			FileUtil.close(is);
		}
	}
}
