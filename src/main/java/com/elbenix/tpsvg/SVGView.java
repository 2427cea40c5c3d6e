/*
 * Shows an SVG document as a zoomable, pannable bitmap and animates a dashed route with a moving
 * dot and markers over it. setRenderData stores the document, five layer renderers and the route
 * points, rasterizes the marker layers, measures the route and starts a background loop that
 * advances dash and dot offsets and posts redraws through handler. onDraw renders the document at
 * the current zoomed size into fullBitmap, or stretches previewBitmap while a zoom is in progress,
 * then draws the route overlay in document coordinates scaled to the view. Pinch, double tap,
 * zoomIn and zoomOut move scale between minScale and the maxScale set by computeFitLayout, and
 * offsets are clamped to the view before each draw. animStartTime works as a generation token:
 * moving it forward ends the running animation thread.
 */
package com.elbenix.tpsvg;

import com.elmetia.pp.util.BitmapUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.elmetia.svg.pathfinder.Location;
import common.collection.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ImageView so that, until a fit size exists, onDraw falls back to the ImageView drawing.
 */
public class SVGView extends ImageView {
    private static final String TAG = SVGView.class.getSimpleName();
    /**
     * True during a pinch or a button zoom; onDraw then stretches previewBitmap instead of
     * re-rendering, and onTouchEvent skips panning.
     */
    public boolean zooming = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Document rendered at zoomedWidth by zoomedHeight; setting it to null makes the next onDraw
     * render again at the current size.
     */
    Bitmap fullBitmap = null;
    /**
     * Built from the first fullBitmap rendered after the last recycle, then stretched by the scale
     * matrix during zooming so gestures don't force a full render each frame.
     */
    Bitmap previewBitmap = null;
    /**
     * Marker images rasterized by renderLayers at each renderer's marker size; layers 2 to 5 are
     * drawn by drawEndMarker, drawDot, drawTailMarker and drawStartMarker respectively.
     */
    Bitmap layer1Bitmap = null;
    Bitmap layer2Bitmap = null;
    Bitmap layer3Bitmap = null;
    Bitmap layer4Bitmap = null;
    Bitmap layer5Bitmap = null;
    /**
     * Route points in document coordinates; the overlay is drawn only when there are at least two.
     */
    List<Location> locations;
    /**
     * Extra point marked with the layer4 image when both it and layer4Renderer are non-null.
     */
    private Location tailLocation;
    /**
     * Dash phase in document units; drawPathOverlay lowers it every frame so the dashes appear to
     * travel.
     */
    private int dashPhase = 10;
    /**
     * Rotation in degrees applied to the start marker around its own center.
     */
    private float degree;
    String subtree = null;
    private int orientation = 0;
    private boolean fill = false;
    /**
     * Set by zoomIn and zoomOut so the next touch event is swallowed; cleared by that event or by
     * scheduleZoomEnd.
     */
    private boolean ignoreTouch = false;
    /**
     * Parallel to locations: entry i describes the step from location i-1 to location i, and entry
     * 0 is empty.
     */
    List<SegmentInfo> segments;
    private SvgDocument svgDocument;
    private SvgRenderer layer1Renderer;
    private SvgRenderer layer2Renderer;
    private SvgRenderer layer3Renderer;
    private SvgRenderer layer4Renderer;
    private SvgRenderer layer5Renderer;
    private SvgDocument layer1Document;
    private SvgDocument layer2Document;
    private SvgDocument layer3Document;
    private SvgDocument layer4Document;
    private SvgDocument layer5Document;
    private SvgTextCallback svgStyle;
    Matrix matrix;
    /**
     * Last drag position in view pixels; -1 means no drag is in progress.
     */
    float lastTouchX;
    float lastTouchY;
    /**
     * Gesture focus in view pixels, read by adjustOffsetForZoom.
     */
    float focusX;
    float focusY;
    /**
     * View position of the rendered document's top-left corner; negative when panned past the left
     * or top edge.
     */
    int offsetX;
    int offsetY;
    /**
     * Always fitWidth and fitHeight multiplied by scale, refreshed by updateZoomedSize.
     */
    int zoomedWidth;
    int zoomedHeight;
    /**
     * Zoom factor relative to the fit size; minScale stays 1 and maxScale is derived by
     * computeFitLayout.
     */
    float scale;
    float minScale;
    float maxScale;
    float aspectRatio;
    /**
     * Largest size that fits inside the view with the document's aspect ratio; 0 until
     * computeFitLayout has run.
     */
    int fitWidth;
    int fitHeight;
    /**
     * maxScale is the view's extent times this margin over the fit extent, before zoomLimit caps
     * it.
     */
    float scaleMargin;
    float zoomLimit;
    /**
     * Offsets that center the fit-size image; offsets return here when zoomed out to minScale.
     */
    int baseOffsetX;
    int baseOffsetY;
    SvgStateListener zoomListener;
    /**
     * Ratio of the larger to the smaller of zoomedWidth and document width, so it is never below
     * 1; multiplies the dash lengths.
     */
    float strokeScale;
    boolean hasPath;
    /**
     * Distances along the route; totalLength is the sum of segment lengths built by renderLayers.
     */
    float dashOffset;
    float dotOffset;
    float totalLength;
    /**
     * Per-tick advances of dashOffset and dotOffset, set from the route length by setRenderData.
     */
    private float dashStep;
    private float dotStep;
    /**
     * Created without a looper argument, so it runs on the thread that constructs the view; each
     * message just invalidates.
     */
    Handler handler;
    /**
     * Volatile because the animation thread reads it on every loop to decide whether to keep
     * running.
     */
    volatile long animStartTime;
    /**
     * Time of the latest zoomIn or zoomOut, compared by scheduleZoomEnd to tell the newest request
     * from older ones.
     */
    long lastZoomTime;
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;

