/*
 * Row model for an offline map list: type picks the kind of row, and the row carries a Baidu
 * offline update element, a city search record, a tag name, an index and two selection flags.
 */
package com.elmetia.pp.models;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;

public class OffLineRecord {
    public static final int TYPE_TAG = 100;
    public static final int TYPE_CITY = 101;
    public static final int TYPE_PRVI = 102;
    public static final int TYPE_DOWNLOAD_COMPLETE = 103;
    public static final int TYPE_DOWNLOAD = 104;

    public int type = TYPE_CITY;
    public MKOLUpdateElement update;
    public MKOLSearchRecord city;
    public String tagName;
    public int index;
    public boolean isSelected = false;
    public boolean manageSelected = false;

    public OffLineRecord(int type) {
        this.type = type;
    }

    /**
     * The no-argument form keeps the TYPE_CITY default.
     */
    public OffLineRecord() {
    }
}
