/*
 * Bridges game code to the Alipay SDK through static methods. init stores the game activity; pay
 * and auth then run the blocking SDK call on a new thread and post the result map to a shared
 * handler. The handler shows a toast and, for payments, reports to PlatformSDK.onPayResult. init
 * must run before pay or auth, because the SDK tasks and the toasts both use the stored activity.
 */
package com.zalvidor.shentu.sdk.ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.util.Tools;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class AliPayActivity extends FragmentActivity {

    /**
     * Shared by every static call and by the handler; it stays null until init runs.
     */
    private static AppActivity mActivity;

    /**
     * Message.what values that tell the handler whether msg.obj came from payV2 or authV2.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Tools.log("java pay  status = " + resultStatus + " info = " + resultInfo);
                    // Only the status "9000" counts as success; any other value, including null,
                    // takes the else branch and shows the status in the toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        PlatformSDK.onPayResult(1, "alipay success");
                    } else {
                        Toast.makeText(mActivity, "支付失败"+" = " + resultStatus, Toast.LENGTH_SHORT).show();
                        PlatformSDK.onPayResult(1, "alipay failure");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(mActivity, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(mActivity, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public static void init(Activity act)
    {
        // The cast throws ClassCastException if the activity is not an AppActivity.
        mActivity = (AppActivity)act;
    }

    public static void pay(String encodedOrderInfo)
    {
        Tools.log("java pay = " + encodedOrderInfo);
        try
        {
            // The order string arrives URL-encoded and is decoded as UTF-8 before it reaches the
            // SDK. If decoding throws, no thread starts and nothing is reported.
            final String orderInfo = URLDecoder.decode(encodedOrderInfo, "UTF-8");
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // Runs on the worker thread because payV2 blocks until the payment flow
                    // finishes; the result map is then sent to mHandler.
                    PayTask aliPay = new PayTask(mActivity);
                    Map<String, String> result = aliPay.payV2(orderInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
        catch(Exception e)
        {
        }
    }

    public static void auth(String authInfo)
    {
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                AuthTask authTask = new AuthTask(mActivity);
                // authInfo goes to the SDK as given, without URL-decoding.
                Map<String, String> result = authTask.authV2(authInfo, true);
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * create a 15-character trade number from the current time and a random number.
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        // For example, "0315142530" plus a nextInt of 123456789 gives "0315142530123456789", which
        // is cut to "031514253012345".
        key = key.substring(0, 15);
        return key;
    }
}
