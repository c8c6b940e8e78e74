package RobotClient;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * GameMap defines the map as shown to the intruder. It contains the information
 * regarding the map obstacles and some other design issues like guard and
 * intruder's position and so on.
 */
public class GameMap {
    /** intruder's range */
    public float range;

    /** field of vision */
    public float field;

    /** containing the polygon obstacles */
    public Vector polygons;

    /** guards location */
    private Point init_Guard_Location;

    /** intruder's location */
    private Point init_Intruder_Location;

    /** storing the lines for later processing */
    private Vector lines;

    /** storing each point in use */
    private Vector points;

    /** Equations of all lines */
    private Vector equations;

    /** sides of the obstacles read from a map file */
    private Vector linesExSides = new Vector();

    // polygon room of the whole map
    public Polygon room;

    // debugging switch
    private int DEBUGX = 0;

    /** height of the room */
    final static int MAP_HEIGHT = 600;

    /** width of the room */
    final static int MAP_WIDTH = 800;

    /** border between map and screen */
    final static int OUT_BORDER = 0;

    /**
     * No paramenter constructor, use this if you want to creating the game from
     * scratch. All the needed member variables are instantiated so that they
     * could be used else where.
     */
    public GameMap() {
        // instantial
        polygons = new Vector();
        // With range and field both 0, checkWithinRange accepts only a second point equal to the
        // first, and checkWithinField only an exact bearing match, until the public fields are
        // set.
        range = 0;
        field = 0;
        init_Guard_Location = new Point(50, 50);
        init_Intruder_Location = new Point(100, 50);
        lines = new Vector();
        points = new Vector(); // storing the points of the vertices
        equations = new Vector();
        // room creation
        room = new Polygon();
        room.addPoint(0, 0);
        room.addPoint(MAP_WIDTH, 0);
        room.addPoint(MAP_WIDTH, MAP_HEIGHT);
        room.addPoint(0, MAP_HEIGHT);
        // adding the points of room into the points
        points.add(new Point(0, 0));
        points.add(new Point(MAP_WIDTH, 0));
        points.add(new Point(MAP_WIDTH, MAP_HEIGHT));
        points.add(new Point(0, MAP_HEIGHT));
        // adding the lines into the map
        helpAdd(new Point(0, 0), new Point(MAP_WIDTH, 0));
        helpAdd(new Point(MAP_WIDTH, 0), new Point(MAP_WIDTH, MAP_HEIGHT));
        helpAdd(new Point(MAP_WIDTH, MAP_HEIGHT), new Point(0, MAP_HEIGHT));
        helpAdd(new Point(0, MAP_HEIGHT), new Point(0, 0));

    }

