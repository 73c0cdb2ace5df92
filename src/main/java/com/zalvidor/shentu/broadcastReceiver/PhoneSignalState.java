/*
 * Logs signal details whenever the phone's signal strengths change: the raw SignalStrength text,
 * the twelfth space-separated field of that text, the GSM reading converted to dBm, and the CDMA
 * dBm value. Nothing is stored or returned.
 */
package com.zalvidor.shentu.broadcastReceiver;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.zalvidor.shentu.util.Tools;

public class PhoneSignalState extends PhoneStateListener {
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        int asu = signalStrength.getGsmSignalStrength();
        int dBm = asu * 2 - 113;
        String str = signalStrength.toString();
        Tools.log(str);
        // Splits the SignalStrength text on single spaces; field 11 is logged when there is one.
        String params[] = str.split(" ");
        Tools.log("params = " + (params.length > 11 ? params[11] : ""));
        asu = signalStrength.getGsmSignalStrength();
        // Converts asu to dBm as 2 * asu - 113; for example, asu 20 gives 40 - 113 = -73 dBm.
        dBm = asu * 2 - 113;
        Tools.log("GSM 信号强度asu :" + asu + "   dBm :" + dBm);
        asu = signalStrength.getCdmaDbm();

        Tools.log("cdma dbm = " + asu);
    }

}
