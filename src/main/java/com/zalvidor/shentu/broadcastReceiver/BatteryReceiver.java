/*
 * Forwards battery broadcasts to PlatformSDK. The level is pushed only when it differs from the
 * last level this receiver saw. The charging flag is pushed on every broadcast, and is true for
 * both the charging and the full status.
 */
package com.zalvidor.shentu.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zalvidor.shentu.PlatformSDK;

public class BatteryReceiver extends BroadcastReceiver {
    /**
     * Starts at 0, so a first broadcast that reports level 0 is not forwarded.
     */
    private int lastBattery = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        int battery = intent.getExtras().getInt("level");

        if (lastBattery != battery) {
            lastBattery = battery;
            PlatformSDK.setBatteryLevel(battery);
        }

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            PlatformSDK.setBatteryIsCharging(true);
        } else {
            PlatformSDK.setBatteryIsCharging(false);
        }
    }
}
