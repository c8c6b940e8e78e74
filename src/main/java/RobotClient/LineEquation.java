package RobotClient;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * This class represents a line equation in form of
 * <p>
 * a<i>y</i> + b<i>x</i> = c (class variable) a * y + b * x = c
 */
public class LineEquation {
	/** represent y in equation */
	double a;

	/** represent x in equation */
	double b;

	/** represent intercept */
	double c;

	/** represents the starting point of this equation in representing the line */
	Point2D start;

	/** represents the ending point of this equation in representing the line */
	Point2D end;

	/**
	 * typical line equation constructor from its coefficients
	 */
	public LineEquation(double y, double x, double intersect) {
		this.a = y;
		this.b = x;
		this.c = intersect;
	}// construct

	/**
	 * constructor from two points
	 * @param try1 the start point
	 * @param try2 the end point
	 */
	public LineEquation(Point2D try1, Point2D try2) {
		this.start = try1;
		this.end = try2;
		double test1X = try1.getX();
		double test1Y = try1.getY();
		double test2X = try2.getX();
		double test2Y = try2.getY();
		// equation is normally y=mx + c
		double grad = (test2Y - test1Y) / (test2X - test1X);
		this.a = 1;
		// when both of them are in the same X, meaning vertical line
		if (test1X == test2X) {
			this.a = 0;
			this.b = 1;
			this.c = test1X;
		} else {
			this.b = -grad;
			this.c = test1Y - grad * test1X;
		} // end of non zero degree line
	}// constructor

	/**
	 * constructor from a point and the bearing of the line through it
	 * 
	 * @param try1
	 *            the starting point
	 * @param bearing
	 *            the bearing of the line
	 */
	public LineEquation(Point2D try1, double bearing) {
		this.start = try1;
		// The end is set to (-1, -1), and checkSame and checkWithin use it like any other end
		// point.
		this.end = new Point(-1, -1);
		// when bearing is 0 or 180, it's a vertical line, easy
		double tempDeg = 0;
		int sign = 1;
		// tempDeg is the angle from the horizontal. Example: bearing 120 gives tempDeg 30 and grad
		// tan 30 ≈ 0.577. Bearing 45 gives tempDeg 45, sign -1 and grad -1. Bearing 90 gives grad
		// 0.
		if (bearing <= 180.0 /* (0-180) */) {
			tempDeg = Math.abs(bearing - 90);
		} else /* (180-360) */{
			tempDeg = Math.abs(bearing - 270);
		}
		if (((bearing > 180.0) && (bearing < 270.0)) || // (180-270)
				((bearing > 0.0) && (bearing < 90.0))) { // (0-90)
			sign = -1;
		}

		double grad = sign * Math.tan(Math.toRadians(tempDeg)); // this is the gradients
		this.a = 1;
		// when it's 0 or 180
		if (bearing == 0 || bearing == 180) {
			this.a = 0; // in this case, 0 * y + b * x = c
			this.b = 1;
			this.c = try1.getX();
		} else {
			this.b = -grad;
			this.c = try1.getY() - grad * try1.getX();
		}
	}// constructor

	/**
	 * Method checks for equality between this line and target line. Note : it
	 * only checks the trivial cases like same end points
	 * 
	 * @param test
	 *            the object to be tested
	 * @return <b>true</b> if other line is same <br>
	 *         <b>false</b> else
	 */
	public boolean checkSame(LineEquation test) {
		return start.equals(test.start) && end.equals(test.end);
	}// checkSame

	/**
	 * Method checks for the equality between this object and target object
	 * 
	 * @param test
	 *            the object to be tested
	 * @return <b>true</b> if other line is mathematically same <br>
	 *         <b>false</b> else
	 */
	public boolean checkEqual(LineEquation test) {
		// Absolute tolerance of 0.01 per coefficient. Both the point and bearing constructors
		// leave a at 0 or 1, so the same line gives matching coefficients.
		return (Math.abs(a - test.a) < 0.01 && Math.abs(b - test.b) < 0.01 && Math
				.abs(c - test.c) < 0.01);
	}

	/**
	 * Method checks whether another object is inside the range of this object
	 * (as a line)
	 * 
	 * @param test
	 *            the object to tested
	 * @return <b>true</b> if it did <br>
	 *         <b>false</b> if it didn't
	 */
	public boolean checkWithin(Point2D test) {
		boolean result = true; // assume to be true

		// first is originals
		long x1 = Math.round(start.getX());
		long x2 = Math.round(end.getX());
		long x3 = Math.round(test.getX());
		long y1 = Math.round(start.getY());
		long y2 = Math.round(end.getY());
		long y3 = Math.round(test.getY());

		// could be in horizontal or vertical line
		long biggerX = Math.max(x1, x2);
		long smallerX = Math.min(x1, x2);

		long biggerY = Math.max(y1, y2);
		long smallerY = Math.min(y1, y2);

		// the point must lie in the bounding box of the line
		result = (x3 <= biggerX) && (x3 >= smallerX) && (y3 <= biggerY)
				&& (y3 >= smallerY);
		return result;
	} // checkWithin

	/**
	 * toString
	 */
	@Override
	public String toString() {
		return "" + a + "y + " + b + "x = " + c;
	}
} // class Line Equation
