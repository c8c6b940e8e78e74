package RobotClient;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Strategy
{

	public static int strategy_used=3;

	StrategicLogic strategy;

	// Essentially a reference to the various vitals of this player
	GameMap map;
	Player myplayer;
	Hashtable players;

	Player tracker=null;
	Point tracker_pos=new Point(-1,-1);
	Point2D Last_Escape_Point=null;
	Point2D   memory_w=null;

	int total_steps=0;
	int times_of_evade=0;
	int steps_of_nonvisible=0;
	int times_of_hide=0;



	public Strategy(GameMap map, Player myplayer, Hashtable players)
	{
		this.map=map;
		this.myplayer=myplayer;
		this.players=players;
		strategy = new StrategicLogic(this);
	}


	//	The method to generate the escape point

//		Given the line, find the escape point.
	public Point2D Escape_Point(Point2D point, Line2D line, CalveFen_2 Vt){

//	 find its footprint on the line

	  double x1=point.getX();double y1=point.getY();
	  double x2=line.getP1().getX(); double y2=line.getP1().getY();
	  double x3=line.getP2().getX(); double y3=line.getP2().getY();
	  double a=x2-x3;
	  double b=y2-y3;

	  double x = (a*a*x1 + a*b*y1 + (b*b*x2 - a*b*y2)) / (a*a + b*b);
	  // a horizontal line has its foot at the line's own y
	  double y = (b != 0) ? (a*x1+b*y1-a*x)/b : y2;


//	the foot is lying on the line; a vertical line is told by y
	  if( (x2<x && x<x3) || (x3<x && x<x2) || (y2<y && y<y3) || (y3<y && y<y2)){
//	return a point just beyond the foot, 1.0 further away from point
		  return extendTowards(point,new Point2D.Double(x,y));

	  }else{//the foot is not lying on the line
//	return the endpoint
		  return nearerPoint(line,point);
	  }

	}

    	/**
    	 * Tries the four axis neighbours 3 away from the vertex. It drops any within 3*1.42 (about
    	 * 4.26, just over the diagonal 4.24) of the player and any inside an obstacle. Returns the
    	 * remaining one nearest the player, or null if none is left.
    	 */
    	public Point2D avoid_Point(Point2D vertex, CalveFen_2 Vt){

		double step=3.0;
		Point2D result=null;

		//define the 4 surrounding points
 		Point2D[] surpoint =new Point2D[4];
		surpoint[0]=new Point2D.Double(vertex.getX()+step,vertex.getY());
		surpoint[1]=new Point2D.Double(vertex.getX(),vertex.getY()+step);
		surpoint[2]=new Point2D.Double(vertex.getX()-step,vertex.getY());
		surpoint[3]=new Point2D.Double(vertex.getX(),vertex.getY()-step);

//	delete a point which is too close to my player
		for(int i=0;i<4;i++)
			if(myplayer.location.distance(surpoint[i])<step*1.42)
				surpoint[i]=null;

//	delete a point if it is inside the polygon
		for(int i=0;i<map.polygons.size();++i)
		 {
                    Polygon poly=(Polygon) ClientForm.map.polygons.get(i);

			for(int j=0;j<4;j++){
				if(surpoint[j]!=null)
					if(poly.contains(surpoint[j]))
						surpoint[j]=null;
			}
		}

		double distance=999999.0;
		for(int i=0;i<4;i++){
			if(surpoint[i]!=null)
			{
				double d=surpoint[i].distance(myplayer.location);

				if(d<distance){
					result=surpoint[i];
					distance=d;
				}
			}
		}

		return result;

	}
	/**
	 * Returns the point exactly 5 units from location toward dest, overshooting when dest is
	 * closer than that. Identical points give NaN coordinates.
	 */
	public static Point2D shiftTowards(Point2D location, Point2D dest)
	  {
	      double dest_x   = dest.getX();
	      double dest_y   = dest.getY();

	      double xdiff    = dest_x - location.getX();
	      double ydiff    = dest_y - location.getY();
	      double distance = Math.sqrt(xdiff * xdiff + ydiff * ydiff);

	      double speed=5.0;
	      double ratio   = distance / speed;
	      double xmove   = xdiff / ratio;
	      double ymove   = ydiff / ratio;

	      return new Point2D.Double(location.getX() + xmove, location.getY()+ymove);
	}

	/*
	   Move from point S towards the point E/
	   and return a Point a unit distance beyond E
	*/
	public static Point2D extendTowards(Point2D location, Point2D dest)
	  {
	      double dest_x   = dest.getX();
	      double dest_y   = dest.getY();

	      double xdiff    = dest_x - location.getX();
	      double ydiff    = dest_y - location.getY();
	      double distance = Math.sqrt(xdiff * xdiff + ydiff * ydiff);

	      double speed=1.0;
	      double ratio   = distance / speed;
	      double xmove   = xdiff / ratio;
	      double ymove   = ydiff / ratio;

	      return new Point2D.Double(dest_x+xmove, dest_y+ymove);
	}

	//Given a vertex, and a line, go behind the line according to the position of the vertex.
    public Point2D Move_Behind_Gap_Edge(Point2D v, Line2D e, CalveFen_2 Vt){
	Point2D P1 = null;
    Point2D P2 = null;
    Vector ends = new Vector();
/*
	0. P1 <- a point shifted from v towards the other endpoint of e
    */
    if(MathsPack.checkFuzzySamePoint(e.getP1(),v)) P1 = shiftTowards(v,e.getP2());
    else P1 = shiftTowards(v,e.getP1());
System.out.println("MB1");
    /*
	1. end1, end2 <- the other endpoints of the map edges
         which have v as their endpoint
    */
    for (int i = 0; i < map.getLines().size(); i++)
    {
   	Line2D.Double edge = (Line2D.Double)map.getLines().elementAt(i);
	if(MathsPack.checkFuzzySamePoint(edge.getP1(),v))
	    ends.add(edge.getP2());
	if(MathsPack.checkFuzzySamePoint(edge.getP2(),v))
	    ends.add(edge.getP1());
    }
	Point2D end1 = (Point2D) ends.elementAt(0);
	Point2D end2 = (Point2D) ends.elementAt(1);
System.out.println("MB2");
	/*2.
	LineS <- line segment joining end1 to my player
      Line1 <- line segment joining end2 to v
      if (LineS intersects Line1)
        P2 <- (shifted from v towards end1)
      else
        P2 <- (shifted from v towards end2)
	*3.
     Anchor <- midpoint of P1 and P2
    */
	Line2D LineS = new Line2D.Double(end1,myplayer.location);
	Line2D Line1 = new Line2D.Double(end2,v);
	// Chooses which neighbouring edge to shift along, depending on whether the player's sight line
	// to end1 crosses the edge from end2 to v.
	if (LineS.intersectsLine(Line1)) P2 = shiftTowards(v, end1);
	else P2 = shiftTowards(v, end2);
	double x=(P1.getX()+P2.getX())/2.0;
	double y=(P1.getY()+P2.getY())/2.0;
System.out.println("MB3");
	return new Point2D.Double(x,y);
}
	//Given a vertex, select a point move a little behind the vertex.
	public Point2D Move_From_Vertex(Point2D V){
		Vector ends = new Vector();
		
		for (int i = 0; i < map.getLines().size(); i++)
		{
			Line2D.Double edge = (Line2D.Double)map.getLines().elementAt(i);
			if(MathsPack.checkFuzzySamePoint(edge.getP1(),V))
				ends.add(edge.getP2());
			if(MathsPack.checkFuzzySamePoint(edge.getP2(),V))
				ends.add(edge.getP1());
		}
		Point2D end1 = (Point2D) ends.elementAt(0);
		Point2D end2 = (Point2D) ends.elementAt(1);
		Point2D P1 = extendTowards(end1,V);
		Point2D P2 = extendTowards(end2,V);
		double x=(P1.getX()+P2.getX())/2.0;
		double y=(P1.getY()+P2.getY())/2.0;

		return new Point2D.Double(x,y);
		
	}

	/**
	 * Ties go to P2.
	 */
	public static	Point2D  nearerPoint(	Line2D line,Point2D point){
		if(point.distance(line.getP1()) < point.distance(line.getP2()))
			return line.getP1();
		else
			return line.getP2();

	}

	/**
	 * True if either endpoint of e fuzzily matches any point in VP. An empty VP gives false.
	 */
	public boolean Visible(Line2D e, Vector VP){
		for(int i=0;i< VP.size();++i)
		{
			if(MathsPack.checkFuzzySamePoint((Point2D) VP.elementAt(i),e.getP1())
				|| MathsPack.checkFuzzySamePoint((Point2D) VP.elementAt(i),e.getP2()))
				return true;
		}
		return false;
	}



	/*======================================================*/
	public Point2D StrategyTwo_Hiding(CalveFen_2 Vs,CalveFen_2 Vt, Point2D TrackerLocation){
        double MaximumRisk=-9999999;
        Point2D escape_point=null;
        Line2D escape_edge=null;
        Vs.subCalveFen(myplayer.location);

		for(int i=0;i<Vs.getUnknown().size();++i){
			Line2D edge=(Line2D) Vs.getUnknown().elementAt(i);
			System.out.println(i+","+Vs.getUnknown().size()+CalveFen_2.edgeString(edge));

			if(MathsPack.checkFuzzySamePoint(edge.getP1(),memory_w) || MathsPack.checkFuzzySamePoint(edge.getP2(),memory_w) )
				continue;
			if(edge.getP1().distance(edge.getP2())<=1) continue;
			System.out.println("visible");
			Point2D foot=Escape_Point(myplayer.location,edge,Vt);
			double H=foot.distance(myplayer.location);
			Point2D occlusionVertex=nearerPoint(edge, TrackerLocation);
			double R=occlusionVertex.distance(TrackerLocation);
			double Risk=riskFunction(R,H);
        	        if(  Risk>MaximumRisk   ){
                            MaximumRisk=Risk;
                            escape_point=foot;
                            escape_edge=edge;
                        }
		}
		if(escape_point==null) return null;
		System.out.println("Hiding to "+escape_point.getX()+","+escape_point.getY());
       	        if(escape_point.distance(myplayer.location)<5.1){
			times_of_hide++;
			if(MathsPack.checkFuzzySamePoint(escape_edge.getP1(),escape_point) || MathsPack.checkFuzzySamePoint(escape_edge.getP2(),escape_point)){
				escape_point=Move_Behind_Gap_Edge(escape_point,escape_edge,Vt);
				System.out.println("Success!!! Escape to "+escape_point.getX()+","+escape_point.getY());
				myplayer.moveTo(escape_point.getX(),escape_point.getY());
			}
			memory_w=null;
        	}
		return escape_point;
	}

	public ArrayList<Player> getVisiblePlayers(){
		ArrayList<Player> otherPs = new ArrayList();
		System.out.println("players = " + players);
		Point2D myloc = (Point2D) myplayer.location.clone();
                CalveFen_2 Vs = new CalveFen_2(myloc, this.map);
		for(Enumeration en = players.keys(); en.hasMoreElements(); )
        {
            Player p;
			String pkey;
            pkey = (String) en.nextElement(); // pkey is the key
            p = (Player) players.get(pkey); // p is the value, i.e. a player
			System.out.println("Player is " + p);
            // Don't check us
            if ( (p.username.equals(myplayer.username)))
                continue;

			if(Vs.getPoly().contains(p.location)){
				otherPs.add(p);
			}
		}
		return otherPs;
	}

	public ArrayList<Player> getVisiblePlayersAndTeamPlayers(){
		ArrayList<Player> otherPs = new ArrayList();
		System.out.println("players = " + players);
		Point2D myloc = (Point2D) myplayer.location.clone();
                CalveFen_2 Vs = new CalveFen_2(myloc, this.map);
		for(Enumeration en = players.keys(); en.hasMoreElements(); )
        {
            Player p;
			String pkey;
            pkey = (String) en.nextElement(); // pkey is the key
            p = (Player) players.get(pkey); // p is the value, i.e. a player
			System.out.println("Player is " + p);
            // Don't check us
            if ( (p.username.equals(myplayer.username)))
                continue;

			if(Vs.getPoly().contains(p.location)){
				otherPs.add(p);
			}
			else if (p.type.equals(myplayer.type)){//extend the team information.
				otherPs.add(p);
			}
		}
		return otherPs;
	}

	public void process(){
		total_steps++;
		System.out.println("Processing Strategy! Steps: "+total_steps+","+steps_of_nonvisible+","+times_of_evade+","+times_of_hide);
		Point2D position=strategy.getStrategicPoint(this.myplayer);
		// A null result leaves the previous target in place.
		if(position!=null){
			myplayer.target= position;
		}
	}

	/**
	 * Computes r²·ln(1+1/h²). For example, r=10 and h=1 give 100·ln2 ≈ 69.3. Risk grows with r and
	 * falls with h. h near zero returns a fixed large value because 1/h² grows without bound
	 * there.
	 */
	public static double  riskFunction(double r, double h){
		if(h<0.000001) return 99999997952.0;
		double c=1;

		return c*r*r*Math.log1p(1/(h*h));
	}
}
