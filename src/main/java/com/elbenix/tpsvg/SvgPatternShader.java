package com.elbenix.tpsvg;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;

public class SvgPatternShader extends BitmapShader {

    /**
     * @param offsetX The x-coordinate of this pattern's bounding box before transformation.
     * @param offsetY The y-coordinate of this pattern's bounding box before transformation.
     */
    public SvgPatternShader(SvgDocument svg, String id, float offsetX, float offsetY, float width,
                            float height) {
        // REPEAT on both axes tiles the single rendered bitmap across the whole filled area.
        super(createTileBitmap(svg, id, offsetX, offsetY, width, height), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    private static Bitmap createTileBitmap(SvgDocument svg, String id, float offsetX, float offsetY, float width,
                                           float height) {
        // Width and height are truncated to int, so 10.9 gives a 10-pixel tile;
        // Bitmap.createBitmap throws if either becomes zero or negative.
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        // Moves the bounding box origin to the bitmap's top-left corner so the element lands
        // inside the tile.
        canvas.translate(-offsetX, -offsetY);
        svg.drawElement(canvas, id, 0, 0, 0, null, true);
        canvas.restore();
        return bitmap;
    }


}
