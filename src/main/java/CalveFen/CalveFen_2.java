/*
 * Builds a visibility polygon around a point from a GameMap's points and wall lines, along with
 * lists of solid boundary segments (cannot see further) and unknown ones (bridged gaps). The map
 * constructor keeps the nearest map point per bearing from the kernel and sweeps those points in
 * ascending bearing order. A TreeSet of wall edges decides whether each point is visible;
 * EdgeComparator orders it by distance along the ray held in the fields p and w. When consecutive
 * visible points are not on one map line, getProjected casts both rays onto a wall, screened by
 * testValid and checkProjectedVis. subCalveFen reuses the stored vertices and location, which only
 * the map constructor sets, to derive a polygon for a new point.
 */
package CalveFen;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 *
 * This class will try to approximate and define a visible area by
 * some rules given in a map.
 *
 */

public class CalveFen_2{
    
    private Polygon visPoly; //This stores the actaul shape of visibility polygon.
    private Vector unknown; //This stores edges whereby visibility is unknown.
    private Vector solid; //This stores edges whereby cannot see further.
    
    //Type1= real vertices
    private Vector type1;
    //Type2= projected vertices
    private Vector type2;
    
    
    // kernel is the point from which visibility is computed
    private Point2D kernel = null;
    /**
     * Holds both real and projected points in sweep order. subCalveFen reads it, and writes
     * result.vertices directly.
     */
    Vector vertices = new Vector();
    
    /**
     * Wall segments from GameMap.getLines(), cast to Line2D.Double wherever they are scanned; only
     * the map constructor sets this, so the edge-tree methods need an instance built by it.
     */
    private Vector lines;
    /**
     * Point the polygon was computed from; subCalveFen measures bearings from it and draws the
     * travel segment from it to the new point.
     */
    private Point2D location;

    
    /**
     * Leaves lines and location unset. Only the fields filled by subCalveFen are meaningful on such
     * an instance.
     */
    public CalveFen_2(Point2D location) {
        visPoly = new Polygon();
        unknown = new Vector();
        solid = new Vector();
        type1 = new Vector();
        type2 = new Vector ();
        kernel = location;
        
    }
    
    /**
     * Does nothing, but callers still build their message strings, so expressions inside them such
     * as tree.first() and the casts in edgeString are still evaluated.
     */
    void hxDebug(String s){
    }
    
    //formats an edge as P1-P2
    public static String edgeString(Object l){
        // Throws ClassCastException for anything that is not a Line2D.
        Line2D line = (Line2D)l;
        return line.getP1() + "-" + line.getP2();
    }
    
    
    
    
    
    /**
     * Orders wall edges by how far from p each one crosses the ray p-w, nearest first, so first()
     * is the edge blocking the current ray. It reads the outer fields p and w on every comparison,
     * so the order shifts as the sweep moves w. It returns 0 only for the same or an equal object;
     * two distinct edges at the same distance get -1, so both stay in the set.
     */
    class EdgeComparator implements java.util.Comparator {
    public int compare(Object o1, Object o2) {
        if(o1 == o2 || o1.equals(o2)) return 0;
        Line2D l1 = (Line2D) o1;
        Line2D l2 = (Line2D) o2;
        
        
        // pw is a finite segment, so an edge lying wholly beyond w does not intersect it and sorts
        // after every edge that does.
        Line2D pw = new Line2D.Double(p,w);
        
        
        //edges should span to W. Edges are only added
        //if they intersect with PW
        if(!l1.intersectsLine(pw)) return 1; //l2 treat as inf.
        if(!l2.intersectsLine(pw)) return -1; //l1 treat as inf.
        
        
        // MathsPack.solve intersects the two lines as equations, and the distance of that point
        // from p is the sort key. Example: with p at (0,0) and w at (10,0), an edge crossing at
        // x=3 sorts before one crossing at x=7.
        Point2D intersect1 = MathsPack.solve(new LineEquation(p, w), new LineEquation(l1.getP1(), l1.getP2()));
        double distance1 = intersect1.distance(p);
        
        Point2D intersect2 = MathsPack.solve(new LineEquation(p, w), new LineEquation(l2.getP1(), l2.getP2()));
        double distance2 = intersect2.distance(p);
        
        
        //l1 is farther
        if(distance1 > distance2) return 1;
        else return -1;
        
        
    }
    }
    
    
    //adds every map edge crossing the segment locationP-visPoint
    //(edges touching visPoint excluded) into the tree
    
    
    public void addEdgesIntoTree(Point2D locationP, Point2D visPoint, TreeSet tree){
        // tempLine is a finite segment, so only walls crossing between the two points are
        // collected; the TreeSet places each one by the comparator, which reads the fields p and
        // w, not these parameters.
        Line2D.Double tempLine = new Line2D.Double(locationP,visPoint);
        
        
        for (int i=0;i<lines.size();i++) {
            Line2D.Double target=(Line2D.Double) lines.elementAt(i);
            if(MathsPack.testPoint(visPoint, target)) continue;
            
            if (target.intersectsLine(tempLine) )
            {
                
                hxDebug("Edge added: " + edgeString(target) + " as intersects " + edgeString(tempLine));
                tree.add(target);
            }          
            
        }
        
        
        return;
        
        
    }
    
    
    
    
    //Kernel,visPoint
    public boolean Visible(Point2D locationP, Point2D visPoint, TreeSet tree){
        //if there is no leftmost edge, then visible
        
        if(tree.isEmpty()) return true;
        
        
        // Only the nearest edge is tested, and edges behind it are ignored. If visPoint lies on
        // that edge it counts as visible, because its own wall does not hide it.
        Line2D leftmost = (Line2D)tree.first();
        hxDebug("leftmost edge: " + edgeString(leftmost));
        //if leftmost edge intersects with the line to visPoint,
        // then visPoint not visible
        if(!MathsPack.testPoint(visPoint, leftmost)){
            if(new Line2D.Double(locationP, visPoint).intersectsLine(leftmost)) return false;
            else return true;
        }else return true;
        
        
    }
    
