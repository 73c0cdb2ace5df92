/*
 * Holds the process-wide risk-monitor state behind a lazily created singleton. init stores the
 * Activity and registers one MisarelCallBack for each of the four detection types. It then starts
 * the SDK with the app key, after giving the SDK a default guid. setGuid later replaces the SDK's
 * guid and fills the public guid field, which MisarelCallBack checks before forwarding anything.
 */
package com.zalvidor.shentu.sdk.misarel;

import android.app.Activity;

import com.misarel.everisk.core.RiskStubAPI;
import com.misarel.everisk.core.Type;
import com.zalvidor.shentu.util.Tools;

/**
 * 梆梆验证代理
 */
public class MisarelDelegate {
	public Activity activity;
	private static MisarelDelegate instance;
	/**
	 * Set at the end of init whether or not SDK initialisation succeeded, and left false when init
	 * gets a null Activity.
	 */
	private boolean initFlag = false;
	/**
	 * Stays 0 until setGuid receives a non-zero value. MisarelCallBack forwards nothing while this
	 * is 0.
	 */
	public long guid = 0;

	/**
	 * Given to the SDK at registration so it has a guid before setGuid supplies a real one; the
	 * public guid field stays 0 meanwhile.
	 */
	private static final long default_guid = 234241231231L;

	public static MisarelDelegate getInstance() {
		if (instance == null) {
			instance = new MisarelDelegate();
		}
		return instance;
	}

	public void init(Activity activity) {
		if (activity == null) {
			return;
		}

		this.activity = activity;
		registerService();
		initFlag = true;
	}

	/**
	 * 服务注册，使用默认guid。
	 */
	private void registerService() {
		if (activity == null) {
			return;
		}

		String publicKey = "YOUR_MISAREL_APP_KEY";
		
		// Set before the callbacks are registered and before initMisarelEverisk runs.
		RiskStubAPI.misarelSetGuid(default_guid);
		
		// 进程异常检测 
		RiskStubAPI.registerService(new MisarelCallBack(), Type.GAME_PLUGIN);
		// 模拟器环境或预期外进程检测 
		RiskStubAPI.registerService(new MisarelCallBack(), Type.EMULATOR);
		// so完整性监测 
		RiskStubAPI.registerService(new MisarelCallBack(), Type.MODIFY);
		// 加速器检测 
		RiskStubAPI.registerService(new MisarelCallBack(), Type.SPEED);
		
		
		// The outcome is only logged; callers cannot tell a failed initialisation from a
		// successful one.
		if (RiskStubAPI.initMisarelEverisk(activity.getApplicationContext(), publicKey)) {
			Tools.log("init misarel success");
		} else {
			Tools.log("init misarel failure");
		}
	}
	
	/**
	 * 设置GUID
	 */
	public void setGuid(long newguid) {
		Tools.log("misarel guid = " + newguid);
		// Zero is ignored, so after setGuid(42) a later setGuid(0) leaves both the field and the
		// SDK at 42.
		if (newguid != 0) {
			this.guid = newguid;
			RiskStubAPI.misarelSetGuid(newguid);
		}
	}

}
