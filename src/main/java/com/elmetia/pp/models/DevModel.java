/*
 * Build modes, debug and release, as enum constants.
 */
package com.elmetia.pp.models;

public enum DevModel {

    DEBUG,
    RELEASE
}
