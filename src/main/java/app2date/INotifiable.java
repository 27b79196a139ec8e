package app2date;

/**
 * Receives the progress of a website check. The constants are shown as they are in the Status
 * column.
 */
public interface INotifiable {

	public enum Notification {
		started, finished
	}

	/**
	 * @param name
	 *            the name of the website the notification is about
	 */
	void notify(String name, Notification notification);
}
