package RobotClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

// specifies the client interface and acts as a message handler
class GClient extends Thread
{
        protected String hostIP;
        protected int portNo;
        protected DataInputStream dataIn;
        protected DataOutputStream dataOut;
        protected Thread listener;
        private String myLogName ;

        ClientForm main;
        
        public GClient(String host, int port, ClientForm main)
        {
                //Assign host and port to variable
                hostIP = host;
                portNo = port;
                // set login name to empty
                myLogName = "";

                this.main = main;
        }

        /**
         * Overrides Thread.start. It connects, requests the map and logs in on the calling thread,
         * then runs run() on a separate Thread wrapping this. getMap must come before the listener
         * starts, since both read dataIn. The listener check makes repeat calls do nothing.
         */
        public synchronized void start()
        {
                // connect, fetch the map, then listen in a separate thread
                System.out.println( "Starting..." );
                if (listener == null)
                {
                        try
                        {
                                Socket socket = new Socket(hostIP, portNo);

                                // input and output connected to the socket streams
                                dataIn = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                                dataOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                        }
                        catch (Exception ex)
                        {
                                // Nothing more is sent; dataOut stays null, which the caller checks.
                                ex.printStackTrace();
                                return;
                        }

                        getMap();
                        // myLogName is still empty here; the caller sends the real name
                        // afterwards.
                        logIn(myLogName);
                        System.out.println("Done");

                        // thread listens for messages from the server
                        listener = new Thread(this);
                        listener.start();
                }
        }

        /**
         * Closing dataOut closes the socket, which makes a blocked readUTF in run() throw. An
         * interrupt alone does not end that read.
         */
        public synchronized void stop2() throws IOException
        {
                if (listener != null)
                {
                        listener.interrupt();
                        listener = null;

                        // close connection to the server
                        dataOut.close();
                }
        }


        public void run()
        {
                // listen for what comes from the server
                try
                {
                        // Each message is a writeUTF frame: a 2-byte length and then modified
                        // UTF-8, so one message holds at most 65535 bytes.
                        while (!Thread.interrupted())
                        {
                                String line = dataIn.readUTF();
                                // call process to parse server message
                                main.process(line);
                        }
                }
                catch (IOException ex)
                {
                        // call error function
                        handleIOException(ex);
                }
        }

        protected synchronized void handleIOException(IOException ex)
        {
                if (listener != null)
                {
                        //print error message
                        System.out.println(ex + "\n");
                        // run() executes on listener, so this skips interrupting the thread that
                        // is handling its own failure. Clearing listener makes later calls, and a
                        // later stop2, do nothing.
                        if (listener != Thread.currentThread())
                                listener.interrupt();

                        listener = null;
                        try
                        {
                                //close the server connection
                                dataOut.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                }
        }


        // send the login name to the server
        public void logIn( String name )
        {
                // The login frame is "#! 1 " followed by the name. Write failures are dropped.
                try
                {
                        // delimiter
                        dataOut.writeUTF("#! 1 " + name);
                        dataOut.flush();
                }
                catch (IOException ex)
                {

                }
        } // end login


        public synchronized void getMap()
        {
                // The request is "#! 4". The reply is lines up to a literal "DONE", copied to
                // temp.txt in the working directory and replacing its contents. On any failure the
                // file is closed and deleted, so the caller's reading of it fails.
                PrintWriter pw = null;
                try
                {
                        System.out.println( "Getting Map" );
                        // delimiter
                        dataOut.writeUTF("#! 4");
                        dataOut.flush();

                        FileOutputStream outfile = new FileOutputStream( "temp.txt" );

                        pw = new PrintWriter( outfile );
                        String input = dataIn.readUTF();
                        while( ! input.equals( "DONE" ) )
                        {
                                pw.println( input );
                                input = dataIn.readUTF();
                        }
                        pw.close();
                } catch( Exception ex )
                {
                        if( pw != null )
                                pw.close();
                        new File( "temp.txt" ).delete();
                }
        }


        // send a text message to the server
        public void sendTxt(String message)
        {
                try
                {
                        dataOut.writeUTF(message);
                        dataOut.flush();
                }
                catch (IOException ex)
                {
                        ex.printStackTrace();
                }
	}
}
