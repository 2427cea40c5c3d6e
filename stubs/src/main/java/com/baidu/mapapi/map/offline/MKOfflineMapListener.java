// Stand-in for the Baidu map SDK's offline map listener: (TYPE_DOWNLOAD_UPDATE, city id) on each download step.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
