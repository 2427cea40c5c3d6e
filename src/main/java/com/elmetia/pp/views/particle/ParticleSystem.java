/*
 * Holds a bitmap, a scale and a list of particles. setParticles replaces the list with new
 * particles built from each input's start and end coordinates, so they restart at their start
 * points and use this system's scale.
 */
package com.elmetia.pp.views.particle;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ParticleSystem {

    public Bitmap bitmap;
    public List<Particle> particles = new ArrayList<>();
    public ParticleScale scale;

    public ParticleSystem(ParticleScale scale) {
        this.scale = scale;
        particles = new ArrayList<>();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setParticles(List<Particle> list) {
        particles.clear();
        for (Particle p : list) {
            particles.add(new Particle(new Point2(p.start.x, p.start.y), new Point2(p.end.x, p.end.y), scale));
        }
    }
}