    /**
     * Updates the edge set once the sweep reaches vertex w. Each map edge with an endpoint at w is
     * added when its other endpoint lies where relativeCCW of p-w gives -1. Otherwise it is
     * removed, including the collinear 0 case. It may return a new TreeSet, so callers must
     * continue with the returned set. The parameters p and w shadow the fields, but the comparator
     * still reads the fields.
     */
    public TreeSet AddRemoveEdges(Point2D p,Point2D w, TreeSet tree){
        
        for (int i=0;i<lines.size();i++){
            Line2D.Double edge = (Line2D.Double)lines.elementAt(i);
            
            // The P1 and P2 branches do the same work with the roles of the two endpoints swapped;
            // an edge whose P1 matches w never reaches the P2 test.
            if (MathsPack.checkSamePoint(edge.getP1(),w)) {
                
                if ( (new Line2D.Double(p,w)).relativeCCW(edge.getP2())==-1 ) {
                    
                    hxDebug("add edge: " + edgeString(edge));
                    tree.add(edge);
                    hxDebug("Tree size: " + tree.size());
                    
                }
                else{
                    hxDebug("remove edge: " + edgeString(edge));
                    // remove navigates the tree with the comparator, whose order depends on the
                    // current p and w, so it can miss an edge inserted under an earlier ray; the
                    // check below catches a missed edge that is still first.
                    hxDebug("removed? :" + (tree.remove(edge)));
                    if(!tree.isEmpty()) {
                        
                        hxDebug("leftmost node:" + (tree.first() == edge));
                        hxDebug("CRITICAL!!!" + tree.contains(tree.first()));
                        
                        // The set is rebuilt without the edge: every other element is copied,
                        // compared by identity, into a fresh set under the current ordering.
                        if(tree.first().equals(edge)){
                            TreeSet temp = new TreeSet(new EdgeComparator());
                            
                            Iterator l = (tree.iterator());
                            while(l.hasNext()){
                                
                                Object tempedge = l.next();
                                if(tempedge != edge) {
                                    hxDebug("Found it!!!!! Don't add!!!");
                                    temp.add(tempedge);
                                }
                                
                            }
                            
                            // Only the local reference changes here, which is why the method
                            // returns tree; the caller's old set still holds the edge.
                            tree = temp;
                            
                            if(!tree.isEmpty())
                                hxDebug("NEW leftmost node:" + edgeString((Line2D)tree.first()));
                            
                            
                        }
                    }
                    hxDebug("Tree size: " + tree.size());
                }
                
                
                
            }
            else if (MathsPack.checkSamePoint(edge.getP2(),w)) {
                hxDebug("edge found");
                // Mirror of the P1 branch, with P1 as the far endpoint.
                if ( (new Line2D.Double(p,w)).relativeCCW(edge.getP1())==-1 ) {
                    hxDebug("add edge: " + edgeString(edge));
                    tree.add(edge);
                    hxDebug("Tree size: " + tree.size());
                }
                else{
                    hxDebug("remove edge: " + edgeString(edge));
                    hxDebug("removed? :" + (tree.remove(edge)));
                    if(!tree.isEmpty()) {
                        hxDebug("leftmost node:" + (tree.first() == edge));
                        hxDebug("CRITICAL!!!" + tree.contains(edge));
                        // Same identity-based rebuild as in the P1 branch.
                        if(tree.first().equals(edge)){
                            TreeSet temp = new TreeSet(new EdgeComparator());
                            
                            Iterator l = (tree.iterator());
                            while(l.hasNext()){
                                
                                Object tempedge = l.next();
                                if(tempedge != edge) {
                                    hxDebug("Found it!!!!! Don't add!!!");
                                    temp.add(tempedge);
                                }
                                
                            }
                            
                            tree = temp;
                            
                            
                            if(!tree.isEmpty())
                                hxDebug("NEW leftmost node:" + edgeString((Line2D)tree.first()));
                            
                            
                        }
                    }
                    
                    hxDebug("Tree size: " + tree.size());
                }
            }
            
            
        }
        
        
        
        hxDebug("Tree size: " + tree.size());
        // Either the same set updated in place or the last rebuilt copy.
        return tree;
        
    }
    /**
     * Current sweep origin and target vertex, read by EdgeComparator on every comparison; they
     * must be set before any tree insertion or lookup.
     */
    Point2D p;
    Point2D w;
    
    
    