    /**
     * 
     * @param nroom
     * @param obstacles
     */
    public GameMap(Polygon nroom, Vector obstacles) {
        // instantial
        polygons = new Vector();
        range = 0;
        field = 0;
        init_Guard_Location = new Point(50, 50);
        init_Intruder_Location = new Point(100, 50);
        lines = new Vector();
        points = new Vector(); // storing the points of the vertices
        equations = new Vector();
        // room creation
        room = nroom;
        System.out.println("Room added");
        // obstacles
        int tempNoOfPolygon = obstacles.size();
        System.out.println("Number of Obs " + tempNoOfPolygon);
        for (int i = 0; i < tempNoOfPolygon; i++) {
            // polygon des
            Polygon tempPoly = (Polygon) obstacles.get(i);
            int size = tempPoly.npoints;
            int[] tempX = new int[size];
            int[] tempY = new int[size];
            // storing the x,y points
            int counter = 0;
            // A Polygon's path yields one MOVETO, then one LINETO per further vertex, each with
            // its coordinates in the first two slots. Reading npoints segments therefore gives the
            // vertices in order, and the closing segment after them is never read.
            PathIterator tempIter = tempPoly.getPathIterator(null);
            while (counter < size) {
                double[] tempDouble = new double[6];
                tempIter.currentSegment(tempDouble);
                // Polygon vertices are ints, so intValue returns them unchanged.
                tempX[counter] = new Double(tempDouble[0]).intValue();
                tempY[counter] = new Double(tempDouble[1]).intValue();
                counter++;
                tempIter.next();
            }
            polygons.add(tempPoly);
            // A polygon of n vertices yields n - 1 chained edges here plus the closing edge below,
            // so n entries each in lines and equations and each vertex once in points. Example: a
            // triangle gives 3 lines and 3 points. An empty polygon makes tempX[size - 1] throw
            // ArrayIndexOutOfBoundsException.
            for (int j = 0; j < size - 1; j++) {
                Point tempPoint1 = new Point(tempX[j], tempY[j]);
                points.add(tempPoint1);
                Point tempPoint2 = new Point(tempX[j + 1], tempY[j + 1]);
                helpAdd(tempPoint1, tempPoint2);
            }
            points.add(new Point(tempX[size - 1], tempY[size - 1]));
            // ... connecting the first and last point of polygon
            helpAdd(new Point(tempX[0], tempY[0]), new Point(tempX[size - 1],
                    tempY[size - 1]));
            System.out.println("Polygon added");
        } // for int i

        // for the room
        PathIterator tempIter = room.getPathIterator(null);
        int size = room.npoints;
        int[] tempX = new int[size];
        int[] tempY = new int[size];
        System.out.println("Room number of points " + size);
        // storing the x,y points
        int counter = 0;
        while (counter < size) {
            double[] tempDouble = new double[6];
            tempIter.currentSegment(tempDouble);
            tempX[counter] = new Double(tempDouble[0]).intValue();
            tempY[counter] = new Double(tempDouble[1]).intValue();
            counter++;
            tempIter.next();
        }
        // for the room
        for (int j = 0; j < size - 1; j++) {
            Point tempPoint1 = new Point(tempX[j], tempY[j]);
            points.add(tempPoint1);
            Point tempPoint2 = new Point(tempX[j + 1], tempY[j + 1]);
            helpAdd(tempPoint1, tempPoint2);
        }
        points.add(new Point(tempX[size - 1], tempY[size - 1]));
        // ... connecting the first and last point of polygon
        helpAdd(new Point(tempX[0], tempY[0]), new Point(tempX[size - 1],
                tempY[size - 1]));

        System.out.println("Room added");

    }

    /**
     * explicit constructor
     * 
     * @param filename of map simulation
     * @throws Exception if the file cannot be read or parsed
     */
    public GameMap(String filename) throws Exception {
        polygons = new Vector();
        lines = new Vector();
        points = new Vector(); // storing the points of the vertices
        equations = new Vector();
        // open file
        FileInputStream infile = new FileInputStream(filename);
        BufferedReader stdin = new BufferedReader(new InputStreamReader(infile));
        // getting the range of the Intruder
        String input = stdin.readLine(); // line 1: range and field
        StringTokenizer st = new StringTokenizer(input);
        range = Float.parseFloat(st.nextToken());
        field = Float.parseFloat(st.nextToken());
        // line 2:
        input = stdin.readLine();
        st = new StringTokenizer(input);
        // store the no of polygons
        int tempNoOfPolygon = Integer.parseInt(st.nextToken());
        // store the guard location
        init_Guard_Location = new Point(Integer.parseInt(st.nextToken()),
                Integer.parseInt(st.nextToken()));
        init_Intruder_Location = new Point(Integer.parseInt(st.nextToken()),
                Integer.parseInt(st.nextToken()));
        // doing the polygon
        for (int i = 0; i < tempNoOfPolygon; i++) {
            // line < polygon point > ... < polygon point > ;
            input = stdin.readLine();
            st = new StringTokenizer(input);
            // Tokens are taken in pairs and an odd trailing token is ignored. Example: 7 tokens
            // give 3 vertices.
            int noOfPoints = st.countTokens() / 2;
            int[] tempX = new int[noOfPoints];
            int[] tempY = new int[noOfPoints];
            for (int j = 0; j < noOfPoints; j++) {
                tempX[j] = Integer.parseInt(st.nextToken());
                tempY[j] = Integer.parseInt(st.nextToken());
            }
            Polygon temp = new Polygon(tempX, tempY, noOfPoints);
            polygons.add(temp);

            for (int j = 0; j < noOfPoints - 1; j++) {
                Point tempPoint1 = new Point(tempX[j], tempY[j]);
                points.add(tempPoint1);
                Point tempPoint2 = new Point(tempX[j + 1], tempY[j + 1]);
                // Only this constructor fills linesExSides, and only with obstacle sides, never
                // room edges.
                linesExSides.add(new Line2D.Float(tempPoint1, tempPoint2));
                helpAdd(tempPoint1, tempPoint2);
            }
            points.add(new Point(tempX[noOfPoints - 1], tempY[noOfPoints - 1]));
            // ... connecting the first and last point of polygon
            helpAdd(new Point(tempX[0], tempY[0]), new Point(
                    tempX[noOfPoints - 1], tempY[noOfPoints - 1]));
            linesExSides.add(new Line2D.Float(new Point(tempX[0], tempY[0]),
                    new Point(tempX[noOfPoints - 1], tempY[noOfPoints - 1])));
        }
        // doing the room
        input = stdin.readLine(); // room line
        st = new StringTokenizer(input);
        // Only the first token is used. All the room coordinates must follow on the very next
        // line.
        int tempNoOfSides = Integer.parseInt(st.nextToken());
        // next lines contains the co-ordinates of room
        input = stdin.readLine();
        st = new StringTokenizer(input);
        int[] tempX = new int[tempNoOfSides];
        int[] tempY = new int[tempNoOfSides];
        for (int j = 0; j < tempNoOfSides; j++) {
            tempX[j] = Integer.parseInt(st.nextToken());
            tempY[j] = Integer.parseInt(st.nextToken());
        }
        room = new Polygon(tempX, tempY, tempNoOfSides);
        stdin.close();
        for (int j = 0; j < tempNoOfSides - 1; j++) {
            Point tempPoint1 = new Point(tempX[j], tempY[j]);
            points.add(tempPoint1);
            Point tempPoint2 = new Point(tempX[j + 1], tempY[j + 1]);
            helpAdd(tempPoint1, tempPoint2);
        }
        points.add(new Point(tempX[tempNoOfSides - 1],
                tempY[tempNoOfSides - 1]));
        helpAdd(new Point(tempX[0], tempY[0]), new Point(
                tempX[tempNoOfSides - 1], tempY[tempNoOfSides - 1]));
        System.out.println("Done");

    }

