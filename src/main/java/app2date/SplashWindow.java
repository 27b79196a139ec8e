/*
 * "About" dialog that shows the splash image centred on the screen and stays on top of other
 * windows. It can be hidden by Escape, a mouse press, the close button, or a background thread
 * that waits pauseMillis and then hides it on the event thread. The constructor never shows the
 * dialog, so the caller must call setVisible(true), and the timer starts at construction rather
 * than when the dialog appears.
 */
package app2date;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

class SplashWindow extends JDialog {

	public int centeredX;
	public int centeredY;

	/**
	 * JDialog's constructor calls this method, so the Escape binding exists before any content is
	 * added; WHEN_IN_FOCUSED_WINDOW fires it whichever child has focus.
	 */
	@Override
	protected JRootPane createRootPane() {
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				setVisible(false);
			}
		};

		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		JRootPane rootPane = new JRootPane();
		rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}

	public SplashWindow(final String name, final Frame par, final int pauseMillis) {
		super();

		setTitle("About");
		setIconImage(Resource.getInstance().getIconCurrent().getImage());
		setResizable(false);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		JLabel imageLabel = new JLabel(Resource.getInstance().getIconSplash());
		getContentPane().add(imageLabel, BorderLayout.CENTER);
		pack();

		final Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		final Dimension labelSize = imageLabel.getPreferredSize();
		// Position comes from the label's preferred size, not the packed dialog; for a 1920x1080
		// screen and a 400x300 image this gives 960-200=760 and 540-150=390.
		centeredX = screenDim.width / 2 - labelSize.width / 2;
		centeredY = screenDim.height / 2 - labelSize.height / 2;
		setLocation(centeredX, centeredY);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				setVisible(false);
			}
		});
		// Hiding goes through invokeAndWait so the Swing call runs on the event dispatch thread
		// rather than on the timer thread.
		final Runnable closerRunner = new Runnable() {
			public void run() {
				setVisible(false);
			}
		};
		// If pauseMillis is zero or negative, the thread ends at once and the window stays until
		// the user hides it.
		// hides the window after the pause, if any
		Runnable waitRunner = new Runnable() {
			public void run() {
				try {
					if (pauseMillis > 0) {
						Thread.sleep(pauseMillis);
						SwingUtilities.invokeAndWait(closerRunner);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		setAlwaysOnTop(true);
		new Thread(waitRunner, "SplashThread").start();
	}
}
