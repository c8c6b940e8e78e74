/*
 * Reads a text file line by line and picks out lines that begin with "<path", then reads the
 * quoted value after the last stroke attribute on that line. A path whose stroke starts with "red"
 * replaces the room outline, and one starting with "blue" is added as an obstacle. Each following
 * line, up to a line that is exactly "h", gives one x y pair, which is floored to whole pixels. If
 * no red path is read, the room stays an 800 by 600 rectangle.
 */
package CalveFen;

import java.awt.Polygon;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////
/**
 * This class is just the first part on convert from IPE XML file 
 * to obtain the geometries.
 */
///////////////////////////////////////////////////////////////////////
class IPEXMLReader{
    /**
     * Obstacle polygons in file order, one for each blue path.
     */
    Vector polygons;
    /**
     * Room outline; it keeps the default rectangle unless a red path is read, and the last red
     * path read wins.
     */
    Polygon tempRoom;
    public IPEXMLReader(String filename) throws Exception{
        polygons = new Vector();
        tempRoom = new Polygon();
        tempRoom.addPoint(0,0);
        tempRoom.addPoint(800,0);
        tempRoom.addPoint(800,600);
        tempRoom.addPoint(0,600);
        FileInputStream infile = new FileInputStream(filename);
        BufferedReader stdin = new BufferedReader (new InputStreamReader(infile));
        String input = stdin.readLine();
        while (input != null){
            if (input.startsWith("<path")){
                int pos = input.lastIndexOf("stroke=\"");
                // Skipping the eight characters of stroke=" leaves pos on the first character of
                // the colour value.
                pos+=8;
                String colorTest = input.substring(pos);
                    if (colorTest.startsWith("red")){
                        Polygon tempRoomPoly = new Polygon();
                        input= stdin.readLine();
                        while (!input.equals("h")){
                            StringTokenizer st = new StringTokenizer(input);
                            Double x = new Double((String)st.nextElement());
                            Double y = new Double((String)st.nextElement());
                            // Flooring before intValue makes negative coordinates round down, so
                            // -2.5 becomes -3 instead of the -2 that truncation alone would give.
                            x = new Double (Math.floor(x.doubleValue()));
                            y = new Double (Math.floor(y.doubleValue()));
                            tempRoomPoly.addPoint(x.intValue(), y.intValue());
                            System.out.println("Room "+x+" "+y);
                            input= stdin.readLine();
                        }//while
                        tempRoom = tempRoomPoly;
                    }//if
                    if (colorTest.startsWith("blue")){    
                        Polygon newObs = new Polygon();
                        input = stdin.readLine();
                        while(!input.equals("h")){
                            StringTokenizer st = new StringTokenizer(input);
                            Double x = new Double((String)st.nextElement());
                            Double y = new Double((String)st.nextElement());
                            x = new Double (Math.floor(x.doubleValue()));
                            y = new Double (Math.floor(y.doubleValue()));
                            newObs.addPoint(x.intValue(), y.intValue());
                            System.out.println("Obs "+x+" "+y);
                            input = stdin.readLine();
                        }//while
                        polygons.add(newObs);
                    }//if
            }//if
            // An inner loop has already read its closing "h" line, so this call reads the line
            // that follows it.
            input = stdin.readLine();
        }//while          
    }//IPEXMLReader()
}//class
