/*
 * Computes a visibility polygon around a point in a GameMap of points and line segments, and sorts
 * its boundary pieces into solid walls and extrapolated unknown gaps. The map constructor keeps
 * the nearest point at each bearing and sweeps those bearings in ascending order. During the sweep
 * it keeps a TreeSet of the map edges that cross the current ray, ordered by EdgeComparator
 * through the shared fields p and w; Visible reads the head of that set, and AddRemoveEdges
 * updates it at each vertex. When consecutive visible vertices lie on different map lines,
 * getProjected casts their rays onto a farther line, and testValid, testValidIgnoreID and
 * checkProjectedVis decide which hits to accept. subCalveFen reuses the stored vertices to
 * estimate what is visible from a new location on each side of the move.
 */
package RobotClient;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class CalveFen_2 
  {
 
    private Polygon visPoly; //the visibility polygon found
    private Vector unknown; //store lines in where we do not know if there are obstacles or not
    private Vector solid;   //store lines that counter as solid walls
    private Vector type1;   //store raw vertices on eyesight
    private Vector type2;   //store raw vertices on unknown areas
    /**
     * Both constructors set this to the viewpoint, and getKernelPoint returns it.
     */
    private Point2D kernel=null;
    /**
     * Exact vertices of the polygon, in the order they are appended to it. subCalveFen reads them
     * from this instance and writes new ones into the instance it creates.
     */
    Vector vertices = new Vector(); 
    /**
     * Map segments, set only by the map constructor and scanned by addEdgesIntoTree and
     * AddRemoveEdges.
     */
    private Vector lines;
    private Point2D location;
    /**
     * p and w are the ray origin and direction point that EdgeComparator reads on every
     * comparison, so they must be set before any edge is inserted into or compared in a sweep set.
     */
    Point2D p;
    Point2D w;

    /**
     * Leaves lines and location null, so only the add, set and get methods work on it. subCalveFen
     * creates one to collect the solids, gaps and vertices for the new location.
     */
    public CalveFen_2(Point2D location){
	visPoly = new Polygon();
	unknown = new Vector();
	solid = new Vector();
	type1 = new Vector();
	type2 = new Vector();
	kernel = location;
    }
    
    void hxDebug(String s){
    }
   
    /**
     * Formats a Line2D as its two endpoints joined by "-" for debug text; any other object throws
     * ClassCastException.
     */
    public static String edgeString(Object l){
	Line2D line = (Line2D)l;
	return line.getP1() + "-" + line.getP2();
    }

    /**
     * Orders edges by how far from p they cross the segment p-w, nearest first, so the first
     * element of a TreeSet is the nearest blocking edge. An edge that does not cross p-w sorts
     * after the other one, and equal distances give -1, so two distinct edges never compare equal.
     * Because p and w are read at call time, the same pair can compare differently once w moves.
     */
    class EdgeComparator implements Comparator{
	public int compare(Object o1, Object o2){
	    if (o1==o2 || o1.equals(o2)) return 0;
	    else{
		Line2D l1 = (Line2D)o1;
		Line2D l2 = (Line2D)o2;
		
		Line2D pw = new Line2D.Double(p,w);
		if (!l1.intersectsLine(pw)){
		    return 1;
		}
		if (!l2.intersectsLine(pw)){
		    return -1;
		}

		// Example: with p=(0,0) and w=(10,0), l1 crossing at (3,0) and l2 at (7,0) give distances
		// 3 and 7, so l1 comes first.
		Point2D intersect1 = MathsPack.solve( new LineEquation(p,w),new LineEquation(l1.getP1(),l1.getP2()));
		double distance1 = intersect1.distance(p); 
		
		Point2D intersect2 = MathsPack.solve( new LineEquation(p,w),new LineEquation(l2.getP1(),l2.getP2()));
		double distance2 = intersect2.distance(p); 
		if (distance1>distance2) return 1; else return -1; 
	    }
	}
    }

    /**
     * Puts into tree every map line that crosses the segment locationP-visPoint, except those for
     * which MathsPack.testPoint(visPoint, line) holds. The constructor uses it to seed the sweep.
     */
    public void addEdgesIntoTree(Point2D locationP, Point2D visPoint, TreeSet tree){
	Line2D.Double tempLine = new Line2D.Double(locationP,visPoint);
	for (int i = 0; i<lines.size(); i++){
	    Line2D.Double target = (Line2D.Double)lines.elementAt(i);
	    if (!MathsPack.testPoint(visPoint,target) && target.intersectsLine(tempLine) ) {
		hxDebug("Edge added: " + edgeString(target) + " as intersects " + edgeString(tempLine)); 
		tree.add(target); 
	    }
	}
    }

    /**
     * Judges visibility from the nearest edge only. With no edges anything is visible; otherwise
     * the point is hidden just when the head edge crosses the sight line and
     * MathsPack.testPoint(visPoint, head) is false. Edges further down the set are not examined.
     */
    public boolean Visible( Point2D locationP, Point2D visPoint , TreeSet  tree){
	if ( tree.isEmpty() )  return true ; 
	Line2D leftmost = (Line2D)tree.first();
	hxDebug("leftmost edge: "+edgeString(leftmost));
	if (!MathsPack.testPoint(visPoint,leftmost)){
	    if ( ((new Line2D.Double(locationP, visPoint)).intersectsLine(leftmost))) return false; 
	    return true; 
	}
	return true; 
    }

    /**
     * Updates the sweep set at vertex w. Each map line with an endpoint at w is added when its
     * other endpoint lies clockwise of p-w (relativeCCW gives -1) and removed otherwise. The set
     * may be replaced by a new one, so callers must keep the returned set.
     */
    public TreeSet AddRemoveEdges(Point2D p, Point2D w, TreeSet tree){
	for (int i =0; i<lines.size(); i++){
	    Line2D.Double edge = (Line2D.Double)lines.elementAt(i);
	    if ( MathsPack.checkSamePoint(edge.getP1(), w) 
	 ){
		 if ((new Line2D.Double(p,w)).relativeCCW(edge.getP2()) == -1){
		     hxDebug("add edge: "+edgeString(edge)); 
		     tree.add(edge);
		     hxDebug("Tree size: "+ tree.size()); 
		 }
		 else{
		     hxDebug("remove edge: "+edgeString(edge)); 
		     hxDebug("removed? :"+tree.remove(edge)); 
		     if (!tree.isEmpty()){
			 hxDebug("leftmost node:"+(tree.first()==edge)); 
			 hxDebug("CRITICAL!!!" + (tree.contains(tree.first()))); 
			 // If the edge is still at the head after remove, the set is rebuilt from every other
			 // element, dropping the edge by identity.
			 if (tree.first().equals(edge)){
			     TreeSet temp = new TreeSet(new EdgeComparator());
			     Object tempedge;
			     Iterator l = tree.iterator();
			     while(l.hasNext()){
				 tempedge = l.next();
				 if (tempedge != edge) {
				     hxDebug("Found it!!!!! Don't add!!!");
				     temp.add(tempedge);
				 }
			     }
			     // tree now refers to the rebuilt set, which is why the method returns tree rather
			     // than relying on the argument.
			     tree = temp;
			     if (!tree.isEmpty())
				 hxDebug("NEW leftmost node:" +edgeString((Line2D)tree.first())); 
			 }
		     }
		     hxDebug("Tree size: "+ tree.size()); 
		}
	    }
	    else if ( MathsPack.checkSamePoint(edge.getP2(), w) 
		      ){
		hxDebug("edge found"); 
		if ((new Line2D.Double(p,w)).relativeCCW(edge.getP1()) == -1){
		     hxDebug("add edge: "+edgeString(edge)); 
		     tree.add(edge);
		     hxDebug("Tree size: "+ tree.size()); 
		}
		else{
		    hxDebug("remove edge: "+edgeString(edge)); 
		     hxDebug("removed? :"+tree.remove(edge)); 
		     if (!tree.isEmpty()){
			 hxDebug("leftmost node:"+(tree.first()==edge)); 
			 hxDebug("CRITICAL!!!" + (tree.contains(edge)) ); 
			 if (tree.first().equals(edge)){
			     TreeSet temp = new TreeSet(new EdgeComparator());
			     Object tempedge;
			     Iterator l = tree.iterator();
			     while(l.hasNext()){
				 tempedge = l.next();
				 if (tempedge != edge){
				     hxDebug("Found it!!!!! Don't add!!!");
				     temp.add(tempedge);
				 }
			     }
			     tree = temp;
			     if (!tree.isEmpty())
				 hxDebug("NEW leftmost node:" +edgeString((Line2D)tree.first())); 
			 }
		     }
		     hxDebug("Tree size: "+ tree.size()); 
		}
	    }
	}
	hxDebug("Tree size: "+ tree.size()); 
	return tree;
    }

    /**
     * Builds the visibility polygon of location in myMap. On return, getPoly, getSolid,
     * getUnknown, getType1, getType2 and vertices hold the results.
     */
    public CalveFen_2 (Point2D location, GameMap myMap )
    {
	kernel = location;
	this.location = location;
	Vector points = myMap.getPoints(); //points in the map
	lines = myMap.getLines();          //lines in the map
	Hashtable bearingHash = new Hashtable();     //bearing -> nearest point at that bearing
        
       
	unknown = new Vector();
	solid = new Vector();
	type1 = new Vector();
	type2 = new Vector();
        
	////////// Find all the points that are on the same line

	Enumeration temp = points.elements();	//go through the vector
	vertices = new Vector();
	while (temp.hasMoreElements()){         
	    Point2D currentPoint = (Point2D)temp.nextElement();  //take their appropriate bearings and store them
	    double tempBearing = MathsPack.getDegree(location,currentPoint); 
	    // Only the nearest point is kept at each exact bearing, so farther points directly behind
	    // it never enter the sweep. For example, points at distances 3 and 5 on one bearing leave
	    // only the one at 3.
	    if (bearingHash.containsKey(new Double(tempBearing)))
		{
		    Point2D candidate = (Point2D) bearingHash.remove(new Double(tempBearing));
		    double distanceO = location.distance(candidate);
		    double distanceC = location.distance(currentPoint);
		    if (distanceC < distanceO)
			{
			    bearingHash.put(new Double(tempBearing),currentPoint);
			}
		    else{
			bearingHash.put(new Double(tempBearing),candidate);
		    }
		}
	    else{
		debugP( currentPoint + " added to test");
		bearingHash.put(new Double(tempBearing),currentPoint); 
	    }
	}
        
	/////////// Sort out bearings

	Enumeration tempBearingSet = bearingHash.keys();
	// Hashtable enumeration order is arbitrary, so the keys are copied into an array and sorted to
	// get the sweep order.
	int setSize = bearingHash.size(); 
	double[] sortingSet = new double[setSize];
	for (int i = 0; i < setSize; i++)
	    {
		sortingSet[i] = ((Double)tempBearingSet.nextElement()).doubleValue();
	    }
        
	Arrays.sort(sortingSet);  //sort into ascending order

	/////////// Loop through each point, sorting and adding edges: IF they are appropriate.

	Polygon result = new Polygon();		//the resulting polygon
	// -1,-1 marks that no vertex has been placed yet. prevPoint is rebuilt from these ints on each
	// step, so it carries truncated coordinates of the last visible vertex.
	int previousX = -1; int previousY = -1; //tracks the previous points
	boolean firstPointBoolean = true;	//marks the first one encountered.
	Point2D firstPoint = new Point(previousX, previousY);
	Point2D prevPoint = new Point(previousX, previousY);
	hxDebug("Starting CalveFen Computation----------------------------------");

	p = location;
	// w must be set before the seeding call, because inserting edges runs EdgeComparator against p
	// and w.
	w = (Point2D)bearingHash.get(new Double(sortingSet[0]));
	TreeSet tree = new TreeSet(new EdgeComparator());  
	// Seeds the sweep with the edges crossing the segment from location to the point with the same
	// x and a y of 0.
	addEdgesIntoTree( p, new Point2D.Double(location.getX(), 0), tree); 
	
	hxDebug("Initial tree size: "+tree.size());
	for( int j = 0; j < setSize ; j++ ) 
	    {
		prevPoint = new Point(previousX, previousY);
		Point2D tempPoint = (Point2D)bearingHash.get(new Double(sortingSet[j]));
		debugP("Currently checking "+tempPoint);
		
		w = tempPoint;
		hxDebug("w= " + w + " bearing:"+ new Double(sortingSet[j]));
		// A hidden vertex adds nothing to the polygon, but the edge update at the end of the loop
		// still runs for it.
		if (Visible(location, tempPoint, tree)){
		    
		    Double xPoint = new Double(tempPoint.getX());
		    Double yPoint = new Double(tempPoint.getY());
		    Double x = new Double(tempPoint.getX());
		    Double y = new Double(tempPoint.getY());
		    Line2D tempExtraLine = new Line2D.Double(prevPoint, tempPoint);
		    Line2D tempSolidLine = new Line2D.Double(prevPoint, tempPoint);

		    // Consecutive visible vertices on different map lines mean a gap. The rays through
		    // both are projected onto a farther line, giving this run: previous vertex to
		    // projection 0 (unknown), projection 0 to projection 1 (solid), projection 1 to
		    // current vertex (unknown).
		    if (!myMap.checkSameLine(tempPoint,prevPoint))
			{   
			    Point2D[] pointArray = getProjected(prevPoint, tempPoint, location, myMap);
			    Point2D addP = pointArray[0];
			    // Fuzzy equality skips zero-length pieces, such as when projection 0 falls back to
			    // prevPoint itself.
			    if (!MathsPack.checkFuzzySamePoint(prevPoint,addP))
				{
				    tempExtraLine = new Line2D.Double(prevPoint,addP);
				    addExtraPolated(tempExtraLine);
				    x = new Double(addP.getX());
				    y = new Double(addP.getY());
				    // Polygon takes ints, so intValue truncates the coordinates (12.9 becomes 12),
				    // while vertices keeps the exact point.
				    result.addPoint(x.intValue(), y.intValue()); 
				    vertices.add(addP); 
				}
			    
			    addP = pointArray[1];
			    tempSolidLine = new Line2D.Double(pointArray[0],pointArray[1]);
			    addSolid(tempSolidLine);
			    
			    if (!MathsPack.checkFuzzySamePoint(addP,tempPoint))
				{
				    x = new Double(addP.getX());
				    y = new Double(addP.getY());
				    result.addPoint(x.intValue(), y.intValue()); 
				    vertices.add(addP); 
				    
				    x = new Double(tempPoint.getX());
				    y = new Double(tempPoint.getY());
				    tempExtraLine = new Line2D.Double(addP, tempPoint);
				    addExtraPolated(tempExtraLine);
				}
			    
			    x = new Double(tempPoint.getX());
			    y = new Double(tempPoint.getY());
			    result.addPoint(x.intValue(), y.intValue()); 
			    vertices.add(tempPoint); 
			    type1.add(tempPoint);
			    previousX = xPoint.intValue();
			    previousY = yPoint.intValue();
			}
		    else
			{
			    // Two vertices on one map line are joined by a solid edge. The first visible
			    // vertex is the exception, because it has no real predecessor yet.
			    if (!firstPointBoolean)
				{
				    tempSolidLine = new Line2D.Double(prevPoint, tempPoint);
				    addSolid(tempSolidLine);
				}
	
			    result.addPoint(xPoint.intValue(), yPoint.intValue());
			    vertices.add(tempPoint); 
			    type1.add(tempPoint);
	

			    previousX = xPoint.intValue();
			    previousY = yPoint.intValue();
			}
		    // The first visible vertex is remembered so the closing step can join the last one
		    // back to it.
		    if (firstPointBoolean)
			{
			    firstPoint = tempPoint;
			    firstPointBoolean = false;
			}
		}
		// The field w moves to the next vertex before the update, so edges added here are ordered
		// along the next ray. The call's w argument still names the current vertex.
		if (j < setSize-1){
		    w = (Point2D)bearingHash.get(new Double(sortingSet[j+1]));
		}
		
		// The reassignment is needed because AddRemoveEdges may return a rebuilt set.
		tree = AddRemoveEdges(location,tempPoint, tree);

		if (!tree.isEmpty())
		    hxDebug("NEW leftmost node:" +edgeString((Line2D)tree.first())); 
	    }

			 
	//Check last line 
	prevPoint = new Point(previousX, previousY);

	// Closes the boundary between the last visible vertex and the first with the same gap-or-solid
	// rule used in the loop. The polygon closes implicitly, so firstPoint is not appended again.
	if (!myMap.checkSameLine(firstPoint,prevPoint))
	    {
		Point2D[] pointArray = getProjected(prevPoint, firstPoint, location, myMap);
		Point2D addP = pointArray[0];
		Double x = new Double(addP.getX());
		Double y = new Double(addP.getY());
		Line2D tempExtraLine = new Line2D.Double(firstPoint, prevPoint);
		Line2D tempSolidLine = new Line2D.Double(firstPoint, prevPoint);
	
		if (!MathsPack.checkFuzzySamePoint(addP,prevPoint))
		    {
			tempExtraLine = new Line2D.Double(prevPoint,addP);
			addExtraPolated(tempExtraLine);
			x = new Double(addP.getX());
			y = new Double(addP.getY());
			result.addPoint(x.intValue(), y.intValue()); 
			vertices.add(addP); 
			
		    }
		
		addP = pointArray[1];
		tempSolidLine = new Line2D.Double(pointArray[0],pointArray[1]);
		addSolid(tempSolidLine);
		
		if (!MathsPack.checkFuzzySamePoint(addP,firstPoint))
		    {
			tempExtraLine = new Line2D.Double(addP, firstPoint);
			addExtraPolated(tempExtraLine);	
			x = new Double(addP.getX());
			y = new Double(addP.getY());
			result.addPoint(x.intValue(), y.intValue()); 
			vertices.add(addP); 
		    }
	    }
	else
	    {
		Line2D tempSolidLine = new Line2D.Double(firstPoint, prevPoint);
		addSolid(tempSolidLine);
	    }
	setPoly(result); 
    } 
    /**
     * Finds where the rays from origin through first and through second land on one farther map
     * line, and returns the two hits. Both inputs are logged in type2. Map lines whose hit on the
     * first ray is first itself are kept for the fallback, and the scan stops at the first line
     * that gives valid hits on both rays.
     */
    private Point2D[] getProjected( Point2D first, Point2D second, Point2D origin, GameMap map)
    {
	type2.add(first);
	type2.add(second);
	Vector equations = map.getEquations();		
	Vector tempStorage = new Vector();
	Point2D[] resultArray = new Point2D[2];
        
	boolean found = false;
	   
	LineEquation firstLine = new LineEquation(origin,first);
	Enumeration temp = equations.elements();
	while (temp.hasMoreElements())
	    {
		LineEquation mapLineEq = (LineEquation) temp.nextElement();

		Point2D solutionPoint = MathsPack.solve(firstLine, mapLineEq);

		if (MathsPack.checkFuzzySamePoint(solutionPoint,first))
		    {
			tempStorage.add(mapLineEq);
		    }
		else if (testValid(solutionPoint, origin, first, mapLineEq,map))
		    {	
			LineEquation secondLine = new LineEquation(origin,second);
			Point2D solutionPoint2 = MathsPack.solve(secondLine, mapLineEq);

			if (testValidIgnoreID(solutionPoint2, origin, second, mapLineEq,map))
			    {
				resultArray[0] = solutionPoint;
				resultArray[1] = solutionPoint2;
				found = true;
				break;
			    }
		    }			
	    }
	// Fallback: element 0 is first itself, and element 1 is the last stored line giving a valid
	// hit, or second itself when none does.
	if (!found)
	    {  
		resultArray[0] = first;
		resultArray[1] = second;
		LineEquation secondLine = new LineEquation(origin,second);
		Enumeration finalEnum = tempStorage.elements();
		while (finalEnum.hasMoreElements())
		    {
			LineEquation testStorage =
			    (LineEquation) finalEnum.nextElement();
			Point2D solutionPoint2 = 
			    MathsPack.solve(secondLine, testStorage);
			if (testValid(solutionPoint2,origin, second,
				      testStorage, map))
			    {
				resultArray[1] = solutionPoint2;
			    }
		    }
	    }
	return resultArray;
    }
    /**
     * Accepts test as a landing point on mapLine for the ray towards obstacle, like testValid but
     * allowing test to coincide with obstacle.
     */
    private boolean testValidIgnoreID( Point2D test, Point2D origin,
				       Point2D obstacle, LineEquation mapLine,
				       GameMap myMap)
    {
	// The bearing of test from origin must match that of obstacle within 1 degree, so a hit behind
	// origin, about 180 degrees off, is rejected. For example, with obstacle at 45.0, a hit at
	// 45.8 passes and one at 46.2 fails.
	if ( Math.abs(MathsPack.getDegree(origin,obstacle)-MathsPack.getDegree(origin,test)) > 1)
	    {
		return false;
	    }
	else if (! mapLine.checkWithin(test))
	    {
		return false;
	    }
	else if (!checkProjectedVis(origin, test, obstacle, mapLine, myMap))
	    {
		return false;
	    }		
	return true;
    }	

    /**
     * Checks that the segment from locationP to projected crosses no map line other than the id
     * line. A crossing that lands on a line's own endpoint counts as touching, not blocking.
     */
    private boolean checkProjectedVis(Point2D locationP, Point2D projected,
				      Point2D obstacle, LineEquation id, GameMap map)
    {
	boolean result = true;
	Line2D.Double lineToProject = new Line2D.Double(locationP,projected);
	Vector lines = map.getLines();
	Point2D temp1 = lineToProject.getP1();
	Point2D temp2 = lineToProject.getP2();
	Point2D line1Point = id.start;
	Point2D line2Point = id.end;
	Line2D.Double oLine = new Line2D.Double(line1Point, line2Point); 	
	double degreeOfProject = MathsPack.getDegree(temp1, temp2); 	
	Enumeration linesEnum2 = lines.elements();
	Vector lineVec = new Vector();
	// Collects the far endpoints of the map lines that meet at obstacle. At least two are needed,
	// because the two nextElement calls that follow throw NoSuchElementException with fewer.
	while (linesEnum2.hasMoreElements())
	    {
		Line2D.Double currentLineTest =
		    (Line2D.Double)linesEnum2.nextElement();
		Point2D target1 = currentLineTest.getP1();
		Point2D target2 = currentLineTest.getP2();

		if (MathsPack.checkFuzzySamePoint(target1, obstacle))
		    {
			lineVec.add(target2);
		    }
		if (MathsPack.checkFuzzySamePoint(target2, obstacle))
		    {
			lineVec.add(target1);
		    }
	    }
	Enumeration eqEnum = lineVec.elements();
	Point2D p1 = (Point2D)eqEnum.nextElement();
	Point2D p2 = (Point2D)eqEnum.nextElement();

	Enumeration linesEnum = lines.elements();
	// The loop ends as soon as result turns false, so a later touching line cannot set it back to
	// true.
	while (linesEnum.hasMoreElements() && result)
	    {
		Line2D.Double currentLineTest = (Line2D.Double)linesEnum.nextElement();
		Point2D target1 = currentLineTest.getP1();
		Point2D target2 = currentLineTest.getP2();
		double degreeOfTest = MathsPack.getDegree(target1, target2); 
                
		// The difference is rounded to a whole degree before the tests, so "below 0.5" means
		// exactly 0 and the 179.7 to 180.3 window means exactly 180. Lines within half a degree of
		// parallel, in either stored direction, are skipped: 0.4 and 179.6 are skipped, while 0.6
		// is tested.
		long difference = Math.round(Math.abs(degreeOfTest-degreeOfProject));
		if (!MathsPack.checkLine(oLine,currentLineTest))
		    {
			if (!(difference < 0.5) && !((difference > 179.7) && (difference < 180.3)) )
			    {
				if (currentLineTest.intersectsLine(lineToProject))
				    {
					LineEquation test1 =
					    new LineEquation(target1, 
							     target2);
					//the line collides with an exisiting line, so take the intersection point
					LineEquation test2 =
					    new LineEquation(projected, 
							     locationP);
							
					Point2D resultP = MathsPack.solve(test1,test2);
							
					if (MathsPack.checkFuzzySamePoint(resultP,target1) ||
					    MathsPack.checkFuzzySamePoint(resultP,target2))
					    {
						//then it touches, so return ok
						result = true;
					    }
					else
					    {
						result = false;
					    }
				    }
			    }
		    }
	    }
	return result;		
    }

    //debug methods 
    private void debugP( String message)
    {
    }
    /**
     * Same checks as testValidIgnoreID, plus rejecting a hit at obstacle itself, so the ray must
     * reach past the vertex to a farther line.
     */
    private boolean testValid( Point2D test, Point2D origin, Point2D obstacle,
			       LineEquation mapLine, GameMap myMap)
    {
	if ( Math.abs(MathsPack.getDegree(origin,obstacle)-MathsPack.getDegree(origin,test)) > 1)
	    {
		return false;
	    }
	else if (! mapLine.checkWithin(test))
	    {
		return false;
	    }
	else if (MathsPack.checkFuzzySamePoint(test,obstacle))
	    {
		return false;
	    }
	else if (!checkProjectedVis(origin, test, obstacle, mapLine,myMap))
	    {
		return false;
	    }		
	return true;
    }	

 


    public void addExtraPolated(Line2D newLine)
    {
	unknown.add(newLine);
    }
    public void addSolid(Line2D newLine)
    {
	solid.add(newLine);
    }

    public Point2D getKernelPoint()
    {
	return kernel;
    }

    public void setPoly( Polygon temp)
    {
	visPoly = temp;
    }
    /**
     * Visible map vertices, in sweep order.
     */
    public Vector getType1()
    {
	return type1;
    }
    /**
     * Every pair passed to getProjected, first then second.
     */
    public Vector getType2()
    {
	return type2;
    }
    public Polygon getPoly()
    {
	return visPoly;
    }
    public Vector getSolid()
    {
	return solid;
    }
    public Vector getUnknown()
    {
	return unknown;
    }
    void HXDebug2(String info){
    }
    
    /**
     * Estimates what is visible from location after a move there from this.location, using only
     * this instance's stored vertices. The returned vector lists the visible points of the
     * clockwise side first, then the other side in reverse. The new CalveFen_2 result collects
     * solids, gaps, vertices and the polygon.
     */
    public Vector subCalveFen(Point2D location){
	// split the vertices into the clockwise and counter-clockwise sides
	// of the move, then walk each side to find the visible points
	Line2D XsXt = new Line2D.Double(this.location,location);
	HXDebug2("From "+this.location+" to "+location);

	Vector visPoints = new Vector();// to store visible points

	CalveFen_2 result = new CalveFen_2(location);
	Polygon tempPoly = new Polygon();

	// S.1
	boolean encounterNV = false; 
	Point2D newPointAdd = null;
	Point2D previousVisPt = null;
	Point2D previousPt = null;
	for (int i=0; i<vertices.size(); i++)	   
	    HXDebug2("Points in CalveFen: "+(Point2D)vertices.elementAt(i));
	Hashtable bearingHash = new Hashtable();     
	for (int i=0; i<vertices.size(); i++){
	    Point2D p = (Point2D)vertices.elementAt(i);
	    // Clockwise points get their bearing from the old location, measured relative to the move
	    // direction and wrapped into 0 to 360. For example, a move at 90 and a point at 60 give
	    // -30, which becomes 330.
	    if (XsXt.relativeCCW(p)==-1){ // find all clockwise points
		double tempBearing = (MathsPack.getDegree(this.location,p) -
				      MathsPack.getDegree(this.location,location));
		if (tempBearing<0) tempBearing+=360;
		tempBearing+=1e-9*i; // keep equal bearings distinct
		bearingHash.put(new Double(tempBearing), p);
		HXDebug2("CW points: "+p+"  "+tempBearing);
	    }
	}

	Enumeration tempBearingSet = bearingHash.keys();
	int setSize = bearingHash.size(); 
	double[] sortingSet = new double[setSize];
	for (int i = 0; i < setSize; i++){
	    sortingSet[i] = ((Double)tempBearingSet.nextElement()).doubleValue();	
	}
	Arrays.sort(sortingSet);  
	Line2D lastVisibleLine;
	// The lowest-bearing point on each side is taken as visible without a test, and it starts the
	// sight line lastVisibleLine from the new location.
	if (setSize > 0){
	    lastVisibleLine = new Line2D.Double(location,(Point2D)bearingHash.get(new Double(sortingSet[0])));
	    newPointAdd = (Point2D)bearingHash.get(new Double(sortingSet[0]));
            previousPt = newPointAdd;
	    previousVisPt = newPointAdd;
	    visPoints.add(newPointAdd);
	    HXDebug2("CW : visible 1st pt"+newPointAdd);
	    
	    tempPoly.addPoint((int)newPointAdd.getX(),(int)newPointAdd.getY());
	}
	else lastVisibleLine = null;

	for (int i=1; i<setSize; i++){
	    // loop through all the points - check for visibility
	    Point2D currPoint = (Point2D)bearingHash.get(new Double(sortingSet[i]));
	    // A point is visible unless it lies counter-clockwise of the sight line to the last
	    // visible point. A hidden point sets encounterNV, so the next visible point is joined
	    // through a gap.
	    if (lastVisibleLine.relativeCCW(currPoint)!=1) {// might be -1 or 0
		HXDebug2("CW : visible "+currPoint);		    
		visPoints.add(currPoint);
		if (!encounterNV) {
		    // previous point visible: join with a solid edge
			newPointAdd = currPoint;
			tempPoly.addPoint((int)newPointAdd.getX(),(int)newPointAdd.getY());
			result.vertices.add(newPointAdd);

			Line2D newSolid = new Line2D.Double(newPointAdd,previousVisPt);
			result.addSolid(newSolid);
		}
		else{
		    // invisible: just overlap the last visible line segment and the old one
		    LineEquation previousLine = new LineEquation(previousPt,currPoint);
		    LineEquation projected = new LineEquation(location,previousVisPt);
		    Point2D newPoint = MathsPack.solve(previousLine,projected);
		    Line2D newGap = new Line2D.Double(previousVisPt,newPoint);
		    Line2D newSolid = new Line2D.Double(newPoint,currPoint);
		    tempPoly.addPoint((int)newPoint.getX(),(int)newPoint.getY());
		    result.vertices.add(newPoint);
		    tempPoly.addPoint((int)currPoint.getX(),(int)currPoint.getY());  
		    result.vertices.add(currPoint); 
		    result.addSolid(newSolid);
		    result.addExtraPolated(newGap);
		}
		encounterNV = false;
		previousPt = currPoint;
		previousVisPt = currPoint;
		lastVisibleLine = new Line2D.Double(location,currPoint);
	    }
	    else {
		encounterNV = true; 
		previousPt = currPoint;
	    }
	}
	
	    
	// S.2
	Vector visPoints2 = new Vector(); 
	bearingHash = new Hashtable();     
	for (int i=0; i<vertices.size(); i++){
	    Point2D p = (Point2D)vertices.elementAt(i);
	    // Points on or counter-clockwise of the move line form the second side. Here the bearing
	    // difference is reversed and the tiebreak is subtracted, so bearings grow in the opposite
	    // turning direction.
	    if (XsXt.relativeCCW(p)!=-1){ // find all anti-clockwise points
		double tempBearing = (MathsPack.getDegree(this.location,location) -
				      MathsPack.getDegree(this.location,p));
		if (tempBearing<0) tempBearing+=360;
		tempBearing-=1e-9*i; // keep equal bearings distinct
		bearingHash.put(new Double(tempBearing), p);
		HXDebug2("CWW points: "+p+"  "+tempBearing);
	    }
	}

	tempBearingSet = bearingHash.keys();
	setSize = bearingHash.size(); 
	sortingSet = new double[setSize];
	for (int i = 0; i < setSize; i++){
	    sortingSet[i] = ((Double)tempBearingSet.nextElement()).doubleValue();	
	}
	Arrays.sort(sortingSet);  
	
	if (setSize > 0){
	    lastVisibleLine = new Line2D.Double(location,(Point2D)bearingHash.get(new Double(sortingSet[0])));
	    newPointAdd = (Point2D)bearingHash.get(new Double(sortingSet[0]));
	    visPoints2.add(newPointAdd);
	    
            previousPt = newPointAdd;
	    previousVisPt = newPointAdd;
	    encounterNV = false;
	    HXDebug2("CWW : visible 1st pt"+newPointAdd);
	}
	else lastVisibleLine = null;

	for (int i=1; i<setSize; i++){
	    // loop through all the points - check for visibility
	    Point2D currPoint = (Point2D)bearingHash.get(new Double(sortingSet[i]));
	    // Mirror of the clockwise test: a point is visible unless it lies clockwise of the sight
	    // line.
	    if (lastVisibleLine.relativeCCW(currPoint)!=-1) {// might be return 1 or 0.
		HXDebug2("CWW : visible "+currPoint);
		if (!encounterNV) {
		    // previous point visible: join with a solid edge
		    newPointAdd = currPoint;
		    visPoints2.add(newPointAdd);
		    Line2D newSolid = new Line2D.Double(newPointAdd,previousVisPt);
		    result.addSolid(newSolid);
		}
		else{
		    // invisible: just overlap the last visible line segment and the old one
		    LineEquation previousLine = new LineEquation(previousPt,currPoint);
		    LineEquation projected = new LineEquation(location,previousVisPt);
		    Point2D newPoint = MathsPack.solve(previousLine,projected);
		    Line2D newGap = new Line2D.Double(previousVisPt,newPoint);
		    Line2D newSolid = new Line2D.Double(newPoint,currPoint);
		   
		    // This side's points are not added to the polygon in the loop. The final step adds
		    // visPoints2 in reverse, so the polygon runs from the clockwise side round to this
		    // one.
		    visPoints2.add(newPoint);
		    visPoints2.add(currPoint);
		    result.addSolid(newSolid);
		    result.addExtraPolated(newGap);
		}
		encounterNV = false;
		previousPt = currPoint;
		previousVisPt = currPoint;
		lastVisibleLine = new Line2D.Double(location,currPoint);
	    }
	    else {
		encounterNV = true; 
		previousPt = currPoint;
	    }
	}

	// S.3 
	Vector allVisPoints = visPoints;
	for (int i=visPoints2.size()-1; i>=0; i--){ 
	    Point2D stackAdd = (Point2D)visPoints2.elementAt(i);    
	    tempPoly.addPoint((int)stackAdd.getX(),(int)stackAdd.getY());
	    allVisPoints.add(stackAdd);
	}

	result.setPoly(tempPoly);
	return allVisPoints;
    }
}
