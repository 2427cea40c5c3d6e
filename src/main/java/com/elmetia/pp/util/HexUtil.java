/*
 * Converts an opacity fraction into the two-digit uppercase hex alpha used at the front of colour
 * strings.
 */
package com.elmetia.pp.util;

public class HexUtil {
    /**
     * 计算出透明度对应的十六进制值.
     *
     * @param alpha 透明度百分比，注意是小数形式
     * @return 十六进制值.
     */
    public static String alphaToHex(double alpha) {
        //返回百分比的整数值. eg.: 0.95 == 95
        double alphaNumber = Math.round(alpha * 100);
        alphaNumber = alphaNumber / 100;
        //RGB值的范围是0-255，透明度的范围是0-1
        int alphaInt = (int) Math.round(alphaNumber * 255);
        //十六进制不足位补0
        String alphaHex = Integer.toHexString(alphaInt).toUpperCase();
        // For alpha 0.02, 0.02 * 255 = 5.1 rounds to 5, giving "5", padded here to "05"; 0.5 gives
        // 128, "80".
        if (alphaHex.length() == 1) {
            alphaHex = "0" + alphaHex;
        }
        System.out.println();
        return alphaHex;
    }
}