    /**
     * Adding a new polygon into the game map
     * 
     * @param obstacle that is to be added
     * @return <b>true</b> always
     */
    public boolean addPolygon(Polygon obstacle) {

        // The obstacle is stored as given, and its edges and vertices are appended as in the
        // constructors, so later checks see it.
        polygons.add(obstacle);
        PathIterator tempIter = obstacle.getPathIterator(null);
        int size = obstacle.npoints;
        int[] tempX = new int[size];
        int[] tempY = new int[size];
        // storing the x,y points
        int counter = 0;
        while (counter < size) {
            double[] tempDouble = new double[6];
            tempIter.currentSegment(tempDouble);
            tempX[counter] = new Double(tempDouble[0]).intValue();
            tempY[counter] = new Double(tempDouble[1]).intValue();
            counter++;
            tempIter.next();
        }
        for (int j = 0; j < size - 1; j++) {
            Point tempPoint1 = new Point(tempX[j], tempY[j]);
            points.add(tempPoint1);
            Point tempPoint2 = new Point(tempX[j + 1], tempY[j + 1]);
            helpAdd(tempPoint1, tempPoint2);
        }
        points.add(new Point(tempX[size - 1], tempY[size - 1]));
        // ... connecting the first and last point of polygon
        helpAdd(new Point(tempX[0], tempY[0]), new Point(tempX[size - 1],
                tempY[size - 1]));
        return true;
    }

    /**
     * Method checkAll checks various aspects of the map and the potential new
     * sites. It includes the following aspects in findings :
     * <ul>
     * <li>waypoint within Intruder's viewfield</li>
     * <li>waypoint within range of the intruder</li>
     * <li>no intersection between new waypoint and obstables</li>
     * </ul>
     * 
     * @param first
     *            the starting point
     * @param second
     *            ending point
     * @param bearing
     *            the bearing for the intruder in specifying the field of vision
     * @return true if it's valid
     */
    public boolean checkAll(Point first, Point second, double bearing) {
        // The single & runs all three checks every time rather than stopping at the first false.
        // The result is the same as with &&.
        return (checkWithinField(first, second, bearing)
                & checkIntersect(first, second) & checkWithinRange(first, second));
    }

    /**
     * Method checks if the second point is within the range of first point
     * 
     * @param first
     *            of the two points
     * @param second
     *            of the two points
     * @return <b>true</b> if within range <br>
     *         <b>false</b> otherwise
     */
    public boolean checkWithinRange(Point first, Point second) {
        // Inclusive: a point exactly range away passes.
        double distance = first.distance(second);
        return distance <= this.range;
    }

