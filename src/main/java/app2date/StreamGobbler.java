/*
 * Thread that reads a process stream line by line until it ends, writing each line to the optional
 * redirect stream and otherwise discarding it; draining the stream stops the child process from
 * blocking once its output pipe fills.
 */
package app2date;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

class StreamGobbler extends Thread {
	InputStream is;
	String type;
	OutputStream os;

	StreamGobbler(InputStream is, String type) {
		this(is, type, null);
	}

	StreamGobbler(InputStream is, String type, OutputStream redirect) {
		this.is = is;
		this.type = type;
		this.os = redirect;
	}

	public void run() {
		try {
			PrintWriter pw = null;
			if (os != null) {
				pw = new PrintWriter(os);
			}
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				if (pw != null) {
					pw.println(line);
				}
			}
			// The PrintWriter buffers its output, so without this flush lines could stay
			// unwritten, because the writer itself is never closed.
			if (pw != null) {
				pw.flush();
			}
			br.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
