package RobotClient;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Class to store static helper methods that are used commonly throughout
 * to help in the development.
 */
public class util
{

    public static String getWeb = "http://server.example/app/";
    public static int port = 1234; // This needs to be customized to a port that your router/firewall allows

    public static String phpLoc()
    {
        String phploc;
        try
        {
            // Uses the first line of the remote file. Any failure, an empty file included, yields
            // "".
            phploc = (String) getResponse("http://files.example/app/phploc.txt")[0];
        }
        catch (Exception e)
        {
            phploc = ""; // its a local connection then
        }
        return phploc;
    }

    public static void showMessage(String message)
    {
        JOptionPane.showMessageDialog(null, message);
    }

    /**
     * Method to load an object from the filename
     * @param fn Filename of the object to load
     * @return Object returned in the object stream, or null on failure
     */
    public static Object loadObject(String fn)
    {

        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fn)))
        {
            // Any failure, including a missing file or an unknown class, returns null.
            return ois.readObject();
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Helper method to center a given component on the screen.
     * @param frame The JFrame using this as the central origin
     */
    public static void Centralise(Component frame)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Sits 20 pixels left of and 10 pixels above the exact screen centre.
        frame.setLocation(screenSize.width / 2 -
                          frame.getWidth() / 2-20,
                          screenSize.height / 2 -
                          frame.getHeight() / 2-10);
    }

    /**
     * Once again another helper method to convert relative URL to a proper full
     * URL to be used.
     * @param url The relative URL specified to be processed
     * @return The full normalised URL
     * @throws MalformedURLException If the URL is really messed up...
     */
    public static URL getURL(String url) throws MalformedURLException
    {
        // Resolves url against the current working directory as a file URL.
        URL codeBase = new URL("file:" + System.getProperty("user.dir") + "/");
        URL myURL = new URL(codeBase+url);
        return myURL;
    }

    /**
     * A simple helper method to GET an URL and read back the reply
     * @param url The URL to be downloaded
     * @return A an array of strings returned (depending on the number of lines)
     * @throws Exception If there is any error in the connection
     */
    public static Object[] getResponse(String url) throws Exception
    {
        // Returns one element per line with line terminators stripped. An empty reply gives an
        // empty array.
        URL Url = new URL(url);
        BufferedReader bf = new BufferedReader(
            new InputStreamReader(Url.openStream()));

        Vector vec = new Vector();
        String temp;
        while ( (temp = bf.readLine()) != null)
        {
            vec.addElement(temp);
        }
        bf.close();
        return vec.toArray();
    }

    /**
     * A helper synchronisation method that waits on the object's monitor
     * @param obj The object to wait on
     */
    public static void waitFor(Object obj)
    {
        try
        {
            // The caller must hold obj's monitor, otherwise IllegalMonitorStateException is thrown
            // uncaught. An interrupt is swallowed.
            obj.wait();
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * A helper method to display a nicer form of an error message.
     * @param parent A reference to the parent component
     * @param error A description to the error that occurred
     * @param details The details of the error, typically an associated exception or something
     */
    public static void showError(Component parent, String error, String details)
    {
        ErrorPanel ep = new ErrorPanel(error, details);
        JDialog dialog = new JOptionPane(ep, JOptionPane.ERROR_MESSAGE).
            createDialog(parent, "Error");
        dialog.toFront();
        dialog.setVisible(true);
    }

    /**
     * A simple function that calls showError(null,error,details);
     * @param error A description to the error that occurred
     * @param details The details of the error
     */
    public static void showError(String error, String details)
    {
        showError(null, error, details);
    }

    /**
     * A helper method to save a serializable object to disk.
     * @param obj The object to be saved
     * @param file Then filename of the file
     */
    public static void saveObject(Object obj, String file)
    {
        try (ObjectOutputStream oos =
                new ObjectOutputStream(new FileOutputStream(file)))
        {
            // Write failures are silently ignored.
            oos.writeObject(obj);
            oos.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * A simple filter to store data.
     * @param raw The text to encode
     * @return The shifted and URL encoded text
     */
    public static String encode(String raw)
    {
        String pre = "";
        // Encode the data
        for (int i = 0; i < raw.length(); i++)
        {
            // Each character is shifted by its index, so "ab" becomes "ac".
            int key = raw.charAt(i) + i;
            pre += (char) key;
        }
        // URL encoded for simple transfer
        pre = java.net.URLEncoder.encode(pre);
        return pre;
    }

    /**
     * Sleeps for the given time, ignoring any interruption
     * @param ms Time to sleep in milliseconds
     */
    public static void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (Exception e)
        {
        }
    }

    public static void writeHistory(String entry)
    {
        try
        {
            // Appends to history.txt in the working directory and adds no newline, so callers must
            // supply one.
            FileWriter fw = new FileWriter("history.txt", true);
            fw.write(entry);
            fw.close();
        }
        catch (Exception e){}
    }
}
