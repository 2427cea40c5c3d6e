/*
 * Holds the axes of one chart, x labels as strings and y values as integers, stored as given with
 * no check that the two lists have the same length.
 */
package com.elmetia.pp.models;

import java.io.Serializable;
import java.util.List;

public class PredictionChart implements Serializable {

    private List<String>		x_list;

    private List<Integer>		y_list;

    public List<String> getX_list() {
        return x_list;
    }

    public List<Integer> getY_list() {
        return y_list;
    }

    public void setX_list(List<String> x_list) {
        this.x_list = x_list;
    }

    public void setY_list(List<Integer> y_list) {
        this.y_list = y_list;
    }
}
