/*
 * Runs the Swing window of a networked robot client: Connect opens a GClient, reads the map file
 * it downloads, creates the local player and adds it to the shared players table. The listener
 * thread of GClient feeds each server line into process, which adds, moves or removes players and
 * repaints the DrawingPanel. The static map, myplayer and players fields are shared by the
 * handlers, the painter and process, and most actions need Connect to have set map and myplayer
 * first. The side panel also toggles manual or strategy control, shows, clears, replays, saves and
 * loads movement paths, and moves the local player by keyboard.
 */
package RobotClient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ClientForm extends JFrame
{

        /**
         * Builds the controls, then places the 800x600 drawing panel at (10,10) and routes its
         * clicks to drawingMouseClicked.
         */
        public ClientForm()
        {
                initComponents();
                // The black background is all that shows behind the "Please connect" text until a
                // map is loaded.
                drawpanel.setBackground(Color.black);
                getContentPane().add(drawpanel);
                // initComponents sets a null layout on the content pane, so these bounds are used
                // as given; 800x600 matches the area drawMap fills.
                drawpanel.setBounds(10,10,800,600);
                drawpanel.addMouseListener(new MouseAdapter()
                {
                        public void mouseClicked(MouseEvent evt)
                        {
                                drawingMouseClicked(evt);
                        }
                }
                );
                // Replaces the size that pack() chose in initComponents.
                this.setSize(1100, 700);

                util.Centralise(this);
        }

        /**
         * Field initializers run before the constructor body, so drawpanel already exists when the
         * constructor configures it.
         */
        public DrawingPanel drawpanel = new DrawingPanel();

//<editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        lblUsername = new javax.swing.JLabel();
        txtUsername = new javax.swing.JTextField();
        lblHost = new javax.swing.JLabel();
        txtServerhost = new javax.swing.JTextField();
        cmbChooserole = new javax.swing.JComboBox();
        lblRole = new javax.swing.JLabel();
        btnConnect = new javax.swing.JButton();
        btnUsageMode = new javax.swing.JButton();
        chkPathVisible = new javax.swing.JCheckBox();
        btnClrPath = new javax.swing.JButton();
        btnReplayPath = new javax.swing.JButton();
        btnOpenFile = new javax.swing.JButton();
        btnSave = new javax.swing.JButton();
        cmbStrategyUsed = new javax.swing.JComboBox();

        // With no layout manager, every component needs explicit setBounds or it stays zero-sized.
        getContentPane().setLayout(null);

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Robot Client");
        setName("clientFrame");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        jPanel1.setLayout(null);

        // Key events reach this listener only while jPanel1 has the focus, which the mouse handler
        // below requests.
        jPanel1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jPanel1KeyPressed(evt);
            }
        });
        jPanel1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jPanel1MouseClicked(evt);
            }
        });

        lblUsername.setText("Username:");
        jPanel1.add(lblUsername);
        lblUsername.setBounds(20, 60, 130, 14);

        jPanel1.add(txtUsername);
        txtUsername.setBounds(20, 80, 130, 19);

        lblHost.setText("Host:");
        jPanel1.add(lblHost);
        lblHost.setBounds(20, 10, 120, 14);

        txtServerhost.setText("localhost");
        jPanel1.add(txtServerhost);
        txtServerhost.setBounds(20, 30, 90, 19);

        // Index 0 is Intruder and index 1 is Guard; btnConnectActionPerformed tests index 1 to
        // pick the guard role.
        cmbChooserole.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Intruder", "Guard"}));
        jPanel1.add(cmbChooserole);
        cmbChooserole.setBounds(20, 130, 90, 22);

        lblRole.setText("Your Role:");
        jPanel1.add(lblRole);
        lblRole.setBounds(20, 110, 100, 14);

        btnConnect.setText("Connect");
        btnConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConnectActionPerformed(evt);
            }
        });

        jPanel1.add(btnConnect);
        btnConnect.setBounds(30, 170, 110, 23);

        btnUsageMode.setText("Strategy");
        btnUsageMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnUsageModeActionPerformed(evt);
            }
        });

        jPanel1.add(btnUsageMode);
        btnUsageMode.setBounds(20, 230, 100, 23);

        chkPathVisible.setText("Path");
        chkPathVisible.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkPathVisibleActionPerformed(evt);
            }
        });

        jPanel1.add(chkPathVisible);
        chkPathVisible.setBounds(40, 280, 83, 23);

        btnClrPath.setText("Clear Path");
        btnClrPath.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClrPathActionPerformed(evt);
            }
        });

        jPanel1.add(btnClrPath);
        btnClrPath.setBounds(40, 320, 100, 23);

        btnReplayPath.setText("Replay Path");
        btnReplayPath.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnReplayPathActionPerformed(evt);
            }
        });

        jPanel1.add(btnReplayPath);
        btnReplayPath.setBounds(40, 370, 100, 23);

        btnOpenFile.setText("Open");
        btnOpenFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOpenFileActionPerformed(evt);
            }
        });

        jPanel1.add(btnOpenFile);
        btnOpenFile.setBounds(40, 400, 70, 23);

        btnSave.setText("Save");
        btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        jPanel1.add(btnSave);
        btnSave.setBounds(40, 430, 71, 23);

        cmbStrategyUsed.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1", "2", "3" }));
        // Runs before the listeners below are attached, so it fires no event and does not set
        // Strategy.strategy_used.
        cmbStrategyUsed.setSelectedIndex(2);
        cmbStrategyUsed.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cmbStrategyUsedItemStateChanged(evt);
            }
        });
        cmbStrategyUsed.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbStrategyUsedActionPerformed(evt);
            }
        });

        jPanel1.add(cmbStrategyUsed);
        cmbStrategyUsed.setBounds(130, 230, 40, 22);

        getContentPane().add(jPanel1);
        // Puts the control panel at x=820, just right of the drawing panel that spans x=10 to 810.
        jPanel1.setBounds(820, 10, 170, 480);

        pack();
    }//GEN-END:initComponents

        /**
         * Maps the combo index to Strategy.strategy_used by subtracting one: choosing "1" (index
         * 0) stores -1, "3" (index 2) stores 1. A change fires this for both deselect and select,
         * and the action handler below stores the same value again.
         */
        private void cmbStrategyUsedItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_cmbStrategyUsedItemStateChanged
        {//GEN-HEADEREND:event_cmbStrategyUsedItemStateChanged
                Strategy.strategy_used = cmbStrategyUsed.getSelectedIndex() - 1;
        }//GEN-LAST:event_cmbStrategyUsedItemStateChanged

        private void cmbStrategyUsedActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cmbStrategyUsedActionPerformed
        {//GEN-HEADEREND:event_cmbStrategyUsedActionPerformed
                Strategy.strategy_used = cmbStrategyUsed.getSelectedIndex() - 1;
        }//GEN-LAST:event_cmbStrategyUsedActionPerformed

        /**
         * Serializes the local player's path Vector to the chosen file; failures are only printed
         * and leave the file as far as it was written.
         */
        private void btnSaveActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnSaveActionPerformed
        {//GEN-HEADEREND:event_btnSaveActionPerformed
                JFileChooser ioChooser = new JFileChooser();

                ioChooser.setAcceptAllFileFilterUsed( false );
                ioChooser.addChoosableFileFilter( new PathFilter() );

                int rev = ioChooser.showSaveDialog( null );
                if( rev == JFileChooser.APPROVE_OPTION )
                {
                        // try-with-resources closes the stream on every path, so the explicit
                        // close below is a second, harmless close.
                        try( ObjectOutputStream oos = new ObjectOutputStream( new FileOutputStream( ioChooser.getSelectedFile().getPath() ) ) )
                        {
                                oos.writeObject( myplayer.path );
                                oos.flush();
                                oos.close();
                        }
                        catch( Exception e )
                        {
                                e.printStackTrace();
                        }
                }
        }//GEN-LAST:event_btnSaveActionPerformed

        /**
         * Replaces the local player's path with a Vector read from the chosen file, then repaints
         * whether or not the read worked.
         */
        private void btnOpenFileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnOpenFileActionPerformed
        {//GEN-HEADEREND:event_btnOpenFileActionPerformed
                JFileChooser ioChooser = new JFileChooser();

                ioChooser.setAcceptAllFileFilterUsed( false );
                ioChooser.addChoosableFileFilter( new PathFilter() );

                int rev = ioChooser.showOpenDialog( null );
                if( rev == JFileChooser.APPROVE_OPTION )
                {
                        try( ObjectInputStream ois = new ObjectInputStream( new FileInputStream( ioChooser.getSelectedFile().getPath() ) ) )
                        {
                                // The filter accepts only Vector, Point and Object and rejects
                                // every other class ("!*"); Object is needed because Vector keeps
                                // its elements in an Object[], and arrays are checked by element
                                // type.
                                ois.setObjectInputFilter( ObjectInputFilter.Config.createFilter( "java.util.Vector;java.awt.Point;java.lang.Object;!*" ) );
                                // If the file holds any other class, readObject throws, the catch
                                // prints it, and the old path stays.
                                myplayer.path = ( Vector ) ois.readObject();
                                ois.close();
                        }
                        catch( Exception e )
                        {
                                e.printStackTrace();
                        }
                }
                drawpanel.repaint();
        }//GEN-LAST:event_btnOpenFileActionPerformed

        private void btnReplayPathActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnReplayPathActionPerformed
        {//GEN-HEADEREND:event_btnReplayPathActionPerformed
                // Starting replay resets playback to the first point and sets using_strategy, so
                // clicks on the drawing no longer set a target. Stopping leaves using_strategy as
                // it is. Before Connect there is no player and nothing to replay.
                if( myplayer == null )
                        return;
                if( myplayer.playback_mode == false )
                {
                        myplayer.playback_index = 0;
                        myplayer.playback_mode = true;
                        using_strategy = true;
                        // The same button stops replay, so its label shows the action the next
                        // click will take.
                        btnReplayPath.setText( "Stop" );
                }
                else
                {
                        myplayer.playback_mode = false;
                        btnReplayPath.setText( "Replay Path" );
                }
        }//GEN-LAST:event_btnReplayPathActionPerformed

        /**
         * Gives every player in the table, the local one included, a fresh empty Vector rather
         * than clearing the old one in place.
         */
        private void btnClrPathActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnClrPathActionPerformed
        {//GEN-HEADEREND:event_btnClrPathActionPerformed
                Enumeration temp = players.elements();
                while( temp.hasMoreElements() )
                {
                        Player p = ( Player ) temp.nextElement();
                        p.path = new Vector();
                }
                drawpanel.repaint();

        }//GEN-LAST:event_btnClrPathActionPerformed

        private void chkPathVisibleActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_chkPathVisibleActionPerformed
        {//GEN-HEADEREND:event_chkPathVisibleActionPerformed
                drawpanel.repaint();
        }//GEN-LAST:event_chkPathVisibleActionPerformed
        /**
         * When true, clicks on the drawing are ignored; both the Strategy button and starting
         * replay set it.
         */
        public boolean using_strategy = false;
        /**
         * Each switch into strategy mode replaces this with a new Strategy; switching back to
         * manual keeps the last one here.
         */
        public Strategy strategy = null;

        /**
         * Toggles control mode; the label names the mode the next click will switch to, so
         * "Manual" is shown while strategy is active.
         */
        private void btnUsageModeActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnUsageModeActionPerformed
        {//GEN-HEADEREND:event_btnUsageModeActionPerformed
                if( using_strategy == true )
                {
                        btnUsageMode.setText( "Strategy" );
                        using_strategy = false;
                }
                else
                {
                        btnUsageMode.setText( "Manual" );
                        using_strategy = true;
                        // Takes whatever map, myplayer and players hold at this moment.
                        strategy = new Strategy( map, myplayer, players );
                }
        }//GEN-LAST:event_btnUsageModeActionPerformed

        private void jPanel1MouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_jPanel1MouseClicked
        {//GEN-HEADEREND:event_jPanel1MouseClicked
                // jPanel1KeyPressed only hears keys while jPanel1 holds the focus.
                jPanel1.requestFocusInWindow();
        }//GEN-LAST:event_jPanel1MouseClicked

        /**
         * Ignored until Connect has created the local player.
         */
        private void jPanel1KeyPressed(java.awt.event.KeyEvent evt)//GEN-FIRST:event_jPanel1KeyPressed
        {//GEN-HEADEREND:event_jPanel1KeyPressed
                if( myplayer == null )
                {
                        return;
                }

                char key = evt.getKeyChar();
                // Echoes every key character to the console, including keys that do nothing.
                System.out.println( key );
                // getKeyChar is case-sensitive, so only lower-case w, a, s and d move; Swing y
                // grows downward, so 'w' moves up by 5 and 's' down by 5.
                if( key == 'w' )
                {
                        myplayer.moveBy( 0, - 5 );
                }
                if( key == 'a' )
                {
                        myplayer.moveBy( - 5, 0 );
                }
                if( key == 's' )
                {
                        myplayer.moveBy( 0, 5 );
                }
                if( key == 'd' )
                {
                        myplayer.moveBy( 5, 0 );
                }
        }//GEN-LAST:event_jPanel1KeyPressed
        /**
         * Set by Connect and read by the painter, strategy creation and the view-arc drawing; null
         * means not yet connected.
         */
        public static GameMap map = null;
        /**
         * The local player; also stored in players under its username once Connect finishes.
         */
        public static Player myplayer = null;
        /**
         * Maps username to Player for every known player; process changes it from the GClient
         * listener thread while the painter enumerates it.
         */
        public static Hashtable players = new Hashtable();
        /**
         * Holds the connection made by Connect; replaced each time Connect is pressed again.
         */
        public GClient client;
        private javax.swing.JCheckBox chkPathVisible;
        private javax.swing.JComboBox cmbStrategyUsed;
        private javax.swing.JComboBox cmbChooserole;
        private javax.swing.JButton btnConnect;
        private javax.swing.JButton btnUsageMode;
        private javax.swing.JButton btnClrPath;
        private javax.swing.JButton btnReplayPath;
        private javax.swing.JButton btnOpenFile;
        private javax.swing.JButton btnSave;
        private javax.swing.JLabel lblUsername;
        private javax.swing.JLabel lblHost;
        private javax.swing.JLabel lblRole;
        private javax.swing.JPanel jPanel1;
        private javax.swing.JTextField txtServerhost;
        private javax.swing.JTextField txtUsername;

        /*
         * handle messages from server
         */
        public void process( String line )
        {
                // Splits the line on "@" and reads tokens in order, so one line can carry several
                // commands; a token that matches no command is skipped and the next is tried.
                StringTokenizer st = new StringTokenizer( line, "@" );

                while( st.hasMoreTokens() )
                {
                        String command = st.nextToken();

                        if( command.equals( "Player_left" ) )
                        {
                                // The token after "Player_left" is a username; removing an unknown
                                // name does nothing.
                                String player = st.nextToken();
                                players.remove( player );
                        }
                        if( command.equals( "Request_status" ) )
                        {
                                myplayer.Broadcast_Status();
                        }
                        // A Status command takes five more tokens: username, type, x, y and
                        // bearing; fewer make nextToken throw, and a non-number makes parseInt or
                        // parseFloat throw.
                        if( command.equals( "Status" ) )
                        {
                                String player_username = st.nextToken();
                                String player_type = st.nextToken();
                                Point player_position = new Point( Integer.parseInt( st.nextToken() ), Integer.parseInt( st.nextToken() ) );
                                float player_bearing = Float.parseFloat( st.nextToken() );

                                if( players.containsKey( player_username ) )
                                {
                                        Player p = ( Player ) players.get( player_username );

                                        // For a known player the point is stored as the location
                                        // and also appended to its path, which is what drawPath
                                        // and Save use.
                                        p.location = player_position;
                                        p.path.add( p.location );
                                        p.bearing = player_bearing;
                                }
                                else
                                {
                                        // A first Status only records name, type and location; its
                                        // point is not appended to the path and the bearing is not
                                        // set here.
                                        Player newplayer = new Player( this, true );
                                        newplayer.username = player_username;
                                        newplayer.type = player_type;
                                        newplayer.location = player_position;
                                        players.put( player_username, newplayer );
                                }

                                drawpanel.repaint();
                        }

                }


        }
    /**
     * Connects, fetches the map, creates the local player and announces it; the button stays
     * disabled after success and is re-enabled only on each failure return.
     */
    private void btnConnectActionPerformed( java.awt.event.ActionEvent evt )//GEN-FIRST:event_btnConnectActionPerformed
    {//GEN-HEADEREND:event_btnConnectActionPerformed
            // Disabling first keeps a second click from starting another connection while this one
            // runs.
            this.btnConnect.setEnabled( false );
            if( txtUsername.getText().equals( "" ) )
            {
                    util.showMessage( "Please enter your username..." );
                    this.btnConnect.setEnabled( true );
                    return;
            }
            System.out.println( "Connecting to server..." );
            // Port 8189 is fixed; only the host comes from the text field.
            client = new GClient( txtServerhost.getText(), 8189, this );

            // GClient overrides start() to connect, download the map to temp.txt, log in and start
            // its listener all before returning, so this call blocks the event thread until that
            // is done.
            client.start();
            // start() leaves dataOut null only when the socket could not be opened.
            if( client.dataOut == null )
            {
                    util.showMessage( "Cannot connect to " + txtServerhost.getText() );
                    this.btnConnect.setEnabled( true );
                    return;
            }
            // start() already logged in with an empty name; this sends the real username.
            client.logIn( this.txtUsername.getText() );

            System.out.println( "Done!" );

            try
            {
                    // Reads the temp.txt that getMap wrote in the working directory; if getMap
                    // failed it deleted the file, so this throws and the catch below ends the
                    // connection.
                    IPEXMLReader tempMapR = new IPEXMLReader( "temp.txt" );
                    System.out.println( "IPE OK" );
                    map = new GameMap( tempMapR.tempRoom, tempMapR.polygons );
            }
            catch( Exception e )
            {
                    // getGuardPos and getIntruderPos below need the map, so the connection ends.
                    e.printStackTrace();
                    util.showMessage( "Cannot read the map from the server: " + e );
                    try
                    {
                            client.stop2();
                    }
                    catch( IOException ignored )
                    {
                    }
                    this.btnConnect.setEnabled( true );
                    return;
            }

            myplayer = new Player( this, true );
            myplayer.username = txtUsername.getText();

            // Index 1 is "Guard": the player becomes type "G" at the map's guard position,
            // otherwise type "I" at the intruder position.
            if( cmbChooserole.getSelectedIndex() == 1 )
            {
                    myplayer.type = "G";
                    myplayer.location = map.getGuardPos();
            }
            else
            {
                    myplayer.type = "I";
                    myplayer.location = map.getIntruderPos();
            }

            myplayer.bearing = 0;

            try
            {
                    // Blocks the event thread for one second, so the window does not repaint or
                    // respond during that time.
                    Thread.sleep( 1000 );
            }
            catch( Exception e )
            {
                    e.printStackTrace();
            }

            // Asks the other clients for their status, whose Status replies process turns into
            // players, then sends this player's own status.
            client.sendTxt( "Request_status" );
            myplayer.Broadcast_Status();
            // The local player enters the table only now, after the map and role are set, so the
            // painter never finds it half built.
            players.put( myplayer.username, myplayer );
            drawpanel.repaint();

    }//GEN-LAST:event_btnConnectActionPerformed

        /** Exit the Application */
        private void exitForm( java.awt.event.WindowEvent evt )//GEN-FIRST:event_exitForm
        {//GEN-HEADEREND:event_exitForm
                System.exit( 0 );
        }//GEN-LAST:event_exitForm

        /**
         * @param args the command line arguments
         */
        public static void main( String args[] )
        {
                // Builds the window on the main thread and shows it.
                new ClientForm().show();
        }

        /**
         * A click sets the target only in manual mode, once connected.
         */
        public void drawingMouseClicked( MouseEvent evt )
        {
                if( using_strategy == false && myplayer != null )
                {
                        // The click point is in drawpanel coordinates, which are the same
                        // coordinates the map and players are drawn in.
                        myplayer.target = evt.getPoint();
                }

        }

        /**
         * Paints the map, the visibility lines seen from the local player, every player sprite
         * and, when the Path box is ticked, every path.
         */
        public class DrawingPanel extends JPanel
        {

                @Override
                public void paint( Graphics g )
                {
                        Graphics2D g2 = ( Graphics2D ) g;
                        // super.paint fills the black background before anything is drawn over it.
                        super.paint( g2 );
                        drawMap( g2 );

                        Enumeration temp = players.elements();
                        while( temp.hasMoreElements() )
                        {
                                Player p = ( Player ) temp.nextElement();

                                // The sprite is drawn around the origin, so the transform is moved
                                // to the player and rotated, then restored so paths are drawn in
                                // plain panel coordinates.
                                AffineTransform save = g2.getTransform();
                                g2.translate( p.location.getX(), p.location.getY() );
                                // Bearing is in degrees; Java2D rotation turns clockwise on
                                // screen, so 90 turns the upward-pointing sprite to face right.
                                g2.rotate( Math.toRadians( p.bearing ) );
                                // Only the local player gets the view arc, since visible is true
                                // just for myplayer.
                                drawPlayer( g2, p.type, p.username, p == myplayer );
                                g2.setTransform( save );

                                if( chkPathVisible.isSelected() )
                                {
                                        drawPath( g2, p );
                                }
                        }
                }

                /**
                 * Draws nothing but a prompt until Connect sets map; after that it fills the
                 * 800x600 area grey, the room black and each obstacle polygon grey again.
                 */
                public void drawMap( Graphics2D g )
                {
                        if( map == null )
                        {
                                g.setColor( Color.cyan );
                                g.drawString( "Please connect to the server ...", 100, 300 );
                                return;
                        }

                        g.setColor( Color.GRAY );
                        g.fill( new Rectangle( 0, 0, 800, 600 ) );

                        g.setColor( Color.BLACK );
                        g.fillPolygon( map.room );


                        for( int i = 0; i < map.polygons.size(); i++ )
                        {
                                Polygon poly = ( Polygon ) map.polygons.get( i );
                                g.setColor( Color.GRAY );
                                g.fillPolygon( poly );
                        }

                        // Computed from the local player's location on every repaint.
                        CalveFen_2 visPoly = new CalveFen_2( myplayer.location, map );

                        Vector solidLine = visPoly.getSolid();
                        Vector dottedLine = visPoly.getUnknown();

                        g.setColor( Color.blue );

                        Enumeration draw = solidLine.elements();

                        while( draw.hasMoreElements() )
                        {
                                Line2D tempLine = ( Line2D ) draw.nextElement();
                                // intValue truncates toward zero, so 12.7 draws at 12.
                                g.drawLine( new Double( tempLine.getX1() ).intValue(), new Double( tempLine.getY1() ).intValue(),
                                        new Double( tempLine.getX2() ).intValue(), new Double( tempLine.getY2() ).intValue() );
                        }
                        g.setColor( Color.YELLOW );
                        // A dash of 6 on and 6 off starting 2 units into the pattern; this stroke
                        // stays set on g after drawMap returns, so later drawing uses it unless it
                        // is replaced.
                        g.setStroke( new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                                8, new float[] { 6, 6 }, 2 ) );
                        Enumeration draw2 = dottedLine.elements();
                        while( draw2.hasMoreElements() )
                        {
                                Line2D tempLine = ( Line2D ) draw2.nextElement();
                                g.drawLine( new Double( tempLine.getX1() ).intValue(), new Double( tempLine.getY1() ).intValue(),
                                        new Double( tempLine.getX2() ).intValue(), new Double( tempLine.getY2() ).intValue() );
                        }
                }

                /**
                 * Draws a triangle whose tip is at the origin and base 10 below it, so at bearing
                 * 0 it points up; red for type "I", cyan for anything else.
                 */
                public void drawPlayer( Graphics2D g, String type, String name, boolean visible )
                {
                        // Color and stroke are saved here and restored at the end, so drawing one
                        // player does not change how the next is drawn.
                        Color tempC = g.getColor();
                        Stroke tempS = g.getStroke();

                        if( type.equals( "I" ) )
                        {
                                g.setColor( Color.red );
                        }
                        else
                        {
                                g.setColor( Color.cyan );
                        }
                        Polygon sprite = new Polygon();

                        sprite.addPoint( 0, 0 );
                        sprite.addPoint( 5, 10 );
                        sprite.addPoint( - 5, 10 );

                        g.fill( sprite );

                        if( visible )
                        {

                                g.setColor( Color.yellow );
                                g.setStroke( new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                                        8, new float[] { 6, 6 }, 0 ) );
                                // range is the radius and field the angular width of the view,
                                // both taken from the map.
                                float tempRange = map.range;
                                float tempField = map.field;
                                Arc2D view;
                                if( tempField != 360 )
                                {
                                        // Arc2D angles are degrees with 90 at the top of the
                                        // screen, so a field of 90 starts at 45 and spans to 135,
                                        // centred on the sprite's tip; the square from -range to
                                        // range centres the arc on the player.
                                        view = new Arc2D.Float( - tempRange, - tempRange, 2 * tempRange, 2 * tempRange, 90 - ( tempField / 2 ), tempField, Arc2D.PIE );
                                }
                                else
                                {
                                        // At 360 the arc is a full circle from -90; CHORD closes
                                        // it with a zero-length chord, where PIE would add a
                                        // radius line to the centre.
                                        view = new Arc2D.Float( - tempRange, - tempRange, 2 * tempRange, 2 * tempRange, 90 - ( tempField / 2 ), tempField, Arc2D.CHORD );
                                }
                                g.draw( view );
                        }
                        g.setColor( tempC );
                        g.setStroke( tempS );
                }

                /**
                 * Marks each recorded point with a 4x4 square centred on it, in the player's
                 * colour, drawn in panel coordinates after the sprite transform has been restored.
                 */
                public void drawPath( Graphics2D g, Player p )
                {
                        Color tempC = g.getColor();
                        Stroke tempS = g.getStroke();
                        Color c;
                        if( p.type.equals( "I" ) )
                        {
                                c = Color.red;
                        }
                        else
                        {
                                c = Color.cyan;
                        }
                        g.setColor( c );

                        Enumeration temp = p.path.elements();
                        while( temp.hasMoreElements() )
                        {
                                Point location = ( Point ) temp.nextElement();
                                // A point at (100,50) gives a square from (98,48) to (102,52).
                                g.drawRect( (int) location.getX() - 2, (int) location.getY() - 2, 4, 4 );

                        }
                        g.setColor( tempC );
                        g.setStroke( tempS );
                }
        }
}
