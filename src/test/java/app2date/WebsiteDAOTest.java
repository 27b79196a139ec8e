/*
 * Checks that websites saved to an .a2d file come back with the same fields on the next launch,
 * and that a file not holding a website list leaves an empty new document after an error dialog.
 * Each test points the "lastFile" preference at its file so that the next startup loads it.
 */
package app2date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Save and open of .a2d files through the program's own paths.
 */
public class WebsiteDAOTest extends ProgramTestSupport {

	@Test
	public void savedDocumentOpensAgain() throws Exception {
		// Ampersands and angle brackets in the name, URL and regex must survive the round trip
		// unchanged.
		Website first = site("R&D <tools>", "Dev & Test", "http://127.0.0.1/v?a=1&b=2", "1.0", false, "<b>(.*)</b>",
				"\\d+&\\d+");
		Website second = site("Bar", "Audio", "http://127.0.0.1/bar", "", true, "Bar (\\S+)");
		start();
		File file = new File("target/saved.a2d").getCanonicalFile();
		// Removes any earlier output; the result is ignored because the file may not exist yet.
		file.delete();
		onEdt(() -> {
			ui.wstm.addWebsite(first);
			ui.wstm.addWebsite(second);
			ui.theFile = file;
			assertTrue(ui.onSave());
		});
		// A successful save clears the dirty flag and puts the file path in the title.
		assertFalse(ui.dirty);
		assertEquals("App2Date - " + file.getPath(), ui.getTitle());

		App2DatePrefs.getInstance().setValue("lastFile", file.getPath());
		launch();
		assertEquals("App2Date - " + file.getPath(), ui.getTitle());
		assertEquals(2, ui.websites.size());
		Website[] expected = { first, second };
		for (int i = 0; i < expected.length; i++) {
			Website w = ui.websites.get(i);
			assertEquals(expected[i].getId(), w.getId());
			assertEquals(expected[i].getName(), w.getName());
			assertEquals(expected[i].getCategory(), w.getCategory());
			assertEquals(expected[i].isEnabled(), w.isEnabled());
			assertEquals(expected[i].getProductURL(), w.getProductURL());
			assertEquals(expected[i].getVersionURL(), w.getVersionURL());
			assertEquals(expected[i].getLastVersion(), w.getLastVersion());
			assertArrayEquals(expected[i].getRegex(), w.getRegex());
			// The check state is not restored, so every reopened site is UNCHECKED.
			assertEquals(Website.State.UNCHECKED, w.getState());
		}
	}

	@Test
	public void fileThatIsNoWebsiteListLeavesAnEmptyNewDocument() throws Exception {
		// Covers text that is not XML and well-formed XML that is not a website list.
		for (String content : new String[] { "not xml at all", "<html><body/></html>" }) {
			File file = new File("target/not-a-list.a2d").getCanonicalFile();
			Files.write(file.toPath(), content.getBytes());
			App2DatePrefs.getInstance().setValue("lastFile", file.getPath());
			assertEquals("Unable to load websites from file: " + file.getPath(),
					answer("OK", () -> App2DateUI.main(new String[0])));
			waitFor(() -> App2DateUI.instance.isShowing());
			ui = App2DateUI.instance;
			assertEquals(0, ui.websites.size());
			assertNull(ui.theFile);
			assertEquals("App2Date - New Document", ui.getTitle());
			// Closes the windows so the next loop pass starts a fresh instance.
			closeWindows();
		}
	}
}
