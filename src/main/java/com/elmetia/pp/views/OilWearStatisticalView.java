/*
 * Animates a line chart on a SurfaceView. A render thread grows the X and Y axes by a fixed step
 * each frame from a shared origin. Once both axes have passed their ends, it draws arrowheads,
 * ticks, X labels and a polyline through a fixed list of marker points. All geometry is fixed once
 * in the constructor from the screen size of the hosting Activity, not from the view's own size.
 * The surface callbacks drive the thread: surfaceCreated starts it, building a new one if the old
 * one has already run, and surfaceDestroyed clears its running flag. The scroll offsets are never
 * reset, so a recreated surface shows the finished chart at once.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elmetia.pp.R;

import lib.log.util.LogUtils;
import lib.display.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 油耗统计自定义View
 */
public class OilWearStatisticalView extends SurfaceView implements SurfaceHolder.Callback{

    private int screenWidth;
    private int screenHeight;

    /**
     * Cast to Activity in initChart to read the screen size, so the view must be created with an
     * Activity context or construction throws ClassCastException.
     */
    private Context context;

    private float originX;          //坐标x轴绘制起始位置
    private float originY ;         //坐标y轴绘制起始位置
    private float axisEndX ;        //坐标x轴结束位置
    private float axisEndY ;        //坐标y轴结束位置

    private float arrowSize;        //坐标轴箭头尺寸

    private float tickSpacingX;     //坐标轴X轴刻度间距
    private float tickSpacingY;     //坐标轴Y轴刻度间距

    private float chartWidth;       //统计图宽度   手机屏幕宽度的0.9
    private float chartHeight;      //统计图高度   手机屏幕高度的3/4 - 手机屏幕高度的0.1

    /**
     * Grows by stepX on the render thread each frame and is never reset; drawing compares originX
     * + scrollX with axisEndX to choose between the growing line and the finished axis.
     */
    private int scrollX;            //坐标轴X方向移动距离

    /**
     * Works like scrollX but upward: the Y axis tip is at originY - scrollY.
     */
    private int scrollY;            //坐标轴Y方向移动距离

    private int stepX;              //坐标轴X方向移动速度
    private int stepY;              //坐标轴Y方向移动速度

    private RenderThread renderThread = null;

    /**
     * Each entry gets one tick and one label along X; the render thread reads the list on every
     * frame once the X axis is complete.
     */
    private List<String> xLabels = new ArrayList<>();   //x轴坐标值

    /**
     * Only its size is used: one Y tick per entry, and no label text is drawn.
     */
    private List<String> yLabels = new ArrayList<>();   //Y轴坐标值

    /**
     * Holds screen pixel coordinates, not data values; the first point is the origin itself.
     */
    private List<Point2> points = new ArrayList<>();    //关键点坐标

