package app2date;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the program as App2DateUI.main does and answers its dialogs, as a user would.
 */
public abstract class ProgramTestSupport {

	protected App2DateUI ui;

	@Before
	public void clearPreferences() throws Exception {
		App2DatePrefs.getInstance().prefs.clear();
	}

	@After
	public void closeWindows() throws Exception {
		onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	protected static Website site(String name, String category, String versionURL, String lastVersion, boolean enabled,
			String... regex) {
		return new Website(UUID.randomUUID(), name, versionURL, "http://127.0.0.1/" + name, regex, category, lastVersion, "",
				enabled);
	}

	/**
	 * Saves the sites to a file under target/ and starts the program on it, as its last file.
	 */
	protected App2DateUI start(Website... sites) throws Exception {
		if (sites.length > 0) {
			File file = new File("target/" + UUID.randomUUID() + ".a2d");
			WebsiteDAO.updateAll(file.getPath(), new ArrayList<Website>(Arrays.asList(sites)));
			App2DatePrefs.getInstance().setValue("lastFile", file.getCanonicalPath());
		}
		return launch();
	}

	protected App2DateUI launch() throws Exception {
		App2DateUI previous = App2DateUI.instance;
		App2DateUI.main(new String[0]);
		waitFor(() -> App2DateUI.instance != previous && App2DateUI.instance.isShowing());
		onEdt(() -> {});
		ui = App2DateUI.instance;
		return ui;
	}

	protected interface Action {
		void run() throws Exception;
	}

	protected static void onEdt(Action a) throws Exception {
		fromEdt(() -> {
			a.run();
			return null;
		});
	}

	protected static <T> T fromEdt(Callable<T> c) throws Exception {
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = c.call();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	protected static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!fromEdt(condition::getAsBoolean)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/**
	 * Runs the action on the event thread, waits for the option pane it shows, presses the button
	 * and returns the pane's message.
	 */
	protected static String answer(String button, Runnable action) throws Exception {
		SwingUtilities.invokeLater(action);
		JDialog dialog = dialogHolding(JOptionPane.class);
		String message = fromEdt(() -> "" + find(dialog, JOptionPane.class).getMessage());
		onEdt(() -> button(dialog, button).doClick());
		waitFor(() -> !dialog.isShowing());
		onEdt(() -> {});
		return message;
	}

	/**
	 * Waits for a showing dialog that holds a component of the given type and returns it.
	 */
	protected static JDialog dialogHolding(Class<? extends Component> type) throws Exception {
		JDialog[] dialog = new JDialog[1];
		waitFor(() -> (dialog[0] = showing(JDialog.class, d -> find(d, type) != null)) != null);
		return dialog[0];
	}

	protected static <T extends Component> T find(Container root, Class<T> type) {
		return find(root, type, c -> true);
	}

	/**
	 * The first component below root of the given type that passes the test.
	 */
	protected static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			T found = c instanceof Container ? find((Container) c, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The button whose text or tool tip is the given one.
	 */
	protected static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getToolTipText()));
	}

	/**
	 * The first showing window of the given type that passes the test, or null.
	 */
	protected static <T extends Window> T showing(Class<T> type, Predicate<T> test) {
		return Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).map(type::cast)
				.filter(test).findFirst().orElse(null);
	}

	protected <T extends Window> T window(Class<T> type) throws Exception {
		waitFor(() -> showing(type, w -> true) != null);
		return showing(type, w -> true);
	}

	/**
	 * Presses the popup trigger on the table's view row and returns the popup's item.
	 */
	protected JMenuItem popupItem(int row, String text) throws Exception {
		return fromEdt(() -> {
			JTable table = ui.getTable();
			Rectangle r = table.getCellRect(row, 1, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
			return (JMenuItem) button(ui.popupMenu, text);
		});
	}
}
