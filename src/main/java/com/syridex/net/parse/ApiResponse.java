/*
 * Parses the server's JSON envelope into its code, text message, hash and detail, keeping detail
 * as a raw string for a later Gson pass.
 */
package com.syridex.net.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    public static final int CODE_OK = 0;
    public static final int CODE_FAIL = 1;
    public static final int CODE_UNAUTHORIZED = 1000;
    public static final int CODE_FORBIDDEN_ACCOUNT = 1001;
    public static final int CODE_TOKEN_EXPIRED = 1002;
    public static final int CODE_REAUTH_REQUIRED = 2000;

    /**
     * Defaults to CODE_FAIL, so a body that is not valid JSON counts as a failure.
     */
    public int code = CODE_FAIL;
    public String message;

    public String hash;
    public String detail;

    public static ApiResponse parse(String response) {
        ApiResponse result = new ApiResponse();
        try {
            JSONObject json = new JSONObject(response);
            result.message = json.optString("text");
            // optInt returns 0 when code is missing, which equals CODE_OK; the string fields
            // become empty when their keys are absent.
            result.code = json.optInt("code");
            result.hash = json.optString("hash");
            result.detail = json.optString("detail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
