package com.elbenix.tpsvg;

/**
 * One step of the drawn route: offset from the previous point, its length and the length of the
 * route up to its end.
 */
class SegmentInfo {
    double dx;
    double dy;
    double length;
    double cumulative;
}
