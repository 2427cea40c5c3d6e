/*
 * Bundles a computed route: its list of points, the SVG document it is drawn on, and four
 * renderers for the start, end, current step and walked part. All six values are fixed by the
 * constructor and only read afterwards, since the class has no setters. It is marked Serializable,
 * but whether an instance actually serializes depends on the Location, SvgDocument and SvgRenderer
 * types.
 */
package com.elmetia.pp.models;

import com.elmetia.svg.pathfinder.Location;
import com.elbenix.tpsvg.SvgRenderer;
import com.elbenix.tpsvg.SvgDocument;

import java.io.Serializable;
import java.util.List;

public class RouteResult implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * 路线点
     */
    private List<Location> locList;
    
    /**
     * 路线图层
     */
    private SvgDocument svgRenderLayer;
    
    /**
     * 路线起点
     */
    private SvgRenderer renderStart;
    
    /**
     * 路线终点
     */
    private SvgRenderer renderEnd;
    
    /**
     * 路线中当前阶段
     */
    private SvgRenderer renderMove;
    
    /**
     * 路线中被走过的路径
     */
    private SvgRenderer renderHist;

    /**
     * Stores each argument as given with no null checks.
     */
    public RouteResult(List<Location> locList, SvgDocument svgRenderLayer, SvgRenderer renderStart, SvgRenderer renderEnd, SvgRenderer renderMove, SvgRenderer renderHist) {
        super();
        this.locList = locList;
        this.svgRenderLayer = svgRenderLayer;
        this.renderStart = renderStart;
        this.renderEnd = renderEnd;
        this.renderMove = renderMove;
        this.renderHist = renderHist;
    }

    public List<Location> getLocList() {
        return locList;
    }

    public SvgRenderer getRenderEnd() {
        return renderEnd;
    }

    public SvgRenderer getRenderHist() {
        return renderHist;
    }

    public SvgRenderer getRenderMove() {
        return renderMove;
    }

    public SvgRenderer getRenderStart() {
        return renderStart;
    }

    public SvgDocument getSvgRenderLayer() {
        return svgRenderLayer;
    }

}
