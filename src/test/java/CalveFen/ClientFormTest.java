/*
 * Drives the CalveFen ClientForm as a user would, through the Gui helpers. A new window is built
 * and shown on the event dispatch thread before each test and disposed after it. Tests act by
 * selecting tabs, pressing named buttons, clicking the draw panel and answering or filling
 * dialogs. They read results from ClientForm's static map, players, guard, intruder and myWorld,
 * and from pixels of an image painted from the draw panel. The last tests use World, CalveFen_2
 * and GClient directly, without the window.
 */
package CalveFen;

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
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import RobotServer.TestServer;
import TestSupport.Gui;

/** A fresh "Visibility Polygon Calculation" window for each test. */
class ClientFormTest
{
	/**
	 * The same room and three obstacles as TestServer.MAP, in the .map format. The tests expect it
	 * to load with the guard at (40,60) and the intruder at (90,60), and saving that state must
	 * give this text back exactly, ending with the newline that the final empty string adds.
	 */
	static final String MAP_FILE = String.join("\n", "0 0", "3 40 60 90 60",
			"200 150 320 150 320 400 200 400", "450 250 620 250 620 340 450 340", "120 450 260 520 100 540",
			"4", "20 20 780 20 780 580 20 580", "");

	/**
	 * Made new before each test and disposed after it; the state it shows is static in ClientForm,
	 * so tests read that state through the class.
	 */
	ClientForm form;

	/**
	 * A new temporary folder per test, for the map files written and saved.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void open() throws Exception
	{
		form = Gui.onEdt(() -> new ClientForm());
		onEdt(() -> form.setVisible(true));
	}

	@AfterEach
	void close() throws Exception
	{
		onEdt(() -> form.dispose());
	}

	/**
	 * Selects a tab by index on the event thread; the tests show that index 0 puts the form in
	 * edit mode and indexes 1 and 2 in play mode, and they await that change before acting.
	 */
	void tab(int index) throws Exception
	{
		JTabbedPane tabs = field(form, "jTabbedPane1");
		onEdt(() -> tabs.setSelectedIndex(index));
	}

	/**
	 * Flattens a polygon to x0, y0, x1, y1 and so on, so comparing two lists also checks vertex
	 * order; the four-corner room gives eight numbers.
	 */
	static List<Integer> coords(Polygon p)
	{
		List<Integer> c = new ArrayList<>();
		for (int i = 0; i < p.npoints; i++)
		{
			c.add(p.xpoints[i]);
			c.add(p.ypoints[i]);
		}
		return c;
	}

	/**
	 * Each element is cast to Polygon, so the raw Vector must hold only polygons or a
	 * ClassCastException follows.
	 */
	static List<List<Integer>> coords(Vector polygons)
	{
		List<List<Integer>> c = new ArrayList<>();
		for (Object p : polygons)
			c.add(coords((Polygon) p));
		return c;
	}

	/**
	 * Masks off the alpha byte so the pixel compares with 0xRRGGBB literals.
	 */
	static int rgb(BufferedImage image, int x, int y)
	{
		return image.getRGB(x, y) & 0xffffff;
	}

	/**
	 * xy holds x, y pairs, read two at a time; the tests pass button 1 to place vertices and 3 to
	 * end a shape.
	 */
	void clickAll(int button, int... xy) throws Exception
	{
		for (int i = 0; i < xy.length; i += 2)
			click(form.drawpanel, xy[i], xy[i + 1], button);
	}

	@Test
	void startsWithTheDefaultRoomBothPlayersAndBothPolygons() throws Exception
	{
		assertEquals(List.of(0, 0, 800, 0, 800, 600, 0, 600), coords(ClientForm.map.room));
		assertEquals(new Point(50, 50), ((Player) ClientForm.players.get("Dummy")).location);
		assertEquals("G", ClientForm.guard.type);
		assertEquals(new Point(100, 50), ((Player) ClientForm.players.get("Dummy2")).location);
		assertEquals("I", ClientForm.intruder.type);

		// The centre of the room lies in the guard's filled polygon, the top wall at (400,0) lies
		// on the intruder's polygon edge, and each player is drawn just below its location.
		BufferedImage image = paint(form.drawpanel);
		assertEquals(0x005050, rgb(image, 400, 300), "the guard's polygon, filled");
		assertTrue(colourNear(image, 400, 0, Color.red), "the intruder's polygon edge");
		assertTrue(colourNear(image, 50, 55, Color.cyan) && colourNear(image, 100, 55, Color.red), "both players");
	}

