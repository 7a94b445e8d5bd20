// Stand-in for Umeng share's UMSSOHandler (base type of the platform handlers).
package com.umeng.socialize.handler;

public abstract class UMSSOHandler {
}
