package RobotClient;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import Jama.Matrix;

/**
 * Class <b>MathsPack</b> contains all mathematical utilities which is used in
 * this application. They are all static
 */
public class MathsPack {
	/**
	 * gets the bearing from two points in terms of angle. same location returns
	 * 0. a point due west returns 270;
	 */
	public static double getDegree(Point2D first, Point2D second) {
		double cX = first.getX();
		double cY = first.getY();
		double dX = second.getX();
		double dY = second.getY();
		// Screen coordinates, with y growing downward, so north is smaller y. Examples from (0,0):
		// (1,-1) gives 45, (1,1) gives 135, (-1,1) gives 225, and (-1,-1) gives 315.
		if ((cX == dX) && (cY == dY)) {
			return 0.0;
		} else if ((cX > dX) && cY == dY) {
			return 270;
		} else if ((cX > dX) && (cY > dY)) {
			return 270.0 + Math.toDegrees(Math.atan((cY - dY) / (cX - dX)));
		} else if ((cX > dX) && (cY < dY)) {
			return 270.0 - Math.toDegrees(Math.atan((dY - cY) / (cX - dX)));
		} else if ((cX < dX) && (cY == dY)) {
			return 90.0;
		} else if ((cX == dX) && (cY < dY)) {
			return 180.0;
		} else if ((cX < dX) && (cY > dY)) {
			return 90.0 + Math.toDegrees(Math.atan((cY - dY) / (cX - dX)));
		} else if ((cX < dX) && (cY < dY)) {
			return 90.0 - Math.toDegrees(Math.atan((dY - cY) / (cX - dX)));
		}
		else {
			// Only a point due north, with the same x and a smaller y, reaches here, so north is
			// 0.
			return 0.0;
		}
	}// get Degree

	/**
	 * Method checks for an approximate similarity of two points. It will also
	 * do the same task as {@link #checkSamePoint}
	 * 
	 * @param try1
	 *            first point
	 * @param try2
	 *            2nd point
	 * @return <b>true</b> if both of them are the same point <br>
	 *         <b>false</b> otherwise
	 */
	public static boolean checkFuzzySamePoint(Point2D try1, Point2D try2) {
		// Strictly under 0.5 on each axis: (10,10) matches (10.4,9.6) but not (10.5,10).
		double tolerance = 0.5;
		// the above point coordinate
		double test1X = try1.getX();
		double test1Y = try1.getY();
		double test2X = try2.getX();
		double test2Y = try2.getY();
		return (Math.abs(test1X - test2X) < tolerance)
				&& (Math.abs(test1Y - test2Y) < tolerance);
	} // checkFuzzySamePoint

	/**
	 * Method use matrices to solve the equations of to lines
	 * 
	 * @param line1
	 *            one of the equations
	 * @param line2
	 *            another equation
	 * @return x,y intersection point2D
	 */
	public static Point2D solve(LineEquation line1, LineEquation line2) {
		Matrix ans;
		Matrix eqMat;
		Matrix res;

		// X0,0; X0,1;
		// X1,0 X1,1 ------> view in matrices
		double[][] eqArray = { { 1.0, 1.0 }, { 1.0, 1.0 } };
		double[][] resArray = { { 0.0 }, { 0.0 } };
		// Column 0 holds the y coefficient a and column 1 the x coefficient b, so the solution
		// vector is (y, x). That is why x is read from row 1 below.
		double x1 = line1.b;
		double x2 = line2.b;
		double y1 = line1.a;
		double y2 = line2.a;
		eqArray[0][1] = x1;
		eqArray[1][1] = x2;
		eqArray[0][0] = y1;
		eqArray[1][0] = y2;
		resArray[0][0] = line1.c;
		resArray[1][0] = line2.c;
		ans = new Matrix(resArray);
		eqMat = new Matrix(eqArray);
		res = new Matrix(resArray);
		// do matrix stuff
		try {
			res = eqMat.solve(ans);
		} catch (RuntimeException e) {
			// no solution: a point at infinity, which lies on no map line
			System.out.println(" -> Non-solution");
			res = new Matrix(2, 1, Double.POSITIVE_INFINITY);
		} // try-catch of runtime
		Point2D.Double tempRes = new Point2D.Double(res.get(1, 0), res.get(0, 0));
		return tempRes;
	}// solve

	/**
	 * Checks if one Line2D is similar to another line2D. It can also determine
	 * whether both sides are reversed.
	 * 
	 * @param first
	 * @param second
	 * @return <b>true</b> if both lines are the same, <b>false</b> otherwise
	 */
	public static boolean checkLine(Line2D first, Line2D second) {
		Point2D firstP1 = first.getP1();
		Point2D firstP2 = first.getP2();
		Point2D secondP1 = second.getP1();
		Point2D secondP2 = second.getP2();
		// Either direction matches, so a line and its reverse compare equal.
		return (checkFuzzySamePoint(firstP1, secondP1) && checkFuzzySamePoint(
				firstP2, secondP2))
				|| (checkFuzzySamePoint(firstP1, secondP2) && checkFuzzySamePoint(
						firstP2, secondP1));
	}

	/**
	 * Method check for an exact similarity of two points.
	 * 
	 * @param try1
	 * @param try2
	 * @return<b>true</b> if both of them are the same point <br>
	 *             <b>false</b> otherwise
	 */
	public static boolean checkSamePoint(Point2D try1, Point2D try2) {
		// the above point coordinate
		double test1X = try1.getX();
		double test1Y = try1.getY();
		double test2X = try2.getX();
		double test2Y = try2.getY();
		// Exact double equality, with no tolerance.
		return (test1X == test2X) && (test1Y == test2Y);
	} // checkSamePoint

	/**
	 * Method checks whether the point is an end point of the specific line
	 * 
	 * @param try1
	 *            the specific point
	 * @param target
	 *            the line in question
	 * @return <b>true</b> if the point is included, <b>false</b> otherwise
	 */
	public static boolean testPoint(Point2D try1, Line2D target) {
		Point2D temp1 = target.getP1();
		Point2D temp2 = target.getP2();
		return (checkSamePoint(temp1, try1)) || (checkSamePoint(temp2, try1));
	} // testPoint
} // class MathsPack
