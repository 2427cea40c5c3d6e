/*
 * Checks two pieces the indoor map relies on: Dijkstra routing over Location points, and
 * SvgDocument's parsing and drawing of a floor plan. The route test links points with join, then
 * asks findPath for one reachable target and one isolated target. The SVG tests load markup from
 * an in-memory stream, render it whole and by element id, and expect broken markup to raise
 * IOException. Native graphics mode lets Robolectric produce real pixel colours for the bitmap
 * checks.
 */
package com.elbenix.tpsvg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.elmetia.svg.pathfinder.Dijkstra;
import com.elmetia.svg.pathfinder.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The indoor map of "find my car": the floor plan drawn from SVG and the walking route over its points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndoorMapTest {

    @Test
    public void shortestRouteAndUnreachablePoint() {
        // Measured in straight lines, a→b→c is 5 + 6 = 11 and a→e→c is 10 + about 12.2, so the
        // expected route through b is the shorter one.
        Location a = new Location(0, 0), b = new Location(3, 4), c = new Location(3, 10), e = new Location(10, 0);
        // The island never gets a neighbour, so no edge leads to it.
        Location island = new Location(100, 100);
        join(a, b);
        join(b, c);
        join(a, e);
        join(e, c);
        // The island is in the node list, so it is a known node that simply cannot be reached.
        List<Location> nodes = Arrays.asList(a, b, c, e, island);
        Dijkstra<Location> dijkstra = new Dijkstra<>();
        // The expected path runs from the start to the target, with both ends included.
        assertEquals(Arrays.asList(a, b, c), dijkstra.findPath(nodes, a, Collections.singleton(c)));
        // An unreachable target yields an empty list, not an exception.
        assertTrue(dijkstra.findPath(nodes, a, Collections.singleton(island)).isEmpty());
    }

    @Test
    public void floorPlanLoadsAndDrawsByElement() throws IOException {
        // Two 100×100 squares sit side by side: red "r" covers x 0 to 100 and green "g" covers x
        // 100 to 200. The viewBox equals width and height, so one unit is one pixel.
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='200' height='100' viewBox='0 0 200 100'>"
                + "<rect id='r' x='0' y='0' width='100' height='100' fill='#ff0000'/>"
                + "<rect id='g' x='100' y='0' width='100' height='100' fill='#00ff00'/></svg>";
        SvgDocument doc = new SvgDocument(RuntimeEnvironment.getApplication(),
                new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, doc.getWidth());
        assertEquals(100, doc.getHeight());

        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // A null element id draws the whole document into the 200×100 target.
        doc.render(new Canvas(bitmap), null, 200, 100, null, false, 0);
        // Pixel (50,50) is the middle of the red square and (150,50) the middle of the green one.
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        assertEquals(Color.GREEN, bitmap.getPixel(150, 50));

        Bitmap part = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Passing "g" draws only that element, so the left half keeps the fresh bitmap's
        // transparent pixels.
        doc.render(new Canvas(part), "g", 200, 100, null, false, 0);
        assertEquals(Color.TRANSPARENT, part.getPixel(50, 50));
        assertEquals(Color.GREEN, part.getPixel(150, 50));
    }

    @Test(expected = IOException.class)
    public void brokenFloorPlanIsRefused() throws IOException {
        // The rect tag is never closed, so parsing must fail in the constructor.
        new SvgDocument(RuntimeEnvironment.getApplication(),
                new ByteArrayInputStream("<svg><rect".getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Calls addNeighbor on both sides so the link can be walked in either direction.
     */
    private static void join(Location x, Location y) {
        x.addNeighbor(y);
        y.addNeighbor(x);
    }
}
