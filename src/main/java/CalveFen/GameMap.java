package CalveFen;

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
 * Game map holding the room, its obstacles and their lines.
 */
public class GameMap {
  /** Hold all the polygons */
  public Vector polygons;
  //*Visibility configurations*/
  /** Guard visibility's range */
  public float range;
  /**Guard's field of view*/
  public float field; //in degree
  /**Height of game map*/
  static final int MAP_HEIGHT = 600; //in pixel
  /**Width of game map*/
  static final int MAP_WIDTH = 800;  //in pixel
  /**Inner border of game map*/
  static final int OUT_BORDER = 0;
  /**Initial Guard's location.*/
  private Point init_Guard_Location;
  /**Intruder's initial location.*/
  private Point init_Intruder_Location;
  /** Hold all the lines segment within all polygons */
  private Vector lines;
  /**Hold all the points within all polygons*/
  private Vector points;
  /**All the equations of the lines*/
  private Vector equations;
  /**All the obstacle lines, excluding the sides of the room*/
  private Vector linesExSides;
  /**Room Polygon*/
  public Polygon room;
  
  //* DEBUGGING use only*/
  private int DEBUGX = 0;
  
  /**
   * Default map: an 800 x 600 rectangular room with no obstacles. Its four corners go into points
   * and its four sides into lines and equations. range and field stay 0, so checkWithinRange
   * passes only at distance 0 and checkWithinField only when the bearing matches exactly.
   */
  public GameMap(){
      range=0;
      field=0;
      polygons = new Vector();
      init_Guard_Location = new Point (50,50);
      init_Intruder_Location = new Point (100,50);
      lines = new Vector();
      points = new Vector();
      equations = new Vector();
      linesExSides = new Vector();
      room = new Polygon();
      room.addPoint(0, 0);
      room.addPoint(MAP_WIDTH, 0);
      room.addPoint(MAP_WIDTH, MAP_HEIGHT);
      room.addPoint(0, MAP_HEIGHT);
      points.add(new Point(0,0));
      points.add(new Point(MAP_WIDTH,0));
      points.add(new Point(MAP_WIDTH,MAP_HEIGHT));
      points.add(new Point(0,MAP_HEIGHT));
      helpAdd(new Point(0,0), new Point(MAP_WIDTH,0));
      helpAdd(new Point(MAP_WIDTH,0), new Point(MAP_WIDTH,MAP_HEIGHT));
      helpAdd(new Point(MAP_WIDTH,MAP_HEIGHT), new Point(0,MAP_HEIGHT));
      helpAdd(new Point(0,MAP_HEIGHT), new Point(0,0));
  }//GameMap
  
  /**
   * Builds the map from a room and a Vector that must hold only Polygon objects. Obstacle edges
   * are stored before the room sides, so lines and equations list obstacles first. linesExSides
   * stays empty here.
   */
  public GameMap(Polygon nroom, Vector obstacles){
      range=0;
      field=0;
      polygons = new Vector();
      init_Guard_Location = new Point (50,50);
      init_Intruder_Location = new Point (100,50);
      lines = new Vector();
      points = new Vector();
      equations = new Vector();
      linesExSides = new Vector();
      room = nroom;
      System.out.println("Room added");
      PathIterator tempIter;
      int tempNoOfPolygon = obstacles.size();
      System.out.println("Number of Obs "+tempNoOfPolygon);
      for (int i=0; i<tempNoOfPolygon; i++){
          Polygon tempPoly = (Polygon) obstacles.get(i);
          int size = tempPoly.npoints;
          int[] tempX = new int[size];
          int[] tempY = new int[size];
          int counter = 0;
          // A Polygon's path iterator yields a MOVETO and then one LINETO per vertex, so reading
          // the first npoints segments gives the vertices in order. Coordinates 0 and 1 of the
          // 6-slot array hold the point, and intValue truncates it.
          tempIter = tempPoly.getPathIterator(null);
          while (counter < size){
              double [] tempDouble = new double[6];
              tempIter.currentSegment(tempDouble);
              tempX[counter] = new Double(tempDouble[0]).intValue();
              tempY[counter] = new Double(tempDouble[1]).intValue();
              counter++;
              tempIter.next();  
          }//while
          polygons.add(tempPoly);          
          // Each vertex is added once and each edge once. For a triangle this gives edges 0-1 and
          // 1-2 here, then the closing edge 0-2 below.
          for (int j=0; j<size-1; j++){
              Point tempPoint1 = new Point(tempX[j], tempY[j]);
              points.add(tempPoint1);
              Point tempPoint2 = new Point(tempX[j+1], tempY[j+1]);
              helpAdd(tempPoint1, tempPoint2);
          }//for
          points.add(new Point(tempX[size-1],tempY[size-1]));
          helpAdd(new Point(tempX[0],tempY[0]), new Point(tempX[size-1],tempY[size-1]));
          System.out.println("Polygon added");
      }//for
      tempIter = room.getPathIterator(null);
      int size = room.npoints;
      int[] tempX = new int[size];
      int[] tempY = new int[size];      
      System.out.println("Room number of points "+size);
      int counter = 0;
      while (counter < size){
           double [] tempDouble = new double[6];
          tempIter.currentSegment(tempDouble);
          tempX[counter] = new Double(tempDouble[0]).intValue();
          tempY[counter] = new Double(tempDouble[1]).intValue();
          counter++;
          tempIter.next();  
      }//while
      for (int j=0; j<size-1; j++){
          Point tempPoint1 = new Point(tempX[j], tempY[j]);
          points.add(tempPoint1);
          Point tempPoint2 = new Point(tempX[j+1], tempY[j+1]);
          helpAdd(tempPoint1, tempPoint2);
      }//for
      points.add(new Point(tempX[size-1],tempY[size-1]));
      helpAdd(new Point(tempX[0],tempY[0]), new Point(tempX[size-1],tempY[size-1]));
      System.out.println("Room added");
  }// Constructor 2
  
