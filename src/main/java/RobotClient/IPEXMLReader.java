package RobotClient;

import java.awt.Polygon;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The class <b>IPEXMLReader</b> reads the IPE file format and convert them into
 * polygons
 * <p>
 * NOTE : some constraints are placed for the IPE file, they are <br>
 * 
 * <pre>
 * 1.A line starting with &lt;path carries the stroke color
 * 2.if the stroke is &quot;red&quot; then it is the room border, if &quot;blue&quot; it's an obstacle
 * 3.then next lines contain the points describing the room / obstacle. Each point is in one line
 * 4.After all the points is a single line containing 'h' to indicate end of the polygon
 * </pre>
 * <p>
 * To remind you, IPE file is XML type
 */
class IPEXMLReader {
    /** obstacles defined by the IPE file */
    Vector polygons;
    /** room defined by IPE file */
    Polygon tempRoom;

    /**
     * 
     * @param filename
     * @throws Exception
     */
    public IPEXMLReader(String filename) throws Exception {
        polygons = new Vector();
        // The default room is the 800 x 600 frame, kept when the file has no red path.
        tempRoom = new Polygon();
        tempRoom.addPoint(0, 0);
        tempRoom.addPoint(800, 0);
        tempRoom.addPoint(800, 600);
        tempRoom.addPoint(0, 600);

        // open file
        FileInputStream infile = new FileInputStream(filename);
        BufferedReader stdin = new BufferedReader(new InputStreamReader(infile));
        // line by line
        String input = stdin.readLine();

        while (input != null) {

            if (input.startsWith("<path")) {
                // The colour is read after the last stroke=" in the line. 8 is the length of that
                // text.
                int pos = input.lastIndexOf("stroke=\"");
                pos = pos + 8; // size of stroke="
                String colorTest = input.substring(pos);
                if (colorTest.startsWith("red")) {
                    Polygon tempRoomPoly = new Polygon();

                    // doing the room ...
                    input = stdin.readLine();
                    // Every line up to one reading exactly h must hold at least two numeric
                    // tokens; further tokens are ignored. Reaching end of file first leaves input
                    // null, and equals then throws NullPointerException.
                    while (!input.equals("h")) {
                        StringTokenizer st = new StringTokenizer(input);
                        Double x = new Double(
                                (String) st.nextElement());
                        Double y = new Double(
                                (String) st.nextElement());
                        // Coordinates are floored, not truncated: 12.7 becomes 12 and -0.5 becomes
                        // -1.
                        x = new Double(Math.floor(x.doubleValue()));
                        y = new Double(Math.floor(y.doubleValue()));
                        tempRoomPoly.addPoint(x.intValue(), y
                                .intValue());
                        input = stdin.readLine();
                        System.out.println("Room "+x+" " + y);
                    }
                    // A later red path replaces an earlier room.
                    tempRoom = tempRoomPoly;

                }
                if (colorTest.startsWith("blue")) {
                    Polygon newObs = new Polygon(); // for storing the room obstacle
                    // read until it said over
                    input = stdin.readLine();
                    while (!input.equals("h")) {
                        StringTokenizer st = new StringTokenizer(input);
                        Double x = new Double(
                                (String) st.nextElement());
                        Double y = new Double(
                                (String) st.nextElement());
                        x = new Double(Math.floor(x.doubleValue()));
                        y = new Double(Math.floor(y.doubleValue()));
                        newObs.addPoint(x.intValue(), y
                                .intValue());
                        input = stdin.readLine();
                        System.out.println("Obs "+x+" " + y);
                    }
                    polygons.add(newObs);

                }

            }
            // This read also steps past the closing h line of a path just parsed.
            input = stdin.readLine(); // next one

        }
        stdin.close();

    }
}
