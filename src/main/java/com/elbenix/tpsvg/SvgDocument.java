package com.elbenix.tpsvg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A parsed SVG document (map layer or marker); parsing and drawing are done by androidsvg.
 */
public class SvgDocument {
    private final SVG svg;

    public SvgDocument(Context context, InputStream in) throws IOException {
        try {
            svg = SVG.getFromInputStream(in);
        } catch (SVGParseException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    public SvgDocument(Context context, File file) throws IOException {
        this(context, new FileInputStream(file));
    }

    public int getWidth() {
        return Math.round(svg.getDocumentViewBox() != null ? svg.getDocumentViewBox().width() : svg.getDocumentWidth());
    }

    public int getHeight() {
        return Math.round(svg.getDocumentViewBox() != null ? svg.getDocumentViewBox().height() : svg.getDocumentHeight());
    }

    /**
     * Draws the document (or only the element with the id subtree) into a width x height area;
     * fill stretches it over the area instead of keeping its aspect ratio. Text is drawn by the
     * renderer itself.
     */
    public void render(Canvas canvas, String subtree, int width, int height, SvgTextCallback textCallback, boolean fill, int orientation) {
        RenderOptions options = only(subtree).viewPort(0, 0, width, height);
        if (fill) {
            options.preserveAspectRatio(PreserveAspectRatio.STRETCH);
        }
        svg.renderToCanvas(canvas, options);
    }

    /**
     * Draws the element with the given id at document scale, moved by (x, y).
     */
    public void drawElement(Canvas canvas, String id, float x, float y, float rotation, Paint paint, boolean fill) {
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(rotation);
        svg.renderToCanvas(canvas, only(id).viewPort(0, 0, getWidth(), getHeight()));
        canvas.restore();
    }

    private static RenderOptions only(String id) {
        RenderOptions options = RenderOptions.create();
        if (id != null) {
            options.css("* { visibility: hidden } #" + id + ", #" + id + " * { visibility: visible }");
        }
        return options;
    }

    /**
     * Text attributes of an SVG text element, handed to a SvgTextCallback.
     */
    public static class TextStyle {
    }
}
