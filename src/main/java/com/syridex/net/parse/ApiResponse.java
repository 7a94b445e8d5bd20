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

    public int code = CODE_FAIL;
    public String message;

    public String hash;
    public String detail;

    public static ApiResponse parse(String response) {
        ApiResponse s = new ApiResponse();
        try {
            JSONObject json = new JSONObject(response);
            s.message = json.optString("text");
            s.code = json.optInt("code");
            s.hash = json.optString("hash");
            s.detail = json.optString("detail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

}
