package app2date;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.prefs.Preferences;

/**
 * Preferences store & reloader for app2date
 * 
 */
public class App2DatePrefs {
	Preferences prefs;

	private static App2DatePrefs instance = null;

	/**
	 * Lazily creates the single instance; synchronized so two threads calling this first cannot
	 * each build their own.
	 */
	public static synchronized App2DatePrefs getInstance() {
		if (App2DatePrefs.instance == null) {
			App2DatePrefs.instance = new App2DatePrefs();
		}
		return App2DatePrefs.instance;
	}

	/**
	 * Returns the bounds of the main frame
	 * 
	 * @return the Rectangle containing the bounds, or the default bounds if not
	 *         previously set by storeBounds() or not existing at all
	 */
	public Rectangle getBounds() {
		// Negative stored positions are raised to 0 and sizes below 640x480 are raised to that
		// minimum. Unset keys give an 800x600 frame at the origin.
		int x = Math.max(0, prefs.getInt("x", 0));
		int y = Math.max(0, prefs.getInt("y", 0));
		int width = Math.max(640, prefs.getInt("width", 800));
		int height = Math.max(480, prefs.getInt("height", 600));

		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
		int screenWidth = (int) screenDimension.getWidth();
		int screenHeight = (int) screenDimension.getHeight();

		// A frame that would run past the right or bottom edge is moved to 0 on that axis, not
		// resized.
		if ((x + width) > screenWidth) {
			x = 0;
		}
		if ((y + height) > screenHeight) {
			y = 0;
		}

		// shrink to 80% of the screen if larger than the screen
		if (width > screenWidth) {
			// For example, a stored width of 2000 on a 1920-wide screen becomes 1536, and x was
			// already reset to 0 above.
			width = screenWidth * 80 / 100;
		}
		if (height > screenHeight) {
			height = screenHeight * 80 / 100;
		}

		return new Rectangle(x, y, width, height);
	}

	/**
	 * Save frame bounds
	 * 
	 * @param bounds
	 *            Rectangle of the bounds to store
	 */
	public void storeBounds(Rectangle bounds) {
		prefs.putInt("x", bounds.x);
		prefs.putInt("y", bounds.y);
		prefs.putInt("width", bounds.width);
		prefs.putInt("height", bounds.height);
	}

	/*
	 * STORE/RELOAD VALUE
	 */
	public String getValue(String key, String defaultValue) {
		return prefs.get(key, defaultValue);
	}

	public String getValue(String key) {
		return prefs.get(key, null);
	}

	public void removeValue(String key) {
		prefs.remove(key);
	}

	public void setValue(String key, String value) {
		prefs.put(key, value);
	}

	private App2DatePrefs() {
		// Absolute node path, so it does not depend on this class's package.
		prefs = Preferences.userRoot().node("/app2date");
	}
}
