/*
 * Pairs an SvgDocument with a marker size in pixels chosen by a marker type code. The constructor
 * reads width and height from dimension resources for codes 101 to 105; any other code leaves both
 * at zero. The getters expose the document and that size, and the half-size getters return half of
 * it for known codes and 0 otherwise.
 */
package com.elbenix.tpsvg;

import android.content.Context;

import java.io.Serializable;

public class SvgRenderer implements Serializable{
    private SvgDocument painter;
    private int markerWidth;
    private int markerHeight;
    /**
     * The default 101 is always replaced by the constructor's dotType.
     */
    private int markerType = 101;

    public SvgRenderer(
            Context context, int dotType, SvgDocument painter) {

        markerType = dotType;
        if(markerType == 102){
            // getDimensionPixelSize converts the dimension to whole pixels for the current display
            // density.
            markerWidth = context.getResources().getDimensionPixelSize(R.dimen.car_marker_width);
            markerHeight = context.getResources().getDimensionPixelSize(R.dimen.car_marker_height);


        }
        else if(markerType == 101){
            markerWidth = context.getResources().getDimensionPixelSize(R.dimen.people_marker_width);
            markerHeight = context.getResources().getDimensionPixelSize(R.dimen.people_marker_height);


        }
        else if(markerType == 103){
            markerWidth = context.getResources().getDimensionPixelSize(R.dimen.elevator_marker_width);
            markerHeight = context.getResources().getDimensionPixelSize(R.dimen.elevator_marker_height);


        }
        else if(markerType == 104){
            markerWidth = context.getResources().getDimensionPixelSize(R.dimen.hist_marker_width);
            markerHeight = context.getResources().getDimensionPixelSize(R.dimen.hist_marker_height);
        }

        else if(markerType == 105){
            markerWidth = context.getResources().getDimensionPixelSize(R.dimen.compass_marker_width);
            markerHeight = context.getResources().getDimensionPixelSize(R.dimen.compass_marker_height);
        }

        this.painter = painter;

    }


    public int getMarkerHeight(){

        return markerHeight;
    }
    public SvgDocument getPainter(){
        return painter;
    }

    public int getMarkerWidth(){

        return markerWidth;
    }



    public float getHalfWidth(){
         // Every known code gives the same result, using float division: a width of 25 gives 12.5,
         // not 12.
         if(markerType == 101 ){
                return markerWidth/2.0F;

         }

        else if(markerType == 102 ){
            return markerWidth/2.0F;

        }
        else if(markerType == 103 ){
            return markerWidth/2.0F;

        }
        else if(markerType == 104 ){
            return markerWidth/2.0F;
        }
        else if(markerType == 105 ){
            return markerWidth/2.0F;
        }
        else{
            return 0;
        }
    }
    public float getHalfHeight(){
        // Codes 101 to 104 return half of markerHeight, so a height of 40 gives 20.0.
        if(markerType == 101 || markerType == 103  || markerType == 102 ||markerType == 104  ){
            return markerHeight/2.0F;

        }
        else if(markerType == 105 ){
            return markerWidth/2.0F;
        }
        else{
            return 0;
        }
    }


}
