/*
 * Runs one RobotClient ClientForm, logged in as the intruder ann on the shared TestServer, for the
 * whole class. It checks what that window draws and what it sends, using extra TestServer clients
 * to watch relayed messages or to act as other players. The window and its player persist between
 * tests, so standStill resets the player before each one. The last tests build loose players on
 * the server's map to check moveTo, visibility, Strategy and the geometry helpers without any
 * messages.
 */
package RobotClient;

import static TestSupport.Gui.await;
import static TestSupport.Gui.chooseFile;
import static TestSupport.Gui.click;
import static TestSupport.Gui.colourNear;
import static TestSupport.Gui.field;
import static TestSupport.Gui.onEdt;
import static TestSupport.Gui.paint;
import static TestSupport.Gui.press;
import static TestSupport.Gui.pressWithDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import RobotServer.TestServer;
import RobotServer.TestServer.Client;
import TestSupport.Gui;

/** One "Robot Client" window, connected as the intruder ann to a server on the test map. */
class ClientFormTest
{
	/**
	 * Shared by every test in the class; it is made once in connect and disposed once in close.
	 */
	static ClientForm form;

	@TempDir
	Path dir;

	@BeforeAll
	static void connect() throws Exception
	{
		// start returns at once when the server already runs, so all test classes share one
		// server.
		TestServer.start();
		form = Gui.onEdt(() -> new ClientForm());
		onEdt(() -> form.setVisible(true));
		JTextField username = field(form, "txtUsername");
		onEdt(() -> username.setText("ann"));
		press(form, "btnConnect");
		// The connection counts as ready once the players table holds the own player under its
		// name.
		await(() -> ClientForm.players.get("ann") == ClientForm.myplayer, "the own player");
	}

	@AfterAll
	static void close() throws Exception
	{
		onEdt(() -> form.dispose());
	}

	@BeforeEach
	void standStill() throws Exception
	{
		// Ends strategy, playback and walking and sets bearing 0, drawn pointing up; moveTo must
		// accept (100,50), the start that the tests measure from.
		form.using_strategy = false;
		ClientForm.myplayer.playback_mode = false;
		ClientForm.myplayer.target = null;
		ClientForm.myplayer.bearing = 0;
		assertTrue(ClientForm.myplayer.moveTo(100, 50));
	}

	static boolean at(Player p, int x, int y)
	{
		// location holds doubles, so each coordinate is cut to an int before comparing; 139.7
		// counts as 139.
		return (int) p.location.getX() == x && (int) p.location.getY() == y;
	}

	@Test
	void connectFetchesTheMapAndDrawsThePlayerAtTheStart() throws Exception
	{
		// The map fetched on connect is kept in temp.txt in the working folder, line for line as
		// the server sent it; its room, 20..780 by 20..580, has its corner at (20,20) and a size
		// of 760 by 560.
		assertEquals(List.of(TestServer.MAP.split("\n")), Files.readAllLines(Path.of("temp.txt")));
		assertEquals(3, ClientForm.map.polygons.size());
		assertEquals(new java.awt.Rectangle(20, 20, 760, 560), ClientForm.map.room.getBounds());
		assertEquals("I", ClientForm.myplayer.type);

		BufferedImage image = paint(form.drawpanel);
		// Each colour is looked for near a pixel: the own red triangle just below (100,50), the
		// seen top wall in blue, an unknown edge in yellow and the tall obstacle in gray.
		assertTrue(colourNear(image, 100, 56, Color.red), "own triangle, pointing up");
		assertTrue(colourNear(image, 400, 20, Color.blue), "a visible edge");
		assertTrue(colourNear(image, 430, 200, Color.yellow), "an unknown edge");
		assertTrue(colourNear(image, 250, 250, Color.gray), "an obstacle");
	}

	@Test
	void connectWithoutAUsernameAsksForOne() throws Exception
	{
		// This form is never shown and never given a name, so pressing connect only brings up the
		// prompt and leaves the button enabled.
		ClientForm empty = Gui.onEdt(() -> new ClientForm());
		JButton connect = field(empty, "btnConnect");
		pressWithDialog(empty, "btnConnect");
		assertEquals("Please enter your username...", Gui.answer(0));
		assertTrue(Gui.onEdt(() -> connect.isEnabled()));
		onEdt(() -> empty.dispose());
	}

