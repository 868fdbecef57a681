/*
 * Approximates a function by linear interpolation between the points of a sorted x-to-y map and
 * returns 1 for any x outside the mapped range.
 */
package sf.recallEstimation.UnivariateFunctionImpl;

import java.awt.geom.Point2D;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.math3.analysis.UnivariateFunction;

public class ProbabilitySketchBitDiffers implements UnivariateFunction{
    
    private final SortedMap<Float, Float> plotXY;

    public ProbabilitySketchBitDiffers(SortedMap<Float, Float> plotXY) {
        this.plotXY = plotXY;        
    }
    
     @Override
    public double value(double x) {        
        //find the closest smaller x
        Point2D.Double segmentStart=null;
        Point2D.Double segmentEnd=null;        
        int i=0;
        Map.Entry<Float, Float> prevPoint=null;
        for(Map.Entry<Float, Float> point: plotXY.entrySet()){
            // The first entry is skipped because it has no previous point. The first segment whose
            // ends enclose x is used.
            if (i!=0&&prevPoint.getKey().floatValue()<=x&&point.getKey().floatValue()>=x){
                segmentStart=new  Point2D.Double(prevPoint.getKey().floatValue(), prevPoint.getValue().floatValue());
                segmentEnd=new Point2D.Double(point.getKey().floatValue(), point.getValue().floatValue());
                break;
            } 
            prevPoint=point;
            i++;
        }
        // This also covers maps with fewer than two points.
        if(segmentEnd==null) return 1D; //Max probability is 1        
        // Example: points (0, 0.1) and (2, 0.5) give slope 0.2, so x = 1 yields 0.3.
        double directive= makeDirective(segmentStart.y, segmentEnd.y, segmentStart.x, segmentEnd.x);
        return segmentStart.y+directive*(x-segmentStart.x);
    }
    
    private double makeDirective(double y1, double y2, double x1, double x2) {
        return (y1-y2)/ (x1-x2);
    }
    
}
