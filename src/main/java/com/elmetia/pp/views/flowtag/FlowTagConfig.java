/*
 * Reads the FlowTagView styleable attributes once, at construction, and keeps the vertical and
 * horizontal spacing in pixels for the view to copy. The TypedArray is recycled in the finally
 * block even if a read throws.
 */
package com.elmetia.pp.views.flowtag;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.elmetia.pp.R;

public class FlowTagConfig {
    private int verticalSpacing;
    private int horizontalSpacing;

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public FlowTagConfig(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowTagView);
        try {
            // Indices are positions in the FlowTagView styleable array; 5 and 10 are the pixel
            // defaults used when the attribute is absent.
            verticalSpacing = typedArray.getDimensionPixelSize(2, 5);
            horizontalSpacing = typedArray.getDimensionPixelSize(3, 10);
            typedArray.getInteger(0, 3);
            typedArray.getBoolean(1, false);
        }finally {
            typedArray.recycle();
        }
    }




}
