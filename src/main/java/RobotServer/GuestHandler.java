/*
 * A per-connection server handler. Each one reads UTF messages from its client: a message starting
 * with "#!" is parsed into a numeric code and a data string for handleSpecial (1 sets the player
 * name, 2 lists players, 4 sends the map ending with "DONE"), and any other message is stored as
 * that client's broadcast. The static handlers list, player table and broadcast table are shared
 * by all handlers and by GServer's broadcaster thread, and lockBroadcast and releaseBroadcast
 * guard the broadcast table between them. On leaving, a handler removes itself, announces the
 * departure and drops its name.
 */
package RobotServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class GuestHandler extends Thread
{
	protected Socket socketIncoming;
	/**
	 * Read by GServer's broadcaster, which iterates over a copy so handlers can join or leave
	 * meanwhile.
	 */
	protected static Vector<GuestHandler> handlers = new Vector<GuestHandler>();
	protected DataInputStream dataIn;
	protected DataOutputStream dataOut; 
	protected Thread listener;
	/**
	 * Maps each player name, as given to code 1 with its leading space, to its handler.
	 */
	protected static Hashtable playerTable = new Hashtable();
	protected String myname;
	protected Vector mapData;
	/**
	 * Keyed by the sender's remote port, so it holds only the latest message from each connection.
	 */
	static Hashtable<Integer,String> htBroadcast = new Hashtable<Integer,String>();
	private static  boolean lockedBroadcast = false;

	/**
	 * Static synchronized on GuestHandler.class, so wait releases that monitor until
	 * releaseBroadcast calls notifyAll; then the flag is taken.
	 */
	public static synchronized void lockBroadcast()
	{
		try
		{
			if (lockedBroadcast)
				GuestHandler.class.wait();
			lockedBroadcast = true;
		}
		catch(InterruptedException ie)
		{
			ie.printStackTrace();
		}
	}

	public static synchronized void releaseBroadcast()
	{
		if (lockedBroadcast)
			lockedBroadcast = false;
		GuestHandler.class.notifyAll();
	}

	public GuestHandler(Socket socket,Vector map)
	{
		socketIncoming = socket;
		mapData = map;
	}
    
	public void run()
	{
		try
		{
			String message;
			String data;
			StringTokenizer tokenizer;
			// Registered only once the listener thread starts, so the broadcaster begins writing
			// to this client from then on.
			handlers.add(this);
			while(!Thread.interrupted())
			{
				message = dataIn.readUTF();
				
				if (message.startsWith("#!")){
					// For "#! 1 bob", the first token "#!" is skipped, the code is 1 and the data
					// is " bob"; "#! 4" gives code 4 and empty data.
					tokenizer = new StringTokenizer(message);
					tokenizer.nextToken();
					// A bare "#!" or a non-numeric code is dropped without a reply.
					if (!tokenizer.hasMoreTokens())
						continue;
					int codeInt;
					try
					{
						codeInt = Integer.parseInt(tokenizer.nextToken());
					}
					catch (NumberFormatException nfe)
					{
						continue;
					}
					data = "";
					while(tokenizer.hasMoreElements()){
						data += " "+tokenizer.nextToken();	
					}
					handleSpecial(codeInt,data);
				}
				else
					sendOut(message, this);
        		// Each message handled is followed by a half-second pause on this connection.
        		sleep(500);
			} 
        }
        catch (EOFException ignored)
		{
		}
        catch (IOException ex)
		{
			// listener is still this thread only if stop2 has not already run, so the error is
			// reported only for a connection that was still open.
			if (listener == Thread.currentThread())
				System.out.println("Communication Error");
		}
		catch(InterruptedException ie)
		{
			ie.printStackTrace();
		}
		finally
		{
			System.out.println(myname + " left game");
			// Removing first stops the broadcaster from writing to this closed connection on its
			// next pass.
			handlers.remove(this);
			if (myname != null)
			{
				// The name is trimmed here because names are stored with the leading space left by
				// parsing.
				sendOut("Player_left@" + myname.trim(),this);
				playerTable.remove(myname);
			}
			System.out.println("Current Players");
			Enumeration playerleft = playerTable.keys();
			while(playerleft.hasMoreElements()){
				System.out.println(playerleft.nextElement());
			}
			
		}
		// Runs after the finally block and closes the output stream, which also closes the socket.
		stop2();
    }
	
	/**
	 * Overrides Thread.start: the streams are built and a new Thread runs this object's run, while
	 * the handler's own thread is never started.
	 */
	public synchronized void start()
	{
		if (listener == null)
		{
            try
            {
				dataIn = new DataInputStream(new BufferedInputStream(socketIncoming.getInputStream()));
    			dataOut = new DataOutputStream(new BufferedOutputStream(socketIncoming.getOutputStream()));
                listener = new Thread(this);
                listener.start();
            }
            catch (IOException ignored)
			{
			}
        }
    }
    
    public synchronized void stop2()
	{
		if (listener != null)
		{
            try
			{
				// Called from run on the listener itself, so it does not interrupt itself.
				if (listener != Thread.currentThread())
					listener.interrupt();
                listener = null;
				dataOut.close();
            }
            catch (IOException ignored)
			{
			}
        }
    }

	/**
	 * Static synchronized and re-entering lockBroadcast on the same class monitor, so it waits
	 * while the broadcaster holds the lock.
	 */
	protected static synchronized void sendOut(String message,GuestHandler sender)
	{
		lockBroadcast();
		// A later message from the same connection replaces the earlier one under the same port
		// key.
		htBroadcast.put(new Integer(sender.socketIncoming.getPort()),message);
		releaseBroadcast();
	}

	protected void handleSpecial(int number, String data)
	{
		switch (number)
		{
			case 1: //Set Name
				// A name already held by any handler leaves everything unchanged and sends no
				// reply; otherwise the new name is taken before the old one is released.
				if(playerTable.putIfAbsent(data,this) == null){
					if(myname != null)
						playerTable.remove(myname);
					myname = data;
					try{
						System.out.println(myname + " logged in");
						dataOut.writeUTF(data + " login successfully");
						dataOut.flush();
					}
					catch(IOException ex)
					{ 
					}
				}
				break;
			case 2: //Get List of Players			
				try{
					Enumeration names = playerTable.keys();
					// The reply is the count line followed by one UTF string per name.
					dataOut.writeUTF("Total of " + playerTable.size() + " players.");
					dataOut.flush();
					while(names.hasMoreElements())
					{ 
						dataOut.writeUTF((String)names.nextElement());
						dataOut.flush();
					}
				}
				catch(IOException ex)
				{ 
				}
				break;
			case 4:
				try{
					System.out.println("Sending Map");
					Enumeration lines = mapData.elements();
					while(lines.hasMoreElements()){
						dataOut.writeUTF((String)lines.nextElement());
						dataOut.flush();
					}
					// "DONE" is the end marker that GClient.getMap waits for; codes other than 1,
					// 2 and 4 get no reply.
					dataOut.writeUTF("DONE");
					dataOut.flush();
				}
				catch(Exception e){}
				break;
		}
	}
}