	@Test
	void connectToAHostThatCannotBeReachedSaysSo() throws Exception
	{
		ClientForm other = Gui.onEdt(() -> new ClientForm());
		JTextField host = field(other, "txtServerhost");
		JTextField username = field(other, "txtUsername");
		onEdt(() -> {
			host.setText("nohost.invalid");
			username.setText("cat");
		});
		pressWithDialog(other, "btnConnect");
		assertEquals("Cannot connect to nohost.invalid", Gui.answer(0));
		JButton connect = field(other, "btnConnect");
		assertTrue(Gui.onEdt(() -> connect.isEnabled()));
		onEdt(() -> other.dispose());
	}

	@Test
	void inTheRoomsCornerThePlayerStillSeesTheRoom() throws Exception
	{
		// From the room's corner, the top wall must still count as seen.
		assertTrue(ClientForm.myplayer.moveTo(20, 20));
		BufferedImage image = paint(form.drawpanel);
		assertTrue(colourNear(image, 400, 20, Color.blue), "the top wall, seen");
	}

	@Test
	void aClickSetsATargetThatThePlayerWalksToAndBroadcasts() throws Exception
	{
		try (Client watcher = new Client())
		{
			// The watcher logs in only to receive what the server relays.
			watcher.send("#! 1 walkwatcher");
			click(form.drawpanel, 100, 150, 1);
			assertEquals(new Point(100, 150), ClientForm.myplayer.target);
			// Walking from (100,50) to (100,150) goes straight down, bearing 180, so the first
			// 5-pixel step sends (100,55), and the next step reaches (100,60).
			assertNotNull(watcher.await("Status@ann@I@100@55@180.0"));
			await(() -> at(ClientForm.myplayer, 100, 60), "a second step");
		}
	}

	@Test
	void wasdMovesThePlayerOnceTheRightPanelIsClicked() throws Exception
	{
		JPanel panel = field(form, "jPanel1");
		// Without a window manager, where Java thinks the window is can differ from where the
		// display put it until the window is moved; the Robot clicks where Java thinks.
		onEdt(() -> {
			form.setLocation(20, 20);
			form.toFront();
		});
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		robot.waitForIdle();
		Thread.sleep(300);
		Point corner = Gui.onEdt(() -> panel.getLocationOnScreen());
		// The keys move the player only after a click on the form's right panel, so the Robot
		// clicks inside jPanel1 at offset (160,470) before typing.
		robot.mouseMove(corner.x + 160, corner.y + 470);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		// The server keeps echoing the player's last status to it, which puts the player there, so
		// each step waits until its own status is the one echoed.
		try (Client watcher = new Client())
		{
			assertTrue(ClientForm.myplayer.moveTo(110, 60));
			assertNotNull(watcher.await("Status@ann@I@110@60"));
			Thread.sleep(600);
			// D and then S each step 5 pixels: (110,60) to (115,60) to (115,65).
			robot.keyPress(KeyEvent.VK_D);
			robot.keyRelease(KeyEvent.VK_D);
			assertNotNull(watcher.await("Status@ann@I@115@60"));
			Thread.sleep(600);
			robot.keyPress(KeyEvent.VK_S);
			robot.keyRelease(KeyEvent.VK_S);
			assertNotNull(watcher.await("Status@ann@I@115@65"));
		}
		await(() -> at(ClientForm.myplayer, 115, 65), "d then s");
	}

	@Test
	void otherPlayersAreDrawnMovedAndRemoved() throws Exception
	{
		// bob stays outside try-with-resources because closing it is part of what is checked.
		Client bob = new Client();
		bob.send("#! 1 bob");
		// After the ping, a Status@ann reaching bob can only be ann's answer to Request_status,
		// not an echo of an older status.
		form.client.sendTxt("ping@ann");
		assertNotNull(bob.await("ping@ann"), "ann's last message is no status now");
		bob.send("Request_status");
		assertNotNull(bob.await("Status@ann@I@100@50@"), "ann answers Request_status");

		// bob's status adds a cyan guard at (400,100); the next status moves him and adds the
		// point to his trail.
		bob.send("Status@bob@G@400@100@90.0");
		await(() -> ClientForm.players.get("bob") != null && at((Player) ClientForm.players.get("bob"), 400, 100), "bob");
		assertTrue(colourNear(paint(form.drawpanel), 400, 106, Color.cyan), "a cyan guard");

		bob.send("Status@bob@G@405@100@90.0");
		Player p = (Player) ClientForm.players.get("bob");
		await(() -> at(p, 405, 100) && p.path.contains(new Point(405, 100)), "bob's step and trail");

		// Closing bob's socket must make the server announce Player_left@bob, which removes him
		// from the table.
		bob.close();
		await(() -> !ClientForm.players.containsKey("bob"), "Player_left@bob");
	}

