package RobotClient;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets the Save and Open dialogs show folders and saved paths, .path files.
 */
class PathFilter extends FileFilter
{
        public boolean accept( File f )
        {
                return f.isDirectory() || f.getName().toLowerCase().endsWith( ".path" );
        }

        public String getDescription()
        {
                return "Player path (.path)";
        }
}
