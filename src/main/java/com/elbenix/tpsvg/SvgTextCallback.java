package com.elbenix.tpsvg;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Implement this callback if you want to custom render the SVG text
 */
public interface SvgTextCallback {

    /**
     * Draw text using fill paint.
     *
     * @param s the text to draw
     * @param count number of characters in the string to render.
     * @param m the matrix to transform the canvas with.
     * @param fill the fill paint to use to draw the string
     * @param stroke the stroke paint to use to draw the string
     * @param textStyle the current text style
     * @param x x position (before matrix transform) to start drawing the string from.
     * @param y y position (before matrix transform) to start drawing the string from.
     * @return true if it has been drawn, false otherwise
     */
    boolean drawText(String s, int count, Matrix m, Paint fill, Paint stroke, SvgDocument.TextStyle textStyle, float x, float y);

    /**
     * Return the bounds of a rendered string.
     *
     * @param s the text string
     * @param x x position (before matrix transform) to start drawing the string from.
     * @param y y position (before matrix transform) to start drawing the string from.
     * @param dest the rect to write the bounds into
     * @return true if bounds set, false otherwise
     */
    boolean getTextBounds(String s, Path m, float x, float y, RectF dest);

    /**
     * Draw text along a path.
     *
     * @param s the text to draw
     * @param count number of characters in the string to render.
     * @param m the matrix to transform the canvas with.
     * @param fill the fill paint to use to draw the string
     * @param stroke the stroke paint to use to draw the string
     * @param path the path to draw the string along
     * @return true if it has been drawn, false otherwise
     */
    boolean drawTextOnPath(String s, int count, Path path, Matrix m, Paint fill, Paint stroke);

    /**
     * Receives an x/y offset pair; unlike the drawing methods it returns nothing, so callers
     * cannot tell whether it was applied.
     */
    void setOffset(float x, float y);
}
