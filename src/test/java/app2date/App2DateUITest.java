/*
 * Drives the main window and the website editor with real Swing events, then checks the table, the
 * model, the footers and the dialogs. Each test starts the program on a freshly saved list, does
 * its work on the event thread through onEdt and fromEdt, and reaches private components by field
 * name. Dialogs are answered from the test thread with answer, which returns the question's text.
 * trapExit turns System.exit into a recorded status, and untrapExit undoes that after every test.
 * This lets a test call onExit and then launch the program again in the same JVM.
 */
package app2date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the main window and the website editor, through the program as main starts it.
 */
public class App2DateUITest extends ProgramTestSupport {

	/**
	 * Version URL stored in every site here. No test in this class runs a check, so nothing has to
	 * answer at it.
	 */
	private static final String PAGE = "http://127.0.0.1/version";

	@Test
	public void startOpensAnEmptyNewDocument() throws Exception {
		// Passing no sites saves no file, and the preferences were cleared before the test, so the
		// program has no last file to open.
		start();
		assertEquals("App2Date - New Document", ui.getTitle());
		JTable table = ui.getTable();
		assertEquals(0, table.getRowCount());
		// The view index is used to look up model names, which matches only while the view keeps
		// the model's column order.
		String[] columns = new String[table.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = table.getModel().getColumnName(i);
		}
		assertEquals(Arrays.asList("Enabled", "Name", "Last Version", "Current Version", "Category", "State", "Status"),
				Arrays.asList(columns));
		assertEquals("File", ui.getJMenuBar().getMenu(0).getText());
		assertEquals("Help", ui.getJMenuBar().getMenu(1).getText());
		assertTrue(button(ui, "Check Websites").isShowing());
		assertTrue(button(ui, "Reset").isShowing());
	}

	@Test
	public void addWebsiteRefusesAnEmptyOrTakenName() throws Exception {
		// The new site is opened through the main window's Add button, next to an existing Foo in
		// Tools.
		start(site("Foo", "Tools", PAGE, "1.0", true, "v(\\d+)"));
		AbstractButton add = button(ui, "Add");
		onEdt(add::doClick);
		WebSiteDetail editor = window(WebSiteDetail.class);
		// The main window's Add button stays disabled while the editor is open. It comes back once
		// OK closes the editor.
		assertFalse(fromEdt(add::isEnabled));
		// Every field except the name is filled and one expression is added, so the first OK fails
		// on the empty name alone.
		onEdt(() -> {
			((JTextField) field(editor, "tfCategory")).setText("Audio");
			((JTextField) field(editor, "tfVersionURL")).setText(PAGE);
			((JTextField) field(editor, "tfProductURL")).setText("http://127.0.0.1/bar");
			((JTextField) field(editor, "tfRegex")).setText("Bar (\\S+)");
			((AbstractButton) field(editor, "btnAdd")).doClick();
			((AbstractButton) field(editor, "btnOK")).doClick();
		});
		assertEquals("Invalid name.", footer(editor));
		// The name check ignores case, so "foo" clashes with the existing "Foo".
		onEdt(() -> {
			((JTextField) field(editor, "tfName")).setText("foo");
			((AbstractButton) field(editor, "btnOK")).doClick();
		});
		assertEquals("Website with name 'foo' already exists", footer(editor));
		assertTrue(editor.isShowing());
		// After a refused OK the editor stays open and nothing has reached the model.
		assertEquals(1, ui.wstm.getRowCount());

		onEdt(() -> {
			((JTextField) field(editor, "tfName")).setText("Bar");
			((AbstractButton) field(editor, "btnOK")).doClick();
		});
		assertFalse(editor.isShowing());
		assertEquals(2, ui.getTable().getRowCount());
		// A new site is appended after the existing ones, so Bar lands in row 1.
		assertEquals("Bar", ui.wstm.getValueAt(1, WebSiteTableModel.COLUMN_INDEX_NAME));
		assertTrue(add.isEnabled());
		// The category box lists All first and then the categories sorted: Audio comes before
		// Tools even though Tools existed first.
		JComboBox<?> category = field(ui, "cboxCategory");
		assertEquals(Arrays.asList("All", "Audio", "Tools"),
				Arrays.asList(category.getItemAt(0), category.getItemAt(1), category.getItemAt(2)));
	}

