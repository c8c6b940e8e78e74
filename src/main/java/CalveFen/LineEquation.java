package CalveFen;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
Object that hold the equation of a line defined by ay + bx = c
*/
public class LineEquation{
    /** Coefficient of y*/
    double a;
    /** Coefficient of x*/
    double b;
    /** Constant term */
    double c;
    /** Starting point of line */
    Point2D start;
    /** End point of line */
    Point2D end;
    
    /** Constructor */
    public LineEquation(double y, double x, double intercept){
        a=y; b=x; c=intercept;
    }//LineEquation()
    
    /**
     * Stored as a*y + b*x = c with a = 1. For (0,1) to (2,5) the gradient is 2, giving y - 2x = 1.
     */
    public LineEquation(Point2D try1, Point2D try2){
        start = try1;
        end = try2;
        double test1X = try1.getX();
        double test1Y = try1.getY();
        double test2X = try2.getX();
        double test2Y = try2.getY();
        double grad = (test2Y-test1Y)/(test2X-test1X);
        a=1;
        // For a vertical pair grad is an infinity or NaN and is not used. The line becomes 0*y +
        // 1*x = x1 instead.
        if (test1X == test2X){
            //Vertical line
            a=0; b=1; c=test1X;
        }else{
            b = -grad;
            c = test1Y-(grad*test1X);
        }
    }//LineEquation
    
    /**
     * end is set to the marker point (-1,-1). Bearings 0 and 180 are treated as vertical lines.
     */
    public LineEquation(Point2D try1, double bearing){
        start = try1;
        end = new Point (-1,-1);
        int sign = 1;
        double tempDeg;
        if (bearing <= 180){
            tempDeg = Math.abs(bearing -90);
        }else {
            tempDeg = Math.abs(bearing - 270);
        }
        if ( (bearing>180 && bearing<270) || (bearing>0 && bearing< 90)){ sign=-1;
        }
        
        double grad = sign*Math.tan (Math.toRadians(tempDeg));
        a=1;
        if (bearing == 0 || bearing == 180){
            //Vertical line
            a=0; b=1; c=try1.getX();
        }else{
            b = -grad;
            c = try1.getY()-(grad*try1.getX());
        }                  
    }
    
    /** Methode to check if the input LineEquation is equal to this instance 
     * and return true if it is the same. */
    public boolean checkSame(LineEquation test){
        // Endpoints are compared in order, so the same segment stored reversed does not count as
        // the same.
        return (start.equals(test.start) && end.equals(test.end));
    }//checkSame
    
    /** Methode to check if the input LineEquation is equivalent to this instance 
     * and return true if it is the same. If the difference is less than 0.01, it is considered the same.*/
    public boolean checkEqual(LineEquation test){
         // A vertical line (a = 0) never equals a non-vertical one (a = 1), because a already
         // differs by 1.
         return ( (Math.abs(a -test.a) < 0.01 
                && Math.abs(b -test.b) < 0.01
                && Math.abs(c -test.c) < 0.01));
    }//checkEqual
    
    /** Method that will check if the point is within the line of this instance */
    public boolean checkWithin(Point2D test){
        boolean result = true;
        long x1 = Math.round(start.getX());
        long x2 = Math.round(end.getX());
        long x3 = Math.round(test.getX());
        long y1 = Math.round(start.getY());
        long y2 = Math.round(end.getY());
        long y3 = Math.round(test.getY());
        long biggerX =Math.max(x1,x2);
        long smallerX = Math.min(x1,x2);
        long biggerY = Math.max(y1,y2);
        long smallerY = Math.min(y1,y2);
        // This is only a bounding-box test on rounded coordinates. It does not check that the
        // point is on the line, so callers pair it with checkEqual.
        result = (x3 <=biggerX && x3>=smallerX)
                &&
                (y3<=biggerY && y3>=smallerY);
        return result;
    }//checkWithin
    
    /** Returns the equation as text */
    public String toString(){
        return (a+"y + "+b+"x = "+c);
    }//toString
}//class
