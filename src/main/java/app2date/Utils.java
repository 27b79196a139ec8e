/*
 * Shared helpers: the platform file and line separators, and openBrowser, which hands an http or
 * https URL to the Windows rundll32 URL handler.
 */
package app2date;

import java.net.URL;

import org.apache.log4j.Logger;

public class Utils {

	static Logger logger = Logger.getLogger(Utils.class);
	public static final String FS = System.getProperty("file.separator");
	public static final String NL = System.getProperty("line.separator");

	/**
	 * Returns true as soon as the process starts, not when a browser actually opens; a malformed
	 * URL or a failing exec is logged and yields false.
	 */
	public static boolean openBrowser(String url) {
		boolean rc = false;
		try {

			String protocol = new URL(url).getProtocol();
			if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
				logger.error("not opening " + url + ": unsupported protocol [" + protocol + "]");
				return false;
			}

			logger.info("Opening " + url + " using rundll32");
			String[] cmd = { "rundll32", "url.dll,FileProtocolHandler", url };
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(cmd);
			// Standard input is closed, and both output streams are drained by gobbler threads
			// with no redirect, so the child's output is thrown away and the child is never
			// blocked writing it.
			proc.getOutputStream().close();

			StreamGobbler err = new StreamGobbler(proc.getErrorStream(), "ERR");
			StreamGobbler in = new StreamGobbler(proc.getInputStream(), "IN");
			err.start();
			in.start();
			rc = true;
		} catch (Exception ioe) {
			logger.error("exception opening " + url, ioe);
		}
		return rc;
	}
}