	@Test
	void strategyModeEvadesAVisibleGuardAndManualSwitchesBack() throws Exception
	{
		try (Client tracker = new Client())
		{
			tracker.send("#! 1 tracker");
			// The tracker is a guard at (50,50), in plain sight of ann at (100,50).
			tracker.send("Status@tracker@G@50@50@0.0");
			await(() -> ClientForm.players.containsKey("tracker"), "the tracker");

			// While strategy runs the button reads Manual, and the target chosen is the tall
			// obstacle's top right corner, (320,150).
			press(form, "btnUsageMode");
			JButton mode = field(form, "btnUsageMode");
			assertEquals("Manual", mode.getText());
			await(() -> ClientForm.myplayer.target != null && ClientForm.myplayer.target.distance(320, 150) < 0.5,
					"the escape point at the obstacle's corner");

			// Pressing again ends strategy and restores the label.
			press(form, "btnUsageMode");
			assertEquals("Strategy", mode.getText());
			assertFalse(form.using_strategy);
		}
	}

	@Test
	void pathShowsClearsAndReplaysTheTrail() throws Exception
	{
		Player me = ClientForm.myplayer;
		// Three points 40 apart along y 50 replace the trail; the first press of chkPathVisible
		// draws the last square at (180,50), and the second press hides the trail again.
		me.path = new Vector(List.of(new Point(100, 50), new Point(140, 50), new Point(180, 50)));
		press(form, "chkPathVisible");
		assertTrue(colourNear(paint(form.drawpanel), 180, 50, Color.red), "the trail's last square");
		press(form, "chkPathVisible");

		// Replay turns the button into Stop and walks the player through the trail, so the second
		// point is awaited; stopping resets both the label and playback_mode.
		press(form, "btnReplayPath");
		JButton replay = field(form, "btnReplayPath");
		assertEquals("Stop", replay.getText());
		await(() -> at(me, 140, 50), "the replay's second point");
		press(form, "btnReplayPath");
		assertEquals("Replay Path", replay.getText());
		assertFalse(me.playback_mode);

		press(form, "btnClrPath");
		// Clearing drops the trail's old points.
		assertFalse(me.path.contains(new Point(180, 50)));
	}

	@Test
	void saveWritesThePathAndOpenReadsItBack() throws Exception
	{
		File file = dir.resolve("ann.path").toFile();
		Vector<Point> trail = new Vector<>(List.of(new Point(1, 2), new Point(3, 4)));
		ClientForm.myplayer.path = trail;
		// The trail is saved with Java serialization; only its first two points are compared,
		// leaving room for points the live player adds after them.
		pressWithDialog(form, "btnSave");
		chooseFile(file);
		await(() -> file.length() > 0, "the saved file");
		Thread.sleep(200);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
		{
			assertEquals(trail.subList(0, 2), ((Vector) in.readObject()).subList(0, 2));
		}

		ClientForm.myplayer.path = new Vector();
		// Open reads the same file back into the player's path.
		pressWithDialog(form, "btnOpenFile");
		chooseFile(file);
		await(() -> ClientForm.myplayer.path.size() >= 2, "the opened path");
		assertEquals(trail.subList(0, 2), ClientForm.myplayer.path.subList(0, 2));
	}

	@Test
	void openRefusesAFileHoldingOtherClasses() throws Exception
	{
		// A Vector of Date is valid serialized data of another class; Open must reject it and keep
		// the same path object, and with nothing to await the test waits a fixed time.
		File file = dir.resolve("date.path").toFile();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
		{
			out.writeObject(new Vector(List.of(new Date())));
		}
		Vector before = ClientForm.myplayer.path;
		pressWithDialog(form, "btnOpenFile");
		chooseFile(file);
		Thread.sleep(500);
		assertTrue(ClientForm.myplayer.path == before, "the path is kept");
	}

	// The rules below run on players that no client broadcasts for.

	static Player loose(double x, double y) throws Exception
	{
		Player p = new Player(Gui.onEdt(() -> new ClientForm()), false);
		p.username = "loose" + x;
		p.type = "I";
		p.location = new Point2D.Double(x, y);
		return p;
	}

	/** The evader's strategy on the map, with the tracker made a guard beside it. */
	static Strategy withTracker(GameMap map, Player me, Player tracker)
	{
		// The tracker becomes a guard, and the table holds just these two players keyed by name,
		// so their names must differ.
		tracker.type = "G";
		Hashtable players = new Hashtable();
		players.put(me.username, me);
		players.put(tracker.username, tracker);
		return new Strategy(map, me, players);
	}

