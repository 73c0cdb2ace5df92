/*
 * Receives risk-detection results from RiskStubAPI and forwards them to
 * PlatformSDK.onBancleHeartBeat. The four registered result types each take the same path: the
 * JSON object's "msg" field is Base64-decoded, and the byte array is passed with its length and
 * with the integer "time" field as the seed. Nothing is forwarded while MisarelDelegate's guid is
 * still 0, so results that arrive before setGuid are only logged. EMULATOR also sets
 * PlatformSDK.emulator, whether or not it forwards. A static helper turns byte arrays into
 * lowercase hex.
 */
package com.zalvidor.shentu.sdk.misarel;

import android.util.Base64;

import com.misarel.everisk.core.CallBack;
import com.misarel.everisk.core.Type;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 梆梆验证回调
 */
public class MisarelCallBack implements CallBack {

	@Override
	public void onResult(Type type, Object obj) {
		// The formatted time is used only in the log line below.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String cTime= sdf.format(calendar.getTime());
		
		Tools.log("MisarelCallBack type = " + type + " time = " + cTime);
		
		// The cast assumes the SDK passes a JSONObject; any other type throws ClassCastException
		// here, before the switch.
		JSONObject data = (JSONObject) obj;
		switch (type) {
			case GAME_PLUGIN:
				try {
					if (MisarelDelegate.getInstance().guid != 0) {
						// A missing "msg" throws JSONException, which the catch below logs, so
						// that result is dropped without reaching PlatformSDK.
						String msg = data.getString("msg");
						// Decoded length is about three quarters of the text length: a
						// 12-character string with no padding gives 9 bytes, logged as msg size
						// 12, buf size 9.
						byte[] msgs = Base64.decode(msg, Base64.DEFAULT);
						
						// optInt returns 0 when "time" is absent or not numeric, so the seed is
						// never missing.
						int seed = data.optInt("time");
						Tools.log("GAME_PLUGIN seed = " + seed + " msg size = " + msg.length() + " buf size =" + msgs.length);
						PlatformSDK.onBancleHeartBeat(seed, msgs.length, msgs);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case SPEED:
				try {
					if (MisarelDelegate.getInstance().guid != 0) {
						String msg = data.getString("msg");
						byte[] msgs = Base64.decode(msg, Base64.DEFAULT);
						
						int seed = data.optInt("time");
						Tools.log("SPEED seed = " + seed + " msg size = " + msg.length() + " buf size =" + msgs.length);
						PlatformSDK.onBancleHeartBeat(seed, msgs.length, msgs);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MODIFY:
				try {
					if (MisarelDelegate.getInstance().guid != 0) {
						String msg = data.getString("msg");
						byte[] msgs = Base64.decode(msg, Base64.DEFAULT);
						
						int seed = data.optInt("time");
						Tools.log("MODIFY seed = " + seed + " msg size = " + msg.length() + " buf size =" + msgs.length);
						PlatformSDK.onBancleHeartBeat(seed, msgs.length, msgs);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case EMULATOR:
				// Set before the guid check, so the flag is raised even when the report itself is
				// not forwarded.
				PlatformSDK.emulator = true;
				try {
					if (MisarelDelegate.getInstance().guid != 0) {
						String msg = data.getString("msg");
						byte[] msgs = Base64.decode(msg, Base64.DEFAULT);
						
						int seed = data.optInt("time");
						Tools.log("EMULATOR seed = " + seed + " msg size = " + msg.length() + " buf size =" + msgs.length);
						PlatformSDK.onBancleHeartBeat(seed, msgs.length, msgs);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

    /**
     * 字节数组转换成16进制字符
     */
    public static String bytesToHexString(byte[] bytes){
        // Masking with 0xFF maps negative bytes to 0..255, and single digits get a leading 0, so
        // {0x0A, -1} gives "0a" + "ff" = "0aff". Null or empty input returns null, not "".
        String result = "";
        String hex = "";
        if(bytes != null && bytes.length > 0){
            for(int i = 0; i < bytes.length; i++){
                hex = Integer.toHexString(bytes[i] & 0xFF);
                if(hex.length() < 2){
                    result += 0;
                }
                result += hex;
            }
            return result;
        }
        else{
            return null;
        }
    }
}
