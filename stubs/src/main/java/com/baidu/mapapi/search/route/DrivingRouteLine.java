// Stand-in for the Baidu route SDK's driving route: its length in metres, its steps and its start and end points.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class DrivingRouteLine {
    private final int distance;
    private final List<DrivingStep> steps;
    private final LatLng startPoint;
    private final LatLng endPoint;

    DrivingRouteLine(int distance, List<DrivingStep> steps, LatLng startPoint, LatLng endPoint) {
        this.distance = distance;
        this.steps = steps;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public int getDistance() {
        return distance;
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public static class DrivingStep {
        private final String instructions;

        DrivingStep(String instructions) {
            this.instructions = instructions;
        }

        public String getInstructions() {
            return instructions;
        }
    }
}