	@Test
	void drawnObstacleJoinsTheMapAndListAndIsSelectedByAClick() throws Exception
	{
		// Selecting tab 1 first makes the step to tab 0 a real change, since selecting the index
		// already selected fires no change event.
		tab(1);
		tab(0);
		await(() -> form.edit, "edit mode on the MapEdit tab");
		// jButton2 begins an obstacle: left clicks place its vertices and the right click ends it.
		press(form, "jButton2");
		clickAll(1, 300, 200, 400, 200, 400, 300);
		clickAll(3, 350, 250);

		assertEquals(List.of(List.of(300, 200, 400, 200, 400, 300)), coords(ClientForm.map.polygons));
		JList list = field(form, "jList1");
		assertEquals(1, list.getModel().getSize());
		// From (100,50) the sight line to (500,325) crosses x = 350 at y ≈ 222, between the
		// triangle's 200 and 250 there, so that point lies in the new obstacle's shadow.
		assertFalse(new CalveFen_2(new Point(100, 50), ClientForm.map).getPoly().contains(500, 325),
				"the polygons see the new obstacle");

		// In edit mode a left click inside an existing obstacle selects its row in jList1, here
		// the only row.
		clickAll(1, 380, 220);
		assertEquals(0, list.getSelectedIndex());
	}

	@Test
	void warnedEditsDrawTheRoomDeleteAnObstacleAndStartANewMap() throws Exception
	{
		tab(1);
		tab(0);
		await(() -> form.edit, "edit mode");
		// jButton3 first asks for confirmation; answer 0 lets the next left clicks draw the room
		// and the right click close it.
		pressWithDialog(form, "jButton3");
		Gui.answer(0);
		clickAll(1, 10, 10, 700, 10, 700, 500, 10, 500);
		clickAll(3, 300, 300);
		assertEquals(List.of(10, 10, 700, 10, 700, 500, 10, 500), coords(ClientForm.map.room));

		press(form, "jButton2");
		clickAll(1, 300, 200, 400, 200, 400, 300);
		// The right click at (0,0) ends the obstacle before the left click at (380,220) selects it
		// for jButton6 to delete.
		clickAll(3, 0, 0);
		clickAll(1, 380, 220);
		pressWithDialog(form, "jButton6");
		Gui.answer(0);
		// Only the obstacle goes; the room drawn above must stay.
		await(() -> ClientForm.map.polygons.isEmpty(), "the deletion");
		assertEquals(List.of(10, 10, 700, 10, 700, 500, 10, 500), coords(ClientForm.map.room), "the room stays");

		pressWithDialog(form, "jButton4");
		Gui.answer(0);
		// The await waits for a room of four points starting at x 0, which the drawn room,
		// starting at 10, does not match.
		await(() -> ClientForm.map.room.npoints == 4 && ClientForm.map.room.xpoints[0] == 0, "the default map");
		assertEquals(List.of(0, 0, 800, 0, 800, 600, 0, 600), coords(ClientForm.map.room));
	}

	@Test
	void chooseMapReadsIpeXmlAndMapFilesIntoTheSameRoom() throws Exception
	{
		// The same room in both formats, so the two loads must give equal room and obstacle lists.
		File xml = dir.resolve("room.xml").toFile();
		Files.writeString(xml.toPath(), TestServer.MAP + "\n");
		File map = dir.resolve("room.map").toFile();
		Files.writeString(map.toPath(), MAP_FILE);

		pressWithDialog(form, "jButton1");
		chooseFile(xml);
		await(() -> ClientForm.map.polygons.size() == 3, "the xml map");
		List<Integer> room = coords(ClientForm.map.room);
		List<List<Integer>> obstacles = coords(ClientForm.map.polygons);
		assertEquals(List.of(20, 20, 780, 20, 780, 580, 20, 580), room);
		assertEquals(List.of(200, 150, 320, 150, 320, 400, 200, 400), obstacles.get(0));

		pressWithDialog(form, "jButton1");
		// After the XML load, the .map file must give the same shapes and also place both players,
		// with the intruder being the object stored under Dummy2.
		chooseFile(map);
		await(() -> ClientForm.guard.location.equals(new Point(40, 60)), "the guard at the .map start");
		assertEquals(room, coords(ClientForm.map.room));
		assertEquals(obstacles, coords(ClientForm.map.polygons));
		await(() -> ClientForm.players.get("Dummy2") == ClientForm.intruder, "the players in the table");
		assertEquals(new Point(90, 60), ClientForm.intruder.location);

		// A .txt file loads as no map; with no change to await, the test waits a fixed time and
		// then checks that ClientForm.map is still the same object.
		GameMap before = ClientForm.map;
		File other = dir.resolve("room.txt").toFile();
		Files.writeString(other.toPath(), "nothing");
		pressWithDialog(form, "jButton1");
		chooseFile(other);
		Thread.sleep(1500);
		assertSame(before, ClientForm.map);
	}

