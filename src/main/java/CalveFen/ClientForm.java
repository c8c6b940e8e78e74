/*
 * Runs a Swing window that edits a polygonal room with obstacles, shows the visibility regions of
 * a guard and an intruder, and lays a value grid over the map. The inner DrawingPanel paints
 * everything from the static map, guard, intruder, players and myWorld fields; the event handlers
 * replace those fields and then ask for a repaint. The edit flag, set whenever a tab is shown,
 * decides whether panel clicks move players or build polygons, and drawingObs and drawingRoom then
 * pick obstacle or room building. Maps are read and written through file choosers, and process
 * applies '@'-separated status lines to the players table.
 */
package CalveFen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ClientForm extends JFrame 
{
	/**
	 * Builds the widgets first, because initComponents sets the null layout that the absolute
	 * setBounds calls below rely on. It then creates a default map and the two local players at
	 * the map's guard and intruder positions, and registers the listeners that route panel clicks
	 * and drags.
	 */
	public ClientForm() 
	{
		initComponents();
		map = new GameMap();
		guard = new Player(this, true);
		guard.username = "Dummy";
		guard.type = "G";
		guard.location = map.getGuardPos();
		guard.bearing = 0;
		
		intruder = new Player(this, true);
		intruder.username = "Dummy2";
		intruder.type = "I";
		intruder.location = map.getIntruderPos();
		intruder.bearing = 0;
				
		
		// Players are keyed by username, so later rebuilds under the same names replace these two
		// entries instead of adding new ones.
		players.put(guard.username, guard);
		players.put(intruder.username, intruder);
		drawpanel.repaint(); //to redo the drawing
		jList1.addMouseListener(jListHighlight);
		drawpanel.setBackground(Color.black);
		getContentPane().add(drawpanel);
		addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent evt){
				formMouseClicked(evt);
			}
		});
		addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseMoved(MouseEvent evt)
			{
				formMouseMoved(evt);
			}			
		});
		// The panel is 800 by 600 pixels, the same size the painting code hard-codes for the map
		// background and the grid.
		drawpanel.setBounds(10,10, 800, 600);
		drawpanel.addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseMoved(MouseEvent evt)
			{
				drawingMouseMoved(evt);
			}
		});
		// Clicks over the panel reach this listener rather than the frame's. Outside edit mode a
		// click moves or targets a player. In edit mode an obstacle in progress takes priority
		// over a room in progress, and with neither active the click selects the obstacle under
		// the cursor.
		drawpanel.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent evt)
			{
				if (!edit)
					drawingMouseClicked(evt); //for movement
				else if (drawingObs)
					drawingObsClick(evt);	
				else if (drawingRoom)
					drawingRoomClick(evt); 
				else
					getSelectedPolygon(evt); 
			}		
		});
		// Dragging only moves players and does nothing while the map editor tab is shown.
		drawpanel.addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseDragged(MouseEvent evt)
			{
				if (!edit)
					drawingMouseDragged(evt); //for movement
			}		
		});
		// Set after pack, so this fixed 1100 by 700 size wins over the packed size.
		setSize(1100,700);
		util.Centralise(this);
	}
	
	public void doCleaning(WindowEvent evt){
		System.out.println("Quiting");
	}
	
	/**
	 * Selects the first obstacle, in list order, whose interior contains the click, both in the
	 * obstacle list and as a pink highlight. The list index equals the index in map.polygons
	 * because the list is filled from that vector.
	 */
	public void getSelectedPolygon(MouseEvent evt){
		Point select = evt.getPoint();
		Polygon testPoly;
		Vector poly = map.polygons;
		boolean found = false;
		int size = poly.size();
		// found stops the loop at the first hit, so with overlapping obstacles the earlier one
		// wins.
		for (int counter = 0; counter < size && !found; counter++){
			testPoly = (Polygon) poly.get(counter);
			if (testPoly.contains(select)) {
				found = true;
				jList1.setSelectedIndex(counter); 
				drawpanel.highLight(testPoly);
			}
		}
	}
	
	/**
	 * Builds the room from clicks already in panel coordinates. A single left click appends a
	 * vertex and redraws the outline, while the second click of a double click has a click count
	 * of 2 and adds nothing.
	 */
	public void drawingRoomClick(MouseEvent evt){
				if(evt.getClickCount() == 1 && evt.getButton()==1){
					Point newPoint = evt.getPoint();
					tempRoom.addPoint(newPoint.x, newPoint.y);
					drawpanel.tempRDraw();
				}
				// A right click ends the room. The map is rebuilt from the new outline and the
				// existing obstacle vector, so obstacles survive a room change, and the list is
				// refreshed from the new map.
				if (evt.getButton() == 3) {
					Vector tempVec = map.polygons;
					map = new GameMap(tempRoom,tempVec);
					tempObs = new Polygon(); //clear temp vector;
					jLabel3.setText("Room modified");
					drawingRoom = false;
					jList1.setListData(map.polygons);
					repaint();
				}
	}
	
	/**
	 * Handles clicks that land on the frame outside any component with its own mouse listener, and
	 * only room drawing uses them. Frame coordinates are clamped to the panel area and shifted by
	 * 14 and 30 into panel coordinates.
	 */
	public void formMouseClicked(MouseEvent evt){
		Point temp = evt.getPoint();
		int tempX = temp.x; int tempY = temp.y;
		// Example: a click at frame (100, 50) adds vertex (86, 20), and a click at (900, 10) is
		// clamped to (814, 30) and adds (800, 0), the panel's top-right corner.
		if (tempX > 814) tempX = 814;
		if (tempX < 14) tempX = 14;
		if (tempY > 630) tempY = 630;
		if (tempY < 30) tempY = 30;
		if (drawingRoom){
			if(evt.getClickCount() == 1 && evt.getButton()==1){
				tempRoom.addPoint(tempX-14, tempY-30);
				drawpanel.tempRDraw();
			}
			// A right click ends the room here exactly as in drawingRoomClick.
			if (evt.getButton() == 3) {
				Vector tempVec = map.polygons;
				map = new GameMap(tempRoom,tempVec);
				tempObs = new Polygon(); //clear temp vector;
				jLabel3.setText("Room modified");
				drawingRoom = false;
				jList1.setListData(map.polygons);
				repaint();
			}
			
		}
	}
	
	/**
	 * Builds an obstacle the same way the room is built. Single left clicks add vertices and show
	 * a labelled outline, and a right click adds the polygon to the current map, leaves obstacle
	 * mode and refreshes the list.
	 */
	public void drawingObsClick(MouseEvent evt){
		if(evt.getClickCount() == 1 && evt.getButton()==1){
			Point newPoint = evt.getPoint();
			tempObs.addPoint(newPoint.x, newPoint.y);
			drawpanel.tempDraw(tempObs);
		}
		if (evt.getButton() == 3) {
			map.addPolygon(tempObs);
			tempObs = new Polygon(); //clear temp vector;
			jLabel3.setText("Obstacle added");
			drawingObs = false;
			jList1.setListData(map.polygons);
			repaint();
		}
	}
		
	/**
	 * Highlights the obstacle picked in the list on a single click. The null check skips clicks
	 * that leave nothing selected.
	 */
	MouseListener jListHighlight = new MouseAdapter(){
		public void mouseClicked(MouseEvent e){
			if (e.getClickCount() == 1 && jList1.getSelectedValue() != null){
				Polygon temp = (Polygon)jList1.getSelectedValue();
				drawpanel.highLight(temp);
			}
		}
	};
	
	/**
	 * Created by a field initializer, so it exists before the constructor body runs and before any
	 * listener can use it.
	 */
	public DrawingPanel drawpanel = new DrawingPanel ();
	
	
    /**
     * Creates every widget and places it with absolute bounds on null layouts: a tabbed pane on
     * the right holding the map editor, visibility and grid tabs, plus a status label under the
     * panel. Each widget forwards its event to a handler method below.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jFileChooser1 = new JFileChooser();
        jTabbedPane1 = new JTabbedPane();
        jPanel2 = new JPanel();
        jButton4 = new JButton();
        jButton5 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jLabel2 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jList1 = new JList<>();
        jLabel4 = new JLabel();
        jButton6 = new JButton();
        jPanel1 = new JPanel();
        jButton1 = new JButton();
        intruder_vp = new JCheckBox();
        guard_vp = new JCheckBox();
        controller = new JComboBox<>();
        jLabel1 = new JLabel();
        intruder_fill = new JCheckBox();
        guard_fill = new JCheckBox();
        intruder_path = new JCheckBox();
        guard_path = new JCheckBox();
        jButton8 = new JButton();
        jPanel3 = new JPanel();
        jTextField1 = new JTextField();
        jTextField2 = new JTextField();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jButton7 = new JButton();
        jCheckBox1 = new JCheckBox();
        jCheckBox2 = new JCheckBox();
        jLabel3 = new JLabel();

        getContentPane().setLayout(null);

        // With EXIT_ON_CLOSE the windowClosing listener below runs before the application exits,
        // so the save prompt in exitForm can still finish.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setTitle("Visibility Polygon Calculation");
        setName("clientFrame");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        jPanel2.setLayout(null);

        // Showing a tab fires componentShown. The editor tab turns edit on and the other two tabs
        // turn it off.
        jPanel2.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                jPanel2ComponentShown(evt);
            }
        });

        jButton4.setText("New Map");
        jButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        jPanel2.add(jButton4);
        jButton4.setBounds(20, 10, 100, 23);

        jButton5.setText("Save Map");
        jButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });

        jPanel2.add(jButton5);
        jButton5.setBounds(140, 10, 90, 23);

        jButton2.setText("Draw Obstacles");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jPanel2.add(jButton2);
        jButton2.setBounds(20, 50, 210, 23);

        jButton3.setText("Draw Room");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jPanel2.add(jButton3);
        jButton3.setBounds(20, 80, 210, 23);

        jLabel2.setText("jLabel2");
        jPanel2.add(jLabel2);
        jLabel2.setBounds(30, 430, 90, 14);

        jScrollPane1.setBorder(new TitledBorder("Obstacles"));
        jScrollPane1.setViewportView(jList1);

        jPanel2.add(jScrollPane1);
        jScrollPane1.setBounds(20, 120, 210, 240);

        jLabel4.setText("jLabel4");
        jPanel2.add(jLabel4);
        jLabel4.setBounds(30, 410, 90, 14);

        jButton6.setText("Delete");
        jButton6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton6ActionPerformed(evt);
            }
        });

        jPanel2.add(jButton6);
        jButton6.setBounds(90, 370, 63, 23);

        jTabbedPane1.addTab("MapEdit", jPanel2);

        jPanel1.setLayout(null);

        jPanel1.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                jPanel1ComponentShown(evt);
            }
        });

        jPanel1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jPanel1KeyPressed(evt);
            }
        });

        jButton1.setText("Choose Map");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton1);
        jButton1.setBounds(50, 30, 150, 60);

        intruder_vp.setSelected(true);
        intruder_vp.setText("Intruder's VisPoly");
        intruder_vp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                intruder_vpActionPerformed(evt);
            }
        });

        jPanel1.add(intruder_vp);
        intruder_vp.setBounds(50, 110, 140, 23);

        guard_vp.setSelected(true);
        guard_vp.setText("Guard's VisPoly");
        guard_vp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                guard_vpActionPerformed(evt);
            }
        });

        jPanel1.add(guard_vp);
        guard_vp.setBounds(50, 200, 140, 23);

        // Index 0 is the intruder and index 1 the guard, and every check of getSelectedIndex()==1
        // relies on this order.
        controller.setModel(new DefaultComboBoxModel<>(new String[] {
            "Intruder", "Guard"}));
        controller.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                controllerActionPerformed(evt);
            }
        });

        jPanel1.add(controller);
        controller.setBounds(50, 320, 120, 22);

        jLabel1.setText("Controls:");
        jPanel1.add(jLabel1);
        jLabel1.setBounds(50, 300, 110, 14);

        intruder_fill.setText("Fill");
        intruder_fill.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                intruder_fillActionPerformed(evt);
            }
        });

        jPanel1.add(intruder_fill);
        intruder_fill.setBounds(70, 140, 90, 23);

        guard_fill.setSelected(true);
        guard_fill.setText("Fill");
        guard_fill.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                guard_fillActionPerformed(evt);
            }
        });

        jPanel1.add(guard_fill);
        guard_fill.setBounds(70, 230, 90, 23);

        intruder_path.setText("Path");
        intruder_path.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                intruder_pathActionPerformed(evt);
            }
        });

        jPanel1.add(intruder_path);
        intruder_path.setBounds(70, 160, 90, 23);

        guard_path.setText("Path");
        guard_path.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                guard_pathActionPerformed(evt);
            }
        });

        jPanel1.add(guard_path);
        guard_path.setBounds(70, 250, 90, 23);

        jButton8.setText("Clear All paths");
        jButton8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton8ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton8);
        jButton8.setBounds(60, 380, 110, 23);

        jTabbedPane1.addTab("Visibility", jPanel1);

        jPanel3.setLayout(null);

        jPanel3.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                jPanel3ComponentShown(evt);
            }
        });

        // The grid size fields default to 10 by 10 and are parsed as integers by the Reset
        // handler.
        jTextField1.setText("10");
        jPanel3.add(jTextField1);
        jTextField1.setBounds(60, 10, 40, 19);

        jTextField2.setText("10");
        jPanel3.add(jTextField2);
        jTextField2.setBounds(130, 10, 40, 19);

        jLabel5.setText("Size");
        jPanel3.add(jLabel5);
        jLabel5.setBounds(30, 10, 34, 14);

        jLabel6.setText("x");
        jPanel3.add(jLabel6);
        jLabel6.setBounds(110, 10, 20, 14);

        jButton7.setText("Reset");
        jButton7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton7ActionPerformed(evt);
            }
        });

        jPanel3.add(jButton7);
        jButton7.setBounds(30, 40, 73, 23);

        jCheckBox1.setLabel("GridLines");
        jCheckBox1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBox1ActionPerformed(evt);
            }
        });

        jPanel3.add(jCheckBox1);
        jCheckBox1.setBounds(30, 80, 69, 23);

        jCheckBox2.setText("Obstacle");
        jCheckBox2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBox2ActionPerformed(evt);
            }
        });

        jPanel3.add(jCheckBox2);
        jCheckBox2.setBounds(30, 110, 67, 23);

        jTabbedPane1.addTab("Grid", jPanel3);

        getContentPane().add(jTabbedPane1);
        // The tabs sit at x 810, just right of the 800-pixel-wide drawing panel placed at x 10.
        jTabbedPane1.setBounds(810, 10, 260, 500);

        getContentPane().add(jLabel3);
        jLabel3.setBounds(30, 520, 950, 50);

        pack();
    }//GEN-END:initComponents

    /**
     * The path, fill, visibility and controller toggles only repaint, since painting reads the
     * widget states directly.
     */
    private void guard_pathActionPerformed(ActionEvent evt)//GEN-FIRST:event_guard_pathActionPerformed
    {//GEN-HEADEREND:event_guard_pathActionPerformed
    	drawpanel.repaint();
    }//GEN-LAST:event_guard_pathActionPerformed

    private void intruder_pathActionPerformed(ActionEvent evt)//GEN-FIRST:event_intruder_pathActionPerformed
    {//GEN-HEADEREND:event_intruder_pathActionPerformed
    	drawpanel.repaint();
    }//GEN-LAST:event_intruder_pathActionPerformed

    /**
     * Empties the recorded path of every player in the table, including ones added from status
     * lines, then repaints.
     */
    private void jButton8ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton8ActionPerformed
    {//GEN-HEADEREND:event_jButton8ActionPerformed
        Enumeration temp = players.elements();
		while (temp.hasMoreElements()){
			Player p = (Player) temp.nextElement();
			p.path = new Vector();
		}
		drawpanel.repaint();
    }//GEN-LAST:event_jButton8ActionPerformed

    /**
     * Builds a new grid world from the two size fields and the current map, marks the cell holding
     * the intruder as the target with reward 1, runs the world's computation and repaints.
     * Non-integer text makes Integer.parseInt throw a NumberFormatException before myWorld is
     * reassigned.
     */
    private void jButton7ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton7ActionPerformed
    {//GEN-HEADEREND:event_jButton7ActionPerformed
    	myWorld = new World(Integer.parseInt(jTextField1.getText()),Integer.parseInt(jTextField2.getText()),map);
    	Cell temp = myWorld.setTargetGrid(intruder.location);
    	temp.setReward(1);
    	myWorld.runEq();
    	drawpanel.repaint();
    }//GEN-LAST:event_jButton7ActionPerformed

    /**
     * Both grid layers need myWorld when painting, so the first toggle builds it through the Reset
     * handler and later toggles only repaint.
     */
    private void jCheckBox1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jCheckBox1ActionPerformed
    {//GEN-HEADEREND:event_jCheckBox1ActionPerformed
    	if (myWorld == null)
    		jButton7ActionPerformed(evt);
    	else
    		drawpanel.repaint();
    }//GEN-LAST:event_jCheckBox1ActionPerformed

    private void jCheckBox2ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jCheckBox2ActionPerformed
    {//GEN-HEADEREND:event_jCheckBox2ActionPerformed
    	if (myWorld == null)
    		jButton7ActionPerformed(evt);
    	else
    		drawpanel.repaint();
    }//GEN-LAST:event_jCheckBox2ActionPerformed

    private void guard_fillActionPerformed(ActionEvent evt)//GEN-FIRST:event_guard_fillActionPerformed
    {//GEN-HEADEREND:event_guard_fillActionPerformed
    	drawpanel.repaint();
    }//GEN-LAST:event_guard_fillActionPerformed

    private void intruder_fillActionPerformed(ActionEvent evt)//GEN-FIRST:event_intruder_fillActionPerformed
    {//GEN-HEADEREND:event_intruder_fillActionPerformed
        drawpanel.repaint();
    }//GEN-LAST:event_intruder_fillActionPerformed

    /**
     * Saves the map in the format of the chosen filter and always appends that format's extension
     * to the chosen name. Any exception, from the file system or otherwise, is caught and reported
     * in a dialog.
     */
    private void jButton5ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton5ActionPerformed
    {//GEN-HEADEREND:event_jButton5ActionPerformed
    	// Only the two writable filters are offered, so the filter description decides which
    	// branch runs.
    	jFileChooser1.setAcceptAllFileFilterUsed(false);
    	jFileChooser1.resetChoosableFileFilters();
    	jFileChooser1.addChoosableFileFilter(new XMLFilter());
    	jFileChooser1.addChoosableFileFilter(new RMFFilter());
    	int rev = jFileChooser1.showSaveDialog(null);
    	if (rev == JFileChooser.APPROVE_OPTION){
    		try {
    		String tempType = jFileChooser1.getFileFilter().getDescription();
    			if (tempType.equals("CalveFen format")){
    				String path = jFileChooser1.getSelectedFile().getCanonicalPath()+".map";
    				FileOutputStream os = new FileOutputStream(new File(path));
    				PrintWriter pw = new PrintWriter(os);
    				// The text format is a header line, then a line with the obstacle count and
    				// the guard and intruder x and y, then one line of vertex pairs per obstacle,
    				// then the room vertex count and finally the room's vertex pairs.
    				pw.println("0 0"); //Header
    				pw.println(map.polygons.size()+" "+guard.location.x+" "+guard.location.y + " " + intruder.location.x + " "  + intruder.location.y);
    				Enumeration tempEnum = map.polygons.elements();
    				while (tempEnum.hasMoreElements()){
    					Polygon saving = (Polygon)tempEnum.nextElement();
    					PathIterator tempIter = saving.getPathIterator(null);
    					String polygonCoord = "";
    					// A Polygon's iterator yields one segment per vertex and then a close
    					// segment that fills no coordinates, so the fresh zeroed array makes the
    					// close segment append exactly ' 0 0'.
    					while (!tempIter.isDone()){
    						double[] tempDouble = new double[6];
    						tempIter.currentSegment(tempDouble);
    						polygonCoord = polygonCoord + " " + new Double(tempDouble[0]).intValue() + " " + new Double(tempDouble[1]).intValue();
    						tempIter.next();
    					}
    					// Cutting the last 4 characters drops that ' 0 0'. Example: the triangle
    					// (0,0),(10,0),(0,10) builds ' 0 0 10 0 0 10 0 0' and is written as '0 0
    					// 10 0 0 10'. intValue truncates each coordinate.
    					pw.println(polygonCoord.substring(0,polygonCoord.length()-4).trim());
    				}
    				pw.println(map.room.npoints);
    				PathIterator tempIter = map.room.getPathIterator(null);
    				String roomCoord = ""; 
    				// This loop reads only npoints segments, so the close segment is never reached
    				// and nothing needs trimming.
    				for (int j = 0; j<map.room.npoints; j++){
						double[] tempDouble = new double[6];
						tempIter.currentSegment(tempDouble);
						roomCoord = roomCoord + " " + new Double(tempDouble[0]).intValue() + " " + new Double(tempDouble[1]).intValue();
						tempIter.next();						
    				}
    				pw.println(roomCoord.trim());
    				pw.close();
    			}
    			// The XML branch writes the room as one red path and each obstacle as one blue
    			// path. The first vertex ends in 'm', each later vertex in 'l', and 'h' closes the
    			// path. Coordinates keep their double form, such as '10.0 20.0 m'.
    			if (tempType.equals("IPE XML format")){
    				String path = jFileChooser1.getSelectedFile().getCanonicalPath()+".xml";
    				FileOutputStream os = new FileOutputStream(new File(path));
    				PrintWriter pw = new PrintWriter(os);
    				pw.println("<ipe version=\"60023\" creator=\"Ipe 6.0 preview 23\" media=\"0 0 800 600\">");
    				pw.println("<info created=\"D:20040613052232\" modified=\"D:20040613052232\" bbox=\"cropbox\"/>");
    				pw.println("<page gridsize=\"16\">");
    				pw.println("<layer name=\"alpha\"/>");
    				pw.println("<view layers=\"alpha\" active=\"alpha\"/>");
    				pw.println("<path layer=\"alpha\" stroke=\"red\" pen=\"normal\">"); //Header
    				PathIterator tempIter = map.room.getPathIterator(null);
					double[] tempDouble = new double[6];
					int type = tempIter.currentSegment(tempDouble);
    				pw.println(tempDouble[0]+" "+tempDouble[1]+" m");
    				tempIter.next();
    				for (int j = 1; j<map.room.npoints; j++){
						tempDouble = new double[6];
						type = tempIter.currentSegment(tempDouble);
						pw.println(tempDouble[0]+" "+tempDouble[1]+" l");
						tempIter.next();						
    				}
    				pw.println("h");
    				pw.println("</path>");
    				Enumeration tempEnum = map.polygons.elements();
    				while (tempEnum.hasMoreElements()){
    					pw.println("<path stroke=\"blue\" pen=\"normal\">");
    					Polygon saving = (Polygon)tempEnum.nextElement();
    					PathIterator tempIter2 = saving.getPathIterator(null);
						tempDouble = new double[6];
						type = tempIter2.currentSegment(tempDouble);
						pw.println(tempDouble[0]+" "+tempDouble[1]+" m");
						tempIter2.next();
    					for (int j = 1; j<saving.npoints; j++){
							tempDouble = new double[6];
							type = tempIter2.currentSegment(tempDouble);
							pw.println(tempDouble[0]+" "+tempDouble[1]+" l");
							tempIter2.next();						
    					}
    					pw.println("h");
    					pw.println("</path>");
    				}
    				pw.println("</page>");
    				pw.println("</ipe>");
    				pw.close();
    			}
    		} catch (Exception e){
    			System.out.println(e.getMessage());
    			JOptionPane.showMessageDialog(null, "The map was not saved: " + e.getMessage());
    		}
    	}
    }//GEN-LAST:event_jButton5ActionPerformed

    private void jButton6ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton6ActionPerformed
    {//GEN-HEADEREND:event_jButton6ActionPerformed
    	// The response is the index into options, so 0 means OK, and closing the dialog returns
    	// -1, which counts as cancel.
    	Object[] options = {"OK","CANCEL"};
    	int response = JOptionPane.showOptionDialog(null,"This action cannot be undone. Continue?","Warning",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
    	boolean approve;
    	if (response == 0) approve = true;
   		else approve = false;
    	if (approve){
    		// map.polygons is taken by reference, so the removal acts on the current map's vector
    		// before a new map is built from the room and that vector. The list is refreshed from
    		// the new map afterwards.
    		Polygon temp = (Polygon)jList1.getSelectedValue();
    		Vector newVec = map.polygons;
    		newVec.remove(temp);
    		map = new GameMap(map.room,newVec);
    		repaint();
    		jList1.setListData(map.polygons);
    	}    	
    }//GEN-LAST:event_jButton6ActionPerformed
    
    /**
     * True from an approved Draw Room until the right click that ends it, while tempRoom collects
     * the vertices.
     */
    boolean drawingRoom = false;
    Polygon tempRoom = null;
    
    /**
     * Asks before starting a room, since finishing one replaces the map's room. Only OK (index 0)
     * starts room mode with an empty outline.
     */
    private void jButton3ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton3ActionPerformed
    {//GEN-HEADEREND:event_jButton3ActionPerformed
		Object[] options = {"OK","CANCEL"};
		int response = JOptionPane.showOptionDialog(null,"The current room will be discarded. \n Do you want to continue?","Warning",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
		boolean approve;		
		if (response == 0) approve = true;
		else approve = false;
		if (approve){    	
			drawingRoom = true;
			tempRoom = new Polygon();
			jLabel3.setText("Drawing Room -  Click on the vertex in clockwise direction.  Right-click to finish");
		}
    }//GEN-LAST:event_jButton3ActionPerformed
    
    /**
     * True from Draw Obstacles until the finishing right click, while tempObs collects the
     * vertices. Obstacle mode is checked before room mode on panel clicks.
     */
    boolean drawingObs = false;
    Polygon tempObs = null;
    
    /**
     * Starts obstacle mode without asking and drops any unfinished obstacle.
     */
    private void jButton2ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton2ActionPerformed
    {//GEN-HEADEREND:event_jButton2ActionPerformed
    	drawingObs = true;
		tempObs = new Polygon();
		jLabel3.setText("Drawing Obstacle -  Click on the vertex in clockwise direction.  Right-click to finish");
    }//GEN-LAST:event_jButton2ActionPerformed

    private void jPanel1ComponentShown(ComponentEvent evt)//GEN-FIRST:event_jPanel1ComponentShown
    {//GEN-HEADEREND:event_jPanel1ComponentShown
        edit = false;
    }//GEN-LAST:event_jPanel1ComponentShown

    private void jPanel3ComponentShown(ComponentEvent evt)//GEN-FIRST:event_jPanel3ComponentShown
    {//GEN-HEADEREND:event_jPanel3ComponentShown
        edit = false;
    }//GEN-LAST:event_jPanel3ComponentShown

    /**
     * Entering the editor tab turns edit on and refills the obstacle list, guarded against a map
     * not yet created.
     */
    private void jPanel2ComponentShown(ComponentEvent evt)//GEN-FIRST:event_jPanel2ComponentShown
    {//GEN-HEADEREND:event_jPanel2ComponentShown
    	edit = true;
    	if (map != null)
    		jList1.setListData(map.polygons);
    }//GEN-LAST:event_jPanel2ComponentShown

    /**
     * On OK replaces the map with a default one and rebuilds both local players at its start
     * positions under the same usernames, so they replace their own table entries while other
     * players stay. The obstacle list is refreshed whether or not the user confirmed.
     */
    private void jButton4ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton4ActionPerformed
    {//GEN-HEADEREND:event_jButton4ActionPerformed
    	Object[] options = {"OK","CANCEL"};
    	int response = JOptionPane.showOptionDialog(null,"The current map will be discarded. \n Do you want to continue?","Warning",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
    	boolean approve;
    	if (response == 0) approve = true;
   		else approve = false;
    	if (approve){
    		map = new GameMap();

    		guard = new Player(this, true);
    		guard.username = "Dummy";
    		guard.type = "G";
    		guard.location = map.getGuardPos();
    		guard.bearing = 0;
    		
    		intruder = new Player(this, true);
    		intruder.username = "Dummy2";
    		intruder.type = "I";
    		intruder.location = map.getIntruderPos();
    		intruder.bearing = 0;
    		// Pauses the event thread for 1000 ms before the new players are put in the table and
    		// drawn.
    		try {
    		Thread.sleep(1000);
    		}
    		catch (Exception e){};
    		
    		players.put(guard.username, guard);
    		players.put(intruder.username, intruder);
    		drawpanel.repaint();	
    	}
    	jList1.setListData(map.polygons);
    }//GEN-LAST:event_jButton4ActionPerformed

    private void controllerActionPerformed(ActionEvent evt)//GEN-FIRST:event_controllerActionPerformed
    {//GEN-HEADEREND:event_controllerActionPerformed
    	drawpanel.repaint();
    }//GEN-LAST:event_controllerActionPerformed

    private void intruder_vpActionPerformed(ActionEvent evt)//GEN-FIRST:event_intruder_vpActionPerformed
    {//GEN-HEADEREND:event_intruder_vpActionPerformed
    	drawpanel.repaint();
    }//GEN-LAST:event_intruder_vpActionPerformed

    private void guard_vpActionPerformed(ActionEvent evt)//GEN-FIRST:event_guard_vpActionPerformed
    {//GEN-HEADEREND:event_guard_vpActionPerformed
    	drawpanel.repaint();
    }//GEN-LAST:event_guard_vpActionPerformed

    private void formMouseMoved(MouseEvent evt)//GEN-FIRST:event_formMouseMoved
    {//GEN-HEADEREND:event_formMouseMoved
    	Point temp = evt.getPoint();
    	// Shows frame coordinates in jLabel4; jLabel2 shows panel coordinates from drawingMouseMoved.
    	jLabel4.setText(temp.x + " , " + temp.y);
    }//GEN-LAST:event_formMouseMoved

    private void drawingMouseMoved(MouseEvent evt)//GEN-FIRST:event_drawingMouseMoved
    {//GEN-HEADEREND:event_drawingMouseMoved
    	Point temp = evt.getPoint();
    	jLabel2.setText(temp.x + " , " + temp.y);
    }//GEN-LAST:event_drawingMouseMoved

    /**
     * Moves the player chosen in the controls box to each drag position, where index 1 is the
     * guard.
     */
    private void drawingMouseDragged(MouseEvent evt)//GEN-FIRST:event_drawingMouseDragged
    {//GEN-HEADEREND:event_drawingMouseDragged
    	if (controller.getSelectedIndex()==1){
    		guard.moveTo(evt.getPoint().x,evt.getPoint().y);
    	} else {
    		intruder.moveTo(evt.getPoint().x,evt.getPoint().y);
    	}
    }//GEN-LAST:event_drawingMouseDragged

    /**
     * Loads a map from the chosen file by its extension: 'xml' goes through the XML reader's room
     * and polygons, and 'map' through the GameMap file constructor. The extension is the
     * lower-cased text after the last dot, so 'Room.XML' gives 'xml', while 'room', '.map' and
     * 'room.' give none and leave the map unchanged.
     */
    private void jButton1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
    {//GEN-HEADEREND:event_jButton1ActionPerformed
    	  JFileChooser chooser = new JFileChooser();
   		  chooser.addChoosableFileFilter(new XMLFilter());
   		  chooser.addChoosableFileFilter(new RMFFilter());
   		  chooser.addChoosableFileFilter(new MapFilter());
    	  int returnVal = chooser.showOpenDialog(this);
    	  if(returnVal == JFileChooser.APPROVE_OPTION) {
    		  try {
				 File tempFile = chooser.getSelectedFile();
				 String ext = null;
				 String s = tempFile.getName();
				 int i = s.lastIndexOf('.');
				 // i>0 rejects names with no dot (i is -1) or only a leading dot, and i<length-1
				 // rejects a trailing dot.
				 if (i>0 && i< s.length()-1) ext = s.substring(i+1).toLowerCase();
				 if (ext != null){
					if (ext.equals("xml")){
						IPEXMLReader rd = new IPEXMLReader(tempFile.getPath());
						map = new GameMap(rd.tempRoom, rd.polygons);
  					}
					if (ext.equals("map")){
						map = new GameMap(chooser.getSelectedFile().getPath());
					}
				}	
    		  } catch (Exception e) {
    		  	e.printStackTrace();
    		  	JOptionPane.showMessageDialog(null, "The map could not be read: " + e);
    		  	return;
    		  }
    		  
    		  // After any approved choice, even one with an unrecognised extension, both local
    		  // players are recreated at the map's start positions.
    		  guard = new Player(this, true);
    		  guard.username = "Dummy";
    		  guard.type = "G";
    		  guard.location = map.getGuardPos();
    		  guard.bearing = 0;
    		
    		  intruder = new Player(this, true);
    		  intruder.username = "Dummy2";
    		  intruder.type = "I";
    		  intruder.location = map.getIntruderPos();
    		  intruder.bearing = 0;
    		  try {
    			Thread.sleep(1000);
    		  } catch (Exception e){};
    		  players.put(guard.username, guard);
    		  players.put(intruder.username, intruder);
    		  drawpanel.repaint();
    	  }    	
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jPanel1KeyPressed(KeyEvent evt)//GEN-FIRST:event_jPanel1KeyPressed
    {//GEN-HEADEREND:event_jPanel1KeyPressed
    }//GEN-LAST:event_jPanel1KeyPressed
    
    /**
     * These static fields are shared by every form instance. The panel reads them on every paint,
     * so replacing one and repainting is how the handlers change what is shown.
     */
    public static World myWorld = null;
	public static GameMap map = null;
	/**
	 * Set by tab selection. When true, panel clicks edit the map instead of moving players.
	 */
	public boolean edit = false;
	public static Player guard = null;
	public static Player intruder = null;
	/**
	 * Maps each username to its Player, and painting walks its values in the table's own order.
	 */
	public static Hashtable players = new Hashtable();
	
	public GClient client;
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JComboBox controller;
	private javax.swing.JCheckBox guard_fill;
	private javax.swing.JCheckBox guard_path;
	private javax.swing.JCheckBox guard_vp;
	private javax.swing.JCheckBox intruder_fill;
	private javax.swing.JCheckBox intruder_path;
	private javax.swing.JCheckBox intruder_vp;
	private javax.swing.JButton jButton1;
	private javax.swing.JButton jButton2;
	private javax.swing.JButton jButton3;
	private javax.swing.JButton jButton4;
	private javax.swing.JButton jButton5;
	private javax.swing.JButton jButton6;
	private javax.swing.JButton jButton7;
	private javax.swing.JButton jButton8;
	private javax.swing.JCheckBox jCheckBox1;
	private javax.swing.JCheckBox jCheckBox2;
	private javax.swing.JFileChooser jFileChooser1;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JList jList1;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTabbedPane jTabbedPane1;
	private javax.swing.JTextField jTextField1;
	private javax.swing.JTextField jTextField2;
	// End of variables declaration//GEN-END:variables
	 
    public void process(String line){
     	StringTokenizer st = new StringTokenizer(line,"@");
     	String command = st.nextToken();
     	if (command.equals("Player_left")){
     		String player = st.nextToken();
     		players.remove(player);    	
    	}
    	if (command.equals("Request_status")){
     		guard.Broadcast_Status();
    	}
     	if (command.equals("Status")){
     		String player_username = st.nextToken();
     		String player_type = st.nextToken();
     		java.awt.Point player_position = new java.awt.Point(Integer.parseInt(st.nextToken()),Integer.parseInt(st.nextToken())); 
     		float player_bearing = Float.parseFloat(st.nextToken());
     		// A known username keeps its Player object and type, and only its location and bearing
     		// change.
     		if (players.containsKey(player_username)){
     			Player p = (Player) players.get(player_username);
     			p.location = player_position;
     			p.bearing = player_bearing;
     		} else {
	     		// An unknown username gets a new Player with the type and position that were sent.
	     		Player newplayer = new Player(this, true);
	     		newplayer.username = player_username;
	     		newplayer.type = player_type;
	     		newplayer.location = player_position;
	     		players.put(player_username,newplayer);
     		}
     		
     		// Only a Status message triggers a repaint.
     		drawpanel.repaint();
     	}
    }
    
    //------------------------------------------
    private void exitForm(WindowEvent evt)
    {//GEN-FIRST:event_exitForm
    	// Offers to save when the window closes. OK (index 0) runs the save handler, which never
    	// reads its event, so null is passed.
    	boolean approve = false;
    	Object[] options = {"OK","CANCEL"};
    	int response = JOptionPane.showOptionDialog(null,"Do you want to save the current map?","Warning",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
    	if (response == 0) {
    		approve = true;
    	}
    	else {
    		approve = false;
    	}
    	if (approve) jButton5ActionPerformed(null);
    }//GEN-LAST:event_exitForm  
		
	/**
	 * Starts the window. The constructor has already built the default map and players before it
	 * is shown.
	 */
	public static void main(String args[]) {
		new ClientForm().show();
	}   
	
	 /**
	  * The left button moves the controlled player to the click; any other button sets its target
	  * instead. Index 1 ("Guard") controls guard, otherwise intruder.
	  */
	 public void drawingMouseClicked(MouseEvent evt){
		if (evt.getButton()==MouseEvent.BUTTON1){ 
			if (controller.getSelectedIndex()==1){
				guard.moveTo(evt.getPoint().x,evt.getPoint().y);
			} else {
				intruder.moveTo(evt.getPoint().x,evt.getPoint().y);
			}
		} else {
			if (controller.getSelectedIndex()==1){
				guard.target = new Point(evt.getPoint().x, evt.getPoint().y);
			} else {
				intruder.target = new Point(evt.getPoint().x, evt.getPoint().y);
			}
		}
	}
	 
	 
	/**
	 * Paints the map, visibility regions, grids, players and paths from the enclosing form's
	 * state. It also draws temporary overlays straight onto its Graphics for polygons being built
	 * or highlighted.
	 */
	public class DrawingPanel extends JPanel {
		
		// Draws the obstacle currently being drawn
		public void tempDraw(Polygon tempObs)
		{
			// Paints the full scene into the panel's current Graphics, then draws the outline on
			// top, so the overlay lasts only until the next repaint.
			Graphics g = getGraphics();
			this.paint(g);
			g.setColor(Color.ORANGE);
			g.drawPolygon(tempObs);
			PathIterator tempIter = tempObs.getPathIterator(null);
			int size = tempObs.npoints;
			int[] tempX = new int[size];
			int[] tempY = new int[size];
			int counter = 0;
			// Reads only npoints segments, so the iterator's close segment is skipped.
			while (counter < size){
				double[] tempDouble = new double[6];
				tempIter.currentSegment(tempDouble);
				tempX[counter] = new Double(tempDouble[0]).intValue();
				tempY[counter] = new Double(tempDouble[1]).intValue(); 
				counter++;
				tempIter.next();
			}
			// Label each vertex with its coordinates
			for (int j=0; j<size; j++){
					Point tempPoint1 = new Point(tempX[j], tempY[j]);
					g.drawString(tempPoint1.x+","+tempPoint1.y,tempPoint1.x,tempPoint1.y);
			}				
		}

		// Draws the room currently being drawn
		public void tempRDraw()
		{
			// Works like tempDraw but draws the room being built, read from the form's tempRoom.
			Graphics g = getGraphics();
			this.paint(g);
			g.setColor(Color.ORANGE);
			g.drawPolygon(tempRoom);
			PathIterator tempIter = tempRoom.getPathIterator(null);
			int size = tempRoom.npoints;
			int[] tempX = new int[size];
			int[] tempY = new int[size];
			int counter = 0;
			while (counter < size){
				double[] tempDouble = new double[6];
				tempIter.currentSegment(tempDouble);
				tempX[counter] = new Double(tempDouble[0]).intValue();
				tempY[counter] = new Double(tempDouble[1]).intValue(); 
				counter++;
				tempIter.next();
			}
			// Label each vertex with its coordinates
			for (int j=0; j<size; j++){
					Point tempPoint1 = new Point(tempX[j], tempY[j]);
					g.drawString(tempPoint1.x+","+tempPoint1.y,tempPoint1.x,tempPoint1.y);
			}				
		}
		
		// Highlights a polygon if clicked on it
		public void highLight(Polygon temp)
		{
			// The pink fill is painted over a fresh full paint and disappears at the next repaint.
			Graphics g = getGraphics();
			this.paint(g);
			g.setColor(Color.PINK);
			g.fillPolygon(temp);
		}
		
		
		/**
		 * Paints in layers: a gray 800 by 600 background, the room filled black, the obstacles in
		 * light gray, then the visibility regions and the optional grids on top. With no map it
		 * only shows a prompt.
		 */
		public void drawMap(Graphics2D g) {
			if (map == null){
				g.setColor(Color.cyan);
				g.drawString("Please select a map...",100,300);
				return;			
			}
			g.setColor(Color.GRAY);
			g.fill(new Rectangle(0, 0, 800, 600));
			g.setColor(Color.BLACK);
			g.fillPolygon(map.room);
			for (int i = 0; i < map.polygons.size(); i++) {
				Polygon poly = (Polygon) map.polygons.get(i);
				g.setColor(Color.lightGray);
				g.fillPolygon(poly);
			}
			
			// The region of the player being controlled is drawn last so it lies on top, which
			// means that with index 1 (guard) the intruder's red region goes first.
			if (controller.getSelectedIndex()==1){
				if (intruder_vp.isSelected())
					drawCalveFen (g,intruder,guard,Color.red);
				if (guard_vp.isSelected())
					drawCalveFen (g,guard,intruder,Color.cyan);
			} else {
				if (guard_vp.isSelected())
					drawCalveFen (g,guard,intruder,Color.cyan);
				if (intruder_vp.isSelected())
					drawCalveFen (g,intruder,guard,Color.red);
			}			
			
			// Both grid layers read myWorld, which the grid check box handlers build when it is
			// still null.
			if (jCheckBox1.isSelected()) drawGrid(g);
			if (jCheckBox2.isSelected()) drawObstacleGrid(g);
		}
		
		
		/**
		 * Draws m+1 vertical and n+1 horizontal lines across the 800 by 600 area using integer
		 * division. Example: m = n = 10 puts vertical lines at x 0, 80, ..., 800 and horizontal
		 * lines at y 0, 60, ..., 600.
		 */
		public void drawGrid(Graphics2D g){
			Color tempC = g.getColor();
			g.setColor(Color.gray);
			int width = 800;
			int height = 600;
			for (int i = 0; i <= myWorld.m; i++)
				g.drawLine(i*width/myWorld.m,0,i*width/myWorld.m,height);
			for (int i = 0; i <= myWorld.n; i++)
				g.drawLine(0,i*height/myWorld.n,width,i*height/myWorld.n);
			g.setColor(tempC);
		}
		
		/**
		 * Writes each cell's policy value in orange near the cell centre, then fills obstacle
		 * cells pink and target cells magenta. The fills come after the text and cover it, and the
		 * target fill comes last, so it wins on a cell that is both.
		 */
		public void drawObstacleGrid(Graphics2D g){
			int width = 800;
			int height = 600;
			g.setColor(Color.pink);
			int y = myWorld.n;
			int x = myWorld.m;
			// width/x is integer division before widening, so with x = 7 each filled rectangle is
			// 114 pixels wide while cell i starts at i*800/7, giving 0, 114, 228, 342 and so on.
			double rectX = width/x;
			double rectY = height/y;
			for (int i = 0; i < x; i++)
				for (int j = 0; j < y; j++) {
					Cell temp = myWorld.map[i][j];
					g.setColor(Color.orange);
					// Example for m = 10, n = 10 and cell (0, 0): the text goes at x 40-3 = 37 and
					// y 30+5 = 35.
					g.drawString(String.valueOf(myWorld.policy[i][j]),(int)((i+0.5)*width/myWorld.m)-3,(int)((0.5+j)*height/myWorld.n)+5);
					if (temp.isObstacle()){
						g.setColor(Color.pink);
						g.fillRect(i*width/myWorld.m,j*height/myWorld.n,(int)rectX,(int)rectY);
					}
					if (temp.target){
						g.setColor(Color.magenta);
						g.fillRect(i*width/myWorld.m,j*height/myWorld.n,(int)rectX,(int)rectY);
					}
				}
			return;
		}
		
		/**
		 * Outlines in orange the sub-region computed from the given visibility object at the
		 * player's location, then restores the previous color.
		 */
		public void drawSubPoly (Graphics2D g, Player player, CalveFen_2 calvefen){
			CalveFen_2 sub = calvefen.subCalveFen(player.location);
			Polygon draw = sub.getPoly();
			Color tempC = g.getColor();
			g.setColor(Color.orange);
			g.drawPolygon(draw);
			g.setColor(tempC);
		}
		
		/**
		 * Computes the visibility object for myplayer's location on every call. Solid edges are
		 * drawn in c and unknown edges dashed in c, and when the fill box for that player's type
		 * is checked the polygon is filled with c at alpha 80 of 255. Color and stroke are
		 * restored at the end so later drawing is unaffected.
		 */
		public void drawCalveFen (Graphics2D g, Player myplayer, Player other, Color c) {
			Color tempC = g.getColor();
			Stroke tempS = g.getStroke();
			CalveFen_2 visPoly = new CalveFen_2(myplayer.location,map);
			Vector solidLine = visPoly.getSolid();
			Vector dottedLine = visPoly.getUnknown();
			g.setColor(c);
			Enumeration draw = solidLine.elements();
			while (draw.hasMoreElements()) {
				Line2D tempLine = (Line2D)draw.nextElement();
				g.drawLine(new Double(tempLine.getX1()).intValue(),new Double(tempLine.getY1()).intValue(), new Double(tempLine.getX2()).intValue(),new Double(tempLine.getY2()).intValue());
			}
			g.setColor(c);
			// The dash pattern is 6 pixels on and 6 off, starting 2 pixels into the pattern.
			g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 8.0f, new float[]{6.0f, 6.0f}, 2.0f));
			Enumeration draw2 = dottedLine.elements();
			while (draw2.hasMoreElements()) {
				Line2D tempLine = (Line2D)draw2.nextElement();
				g.drawLine(new Double(tempLine.getX1()).intValue(),new Double(tempLine.getY1()).intValue(), new Double(tempLine.getX2()).intValue(),new Double(tempLine.getY2()).intValue());
			}
			if ( (myplayer.type.equals("G") && guard_fill.isSelected()) || (myplayer.type.equals("I") && intruder_fill.isSelected())) {
				Color vcolor = new Color(c.getRed(),c.getGreen(),c.getBlue(),80);		
				g.setColor(vcolor);
				g.fillPolygon(visPoly.getPoly());
			}
			g.setColor(tempC);
			g.setStroke(tempS);
		}
		
		/**
		 * Draws in the player's local frame, which paint has translated to the player's location
		 * and rotated by its bearing. The sprite is a triangle with its tip at the origin and its
		 * base 10 pixels along +y, so it points along -y.
		 */
		public void drawPlayer (Graphics2D g, String type, String name, boolean visible) {
			Color tempC = g.getColor();
			Stroke tempS = g.getStroke();
			if (type.equals("I")) {
				g.setColor(Color.red);
			} else {
				g.setColor(Color.cyan);
			}
			Polygon sprite = new Polygon();
			sprite.addPoint(0,0);sprite.addPoint(5,10);sprite.addPoint(-5,10);
			g.fill(sprite);
			// When visible, outlines the view in dashed yellow as a pie of radius range whose
			// sweep is field degrees centred on 90 degrees, which is the -y direction the sprite
			// points to. Example: field 90 starts at 45 and sweeps 90. A full 360 uses CHORD so
			// that no radius line is drawn.
			if (visible) {
				g.setColor(Color.yellow);
				g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 8.0f, new float[]{6.0f, 6.0f}, 0.0f));
				float tempRange = map.range;
				float tempField = map.field;
				if (tempField != 360) 
					g.draw(new Arc2D.Float(-tempRange, -tempRange,2*tempRange,2*tempRange,90-tempField/2,tempField,Arc2D.PIE ));
				else 
					g.draw(new Arc2D.Float(-tempRange, -tempRange, 2*tempRange, 2*tempRange, 90-tempField/2, tempField, Arc2D.CHORD));
			}
			g.setColor(tempC);
			g.setStroke(tempS);
		}
		
		/**
		 * super.paint clears the panel to its black background and paints children first, then the
		 * map is drawn and each player goes on top. Each player's transform is saved and restored,
		 * so the next player and every path use plain panel coordinates.
		 */
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			super.paint(g2);
			drawMap(g2);
			Enumeration temp = players.elements();
			while (temp.hasMoreElements()){
				Player p = (Player) temp.nextElement();
				AffineTransform save = g2.getTransform();
				g2.translate(p.location.x,p.location.y);
				// Bearing is kept in degrees and converted here for rotate.
				g2.rotate(Math.toRadians(p.bearing));
				// Only guard is drawn with the visible flag.
				drawPlayer (g2,p.type,p.username, (p == guard));				
				g2.setTransform(save);
				// Paths are drawn after the transform is restored, so path points are panel
				// coordinates.
				if ( (p.type.equals("G") && guard_path.isSelected()) || (p.type.equals("I") && intruder_path.isSelected()) )
					drawPath(g2,p);
			}
		}
			
		/**
		 * Each recorded point becomes a 10 by 10 square with its top-left corner at the point,
		 * drawn at alpha 30, so places visited often build up a stronger color.
		 */
		public void drawPath (Graphics2D g, Player p) {
			Color tempC = g.getColor();
			Stroke tempS = g.getStroke();
			Color c;
			if (p.type.equals("I")) {
				c = Color.red;
			} else {
				c = Color.cyan;
			}
			Color vcolor = new Color(c.getRed(),c.getGreen(),c.getBlue(),30);		
			g.setColor(vcolor);
			Enumeration temp = p.path.elements();
			while (temp.hasMoreElements()){
				Point location = (Point)(temp.nextElement());
				g.fillRect((int)location.getX(), (int)location.getY(),10,10);
			}
			g.setColor(tempC);
			g.setStroke(tempS);
		}
	}

}
