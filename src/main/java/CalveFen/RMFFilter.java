package CalveFen;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets the map dialogs show folders and .map files. Save Map picks the format by this description.
 */
class RMFFilter extends FileFilter
{
	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".map");
	}

	public String getDescription()
	{
		return "CalveFen format";
	}
}