    //Counter Clock Wise
    public CalveFen_2(Point2D newLocation, GameMap myMap){
        
        // kernel and location hold the same point here; kernel is what getKernelPoint returns, and
        // location is what subCalveFen sweeps from.
        kernel = newLocation;
        this.location = newLocation;
        
        
        // getPoints supplies the candidate vertices and getLines the wall segments that block
        // sight.
        Vector points = myMap.getPoints();
        lines= myMap.getLines();
        
        //newLocation is the kernel point
        Hashtable bearingHash= new Hashtable();
        Point2D currentPoint;
        Point2D candidate;
        

        double tempBearing, distanceO, distanceC;
        Enumeration currentPoints;
        
        //Step 1) Look for points that are at the same bearing
        //If coincide take the nearer of the two
        
        unknown = new Vector();
        solid = new Vector();
        type1 = new Vector();
        type2 = new Vector ();
        currentPoints = points.elements();
        vertices = new Vector();
        {
            while (currentPoints.hasMoreElements()) {
                
                currentPoint = (Point2D)currentPoints.nextElement();
                
                //this is the bearing w.r.t. the defined location
                tempBearing = MathsPack.getDegree(newLocation,currentPoint);
                
                // Bearings are exact Double keys, so only points at exactly the same bearing
                // collide, and the nearer one is kept. Example: points at distance 3 and 5 on
                // bearing 45 leave only the one at 3. On equal distances the earlier point stays,
                // since the test is strict.
                if(bearingHash.containsKey(new Double(tempBearing))) {
                    candidate= (Point2D)(bearingHash.remove(new Double(tempBearing)));
                    distanceO = newLocation.distance(candidate);
                    distanceC = newLocation.distance(currentPoint);
                    
                    if(distanceC < distanceO){
                        bearingHash.put(new Double(tempBearing), currentPoint);
                    }else{
                        bearingHash.put(new Double(tempBearing), candidate);
                    }
                }else {
                    debugP(currentPoint + " added to test");
                    bearingHash.put(new Double(tempBearing), currentPoint);
                    
                }
                
            }
            
            
        }
        
        // Hashtable keys come out in no set order, so they are copied to an array and sorted
        // ascending; the sweep then visits one point per bearing in increasing bearing.
        Enumeration tempBearingSet = bearingHash.keys();
        int setSize = bearingHash.size();
        double[] sortingSet = new double[setSize];
        
        for(int i=0; i<setSize; i++) {
            sortingSet[i] = ((Double)(tempBearingSet.nextElement())).doubleValue();
        }
        
        Arrays.sort(sortingSet);
        Polygon result = new Polygon();
        
        // -1,-1 marks that no point has been accepted yet. The previous coordinates are kept as
        // ints, so the previous point is rebuilt with its fractional parts truncated.
        int previousX = -1;
        int previousY = -1;
        boolean firstPointBoolean = true;
        // Replaced by the first visible point; the closing step links the last visible point back
        // to it.
        Point2D firstPoint = new Point(previousX,previousY);
        
        
        hxDebug("Starting CalveFen Computation----------------------------------");
        
        
        
        // Sets the field read by EdgeComparator; p stays the kernel for the whole sweep.
        p= newLocation;
        
        //choose pw with smallest bearing
        w=(Point2D) (bearingHash.get(new Double(sortingSet[0])));
        
        
        
        TreeSet tree = new TreeSet(new EdgeComparator());
        
        // Seeds the tree with walls crossing the vertical segment from the kernel to y = 0 at the
        // same x, so they count as blockers before any vertex has added its own edges.
        addEdgesIntoTree(p,//kernel
                new Point2D.Double(newLocation.getX(),0),
                tree);
        
        hxDebug("Initial tree size: " + tree.size());
        
        
        for(int j=0; j<setSize; j++){
            
            // On the first pass this is (-1,-1).
            Point2D prevPoint = new Point(previousX,previousY);
            
            Point2D tempPoint=(Point2D)bearingHash.get(new Double(sortingSet[j]));
            
            debugP("Currently checking " + tempPoint);
           
            // The field w must hold the current vertex while Visible and the comparator run.
            w = tempPoint;

            hxDebug("w= " + w + " bearing:" + new Double(sortingSet[j]));
            
            // Hidden vertices add nothing to the polygon but still update the tree below.
            if(Visible(newLocation, tempPoint, tree)){
                
                // xPoint and yPoint keep the vertex coordinates for previousX and previousY, while
                // x and y are overwritten with projected points along the way.
                Double xPoint = new Double(tempPoint.getX());
                Double yPoint = new Double(tempPoint.getY());
                
                
                Double x = new Double(tempPoint.getX());
                Double y = new Double(tempPoint.getY());
                
                
                Line2D tempExtraLine = new Line2D.Double(prevPoint,tempPoint);
                Line2D tempSolidLine = new Line2D.Double(prevPoint,tempPoint);
                
                
                
                //prevPoint and tempPoint are not on the same map line,
                //so the view has been extended: project onto the obstacle
                
                
                if( !myMap.checkSameLine(tempPoint,prevPoint) ) {
                    
                    // Holds the hit of the previous point's ray ([0]) and of this vertex's ray
                    // ([1]) on a common wall, or the input points themselves when no wall is
                    // found.
                    Point2D[] pointArray = getProjected(prevPoint, tempPoint, newLocation, myMap);
                    Point2D addP = pointArray[0];
                    
                    
                    // The fuzzy check keeps a hit on the previous point from being added twice;
                    // otherwise the stretch from the previous point to the hit is unknown, and the
                    // hit becomes a vertex.
                    if( !MathsPack.checkFuzzySamePoint(prevPoint,addP)) {
                        
                        tempExtraLine=new Line2D.Double( prevPoint , addP  );
                        addExtraPolated(tempExtraLine);
                        x= new Double(addP.getX());
                        y= new Double(addP.getY());
                        result.addPoint(x.intValue(),y.intValue());
                        vertices.add(addP);
                        
                        
                    }
                    
                    
                    addP=pointArray[1];
                    //the second projected point could lie on the obstacle line
                    //even if the point itself is not type 2
                    tempSolidLine=new Line2D.Double(pointArray[0],pointArray[1] );
                    
                    // The stretch between the two hits lies on a wall, so it is always recorded as
                    // solid, even when both ends fell back to the input points.
                    addSolid(tempSolidLine);
                    
                    //if the second projected point coincides with tempPoint,
                    //only the type1 point is added
                    if(!MathsPack.checkFuzzySamePoint(addP,tempPoint) ) {
                        
                        
                        x= new Double(addP.getX());
                        y= new Double(addP.getY());
                        result.addPoint(x.intValue(),y.intValue());
                        vertices.add(addP);
                        
                        
                        x= new Double(tempPoint.getX());
                        y= new Double(tempPoint.getY());
                        
                        
                        // The gap from the second hit to the vertex is unknown.
                        tempExtraLine=new Line2D.Double(addP,tempPoint);
                        addExtraPolated(tempExtraLine);
                        
                        
                    }
                    
                    x= new Double(tempPoint.getX());
                    y= new Double(tempPoint.getY());
                    
                    
                    //Always add the point itself
                    result.addPoint(x.intValue(),y.intValue());
                    
                    // vertices keeps full-precision points in polygon order for subCalveFen, while
                    // result only gets truncated ints.
                    vertices.add(tempPoint);
                    
                    // type1 collects the real map points that were found visible.
                    type1.add(tempPoint);
                    
                    previousX = xPoint.intValue();
                    previousY = yPoint.intValue();
                    
                }else{
                    // Consecutive points on one map line are joined by a solid segment; the first
                    // visible point has no predecessor yet, so it gets none.
                    if (!firstPointBoolean) {
                        tempSolidLine = new Line2D.Double(prevPoint,tempPoint);
                        addSolid(tempSolidLine);
                    }
                    
                    result.addPoint(xPoint.intValue(),yPoint.intValue());
                    vertices.add(tempPoint);
                    type1.add(tempPoint);
                    
                    previousX = xPoint.intValue();
                    previousY = yPoint.intValue();
                    
                }
                
                if (firstPointBoolean) {
                    firstPoint = tempPoint;
                    firstPointBoolean = false;
                }
                
                
            }//tree recalculation
            
            //look ahead to the next vertex, if any
            if(j <setSize-1)
                w=(Point2D) (bearingHash.get(new Double(sortingSet[j+1])));
            // By now the field w points to the next vertex, or stays on this one at the end. Edges
            // inserted here are therefore ordered by where they cross the ray to the vertex tested
            // next. The returned set replaces tree because a rebuild may have made a new one.
            tree=AddRemoveEdges( newLocation, tempPoint, tree);
            // The last edges may have been removed, and first() throws on an empty set.
            if(!tree.isEmpty())
                hxDebug("NEW leftmost node:" + edgeString((Line2D)tree.first()));
            
            
            
        }
        
        
        
        // For the last line segment...
        
        Point2D prevPoint=new Point(previousX,previousY);
        
        // Closes the polygon from the last visible point back to the first, using the same
        // projection rules as the sweep, but without adding firstPoint again, since it is already
        // the polygon's first vertex. If nothing was visible, both prevPoint and firstPoint are
        // (-1,-1).
        if( !myMap.checkSameLine(firstPoint,prevPoint) ) {
            //Look for intersection of lines
            
            Point2D[] pointArray = getProjected(prevPoint,firstPoint,newLocation,myMap);
            
            Point2D addP=pointArray[0];
            Double x= new Double(addP.getX());
            Double y= new Double(addP.getY());
            Line2D tempExtraLine=new Line2D.Double(firstPoint,prevPoint);
            Line2D tempSolidLine = new Line2D.Double(firstPoint,prevPoint);
            
            
            
            if(!MathsPack.checkFuzzySamePoint(addP,prevPoint)){
                
                tempExtraLine=new Line2D.Double(prevPoint, addP);
                addExtraPolated(tempExtraLine);
                
                x= new Double(addP.getX());
                y= new Double(addP.getY());
                result.addPoint(x.intValue(),y.intValue());
                vertices.add(addP);
                
                
                
                
            }
            
            
            
            addP=pointArray[1];
            
            tempSolidLine=new Line2D.Double(pointArray[0],pointArray[1] );
            addSolid(tempSolidLine);
            if(!MathsPack.checkFuzzySamePoint(addP,firstPoint) ){
                
                
                
                
                
                tempExtraLine= new  Line2D.Double(addP,firstPoint);
                addExtraPolated(tempExtraLine);
                
                
                x= new Double(addP.getX());
                y= new Double(addP.getY());
                result.addPoint(x.intValue(),y.intValue());
                vertices.add(addP);
                
                
            }
            
            
        } else {
            Line2D tempSolidLine = new Line2D.Double(firstPoint,prevPoint);
            addSolid(tempSolidLine);
        }
        
        // Stores the int polygon; vertices, type1, type2, solid and unknown were filled during the
        // sweep.
        setPoly(result);
    }
    
    
    /**
     * For two consecutive visible points, looks for one map line that both rays from origin,
     * through first and through second, hit at valid spots, and returns those two hits in order.
     * It scans map.getEquations() in order and stops at the first line that works.
     */
    private Point2D[] getProjected(Point2D first, Point2D second, Point2D origin, GameMap map) {
        
        // Both inputs are recorded as type2 on every call, whether or not a projection is found.
        type2.add(first);
        type2.add(second);
        
        Vector equations = map.getEquations();
        Vector tempStorage = new Vector();
        
        Point2D[] resultArray = new Point2D[2];
        boolean found = false;
        LineEquation mapLineEq;
        
        LineEquation firstLine = new LineEquation(origin,first);
        
        Enumeration temp = equations.elements();
        
        while(temp.hasMoreElements()) {
            mapLineEq = (LineEquation)temp.nextElement();
            
            //solution with lineEquation
            
            
            Point2D solutionPoint = MathsPack.solve(firstLine, mapLineEq);
            
            
            //map lines passing through first are kept for the fallback below
            if(MathsPack.checkFuzzySamePoint(solutionPoint,first)) {
                // A map line through first gives no projection for the first ray, but it may still
                // carry the second ray's hit, so it is kept for the fallback.
                tempStorage.add(mapLineEq);
                continue;
            }
            
            
            else if(!testValid(solutionPoint,origin,first,mapLineEq,map)) {
                // testValid rejects hits off the ray's bearing, outside the line's extent, at
                // first itself, or blocked by another wall.
                continue;
            }
            
            
            
            LineEquation secondLine = new LineEquation(origin,second);
            
            Point2D solutionPoint2 = MathsPack.solve(secondLine,mapLineEq);
            
            // The second hit may coincide with second, since testValidIgnoreID skips the
            // same-point test, so a wall ending at second still counts.
            if(testValidIgnoreID(solutionPoint2,origin,second,mapLineEq,map)) {
                
               
                resultArray[0] =solutionPoint;
                
                resultArray[1] =solutionPoint2;
                
                found = true;
                break;
            }
        }
        
        // Element [0] falls back to first itself, and [1] takes the last stored line that
        // validates, or second itself when none does.
        if(!found) {
            //fall back to the map lines passing through first
            
            
            resultArray[0] = first;
            resultArray[1] = second;
            LineEquation secondLine = new LineEquation(origin,second);
            
            
            Enumeration finalEnum = tempStorage.elements();
            
            while(finalEnum.hasMoreElements()) {
                
                
                LineEquation testStorage = (LineEquation)finalEnum.nextElement();
                Point2D solutionPoint2 = MathsPack.solve(secondLine,testStorage);
                
                
                if(testValid(solutionPoint2,origin,second, testStorage, map)) {
                    
                    
                    // There is no break, so the last stored line whose hit validates wins.
                    resultArray[1] =solutionPoint2;
                    
                }
                
            }
            
        }
        
        return resultArray;
    }
    
    
    
