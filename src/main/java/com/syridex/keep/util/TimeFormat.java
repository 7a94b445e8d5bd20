/*
 * Static helpers that format a count of seconds as a countdown sentence and count whole days
 * between millisecond timestamps.
 */
package com.syridex.keep.util;

public class TimeFormat
{

    /**
     * Units in seconds, which formatRemaining uses to split its input.
     */
    public static final int SECOND = 1;
    public static final int MINUTE = 60;
    public static final int HOUR   = 60 * 60;
    public static final int DAY    = 60 * 60 * 24;

    /**
     * 返回剩余时间
     * @param time 剩余秒数
     */
    public static String formatRemaining(long time)
    {
        StringBuilder result = new StringBuilder();
        result.append("距离该任务的开启还有");

        // Example: 3725 gives hour 1 with 125 left, then minute 2 with 5 left, then second 5,
        // printed as 01, 02 and 05. Hours above 99 print all their digits.
        int hour  = (int) (time / HOUR);
        time = time - (long) HOUR * hour;
        int minute = (int) (time / MINUTE);
        time = time - MINUTE * minute;
        int second = (int) (time / SECOND);

        result.append(toTwoDigits(hour)).append("小时");
        result.append(toTwoDigits(minute)).append("分钟");
        result.append(toTwoDigits(second)).append("秒");

        result.append(",一会儿再来吧！");

        return result.toString();
    }

    private static String padTwoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * 两个时间相差的天数
     * @param endTime 日期1
     * @param startTime 日期2
     */
    public static int daysBetween(long endTime,long startTime) {
        // Both times are in milliseconds. The division truncates toward zero, so 1.5 days gives 1
        // and minus 1.5 days gives -1. The divisor, 86,400,000, fits in an int.
        long between = (endTime-startTime);

        return (int)(between/(1000*3600*24));
    }

    /**
     * 给定日期距离当前日期的天数
     * @param targetTime 日期，毫秒
     */
    public static int daysUntil(long targetTime)
    {
        // A target 36 hours ahead gives 1. Targets in the past give 0 or a negative count.
        long currentTime = System.currentTimeMillis();
        long between = (targetTime-currentTime);

        return (int)(between/(1000*3600*24));
    }

    /**
     * Used by formatRemaining; 7 becomes 07.
     */
    private static String toTwoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

}
