/*
 * Splits the auth SDK's result map into status, result code and auth code, leaving a code null
 * when its key is absent.
 */
package com.zalvidor.shentu.sdk.ali;

import java.util.Map;

/**
 * AuthTask.authV2 的返回: resultStatus, and result as k="v" pairs joined by "&" from which
 * result_code and auth_code are read; removeBrackets strips the quotes around the values.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        for (String pair : result.split("&")) {
            // Pieces without "=" are skipped rather than failing the whole parse.
            int index = pair.indexOf('=');
            if (index < 0) {
                continue;
            }
            String key = pair.substring(0, index);
            // Splitting at the first "=" keeps any later "=" inside the value.
            String value = pair.substring(index + 1);
            // Example: result_code="200" yields 200 when removeBrackets is set and "200" with its
            // quotes otherwise; a lone quote, under two characters, is kept.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
