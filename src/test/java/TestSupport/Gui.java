package TestSupport;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/** Drives the Swing windows from a test thread. */
public class Gui
{
	public static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	public static <T> T onEdt(Supplier<T> s) throws Exception
	{
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> result[0] = s.get());
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Polls for up to ten seconds. */
	public static void await(BooleanSupplier condition, String what) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** A private field of the form, such as a button that initComponents made. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** Presses a button of the form, as initComponents named it, and waits for its handler. */
	public static void press(Object form, String button) throws Exception
	{
		AbstractButton b = field(form, button);
		onEdt(() -> b.doClick());
	}

	/** Presses it without waiting, for a handler that opens a modal dialog. */
	public static void pressWithDialog(Object form, String button) throws Exception
	{
		AbstractButton b = field(form, button);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** A click as the mouse gives it: pressed, released, clicked. */
	public static void click(Component c, int x, int y, int button) throws Exception
	{
		onEdt(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, button == 3, button));
		});
	}

	public static BufferedImage paint(JComponent c) throws Exception
	{
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> c.paint(image.getGraphics()));
		return image;
	}

	public static boolean colourNear(BufferedImage image, int x, int y, Color colour)
	{
		for (int i = Math.max(0, x - 5); i <= Math.min(image.getWidth() - 1, x + 5); i++)
			for (int j = Math.max(0, y - 5); j <= Math.min(image.getHeight() - 1, y + 5); j++)
				if ((image.getRGB(i, j) & 0xffffff) == (colour.getRGB() & 0xffffff))
					return true;
		return false;
	}

	static <T extends Component> T showing(Class<T> type) throws Exception
	{
		Object[] found = new Object[1];
		await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && (found[0] = first(w, type)) != null)
					return true;
			return false;
		}, type.getSimpleName());
		return type.cast(found[0]);
	}

	static Component first(Component c, Class<?> type)
	{
		if (type.isInstance(c))
			return c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
			{
				Component found = first(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Picks the file in the open file dialog and approves it. */
	public static void chooseFile(File file) throws Exception
	{
		chooseFile(file, null);
	}

	/** The same, with the file type whose description is given. */
	public static void chooseFile(File file, String type) throws Exception
	{
		JFileChooser chooser = showing(JFileChooser.class);
		onEdt(() -> {
			for (FileFilter filter : chooser.getChoosableFileFilters())
				if (filter.getDescription().equals(type))
					chooser.setFileFilter(filter);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Answers the open message or option dialog with its option number, and returns its message. */
	public static Object answer(int option) throws Exception
	{
		JOptionPane pane = showing(JOptionPane.class);
		Object message = pane.getMessage();
		onEdt(() -> pane.setValue(pane.getOptions() == null ? option : pane.getOptions()[option]));
		return message;
	}
}
