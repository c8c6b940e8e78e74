package RobotClient;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Describes a player, i.e. a client connected to the server
 */



public class Player implements Runnable
{
    // Stores the username of the player;
    public String username;

    // The type of the player;
    public String type;

    // The speed of the player
    private int speed = 5;

    // In playback mode, the currently played record
    public int playback_index = 0;

    // Is the player currently in playback mode?
    public boolean playback_mode = false;

    // The points the player has moved through.
    public Vector path = new Vector();

    // The current location of the player
    public Point2D location = new Point2D.Float(0f, 0f);

    public double bearing;

    /**
     * Supplies the map, the drawing panel, the client link and the strategy used on every move and
     * tick.
     */
    ClientForm main;


    /**
     * The player is constructed with a reference to its main window (so it can
     * access other things like location of other players etc and also to tell
     * the form to repaint
     */
    public Player(ClientForm main, boolean spawnThread)
    {
        this.main = main;

        // Only spawn the thread if the player is NOT a backup copy
        // Backup copy only used to store old locations
        if (spawnThread == false)
            return;

        // A backup copy returns before this point and never gets a thread.
        Thread t = new Thread(this);
        t.start();
    }

    @Override
    public Player clone()
    {
        // Clone the object..
        Player p = new Player(this.main, false);
        // username and type must be non-null here, or the String constructors throw.
        p.username = new String(this.username);
        p.type = new String(this.type);
        p.speed = this.speed;
        p.path = new Vector(this.path);
        p.playback_index = this.playback_index;
        p.playback_mode = this.playback_mode;
        p.location = new Point2D.Float((float) this.location.getX(), (float) this.location.getY());
        return p;
    }


    /**
     * Accepts only points within 0..800 by 0..600 (bounds included) that are inside the room and
     * outside every obstacle. A rejected move leaves location and path unchanged.
     */
    public boolean moveTo(double x, double y)
    {

        // Threshold failure testing

        if(x<0||x>800||y<0||y>600) return false;

        // Check that we are in the room
        if(!main.map.room.contains(x,y))
            return false;

        // Reject points inside any obstacle polygon
        for (int i = 0; i < main.map.polygons.size(); i++)
        {
            Polygon poly = (Polygon) main.map.polygons.get(i);

            if (poly.contains(x, y))
                return false;
        }
        // Add the point to the path list
        path.add(new Point((int) x, (int) y));
        location = new Point2D.Double(x, y);
        // Broadcasts the new position before the panel repaints.
        this.Broadcast_Status();
        main.drawpanel.repaint();
        return true;
    }

    // Move the player by relative distance
    public boolean moveBy(double x, double y)
    {
        return moveTo(location.getX() + x, location.getY() + y);
    }

    /**
     * Any exception in a tick ends the whole process with status -1.
     */
    public void run()
    {
        while (true)
            try
            {
                Thread.sleep(1000);

                // =================== Playback Mode ================
                if (playback_mode == true)
                {
                    if (playback_index >= path.size())
                    {
                        // We finished playback mode
                        playback_mode = false;
                        continue;
                    }

                    // Replays the stored path one point per second.
                    location = (Point2D) path.elementAt(playback_index);
                    this.Broadcast_Status();
                    main.drawpanel.repaint();
                    playback_index++;
                }
                else
                            {
                                // The strategy runs before the step, so a target it sets is used
                                // in this same tick.
                                if(main.using_strategy&&main.strategy!=null){
                                    main.strategy.process();
                                }
                    if (target != null)
                    {   
                        // This is where the Player location is being updated.
                        bearing = calculateBearing();
                        moveTowards(target.getX(), target.getY());
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.exit( -1);
            }

    }
    /**
     * Measured clockwise from the smaller-y direction: larger x gives 90, larger y 180, smaller x
     * 270. For example, location (0,10) and target (10,0) give atan(10/-10) = -45, so 90-45 = 45.
     * Equal x with a target at smaller y, or the same point, gives 0.
     */
    public double calculateBearing(){
        double cX = location.getX();
        double cY = location.getY();
        
        double dX = target.getX();
        double dY = target.getY();
        
        if(cX>dX&&cY==dY){
            return 270;
        }else if(cX>dX&&cY>dY){
            return 270+Math.toDegrees(Math.atan((cY-dY)/(cX-dX)));
        }else if(cX>dX&&cY<dY){
            return 270-Math.toDegrees(Math.atan((dY-cY)/(cX-dX)));
        }else if(cX<dX&&cY==dY){
            return 90;
        }else if(cX==dX&&cY<dY){
            return 180;
        }else if(cX<dX&&cY>dY){
            return 90+Math.toDegrees(Math.atan((cY-dY)/(cX-dX)));
        }else if(cX<dX&&cY<dY){
            return 90-Math.toDegrees(Math.atan((dY-cY)/(cX-dX)));
        }
        return 0;
    }

    // The destination the player is heading to
    public Point2D target = null;
    /*============== Sending client info to server ============*/
    public void Broadcast_Status()
    {
        // The message is "Status@username@type@x@y@bearing" with x and y truncated to int. Nothing
        // is sent without a client.
        if (main.client != null)
    	    main.client.sendTxt("Status@" +
							username + "@" +
							type + "@" +
							(int) location.getX() + "@" +
							(int) location.getY() + "@"+
                            bearing);

    }
    // Move one step of at most speed towards the destination
    public void moveTowards(double dest_x, double dest_y)
    {

         // For example, from (0,0) to (30,40) with speed 5: distance 50, ratio 10, step (3,4).
         double xdiff    = dest_x - location.getX();
         double ydiff    = dest_y - location.getY();
         double distance = Math.sqrt(xdiff * xdiff + ydiff * ydiff);

         // Within one step it snaps onto the destination and clears the target. A zero distance
         // also lands here, so there is no division by zero.
         if (distance < speed)
         {
             moveTo(dest_x, dest_y);
             target = null;

         }
         else
         {
             double ratio   = distance / speed;
             double xmove   = xdiff / ratio;
             double ymove   = ydiff / ratio;

             // If the step is rejected, the target stays set and the same step is tried again next
             // tick.
             moveBy(xmove, ymove);
         }
    }

    public void checkIntersect()
    {
        boolean spotted = false;
        Enumeration temp = main.players.elements();

        while (temp.hasMoreElements() && !spotted)
        {
            Player p = (Player) temp.nextElement();

            // Opposing players are found here but not acted on
            if ( (p != this) && !type.equals(p.type))
            {
            }
        }

    }

}
