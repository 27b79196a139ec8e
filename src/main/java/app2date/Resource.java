/*
 * Lazily created singleton that loads sixteen GIF icons from the /images folder on the classpath
 * once, in its private constructor, and then hands the same ImageIcon instances to every caller
 * through plain getters. The splash dialog, the text window and the website table model all take
 * their images from here, so replacing a file under /images changes the picture everywhere it is
 * used. Several getter names differ from their file names, for example getIconNew loads edit.gif
 * and getIconUnknown loads exclamation.gif.
 */
package app2date;

import javax.swing.ImageIcon;

public class Resource {

	private ImageIcon iconAdd;
	private ImageIcon iconCancel;
	private ImageIcon iconClose;
	private ImageIcon iconCurrent;
	private ImageIcon iconDelete;
	private ImageIcon iconExecute;
	private ImageIcon iconExit;
	private ImageIcon iconNew;
	private ImageIcon iconOnline;
	private ImageIcon iconOpen;
	private ImageIcon iconSave;
	private ImageIcon iconSaveAs;
	private ImageIcon iconSkipped;
	private ImageIcon iconSplash;
	private ImageIcon iconStale;
	private ImageIcon iconUnknown;

	private static Resource instance;

	@SuppressWarnings("unchecked")
	private Resource() {
		Class clazz = getClass();
		iconAdd = new ImageIcon(clazz.getResource("/images/edit_add.gif"));
		iconCancel = new ImageIcon(clazz.getResource("/images/cancel.gif"));
		iconClose = new ImageIcon(clazz.getResource("/images/fileclose.gif"));
		iconCurrent = new ImageIcon(clazz.getResource("/images/current.gif"));
		iconDelete = new ImageIcon(clazz.getResource("/images/edit_remove.gif"));
		iconExecute = new ImageIcon(clazz.getResource("/images/execute.gif"));
		iconExit = new ImageIcon(clazz.getResource("/images/exit.gif"));
		iconNew = new ImageIcon(clazz.getResource("/images/edit.gif"));
		iconOnline = new ImageIcon(clazz.getResource("/images/network.gif"));
		iconOpen = new ImageIcon(clazz.getResource("/images/fileopen.gif"));
		iconSave = new ImageIcon(clazz.getResource("/images/filesave.gif"));
		iconSaveAs = new ImageIcon(clazz.getResource("/images/filesaveas.gif"));
		iconSkipped = new ImageIcon(clazz.getResource("/images/skipped.gif"));
		iconSplash = new ImageIcon(clazz.getResource("/images/splash.gif"));
		iconStale = new ImageIcon(clazz.getResource("/images/stale.gif"));
		iconUnknown = new ImageIcon(clazz.getResource("/images/exclamation.gif"));
	}

	public ImageIcon getIconAdd() {
		return iconAdd;
	}

	public ImageIcon getIconCancel() {
		return iconCancel;
	}

	public ImageIcon getIconClose() {
		return iconClose;
	}

	public ImageIcon getIconCurrent() {
		return iconCurrent;
	}

	public ImageIcon getIconDelete() {
		return iconDelete;
	}

	public ImageIcon getIconExecute() {
		return iconExecute;
	}

	public ImageIcon getIconExit() {
		return iconExit;
	}

	public ImageIcon getIconNew() {
		return iconNew;
	}

	public ImageIcon getIconOnline() {
		return iconOnline;
	}

	public ImageIcon getIconOpen() {
		return iconOpen;
	}

	public ImageIcon getIconSave() {
		return iconSave;
	}

	public ImageIcon getIconSaveAs() {
		return iconSaveAs;
	}

	public ImageIcon getIconSkipped() {
		return iconSkipped;
	}

	public ImageIcon getIconSplash() {
		return iconSplash;
	}

	public ImageIcon getIconStale() {
		return iconStale;
	}

	public ImageIcon getIconUnknown() {
		return iconUnknown;
	}

	/**
	 * The instance is built on the first call, loading all images at that point, and every later
	 * call returns that same object.
	 */
	public static Resource getInstance() {
		if (instance == null) {
			instance = new Resource();
		}
		return instance;
	}
}
