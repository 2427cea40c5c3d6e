/*
 * A mutable pair of integer coordinates used as particle start and end points.
 */
package com.elmetia.pp.views.particle;

public class Point2 {

    public int x, y;
    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
