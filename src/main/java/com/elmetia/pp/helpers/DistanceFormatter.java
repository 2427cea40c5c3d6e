package com.elmetia.pp.helpers;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import lib.text.util.StringUtils;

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
}