	@Test
	void moveToRefusesObstaclesAndPointsOutsideTheRoom() throws Exception
	{
		Player p = loose(100, 50);
		// A refused move leaves location and path as they were; (10,300) lies between the frame
		// and the room's left wall at x 20, and an accepted move appends its point.
		assertFalse(p.moveTo(250, 200), "inside the tall obstacle");
		assertFalse(p.moveTo(10, 300), "between the room and the frame");
		assertFalse(p.moveTo(900, 50), "outside the frame");
		assertEquals(new Point2D.Double(100, 50), p.location);
		assertTrue(p.path.isEmpty());
		assertTrue(p.moveTo(150, 300));
		assertEquals(List.of(new Point(150, 300)), p.path);
	}

	@Test
	void visibilityPolygonKeepsOutAPointBehindAnObstacle()
	{
		// The sight line to (260,420) meets the tall obstacle's left side near y 281, so that
		// point is hidden.
		CalveFen_2 view = new CalveFen_2(new Point2D.Double(100, 50), ClientForm.map);
		assertTrue(view.getPoly().contains(150, 300));
		assertFalse(view.getPoly().contains(260, 420));
	}

	@Test
	void nextToTheGapTheEvaderStepsOutOfTheTrackersSight() throws Exception
	{
		// (317,148) lies just up and left of the tall obstacle's top right corner, (320,150); one
		// call must move the evader more than 3 pixels, to a point outside the tracker's
		// visibility polygon.
		Player me = loose(317, 148);
		Player tracker = loose(50, 50);
		Strategy strategy = withTracker(ClientForm.map, me, tracker);

		strategy.strategy.getStrategicPoint(me);

		assertTrue(me.location.distance(317, 148) > 3, "it moved");
		assertFalse(new CalveFen_2(tracker.location, ClientForm.map).getPoly().contains(me.location));
	}

	@Test
	void inAnEmptyRoomTheEvaderKeepsItsTarget() throws Exception
	{
		// With no obstacles to hide behind, StrategyTwo_Hiding returns null, and process leaves
		// the target as set.
		GameMap open = new GameMap(new Polygon(new int[] { 20, 780, 780, 20 }, new int[] { 20, 20, 580, 580 }, 4),
				new Vector());
		Player me = loose(400, 300);
		Player tracker = loose(100, 100);
		Strategy strategy = withTracker(open, me, tracker);
		me.target = new Point(500, 300);

		strategy.process();
		assertEquals(new Point(500, 300), me.target);
		assertNull(strategy.StrategyTwo_Hiding(new CalveFen_2(tracker.location, open),
				new CalveFen_2(me.location, open), tracker.location));
	}

	@Test
	void theEscapePointOnAVerticalGapEdgeIsJustBeyondTheFoot() throws Exception
	{
		// Seen from the start, the triangle's lowest corner leaves this gap edge down to the wall.
		Player me = loose(60, 560);
		// An empty player table is enough here; the gap edge is the vertical x = 100 from y 540 to
		// 580, and the expected escape point is one pixel past it at the start's y, (101,560).
		Strategy strategy = new Strategy(ClientForm.map, me, new Hashtable());
		assertEquals(new Point2D.Double(101, 560),
				strategy.Escape_Point(me.location, new Line2D.Double(100, 540, 100, 580), null));
	}

	@Test
	void theFieldOfViewWrapsPastNorth()
	{
		// Bearings run clockwise from up: (105,50) and (95,50) lie about 5.7 degrees either side
		// of north from (100,100), so each is about 15.7 degrees from a bearing across north, 350
		// or 10, while (150,100), due east, is 100 degrees off 350.
		GameMap m = new GameMap();
		m.field = 30;
		assertTrue(m.checkWithinField(new Point(100, 100), new Point(105, 50), 350));
		assertTrue(m.checkWithinField(new Point(100, 100), new Point(95, 50), 10));
		assertFalse(m.checkWithinField(new Point(100, 100), new Point(150, 100), 350));
	}

	@Test
	void aLineFromABearingHoldsItsPointAndParallelLinesMeetNowhere()
	{
		// The line holds a·y + b·x = c: (100,50) lies on it, and so does (110,40), 10 right and 10
		// up, in the north-east direction of bearing 45.
		LineEquation northEast = new LineEquation(new Point(100, 50), 45);
		assertEquals(northEast.c, northEast.a * 50 + northEast.b * 100, 1e-9);
		assertEquals(northEast.c, northEast.a * 40 + northEast.b * 110, 1e-9);

		// The lines x = 100 and x = 200 are parallel, and checkWithin must reject whatever solve
		// returns for them.
		LineEquation wall = new LineEquation(new Point(200, 50), new Point(200, 150));
		assertFalse(wall.checkWithin(MathsPack.solve(new LineEquation(new Point(100, 50), new Point(100, 150)), wall)));
	}
}
