/*
 * Keeps only the resultStatus entry of the raw payment result map; a null map or a missing key
 * leaves the status null.
 */
package com.elmetia.pp.models;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class AlipayPayResult {
    private String resultStatus;// 结果码，9000 为成功

    public AlipayPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