	@Test
	public void editWebsiteShowsItsFieldsInOneWindow() throws Exception {
		start(site("Foo", "Tools", PAGE, "1.0", true, "v(\\d+)"));
		// The popup acts on view row 0, which is the only site.
		onEdt(popupItem(0, "Edit...")::doClick);
		WebSiteDetail editor = window(WebSiteDetail.class);
		assertEquals("Website - Foo", editor.getTitle());
		JTextField name = field(editor, "tfName");
		assertEquals("Foo", name.getText());
		// When an existing site is edited, its name field is disabled, so the name cannot be
		// changed.
		assertFalse(name.isEnabled());
		assertEquals("Tools", ((JTextField) field(editor, "tfCategory")).getText());

		// A second Edit for the same site reuses its open editor. siteEditors maps the site's id
		// to that window.
		onEdt(popupItem(0, "Edit...")::doClick);
		assertEquals(1, Arrays.stream(Window.getWindows()).filter(w -> w instanceof WebSiteDetail && w.isShowing()).count());
		assertSame(editor, ui.siteEditors.get(ui.websites.get(0).getId()));

		onEdt(() -> {
			((JTextField) field(editor, "tfCategory")).setText("Editors");
			((JTextField) field(editor, "tfProductURL")).setText("http://127.0.0.1/new");
			((AbstractButton) field(editor, "btnOK")).doClick();
		});
		assertFalse(editor.isShowing());
		assertEquals("Editors", ui.getTable().getValueAt(0, WebSiteTableModel.COLUMN_INDEX_CATEGORY));
		assertEquals("http://127.0.0.1/new", ui.websites.get(0).getProductURL());
		// Closing the editor with OK removes its entry from siteEditors.
		assertTrue(ui.siteEditors.isEmpty());
	}

