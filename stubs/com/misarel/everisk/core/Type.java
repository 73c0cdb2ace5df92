// Stand-in for the risk-monitor SDK's Type: the kinds of report a callback is registered for.
package com.misarel.everisk.core;

public enum Type {
    GAME_PLUGIN, SPEED, MODIFY, EMULATOR
}
