package CalveFen;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets Choose Map show folders and both kinds of map it loads, .xml and .map.
 */
class MapFilter extends FileFilter
{
	public boolean accept(File f)
	{
		String name = f.getName().toLowerCase();
		return f.isDirectory() || name.endsWith(".xml") || name.endsWith(".map");
	}

	public String getDescription()
	{
		return "Map files (.xml, .map)";
	}
}