    public OilWearStatisticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OilWearStatisticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initChart();
    }

    /**
     * 初始化统计图
     */
    private void initChart(){
        // Registering here, before the surface exists, is what lets surfaceCreated start the
        // render thread.
        SurfaceHolder mHolder = getHolder();
        mHolder.addCallback(this);

        screenWidth = ScreenUtils.getScreenWidth((Activity) context);
        screenHeight = ScreenUtils.getScreenHeight((Activity) context);

        chartWidth = screenWidth * 0.9f;
        // Equals originY - axisEndY, e.g. 1440 - 192 = 1248 on the example screen, which is the
        // full length of the Y axis.
        chartHeight = screenHeight * 3 / 4.0f - screenHeight * 0.1f;

        // Same screen: originX = 108, originY = 1440, axisEndX = 972, axisEndY = 192.
        originX = screenWidth * 0.1f;
        originY = screenHeight * 3 / 4.0f;

        axisEndX = screenWidth * 0.9f;
        axisEndY = screenHeight * 0.1f;

        // Length in pixels of each arrowhead stroke, measured along both directions back from the
        // axis tip.
        arrowSize = getResources().getDimensionPixelSize(R.dimen.margin_small);

        // Each frame adds about 1% of the chart size, e.g. stepX = 9 and stepY = 12. The X axis
        // (972 - 108 = 864 px) completes after about 96 frames.
        stepX = (int) (chartWidth / 100);
        stepY = (int) (chartHeight / 100);

        // Ticks are spaced for 9 X labels and 11 Y labels, e.g. (864 - 20) / 8 = 105.5 and (1248 -
        // 20) / 10 = 122.8. Extra labels fall beyond the axis end.
        tickSpacingX = (axisEndX - originX - 20) / 8;
        tickSpacingY = (chartHeight - 20 ) / 10;

        points = new ArrayList<>();
        // Offsets are pixels right of and above the origin; on the example screen the last point
        // is (608, 840), inside both axes.
        points.add(new Point2(originX,originY));
        points.add(new Point2(originX + 100,originY - 50));
        points.add(new Point2(originX + 150,originY - 100));
        points.add(new Point2(originX + 200,originY - 280));
        points.add(new Point2(originX + 342,originY - 350));
        points.add(new Point2(originX + 410,originY - 400));
        points.add(new Point2(originX + 500,originY - 600));

        // Created but not started; surfaceCreated starts it.
        renderThread = new RenderThread(mHolder);
    }



    /*
	 * 设置表格大小发生改变
	 */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Geometry is not recalculated here, so the chart keeps its screen-based layout whatever
        // size the view gets.
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * 设置统计图X轴数据
     *
     * @param xLabels
     */
    public void setXData(List<String> xLabels){
        // The list is stored by reference, so later changes by the caller show on the next frame;
        // labels appear only after the X axis has finished growing.
        this.xLabels = xLabels;
    }

    /**
     * 设置统计图Y轴数据
     *
     * @param yLabels
     */
    public void setYData(List<String> yLabels){
        // Only the number of entries matters, since drawYAxis draws ticks without text.
        this.yLabels = yLabels;
    }


    /**
     * A Thread can run only once, so each surface creation after the first needs a fresh instance;
     * it reads the outer view's geometry, labels, points and scroll offsets directly.
     */
    public class RenderThread extends Thread {
        private SurfaceHolder holder = null;
        /**
         * volatile so that setRunning(false), called from the UI thread in surfaceDestroyed, is
         * seen by the loop in run.
         */
        private volatile boolean running = false;

        public RenderThread(SurfaceHolder holder) {
            super();
            this.holder = holder;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * 绘制统计图横轴
         *
         * @param canvas
         * @param paint
         */
        private void drawXAxis(Canvas canvas, Paint paint){
            // With stepX = 9 and an 864 px axis, frame 96 still draws a partial line ending at 108
            // + 864 = 972, while frame 97 reaches 981 and switches to the full axis.
            if (originX + scrollX <= axisEndX){
                canvas.drawLine(originX, originY, originX + scrollX, originY, paint);

            }else {
                // 绘制坐标横轴
                canvas.drawLine(originX, originY, axisEndX, originY, paint);

                // 绘制箭头
                canvas.drawLine(axisEndX - arrowSize, originY - arrowSize, axisEndX, originY, paint);
                // Both strokes run from a point arrowSize behind and beside the tip to the tip,
                // forming a V at axisEndX.
                canvas.drawLine(axisEndX - arrowSize, originY + arrowSize, axisEndX, originY, paint);

                // 绘制刻度值
                for (int i = 0; i < xLabels.size(); i++) {

                    // 绘制刻度
                    canvas.drawLine(originX + tickSpacingX * i, originY, originX + tickSpacingX * i, originY - 10, paint);

                    // 绘制刻度值
                    float w = paint.measureText(xLabels.get(i));
                    // Tick i sits at originX + tickSpacingX * i and rises 10 px; the label is
                    // centred on it by shifting left half its measured width, with its baseline 10
                    // px below the axis.
                    canvas.drawText(xLabels.get(i), originX + tickSpacingX * i - w / 2, originY + 10, paint);

                }
            }
        }

        /**
         * 绘制统计图纵轴
         * @param canvas
         * @param paint
         */
        private void drawYAxis(Canvas canvas, Paint paint){
            // The Y axis grows upward, so its tip is originY - scrollY. With stepY = 12, frame 104
            // reaches 1440 - 1248 = 192, which equals axisEndY and still counts as partial; frame
            // 105 switches to the full axis.
            if (originY - scrollY >= axisEndY){
                canvas.drawLine(originX, originY, originX, originY - scrollY, paint);

            }else {
                // 绘制坐标纵轴
                canvas.drawLine(originX, originY, originX, axisEndY, paint);

                // 绘制箭头
                canvas.drawLine(originX - arrowSize, axisEndY + arrowSize, originX, axisEndY, paint);
                canvas.drawLine(originX + arrowSize, axisEndY + arrowSize, originX, axisEndY, paint);

                // Ticks start at the origin (i = 0), go up by tickSpacingY and each extends 10 px
                // to the right.
                for (int i = 0; i < yLabels.size(); i++) {

                    // 绘制刻度
                    //画一条不太长的线代表刻度
                    canvas.drawLine(originX, originY - tickSpacingY * i, originX + 10, originY - tickSpacingY * i, paint);
                }
            }
        }

        /**
         * 绘制数据曲线
         * @param canvas
         * @param paint
         */
        private void drawDataCurve(Canvas canvas, Paint paint){
            // This negates both partial-axis tests, so the curve appears only when both axes are
            // finished; on the example screen that is frame 105, since X finished at frame 97.
            if (originX + scrollX > axisEndX && originY - scrollY < axisEndY){
                Path path = new Path();
                // The path starts at the first point and the loop also calls lineTo for it, adding
                // a zero-length segment; the marker at index 0 is skipped because that point is
                // the origin.
                path.moveTo(points.get(0).x, points.get(0).y);

                for (int i = 0; i < points.size(); i++){
                    Point2 point = points.get(i);
                    path.lineTo(point.x, point.y);
                    if (i > 0) {
                        // Markers are filled circles of radius 10 drawn with the same black paint.
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(point.x, point.y, 10, paint);
                    }
                }

                // Restoring STROKE before drawPath keeps the polyline from being filled as a
                // closed shape.
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
                // 复位path
                path.reset();
            }
        }

        @Override
        public void run() {
            // There is no sleep between frames: each pass advances the animation one step and
            // draws one frame, until running is cleared.
            while(running){
                Canvas canvas = null;

                // The offsets advance before drawing, so even the first frame shows one step of
                // each axis.
                scrollY += stepY;           //每次加上Y方向移动距离
                scrollX += stepX;           //每次加上X方向移动距离
                synchronized (holder) {
                    try{
                        // lockCanvas returns null when the surface is unavailable; the resulting
                        // exception is caught and the finally block skips unlocking, so that frame
                        // is dropped.
                        canvas = holder.lockCanvas();
                        canvas.drawColor(Color.WHITE);      //绘制背景色

                        // A new black 2 px stroke paint is made each frame; drawDataCurve switches
                        // it to FILL for markers and back to STROKE.
                        Paint paint = new Paint();          //画笔
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.BLACK);
                        paint.setStrokeWidth(2);            //画笔宽度

                        // 绘制X坐标轴
                        drawXAxis(canvas, paint);

                        // 绘制Y坐标轴
                        drawYAxis(canvas, paint);

                        // 绘制数据曲线
                        drawDataCurve(canvas, paint);

                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        if(canvas !=null){
                            // Only a canvas that was actually locked is posted.
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
        }
    }

    /**
     * A plain pair of screen coordinates used for the marker points.
     */
    class Point2{
        float x = 0;
        float y = 0;

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 线程只能启动一次，Surface重建时需新建渲染线程
        if (renderThread.getState() != Thread.State.NEW) {
            renderThread = new RenderThread(getHolder());
        }
        // The flag is set before start so that the loop's first check passes.
        renderThread.setRunning(true);
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.log("surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.log("surfaceDestroyed");
        // The loop stops after its current frame; this method does not wait for the thread to end.
        renderThread.setRunning(false);
    }

}
