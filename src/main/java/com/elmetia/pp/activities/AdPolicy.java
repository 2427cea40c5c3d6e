/*
 * A pure check that takes a display policy number and the last display time and decides whether an
 * ad may be shown now.
 */
package com.elmetia.pp.activities;

import lib.date.util.DateUtils;

/**
 * 广告展示策略：ploy 1 每天最多一次，2 只展示一次，其他值每次启动都展示。
 * lastShowTime 是上次展示的时间（毫秒），0 表示从未展示。
 */
public class AdPolicy {

    public static boolean isAdShowable(int ploy, long lastShowTime) {
        // A last time of 0 or below allows the ad whatever ploy is.
        if (lastShowTime <= 0) {
            return true;
        }
        switch (ploy) {
            case 1:
                // Policy 1 compares both times formatted with DATE_FORMAT; equal strings return
                // false.
                return !DateUtils.format(lastShowTime, DateUtils.DATE_FORMAT)
                        .equals(DateUtils.format(DateUtils.currentTimeMillis(), DateUtils.DATE_FORMAT));
            case 2:
                return false;
            default:
                return true;
        }
    }
}
