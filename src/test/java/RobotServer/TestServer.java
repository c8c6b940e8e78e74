package RobotServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts one GServer for the whole test run, on a map written here, and speaks to it as the
 * clients do: writeUTF and readUTF on the socket.
 */
public class TestServer
{
	/** A room 20..780 x 20..580 with a tall obstacle, a wide one and a triangle. */
	public static final String MAP = String.join("\n",
			"<ipe version=\"60023\">",
			"<path layer=\"alpha\" stroke=\"red\" pen=\"normal\">",
			"20 20 m", "780 20 l", "780 580 l", "20 580 l", "h", "</path>",
			"<path stroke=\"blue\" pen=\"normal\">",
			"200 150 m", "320 150 l", "320 400 l", "200 400 l", "h", "</path>",
			"<path stroke=\"blue\" pen=\"normal\">",
			"450 250 m", "620 250 l", "620 340 l", "450 340 l", "h", "</path>",
			"<path stroke=\"blue\" pen=\"normal\">",
			"120 450 m", "260 520 l", "100 540 l", "h", "</path>",
			"</ipe>");

	static boolean started = false;

	public static synchronized void start() throws Exception
	{
		if (started)
			return;
		Path map = Files.createTempDirectory("robotmap").resolve("room.xml");
		Files.writeString(map, MAP + "\n");
		Thread server = new Thread(() -> GServer.main(new String[] { map.toString() }));
		server.setDaemon(true);
		server.start();
		for (int i = 0; i < 100; i++)
		{
			try (Socket probe = new Socket("127.0.0.1", GServer.PORT_NUMBER))
			{
				started = true;
				return;
			}
			catch (IOException notYet)
			{
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("server did not start");
	}

	/** One client connection. */
	public static class Client implements AutoCloseable
	{
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;

		public Client() throws Exception
		{
			start();
			socket = new Socket("127.0.0.1", GServer.PORT_NUMBER);
			socket.setSoTimeout(5000);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		}

		public void send(String message) throws IOException
		{
			out.writeUTF(message);
			out.flush();
		}

		/** The next message that is not a relayed one (relayed messages hold an '@'). */
		public String reply() throws IOException
		{
			String line = in.readUTF();
			while (line.contains("@"))
				line = in.readUTF();
			return line;
		}

		/** Reads until a message equal to or starting with the prefix arrives, or times out. */
		public String await(String prefix) throws IOException
		{
			long end = System.currentTimeMillis() + 8000;
			while (System.currentTimeMillis() < end)
			{
				try
				{
					String line = in.readUTF();
					if (line.startsWith(prefix))
						return line;
				}
				catch (SocketTimeoutException e)
				{
					break;
				}
			}
			return null;
		}

		public void close() throws IOException
		{
			socket.close();
		}
	}
}
