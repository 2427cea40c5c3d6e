/*
 * Loads a navigation graph from a byte-masked text file and finds routes on it with Dijkstra. The
 * file lists vertices as tab-separated name, x and y, then a "-------" line, then lines giving a
 * vertex index and the neighbours it links to.
 */
package app.svg.xml;

import com.elmetia.svg.pathfinder.Dijkstra;
import com.elmetia.svg.pathfinder.Location;

import app.file.FileUtils;
import app.file.StreamUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteGraph {
    private ArrayList<Location> nodes;

    /**
     * Each byte is complemented, then XORed with a key character. Key characters are taken
     * backwards from (total - i) % length; for total 5 and key length 3, i = 0, 1, 2, 3 use
     * indices 2, 1, 0, 2. The input array is changed in place and also returned.
     */
    public static byte[] xorBytes(byte[] bytes, String key) {
        int length = key.length();
        int total = bytes.length;
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (~bytes[i] ^ key.charAt((total - i) % length));
        }
        return bytes;
    }


    /**
     * Load errors are only printed, so nodes may be null or hold only the vertices read before the
     * failure.
     */
    public RouteGraph(String graphLoc) {
        try {
            loadGraph(graphLoc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Location> getNodes() {
        return nodes;
    }

    public List<Location> findRoute(Location start, Location target) {
        Dijkstra<Location> looker = new Dijkstra<>();
        // The target is passed as a one-element goal set.
        return looker.findPath(nodes, start, Collections.singleton(target));
    }

    /**
     * 加载坐标
     */
    public void loadGraph(String loc) throws Exception {

        byte[] contentBytes = FileUtils.readBytes(loc);
        contentBytes = xorBytes(contentBytes, "");
        InputStream input = StreamUtils.toInputStream(contentBytes);

        BufferedReader br = new BufferedReader(new InputStreamReader(input));
        String line;
        String[] point;
        Location tmpPoint;
        nodes = new ArrayList<Location>();
        boolean edgeStage = false;
        while ((line = br.readLine()) != null) {
            if ("-------".equals(line)) {
                edgeStage = true;
                continue;
            }
            if (edgeStage == false) {
                //顶点阶段
                point = line.split("\t");
                // Vertex lines are tab-separated name, x and y; a vertex's index is its 0-based
                // position in the file.
                tmpPoint = new Location(Double.valueOf(point[1]),
                        Double.valueOf(point[2]),
                        point[0]);
                nodes.add(tmpPoint);
            } else {
                //边阶段
                point = line.split("\t");
                // Each edge line adds links from the indexed vertex only; a link back appears only
                // if the other vertex's line lists it.
                tmpPoint = nodes.get(Integer.valueOf(point[0]));

                String[] neighborIds = point[1].split("");
                for (int i = 0; i < neighborIds.length; i++) {
                    tmpPoint.addNeighbor(nodes.get(Integer.valueOf(neighborIds[i])));
                }
            }
        }
        br.close();
    }
}
