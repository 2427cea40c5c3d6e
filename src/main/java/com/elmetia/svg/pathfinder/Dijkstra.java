package com.elmetia.svg.pathfinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Shortest path over the neighbour graph of the given points, edges weighted by straight-line
 * distance.
 */
public class Dijkstra<T extends Location> {

    /**
     * @return the points from start to the nearest reachable target, both included; an empty list
     * when no target can be reached
     */
    @SuppressWarnings("unchecked")
    public List<T> findPath(Collection<T> nodes, T start, Collection<T> targets) {
        final Map<Location, Double> dist = new HashMap<>();
        Map<Location, Location> previous = new HashMap<>();
        PriorityQueue<Location> queue = new PriorityQueue<>(Math.max(1, nodes.size()),
                (a, b) -> Double.compare(dist.get(a), dist.get(b)));
        dist.put(start, 0d);
        queue.add(start);
        while (!queue.isEmpty()) {
            Location current = queue.poll();
            if (targets.contains(current)) {
                List<T> path = new ArrayList<>();
                for (Location l = current; l != null; l = previous.get(l)) {
                    path.add((T) l);
                }
                Collections.reverse(path);
                return path;
            }
            double base = dist.get(current);
            for (Location next : current.neighbors) {
                double d = base + current.getDistance(next);
                Double known = dist.get(next);
                if (known == null || d < known) {
                    queue.remove(next);
                    dist.put(next, d);
                    previous.put(next, current);
                    queue.add(next);
                }
            }
        }
        return new ArrayList<>();
    }
}
