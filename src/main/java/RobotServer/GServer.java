/*
 * A server that runs two loops side by side. A broadcaster thread, every 500 ms and while holding
 * GuestHandler's broadcast lock, writes each stored broadcast message to each connected handler.
 * The main thread reads the map file named by the first argument into a vector of lines, then
 * accepts connections on port 8189 forever, giving each client a GuestHandler that shares the same
 * map lines.
 */
package RobotServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class GServer
{
	static int PORT_NUMBER = 8189; 
 
	public static void main(String args[])
	{
		Runnable coreBroadcaster = new Runnable()
		{
			public void run()
			{
				// Entries are only ever put into this table, with one per sender port, so every
				// stored message is written again to every handler on each half-second cycle.
				Hashtable<Integer,String> htBroadcast = GuestHandler.htBroadcast;
				try
				{
					while(true)
					{
						// While this lock is held, GuestHandler.sendOut blocks, so no message is
						// added in the middle of a pass.
						GuestHandler.lockBroadcast();
						System.out.println(htBroadcast);
						System.out.println(GuestHandler.handlers);
						// A copy: handlers join and leave while the messages are written.
						for(GuestHandler handler : GuestHandler.handlers.toArray(new GuestHandler[0]))
						{
							Enumeration<Integer> en = htBroadcast.keys();
							while(en.hasMoreElements())
							{
								int key = en.nextElement();
								String message = htBroadcast.get(key);
								// A client that has just left fails here until its handler
								// removes it; the others are still served.
								try
								{
									handler.dataOut.writeUTF(message);
									handler.dataOut.flush();
								}
								catch(IOException ie)
								{
									// The break skips only this handler's remaining messages; the
									// outer loop goes on with the next handler.
									break;
								}
							}
						}
						
						GuestHandler.releaseBroadcast();
						
						Thread.sleep(500);
					}
				}
				catch(InterruptedException ie)
				{
					ie.printStackTrace();
				}
			}
		};
		// The broadcaster starts before the map file is read, so it keeps running even if reading
		// the map or opening the port fails below.
		new Thread(coreBroadcaster).start();
		
		try
		{
			Vector mapString = new Vector();
			// With no argument, args[0] throws, and the exception is reported by the catch at the
			// end, which prints only its message.
			FileInputStream infile = new FileInputStream(args[0]);
			BufferedReader reader = new BufferedReader(new InputStreamReader(infile));
			String inputLine = reader.readLine();
			while(inputLine!=null)
			{
				mapString.add(inputLine);
				inputLine = reader.readLine();
			}	
			reader.close();
			ServerSocket server = new ServerSocket( PORT_NUMBER );
			Socket client;

			GuestHandler handler;
			
			System.out.println( "Server Ready");
			for(;;)
			{
					client = server.accept();
					System.out.println( "Player from " 
							+ client.getInetAddress());
					// Every handler gets the same Vector of map lines and only reads it.
					handler = new GuestHandler(client,mapString);				
					handler.start();
			}
        }
        catch (Exception e)
		{
			System.out.println( e.getMessage() );
		}
    }
}