    /**
     * Same checks as testValid, except that test may coincide with obstacle.
     */
    private boolean testValidIgnoreID(Point2D test, Point2D origin, Point2D obstacle, LineEquation mapLine, GameMap myMap) {
        // Bearings are compared as raw degree values, and a difference over 1 means test is off
        // the ray to obstacle. Example: 30.4 and 31.2 differ by 0.8 and pass.
        if(Math.abs(MathsPack.getDegree(origin,obstacle) - MathsPack.getDegree(origin,test))>1) {
            return false;
        }
        if(!mapLine.checkWithin(test)){
            return false;
        }
        if(!checkProjectedVis(origin,test,obstacle,mapLine,myMap)) {
            
            
            return false;
        }
        return true;
        
        
        
        
        
        
        
    }
    /**
     * Checks that the segment from locationP to projected is clear of walls. It fails when a map
     * line other than id's, and not parallel to the segment, crosses it at a point other than that
     * line's own endpoints. Crossings at wall endpoints are allowed, so rays grazing a corner
     * pass.
     */
    private boolean checkProjectedVis(Point2D locationP, Point2D projected, Point2D obstacle, LineEquation id, GameMap map){
        
        boolean result = true;
        Line2D.Double lineToProject = new Line2D.Double(locationP,projected);
        Vector lines = map.getLines();
        Enumeration linesEnum;
        Line2D.Double currentLineTest;
        Point2D target1;
        Point2D target2;
        Point2D temp1 = lineToProject.getP1();
        Point2D temp2 = lineToProject.getP2();
        // id's endpoints rebuild the wall being projected onto as a segment, so it can be excluded
        // below.
        Point2D line1Point = id.start;
        Point2D line2Point = id.end;
        
        
        Line2D.Double oLine = new Line2D.Double(line1Point,line2Point);
        
        
        
        
        double degreeOfTest;
        // Bearing of the projection ray, compared with each wall's bearing to skip parallel walls.
        double degreeOfProject = MathsPack.getDegree(temp1,temp2);
        
        
        long difference;
        
        //collect the other endpoints of the map lines meeting at the obstacle corner
        Enumeration linesEnum2 = lines.elements();
        // Collects the far endpoints of walls meeting at obstacle; a wall touching it at both ends
        // adds both of its endpoints.
        Vector lineVec= new Vector();
        
        while(linesEnum2.hasMoreElements()) {
            
            Line2D.Double currentLineTest2 = (Line2D.Double)linesEnum2.nextElement();
            Point2D target1_2 = currentLineTest2.getP1();
            Point2D target2_2 = currentLineTest2.getP2();
            
            if(MathsPack.checkFuzzySamePoint(target1_2,obstacle)) {
                lineVec.add(target2_2);
            }
            if(MathsPack.checkFuzzySamePoint(target2_2,obstacle)) {
                lineVec.add(target1_2);
            }
            
        }
        
        
        Enumeration eqEnum = lineVec.elements();
        // Reads the first two collected endpoints; if fewer than two walls meet at obstacle,
        // nextElement throws NoSuchElementException.
        Point2D  p1 = (Point2D)eqEnum.nextElement();
        Point2D  p2 = (Point2D)eqEnum.nextElement();
        
        
        linesEnum = lines.elements();  
        // The scan stops at the first blocking wall.
        while(linesEnum.hasMoreElements() && result) {
            currentLineTest = (Line2D.Double)linesEnum.nextElement();
            
            
            target1 = currentLineTest.getP1();
            target2 = currentLineTest.getP2();
            
            
            degreeOfTest = MathsPack.getDegree(target1,target2);
            // The difference is rounded to a whole number first, so the tests below skip only
            // values that round to 0 or 180. Example: bearings 90.4 and 270.2 differ by 179.8,
            // which rounds to 180 and is skipped as parallel.
            difference = Math.round(Math.abs(degreeOfTest-degreeOfProject));
            
            if(!MathsPack.checkLine(oLine,currentLineTest)) { // Not executed for the original obstacle line
                if(!(difference<0.5) && !((difference>179.7) && (difference<180.3))) { // Not executed if the map line is parallel to the projected line
                    if(currentLineTest.intersectsLine(lineToProject)) { // Only if the map line crosses the projected line
                        
                        LineEquation test1 = new LineEquation(target1,target2);
                        LineEquation test2 = new LineEquation(projected,locationP);
                        
                        // The crossing is recomputed as a line intersection so it can be compared
                        // fuzzily with the wall's endpoints.
                        Point2D resultP = MathsPack.solve(test1,test2);
                        
                      
                        if(!MathsPack.checkFuzzySamePoint(resultP,target1)
                                && !MathsPack.checkFuzzySamePoint(resultP,target2) ) {
                            result = false;
                            
                        }
                        
                        
                        
                    } // End of if(currentLineTest.intersectsLine(lineToProject))
                }
            }
        }
        return result;
    }
    
    
    
    
    
