// Stand-in for the risk-monitor SDK's exception receiver that ExceptionController creates.
package com.misarel.everisk.core.a;

class c {
    c(ExceptionController controller, byte flag) {
    }
}
