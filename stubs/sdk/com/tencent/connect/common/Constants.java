// Stand-in for the Tencent QQ connect SDK's Constants (the request code the app checks).
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 11101;
}