  /**
   * Expected file layout. Line 1 is "range field". Line 2 is "count guardX guardY intruderX
   * intruderY". Then there is one line of x y pairs per obstacle, a line with the number of room
   * vertices, and a line with the room's x y pairs. A missing line or token throws instead of
   * giving a partial map.
   */
  public GameMap(String filename) throws Exception{
      FileInputStream infile;
      BufferedReader stdin;
      StringTokenizer st;
      String input;
      infile = new FileInputStream(filename);
      stdin = new BufferedReader (new InputStreamReader(infile));
      
      // ** To read configuration
      input = stdin.readLine();
      st = new StringTokenizer(input);
      range = Float.parseFloat(st.nextToken());
      field = Float.parseFloat(st.nextToken());
      
      // ** To read number of polygons
      input = stdin.readLine();
      st = new StringTokenizer(input);
      int tempNoOfPolygon = Integer.parseInt(st.nextToken());
      polygons = new Vector();
      init_Guard_Location = new Point (Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
      init_Intruder_Location = new Point (Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
      //initial data structure
      lines = new Vector();
      points = new Vector();
      equations = new Vector();
      linesExSides = new Vector();
            
      // ** To read polygons
     for (int i=0; i<tempNoOfPolygon; i++){
          input = stdin.readLine();
          st = new StringTokenizer(input);
          // Integer division drops an unpaired trailing token, so 5 numbers give 2 vertices.
          int noOfPoints = st.countTokens()/2;
          int[] tempX = new int [noOfPoints];
          int[] tempY = new int [noOfPoints];
          for (int j=0; j<noOfPoints; j++){
              tempX[j] = Integer.parseInt(st.nextToken());
              tempY[j] = Integer.parseInt(st.nextToken());
          }//for
          
           Polygon temp = new Polygon(tempX, tempY, noOfPoints);
           polygons.add(temp);          
          //Install Data Structure
          for (int j=0; j<noOfPoints-1; j++){
              Point tempPoint1 = new Point(tempX[j], tempY[j]);
              points.add(tempPoint1);
              Point tempPoint2 = new Point(tempX[j+1], tempY[j+1]);
              // Only this constructor fills linesExSides, and only with obstacle edges, never room
              // sides.
              linesExSides.add(new Line2D.Float(tempPoint1, tempPoint2));
              helpAdd(tempPoint1, tempPoint2);
          }//for
          points.add(new Point(tempX[noOfPoints-1],tempY[noOfPoints-1]));
          helpAdd(new Point(tempX[0],tempY[0]), new Point(tempX[noOfPoints-1],tempY[noOfPoints-1]));
          linesExSides.add(new Line2D.Float(new Point(tempX[0],tempY[0]),new Point(tempX[noOfPoints-1],tempY[noOfPoints-1])));
      }//for

      // ** To read room
      input = stdin.readLine();
      st = new StringTokenizer(input);
      // The room's vertex count sits on its own line, and the coordinates follow on the next line.
      int tempNoOfSides = Integer.parseInt(st.nextToken());
      input = stdin.readLine();
      st = new StringTokenizer(input);
      int[] tempX = new int [tempNoOfSides];
      int[] tempY = new int [tempNoOfSides];
      for (int j=0; j<tempNoOfSides; j++){
          tempX[j] = Integer.parseInt(st.nextToken());
          tempY[j] = Integer.parseInt(st.nextToken());
      }//for          
      room = new Polygon(tempX, tempY, tempNoOfSides);
     //Install Data Structure
      for (int j=0; j<tempNoOfSides-1; j++){
          Point tempPoint1 = new Point(tempX[j], tempY[j]);
          points.add(tempPoint1);
          Point tempPoint2 = new Point(tempX[j+1], tempY[j+1]);
          helpAdd(tempPoint1, tempPoint2);
      }//for
      points.add(new Point(tempX[tempNoOfSides-1],tempY[tempNoOfSides-1]));
      helpAdd(new Point(tempX[0],tempY[0]), new Point(tempX[tempNoOfSides-1],tempY[tempNoOfSides-1]));

      System.out.println("Done");
  }//GameMap
  // ** Class Method ** (public)
  /**
   * Method to add polygon to the game
   * 
   */
  public boolean addPolygon(Polygon obstacle){
      // The new obstacle's edges are appended after any room sides already in lines, and
      // linesExSides is not updated. The method always returns true.
      polygons.add(obstacle);
      PathIterator tempIter  = obstacle.getPathIterator(null);
      int size = obstacle.npoints;
      int[] tempX = new int[size];
      int[] tempY = new int[size];
      int counter = 0;
      while (counter < size){
           double [] tempDouble = new double[6];
          tempIter.currentSegment(tempDouble);
          tempX[counter] = new Double(tempDouble[0]).intValue();
          tempY[counter] = new Double(tempDouble[1]).intValue();
          counter++;
          tempIter.next();  
      }//while
      //Install Data Structure
      for (int j=0; j<size-1; j++){
          Point tempPoint1 = new Point(tempX[j], tempY[j]);
          points.add(tempPoint1);
          Point tempPoint2 = new Point(tempX[j+1], tempY[j+1]);
          helpAdd(tempPoint1, tempPoint2);
      }//for
      points.add(new Point(tempX[size-1],tempY[size-1]));
      helpAdd(new Point(tempX[0],tempY[0]), new Point(tempX[size-1],tempY[size-1]));
      return true;
  }//addPolygon()
  
  /**
   * Method to check a point of view of another point
   * To combine all the following methods (checkWithinField, checkIntersect, checkWithinRange)
   * 
   */
  public boolean checkAll(Point first, Point second, double bearing){
      // The non-short-circuit & makes all three checks run every time. The result is the same as
      // with &&.
      return (checkWithinField(first,second,bearing)&checkIntersect(first,second)&checkWithinRange(first,second));
  }
  /**
   * Method to check a point and its distance to another point.
   * Return true if the distance between first and second is within
   * the guard's range.
   */
  public boolean checkWithinRange(Point first, Point second){
      double distance = first.distance(second);
      return (distance <= range);
  }//checkWithinRange()
  /**
   * Method to check a point of view of another point.
   * Returns true if the direction from first to second lies within
   * the guard's field around the given bearing.
   */
  public boolean checkWithinField(Point first, Point second, double bearing){
      // getDegree gives 0 for up, 90 right, 180 down and 270 left. With bearing 90 and field 30,
      // directions from 60 to 120 pass, and with bearing 350 those from 320 round to 20.
      double temp = Math.abs(bearing - MathsPack.getDegree(first,second)) % 360;
      return (Math.min(temp, 360 - temp) <= field);
  }//checkWithinField()
  
  /**
   * Method to check intersection of two points.
   * Returns true if no line of the map lies between these two points.
   */
  public boolean checkIntersect(Point first, Point second){
      Line2D.Float tempLine = new Line2D.Float(first, second);
      boolean temp = true;
      Enumeration linesEnum = lines.elements();
      // Line2D.intersectsLine also counts touching, so a sight line that ends on a vertex or edge
      // is reported as blocked.
      while (linesEnum.hasMoreElements() && temp){
          Line2D target = (Line2D) linesEnum.nextElement();
          if (target.intersectsLine(tempLine)){
              temp = false;
          }//if
      }//while
      return temp;
  }//checkIntersect()
  
  /**
   * Method to see if the line between first and second intersects with another
   * line without including these two points.
   * Returns true if there is no intersection/obstruction
   * 
   */
  public boolean checkStrictIntersect(Point2D locationP, Point2D visPoint) {
    boolean result = true;
    Line2D.Float tempLine = new Line2D.Float(locationP, visPoint);
    Enumeration linesEnum = lines.elements();
    while (linesEnum.hasMoreElements()&&result){
      Line2D target = (Line2D) linesEnum.nextElement();
      // Edges with an endpoint exactly at visPoint are skipped, so looking at a vertex is not
      // blocked by the edges that meet there.
      if (!MathsPack.testPoint(visPoint, target)){
        if (target.intersectsLine(tempLine)){
          result = false;
        }//if
      }//if
    }//while
    return result;
  }//checkStrictIntersect()
  
  /**
   * Method to check if a given line is of Border.
   * Returns true if line is of border, treat as non-intersection for undertaking the task.
   */
   private boolean checkNaturalBorder(Line2D test){
       // The fixed 800 x 600 frame is used here, not the room polygon. A side matches within half
       // a pixel, in either direction.
       Point2D topLeft = new Point2D.Double(0,0);
       Point2D topRight = new Point2D.Double(MAP_WIDTH,0);
       Point2D bottomLeft = new Point2D.Double(0,MAP_HEIGHT);
       Point2D bottomRight = new Point2D.Double(MAP_WIDTH,MAP_HEIGHT);
       Line2D top = new Line2D.Double(topLeft,topRight);
       Line2D left = new Line2D.Double(topLeft,bottomLeft);
       Line2D right = new Line2D.Double(topRight,bottomRight);
       Line2D bottom = new Line2D.Double(bottomLeft,bottomRight);
       //Check whether is any of the border
       boolean result = false;
       if (!result)result = MathsPack.checkLine(test,top);
       if (!result)result = MathsPack.checkLine(test,bottom);
       if (!result)result = MathsPack.checkLine(test,left);
       if (!result)result = MathsPack.checkLine(test,right);
       return result;
   }//checkNaturalBorder
  /**
   * Non Polygon Method to check intersection of a Rectangle.
   * Returns true if the tested reactangle does not intersect with any of the polygons.
   */
  public boolean checkNoIntersect(Rectangle2D test) {
      // Starts false when the rectangle misses the room. Then any non-frame line crossing it, or
      // any obstacle overlapping it, makes it false. Each loop stops at the first false.
      boolean result = room.intersects(test);
      Enumeration tempLines = lines.elements();
      while (tempLines.hasMoreElements()&&result){
          Line2D temp = (Line2D) tempLines.nextElement();
          if (!checkNaturalBorder(temp)) result = !test.intersectsLine(temp);
      }//while
      Enumeration tempPolygon = polygons.elements();
      while (tempPolygon.hasMoreElements()&&result){
          Polygon tempP = (Polygon) tempPolygon.nextElement();
          result = !tempP.intersects(test);
      }//while
      return result;
  }//checkNoIntersect
  
  /**
   * Method that checks whether two points is on an existing line.
   * 
   * @return false if not on any
   */
  public boolean checkSameLine(Point2D try1, Point2D try2){
      boolean result = false;
      Enumeration linesEnum = equations.elements();
      int previousX=-1, previousY=-1;
      LineEquation currentLine = new LineEquation(try1, try2);
      Point2D testPoint = new Point(previousX, previousY);
      // A try2 of exactly (-1,-1) returns true without looking at any line.
      result = MathsPack.checkSamePoint(try2, testPoint);
      while (linesEnum.hasMoreElements()&&!result){
          LineEquation target = (LineEquation) linesEnum.nextElement();
          // Coefficients must agree within 0.01, and both points must also lie in that segment's
          // bounding box.
          if (target.checkEqual(currentLine)){
              result = (target.checkWithin(try1)&&target.checkWithin(try2));
          }//if
     }//while
      return result;
  }//checkSameLine()
    
   /**
    * Debugging purpose only.
    * 
    * 
    */
   private void debugP(String message){
       if (DEBUGX == 1)System.out.println(message);
    }//debugP

    // ** Class Method ** (internal)  
  /**
    * To add lines info to both vector.
    */
    private void helpAdd(Point a, Point b){
        // lines and equations are appended together, so index i in both describes the same
        // segment.
        lines.add(new Line2D.Double(a, b));
        equations.add(new LineEquation(a,b));
    }//helpAdd()
    
    // ** Getr Method ** (public)
    
    /**
     * Method to return the guard intial location.
     */
    public Point getGuardPos(){
        // Returns the stored Point itself, so changes made by a caller alter the map's start
        // position.
        return init_Guard_Location;
    }//getguardPos()
    
    /**
     * Method to return the intruder's location.
     */
    public Point getIntruderPos(){
        return init_Intruder_Location;
    }//getintruderPos()
     
    /**
     * Method to return number of polygons.
     */
    public int getNoOfPolygon(){
        return polygons.size();
    }//getNoOfPolygon
    
    /**
     * Method to return all the configuration of the map
     * including all obstacles(polygons).
     */
    public String toString(){
        return polygons.toString();
    }//toString
    
    /**
     * Method to return a list of points.
     */
    public Vector getPoints(){
        // Returns the live Vector; adding to it changes the map's points.
        return points;
    }//getPoints
    
    public Vector getEquations(){
        return equations;
    }//getEquations
  
    public Vector getLines(){ return lines;}//getLines
}//class GameMap
