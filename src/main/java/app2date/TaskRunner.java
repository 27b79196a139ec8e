package app2date;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Checks websites one after another: fetches each version page and pulls the version out of it
 * with the site's regular expressions.
 */
public class TaskRunner {

	static Logger logger = Logger.getLogger(TaskRunner.class);

	private volatile boolean cancelled = false;

	/**
	 * Checks the sites in list order and returns when done or cancelled. A disabled site is
	 * SKIPPED. An enabled one is UNKNOWN when its page cannot be read or an expression finds
	 * nothing, CURRENT when the parsed version equals the last version, STALE otherwise.
	 */
	public void run(ArrayList<Website> sites, INotifiable notifiable) {
		for (Website site : sites) {
			if (cancelled) {
				logger.info("cancelled");
				return;
			}
			if (site.isEnabled()) {
				notifiable.notify(site.getName(), INotifiable.Notification.started);
				String version = parse(site);
				site.setParsedVersion(version == null ? "" : version);
				if (version == null) {
					site.setState(Website.State.UNKNOWN);
				} else if (version.equals(site.getLastVersion())) {
					site.setState(Website.State.CURRENT);
				} else {
					site.setState(Website.State.STALE);
				}
			} else {
				site.setState(Website.State.SKIPPED);
			}
			notifiable.notify(site.getName(), INotifiable.Notification.finished);
		}
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Applies the expressions top to bottom, each to what the one before matched. A match gives
	 * its first group where the pattern has one, else the whole match.
	 * 
	 * @return the version, or null where the page cannot be read or an expression finds nothing
	 */
	private String parse(Website site) {
		String text;
		try (InputStream in = new URL(site.getVersionURL()).openStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.error("unable to read " + site.getVersionURL(), e);
			return null;
		}
		for (String regex : site.getRegex()) {
			Matcher m = Pattern.compile(regex).matcher(text);
			if (!m.find()) {
				return null;
			}
			text = m.group(m.groupCount() > 0 ? 1 : 0);
			if (text == null) {
				return null;
			}
		}
		return text;
	}
}
