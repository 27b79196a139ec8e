/*
 * Runs website checks against an HttpServer on a free loopback port. It serves fixed pages and a
 * slow page whose answer is held back by two latches. Some tests go through the main window with
 * onCheck and onCancel and wait until the task runner is cleared and the screen unlocked.
 * expressionsApplyTopToBottom calls TaskRunner.run directly, with a listener that records each
 * notification.
 */
package app2date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Check Websites and Cancel, against version pages served on this machine.
 */
public class TaskRunnerTest extends ProgramTestSupport {

	/**
	 * Group 1 takes the digits and dots, so "Version 2.0" gives "2.0".
	 */
	private static final String VERSION = "Version ([\\d.]+)";

	private HttpServer server;
	private String base;
	/**
	 * slowEntered opens once the slow request arrives, so the test knows the first site is in
	 * progress. slowRelease holds back the reply until the test opens it, or for 10 seconds at
	 * most.
	 */
	private final CountDownLatch slowEntered = new CountDownLatch(1);
	private final CountDownLatch slowRelease = new CountDownLatch(1);

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page("/current", "<p>Version 1.0</p>");
		page("/newer", "<p>Version 2.0</p>");
		page("/chain", "<b>Release 3.4.5 final</b>");
		server.createContext("/slow", exchange -> {
			slowEntered.countDown();
			try {
				slowRelease.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// A length of 0 makes the server send the body chunked, as its length is not given.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("Version 1.0".getBytes());
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Opening the latch first means no slow handler is left waiting when the server stops.
		slowRelease.countDown();
		server.stop(0);
	}

	private void page(String path, String body) {
		server.createContext(path, exchange -> {
			// The bodies are ASCII, so their length in chars equals their length in bytes.
			exchange.sendResponseHeaders(200, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
	}

	private String footer() throws Exception {
		return fromEdt(() -> ((JTextArea) field(ui, "footer")).getText());
	}

	@Test
	public void checkWebsitesMarksEachSite() throws Exception {
		// One site for each outcome. /missing has no context, so the server answers 404, the read
		// fails and the site becomes unknown.
		start(site("Current", "Tools", base + "/current", "1.0", true, VERSION),
				site("Stale", "Tools", base + "/newer", "1.0", true, VERSION),
				site("Unknown", "Tools", base + "/missing", "1.0", true, VERSION),
				site("Skipped", "Tools", base + "/current", "1.0", false, VERSION));
		onEdt(ui::onCheck);
		waitFor(() -> ui.taskRunner == null && !ui.screenLocked);
		// The footer counts sites per state, in name order.
		assertEquals("Current: 1, Skipped: 1, Stale: 1, Unknown: 1", footer());
		String[] status = new String[4];
		String[] parsed = new String[4];
		for (int row = 0; row < 4; row++) {
			status[row] = (String) ui.getTable().getValueAt(row, WebSiteTableModel.COLUMN_INDEX_STATUS);
			parsed[row] = (String) ui.getTable().getValueAt(row, WebSiteTableModel.COLUMN_INDEX_PARSEDVERSION);
		}
		assertEquals(Arrays.asList("current", "stale", "unknown", "skipped"), Arrays.asList(status));
		// The unknown site gets "" from the runner, and the skipped site keeps the "" it was
		// created with.
		assertEquals(Arrays.asList("1.0", "2.0", "", ""), Arrays.asList(parsed));
		// A notification for a name that is not in the list must not throw.
		onEdt(() -> ui.wstm.update("Gone", INotifiable.Notification.finished));
	}

	@Test
	public void expressionsApplyTopToBottom() {
		// Group 1 of the first expression gives "3.4.5 final". The second has no group, so its
		// whole match "3.4.5" is the version, which equals the last version and makes the site
		// current.
		Website chained = site("Chained", "Tools", base + "/chain", "3.4.5", true, "Release ([\\d.]+ \\w+)", "[\\d.]+");
		// "Release" matches, so the text becomes "Release". "Version" then finds nothing in it, so
		// the site is unknown with an empty parsed version.
		Website lost = site("Lost", "Tools", base + "/chain", "3.4.5", true, "Release", "Version");
		ArrayList<String> notes = new ArrayList<String>();
		new TaskRunner().run(new ArrayList<Website>(Arrays.asList(chained, lost)), (name, n) -> notes.add(name + " " + n));
		assertEquals("3.4.5", chained.getParsedVersion());
		assertEquals(Website.State.CURRENT, chained.getState());
		assertEquals("", lost.getParsedVersion());
		assertEquals(Website.State.UNKNOWN, lost.getState());
		assertEquals(Arrays.asList("Chained started", "Chained finished", "Lost started", "Lost finished"), notes);
	}

	@Test
	public void cancelStopsBeforeTheNextSite() throws Exception {
		start(site("Slow", "Tools", base + "/slow", "1.0", true, VERSION),
				site("Later", "Tools", base + "/newer", "1.0", true, VERSION));
		onEdt(ui::onCheck);
		// Waits until the first site's request is being served.
		assertTrue(slowEntered.await(10, TimeUnit.SECONDS));
		assertTrue(ui.screenLocked);
		// The cancel lands while Slow is being read. The runner finishes that site and stops
		// before Later.
		onEdt(ui::onCancel);
		slowRelease.countDown();
		waitFor(() -> ui.taskRunner == null && !ui.screenLocked);
		assertEquals(Website.State.CURRENT, ui.websites.get(0).getState());
		// Later was never reached, so its state stays null and its parsed version stays empty.
		assertNull(ui.websites.get(1).getState());
		assertEquals("", ui.websites.get(1).getParsedVersion());
		assertTrue(ui.getTable().isEnabled());
		assertTrue(button(ui, "Check Websites").isEnabled());
		assertFalse(button(ui, "Cancel").isVisible());
	}
}
