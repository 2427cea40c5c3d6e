/*
 * Holds one route step's instruction text in a public field that callers may read or overwrite
 * directly.
 */
package com.elmetia.pp.models;

import java.io.Serializable;

public class RouteStepDetail implements Serializable {

    private static final long	serialVersionUID	= 2342180337409493529L;
    public String			instructions;

    public RouteStepDetail(String instructions) {
        this.instructions = instructions;
    }
}