    /**
     * Method checks if the second point is within the field of view of first
     * point
     * 
     * @param first
     *            of the two points
     * @param second
     *            of the two points
     * @param bearing
     *            the bearing of vision, like a compass bearing
     * @return <b>true</b> if the 2nd point is within intruder's view field<br>
     *         <b>false</b> otherwise
     */
    public boolean checkWithinField(Point first, Point second, double bearing) {
        // Both values are compass degrees from 0 to 360. Example: bearing 90 with field 30 accepts
        // targets whose bearing lies from 60 to 120, and bearing 350 those from 320 round to 20.
        double temp = Math.abs(bearing - MathsPack.getDegree(first, second)) % 360;
        return (Math.min(temp, 360 - temp) <= field);
    } // check within field

    /**
     * Method checks if the line between the two points does not intersect any
     * of the map lines
     * 
     * @param first
     *            of the two points
     * @param second
     *            of the two points
     * @return <b>true</b> if none of the lines was intersected<br>
     *         <b>false</b> otherwise
     */
    public boolean checkIntersect(Point first, Point second) {
        // new Line created
        Line2D.Float tempLine = new Line2D.Float(first, second);
        // The map lines hold obstacle sides and room edges alike. intersectsLine counts touching,
        // so a segment that only ends on a vertex or runs along a side is still rejected.
        boolean temp = true;
        // loop through all the lines , if any of them intersected
        Enumeration linesEnum = lines.elements();
        // Stops at the first line that intersects.
        while (linesEnum.hasMoreElements() && temp) {
            Line2D target = (Line2D) linesEnum.nextElement();
            if (target.intersectsLine(tempLine)) {
                temp = false;
            } // ---- if intersect
        } // while enum
        return temp;
    } // check intersect

    /**
     * Method checks if the line between the two points does not intersect any
     * of the map lines, ignoring lines that end at the second point
     * 
     * @param locationP
     *            of the two points
     * @param visPoint
     *            of the two points
     * @return
     *         <ul>
     *         <li> <b>true</b> if none of the lines are intersected<br>
     *         <li> <b>false</b> otherwise
     *         </ul>
     */
    public boolean checkStrictIntersect(Point2D locationP, Point2D visPoint) {
        boolean result = true;
        Line2D.Float tempLine = new Line2D.Float(locationP, visPoint);
        // loop through all the lines, if any of them intersect
        Enumeration linesEnum = lines.elements();
        while (linesEnum.hasMoreElements() && result) {
            Line2D target = (Line2D) linesEnum.nextElement();
            // Lines with an end point exactly equal to visPoint are skipped, so a sight line
            // ending at an obstacle vertex is not blocked by the two sides meeting there. The
            // match is exact, with no tolerance.
            if (!(MathsPack.testPoint(visPoint, target))
                    && (target.intersectsLine(tempLine))) {
                result = false;
            }
        }
        return result;
    }// ---- CheckStrict

    /**
     * Method checks if the target line is part of the natural border
     * 
     * @param test
     *            the line
     * @return true if that line is of the natural border
     */
    private boolean checkNaturalBorder(Line2D test) {
        // 800 x 600
        Point2D topLeft = new Point2D.Double(0, 0);
        // The frame is fixed at MAP_WIDTH x MAP_HEIGHT whatever room holds.
        Point2D topRight = new Point2D.Double(MAP_WIDTH, 0);
        Point2D bottomLeft = new Point2D.Double(0, MAP_HEIGHT);
        Point2D bottomRight = new Point2D.Double(MAP_WIDTH, MAP_HEIGHT);

        Line2D top = new Line2D.Double(topLeft, topRight);
        Line2D left = new Line2D.Double(topLeft, bottomLeft);
        Line2D right = new Line2D.Double(topRight, bottomRight);
        Line2D bottom = new Line2D.Double(bottomLeft, bottomRight);

        // default value, which is FALSE
        boolean result = false;
        // Each frame edge is compared in either direction with a 0.5 tolerance per coordinate.
        // Later edges are tried only while no match has been found.
        if (result == false)
            result = MathsPack.checkLine(test, top);
        if (result == false)
            result = MathsPack.checkLine(test, bottom);
        if (result == false)
            result = MathsPack.checkLine(test, left);
        if (result == false)
            result = MathsPack.checkLine(test, right);

        return result;
    }

