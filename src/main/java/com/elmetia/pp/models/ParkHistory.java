/*
 * Empty class with no fields or methods.
 */
package com.elmetia.pp.models;

public class ParkHistory {
}
