package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import lib.text.util.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CountView extends TextView {
    float number;
    String format;

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String buildPattern(float number) {
        String s = String.valueOf(number);
        if (s.contains(".")) {
            // This counts the decimal places of the value; scientific notation such as 1.0E10 yields none.
            int length = s.contains("E") ? new BigDecimal(s).stripTrailingZeros().scale() : s.length() - (s.indexOf(".") + 1);
            if (length > 0) {
                String pattern = "0.";
                for (int i = 0; i < length; i++) {
                    pattern += "0";
                }
                return pattern;
            }
        }
        return "#";
    }

    public float getNumber() {
        return number;
    }

    /**
     * The pattern is fixed by the first number. For example, 2.5 gives "0.0", so later values
     * round to one decimal, and 0.5 shows as "0.5".
     */
    public void setNumber(float number) {
        this.number = number;
        if (StringUtils.isEmpty(format)) {
            format = buildPattern(number);
        }
        // Zero skips the pattern and always shows "0.0".
        if (number == 0) {
            setText("0.0");
        } else {
            String s = new DecimalFormat(format).format(number);
            setText(s + "");
        }
    }
}
