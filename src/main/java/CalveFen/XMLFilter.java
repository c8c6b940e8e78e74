package CalveFen;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets the map dialogs show folders and .xml files. Save Map picks the format by this description.
 */
class XMLFilter extends FileFilter
{
	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
	}

	public String getDescription()
	{
		return "IPE XML format";
	}
}
