/*
 * Integer codes 1 through 9 for a plan's status; nothing here maps a code to its meaning, so
 * compare by constant.
 */
package com.syridex.keep.constant;

/**
 * 档案状态
 */
public class PlanStatusCodes {
    public static final int STATUS_ZETA = 1;
    public static final int STATUS_GAMMA = 2;
    public static final int STATUS_ALPHA = 3;
    public static final int STATUS_THETA = 4;
    public static final int STATUS_ETA = 5;
    public static final int STATUS_EPSILON = 6;
    public static final int STATUS_DELTA = 7;
    public static final int STATUS_BETA = 8;
    public static final int STATUS_IOTA = 9;
}