    /**
     * Does nothing, but its argument is still built.
     */
    private void debugP(String message){
    }
    
    
    
    
    /**
     * Accepts a candidate hit only if it lies within 1 degree of the ray to obstacle, inside
     * mapLine's extent, not at obstacle itself, and with a clear line of sight; the wall scan,
     * which visits every map line, runs last.
     */
    private boolean testValid(Point2D test, Point2D origin, Point2D obstacle, LineEquation mapLine, GameMap myMap) {
        if(Math.abs(MathsPack.getDegree(origin,obstacle) - MathsPack.getDegree(origin,test))>1) {
            return false;
        }
        
        if(!mapLine.checkWithin(test)){
            return false;
        }
        
        
        if(MathsPack.checkFuzzySamePoint(test,obstacle)) {
            return false;
        }
        if(!checkProjectedVis(origin,test,obstacle,mapLine,myMap)) {
            return false;
        }
        
        
        return true;
        
        
    }
    
    /**
     * Records a boundary segment whose far side is unknown, read back through getUnknown.
     */
    public void addExtraPolated(Line2D newLine) {
        
        unknown.add(newLine);
        
    }
    
    /**
     * Records a boundary segment lying on a wall, read back through getSolid.
     */
    public void addSolid(Line2D newLine) {
        solid.add(newLine);
        
    }
    
