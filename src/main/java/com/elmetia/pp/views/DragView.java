/*
 * Lets the user drag an ImageView with one finger and reports where the finger was lifted.
 * ACTION_DOWN stores the finger's offset from the view's top-left corner, ACTION_MOVE places the
 * view so that offset stays the same, and ACTION_UP clears it and calls the LocChangeListener if
 * one is set. The status bar height is taken off the stored Y and added back when moving.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import lib.display.util.ScreenUtils;
import com.nineoldandroids.view.ViewHelper;

/**
 * 可拖动的Imageview
 */
public class DragView extends ImageView {
    private Context context;
    float downRawX = 0;
    float downRawY = 0;
    private int statusBarHeight=0;
    public DragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    private void init(){
        ScreenUtils.getScreenWidth((Activity) context);
        ScreenUtils.getScreenHeight((Activity) context);
        // Read once at construction; the casts above require the context to be an Activity.
        statusBarHeight = ScreenUtils.getStatusBarHeight(context);
    }
    private void moveView(View view, float offsetX, float offsetY) {
        // The position is set to the given offset, which already includes the view's position at
        // ACTION_DOWN. y is shifted down by the status bar height.
        ViewHelper.setX(view, offsetX);//移动自定义view  x坐标
        ViewHelper.setY(view, offsetY+statusBarHeight);//y坐标
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX =  (int)event.getRawX() - ViewHelper.getX(this);
                // With the view at y 300, a 50px status bar and the finger at raw y 420, the
                // offset is 420 - 250 = 170; moving the finger to 520 sets y to 350 + 50 = 400, a
                // 100px move.
                downRawY = (int)event.getRawY() - (ViewHelper.getY(this) - statusBarHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                moveView(this, (int) (event.getRawX() - downRawX), (int) (event.getRawY() - downRawY));
                break;
            case MotionEvent.ACTION_UP:
                downRawX = 0;
                downRawY = 0;
                if (locChangeListener != null) {
                    // The reported point is the finger's raw screen position, not the view's new
                    // position.
                    locChangeListener.onLocationChanged(new Point((int)event.getRawX(),(int)event.getRawY()));
                }
                break;
        }
        // Every event is consumed, so touches are never passed on.
        return true;
    }

    public interface LocChangeListener{
        public void onLocationChanged(Point point);
    }

    private LocChangeListener locChangeListener;
    public void setOnLocChangeListener(LocChangeListener locChangeListener){
        this.locChangeListener = locChangeListener;
    }
}
