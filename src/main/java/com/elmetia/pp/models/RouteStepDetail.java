package com.elmetia.pp.models;

import java.io.Serializable;

public class RouteStepDetail implements Serializable {

    private static final long	serialVersionUID	= 2342180337409493529L;
    /**
     * A public field read directly; despite its name it is not a getter.
     */
    public String			getInstructions;

    public RouteStepDetail(String getInstructions) {
        this.getInstructions = getInstructions;
    }
}
