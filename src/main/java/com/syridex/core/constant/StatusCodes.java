/*
 * Integer result codes: zero for success, negative values for failure and cancellation.
 */
package com.syridex.core.constant;

/**
 * 通用状态码
 */
public class StatusCodes
{
    public final static int STATUS_OK = 0; // 成功
    public final static int STATUS_ERROR = -1; // 失败
    public final static int STATUS_CANCELLED = -2; // 取消
}