	@Test
	public void editorKeepsTheExpressionList() throws Exception {
		start();
		// onAdd is called directly instead of clicking Add, with no sites loaded.
		onEdt(ui::onAdd);
		WebSiteDetail editor = window(WebSiteDetail.class);
		JTextField regex = field(editor, "tfRegex");
		AbstractButton add = field(editor, "btnAdd");
		AbstractButton up = field(editor, "btnMoveUp");
		AbstractButton down = field(editor, "btnMoveDown");
		DefaultListModel<?> list = field(editor, "listModel");
		onEdt(() -> {
			((JTextField) field(editor, "tfName")).setText("Foo");
			((JTextField) field(editor, "tfCategory")).setText("Tools");
			((JTextField) field(editor, "tfVersionURL")).setText(PAGE);
			((JTextField) field(editor, "tfProductURL")).setText(PAGE);
			((AbstractButton) field(editor, "btnOK")).doClick();
		});
		// OK is refused while the expression list is empty, and no row is added.
		assertEquals("At least one regular expression must be specified.", footer(editor));
		assertEquals(0, ui.wstm.getRowCount());

		onEdt(() -> {
			// "([" does not compile as a pattern, so it is rejected and the list stays empty.
			regex.setText("([");
			add.doClick();
		});
		assertEquals("Invalid regular expression: ([", footer(editor));
		assertEquals(0, list.size());
		onEdt(() -> {
			for (String r : new String[] { "a", "b", "c" }) {
				regex.setText(r);
				add.doClick();
			}
		});
		assertEquals("[a, b, c]", list.toString());
		// The last added expression, c, is selected, so it can move up but not down.
		assertTrue(up.isEnabled());
		assertFalse(down.isEnabled());

		// Two moves up take c from index 2 to 0: [a, b, c] becomes [a, c, b], then [c, a, b].
		onEdt(up::doClick);
		onEdt(up::doClick);
		assertEquals("[c, a, b]", list.toString());
		assertFalse(up.isEnabled());
		assertTrue(down.isEnabled());
		// Moving down takes c to index 1, and the selection follows it.
		onEdt(down::doClick);
		assertEquals("[a, c, b]", list.toString());
		assertEquals(1, ((JList<?>) field(editor, "listRegex")).getSelectedIndex());
		// Removing c leaves [a, b] with the first row selected, so only down is enabled.
		onEdt(((AbstractButton) field(editor, "btnRemove"))::doClick);
		assertEquals("[a, b]", list.toString());
		assertFalse(up.isEnabled());
		assertTrue(down.isEnabled());

		onEdt(() -> {
			// A blank expression gets its own message, different from the one for an expression
			// that fails to compile.
			regex.setText(" ");
			add.doClick();
		});
		assertEquals("Invalid regular expression.", footer(editor));
		// Closing the window with unsaved entries asks first. Answering No closes it without a
		// save.
		assertEquals("Save changes?",
				answer("No", () -> editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING))));
		assertFalse(editor.isShowing());
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		start(site("Foo", "Tools", PAGE, "1.0", true, "v"), site("Bar", "Tools", PAGE, "1.0", true, "v"));
		// The question names the site on the clicked row, and No keeps both rows.
		assertEquals("Delete 'Bar' website?", answer("No", popupItem(1, "Delete...")::doClick));
		assertEquals(2, ui.getTable().getRowCount());

		AbstractButton delete = button(ui, "Delete");
		// A press and a click on cell (0, 1) select row 0, which enables the Delete button.
		onEdt(() -> {
			JTable table = ui.getTable();
			Rectangle r = table.getCellRect(0, 1, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + 5, 1, false));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false));
		});
		assertTrue(delete.isEnabled());
		assertEquals("Delete 'Foo' website?", answer("Yes", delete::doClick));
		assertEquals(1, ui.getTable().getRowCount());
		assertEquals("Bar", ui.websites.get(0).getName());
		// A delete marks the document as changed.
		assertTrue(ui.dirty);
	}

	@Test
	public void deleteKeyOnTheTableAsksFirst() throws Exception {
		start(site("Foo", "Tools", PAGE, "1.0", true, "v"), site("Bar", "Tools", PAGE, "1.0", true, "v"));
		Robot robot = new Robot();
		// The Robot sends real mouse and key input, so this test needs a display.
		assertEquals("Delete 'Bar' website?", answer("No", clickAndPressDelete(robot, 1, 1)));
		assertEquals(2, ui.wstm.getRowCount());
		// another column, so that the two clicks do not make a double click
		assertEquals("Delete 'Bar' website?", answer("Yes", clickAndPressDelete(robot, 1, 2)));
		assertEquals(1, ui.getTable().getRowCount());
		assertEquals(1, ui.websites.size());
		assertEquals("Foo", ui.websites.get(0).getName());
	}

	@Test
	public void enableAndDisable() throws Exception {
		start(site("Foo", "Tools", PAGE, "1.0", true, "v"), site("Bar", "Tools", PAGE, "1.0", true, "v"));
		assertTrue(ui.cbox.isSelected());
		// Unchecking one site's Enabled cell also clears cbox, which is selected only while every
		// site is enabled.
		onEdt(() -> ui.getTable().setValueAt(Boolean.FALSE, 0, WebSiteTableModel.COLUMN_INDEX_ENABLED));
		assertFalse(ui.websites.get(0).isEnabled());
		assertFalse(ui.cbox.isSelected());

		onEdt(popupItem(1, "Disable")::doClick);
		assertFalse(ui.websites.get(1).isEnabled());
		onEdt(popupItem(0, "Enable")::doClick);
		assertTrue(ui.websites.get(0).isEnabled());

		JTableHeader header = ui.getTable().getTableHeader();
		// The click at (5, 5) falls in the header's first column, Enabled. The first click enables
		// every site because not all of them were enabled.
		onEdt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		assertTrue(ui.websites.get(0).isEnabled() && ui.websites.get(1).isEnabled());
		assertTrue(ui.cbox.isSelected());
		// The second click, with all sites enabled, disables every one.
		onEdt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		assertFalse(ui.websites.get(0).isEnabled() || ui.websites.get(1).isEnabled());
		assertFalse(ui.cbox.isSelected());
	}

	@Test
	public void filtersKeepMatchingRowsAndResetShowsAll() throws Exception {
		// Bar is the only disabled site and the only one in Audio, so each filter below isolates a
		// known row.
		start(site("Foo", "Tools", PAGE, "1.0", true, "v"), site("Bar", "Audio", PAGE, "1.0", false, "v"),
				site("Baz", "Tools", PAGE, "1.0", true, "v"));
		onEdt(() -> {
			// The state is set and the model told on the event thread, as a finished check would
			// do, so the Status filter can see Baz as stale.
			ui.websites.get(2).setState(Website.State.STALE);
			ui.wstm.update("Baz", INotifiable.Notification.finished);
		});
		JTable table = ui.getTable();
		JComboBox<?> category = field(ui, "cboxCategory");
		JComboBox<?> enabled = field(ui, "cboxEnabled");
		JComboBox<?> status = field(ui, "cboxStatus");
		// Tools keeps Foo and Baz. Adding Stale below keeps Baz alone.
		onEdt(() -> category.setSelectedItem("Tools"));
		assertEquals(2, table.getRowCount());
		onEdt(() -> status.setSelectedItem("Stale"));
		assertEquals(1, table.getRowCount());
		assertEquals("Baz", table.getValueAt(0, WebSiteTableModel.COLUMN_INDEX_NAME));
		onEdt(() -> {
			category.setSelectedItem("All");
			status.setSelectedItem("All");
			// With category and status back at All, Disabled leaves only Bar.
			enabled.setSelectedItem("Disabled");
		});
		assertEquals(1, table.getRowCount());
		assertEquals("Bar", table.getValueAt(0, WebSiteTableModel.COLUMN_INDEX_NAME));
		onEdt(() -> {
			status.setSelectedItem("Stale");
			// Reset clears all three filters, including the Stale just chosen, so every row shows
			// again.
			button(ui, "Reset").doClick();
		});
		assertEquals(3, table.getRowCount());
		assertEquals("All", enabled.getSelectedItem());
	}

	@Test
	public void newAsksToSaveChanges() throws Exception {
		start(site("Foo", "Tools", PAGE, "1.0", true, "v"));
		// Unchecking Enabled counts as a change, which makes New ask about saving first.
		onEdt(() -> ui.getTable().setValueAt(Boolean.FALSE, 0, WebSiteTableModel.COLUMN_INDEX_ENABLED));
		assertEquals("Save changes?", answer("No", button(ui, "New")::doClick));
		assertEquals(0, ui.getTable().getRowCount());
		// No discards the change, and the new document has no file.
		assertNull(ui.theFile);
		assertEquals("App2Date - New Document", ui.getTitle());
	}

	@Test
	public void showParsedTextOpensATextWindow() throws Exception {
		start(site("Foo", "Tools", PAGE, "1.0", true, "v"));
		// The parsed version is set straight on the site, with no check.
		ui.websites.get(0).setParsedVersion("Foo 2.1");
		onEdt(popupItem(0, "Show parsed text...")::doClick);
		TextFrame frame = window(TextFrame.class);
		assertEquals("Foo - Text", frame.getTitle());
		assertEquals("Foo 2.1", ((JTextArea) field(frame, "textArea")).getText());
	}

	@Test
	public void aboutShowsTheSplashWindow() throws Exception {
		start();
		// The click and the isShowing check run in one event-thread call, so the splash must be
		// showing as soon as the click returns.
		assertTrue(fromEdt(() -> {
			((AbstractButton) field(ui, "menuItemAbout")).doClick();
			return App2DateUI.splash.isShowing();
		}));
	}

	@Test
	public void openWebsiteHandsTheUrlToRundll32() throws Exception {
		// The file named by RUNDLL32_LOG collects one line per URL that was opened. It is deleted
		// first so only this test's lines count.
		File log = new File(System.getenv("RUNDLL32_LOG"));
		log.delete();
		Website foo = site("Foo", "Tools", PAGE, "1.0", true, "v");
		foo.setProductURL("file:///etc/hosts");
		start(foo, site("Bar", "Tools", PAGE, "1.0", true, "v"));
		onEdt(popupItem(0, "Open website...")::doClick);
		// Foo's file URL cannot be opened, so the footer reports it and nothing is logged for it.
		assertEquals("Unable to open file:///etc/hosts", footer(ui));
		onEdt(popupItem(1, "Open website...")::doClick);
		// A successful open clears the footer.
		assertEquals("", footer(ui));
		onEdt(popupItem(1, "Open version website...")::doClick);
		// The log gets Bar's product URL and then its version URL, two lines in all.
		waitFor(() -> read(log).split("\n").length == 2);
		assertEquals("http://127.0.0.1/Bar\n" + PAGE + "\n", read(log));
	}

	@Test
	public void filterSelectionsComeBackAfterExit() throws Exception {
		start(site("Foo", "Tools", PAGE, "1.0", true, "v"), site("Bar", "Audio", PAGE, "1.0", false, "v"),
				site("Baz", "Audio", PAGE, "1.0", true, "v"));
		onEdt(() -> {
			((JComboBox<?>) field(ui, "cboxCategory")).setSelectedItem("Audio");
			((JComboBox<?>) field(ui, "cboxEnabled")).setSelectedItem("Disabled");
			((JComboBox<?>) field(ui, "cboxStatus")).setSelectedItem("Stale");
		});
		// With exit trapped, onExit's System.exit throws inside the event-thread call, and
		// invokeAndWait hands that exception back wrapped in InvocationTargetException.
		trapExit();
		try {
			onEdt(ui::onExit);
		} catch (InvocationTargetException expected) {
		}
		// Exactly one exit, with status 0.
		assertEquals(Arrays.asList(0), exits);
		// The preferences are not cleared before this second launch, so the saved filters and the
		// last file come back.
		launch();
		JComboBox<?> status = field(ui, "cboxStatus");
		assertEquals("Audio", ((JComboBox<?>) field(ui, "cboxCategory")).getSelectedItem());
		assertEquals("Disabled", ((JComboBox<?>) field(ui, "cboxEnabled")).getSelectedItem());
		assertEquals("Stale", status.getSelectedItem());
		// The model holds all three sites, but no site is at once in Audio, disabled and stale.
		assertEquals(3, ui.wstm.getRowCount());
		assertEquals(0, ui.getTable().getRowCount());
		// Dropping the Stale filter leaves Bar, the one disabled Audio site.
		onEdt(() -> status.setSelectedItem("All"));
		assertEquals(1, ui.getTable().getRowCount());
		assertEquals("Bar", ui.getTable().getValueAt(0, WebSiteTableModel.COLUMN_INDEX_NAME));
	}

	@Test
	public void exitStaysWhenTheSaveIsCancelled() throws Exception {
		start();
		// The site goes straight into the model, so the document has changes but no file.
		onEdt(() -> ui.wstm.addWebsite(site("Foo", "Tools", PAGE, "1.0", true, "v")));
		trapExit();
		// Yes needs a file to save into, so a file chooser opens.
		assertEquals("Save changes?", answer("Yes", ui::onExit));
		JDialog chooser = dialogHolding(JFileChooser.class);
		// Cancelling the chooser abandons the exit: no status is recorded and the window stays.
		onEdt(find(chooser, JFileChooser.class)::cancelSelection);
		waitFor(() -> !chooser.isShowing());
		assertTrue(exits.isEmpty());
		assertTrue(ui.isShowing());
	}

	/**
	 * Statuses passed to System.exit while trapExit is in force, in call order.
	 */
	private final List<Integer> exits = new ArrayList<Integer>();

	/**
	 * Until the test ends, System.exit records its status and throws instead of ending the run.
	 */
	private void trapExit() {
		// While installed, the manager records each exit status and throws a SecurityException
		// instead of ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}

			// The empty override allows every other permission, including the
			// setSecurityManager(null) in untrapExit.
			@Override
			public void checkPermission(Permission perm) {
			}
		});
	}

	@After
	public void untrapExit() {
		// This runs after every test, including those that never trapped exit.
		System.setSecurityManager(null);
	}

	private Runnable clickAndPressDelete(Robot robot, int row, int column) throws Exception {
		// The point is taken on the event thread, 10 pixels into the cell and at half its height,
		// in screen coordinates.
		Point p = fromEdt(() -> {
			Rectangle r = ui.getTable().getCellRect(row, column, true);
			Point onScreen = ui.getTable().getLocationOnScreen();
			return new Point(onScreen.x + r.x + 10, onScreen.y + r.y + r.height / 2);
		});
		// Without a window manager, X may hand the focus back to no window a while after a dialog
		// closed, so the click and the key are tried again until the question shows.
		return () -> new Thread(() -> {
			// The loop stops as soon as any dialog shows, after at most 5 tries of about 1.3
			// seconds each.
			for (int i = 0; i < 5 && showing(JDialog.class, d -> true) == null; i++) {
				robot.mouseMove(p.x, p.y);
				robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
				robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
				robot.delay(300);
				robot.keyPress(KeyEvent.VK_DELETE);
				robot.keyRelease(KeyEvent.VK_DELETE);
				robot.delay(1000);
			}
		}).start();
	}

	private static String footer(Object window) throws Exception {
		// Reads the window's private footer text area on the event thread.
		return fromEdt(() -> ((JTextArea) field(window, "footer")).getText());
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()));
		} catch (IOException e) {
			// A missing file reads as "". That splits into a single element, so the wait for two
			// lines keeps polling.
			return "";
		}
	}
}
