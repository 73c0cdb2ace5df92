/*
 * Connects the app to the WeChat SDK and two payment plugins. Static methods start payment,
 * mini-program, share and login requests, and the broadcast receiver turns pay, auth and share
 * results into log lines or PlatformSDK callbacks. init must run first: it stores the AppActivity
 * and creates the shared IWXAPI and IpaynowPlugin, which the other methods use without checking
 * for null (pay is the one exception). The payment methods take a URL-encoded query string, decode
 * it, and split it on "&" and "=" into a key map. Each pay, share and sign-in method sets
 * GlobalStatus.isWXMiniProgram, and only miniProgramPay sets it to true.
 */
package com.zalvidor.shentu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.constants.WXAuthCode;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.util.Tools;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles broadcasts whose action is com.zalvidor.shentu.wechat.pay, .auth or .share, with the SDK
 * response carried in the intent extras; other actions are ignored.
 */
public class WechatDelegate extends BroadcastReceiver {

	private static String mRefreshToken;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信AppID

	/**
	 * Set by init and shared by every method below that posts to the UI thread or launches a
	 * plugin.
	 */
	private static AppActivity mActivity;
	private static IWXAPI wxApi;
	private static IpaynowPlugin paynowplugin;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		Tools.log("WechatDelegate onReceive action = " + action);
		// Pay results are only logged; an errCode outside the three cases falls through with no
		// log at all.
		if ("com.zalvidor.shentu.wechat.pay".equals(action)) {
			PayResp resp = new PayResp();
			resp.fromBundle(bundle);
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Tools.log("wechat pay success");
				break;
			case -1:
				Tools.log("wechat pay failure");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Tools.log("wechat pay cancel");
				break;
			}
		} else if ("com.zalvidor.shentu.wechat.auth".equals(action)) {
			Tools.log("WechatDelegate wechat_auth");
			// The auth response is rebuilt and forwarded only when MainApplication reports
			// getLoadSo() as true; otherwise it is dropped after a log line.
			if (MainApplication.getInstance().getLoadSo()) {
				Tools.log("already load so");
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.fromBundle(bundle);
				onAuthResponse(resp);
			} else {			
				Tools.log("not load so");
			}
		} else if ("com.zalvidor.shentu.wechat.share".equals(action)) {
			if (MainApplication.getInstance().getLoadSo()) {
				// getBoolean returns false when "wechat_share" is absent, so only an explicit true
				// reaches PlatformSDK.onWeChatShare.
				boolean result = bundle.getBoolean("wechat_share");
				if (result) {
					Tools.log("wechat share success");
					PlatformSDK.onWeChatShare(true);
				} else {
					Tools.log("wechat share false");
				}
			}
		}
	}

	public static void init(Activity activity) {
		// The cast means the caller must pass an AppActivity; any other Activity throws
		// ClassCastException.
		mActivity = (AppActivity) activity;
		// In multi mode the global app ID is replaced by the class constant before the API is
		// created; otherwise whatever GlobalStatus.WechatAPPID already holds is used.
		if (Config.getInstance().isMulti()) {
			GlobalStatus.WechatAPPID = APP_ID;
		}
		wxApi = WXAPIFactory.createWXAPI(mActivity, GlobalStatus.WechatAPPID, true);
		wxApi.registerApp(GlobalStatus.WechatAPPID);
		paynowplugin = IpaynowPlugin.getInstance().init(activity);

	}

	public static boolean isWXAppInstalled() {
		return wxApi.isWXAppInstalled();
	}

	/**
	 * For example, "appid%3Dwx1%26sign%3Dab" decodes to "appid=wx1&sign=ab" and becomes the map
	 * {appid=wx1, sign=ab}; any key that is missing leaves its PayReq field null.
	 */
	public static void pay(String data) {
		GlobalStatus.isWXMiniProgram = false;
		if (data == null || data.equals("")) {
			return;
		}
		String postData = "";
		try {
			postData = java.net.URLDecoder.decode(data, "UTF-8");
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
			return;
		}

		if (postData == null || postData.equals("")) {
			return;
		}
		PayReq request = new PayReq();
		Map<String, String> map = new HashMap<String, String>();
		String[] strArray = postData.split("&");
		for (String pt : strArray) {
			// The pair is split at the first "=", so "sign=a=b" gives the value "a=b"; every pair
			// must contain "=" for substring to succeed.
			int i = pt.indexOf("=");
			String key = pt.substring(0, i);
			String value = pt.substring(i + 1, pt.length());
			Tools.log("key = " + key + " value = " + value);
			// A key that appears again overwrites the earlier value.
			map.put(key, value);
		}
		request.appId = map.get("appid");
		request.partnerId = map.get("partnerid");
		request.packageValue = map.get("package");
		request.timeStamp = map.get("timestamp");
		request.prepayId = map.get("prepayid");
		request.nonceStr = map.get("noncestr");
		request.sign = map.get("sign");
		// If init has not run, the request is quietly not sent.
		if (wxApi != null) {
			// Registering the appid from the order data means the payment goes under that ID, not
			// the one registered in init.
			wxApi.registerApp(request.appId);
			wxApi.sendReq(request);
		}

	}

	/**
	 * Returns "" when decoding throws, so callers can test against "" instead of null.
	 */
	private static String urlDecodeString(String source) {
		String decodeUrl = "";
		try {
			decodeUrl = URLDecoder.decode(source, "UTF-8");
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}

		if (decodeUrl == null) {
			return "";
		}

		return decodeUrl;
	}

	/**
	 * Builds a separate IWXAPI for the order's own appid instead of using the shared one, then
	 * opens the release build of the mini program at its pay page.
	 */
	public static void miniProgramPay(String orderInfo) {
		String decodedOrderInfo = urlDecodeString(orderInfo);
		if (decodedOrderInfo.equals("")) {
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		String[] strArray = decodedOrderInfo.split("&");
		for (String pt : strArray) {
			int i = pt.indexOf("=");
			String key = pt.substring(0, i);
			String value = pt.substring(i + 1, pt.length());
			map.put(key, value);
		}

		String appId = map.get("appid");
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, appId);
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = map.get("mini_programid");
		// With orderid=42 and rechargeamount=6 the path becomes
		// "pages/pay/index?orderid=42&rechargeamount=6"; a missing key is inserted as the text
		// "null".
		req.path = "pages/pay/index?orderid=" + map.get("orderid") + "&rechargeamount=" + map.get("rechargeamount");
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
		// The flag is set before sending, so it is already true by the time the mini program
		// returns.
		GlobalStatus.isWXMiniProgram = true;
		api.sendReq(req);
	}

	/**
	 * The flag is cleared at once on the calling thread, while decoding and the plugin call run
	 * later on the UI thread through mActivity.
	 */
	public static void wftPay(String orderInfo) {
		GlobalStatus.isWXMiniProgram = false;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (orderInfo == null || orderInfo.equals("")) {
					return;
				}

				String decodedOrderInfo = "";
				try {
					decodedOrderInfo = URLDecoder.decode(orderInfo, "UTF-8");
				} catch (Exception e) {
					Tools.printExceptionInfo(e);
					return;
				}

				if (decodedOrderInfo == null || decodedOrderInfo.equals("")) {
					return;
				}

				Tools.log("orderinfo = " + decodedOrderInfo);
				Map<String, String> map = new HashMap<String, String>();
				String[] strArray = decodedOrderInfo.split("&");
				for (String pt : strArray) {
					int i = pt.indexOf("=");
					// A pair such as "=x" (i is 0) or one with no "=" (i is -1) cancels the whole
					// order; "a=" is still accepted, with an empty value.
					if (i <= 0 || i >= pt.length()) {
						Tools.log("orderinfo error  i <= 0");
						return;
					}

					String key = pt.substring(0, i);
					String value = pt.substring(i + 1, pt.length());
					Tools.log("key = " + key + " value = " + value);
					map.put(key, value);
				}

				// Only token_id is used, sent as the H5 WAP trade type; without it nothing
				// happens.
				if (map.get("token_id") != null) {
					RequestMsg msg = new RequestMsg();
					msg.setTokenId(map.get("token_id"));
					msg.setTradeType(com.swiftfintech.pay.MainApplication.PAY_WX_WAP);
					PayPlugin.unifiedH5Pay(mActivity, msg);
				}
			}
		});
	}

	public static void wftMiniProgramPay(String orderInfo) {
		GlobalStatus.isWXMiniProgram = false;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (orderInfo == null || orderInfo.equals("")) {
					return;
				}
				String decodedOrderInfo = "";
				try {
					decodedOrderInfo = URLDecoder.decode(orderInfo, "UTF-8");
				} catch (Exception e) {
					Tools.printExceptionInfo(e);
					return;
				}

				if (decodedOrderInfo == null || decodedOrderInfo.equals("")) {
					return;
				}

				Tools.log("orderinfo = " + decodedOrderInfo);
				Map<String, String> map = new HashMap<String, String>();
				String[] strArray = decodedOrderInfo.split("&");
				for (String pt : strArray) {
					int i = pt.indexOf("=");
					if (i <= 0 || i >= pt.length()) {
						Tools.log("orderinfo error  i <= 0");
						return;
					}
					String key = pt.substring(0, i);
					String value = pt.substring(i + 1, pt.length());
					map.put(key, value);
					Tools.log("key = " + key + " value = " + value);
				}

				String tokenid = map.get("token_id");
				String appid = map.get("appid");
				String miniprogramid = map.get("mini_programid");

				// All three keys must be present, or no payment starts.
				if (tokenid != null && appid != null && miniprogramid != null) {
					RequestMsg msg = new RequestMsg();
					msg.setTokenId(tokenid);
					msg.setAppId(appid); // 微信开放平台审核通过的应用APPID
					msg.setMiniProgramId(miniprogramid); // 微信小程序原始id
					msg.setMiniProgramType(0); // 小程序版本（0：正式版；1：测试版；2：体验版）
					msg.setTradeType(com.swiftfintech.pay.MainApplication.PAY_MINI_PROGRAM);
					Tools.log("miniProgram start pay");
					PayPlugin.unifiedH5Pay(mActivity, msg);
				}
			}
		});
	}

	public static void nowWapPay(String orderInfo) {
		GlobalStatus.isWXMiniProgram = false;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (orderInfo == null || orderInfo.equals("")) {
					return;
				}

				String decodedOrderInfo = "";
				try {
					decodedOrderInfo = URLDecoder.decode(orderInfo, "UTF-8");
				} catch (Exception e) {
					Tools.printExceptionInfo(e);
					return;
				}
				if (decodedOrderInfo == null || decodedOrderInfo.equals("")) {
					return;
				}

				Tools.log("orderinfo = " + decodedOrderInfo);
				// The result receiver is set again before each payment; the decoded string is
				// passed whole, without being split into keys.
				paynowplugin.setCallResultReceiver(mActivity);
				paynowplugin.pay(decodedOrderInfo);
			}
		});
	}

	/**
	 * Scene 1 sends to a chat and scene 2 to the timeline; any other value leaves req.scene at the
	 * SDK default. Nothing is sent while the app ID is null or empty.
	 */
	public static void shareText(int scene, String text) {
		GlobalStatus.isWXMiniProgram = false;
		if (GlobalStatus.WechatAPPID != null && !GlobalStatus.WechatAPPID.isEmpty()) {
			// 初始化一个WXTextObject对象
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;

			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction ID is the shared text followed by the current milliseconds.
			req.transaction = buildTransaction(text);
			req.message = msg;
			if (scene == 1) {
				req.scene = SendMessageToWX.Req.WXSceneSession; // WXSceneSession 聊天界面
			} else if (scene == 2) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline; // WXSceneTimeline朋友圈
			}
			// 调用api接口，发送数据到微信
			wxApi.sendReq(req);
		}

	}

	public static void shareCapture(int scene, String path) {
		GlobalStatus.isWXMiniProgram = false;
		if (GlobalStatus.WechatAPPID != null && !GlobalStatus.WechatAPPID.isEmpty()) {
			Tools.log("path = " + path);
			// The file is decoded at half width and half height in RGB_565 to keep the image
			// small.
			Bitmap afterCompressBmp = getRGB565Bitmap(path);
			Tools.log("after compress = " + String.valueOf(afterCompressBmp.getByteCount() / 1024) + "K");
			WXImageObject imageObj = new WXImageObject(afterCompressBmp);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObj;

			// The thumbnail must be scaled before the source bitmap is recycled on the next line.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(afterCompressBmp, THUMB_SIZE, THUMB_SIZE, true);
			afterCompressBmp.recycle();
			// Passing true recycles the thumbnail once its JPEG bytes are taken.
			msg.thumbData = bmpToByteArray(thumbBmp, true);
			Tools.log("thumbBmp data = " + String.valueOf(msg.thumbData.length / 1024) + "K");
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			if (scene == 1) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (scene == 2) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}

			// sendReq reports only whether the request was handed to WeChat, and the result is
			// only logged.
			if (wxApi.sendReq(req)) {
				Tools.log("share capture success");
			} else {
				Tools.log("share capture false");
			}
		}

	}

	public static void shareWebpage(int scene, String webpageUrl, String title, String description) {
		GlobalStatus.isWXMiniProgram = false;
		if (GlobalStatus.WechatAPPID != null && !GlobalStatus.WechatAPPID.isEmpty()) {
			// 初始化WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webpageUrl;

			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if (scene == 1) {
				req.scene = SendMessageToWX.Req.WXSceneSession; // WXSceneSession
																// 聊天界面
			} else if (scene == 2) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline; // WXSceneTimeline朋友圈
			}
			// 调用api接口，发送数据到微信
			wxApi.sendReq(req);
		}
	}

	/**
	 * Edge length in pixels of the square share thumbnail.
	 */
	private static final int THUMB_SIZE = 100;
	public static final int IMAGE_SIZE = 32768;

	/**
	 * Compresses to JPEG at quality 100. With needRecycle true the bitmap is recycled after
	 * compressing, so the caller must not use it again.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();

		try {
			output.close();
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}

		return result;
	}

	/**
	 * A 1080x1920 file decodes to 540x960 at 2 bytes per pixel, which is 1,036,800 bytes;
	 * shareCapture logs this as 1012K.
	 */
	public static Bitmap getRGB565Bitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = false;
		// 默认像素压缩比例，压缩为原图的1/2
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 2;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A null type gives just the milliseconds, and "img" gives "img" followed by the milliseconds,
	 * so repeated shares get different IDs.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * An empty app ID is reported as NO_APPID right away, while null passes this check. A
	 * successful request is answered later through the auth broadcast and onAuthResponse.
	 */
	public static void signIn() {
		GlobalStatus.isWXMiniProgram = false;
		if ("".equals(GlobalStatus.WechatAPPID)) {
			PlatformSDK.onWechatAuthResult(WXAuthCode.NO_APPID.value(), "");
			return;
		}

		final SendAuth.Req req = new SendAuth.Req();
		// The state value is fixed; onAuthResponse does not compare it.
		req.state = "shentu";
		req.scope = "snsapi_base,snsapi_userinfo";
		wxApi.sendReq(req);
	}

	/**
	 * User cancel maps to CANCEL and any other non-OK errCode maps to FAILURE, both with an empty
	 * code; only ERR_OK passes resp.code to PlatformSDK.
	 */
	public static void onAuthResponse(SendAuth.Resp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			PlatformSDK.onWechatAuthResult(WXAuthCode.CANCEL.value(), "");
		} else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			PlatformSDK.onWechatAuthResult(WXAuthCode.FAILURE.value(), "");
		} else {
			PlatformSDK.onWechatAuthResult(WXAuthCode.SUCCESS.value(), resp.code);
		}
	}

}
