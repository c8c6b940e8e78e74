/*
 * A client for the robot server: start opens the socket, asks for the map with "#! 4" and saves
 * the reply lines to temp.txt until "DONE", then logs in with "#! 1 " and the stored name. After
 * that a separate listener thread runs run(), handing each incoming UTF string to main.process.
 * stop2 and handleIOException share the listener field: clearing it and closing the output stream
 * ends the session, and a later start can open a new one.
 */
package CalveFen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

class GClient extends Thread
{
	protected String hostIP;
	protected int portNo;
	protected DataInputStream dataIn;
	protected DataOutputStream dataOut; 
  	protected Thread listener;
	private String myLogName;
	ClientForm main;
	
	public GClient(String host, int port, ClientForm main)
	{
		this.hostIP = host;
		this.portNo = port;
		myLogName = "";	
		this.main = main;
	}

	public synchronized void start()
	{
		System.out.println("Starting...");
		// A non-null listener means a session is already running, so repeated start calls do
		// nothing.
		if (listener == null)
		{
            try
			{
				Socket socket = new Socket(hostIP,portNo);
				dataIn = new DataInputStream(new BufferedInputStream(socket.getInputStream())); 
				dataOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			}
			catch (Exception ex)
			{
				// Nothing more is sent; dataOut stays null.
				ex.printStackTrace();
				return;
			}
			// The map is read synchronously before the listener exists, so run() cannot consume
			// the map lines or the "DONE" marker.
			getMap();
			logIn(myLogName);
			System.out.println("Done");
			// This object's run is executed on a new Thread; the GClient thread itself is never
			// started, since start is overridden.
			listener = new Thread(this);
			listener.start();
        }
    } 
    
    public synchronized void stop2() throws IOException
	{
		if (listener != null)
		{
			listener.interrupt();
			listener = null;
			dataOut.close();
        }
    }

    public void run()
	{
		String line;
		try 
		{
			while(!Thread.interrupted())
			{
				// readUTF blocks and is not woken by interrupt; the loop ends when the socket is
				// closed and the read throws, which lands in handleIOException.
				line = dataIn.readUTF();
            	main.process(line);
    		}
    	}
		catch (IOException ex)
		{
			handleIOException(ex);
    	}
	}

    protected synchronized void handleIOException(IOException ex)
	{
		if (listener != null)
		{	
			System.out.println(ex + "\n");
        	// The listener does not interrupt itself when it is the thread reporting the error.
        	if (listener != Thread.currentThread())
				listener.interrupt();
        	listener = null;
			try
			{
				// Closing the data stream closes the socket's output stream and with it the
				// socket.
				dataOut.close();
			}
			catch (IOException ignored)
			{}
		}
	}

	public void logIn(String name)
	{
		try
		{
			// Code 1 is the server's set-name request; the name follows after a space.
			dataOut.writeUTF("#! 1 " + name);
			dataOut.flush();
		}
		catch(IOException ex){ }	
	}

	// On any failure temp.txt is closed and deleted, so no partial map is left to read.
	public synchronized void getMap()
	{
		PrintWriter pw = null;
		try
		{
			System.out.println("Getting Map");
			dataOut.writeUTF("#! 4");
			dataOut.flush();
			FileOutputStream outfile = new FileOutputStream("temp.txt");
			pw = new PrintWriter(outfile);
			String input = dataIn.readUTF();
			// The server sends the map one line per UTF string and ends with the literal "DONE".
			while(!input.equals("DONE")){
				pw.println(input);
				input = dataIn.readUTF();
			}
			pw.close();
		}
		catch(Exception ex)
		{
			if (pw != null)
				pw.close();
			new File("temp.txt").delete();
		}
	}

	public void sendTxt(String message)
	{
		try
		{
			dataOut.writeUTF(message);
			dataOut.flush();
		}
		catch(IOException ex){ }
	}
}
