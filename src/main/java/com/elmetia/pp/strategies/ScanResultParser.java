package com.elmetia.pp.strategies;

import android.app.Activity;

import java.util.Map;

import lib.text.util.StringUtils;

/**
 * 解析扫码得到的文本：车位/停车场码原样返回，链接则取其中的code、park_code或order_id参数。
 */
public class ScanResultParser {
    private Activity activity;

    public ScanResultParser(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the code the scan stands for, or null when the text is none of: a bare code of
     * letters, digits and '-' (at least five characters, e.g. "P1230042"), or a link carrying a
     * code, park_code or order_id parameter (e.g. "https://host/s?code=P1230042").
     */
    public String parse(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        text = text.trim();
        if (text.contains("://") || text.contains("?")) {
            Map<String, String> params = StringUtils.parseUrlParams(text);
            for (String key : new String[]{"code", "park_code", "order_id"}) {
                String value = params.get(key);
                if (!StringUtils.isBlank(value)) {
                    return value.trim();
                }
            }
            return null;
        }
        return text.matches("[A-Za-z0-9-]{5,}") ? text : null;
    }
}
