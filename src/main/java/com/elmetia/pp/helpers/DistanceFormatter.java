package com.elmetia.pp.helpers;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import lib.text.util.StringUtils;

import java.text.DecimalFormat;

public class DistanceFormatter {
    public static String formatDistance(LatLng point1, LatLng point2) {
        double meter = DistanceUtil.getDistance(point1, point2);
        // A distance of -1 yields an empty string.
        if(meter!=-1){
          // Below 999 the value is shown in whole metres, e.g. 532.4 gives "532m"; otherwise it is
          // shown in kilometres.
          if(meter<999){
              return StringUtils.formatDecimal(0,meter)+"m";
          }else{
              return StringUtils.formatDouble(meter/1000)+"km";
          }
        }else{
            return "";
        }
    }

    /** Metres as text: below 999 whole metres ("532m"), otherwise kilometres ("1.2km"). */
    public static String format(double meters) {
        return meters < 999 ? StringUtils.formatDecimal(0, meters) + "m" : StringUtils.formatDouble(meters / 1000) + "km";
    }

    public static String formatDistance(double meters) {
        return format(meters);
    }

    /** Straight-line distance between two points of a map. */
    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /** Search radius in metres for a map zoom level: 1 km at level 15, doubling per level out, within 500 m..50 km. */
    public static int rangeForZoom(int zoomLevel) {
        return (int) Math.max(500, Math.min(50000, 1000 * Math.pow(2, 15 - zoomLevel)));
    }

    public static String format(double value, String pattern) {
        return new DecimalFormat(pattern).format(value);
    }

    /** Money in cents as yuan with two decimals: 1250 gives "12.50". */
    public static String format(int cents) {
        return format(cents / 100.0, "0.00");
    }

    public static String formatPrice(int cents) {
        return format(cents);
    }

    public static String formatAmount(int cents) {
        return format(cents);
    }

    public static String formatMoney(int cents) {
        return format(cents);
    }

    /** A discount in tenths as the number of the Chinese "折" scale: 85 gives "8.5", 80 gives "8". */
    public static String formatDiscount(int value) {
        return format(value / 10.0, "0.#");
    }

    public static String formatDecimal(int value) {
        return formatDiscount(value);
    }
}
