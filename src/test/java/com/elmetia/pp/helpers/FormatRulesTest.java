/*
 * Pins the texts produced for distances, money, discounts, durations and relative times, using
 * plain static calls and fixed inputs.
 */
package com.elmetia.pp.helpers;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.model.LatLng;
import com.elmetia.pp.util.TimeFormat;

import org.junit.Test;

/** Distance, money and time texts shown on the park, order and record screens. */
public class FormatRulesTest {

    @Test
    public void distanceBetweenPointsInMetresThenKilometres() {
        // From this point, 0.004 degrees of latitude north is about 445 m, printed in whole
        // metres; 0.02 degrees is about 2224 m, printed as 2.2km with one decimal.
        LatLng park = new LatLng(22.5400, 114.0600);
        assertEquals("0m", DistanceFormatter.formatDistance(park, park));
        assertEquals("445m", DistanceFormatter.formatDistance(park, new LatLng(22.5440, 114.0600)));
        assertEquals("2.2km", DistanceFormatter.formatDistance(park, new LatLng(22.5600, 114.0600)));
    }

    @Test
    public void moneyInCentsAndDiscountInTenths() {
        // Money arrives in cents and is printed with two decimals: 1250 gives 12.50 and 5 gives
        // 0.05.
        assertEquals("12.50", DistanceFormatter.format(1250));
        assertEquals("0.05", DistanceFormatter.format(5));
        // Discounts arrive in tenths: 85 gives 8.5, while 80 drops the zero and gives 8.
        assertEquals("8.5", DistanceFormatter.formatDiscount(85));
        assertEquals("8", DistanceFormatter.formatDiscount(80));
    }

    @Test
    public void durationsAndRelativeTimes() {
        // Inputs are in seconds: under 60 gives a fixed phrase; 3725 is 1 h 2 min 5 s, printed
        // with padded hours and minutes and the seconds dropped; 122700 adds a day count of 1
        // before 10 h 05 min.
        assertEquals("不足1分钟", TimeFormat.formatDurationClock(59));
        assertEquals("01时02分", TimeFormat.formatDurationClock(3725));
        assertEquals("1天10时05分", TimeFormat.formatDurationClock(86400 + 36300));
        assertEquals("2小时0分钟", TimeFormat.formatDuration(7200));
        long now = System.currentTimeMillis();
        // The extra 500 ms keeps the elapsed time just past the whole minute or hour, despite the
        // time that passes between reading now and making the call.
        assertEquals("5分钟前", TimeFormat.formatRelativeDate(now - 5 * 60 * 1000 - 500));
        assertEquals("3小时前", TimeFormat.formatRelativeDate(now - 3 * 3600 * 1000 - 500));
        assertEquals("刚刚", TimeFormat.formatRelativeTime(now - 1000));
    }
}
