/*
 * An empty abstract base that Particle extends; it declares no members.
 */
package com.elmetia.pp.views.particle;

public abstract class ParticleBase {
}
