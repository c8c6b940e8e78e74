/*
 * Holds one game character whose position changes only through moveTo, which accepts a point only
 * inside the 800 by 600 area, inside the map's room polygon and outside every obstacle polygon. A
 * successful move records the old point in path, sends a status line through the form's client and
 * repaints the panel. When started with its own thread, run wakes every 100 ms, steps toward
 * target and checks whether any player of another type is seen.
 */
package CalveFen;

import java.awt.Point;
import java.awt.Polygon;
import java.util.Enumeration;
import java.util.Vector;

public class Player implements Runnable
{
	public String username;
	public String type;
	private int speed=5;
    public Vector path=new Vector();
    public Point location=new Point(0,0);
	public double bearing;
	ClientForm main;
	
	public Player(ClientForm main,boolean spawnThread){
		this.main=main;
		if(spawnThread){
			Thread t=new Thread(this);
			t.start();
		}
	}
	
    /**
     * Rejects the move, leaving location and path unchanged, if the point is off the area, outside
     * the room or inside any obstacle.
     */
    public boolean moveTo(int x, int y) {
        if (x < 0 || x > 800 || y < 0 || y > 600) {
            return false;
        }
        if (!ClientForm.map.room.contains(x, y)) {
            return false;
        }
        for (int i = 0; i < ClientForm.map.polygons.size(); i++) {
            Polygon poly = (Polygon) ClientForm.map.polygons.get(i);
            if (poly.contains(x, y)) {
                return false;
            }
        }        
        path.add(location);
        location = new Point(x, y);
		Broadcast_Status();
		main.drawpanel.repaint();
        return true;
    }
   
    public boolean moveBy(int x, int y) {
        return moveTo(location.x + x, location.y + y);
    }
    
    /**
     * An exception in a tick is dropped, so the loop keeps going.
     */
    public void run(){
    	while(true){
    		try{
	    		Thread.sleep(100);    		
	    		if(target!=null){
		    		bearing=calculateBearing();
		    		moveTowards(target.x,target.y);
	    		}
			checkIntersect();
    		}catch(Exception e){}
    	}
    }
    
    /**
     * The copy shares the form, gets no thread and starts at (0,0) with no target or bearing.
     */
    public Player clone(){
    	Player p=new Player(main,false);
    	p.username=new String(username);
    	p.type=new String(type);
    	p.speed=speed;
    	p.path=new Vector(path);
    	return p;
    }
    
    /**
     * Screen y grows downward, so 0 is up, 90 right, 180 down and 270 left; from (0,10) to (10,0)
     * gives 90+atan(-1) = 45. Equal points and a target straight above both fall to 0.
     */
    public double calculateBearing(){
    	double cX=location.x;
    	double cY=location.y;
    	double dX=target.x;
    	double dY=target.y;
    	
    	if(cX>dX && cY==dY){
    		return 270;
    	}else if(cX>dX && cY>dY){
    		return 270+Math.toDegrees(Math.atan((cY-dY)/(cX-dX)));
    	}else if(cX>dX && cY<dY){
    		return 270-Math.toDegrees(Math.atan((dY-cY)/(cX-dX)));
    	}else if(cX<dX && cY==dY){
    		return 90;
    	}else if(cX==dX && cY<dY){
    		return 180;
    	}else if(cX<dX && cY>dY){
    		return 90+Math.toDegrees(Math.atan((cY-dY)/(cX-dX)));
    	}else if(cX<dX && cY<dY){
    		return 90-Math.toDegrees(Math.atan((dY-cY)/(cX-dX)));
    	}else{
    		return 0;
    	}	
    }
    
    public Point target=null;
    public void Broadcast_Status(){    	
    	if(main.client!=null){
    		main.client.sendTxt("Status@"+username+"@"+type+"@"+location.x+"@"+location.y+"@"+bearing);
    	}
    }
    
    /**
     * With speed 5 and a difference of (30,40), distance is 50, ratio 10 and the step (3,4); under
     * 5 pixels away it snaps to the target and clears it. If moveTo rejects a step, target stays
     * and is retried next tick.
     */
    public void moveTowards(int dest_x,int dest_y){
    	int xdiff=dest_x-location.x;
    	int ydiff=dest_y-location.y;
    	double distance=Math.sqrt(xdiff*xdiff+ydiff*ydiff);
    	if(distance<speed){
    		moveTo(dest_x,dest_y);
    		target=null;
    	}else{
    		double ratio=distance/speed;
    		int xmove=(int)Math.round(xdiff/ratio);
    		int ymove=(int)Math.round(ydiff/ratio);
    		moveBy(xmove,ymove);
    	}
    }
    public void checkIntersect(){
    	boolean spotted=false;
    	// Stops at the first player of a different type that the map reports as seen.
    	for(Enumeration temp=main.players.elements();temp.hasMoreElements()&&!spotted;){
    		Player p=(Player)temp.nextElement();
    		if(p!=this && !type.equals(p.type)){    		
    			spotted=main.map.checkAll(location,p.location,bearing);
    			if(spotted)
    				System.out.println(username + " spotted " + p.username);
    		}
    	}
    }
    
}
