/*
 * Joins two or three text pieces into one SpannableStringBuilder, each styled by its own colour
 * and dimension resource. The three-piece form builds the first two through the two-piece form and
 * then appends the third. The private append does all the styling.
 */
package com.elmetia.pp.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 拼接多段文字，每段有自己的颜色和字号(颜色、尺寸资源id)。
 */
public class SpanUtils {

    public static SpannableStringBuilder buildStyledText(Context context, String first, int firstColor, int firstSize,
                                                         String second, int secondColor, int secondSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        append(context, builder, first, firstColor, firstSize);
        append(context, builder, second, secondColor, secondSize);
        return builder;
    }

    public static SpannableStringBuilder buildStyledText(Context context, String first, int firstColor, int firstSize,
                                                         String second, int secondColor, int secondSize,
                                                         String third, int thirdColor, int thirdSize) {
        SpannableStringBuilder builder = buildStyledText(context, first, firstColor, firstSize, second, secondColor, secondSize);
        append(context, builder, third, thirdColor, thirdSize);
        return builder;
    }

    private static void append(Context context, SpannableStringBuilder builder, String text, int colorRes, int sizeRes) {
        // A null or empty piece adds nothing, not even a zero-length span, and its resource ids
        // are never looked up.
        if (text == null || text.length() == 0) {
            return;
        }
        // Spans start at the old length so they cover only the new piece; for first "12" and
        // second "元" the spans are [0,2) and [2,3).
        int start = builder.length();
        builder.append(text);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later at the boundary from taking on this
        // piece's style.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // getDimensionPixelSize turns the dimension into whole pixels, which AbsoluteSizeSpan
        // reads as px.
        builder.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(sizeRes)), start,
                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