    public Point2D getKernelPoint() {
        return kernel;
    }
    
    public void setPoly(Polygon temp) {
        visPoly = temp;
    }
    
    
    //--------------
    //other accessor
    //-------------
    public Vector getType1() {
        // The internal vector itself is returned, so callers share it with this instance.
        return type1;
        
    }
    public Vector getType2() {
        return type2;
        
    }
    
    public Polygon getPoly() {
        return visPoly;
        
    }
    
    
    public Vector getSolid() {
        return solid;
    }
    
    public Vector getUnknown() {
        return unknown;
    }
    void HXDebug2(String info){
    }
    
    
    //computes the visibility polygon seen from newLocation using the vertices of this one
    public CalveFen_2 subCalveFen(Point2D newLocation){
        
        // XsXt runs from the old location to the new one. relativeCCW against it sorts every
        // stored vertex: -1 goes to the first pass, 0 or 1 to the second.
        Line2D XsXt = new Line2D.Double(location,newLocation);
        HXDebug2("From " + location + " to " + newLocation);
        
        
        Vector visPoints = new Vector();
        
        
        
        // The result gets only the new kernel; its vertices, solid and unknown lists are filled
        // here, and its polygon is set at the end.
        CalveFen_2 result = new CalveFen_2(newLocation);
        
        // Built from the first pass's points in order, then the second pass's visible points in
        // reverse, forming one loop around the new point.
        Polygon tempPoly = new Polygon();
        
        // encounterNV marks that a hidden vertex was passed since the last visible one; previousPt
        // is the latest vertex of either kind, and previousVisPt the latest visible one.
        boolean encounterNV = false;
        Point2D newPointAdd = null;
        Point2D previousVisPt= null;
        Point2D previousPt= null;
        
        
        
        
        for(int i=0;i<vertices.size();i++){
            
            HXDebug2("Points in CalveFen: " + (Point2D)(vertices.elementAt(i)));
        }
        
        Hashtable bearingHash= new Hashtable();
        
        //clockwise side: bearings relative to the direction of travel
        for(int i=0;i<vertices.size();i++){
            
            double tempBearing;
           
            Point2D p=(Point2D)(vertices.elementAt(i));
            
            
            
            if(XsXt.relativeCCW(p)==-1){
               // Bearing relative to the travel direction, measured from the old location and
               // wrapped into 0 to 360. Example: 10 - 350 = -340, which becomes 20.
               tempBearing = MathsPack.getDegree(location,p)-MathsPack.getDegree(location,newLocation);
                if(tempBearing<0)tempBearing+=360;
               //small offset keeps equal bearings distinct
               tempBearing+=0.000000001*i;
                // Example of the offset: vertex 3 at bearing 20 is keyed 20.000000003.
                bearingHash.put(new Double(tempBearing),p);
                HXDebug2("CW points: " + p + "  " + tempBearing  );
            }
            
            
        }
        
        
        
        
        
        
        Enumeration tempBearingSet = bearingHash.keys();
        double[] sortingSet;
        int setSize = bearingHash.size();
        
        sortingSet = new double[setSize];
        
        for(int i=0; i<setSize; i++) {
            sortingSet[i] = ((Double)(tempBearingSet.nextElement())).doubleValue();
        }
        
        // Ascending order sets the walk order for this side.
        Arrays.sort(sortingSet);
        
        
        
        Line2D lastVisibleLine;
        
        if(setSize>0) {
            
            // The first vertex by bearing is taken as visible without a test and anchors
            // lastVisibleLine from the new point.
            lastVisibleLine = new Line2D.Double(newLocation,(Point2D)bearingHash.get(new Double(sortingSet[0])));
            newPointAdd = (Point2D)bearingHash.get(new Double(sortingSet[0]));
            previousPt = newPointAdd;
            previousVisPt = newPointAdd;
            visPoints.add(newPointAdd);
            
            HXDebug2("CW : visible 1st pt" + newPointAdd);
            
            // This point enters tempPoly but not result.vertices.
            tempPoly.addPoint((int)newPointAdd.getX(), (int)newPointAdd.getY());
        }else {
            lastVisibleLine = null;
            
        }
        
        
        // With setSize 0 or 1 this loop does not run, so lastVisibleLine is never null inside it.
        for(int i=1; i<setSize;i++) {
            
            Point2D currPoint = (Point2D)bearingHash.get(new Double(sortingSet[i]));
            // A vertex counts as visible unless it lies on the relativeCCW 1 side of the ray from
            // the new point to the last visible vertex; collinear points count as visible.
            if(lastVisibleLine.relativeCCW(currPoint) != 1){
                //-----------------------
                //-----VISIBLE
                //------------------------
                
                
                HXDebug2("CW : visible " + currPoint);
                
                
                //last visible point had no interruption
                if(!encounterNV){
                    newPointAdd=currPoint;
                    
                    tempPoly.addPoint((int)newPointAdd.getX(), (int)newPointAdd.getY());
                    
                    // Appended to result.vertices in the same order as to tempPoly.
                    result.vertices.add(newPointAdd);
                    Line2D newSolid = new Line2D.Double(newPointAdd,previousVisPt);
                    result.addSolid(newSolid);
                    
                }
                //-------------------------------------
                //if visible but have encounter NV, need projected
                //-----------------------------------
                else{
                    //slant line
                    LineEquation previousLine = new LineEquation(previousPt,currPoint);
                    //Projected extended line
                    LineEquation projected = new LineEquation(newLocation,previousVisPt);
                    //intersection point of them
                    Point2D newPoint = MathsPack.solve(previousLine,projected);
                    
                    // newPoint is where the ray toward the last visible vertex meets the line from
                    // the last hidden vertex to this one. The stretch from the last visible vertex
                    // to newPoint is unknown, and from newPoint to this vertex solid.
                    Line2D newGap = new Line2D.Double(previousVisPt,newPoint);
                    Line2D newSolid = new Line2D.Double(newPoint,currPoint);
                    
                    //Adding type2
                    tempPoly.addPoint((int)newPoint.getX(), (int)newPoint.getY());
                    
                    result.vertices.add(newPoint);
                    //Adding type1
                    tempPoly.addPoint((int)currPoint.getX(), (int)currPoint.getY());
                    result.vertices.add(currPoint);
                    
                    result.addSolid(newSolid);
                    result.addExtraPolated(newGap);
                    
                }
                
                // Every visible vertex resets the hidden flag and moves the reference ray to
                // itself.
                encounterNV=false;
                previousPt= currPoint;
                previousVisPt= currPoint;
                lastVisibleLine = new Line2D.Double(newLocation,currPoint);
                
                
                
                
            }else{
                //hit-- NOTVISIBLE
                
                encounterNV = true;
                // Hidden vertices only update previousPt, so the next visible vertex projects from
                // the last hidden one.
                previousPt = currPoint;
                
                
            }
            
            
            
        }
        
        
        
        
        
        
        //counter-clockwise side
        
        
        Vector visPoints2 = new Vector();
        
        // A fresh hash for the second side; encounterNV and the previous points are reset below
        // only when this side has points.
        bearingHash = new Hashtable();
        
        for(int i=0;i<vertices.size();i++){
            
            double tempBearing;
            Point2D p=(Point2D)(vertices.elementAt(i));
            if(XsXt.relativeCCW(p)!=-1){
               // Mirror of the first pass, with the subtraction reversed so bearings grow the
               // other way round. Example: travel bearing 100 and vertex bearing 90 give 10.
               tempBearing = MathsPack.getDegree(location,newLocation) - MathsPack.getDegree(location,p);
                if(tempBearing<0)tempBearing+=360;
                // The offset is subtracted here, keeping keys distinct as in the first pass.
                tempBearing-=0.000000001*i;
                bearingHash.put(new Double(tempBearing),p);
                HXDebug2("CWW points: " + p + "  " + tempBearing  );
            }
            
            
        }
        
        
        
        
        
        
        tempBearingSet = bearingHash.keys();
        setSize = bearingHash.size();
        sortingSet = new double[setSize];
        
        for(int i=0; i<setSize; i++) {
            sortingSet[i] = ((Double)(tempBearingSet.nextElement())).doubleValue();
        }
        
        Arrays.sort(sortingSet);
        
        
        
        
        
        
        
        if(setSize>0) {
            
            lastVisibleLine = new Line2D.Double(newLocation,(Point2D)bearingHash.get(new Double(sortingSet[0])));
            newPointAdd = (Point2D)bearingHash.get(new Double(sortingSet[0]));
            
            
            // Points of this side go to visPoints2 rather than tempPoly, because they are appended
            // in reverse after the first side.
            visPoints2.add(newPointAdd);
            previousPt= newPointAdd;
            previousVisPt= newPointAdd;
            encounterNV = false;
            
            
            HXDebug2("CWW : visible 1st pt" + newPointAdd);
            
        }else {
            lastVisibleLine = null;
        }
        for(int i=1; i<setSize;i++) {
            
            Point2D currPoint = (Point2D)bearingHash.get(new Double(sortingSet[i]));
            // The visibility test is flipped for this side: only relativeCCW -1 means hidden.
            if(lastVisibleLine.relativeCCW(currPoint) != -1){
                
                //-----------------------
                //-----VISIBLE
                //------------------------
                
                
                HXDebug2("CWW : visible " + currPoint);
                
                //last visible point had no interruption
                if(!encounterNV){
                    newPointAdd=currPoint;
                    
                    visPoints2.add(newPointAdd);
                    Line2D newSolid = new Line2D.Double(newPointAdd,previousVisPt);
                    result.addSolid(newSolid);
                    
                    
                }
                //-------------------------------------
                //if visible but have encounter NV, need projected
                //-----------------------------------
                else{
                    //slant line
                    LineEquation previousLine = new LineEquation(previousPt,currPoint);
                    //Projected extended line
                    LineEquation projected = new LineEquation(newLocation,previousVisPt);
                    //intersection point of them
                    Point2D newPoint = MathsPack.solve(previousLine,projected);
                    
                    Line2D newGap = new Line2D.Double(previousVisPt,newPoint);
                    Line2D newSolid = new Line2D.Double(newPoint,currPoint);
                    
                    // Projected point first, then the vertex, so that after reversal the vertex
                    // comes before its projected point.
                    visPoints2.add(newPoint);
                    visPoints2.add(currPoint);
                    
                    
                    result.addSolid(newSolid);
                    result.addExtraPolated(newGap);
                    
                }
                
                encounterNV=false;
                previousPt= currPoint;
                previousVisPt= currPoint;
                
                lastVisibleLine = new Line2D.Double(newLocation,currPoint);
                
                
                
                
            }else{
                //hit-- NOTVISIBLE
                encounterNV = true;
                previousPt = currPoint;
                
                
            }
        
        
        
    }
        
        
        
        
        
        
        
        
        //counter-clockwise points are added in reverse order
        for(int i=visPoints2.size()-1; i>=0 ;i--){
            
            Point2D stackAdd = (Point2D)visPoints2.elementAt(i);
            
            tempPoly.addPoint((int)stackAdd.getX(), (int)stackAdd.getY());
            // Appending while iterating does not extend the loop, because i counts down from the
            // last index present when the loop began.
            visPoints2.add(stackAdd);
            
            
        }
        
        
        
        // The result now holds the new polygon and the solid and unknown segments from both sides,
        // but its vertices only from the first side.
        result.setPoly(tempPoly);
        
        return result;
        
        
        
    }
    
    
}
