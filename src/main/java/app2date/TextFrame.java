/*
 * Read-only text viewer window: setText replaces the shown text, and a null argument is ignored so
 * the previous text stays.
 */
package app2date;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextFrame extends JFrame {

	private JScrollPane scrollPane;
	private JTextArea textArea;

	/**
	 * Creates new form TextFrame
	 */
	public TextFrame() {
		setIconImage(Resource.getInstance().getIconCurrent().getImage());
		initComponents();
	}

	public void setText(String text) {
		if (text != null) {
			textArea.setText(text);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		scrollPane = new JScrollPane();
		textArea = new JTextArea();

		// DISPOSE_ON_CLOSE frees the window when it is closed, so after that a new TextFrame is
		// needed to show text again.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Text");
		setLocationByPlatform(true);

		textArea.setColumns(20);
		textArea.setEditable(false);
		textArea.setRows(5);
		scrollPane.setViewportView(textArea);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// GroupLayout gives the scroll pane a preferred size of 516x404 that can grow without
		// limit, and pack() sizes the frame from that preferred size.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scrollPane,
				GroupLayout.DEFAULT_SIZE, 516, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scrollPane,
				GroupLayout.DEFAULT_SIZE, 404, Short.MAX_VALUE));

		pack();
	}
}
