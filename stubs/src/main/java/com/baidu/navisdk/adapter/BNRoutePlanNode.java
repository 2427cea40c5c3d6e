// Stand-in for the Baidu navigation SDK's route node (a point with its name and coordinate type).
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {
    public final double longitude;
    public final double latitude;
    public final String name;
    public final String description;
    public final int coType;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description, int coType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
        this.coType = coType;
    }
}
