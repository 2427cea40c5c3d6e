/*
 * Holds a city id and park id set once in the constructor, with no accessors.
 */
package com.elmetia.pp.models;

public class FinderParkUpdate {
    int city_id;

    int park_id;

    public FinderParkUpdate(int city_id, int park_id) {
        this.city_id = city_id;
        this.park_id = park_id;
    }
}