    /**
     * Method check whether the target rectangle has intersect any lines and all
     * the obstacles
     * 
     * @param test
     *            the rectangle
     * @return <b>true</b> if no intersection is performed.<br>
     *         <b>false</b> otherwise
     */
    public boolean checkNoIntersect(Rectangle2D test) {
        // first checks in the room
        boolean result = room.intersects(test);
        // now check the target intersection with each line
        Enumeration tempLines = lines.elements();
        // If the rectangle does not touch the room at all, result starts false and both loops are
        // skipped.
        Line2D temp;
        while (tempLines.hasMoreElements() && result) {
            temp = (Line2D) tempLines.nextElement();
            // Frame edges are skipped, so a rectangle lying against the 800 x 600 border is not
            // rejected just for touching it.
            if (checkNaturalBorder(temp)) {
                result = true;
            } else {
                result = !(test.intersectsLine(temp));
            }
        }

        // check all polygons
        Enumeration tempPolygon = polygons.elements();
        // Edge tests miss a rectangle lying wholly inside an obstacle; the polygon area test
        // catches it.
        Polygon tempP;
        while (tempPolygon.hasMoreElements() && result) {
            tempP = (Polygon) tempPolygon.nextElement();
            result = !tempP.intersects(test);
        }
        return result;
    } // checkNoIntersect

    /**
     * Method check whether the target line lies on an existing line (in terms
     * of both extent and gradient)
     * 
     * @param try1
     *            start of the line
     * @param try2
     *            end of the line
     * @return <b>true</b> if such line exists.<br>
     *         <b>false</b> otherwise
     */
    public boolean checkSameLine(Point2D try1, Point2D try2) {
        boolean result = false;
        // check all lines
        Enumeration linesEnum = equations.elements();
        LineEquation target;
        LineEquation currentLine;
        // impossible coordinate used as a marker
        int previousX = -1;
        int previousY = -1;
        // (-1, -1) is also the end point LineEquation gives to an equation built from a bearing.
        currentLine = new LineEquation(try1, try2);
        Point2D testPoint = new Point(previousX, previousY);
        // an end point at the marker coordinate counts as a match
        result = MathsPack.checkSamePoint(try2, testPoint);

        while (linesEnum.hasMoreElements() && !(result)) {
            target = (LineEquation) linesEnum.nextElement();
            // checkEqual compares coefficients within 0.01. Every LineEquation built from points
            // or from a bearing has a at 1, or a at 0 and b at 1, so equal lines give equal
            // coefficients. Only then are both ends tested against that stored side's bounding
            // box, so the new segment must lie inside a single stored side.
            if (target.checkEqual(currentLine)) {
                // checking whether the new line is within the existing lines
                result = target.checkWithin(try1) && target.checkWithin(try2);
            }

        }
        return result;
    }

    /**
     * Method for debugging purpose. only works if DEBUGX is 1
     * 
     * @param message
     * @see DEBUGX
     */
    private void debugP(String message) {
        if (DEBUGX == 1) {
            System.out.println(message);
        }
    } // debugP

    /**
     * Method of adding a line from 2 points and the equation into the internal
     * data structures.
     * 
     * @param a
     *            is the point 1
     * @param b
     *            is the point 2
     */
    private void helpAdd(Point a, Point b) {
        // lines and equations are always appended together, so index i in both describes the same
        // side.
        lines.add(new Line2D.Double(a, b));
        equations.add(new LineEquation(a, b));
    } // helpAdd

    /**
     * 
     * @return guard's position
     */
    public Point getGuardPos() {
        // Returns the stored Point itself, so moving it changes this map's guard position.
        return this.init_Guard_Location;
    }

    /**
     * 
     * @return intruder's position
     */
    public Point getIntruderPos() {
        return this.init_Intruder_Location;
    }

    /**
     * 
     * @return the number of polygon in this map
     */
    public int getNoOfPolygon() {
        return this.polygons.size();
    }

    /**
     * the string of game map
     */
    @Override
    public String toString() {
        return polygons.toString();
    }

    /**
     * the points within this map.
     * 
     * @return the points
     */
    public Vector getPoints() {
        // Returns the live Vector, so changes made by the caller affect this map.
        return points;
    }

    /**
     * get the equations of the map lines
     * 
     * @return them
     */
    public Vector getEquations() {
        return equations;
    }

    /**
     * lines in the map
     * 
     * @return them
     */
    public Vector getLines() {
        // Live Vector, in the same order as getEquations.
        return lines;
    }
} // class GameMap
