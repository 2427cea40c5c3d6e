/*
 * Plans a route on a map drawn as SVG. It loads a route graph and snaps the start and target onto
 * their nearest segments. It then links those snapped points into the graph, parses the SVG and
 * adds a stroke-drawing animation style. Finally it runs the graph search, storing the route in
 * the static routePath.
 */
package app.svg;

import app.svg.xml.RouteGraph;
import app.svg.xml.XmlUtils;

import com.elmetia.svg.pathfinder.Location;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PathFinder {
    /**
     * Overwritten by each successful buildAnimatedRoute call and shared by all callers.
     */
    public static List<Location> routePath;

    /**
     * Returns a deep copy of the root's first matching direct child, detached from the parsed
     * document, or null when the document or a match is missing.
     */
    public static Element loadFirstElement(String fileName) throws Exception {
        Document document = XmlUtils.parseFile(fileName);
        if (document != null) {
            Element root = document.getDocumentElement();
            Element[] children = XmlUtils.childElementsByName(root, "");
            if (children.length > 0) {
                return (Element) children[0].cloneNode(true);
            }
        }
        return null;
    }

    public static Document buildAnimatedRoute(String filename, InputStream fileInputStream,
            Location start, Location target) throws Exception {
        System.out.println("start：" + start.getX() + ", " + start.getY());
        System.out.println("target：" + target.getX() + ", " + target.getY());

        RouteGraph loader = new RouteGraph(filename);
        ArrayList<Location> graphNodes = loader.getNodes();

        // For each node, getNearestSegment gives a list whose elements 0 and 1 are used as segment
        // ends and element 2 as the point measured against. The node whose point is closest to
        // start wins, and strict less-than keeps the first node on ties.
        ArrayList<Location> startResult = null;
        double minDist = 9999999;
        for (int i = 0; i < graphNodes.size(); i++) {
            ArrayList<Location> currTmpResult = graphNodes.get(i).getNearestSegment(start);
            double currDist = start.getDistance(currTmpResult.get(2));

            if (currDist < minDist) {
                minDist = currDist;
                startResult = currTmpResult;
            }
        }

        // The same nearest-segment search is run for the target.
        ArrayList<Location> targetResult = null;
        minDist = 9999999;
        for (int i = 0; i < graphNodes.size(); i++) {
            ArrayList<Location> currTmpResult = graphNodes.get(i).getNearestSegment(target);
            double currDist = target.getDistance(currTmpResult.get(2));

            if (currDist < minDist) {
                minDist = currDist;
                targetResult = currTmpResult;
            }
        }

        for (Location point : startResult) {
            System.out.println("startResult:" + point.getX() + ";" + point.getY());
        }

        for (Location point : targetResult) {
            System.out.println("targetResult:" + point.getX() + ";" + point.getY());
        }

        if (targetResult == null || startResult == null) {
            return null;
        }

        // Points are compared by identity, so the two snapped points count as one segment
        // whichever direction its ends are listed in.
        if ((startResult.get(0) == targetResult.get(0) &&
                startResult.get(1) == targetResult.get(1)) ||
                (startResult.get(0) == targetResult.get(1) &&
                        startResult.get(1) == targetResult.get(0))) {
            //两点在同一条线段上
            startResult.get(2).addNeighbor(targetResult.get(2));
            targetResult.get(2).addNeighbor(startResult.get(2));
        }

        // Each snapped point is linked both ways to its segment's ends and added to the node list.
        // graphNodes is the loader's own list, so the search in findRoute sees the new points.
        startResult.get(2).addNeighbor(startResult.get(0));
        startResult.get(2).addNeighbor(startResult.get(1));
        graphNodes.add(startResult.get(2));
        startResult.get(0).addNeighbor(startResult.get(2));
        startResult.get(1).addNeighbor(startResult.get(2));

        targetResult.get(2).addNeighbor(targetResult.get(0));
        targetResult.get(2).addNeighbor(targetResult.get(1));
        graphNodes.add(targetResult.get(2));
        targetResult.get(0).addNeighbor(targetResult.get(2));
        targetResult.get(1).addNeighbor(targetResult.get(2));

        Location startResultPointLocation = startResult.get(2);
        Location targetResultPointLocation = targetResult.get(2);

        Document map = XmlUtils.parseStream(fileInputStream);
        if (map != null) {
            Element root = map.getDocumentElement();

            // Equal dash length and offset hide each path's stroke at first; the keyframes animate
            // the offset to 0 over 200 seconds, so the stroke appears to be drawn.
            String cssText = "\n" +
                    "path\n" +
                    "{\n" +
                    "\tstroke-dasharray: 50000;\n" +
                    "\tstroke-dashoffset: 50000;\n" +
                    "\t-webkit-animation: dash 200s linear forwards;\n" +
                    "\tanimation: dash 200s linear forwards;\n" +
                    "}\n" +
                    "@-webkit-keyframes dash\n" +
                    "{\n" +
                    "\tto\n" +
                    "\t{\n" +
                    "\t\tstroke-dashoffset: 0;\n" +
                    "\t}\n" +
                    "}\n" +
                    "@keyframes dash\n" +
                    "{\n" +
                    "\tto\n" +
                    "\t{\n" +
                    "\t\tstroke-dashoffset: 0;\n" +
                    "\t}\n" +
                    "}\n";
            // Created in the SVG namespace and appended as the last child of the root.
            Element style = map.createElementNS("http://www.w3.org/2000/svg", "style");
            style.setTextContent(cssText);

            root.appendChild(style);

            // The route is computed only when the map parses; otherwise routePath keeps its
            // previous value.
            routePath = loader.findRoute(startResultPointLocation, targetResultPointLocation);
            return map;
        } else {
            return null;
        }
    }
}