    public SVGView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Defaults apply until setRenderData and computeFitLayout replace them: steps of 2 and 1.3, a
     * single fixed scale of 1, and a zoom cap of 3.
     */
    public SVGView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.dashStep = 2.0f;
        this.dotStep = 1.3f;
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                SVGView.this.invalidate();
            }
        };
        this.animStartTime = System.currentTimeMillis();
        this.scale = 1.0f;
        this.minScale = 1.0f;
        this.maxScale = 1.0f;
        this.aspectRatio = 0.0f;
        this.fitWidth = 0;
        this.fitHeight = 0;
        this.scaleMargin = 1.3f;
        this.zoomLimit = 3.0f;
        this.baseOffsetX = 0;
        this.baseOffsetY = 0;
        this.hasPath = true;
        this.dashOffset = 0.0f;
        this.dotOffset = 0.0f;
        this.totalLength = 0.0f;
        init(context);
    }

    // Advances the dash and dot offsets until a newer animation or a release replaces this one.
    private void startAnimation() {
        new Thread() {
            // Captures the generation at thread start; resetState and release move animStartTime
            // forward, which ends this loop.
            final long startTime = SVGView.this.animStartTime;

            @Override
            public void run() {
                while (SVGView.this.animStartTime == this.startTime) {
                    // The dash offset grows by dashStep and then stays at totalLength; with
                    // dashStep a twentieth of the route it reaches the end after about twenty
                    // ticks.
                    dashOffset += dashStep;
                    float dash = dashOffset;
                    float limit = totalLength;
                    if (dash > limit) {
                        dash = limit;
                    }
                    dashOffset = dash;
                    // The dot offset wraps to 0 once past totalLength; with dotStep a
                    // four-hundredth of the route one lap takes about 400 ticks. When totalLength
                    // is 0 both offsets stay at 0.
                    dotOffset += dotStep;
                    float dot = dotOffset;
                    if (dot > totalLength) {
                        dot = 0.0f;
                    }
                    dotOffset = dot;
                    // invalidate must run on the UI thread, so this thread posts an empty message
                    // and handler invalidates instead.
                    SVGView.this.handler.sendEmptyMessage(0);
                    try {
                        // A 10 ms pause caps the loop at roughly a hundred redraw requests per
                        // second.
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Moving animStartTime to at least one past its old value ensures the running thread sees a
     * change even if the clock has not advanced; totalLength is zeroed because renderLayers
     * accumulates into it.
     */
    private void resetState() {
        this.animStartTime = Math.max(System.currentTimeMillis(), this.animStartTime + 1);
        this.dashOffset = 0.0f;
        this.dotOffset = 0.0f;
        this.totalLength = 0.0f;
        recycleBitmaps();
        recycleLayerBitmaps();
    }

    /**
     * Each layer bitmap that is non-null and not yet recycled is recycled and its field set to
     * null.
     */
    private void recycleLayerBitmaps() {
        Bitmap bitmap = this.layer1Bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.layer1Bitmap.recycle();
            this.layer1Bitmap = null;
        }
        Bitmap bitmap2 = this.layer2Bitmap;
        if (bitmap2 != null && !bitmap2.isRecycled()) {
            this.layer2Bitmap.recycle();
            this.layer2Bitmap = null;
        }
        Bitmap bitmap3 = this.layer3Bitmap;
        if (bitmap3 != null && !bitmap3.isRecycled()) {
            this.layer3Bitmap.recycle();
            this.layer3Bitmap = null;
        }
        Bitmap layer4 = this.layer4Bitmap;
        if (layer4 != null && !layer4.isRecycled()) {
            this.layer4Bitmap.recycle();
            this.layer4Bitmap = null;
        }
        Bitmap bitmap4 = this.layer5Bitmap;
        if (bitmap4 != null && !bitmap4.isRecycled()) {
            this.layer5Bitmap.recycle();
            this.layer5Bitmap = null;
        }
    }

    /**
     * Adds delta to scale without clamping, then reports limits: growth passes true to setActive
     * once at or above maxScale, shrinking passes true to setVisible once at or below minScale,
     * and a zero delta notifies nothing. zoomIn and zoomOut clamp the result afterwards.
     */
    private void changeScale(float delta) {
        float newScale = this.scale + delta;
        this.scale = newScale;
        if (this.zoomListener != null) {
            if (delta > 0.0f) {
                if (newScale >= this.maxScale) {
                    this.zoomListener.setActive(true);
                } else {
                    this.zoomListener.setActive(false);
                }
            } else if (delta < 0.0f) {
                if (newScale <= this.minScale) {
                    this.zoomListener.setVisible(true);
                } else {
                    this.zoomListener.setVisible(false);
                }
            }
        }
    }

    /**
     * Each layer whose document and renderer are both present is rasterized into a transparent
     * ARGB bitmap of the renderer's marker size; the route's segments and totalLength are then
     * built. Requires a non-null locations list, which setRenderData only passes when it has two
     * or more points.
     */
    private void renderLayers() {
        if (this.layer1Document != null && this.layer1Renderer != null) {
            this.layer1Bitmap = Bitmap.createBitmap(this.layer1Renderer.getMarkerWidth(), this.layer1Renderer.getMarkerHeight(), Bitmap.Config.ARGB_8888);
            // A transparent background leaves only the marker shape over the document.
            this.layer1Bitmap.eraseColor(0);
            this.layer1Document.render(new Canvas(this.layer1Bitmap), this.subtree, this.layer1Renderer.getMarkerWidth(), this.layer1Renderer.getMarkerHeight(), this.svgStyle, this.fill, this.orientation);
        }
        if (this.layer2Document != null && this.layer2Renderer != null) {
            this.layer2Bitmap = Bitmap.createBitmap(this.layer2Renderer.getMarkerWidth(), this.layer2Renderer.getMarkerHeight(), Bitmap.Config.ARGB_8888);
            this.layer2Bitmap.eraseColor(0);
            this.layer2Document.render(new Canvas(this.layer2Bitmap), this.subtree, this.layer2Renderer.getMarkerWidth(), this.layer2Renderer.getMarkerHeight(), this.svgStyle, this.fill, this.orientation);
        }
        if (this.layer3Document != null && this.layer3Renderer != null) {
            this.layer3Bitmap = Bitmap.createBitmap(this.layer3Renderer.getMarkerWidth(), this.layer3Renderer.getMarkerHeight(), Bitmap.Config.ARGB_8888);
            this.layer3Bitmap.eraseColor(0);
            this.layer3Document.render(new Canvas(this.layer3Bitmap), this.subtree, this.layer3Renderer.getMarkerWidth(), this.layer3Renderer.getMarkerHeight(), this.svgStyle, this.fill, this.orientation);
        }
        if (this.layer4Document != null && this.layer4Renderer != null) {
            this.layer4Bitmap = Bitmap.createBitmap(this.layer4Renderer.getMarkerWidth(), this.layer4Renderer.getMarkerHeight(), Bitmap.Config.ARGB_8888);
            this.layer4Bitmap.eraseColor(0);
            this.layer4Document.render(new Canvas(this.layer4Bitmap), this.subtree, this.layer4Renderer.getMarkerWidth(), this.layer4Renderer.getMarkerHeight(), this.svgStyle, this.fill, this.orientation);
        }
        if (this.layer5Document != null && this.layer5Renderer != null) {
            this.layer5Bitmap = Bitmap.createBitmap(this.layer5Renderer.getMarkerWidth(), this.layer5Renderer.getMarkerHeight(), Bitmap.Config.ARGB_8888);
            this.layer5Bitmap.eraseColor(0);
            this.layer5Document.render(new Canvas(this.layer5Bitmap), this.subtree, this.layer5Renderer.getMarkerWidth(), this.layer5Renderer.getMarkerHeight(), this.svgStyle, this.fill, this.orientation);
        }
        // One entry per location; the first one has no preceding segment.
        Location previous = null;
        this.segments = new ArrayList<>();
        for (Location current : this.locations) {
            if (previous != null) {
                SegmentInfo segmentInfo = new SegmentInfo();
                segmentInfo.dx = current.getX() - previous.getX();
                segmentInfo.dy = current.getY() - previous.getY();
                // Rounded to float before being stored, matching the float totalLength; points
                // (0,0) and (3,4) give dx 3, dy 4 and length 5.
                double length = (float) Math.sqrt(Math.pow(segmentInfo.dx, 2.0d) + Math.pow(segmentInfo.dy, 2.0d));
                segmentInfo.length = length;
                this.totalLength = (float) (this.totalLength + length);
                // Running total up to and including this segment: lengths 5 and 10 give cumulative
                // 5 and 15.
                segmentInfo.cumulative = this.totalLength;
                this.segments.add(segmentInfo);
            } else {
                this.segments.add(new SegmentInfo());
            }
            previous = current;
        }
    }

    /**
     * Sums the distances between consecutive points; an empty or one-point list gives 0. Points
     * (0,0), (3,4) and (3,10) give 5 + 6 = 11.
     */
    private float getLineLength() {
        float length = 0.0f;
        if (!CollectionUtils.isEmpty(this.locations)) {
            int index = 0;
            while (index < this.locations.size() - 1) {
                double total = length;
                List<Location> list = this.locations;
                int next = index + 1;
                double sqrt = Math.sqrt(Math.pow(list.get(next).getX() - this.locations.get(index).getX(), 2.0d) + Math.pow(this.locations.get(next).getY() - this.locations.get(index).getY(), 2.0d));
                length = (float) (total + sqrt);
                index = next;
            }
        }
        return length;
    }

    /**
     * Centers the layer5 bitmap on the first location: the point is scaled by ratio, shifted by
     * the offsets and moved back by half the marker size. The rotation about the bitmap's own
     * center is applied first so the translation moves the rotated image. Example: x 100, ratio 2,
     * offsetX 10, halfWidth 8 put the left edge at 202.
     */
    private void drawStartMarker(Canvas canvas, float ratio) {
        this.matrix = new Matrix();
        double left = this.offsetX;
        double x = this.locations.get(0).getX();
        double factor = ratio;
        double halfWidth = this.layer5Renderer.getHalfWidth();
        double top = this.offsetY;
        double y = this.locations.get(0).getY();
        double halfHeight = this.layer5Renderer.getHalfHeight();
        this.matrix.postRotate(this.degree, this.layer5Renderer.getHalfWidth(), this.layer5Renderer.getHalfHeight());
        this.matrix.postTranslate((float) ((x * factor) + left - halfWidth), (float) ((y * factor) + top - halfHeight));
        canvas.drawBitmap(this.layer5Bitmap, this.matrix, this.paint);
    }

    /**
     * Same placement as the start marker but at tailLocation and without rotation; the caller
     * checks that tailLocation and layer4Renderer are present.
     */
    private void drawTailMarker(Canvas canvas, float ratio) {
        this.matrix = new Matrix();
        double left = this.offsetX;
        double x = this.tailLocation.getX();
        double factor = ratio;
        double halfWidth = this.layer4Renderer.getHalfWidth();
        double top = this.offsetY;
        double y = this.tailLocation.getY();
        double halfHeight = this.layer4Renderer.getHalfHeight();
        this.matrix.postTranslate((float) ((x * factor) + left - halfWidth), (float) ((y * factor) + top - halfHeight));
        canvas.drawBitmap(this.layer4Bitmap, this.matrix, this.paint);
    }

    /**
     * x and y are already the dot bitmap's top-left corner in view pixels.
     */
    private void drawDot(float x, float y, Canvas canvas) {
        this.matrix = new Matrix();
        this.matrix.postTranslate(x, y);
        canvas.drawBitmap(this.layer3Bitmap, this.matrix, this.paint);
    }

    /**
     * Centers the layer2 bitmap on the last location, scaled and offset like the other markers.
     */
    private void drawEndMarker(Canvas canvas, float ratio) {
        this.matrix = new Matrix();
        double left = this.offsetX;
        List<Location> list = this.locations;
        double x = list.get(list.size() - 1).getX();
        double factor = ratio;
        double halfWidth = this.layer2Renderer.getHalfWidth();
        double top = this.offsetY;
        List<Location> list2 = this.locations;
        double y = list2.get(list2.size() - 1).getY();
        double halfHeight = this.layer2Renderer.getHalfHeight();
        this.matrix.postTranslate((float) ((x * factor) + left - halfWidth), (float) ((y * factor) + top - halfHeight));
        canvas.drawBitmap(this.layer2Bitmap, this.matrix, this.paint);
    }

    /**
     * Sets an absolute scale, notifying the listener like changeScale but comparing against the
     * old scale before overwriting it; an unchanged value notifies nothing.
     */
    private void setScaleValue(float value) {
        if (this.zoomListener != null) {
            float current = this.scale;
            if (value > current) {
                if (value >= this.maxScale) {
                    this.zoomListener.setActive(true);
                } else {
                    this.zoomListener.setActive(false);
                }
            } else if (value < current) {
                if (value <= this.minScale) {
                    this.zoomListener.setVisible(true);
                } else {
                    this.zoomListener.setVisible(false);
                }
            }
        }
        this.scale = value;
    }

    private void init(Context context) {
        // The detectors are created here so onTouchEvent can feed them every event.
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        setDrawingCacheEnabled(false);
        this.paint.setAntiAlias(false);
        // Bitmap filtering smooths previewBitmap when it is stretched during zooming.
        this.paint.setFilterBitmap(true);
        this.paint.setDither(false);
        // Starts from the current configuration; setOrientation can replace it before the next
        // render.
        this.orientation = context.getResources().getConfiguration().orientation;
        new ScaleListener();
    }

    private void recyclePreviewBitmap() {
        Bitmap bitmap = this.previewBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.previewBitmap.recycle();
            this.previewBitmap = null;
        }
    }

    /**
     * Once null, the next onDraw renders the document again at the current zoomed size.
     */
    private void recycleFullBitmap() {
        Bitmap bitmap = this.fullBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.fullBitmap.recycle();
            this.fullBitmap = null;
        }
    }

    /**
     * Returns to the fit state; fitWidth and fitHeight of 0 make onDraw fall back to ImageView
     * until computeFitLayout runs again. The current offsets are kept.
     */
    public void resetZoom() {
        this.scale = 1.0f;
        this.minScale = 1.0f;
        this.maxScale = 1.0f;
        this.fitWidth = 0;
        this.fitHeight = 0;
        this.baseOffsetX = 0;
        this.baseOffsetY = 0;
        this.zoomedWidth = 0;
        this.zoomedHeight = 0;
        if (this.zoomListener != null) {
            this.zoomListener.setVisible(true);
        }
    }

    /**
     * Order matters: resetState stops the old animation and frees bitmaps first, locations must be
     * set before getLineLength and renderLayers, resetZoom and computeFitLayout rebuild the
     * layout, and startAnimation binds a new thread to the new animStartTime. Renderers 1, 2, 3
     * and 5 are dereferenced unconditionally; layer4Renderer may be null.
     */
    public void setRenderData(SvgDocument svgDocument, SvgRenderer layer1Renderer, SvgRenderer layer2Renderer, SvgRenderer layer3Renderer, SvgRenderer layer4Renderer, SvgRenderer layer5Renderer, String subtree, List<Location> list, Location location) {
        resetState();
        this.svgDocument = svgDocument;
        this.layer1Renderer = layer1Renderer;
        this.layer2Renderer = layer2Renderer;
        this.layer3Renderer = layer3Renderer;
        this.layer4Renderer = layer4Renderer;
        this.layer5Renderer = layer5Renderer;
        this.layer1Document = this.layer1Renderer.getPainter();
        this.layer2Document = this.layer2Renderer.getPainter();
        this.layer3Document = this.layer3Renderer.getPainter();
        this.layer5Document = this.layer5Renderer.getPainter();
        if (this.layer4Renderer != null) {
            this.layer4Document = this.layer4Renderer.getPainter();
        }
        this.tailLocation = location;
        this.locations = list;
        float lineLength = getLineLength();
        if (lineLength != 0.0f) {
            // Steps scale with the route so the animation lasts about as long whatever its length:
            // a 400-unit route gives dashStep 20 and dotStep 1. A zero length keeps the previous
            // steps.
            this.dashStep = lineLength / 20.0f;
            this.dotStep = lineLength / 400.0f;
        }
        resetZoom();
        // A null list or fewer than two points disables the overlay, and renderLayers is skipped.
        if (list == null || list.size() < 2) {
            this.hasPath = false;
        } else {
            this.hasPath = true;
            renderLayers();
        }
        setSubtree(subtree);
        computeFitLayout();
        invalidate();
        startAnimation();
    }

    /**
     * Frees the document and layer bitmaps, then moves animStartTime forward so the animation
     * thread stops after its current tick.
     */
    public void release() {
        recycleBitmaps();
        recycleLayerBitmaps();
        this.animStartTime = Math.max(System.currentTimeMillis(), this.animStartTime + 1);
    }

    /**
     * Steps down by a fifth of the scale range, clamps at minScale and recenters at the base
     * offsets there. The zoom is marked in progress so onDraw stretches previewBitmap, and
     * scheduleZoomEnd re-renders 300 ms later unless another zoom follows. Returns whether more
     * zooming out is possible; with min 1 and max 3 each step is 0.4, so five calls go from 3 to
     * 1.
     */
    public boolean zoomOut() {
        changeScale(-((this.maxScale - this.minScale) / 5.0f));
        float current = this.scale;
        float min = this.minScale;
        if (current < min) {
            current = min;
        }
        this.scale = current;
        if (this.scale == this.minScale) {
            this.offsetX = this.baseOffsetX;
            this.offsetY = this.baseOffsetY;
        }
        this.zooming = true;
        this.ignoreTouch = true;
        redraw(false);
        this.lastZoomTime = System.currentTimeMillis();
        scheduleZoomEnd(this.lastZoomTime);
        return !(this.scale <= this.minScale);
    }

    /**
     * Mirror of zoomOut: steps up by a fifth of the range, clamps at maxScale and keeps the
     * offsets, which onDraw clamps; returns whether more zooming in is possible.
     */
    public boolean zoomIn() {
        changeScale((this.maxScale - this.minScale) / 5.0f);
        float current = this.scale;
        float max = this.maxScale;
        if (current > max) {
            current = max;
        }
        this.scale = current;
        this.zooming = true;
        this.ignoreTouch = true;
        redraw(false);
        this.lastZoomTime = System.currentTimeMillis();
        scheduleZoomEnd(this.lastZoomTime);
        return !(this.scale >= this.maxScale);
    }

    /**
     * Frees only the document bitmaps; the layer bitmaps stay.
     */
    public void recycleBitmaps() {
        recycleFullBitmap();
        recyclePreviewBitmap();
    }

    public float getDegree() {
        return this.degree;
    }

    public boolean getFill() {
        return this.fill;
    }

    public int getOrientation() {
        return this.orientation;
    }

    /**
     * Clamps scale to maxScale, derives the zoomed size from the fit size and keeps the image
     * within the view. Runs at the start of each onDraw, so scale changes show at the next draw;
     * fit 500x300 at scale 1.5 gives 750x450.
     */
    public void updateZoomedSize() {
        float current = this.scale;
        float max = this.maxScale;
        if (current > max) {
            current = max;
        }
        this.scale = current;
        this.zoomedWidth = (int) (this.fitWidth * this.scale);
        this.zoomedHeight = (int) (this.fitHeight * this.scale);
        clampOffsets();
    }

    /**
     * Shifts the offsets so the area near focusX and focusY moves less as the zoom changes.
     * previousScale is the scale zoomedWidth was last computed from, and each offset moves by half
     * the focus distance times the scale change: focusX 300, offsetX 100, scale 1 to 1.4 gives 100
     * - 200 * 0.4 / 2 = 60.
     */
    void adjustOffsetForZoom(float x, float y, boolean zoomingOut) {
        float previousScale = (float) this.zoomedWidth / this.fitWidth;
        if (!zoomingOut) {
            this.offsetX = (int) (this.offsetX - (((this.focusX - this.offsetX) * (this.scale - previousScale)) / 2.0f));
            this.offsetY = (int) (this.offsetY - (((this.focusY - this.offsetY) * (this.scale - previousScale)) / 2.0f));
            return;
        }
        this.offsetX = (int) (this.offsetX - (((this.focusX - this.offsetX) * (this.scale - previousScale)) / 2.0f));
        this.offsetY = (int) (this.offsetY - (((this.focusY - this.offsetY) * (this.scale - previousScale)) / 2.0f));
    }

    /**
     * Per axis: an image larger than the view keeps its offset between view size minus zoomed size
     * and 0 so no gap shows; a smaller one with a positive offset is pulled back so its far edge
     * stays inside, and a zero or negative offset snaps to 0. View 1000, zoomed 1500, offsetX -700
     * gives -500; view 1000, zoomed 600, offsetX 500 gives 400.
     */
    public void clampOffsets() {
        if (this.zoomedWidth > getMeasuredWidth()) {
            if (this.offsetX > 0) {
                this.offsetX = 0;
            } else if (Math.abs(this.offsetX) + getMeasuredWidth() > this.zoomedWidth) {
                this.offsetX = getMeasuredWidth() - this.zoomedWidth;
            }
        } else if (this.offsetX > 0) {
            if (this.offsetX + this.zoomedWidth > getMeasuredWidth()) {
                this.offsetX = getMeasuredWidth() - this.zoomedWidth;
            }
        } else {
            this.offsetX = 0;
        }
        if (this.zoomedHeight > getMeasuredHeight()) {
            if (this.offsetY > 0) {
                this.offsetY = 0;
            } else if (Math.abs(this.offsetY) + getMeasuredHeight() > this.zoomedHeight) {
                this.offsetY = getMeasuredHeight() - this.zoomedHeight;
            }
        } else if (this.offsetY > 0) {
            if (this.offsetY + this.zoomedHeight > getMeasuredHeight()) {
                this.offsetY = getMeasuredHeight() - this.zoomedHeight;
            }
        } else {
            this.offsetY = 0;
        }
    }

    /**
     * Runs 300 ms later on the looper of the calling thread. Only the latest request, whose time
     * still equals lastZoomTime, ends zooming and re-renders fullBitmap; an older one only
     * re-enables touch.
     */
    public void scheduleZoomEnd(final long time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (SVGView.this.handler) {
                    if (time == SVGView.this.lastZoomTime) {
                        SVGView.this.zooming = false;
                        SVGView.this.redraw(true);
                        SVGView.this.ignoreTouch = false;
                    } else {
                        SVGView.this.ignoreTouch = false;
                    }
                }
            }
        }, 300L);
    }

    /**
     * Nothing custom is drawn until a fit size exists; then fullBitmap is rendered lazily and
     * drawn 1:1 at the offsets, or previewBitmap is stretched while zooming, with the route
     * overlay on top. Exceptions are caught and printed so they do not propagate out of onDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (this.fitWidth > 0 && this.fitHeight > 0) {
                updateZoomedSize();
                if (this.fullBitmap == null) {
                    renderBaseBitmap(this.zoomedWidth, this.zoomedHeight);
                }
                if (this.zooming) {
                    this.matrix = new Matrix();
                    this.matrix.postScale(this.scale, this.scale);
                    this.matrix.postTranslate(this.offsetX, this.offsetY);
                    // Stretching by scale matches the current zoomed size when previewBitmap was
                    // made at the fit size, as it is after resetZoom.
                    canvas.drawBitmap(this.previewBitmap, this.matrix, this.paint);
                } else {
                    canvas.drawBitmap(this.fullBitmap, this.offsetX, this.offsetY, this.paint);
                }
                drawPathOverlay(canvas);
            } else {
                super.onDraw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The document size is consulted per measure mode, but the given specs are always kept.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int mode2 = MeasureSpec.getMode(heightMeasureSpec);
        int size2 = MeasureSpec.getSize(heightMeasureSpec);
        SvgDocument svgDocument = this.svgDocument;
        if (svgDocument != null) {
            // Mode values are MeasureSpec constants: Integer.MIN_VALUE is AT_MOST, 1073741824 is
            // EXACTLY and 0 is UNSPECIFIED.
            if (mode2 == Integer.MIN_VALUE && mode == 1073741824) {
                svgDocument.getHeight();
                this.svgDocument.getWidth();
            } else if (mode2 == 1073741824 && mode == Integer.MIN_VALUE) {
                this.svgDocument.getWidth();
                this.svgDocument.getHeight();
            } else if (mode2 == Integer.MIN_VALUE && mode == Integer.MIN_VALUE) {
                Math.min((float) size / this.svgDocument.getWidth(), (float) size2 / this.svgDocument.getHeight());
                this.svgDocument.getWidth();
                this.svgDocument.getHeight();
            } else if ((mode2 == 0) != (mode == 0)) {
                if (mode2 == 0) {
                    this.svgDocument.getHeight();
                    this.svgDocument.getWidth();
                } else {
                    this.svgDocument.getWidth();
                    this.svgDocument.getHeight();
                }
            } else {
                chooseSize(mode, size, this.svgDocument.getWidth());
                chooseSize(mode2, size2, this.svgDocument.getHeight());
            }
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A new size invalidates everything sized to the old one, so bitmaps are freed, zoom resets
     * and the fit layout is rebuilt from the new measurement before the super call.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        recycleBitmaps();
        resetZoom();
        computeFitLayout();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A pending ignoreTouch swallows one event; the scale detector sees every other event, and
     * while zooming the drag is cancelled. Otherwise the gesture detector gets the event and raw
     * actions pan: 0 (down) records the start, 1 (up) clears it to -1, 2 (move) pans by the delta.
     * Offsets are not clamped here; updateZoomedSize clamps them in onDraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.ignoreTouch) {
            this.ignoreTouch = false;
            return true;
        }
        boolean moved = false;
        this.scaleDetector.onTouchEvent(motionEvent);
        if (this.zooming) {
            this.lastTouchX = -1.0f;
            this.lastTouchY = -1.0f;
            return true;
        }
        this.gestureDetector.onTouchEvent(motionEvent);
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action != 1) {
                if (action == 2 && !(this.lastTouchX < 0.0f)) {
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    // Moves outside the image leave lastTouch unchanged, so re-entering pans by
                    // the whole distance since the last move inside.
                    if (containsPoint(x, y)) {
                        this.offsetX = (int) (this.offsetX + (motionEvent.getX() - this.lastTouchX));
                        this.offsetY = (int) (this.offsetY + (motionEvent.getY() - this.lastTouchY));
                        this.lastTouchX = motionEvent.getX();
                        this.lastTouchY = motionEvent.getY();
                        moved = true;
                    }
                    if (!moved) {
                        return true;
                    }
                    invalidate();
                    return true;
                }
                return true;
            }
            this.lastTouchX = -1.0f;
            this.lastTouchY = -1.0f;
        } else {
            this.lastTouchX = motionEvent.getX();
            this.lastTouchY = motionEvent.getY();
        }
        return true;
    }

    /**
     * Draws the route as a dashed red polyline, lowers the dash phase, then draws the moving dot,
     * the optional tail marker, the end marker and finally the start marker on top. ratio maps
     * document units to view pixels: a 1000-wide document drawn 500 wide gives 0.5.
     */
    void drawPathOverlay(Canvas canvas) {
        int larger;
        int smaller;
        if (!this.hasPath) {
            return;
        }
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // opaque red
        this.paint.setColor(-65536);
        Path path = new Path();
        float ratio = (float) this.zoomedWidth / this.svgDocument.getWidth();
        if (this.zoomedWidth > this.svgDocument.getWidth()) {
            larger = this.zoomedWidth;
            smaller = this.svgDocument.getWidth();
        } else {
            larger = this.svgDocument.getWidth();
            smaller = this.zoomedWidth;
        }
        // Never below 1: zoomedWidth 500 against a 1000-wide document gives 2, and so does 2000,
        // so dashes lengthen on both sides of the document's own width.
        this.strokeScale = (float) larger / smaller;
        this.paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.path_stroke_width));
        int index = 0;
        // Each pass rebuilds the path from the first location, whose first lineTo repeats the
        // starting point, strokes it and resets it.
        for (int pass = 0; pass < 9; pass++) {
            double left = this.offsetX;
            double x = this.locations.get(0).getX();
            double factor = ratio;
            double top = this.offsetY;
            double y = this.locations.get(0).getY();
            path.moveTo((float) ((x * factor) + left), (float) ((y * factor) + top));
            for (int point = 0; point < this.locations.size(); point++) {
                Location location = this.locations.get(point);
                double pointLeft = this.offsetX;
                double pointX = location.getX();
                double pointTop = this.offsetY;
                double pointY = location.getY();
                path.lineTo((float) ((pointX * factor) + pointLeft), (float) ((pointY * factor) + pointTop));
            }
            // Pattern of 30 on, 15 off, 10 on, 15 off times strokeScale; the phase is scaled by
            // ratio like the points, and the corner effect rounds joints with a 5-pixel radius.
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{this.strokeScale * 30.0f, this.strokeScale * 15.0f, this.strokeScale * 10.0f, this.strokeScale * 15.0f}, this.dashPhase * ratio);
            CornerPathEffect cornerPathEffect = new CornerPathEffect(5.0f);
            this.paint.setPathEffect(new ComposePathEffect(dashPathEffect, cornerPathEffect));
            canvas.drawPath(path, this.paint);
            path.reset();
        }
        int phase = this.dashPhase;
        float step = this.dotStep;
        // The phase drops by dotStep but by at least 1 per frame, truncated to int: from 10,
        // dotStep 0.5 gives 9 and dotStep 2.6 gives 7.
        this.dashPhase = (int) (phase - (step >= 1.0f ? step : 1.0f));
        // Draw the moving dot on the first segment that reaches past the current dot offset.
        while (true) {
            if (index >= this.locations.size()) {
                break;
            }
            Location location = this.locations.get(index);
            SegmentInfo segmentInfo = this.segments.get(index);
            float offset = this.dotOffset;
            double cumulative = segmentInfo.cumulative;
            if (offset <= cumulative) {
                // Fraction of this segment still ahead of the dot, measured back from its end
                // point: cumulative 15, length 10 and dotOffset 9 give 0.6, so the dot sits 60% of
                // the way back toward the previous location. Entry 0 has length 0 and gives 0.
                float progress = segmentInfo.length > 0 ? (float) ((cumulative - offset) / segmentInfo.length) : 0.0f;
                double left = this.offsetX;
                double x = location.getX();
                double factor = ratio;
                double halfWidth = this.layer3Renderer.getHalfWidth();
                double dx = segmentInfo.dx;
                double fraction = progress;
                double top = this.offsetY;
                double y = location.getY();
                double halfHeight = this.layer3Renderer.getHalfHeight();
                double dy = segmentInfo.dy;
                // Half the dot size is subtracted so the bitmap is centered on the interpolated
                // point.
                drawDot((float) (left + (((x * factor) - halfWidth) - ((dx * factor) * fraction))), (float) (top + (((y * factor) - halfHeight) - ((factor * dy) * fraction))), canvas);
                break;
            }
            index++;
        }
        if (this.tailLocation != null && this.layer4Renderer != null) {
            drawTailMarker(canvas, ratio);
        }
        drawEndMarker(canvas, ratio);
        drawStartMarker(canvas, ratio);
    }

    /**
     * Double-tap toggle: when scale lies in the lowest fifth of its range it jumps to maxScale
     * around the focus, otherwise it returns to minScale at the base offsets. With min 1 and max 3
     * a scale below 1.4 zooms in. When maxScale equals minScale the ratio is not a number, the
     * comparison fails and the view stays at minScale.
     */
    public void toggleZoomAt(float x, float y) {
        if (!containsPoint(x, y)) {
            return;
        }
        if ((this.maxScale - this.scale) / (this.maxScale - this.minScale) > 0.8d) {
            setScaleValue(this.maxScale);
            adjustOffsetForZoom(x, y, false);
        } else {
            setScaleValue(this.minScale);
            adjustOffsetForZoom(x, y, true);
            this.offsetX = this.baseOffsetX;
            this.offsetY = this.baseOffsetY;
        }
        // Dropping fullBitmap makes onDraw render at the new size.
        redraw(true);
    }

    /**
     * Pinch step: growth is refused once scale is already above maxScale, and below minScale
     * changes shrink to 8% of delta so scale drifts slowly until onScaleEnd lifts it back.
     * redraw(false) keeps fullBitmap, and onDraw stretches the preview.
     */
    void scaleAt(float x, float y, float delta) {
        if (this.scale > this.maxScale && delta > 0.0f) {
            return;
        }
        if (this.scale < this.minScale) {
            changeScale(0.08f * delta);
        } else {
            changeScale(delta);
        }
        adjustOffsetForZoom(x, y, delta < 0.0f);
        redraw(false);
    }

    private int getPreferredSize() {
        return 270;
    }

    /**
     * Returns the spec size for AT_MOST or EXACTLY and the preferred size for any other mode.
     */
    private int chooseSize(int mode, int size, int preferred) {
        if (mode != Integer.MIN_VALUE && mode != 1073741824) {
            return preferred;
        }
        return size;
    }

    public void setBitmapZoomListener(SvgStateListener listener) {
        this.zoomListener = listener;
    }

    /**
     * Read by drawStartMarker, so it shows at the next draw.
     */
    public void setDegree(float degree) {
        this.degree = degree;
    }

    /**
     * Passed to render calls, so existing bitmaps keep the old value until they are recycled and
     * rendered again.
     */
    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setSubtree(String subtree) {
        this.subtree = subtree;
    }

    /**
     * Fits the document in the measured view with its aspect ratio, centers it along the spare
     * axis, resets offsets and zoomed size to that fit and derives maxScale. Returns unchanged
     * before the first measure or without a document. A 2000x1000 document in a 1080x1920 view
     * gives ratio 2, fit 1080x540 and baseOffsetY 690; maxScale 1920 * 1.3 / 540 = 4.62 is then
     * capped to 3.
     */
    public void computeFitLayout() {
        if (getMeasuredHeight() < 1) {
            return;
        }
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        if (this.svgDocument == null) {
            return;
        }
        this.aspectRatio = (float) this.svgDocument.getWidth() / this.svgDocument.getHeight();
        if (this.aspectRatio > 1.0f) {
            this.fitWidth = measuredWidth;
            this.fitHeight = (int) (this.fitWidth / this.aspectRatio);
            if (this.fitHeight > measuredHeight) {
                this.fitHeight = measuredHeight;
                this.fitWidth = (int) (this.fitHeight * this.aspectRatio);
                this.baseOffsetX = (measuredWidth - this.fitWidth) / 2;
                this.baseOffsetY = 0;
            } else {
                this.baseOffsetX = 0;
                this.baseOffsetY = (measuredHeight - this.fitHeight) / 2;
            }
        } else {
            this.fitHeight = measuredHeight;
            this.fitWidth = (int) (this.fitHeight * this.aspectRatio);
            if (this.fitWidth > measuredWidth) {
                this.fitWidth = measuredWidth;
                this.fitHeight = (int) (this.fitWidth / this.aspectRatio);
                this.baseOffsetX = 0;
                this.baseOffsetY = (measuredHeight - this.fitHeight) / 2;
            } else {
                this.baseOffsetX = (measuredWidth - this.fitWidth) / 2;
                this.baseOffsetY = 0;
            }
        }
        this.offsetX = this.baseOffsetX;
        this.offsetY = this.baseOffsetY;
        this.zoomedWidth = this.fitWidth;
        this.zoomedHeight = this.fitHeight;
        if (this.zoomedHeight < getMeasuredHeight()) {
            // When the fit leaves vertical space, the view's height sets how far zoom can go;
            // otherwise its width does.
            this.maxScale = (getMeasuredHeight() * this.scaleMargin) / this.fitHeight;
        } else {
            this.maxScale = (getMeasuredWidth() * this.scaleMargin) / this.fitWidth;
        }
        // A zoom limit of 0 means no limit.
        float limit = this.zoomLimit;
        if (limit == 0.0f) {
            limit = this.maxScale;
        } else if (!(this.maxScale > limit)) {
            limit = this.maxScale;
        }
        this.maxScale = limit;
    }

    /**
     * true drops fullBitmap so onDraw renders the document again at the current size; false keeps
     * it, and the preview is used while zooming.
     */
    void redraw(boolean discardFullBitmap) {
        if (discardFullBitmap) {
            recycleFullBitmap();
        }
        invalidate();
    }

    /**
     * Strict comparisons, so points exactly on the image's edge count as outside.
     */
    boolean containsPoint(float x, float y) {
        return ((float) this.offsetX) < x && x < ((float) (this.offsetX + this.zoomedWidth)) && ((float) this.offsetY) < y && y < ((float) (this.offsetY + this.zoomedHeight));
    }

    /**
     * Renders the whole document into a transparent bitmap of the given size; previewBitmap is
     * only created when absent, so it keeps the size of the first render after it was recycled.
     */
    void renderBaseBitmap(int width, int height) {
        this.fullBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.fullBitmap.eraseColor(0);
        Canvas canvas = new Canvas(this.fullBitmap);
        this.svgDocument.render(canvas, this.subtree, width, height, this.svgStyle, this.fill, this.orientation);
        if (this.previewBitmap == null) {
            this.previewBitmap = BitmapUtil.scaleBitmap(this.fullBitmap, 1.0f);
        }
    }

    /**
     * Turns pinch scale factors into additive deltas of (factor - 1) * 2, so a factor of 1.05 adds
     * 0.1 to scale.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        @SuppressLint({"NewApi"})
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            SVGView.this.zooming = true;
            SVGView.this.scaleAt(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), (scaleGestureDetector.getScaleFactor() - 1.0f) * 2.0f);
            return true;
        }

        @Override
        @SuppressLint({"NewApi"})
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            SVGView.this.zooming = true;
            // Records the focus before the first scale step so adjustOffsetForZoom uses this
            // gesture's center.
            SVGView.this.focusX = scaleGestureDetector.getFocusX();
            SVGView.this.focusY = scaleGestureDetector.getFocusY();
            SVGView.this.scaleAt(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), (scaleGestureDetector.getScaleFactor() - 1.0f) * 2.0f);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            super.onScaleEnd(scaleGestureDetector);
            SVGView.this.zooming = false;
            SVGView.this.lastTouchX = -1.0f;
            SVGView.this.lastTouchY = -1.0f;
            // Ends the pinch: drag is cancelled, scale is lifted back to minScale if it drifted
            // below, and fullBitmap is rendered again at the final size.
            SVGView.this.scale = SVGView.this.scale < SVGView.this.minScale ? SVGView.this.minScale : SVGView.this.scale;
            SVGView.this.redraw(true);
        }
    }

    /**
     * Double tap toggles zoom around the tap point, long press and confirmed single tap go to the
     * view's own click handling, and flings are consumed without moving the image.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            SVGView.this.focusX = motionEvent.getX();
            SVGView.this.focusY = motionEvent.getY();
            SVGView.this.toggleZoomAt(motionEvent.getX(), motionEvent.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            SVGView.this.performLongClick();
        }

        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            return SVGView.this.performClick();
        }
    }
}
