/*
 * Turns epoch-millisecond timestamps into short relative labels or a month/day date, and second
 * counts into day, hour and minute durations. The relative methods measure age against
 * System.currentTimeMillis() at the moment of the call. The duration methods split seconds with
 * integer division, so any remainder below a minute is dropped.
 */
package com.elmetia.pp.util;

import lib.date.util.DateUtils;

/**
 * 约定时间格式化
 */

public class TimeFormat {

    // 显示相对时间：刚刚、几小时前，否则显示MM/dd
    public static String formatRelativeTime(long time) {
        long delta = System.currentTimeMillis() - time;
        // A time in the future is shown as a date; an age of 30 minutes gives the just-now label,
        // and 90 minutes, 5,400,000 ms, gives "1小时前".
        if (delta <= 0)
            return DateUtils.format(time, "MM/dd");
        if (delta < 3600 * 1000) {
            return "刚刚";
        }
        if (delta < 24 * 3600 * 1000) {

            return delta / (3600 * 1000) + "小时前";
        }

        return DateUtils.format(time, "MM/dd");
    }

    // 格式化日期与时间
    public static String formatRelativeDate(long time) {
        long delta = System.currentTimeMillis() - time;

        // Ages under an hour count whole minutes, so 59 seconds gives "0分钟前"; future times and
        // ages of a day or more fall to the MM月dd日 date.
        if (delta < 3600 * 1000 && delta >= 0) {

            return delta / (60 * 1000) + "分钟前";

        } else if (delta >= 3600 * 1000 && delta < 24 * 3600 * 1000) {

            return delta / (3600 * 1000) + "小时前";

        } else {
            return DateUtils.format(time, "MM月dd日");

        }
    }

    // 格式化时长（秒）为天、小时、分钟
    public static String formatDuration(long durationInSeconds) {
        StringBuffer sb = new StringBuffer();
        // For 93,780 s: 26 hours gives 1 day, the 7,380 s left in that day give 2 hours, and the
        // 180 s left in the hour give 3 minutes, producing "1天2小时3分钟".
        int days = (int) ((durationInSeconds / 3600L) / 24);
        if (days > 0) {
            sb.append(days).append("天");

        }

        int hours = (int) (((durationInSeconds % (60 * 60 * 24L))) / 3600);
        int minutes = (int) (((durationInSeconds % (60 * 60L))) / 60);

        // The hour part is written only when hours or minutes are non-zero, so exactly 86,400 s
        // gives "1天" followed by "0分钟".
        if (hours >= 0 || days > 0) {
            if (hours > 0 || minutes > 0) {
                sb.append(hours).append("小时");
            }
        }

        // Under 60 seconds with no days gives the less-than-a-minute label.
        if (days == 0 && hours == 0 && minutes == 0) {
            sb.append("不足1分钟");
        } else {
            sb.append(minutes).append("分钟");
        }

        return sb.toString();
    }

    // 格式化时长（秒）为天、两位小时、两位分钟
    public static String formatDurationClock(long durationInSeconds) {
        StringBuffer sb = new StringBuffer();
        int days = (int) ((durationInSeconds / 3600L) / 24);

        if (days > 0) {
            sb.append(days).append("天");
        }

        int hours = (int) (((durationInSeconds % (60 * 60 * 24L))) / 3600);
        int minutes = (int) (((durationInSeconds % (60 * 60L))) / 60);

        if (days == 0 && hours == 0 && minutes == 0) {
            sb.append("不足1分钟");
        } else {
            // Hours and minutes are padded to two digits: 3,900 s gives "01时05分".
            if (hours >= 10) {
                sb.append(hours).append("时");
            } else {
                sb.append("0" + hours).append("时");
            }
            if (minutes >= 10) {
                sb.append(minutes).append("分");
            } else {
                sb.append("0" + minutes).append("分");
            }
        }

        return sb.toString();
    }
}
