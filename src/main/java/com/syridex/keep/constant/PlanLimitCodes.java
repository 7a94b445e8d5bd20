package com.syridex.keep.constant;

/**
 * 档案限制类型
 */
public class PlanLimitCodes {
    // 无限制
    public static final int
            LIMIT_NONE = 0;
    // 全局限制
    public static final int LIMIT_GLOBAL = 1;
    // 分节点限制
    public static final int LIMIT_NODE = 2;
}
