// Stand-in for the risk-monitor SDK's CallBack: receives the reports of one Type.
package com.misarel.everisk.core;

public interface CallBack {
    void onResult(Type type, Object obj);
}
