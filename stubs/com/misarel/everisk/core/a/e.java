// Stand-in for the risk-monitor SDK's exception handler type held by ExceptionController.
package com.misarel.everisk.core.a;

class e {
}
