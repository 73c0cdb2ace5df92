package com.zalvidor.shentu.util;

import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.Config;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class PingUtil {
    /**
     * Times a TCP connection to the app's own server, the host:port of the configured client
     * version URL: sNetworkCanUse tells whether it connects, sNetworkDalay the milliseconds taken.
     */
    public static void ping() {
        try {
            URL url = new URL(Config.getInstance().getClientVersionURL());
            // A URL without a port uses its scheme's default, 80 for http and 443 for https.
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            long start = System.currentTimeMillis();
            Socket socket = new Socket();
            // This blocks for up to 3000 ms. On the main thread Android throws, which here reads
            // as no network.
            socket.connect(new InetSocketAddress(url.getHost(), port), 3000);
            GlobalStatus.sNetworkDalay = System.currentTimeMillis() - start;
            socket.close();
            GlobalStatus.sNetworkCanUse = true;
        } catch (Exception e) {
            // sNetworkDalay keeps its previous value when the connection fails.
            GlobalStatus.sNetworkCanUse = false;
        }
    }
}
