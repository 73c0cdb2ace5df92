/*
 * Copies the status and result entries from the payment SDK's map; a missing key leaves its getter
 * returning null.
 */
package com.zalvidor.shentu.sdk.ali;

import java.util.Map;

// PayTask.payV2 的返回: resultStatus(9000为成功)、result
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
