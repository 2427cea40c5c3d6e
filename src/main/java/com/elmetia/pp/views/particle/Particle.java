/*
 * Moves in a straight line from start to end in 12 equal steps, starting at start. Each draw
 * paints the bitmap with its top-left corner at the current position and then advances one step,
 * so after twelve draws the position equals end and further draws carry it beyond.
 */
package com.elmetia.pp.views.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Particle extends ParticleBase {

    public float x, y;
    public float stepX, stepY;
    Point2 start, end;

    public Particle(Point2 start, Point2 end, ParticleScale scale) {
        this.start = start;
        this.end = end;
        init();
    }

    void init() {
        this.x = start.x;
        this.y = start.y;
        int max_step =12;
        // The integer difference is divided as a float, so fractional steps are kept; start 0 and
        // end 60 give 5 per step.
        stepX = (end.x - start.x) / (float)max_step;
        stepY =  (end.y - start.y)  / (float)max_step;
    }

    public void advance() {
        x += stepX;
        y += stepY;
    }

    public void draw(Canvas canvas, Bitmap bitmap, Paint paint) {
        canvas.drawBitmap(bitmap, x, y, paint);
        advance();
    }


}
