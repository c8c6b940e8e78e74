/*
 * Static helpers for the client: reading text lines from a URL, saving and loading serialised
 * objects, showing message and error dialogs, centring a window, blocking on a monitor, a simple
 * character-shift encoding and appending to a history file. Most helpers catch exceptions
 * themselves and return null, an empty string or nothing instead of throwing.
 */
package CalveFen;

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

public class util {
    public static String getWeb="http://combox-host.example/combox/";
    public static int port=1234;
    public static String phpLoc(){
       try{
	   // The first line of the response is the result; any failure, including an empty response,
	   // yields "".
	   String phploc= (String) getResponse("http://combox-config.example/combox/phploc.txt")[0];
	   return phploc;
       }catch (Exception e){
           return "";
       }
    }
    public static void showMessage(String message){
        JOptionPane.showMessageDialog(null,message);
    }
/**
 * Returns null if the file is missing or cannot be read or deserialised.
 */
public static Object loadObject(String fn){
      try{
          ObjectInputStream OIS=new ObjectInputStream(new FileInputStream(fn));
          return OIS.readObject();
      }catch(Exception e){
          return null;
      }
  }
public static void Centralise(Component frame){
		// Places the window's centre at the screen centre, then shifts it 20 pixels left and 10
		// up.
		Dimension screenSize =Toolkit.getDefaultToolkit().getScreenSize();
		frame.setLocation( screenSize.width /2 -frame.getWidth()/2 -20,
		screenSize.height /2 - frame.getHeight()/2 -10);
}
public static URL getURL(String url)throws MalformedURLException{
		// Resolves url against the working directory as a file URL.
		URL codeBase=new URL("file:"+System.getProperty("user.dir")+"/");
		URL myURL=new URL(codeBase+url);
		return myURL;
	}
/**
 * Returns every line of the body in order, without line terminators; any I/O failure is thrown to
 * the caller.
 */
public static Object[] getResponse(String url)throws Exception{
		URL Url=new URL(url);
		BufferedReader bf =new BufferedReader(new InputStreamReader(Url.openStream()));
		Vector vec=new Vector();
		String temp;
		while ((temp=bf.readLine())!= null)
		{
			vec.addElement(temp);
		}
		bf.close();
		return vec.toArray();

	}
/**
  *Blocks the current thread until obj is notified
  */
public static void waitFor(Object obj){
    // Returns silently if interrupted, so a caller cannot tell a notify from an interrupt.
    try{
		synchronized(obj){
			obj.wait();
		}
    }catch(InterruptedException e){
    }
}
public static void showError(Component parent,String error,String details){
        ErrorPanel ep=new ErrorPanel(error,details);
        // The dialog is modal, so setVisible blocks until it is closed.
        JDialog dialog  = new JOptionPane(ep,JOptionPane.ERROR_MESSAGE).createDialog(parent, "Error");
        dialog.toFront();
        dialog.setVisible(true);
}
public static void showError(String error,String details){
    showError(null,error,details);
}
 public static void saveObject(Object obj,String file){
          try{
              ObjectOutputStream  OOS=new ObjectOutputStream(new FileOutputStream(file));
              OOS.writeObject(obj);
          }catch(Exception e){
          }
      }
/**
 * Adds each character's index to its code, so "ab" becomes "ac", then URL-encodes the result with
 * the platform default charset.
 */
public static String encode(String raw){
         String pre="";
         for (int i=0;i<raw.length();i++){
             int key=(int)raw.charAt(i)+i;
             pre=pre+(char)(key);
         }
         pre=URLEncoder.encode(pre);
         return pre;
     }
public static void sleep(int ms){
        try{
        Thread.sleep(ms);
        }catch (Exception e){}
    }
/**
 * Appends the entry as given, adding no line break; write failures are ignored.
 */
public static void writeHistory(String entry){
      try{
          FileWriter fw =new FileWriter("history.txt",true);
          fw.write(entry);
          fw.close();
      }catch(Exception e) {}
  }
}
