// Stand-in for the Tencent navigation SDK's car route preferences.
package com.tencent.map.navi.car;

public class CarRouteSearchOptions {
    public boolean avoidHighway;

    public static CarRouteSearchOptions create() {
        return new CarRouteSearchOptions();
    }

    public CarRouteSearchOptions avoidHighway(boolean avoid) {
        avoidHighway = avoid;
        return this;
    }
}