	@Test
	void saveMapWritesEitherFormatAndTheFileReadsBack() throws Exception
	{
		File source = dir.resolve("source.map").toFile();
		Files.writeString(source.toPath(), MAP_FILE);
		// The map and both players are set to match MAP_FILE, so the saved text can be compared
		// with it exactly.
		ClientForm.map = new GameMap(source.getPath());
		ClientForm.guard.location = new Point(40, 60);
		ClientForm.intruder.location = new Point(90, 60);

		pressWithDialog(form, "jButton5");
		// The chosen filter's description picks the format, and the extension is added to the bare
		// name, giving saved.map here and saved.xml below.
		chooseFile(dir.resolve("saved").toFile(), "CalveFen format");
		File map = dir.resolve("saved.map").toFile();
		await(map::exists, "saved.map");
		// The file can exist before its writing ends, so the read waits a little longer; line
		// separators are then turned into "\n" to match MAP_FILE.
		Thread.sleep(300);
		assertEquals(MAP_FILE, Files.readString(map.toPath()).replace(System.lineSeparator(), "\n"));

		pressWithDialog(form, "jButton5");
		chooseFile(dir.resolve("saved").toFile(), "IPE XML format");
		File xml = dir.resolve("saved.xml").toFile();
		await(xml::exists, "saved.xml");
		Thread.sleep(300);
		// The XML is read back with IPEXMLReader, and its room and polygons are compared with the
		// map that was saved.
		IPEXMLReader read = new IPEXMLReader(xml.getPath());
		assertEquals(coords(ClientForm.map.room), coords(read.tempRoom));
		assertEquals(coords(ClientForm.map.polygons), coords(read.polygons));

		pressWithDialog(form, "jButton5");
		// A folder that does not exist makes the save fail; Gui.answer here both closes the dialog
		// and returns its message.
		chooseFile(dir.resolve("missing/saved").toFile(), "CalveFen format");
		assertTrue(String.valueOf(Gui.answer(0)).startsWith("The map was not saved"));
	}

	@Test
	void visibilityBoxesShowAndHideWhatTheyName() throws Exception
	{
		// Pressing guard_fill leaves the room's centre black, pressing intruder_fill shows the
		// intruder's fill there instead, and pressing intruder_vp removes that fill and the
		// intruder's edges.
		press(form, "guard_fill");
		assertEquals(0, rgb(paint(form.drawpanel), 400, 300), "no fill");
		press(form, "intruder_fill");
		assertEquals(0x500000, rgb(paint(form.drawpanel), 400, 300), "the intruder's fill");
		press(form, "intruder_vp");
		BufferedImage image = paint(form.drawpanel);
		assertEquals(0, rgb(image, 400, 300));
		assertFalse(colourNear(image, 400, 0, Color.red), "no intruder edges");

		// A trail point is added straight to the path; its square covers (605,405) only once
		// intruder_path is pressed.
		ClientForm.intruder.path.add(new Point(600, 400));
		assertEquals(0, rgb(paint(form.drawpanel), 605, 405));
		press(form, "intruder_path");
		assertEquals(0x1e0000, rgb(paint(form.drawpanel), 605, 405), "the trail's square");
	}

	@Test
	void controlsPickThePlayerThatTheMouseMoves() throws Exception
	{
		tab(1);
		await(() -> !form.edit, "play mode on the Visibility tab");
		JComboBox controller = field(form, "controller");
		// Controller index 1 makes the mouse move the guard and index 0 the intruder; the intruder
		// meanwhile stays at (100,50).
		onEdt(() -> controller.setSelectedIndex(1));

		// A left click or a drag places the player at once, while a right click sets a target that
		// the player walks to, so that move is awaited.
		click(form.drawpanel, 300, 300, 1);
		assertEquals(new Point(300, 300), ClientForm.guard.location);
		click(form.drawpanel, 320, 300, 3);
		await(() -> ClientForm.guard.location.equals(new Point(320, 300)), "the walk to the target");
		onEdt(() -> form.drawpanel.dispatchEvent(new MouseEvent(form.drawpanel, MouseEvent.MOUSE_DRAGGED,
				System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 330, 310, 0, false)));
		assertEquals(new Point(330, 310), ClientForm.guard.location);
		assertEquals(new Point(100, 50), ClientForm.intruder.location);

		onEdt(() -> controller.setSelectedIndex(0));
		click(form.drawpanel, 500, 500, 1);
		assertEquals(new Point(500, 500), ClientForm.intruder.location);

		assertFalse(ClientForm.guard.path.isEmpty());
		// The moves above left a trail on the guard; jButton8 empties both players' paths.
		press(form, "jButton8");
		assertTrue(ClientForm.guard.path.isEmpty() && ClientForm.intruder.path.isEmpty());
	}

