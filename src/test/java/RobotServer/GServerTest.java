/*
 * Speaks the server's protocol through TestServer clients. "#! 4" asks for the map, which is sent
 * line by line and ended by DONE; "#! 1 name" logs in, and "#! 2" lists the players. Any message
 * holding '@' is relayed to every client, sender included, and a closed connection is announced as
 * Player_left. The last test starts the server in its own JVM with no arguments.
 */
package RobotServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import RobotServer.TestServer.Client;

class GServerTest
{
	@Test
	void sendsTheMapThenDone() throws Exception
	{
		try (Client c = new Client())
		{
			c.send("#! 4");
			List<String> lines = new ArrayList<>();
			// reply skips relayed messages, so only map lines arrive before DONE.
			for (String line = c.reply(); !line.equals("DONE"); line = c.reply())
				lines.add(line);
			assertEquals(List.of(TestServer.MAP.split("\n")), lines);
		}
	}

	@Test
	void logsInAndListsPlayersWithNothingAfterTheList() throws Exception
	{
		try (Client a = new Client(); Client b = new Client())
		{
			a.send("#! 1 lister");
			assertEquals(" lister login successfully", a.reply());
			b.send("#! 1 listed");
			assertEquals(" listed login successfully", b.reply());

			// The list is a count line, "Total of n players.", followed by n names, each with a
			// leading space.
			a.send("#! 2");
			String total = a.reply();
			assertTrue(total.matches("Total of \\d+ players\\."), total);
			int n = Integer.parseInt(total.split(" ")[2]);
			List<String> names = new ArrayList<>();
			for (int i = 0; i < n; i++)
				names.add(a.reply());
			assertTrue(names.contains(" lister") && names.contains(" listed"), names.toString());
			// The next reply must be the next request's, not the map.
			a.send("#! 1 lister2");
			assertEquals(" lister2 login successfully", a.reply());
		}
	}

	@Test
	void relaysMessagesToEveryClient() throws Exception
	{
		try (Client sender = new Client(); Client other = new Client())
		{
			sender.send("#! 1 sender");
			sender.send("Status@sender@I@1@2@0.0");
			assertNotNull(other.await("Status@sender@I@1@2@0.0"));
			// The sender receives its own message back.
			assertNotNull(sender.await("Status@sender@I@1@2@0.0"), "the sender gets it too");
		}
	}

	@Test
	void announcesAClientThatLeavesRightAfterAMove() throws Exception
	{
		try (Client watcher = new Client())
		{
			watcher.send("#! 1 watcher");
			watcher.send("Status@watcher@G@5@5@0.0");
			// leaver is closed by hand 50 ms after its status, to check that a leave close behind
			// a move is still announced.
			Client leaver = new Client();
			leaver.send("#! 1 leaver");
			Thread.sleep(600);
			leaver.send("Status@leaver@I@1@2@0.0");
			Thread.sleep(50);
			leaver.close();
			assertNotNull(watcher.await("Player_left@leaver"));
		}
	}

	@Test
	void keepsRelayingWhileClientsComeAndGo() throws Exception
	{
		List<Client> crowd = new ArrayList<>();
		try (Client watcher = new Client())
		{
			watcher.send("#! 1 steady");
			// A crowd with a message each makes every broadcast round take a while.
			for (int i = 0; i < 20; i++)
			{
				crowd.add(new Client());
				crowd.get(i).send("#! 1 crowd" + i);
				crowd.get(i).send("Status@crowd" + i + "@I@1@2@0.0");
			}
			Thread.sleep(1000);
			// For two seconds, a new client connects and closes every few milliseconds while the
			// crowd's broadcasts go on; after that the watcher's own status must still come back.
			for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(5))
				new Client().close();
			watcher.send("Status@steady@G@6@6@0.0");
			assertNotNull(watcher.await("Status@steady@G@6@6@0.0"));
		}
		finally
		{
			for (Client c : crowd)
				c.close();
		}
	}

	@Test
	void withoutAMapFilePrintsTheError() throws Exception
	{
		// Runs GServer on the test class path with no arguments, merging its error output into the
		// stream read here.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "RobotServer.GServer")
				.redirectErrorStream(true).start();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream())))
		{
			String line;
			do
				line = out.readLine();
			while (line != null && !line.contains("out of bounds"));
			// The first line mentioning out of bounds must be the JVM's
			// ArrayIndexOutOfBoundsException message for reading the first of zero arguments.
			assertEquals("Index 0 out of bounds for length 0", line);
		}
		finally
		{
			// Ends the server process whatever the outcome.
			p.destroyForcibly();
		}
	}
}
