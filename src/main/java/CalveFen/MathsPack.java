package CalveFen;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import Jama.Matrix;

/**
The mathematical package that holds method such as get the orientation of two points
*/
public class MathsPack{
    /**
     * Returns a bearing in degrees on screen axes (y grows downward), clockwise from straight up.
     * From (0,0), (10,10) gives 90 + 45 = 135 and (-10,-10) gives 270 + 45 = 315.
     */
    public static double getDegree(Point2D first, Point2D second){
        double cX = first.getX();
        double cY = first.getY();
        double dX = second.getX();
        double dY = second.getY();
        //Do not move
        if (cX == dX && cY==dY){return 0;}
        
        //Moving left
        if (cX > dX && cY==dY){return 270;}
        else if (cX > dX && cY > dY){
            return 270+Math.toDegrees(Math.atan((cY-dY)/(cX-dX)));
        }else if (cX > dX && cY < dY){
            return 270-Math.toDegrees(Math.atan((dY-cY)/(cX-dX)));
        }
        //Moving right or straight down
        else if (cX < dX && cY==dY){return 90;}
        else if (cX == dX && cY<dY){ return 180;}
        else if(cX < dX && cY>dY){
            return 90+Math.toDegrees(Math.atan((cY-dY)/(cX-dX)));
        }else if(cX < dX && cY<dY){
            return 90-Math.toDegrees(Math.atan((dY-cY)/(cX-dX)));
        }
        // Reached for straight up (same x, smaller y), which is bearing 0.
        return 0;
    }//getDegree()
    
    /**
     * Checks if two points lie within half a pixel of each other
     * on both axes.
     * 
     * @return boolean
     */
    public static boolean checkFuzzySamePoint(Point2D try1, Point2D try2){
        double test1X = try1.getX();
        double test1Y = try1.getY();
        double test2X = try2.getX();
        double test2Y = try2.getY();
        //Tolerance = half a pixel per axis
        return  Math.abs(test1X - test2X)<0.5 && Math.abs(test1Y - test2Y)<0.5;
    }//checkFuzzySamePoint
    
    /**
     * Solves a*y + b*x = c for both lines. The unknown vector is ordered (y, x), so row 1 becomes
     * x and row 0 becomes y.
     */
    public static Point2D solve(LineEquation line1, LineEquation line2){
            //Prepare the matrix
            double [][] eqArray = {{1,1},{1,1}};
            double [][] resArray = {{0},{0}};
            double x1,x2,y1,y2;
            x1 = line1.b; x2 = line2.b;
            y1 = line1.a; y2 = line2.a;
            eqArray[0][1]= x1;
            eqArray[1][1] = x2;
            eqArray[0][0] = y1;
            eqArray[1][0] = y2;
            resArray[0][0] = line1.c;
            resArray[1][0] = line2.c;
            
            Matrix ans = new Matrix(resArray);
            Matrix eqMat = new Matrix(eqArray);
            Matrix res = new Matrix(resArray);
            // Parallel or identical lines make solve throw. A message is printed, and the result
            // is a point at infinity, which lies on no map line.
            try{
                res= eqMat.solve(ans); 
            }catch (RuntimeException e){
              System.out.println(" -> Non-solution");
              res = new Matrix(2, 1, Double.POSITIVE_INFINITY);
            }           
            Point2D.Double tempRes = new Point2D.Double(res.get(1,0), res.get(0,0));
            return tempRes;
    }//solve
    
    /**
     * Check if two Lines are identical.
     * 
     * @return false if not
     */
    public static boolean checkLine(Line2D first, Line2D second){
        Point2D firstP1 = first.getP1();
        Point2D firstP2 = first.getP2();
        Point2D secondP1 = second.getP1();
        Point2D secondP2 = second.getP2();
        // Either endpoint order matches, with a half-pixel tolerance on each axis.
        return (checkFuzzySamePoint(firstP1,secondP1)&&checkFuzzySamePoint(firstP2,secondP2)) ||
            (checkFuzzySamePoint(firstP1,secondP2)&&checkFuzzySamePoint(firstP2,secondP1));
    }//checkline
    
    public static boolean checkSamePoint(Point2D try1, Point2D try2){
        double test1X = try1.getX();
        double test1Y = try1.getY();
        double test2X = try2.getX();
        double test2Y = try2.getY();
        // Uses exact double equality, unlike checkFuzzySamePoint. Point(3,4) equals
        // Point2D.Double(3.0,4.0).
        return (test1X == test2X && test1Y==test2Y);
    }//checkSamePoint
    
    public static boolean testPoint(Point2D try1, Line2D target){
    	Point2D temp1 = target.getP1();
    	Point2D temp2 = target.getP2();
    	// True only when try1 is exactly one of the segment's endpoints.
    	return (checkSamePoint(temp1,try1) || checkSamePoint(temp2, try1));
    }
}//MathsPack