	@Test
	void gridTabBuildsTheWorldAndItsBoxesShowIt() throws Exception
	{
		// An obstacle near the intruder is added before entering the Grid tab, so the world built
		// there includes it.
		ClientForm.map.addPolygon(new Polygon(new int[] { 90, 150, 150, 90 }, new int[] { 130, 130, 170, 170 }, 4));
		tab(0);
		await(() -> form.edit, "edit mode");
		tab(2);
		await(() -> !form.edit, "play mode on the Grid tab");

		// Cleared so that pressing jCheckBox1 must build the world itself.
		ClientForm.myWorld = null;
		press(form, "jCheckBox1");
		assertNotNull(ClientForm.myWorld, "GridLines builds the world when none was");
		assertTrue(ClientForm.myWorld.target.target);
		// The grid line at x 80 is one tenth of the 800-pixel width.
		assertTrue(colourNear(paint(form.drawpanel), 80, 300, Color.gray), "a grid line at 800/10");

		press(form, "jCheckBox2");
		BufferedImage image = paint(form.drawpanel);
		// (85,125) lies outside the obstacle, which starts at x 90 and y 130, so pink there shows
		// that the whole cell is marked; (85,5) is in the same cell as the intruder at (100,50).
		assertEquals(Color.pink.getRGB() & 0xffffff, rgb(image, 85, 125), "the obstacle's cell");
		assertEquals(Color.magenta.getRGB() & 0xffffff, rgb(image, 85, 5), "the intruder's cell");
		// policy is indexed [column][row]; cell (2,0) points left and cell (1,1) points up, and
		// both lead into cell (1,0), which holds the intruder.
		assertEquals('L', ClientForm.myWorld.policy[2][0]);
		assertEquals('U', ClientForm.myWorld.policy[1][1]);
	}

	@Test
	void worldPolicyLeadsAroundAnObstacleToTheTarget() throws Exception
	{
		GameMap map = new GameMap();
		// Blocks cells (1,1) to (3,1) of a 5 x 5 grid of 160 x 120 cells.
		map.addPolygon(new Polygon(new int[] { 170, 630, 630, 170 }, new int[] { 130, 130, 230, 230 }, 4));
		// (400,60) falls in cell (2,0) of the 160 x 120 cells; it becomes the target with reward
		// 1, and runEq then fills policy.
		World world = new World(5, 5, map);
		world.setTargetGrid(new Point(400, 60)).setReward(1);
		world.runEq();

		// Starting at the bottom middle, (2,4), the straight way up meets the obstacle at (2,1),
		// so the policy must lead round it; 25 steps, one per cell, bound the walk.
		int x = 2, y = 4;
		for (int steps = 0; steps < 25 && !world.map[x][y].target; steps++)
		{
			switch (world.policy[x][y])
			{
				case 'U': y--; break;
				case 'D': y++; break;
				case 'L': x--; break;
				case 'R': x++; break;
			}
			assertFalse(world.map[x][y].isObstacle(), "stepped into an obstacle at " + x + "," + y);
		}
		assertTrue(world.map[x][y].target, "reached the target");
	}

	@Test
	void visibilityPolygonKeepsOutAPointBehindAnObstacle() throws Exception
	{
		File map = dir.resolve("room.map").toFile();
		Files.writeString(map.toPath(), MAP_FILE);
		CalveFen_2 view = new CalveFen_2(new Point(100, 50), new GameMap(map.getPath()));
		// The sight line from (100,50) to (260,420) meets the tall obstacle's left side x = 200 at
		// y ≈ 281, within its 150 to 400, so that point is hidden, while the line to (150,300)
		// meets nothing.
		assertTrue(view.getPoly().contains(150, 300));
		assertFalse(view.getPoly().contains(260, 420));
		// From the room's own corner (20,20), a point across the room must still be inside the
		// polygon.
		assertTrue(new CalveFen_2(new Point(20, 20), new GameMap(map.getPath())).getPoly().contains(400, 100),
				"from the room's corner");
	}

	@Test
	void aClientThatLosesItsServerLeavesNoPartialMap() throws Exception
	{
		// nohost.invalid never resolves, so starting this client leaves dataOut null.
		GClient unreachable = new GClient("nohost.invalid", 8189, form);
		unreachable.start();
		assertNull(unreachable.dataOut);

		File temp = new File("temp.txt");
		// A one-shot local server on a free port reads the client's first message, answers with
		// only the first line of an IPE map and closes.
		try (ServerSocket server = new ServerSocket(0))
		{
			GClient cut = new GClient("localhost", server.getLocalPort(), form);
			Thread serve = new Thread(() -> {
				try (Socket s = server.accept())
				{
					new DataInputStream(s.getInputStream()).readUTF();
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					out.writeUTF("<ipe version=\"60023\">");
					out.flush();
				}
				catch (IOException e)
				{
				}
			});
			serve.start();
			cut.start();
			serve.join();
		}
		// A map cut off like that must not leave temp.txt in the working folder.
		assertFalse(temp.exists(), "a map cut short");
	}
}
