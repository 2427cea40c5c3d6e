/*
 * Scales a radius of 35 linearly by size over 825, so size 1650 gives radius 70.
 */
package com.elmetia.pp.views.particle;

public class ParticleScale {

    public float radius = 35;
    public int size;
    private int baseSize = 825;
    public ParticleScale(int size, int radius) {
        this.size = size;
        this.radius = 35 * ((float)size / baseSize);
    }
}
