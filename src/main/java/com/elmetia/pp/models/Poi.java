/*
 * Extends a park detail with a marker type and a search string, and makes the reported bid depend
 * on that marker type.
 */
package com.elmetia.pp.models;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class Poi extends ParkDetail implements Serializable {

    private static final long	serialVersionUID	= 273304930427350521L;
    private MarkerType		    mtype;
    private String			searchContent;

    /**
     * Public mutable flag, false unless a caller sets it.
     */
    public boolean isFromDataBase = false;

    public String getBasicBid() {
        return super.getBid();
    }

    @Override
    public String getBid() {
        // For PARK, FREE_PARKING and REAL_TIME markers the uuid is returned as the bid; any other
        // type, including a null mtype, returns the parent's bid, which getBasicBid returns in
        // every case.
        if (mtype == MarkerType.PARK || mtype == MarkerType.FREE_PARKING || mtype == MarkerType.REAL_TIME) {
            return super.getUuid();
        }

        return super.getBid();
    }

    /**
     * Builds a new LatLng on each call from the current latitude and longitude.
     */
    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());

    }

    public MarkerType getMarkerType() {
        return mtype;
    }

    public String getSearchContent() {
        return searchContent;
    }

    public void setMarkerType(MarkerType mtype) {
        this.mtype = mtype;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }
}
