package com.elmetia.svg.pathfinder;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * A point of the indoor map graph: coordinates in map units and the points it is joined to.
 */
public class Location {
    private double x;
    private double y;
    private String id;
    final List<Location> neighbors = new ArrayList<>();

    @JSONCreator
    public Location(@JSONField(name = "x") double x, @JSONField(name = "y") double y) {
        this(x, y, null);
    }

    public Location(double x, double y, String id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void addNeighbor(Location neighbor) {
        if (neighbor != this && !neighbors.contains(neighbor)) {
            neighbors.add(neighbor);
        }
    }

    public double getDistance(Location other) {
        return Math.hypot(other.x - x, other.y - y);
    }

    /**
     * Of the edges from this point to its neighbours, the one nearest to p: [this, neighbour, the
     * point of that edge nearest to p]. With no neighbours the edge is this point alone.
     */
    public ArrayList<Location> getNearestSegment(Location p) {
        Location bestEnd = this;
        Location bestPoint = new Location(x, y);
        double best = p.getDistance(bestPoint);
        for (Location n : neighbors) {
            double dx = n.x - x, dy = n.y - y;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : ((p.x - x) * dx + (p.y - y) * dy) / len2;
            t = Math.max(0, Math.min(1, t));
            Location foot = new Location(x + t * dx, y + t * dy);
            double d = p.getDistance(foot);
            if (d < best) {
                best = d;
                bestEnd = n;
                bestPoint = foot;
            }
        }
        ArrayList<Location> result = new ArrayList<>(3);
        result.add(this);
        result.add(bestEnd);
        result.add(bestPoint);
        return result;
    }
}
