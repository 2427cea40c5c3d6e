/*
 * Marker categories for a map, from PARK to REAL_TIME.
 */
package com.elmetia.pp.models;

import java.io.Serializable;

public enum MarkerType implements Serializable {

    PARK,
    FREE_PARKING,
    CHARGE_POLE,
    GAS,
    SHOPPING,
    POI,
    ALL,
    REAL_TIME
}
