/*
 * Holds the result of a route search through a parking structure: paths for the first layer, the
 * second layer and the lift, the SVG documents rendered for them, the map file names, and several
 * locations kept as JSON text. Location setters take JSON strings, and the matching getters parse
 * them with JsonUtil on every call, returning null when the text is empty. fastjson's
 * JSONField(serialize = false) keeps every SvgDocument out of the serialized form, so a JSON copy
 * carries only the strings, flags and paths.
 */
package com.elmetia.pp.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.svg.pathfinder.Location;
import com.elbenix.tpsvg.SvgDocument;

import lib.text.util.StringUtils;

import java.util.List;

public class LineInfo {

    /**
     * Result SVG file names, one for each search kind: finding the lift or finding the car on
     * either layer, by QR code or by parking number.
     */
    @JSONField(serialize = false)
    public static final String RESULT_FOR_FIND_LIFT_BY_QRCPDE = "resultForFindLiftByQrCode.svg";
    @JSONField(serialize = false)
    public static final String RESULT_FOR_FIND_LIFT_BY_PARKING_NO = "resultForFindLiftByParkingNo.svg";
    @JSONField(serialize = false)
    public static final String RESULT_FOR_FIND_CAR_FIRST_LAYER_BY_QRCODE = "resultForFindCarFirstLayerByQrCode.svg";
    @JSONField(serialize = false)
    public static final String RESULT_FOR_FIND_CAR_SECOND_LAYER_BY_QRCODE = "resultForFindCarSecondLayerByQrCode.svg";
    @JSONField(serialize = false)
    public static final String RESULT_FOR_FIND_CAR_FIRST_LAYER_BY_PARKING_NO = "resultForFindCarFirstLayerByParkingNo.svg";
    @JSONField(serialize = false)
    public static final String RESULT_FOR_FIND_CAR_SECOND_LAYER_BY_PARKING_NO = "resultForFindCarSecondLayerByParkingNo.svg";
    /**
     * Car location as JSON text for a FinderPoi, parsed by getCarLocationInfo.
     */
    private String carLocationInfo;
    /**
     * Each of the three segments has a start, an end and a full render; none of them is written to
     * JSON.
     */
    @JSONField(serialize = false)
    private SvgDocument endRenderForFirstLayer;
    @JSONField(serialize = false)
    private SvgDocument endRenderForLift;
    @JSONField(serialize = false)
    private SvgDocument endRenderForSecondLayer;
    /**
     * Plain flags set by callers; nothing in this class derives them from the paths.
     */
    private boolean isChangeLast;
    private boolean isCrossLayer;
    /**
     * Previous and current user position, both stored as FinderPoi JSON text.
     */
    private String lastMineLocationInfo;
    private String liftInfo;
    private String mineLocationInfo;
    /**
     * Map file names per segment, stored separately from the RESULT_FOR constants above.
     */
    private String parkMapForFIndLiftSvgFileName;
    private String parkMapForFindCarFirstLayerSvgFileName;
    private String parkMapForFindCarSecondLayerSvgFileName;
    /**
     * JSON text for a FinderPark rather than a FinderPoi.
     */
    private String parkingInfo;
    /**
     * Point lists per segment; unlike the renders, these are serialized with the object.
     */
    private List<Location> pathForFirstLayer;
    private List<Location> pathForLift;
    private List<Location> pathForSecondLayer;
    @JSONField(serialize = false)
    private SvgDocument renderForFirstLayer;
    @JSONField(serialize = false)
    private SvgDocument renderForLift;
    @JSONField(serialize = false)
    private SvgDocument renderForSecondLayer;
    @JSONField(serialize = false)
    private SvgDocument startRenderForFirstLayer;
    @JSONField(serialize = false)
    private SvgDocument startRenderForLift;
    @JSONField(serialize = false)
    private SvgDocument startRenderForSecondLayer;

    public LineInfo() {
    }

    /**
     * The stored text is parsed again on each call; changing the returned object does not alter
     * the stored text, which only setCarLocationInfo replaces.
     */
    public FinderPoi getCarLocationInfo() {
        return StringUtils.isEmpty(this.carLocationInfo) ? null : JsonUtil.fromJson(this.carLocationInfo, FinderPoi.class);
    }

    public SvgDocument getEndRenderForFirstLayer() {
        return this.endRenderForFirstLayer;
    }

    public SvgDocument getEndRenderForLift() {
        return this.endRenderForLift;
    }

    public SvgDocument getEndRenderForSecondLayer() {
        return this.endRenderForSecondLayer;
    }

    public FinderPoi getLastMineLocationInfo() {
        return StringUtils.isEmpty(this.lastMineLocationInfo) ? null : JsonUtil.fromJson(this.lastMineLocationInfo, FinderPoi.class);
    }

    public FinderPoi getLiftInfo() {
        return StringUtils.isEmpty(this.liftInfo) ? null : JsonUtil.fromJson(this.liftInfo, FinderPoi.class);
    }

    public FinderPoi getMineLocationInfo() {
        return StringUtils.isEmpty(this.mineLocationInfo) ? null : JsonUtil.fromJson(this.mineLocationInfo, FinderPoi.class);
    }

