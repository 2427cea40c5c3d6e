// Stand-in for the Baidu map SDK's offline download record: a city's download state and progress.
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {
    /**
     * Only four of the SDK's download status codes are defined here; the SDK defines more, such as
     * error states.
     */
    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    public int ratio;
    public int status;
    public boolean update;
    public LatLng geoPt;

    MKOLUpdateElement(int cityID, String cityName, LatLng geoPt) {
        this.cityID = cityID;
        this.cityName = cityName;
        this.geoPt = geoPt;
    }

    MKOLUpdateElement copy() {
        MKOLUpdateElement c = new MKOLUpdateElement(cityID, cityName, geoPt);
        c.ratio = ratio;
        c.status = status;
        c.update = update;
        return c;
    }
}
