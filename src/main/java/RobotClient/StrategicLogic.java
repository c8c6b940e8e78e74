package RobotClient;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Vector;


public class StrategicLogic {
    private Strategy sInvoker;

    public StrategicLogic(Strategy sin) {
        this.sInvoker = sin; // Invoker
    }

    /**
    * Given the location of the players, calculate the strategic point on where to go.
    */
    /* 
     * act as the mediator, get the list of players,calculate the best escape point
        according, and return it  to strategy
     */
    public Point2D getStrategicPoint(Player myPlayer) {

        // The first visible player is taken as the tracker, so which one that is depends on the
        // Hashtable's enumeration order.
        ArrayList<Player> htAllPlayers = sInvoker.getVisiblePlayers();
        if (htAllPlayers.size() == 0) {
            // With nobody in sight the current target is kept unchanged.
            return myPlayer.target;
        }
        
        Point2D tracker_pos = (Point2D) htAllPlayers.get(0).location.clone();
        Point2D myloc = (Point2D) myPlayer.location.clone();
        CalveFen_2 Vs = new CalveFen_2(tracker_pos, sInvoker.map);
        CalveFen_2 Vt = new CalveFen_2((Point2D) myPlayer.location.clone(),
                                     sInvoker.map);

        // If the tracker's visibility polygon does not contain me, the player stays where it is.
        if (!Vs.getPoly().contains(myPlayer.location)) {
            System.out.println("Hidden!!");
            return myPlayer.location; //the tracker cannot see me.
        }
        System.out.println("Evading!!!");

        double MinDistance = 9999999;

        Point2D escape_point = null;
        Line2D escape_edge = null;

        Vector Vssub = Vs.subCalveFen(myloc);

        // Only unknown edges of the tracker's polygon are considered, and only if they touch a
        // vertex of my sub-polygon and are longer than 1. Among those, the nearest foot wins.
        for (int i = 0; i < Vs.getUnknown().size(); i++) {
            Line2D edge = (Line2D) Vs.getUnknown().elementAt(i);

            if (!sInvoker.Visible(edge, Vssub)) {
                continue;
            } // visible around me.

            if (edge.getP1().distance(edge.getP2()) <= 1) {
                continue;
            } // ignore very short edges

            Point2D foot = sInvoker.Escape_Point(myloc, edge, Vt);
            double H = foot.distance(myloc);

            // Take the nearest escape point
            if (H < MinDistance) {
                MinDistance = H;
                escape_point = foot;
                escape_edge = edge;
            }
        }

        // With no gap edge to escape to, null keeps the current target.
        if (escape_point == null) {
            return null;
        }
        System.out.println("Escape to " + escape_point.getX() + "," +
                               escape_point.getY());
        // 5.1 is just over one step of speed 5. When the escape point is an edge endpoint, the
        // player jumps straight behind the gap edge instead of walking.
        if (escape_point.distance(myPlayer.location) < 5.1) {
            if (MathsPack.checkFuzzySamePoint(escape_edge.getP1(), escape_point) ||
                MathsPack.checkFuzzySamePoint(escape_edge.getP2(), escape_point)) {
                escape_point = sInvoker.Move_Behind_Gap_Edge(
                    escape_point, escape_edge, Vt);
                System.out.println("Success!!! Escape to " + escape_point.getX() +
                                   "," + escape_point.getY());

                myPlayer.moveTo(escape_point.getX(), escape_point.getY());
            }
        }

        return escape_point;
    }
}