    public String getParkMapForFIndLiftSvgFileName() {
        return this.parkMapForFIndLiftSvgFileName;
    }

    public String getParkMapForFindCarFirstLayerSvgFileName() {
        return this.parkMapForFindCarFirstLayerSvgFileName;
    }

    public String getParkMapForFindCarSecondLayerSvgFileName() {
        return this.parkMapForFindCarSecondLayerSvgFileName;
    }

    /**
     * Same pattern as the location getters, but the text is parsed into FinderPark.
     */
    public FinderPark getParkingInfo() {
        return StringUtils.isEmpty(this.parkingInfo) ? null : JsonUtil.fromJson(this.parkingInfo, FinderPark.class);
    }

    public List<Location> getPathForFirstLayer() {
        return this.pathForFirstLayer;
    }

    public List<Location> getPathForLift() {
        return this.pathForLift;
    }

    public List<Location> getPathForSecondLayer() {
        return this.pathForSecondLayer;
    }

    public SvgDocument getRenderForFirstLayer() {
        return this.renderForFirstLayer;
    }

    public SvgDocument getRenderForLift() {
        return this.renderForLift;
    }

    public SvgDocument getRenderForSecondLayer() {
        return this.renderForSecondLayer;
    }

    public SvgDocument getStartRenderForFirstLayer() {
        return this.startRenderForFirstLayer;
    }

    public SvgDocument getStartRenderForLift() {
        return this.startRenderForLift;
    }

    public SvgDocument getStartRenderForSecondLayer() {
        return this.startRenderForSecondLayer;
    }

    public boolean isChangeLast() {
        return this.isChangeLast;
    }

    public boolean isCrossLayer() {
        return this.isCrossLayer;
    }

    /**
     * Expects JSON text for a FinderPoi; it is stored as given and only parsed later, when
     * getCarLocationInfo runs.
     */
    public void setCarLocationInfo(String carLocationInfo) {
        this.carLocationInfo = carLocationInfo;
    }

    public void setChangeLast(boolean changeLast) {
        this.isChangeLast = changeLast;
    }

    public void setCrossLayer(boolean crossLayer) {
        this.isCrossLayer = crossLayer;
    }

    public void setEndRenderForFirstLayer(SvgDocument endRenderForFirstLayer) {
        this.endRenderForFirstLayer = endRenderForFirstLayer;
    }

    public void setEndRenderForLift(SvgDocument endRenderForLift) {
        this.endRenderForLift = endRenderForLift;
    }

    public void setEndRenderForSecondLayer(SvgDocument endRenderForSecondLayer) {
        this.endRenderForSecondLayer = endRenderForSecondLayer;
    }

    public void setLastMineLocationInfo(String lastMineLocationInfo) {
        this.lastMineLocationInfo = lastMineLocationInfo;
    }

    public void setLiftInfo(String liftInfo) {
        this.liftInfo = liftInfo;
    }

    public void setMineLocationInfo(String mineLocationInfo) {
        this.mineLocationInfo = mineLocationInfo;
    }

    public void setParkMapForFIndLiftSvgFileName(String parkMapForFIndLiftSvgFileName) {
        this.parkMapForFIndLiftSvgFileName = parkMapForFIndLiftSvgFileName;
    }

    public void setParkMapForFindCarFirstLayerSvgFileName(String parkMapForFindCarFirstLayerSvgFileName) {
        this.parkMapForFindCarFirstLayerSvgFileName = parkMapForFindCarFirstLayerSvgFileName;
    }

    public void setParkMapForFindCarSecondLayerSvgFileName(String parkMapForFindCarSecondLayerSvgFileName) {
        this.parkMapForFindCarSecondLayerSvgFileName = parkMapForFindCarSecondLayerSvgFileName;
    }

    /**
     * Expects JSON text for a FinderPark, parsed later by getParkingInfo.
     */
    public void setParkingInfo(String parkingInfo) {
        this.parkingInfo = parkingInfo;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getPathForFirstLayer.
     */
    public void setPathForFirstLayer(List<Location> pathForFirstLayer) {
        this.pathForFirstLayer = pathForFirstLayer;
    }

    public void setPathForLift(List<Location> pathForLift) {
        this.pathForLift = pathForLift;
    }

    public void setPathForSecondLayer(List<Location> pathForSecondLayer) {
        this.pathForSecondLayer = pathForSecondLayer;
    }

    public void setRenderForFirstLayer(SvgDocument renderForFirstLayer) {
        this.renderForFirstLayer = renderForFirstLayer;
    }

    public void setRenderForLift(SvgDocument renderForLift) {
        this.renderForLift = renderForLift;
    }

    public void setRenderForSecondLayer(SvgDocument renderForSecondLayer) {
        this.renderForSecondLayer = renderForSecondLayer;
    }

    public void setStartRenderForFirstLayer(SvgDocument startRenderForFirstLayer) {
        this.startRenderForFirstLayer = startRenderForFirstLayer;
    }

    public void setStartRenderForLift(SvgDocument startRenderForLift) {
        this.startRenderForLift = startRenderForLift;
    }

    public void setStartRenderForSecondLayer(SvgDocument startRenderForSecondLayer) {
        this.startRenderForSecondLayer = startRenderForSecondLayer;
    }
}
