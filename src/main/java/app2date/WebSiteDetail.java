/*
 * A Swing window for creating or editing one Website record: its name, category, product and
 * version URLs, enabled flag, and an ordered list of regular expressions. The no-argument
 * constructor builds the form and registers listeners so that every edit sets the dirty flag. The
 * Website constructor fills the fields from an existing site and locks its name. The OK button
 * calls onOkay, which checks the fields in a fixed order and then either adds a new Website with a
 * random UUID to the table model or updates the entry found by id. Every way of closing the window
 * ends in doHideDispose, which may offer to save. The table model and UI must be set through the
 * setters before anything can be saved.
 */
package app2date;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

public class WebSiteDetail extends JFrame {

	static Logger logger = Logger.getLogger(WebSiteDetail.class);
	/**
	 * Light-yellow background put on the field that failed validation; setPristine sets every
	 * field back to white before the next check.
	 */
	public static final Color attentionBackgroundColor = new Color(255, 255,
			153);
	/**
	 * Holds the regex strings in evaluation order and backs listRegex; onOkay copies this order
	 * into the saved array.
	 */
	DefaultListModel listModel = new DefaultListModel();
	/**
	 * Receives new sites and is searched by id for updates; while it is null, onOkay refuses to
	 * save.
	 */
	WebSiteTableModel wstm;
	/**
	 * Owning UI, refreshed after a save and on close; while it is null, doHideDispose skips the
	 * save prompt.
	 */
	App2DateUI app2dateUI;
	/**
	 * Site being edited; null tells onOkay to add a new site instead of updating one.
	 */
	Website ws;
	/**
	 * Set by every field listener and list action, and cleared after a successful save;
	 * doHideDispose asks "Save changes?" only while it is true.
	 */
	boolean dirty = false;
	boolean valid = false;
	/**
	 * Set only by the Cancel button, so that doHideDispose closes without asking to save.
	 */
	boolean cancelled = false;
	/**
	 * Read by doHideDispose in this class to re-enable the UI's add button on close.
	 */
	boolean newSite = false;
	/**
	 * Height that componentResized forces back; the constructor replaces the 600 default with the
	 * packed height.
	 */
	int startHeight = 600;

	public WebSiteDetail(Website ws) {
		this();
		// Runs this() first, so every component and listener exists before the site's values are
		// copied in; the name field is disabled so an existing site keeps its name.
		logger.info("IN: WebSiteDetail(Website)");
		if (ws != null) {
			this.tfName.setEnabled(false);
			this.ws = ws;
			this.tfProductURL.setText("" + this.ws.getProductURL());
			this.tfVersionURL.setText("" + this.ws.getVersionURL());
			this.tfName.setText("" + this.ws.getName());
			this.tfCategory.setText("" + this.ws.getCategory());
			this.cboxEnabled.setSelected(this.ws.isEnabled());
			// Clears the model before loading; a null regex array leaves the list empty because of
			// the loop guard.
			listModel.removeAllElements();
			String[] regex = this.ws.getRegex();
			for (int i = 0; regex != null && i < regex.length; i++) {
				listModel.addElement(regex[i]);
			}
		}
		// Filling the fields fires the document listeners, which set dirty; resetting it here lets
		// an untouched editor close without the save prompt.
		dirty = false;
	}

	/** Creates new form JFrame */
	public WebSiteDetail() {
		// Builds the form, then attaches the listeners that track unsaved edits, the Escape
		// binding, and the fixed-height rule.
		logger.info("IN: WebSiteDetail()");
		// Must run first: every statement below uses components it creates, and its closing pack()
		// sets the height that is read later.
		initComponents();

		listRegex.setModel(listModel);
		setIconImage(Resource.getInstance().getIconCurrent().getImage());
		// initComponents sets DO_NOTHING_ON_CLOSE, so the close box only reaches this handler, and
		// doHideDispose decides whether the window really closes.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				doHideDispose();
			}
		});
		// key bindings
		{
			// escape
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doHideDispose();
				}
			};
			// Escape anywhere in the focused window takes the same close path as the close box,
			// including the save prompt.
			KeyStroke ks = KeyStroke
					.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
			this.getRootPane().registerKeyboardAction(al, ks,
					JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		/*
		 * These manage "save" dialog
		 */

		tfRegex.getDocument().addDocumentListener(new DocumentListener() {

			// Each change to the regex field marks the form dirty and enables Add only while the
			// field holds text; typing "a" enables it, deleting it again disables it.
			@Override
			public void changedUpdate(DocumentEvent e) {
				dirty = true;
				// Length is counted before trimming, so spaces alone enable Add;
				// btnAddActionPerformed trims and then rejects such input.
				if (tfRegex.getText().length() > 0) {
					btnAdd.setEnabled(true);
				} else {
					btnAdd.setEnabled(false);
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				dirty = true;
				if (tfRegex.getText().length() > 0) {
					btnAdd.setEnabled(true);
				} else {
					btnAdd.setEnabled(false);
				}
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				dirty = true;
				if (tfRegex.getText().length() > 0) {
					btnAdd.setEnabled(true);
				} else {
					btnAdd.setEnabled(false);
				}
			}
		});
		// New sites start enabled; the Website constructor overrides this from ws.isEnabled after
		// this() returns.
		this.cboxEnabled.setSelected(true);

		// Category, name and both URL fields only mark the form dirty; validation waits until
		// onOkay.
		tfCategory.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
				dirty = true;
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				dirty = true;
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				dirty = true;
			}
		});

		tfName.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
				dirty = true;
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				dirty = true;
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				dirty = true;
			}
		});

		tfProductURL.setText("http://");
		tfVersionURL.setText("http://");

		tfProductURL.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
				dirty = true;
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				dirty = true;
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				dirty = true;
			}
		});

		tfVersionURL.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
				dirty = true;
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				dirty = true;
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				dirty = true;
			}
		});

		// initComponents ended with pack(), so this is the packed height rather than the 600
		// default.
		this.startHeight = this.getHeight();
		// Each resize is answered with the new width and startHeight, so only the width can
		// change; dragging to 700 by 800 ends at 700 by startHeight.
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				int w = getWidth();
				// keep the height fixed
				setSize(w, startHeight);
			}

		});

	}

	/**
	 * Required before OK can save; onOkay reports "Unable to add website" while this is unset.
	 */
	public void setWebsiteTableModel(WebSiteTableModel tableModel) {
		this.wstm = tableModel;
	}

	/**
	 * Without it, doHideDispose skips the save prompt and the UI refreshes.
	 */
	public void setApp2DateUI(App2DateUI app2date) {
		this.app2dateUI = app2date;
	}

	/**
	 * A null message clears the footer; black text marks information, while showErrorMessage uses
	 * red for errors.
	 */
	public void showMessage(String msg) {
		footer.setText(msg == null ? "" : msg);
		footer.setForeground(Color.black);
	}

	public void showErrorMessage(String msg) {
		footer.setText(msg == null ? "" : msg);
		footer.setForeground(Color.red);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		// Creates every component, connects each event to a handler method below, lays the form
		// out with the org.jdesktop GroupLayout, and packs the window to its preferred size.
		lblName = new javax.swing.JLabel();
		tfName = new javax.swing.JTextField();
		lblProductURL = new javax.swing.JLabel();
		tfProductURL = new javax.swing.JTextField();
		lblVersionURL = new javax.swing.JLabel();
		tfVersionURL = new javax.swing.JTextField();
		lblRegex = new javax.swing.JLabel();
		tfRegex = new javax.swing.JTextField();
		jScrollPane1 = new javax.swing.JScrollPane();
		listRegex = new javax.swing.JList();
		btnAdd = new javax.swing.JButton();
		btnMoveUp = new javax.swing.JButton();
		btnMoveDown = new javax.swing.JButton();
		btnRemove = new javax.swing.JButton();
		btnOK = new javax.swing.JButton();
		btnCancel = new javax.swing.JButton();
		jScrollPane2 = new javax.swing.JScrollPane();
		footer = new javax.swing.JTextArea();
		jLabel2 = new javax.swing.JLabel();
		btnEdit = new javax.swing.JButton();
		tfCategory = new javax.swing.JTextField();
		lblCategory = new javax.swing.JLabel();
		cboxEnabled = new javax.swing.JCheckBox();
		lblEnabled = new javax.swing.JLabel();

		// Leaves closing to the windowClosing listener, so a failed save can keep the window open.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Website");

		lblName.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		lblName.setLabelFor(tfName);
		lblName.setText("Name:");

		tfName.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				tfNameFocusGained(evt);
			}
		});

		lblProductURL.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		lblProductURL.setLabelFor(tfProductURL);
		lblProductURL.setText("Product URL:");

		lblVersionURL.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		lblVersionURL.setLabelFor(tfVersionURL);
		lblVersionURL.setText("Version URL:");

		lblRegex.setLabelFor(tfRegex);
		lblRegex.setText("Regular Expression:");

		// Text composed through an input method gets the same Add enable rule as the document
		// listener.
		tfRegex.addInputMethodListener(new java.awt.event.InputMethodListener() {
			public void caretPositionChanged(
					java.awt.event.InputMethodEvent evt) {
			}

			public void inputMethodTextChanged(
					java.awt.event.InputMethodEvent evt) {
				tfRegexInputMethodTextChanged(evt);
			}
		});

		// With single selection, getSelectedIndex names the one regex that Move, Remove and Edit
		// act on.
		listRegex.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		listRegex.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				listRegexMouseClicked(evt);
			}

			public void mousePressed(java.awt.event.MouseEvent evt) {
				listRegexMousePressed(evt);
			}
		});
		listRegex.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(
					javax.swing.event.ListSelectionEvent evt) {
				listRegexValueChanged(evt);
			}
		});
		jScrollPane1.setViewportView(listRegex);

		// Add stays disabled until the regex field holds text.
		btnAdd.setMnemonic('A');
		btnAdd.setText("Add");
		btnAdd.setEnabled(false);
		btnAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnAddActionPerformed(evt);
			}
		});

		btnMoveUp.setMnemonic('U');
		btnMoveUp.setText("Move Up");
		// Move, Remove and Edit start disabled; setListButtonsEnabledState enables them once an
		// entry is selected.
		btnMoveUp.setEnabled(false);
		btnMoveUp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnMoveUpActionPerformed(evt);
			}
		});

		btnMoveDown.setMnemonic('D');
		btnMoveDown.setText("Move Down");
		btnMoveDown.setEnabled(false);
		btnMoveDown.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnMoveDownActionPerformed(evt);
			}
		});

		btnRemove.setMnemonic('R');
		btnRemove.setText("Remove");
		btnRemove.setEnabled(false);
		btnRemove.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnRemoveActionPerformed(evt);
			}
		});

		btnOK.setMnemonic('O');
		btnOK.setText("OK");
		btnOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnOKActionPerformed(evt);
			}
		});

		btnCancel.setMnemonic('C');
		btnCancel.setText("Cancel");
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});

		// Read-only footer that shows the status and error messages; it is not focusable, so Tab
		// skips it.
		footer.setColumns(20);
		footer.setEditable(false);
		footer.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 13));
		footer.setLineWrap(true);
		footer.setRows(1);
		footer.setText("Enter website information then press OK button.");
		footer.setWrapStyleWord(true);
		footer.setFocusable(false);
		footer.setMargin(new java.awt.Insets(0, 2, 0, 0));
		jScrollPane2.setViewportView(footer);

		jLabel2.setText("<html>Regular expressions are evaluated top to bottom");
		jLabel2.setVerticalAlignment(javax.swing.SwingConstants.TOP);

		btnEdit.setMnemonic('E');
		btnEdit.setText("Edit");
		btnEdit.setEnabled(false);
		btnEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnEditActionPerformed(evt);
			}
		});

		lblCategory.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		lblCategory.setLabelFor(tfCategory);
		lblCategory.setText("Category:");

		cboxEnabled.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		cboxEnabled.setMargin(new java.awt.Insets(0, 0, 0, 0));
		cboxEnabled.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cboxEnabledActionPerformed(evt);
			}
		});

		lblEnabled.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		lblEnabled.setLabelFor(cboxEnabled);
		lblEnabled.setText("Enabled:");

		// Horizontal layout: the OK and Cancel row, the label column beside the field column with
		// the list buttons beside the list, and the footer stretched across the bottom.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout
						.createSequentialGroup()
						.add(177, 177, 177)
						.add(btnCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 68, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(btnOK, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 53, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addContainerGap(146, Short.MAX_VALUE))
				.add(layout
						.createSequentialGroup()
						.add(21, 21, 21)
						.add(layout
								.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
								.add(lblName,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 96,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(lblCategory,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 89,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(lblProductURL,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 96,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(lblVersionURL,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 89,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(lblRegex)
								.add(lblEnabled,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 89,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(layout
								.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(tfCategory,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										332, Short.MAX_VALUE)
								.add(tfProductURL,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										332, Short.MAX_VALUE)
								.add(tfVersionURL,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										332, Short.MAX_VALUE)
								.add(layout
										.createSequentialGroup()
										.add(tfRegex,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												235,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(btnAdd,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												91, Short.MAX_VALUE))
								.add(layout
										.createSequentialGroup()
										.add(jScrollPane1,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												235,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(layout
												.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
												.add(btnEdit,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														91, Short.MAX_VALUE)
												.add(btnMoveDown,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.add(btnMoveUp,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.add(btnRemove)))
								.add(jLabel2,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										225,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.add(tfName,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										332, Short.MAX_VALUE)
								.add(cboxEnabled)).addContainerGap())
				.add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane2,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 465,
						Short.MAX_VALUE));

		// Gives the four main labels one shared width so their fields line up.
		layout.linkSize(new java.awt.Component[] { lblName, lblProductURL,
				lblRegex, lblVersionURL },
				org.jdesktop.layout.GroupLayout.HORIZONTAL);

		// Gives the list buttons one width; the next call does the same for OK and Cancel.
		layout.linkSize(new java.awt.Component[] { btnAdd, btnEdit,
				btnMoveDown, btnMoveUp, btnRemove },
				org.jdesktop.layout.GroupLayout.HORIZONTAL);

		layout.linkSize(new java.awt.Component[] { btnCancel, btnOK },
				org.jdesktop.layout.GroupLayout.HORIZONTAL);

		// Vertical layout: one row per field, the regex row, the list with its buttons, the note,
		// OK and Cancel, and then the footer.
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout
				.createSequentialGroup()
				.addContainerGap()
				.add(layout
						.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(lblName).add(tfName))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout
						.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(tfCategory,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(lblCategory))
				.add(10, 10, 10)
				.add(layout
						.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(lblProductURL)
						.add(tfProductURL,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout
						.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(lblVersionURL)
						.add(tfVersionURL,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout
						.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(lblEnabled).add(cboxEnabled))
				.add(11, 11, 11)
				.add(layout
						.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(tfRegex,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(lblRegex,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(btnAdd))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout
						.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(layout
								.createSequentialGroup()
								.add(jScrollPane1,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										133,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jLabel2,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										38,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(layout
										.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
										.add(btnOK).add(btnCancel)))
						.add(layout
								.createSequentialGroup()
								.add(btnMoveUp)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(btnMoveDown)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(btnRemove)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(btnEdit)))
				.add(14, 14, 14)
				.add(jScrollPane2,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)));

		// Also gives the linked labels and buttons equal heights.
		layout.linkSize(new java.awt.Component[] { lblName, lblProductURL,
				lblRegex, lblVersionURL },
				org.jdesktop.layout.GroupLayout.VERTICAL);

		layout.linkSize(new java.awt.Component[] { btnAdd, btnEdit,
				btnMoveDown, btnMoveUp, btnRemove },
				org.jdesktop.layout.GroupLayout.VERTICAL);

		layout.linkSize(new java.awt.Component[] { btnCancel, btnOK },
				org.jdesktop.layout.GroupLayout.VERTICAL);

		// Sizes the window to its preferred size; the constructor reads this height into
		// startHeight.
		pack();
	}

	/**
	 * A click on the Enabled box counts as an unsaved change.
	 */
	private void cboxEnabledActionPerformed(java.awt.event.ActionEvent evt) {
		dirty = true;
	}

	/**
	 * Same Add enable rule as the document listener on tfRegex.
	 */
	private void tfRegexInputMethodTextChanged(
			java.awt.event.InputMethodEvent evt) {
		dirty = true;
		if (tfRegex.getText().length() > 0) {
			btnAdd.setEnabled(true);
		} else {
			btnAdd.setEnabled(false);
		}

	}

	/**
	 * A double click opens the edit dialog for the selected entry; any other click only refreshes
	 * the button states.
	 */
	private void listRegexMouseClicked(java.awt.event.MouseEvent evt) {
		if (evt.getClickCount() == 2) {
			// edit selected regex
			editSelectedRegex();
		} else {
			// refresh button states for the current selection
			setListButtonsEnabledState();
		}
	}

	/**
	 * Enables the list buttons by the selected position: in a three-entry list, index 0 disables
	 * Move Up, index 2 disables Move Down, and no selection disables all four. It also marks the
	 * form dirty, even after a plain click.
	 */
	public void setListButtonsEnabledState() {
		dirty = true; // user took action that would dirty this up
		int selIndex = listRegex.getSelectedIndex();
		if (selIndex == -1) {
			btnMoveUp.setEnabled(false);
			btnMoveDown.setEnabled(false);
			btnRemove.setEnabled(false);
			btnEdit.setEnabled(false);
		} else {
			int listSize = listRegex.getModel().getSize();
			btnMoveUp.setEnabled((selIndex > 0));
			btnMoveDown.setEnabled((selIndex < (listSize - 1)));
			btnRemove.setEnabled(true);
			btnEdit.setEnabled(true);
		}
	}

	private void listRegexMousePressed(java.awt.event.MouseEvent evt) {
	}

	private void listRegexValueChanged(javax.swing.event.ListSelectionEvent evt) {
	}

	/**
	 * Needs a non-empty list and a selection, and shows a footer error otherwise. The dialog
	 * repeats until a valid regex is entered or Cancel is pressed, and each retry is prefilled
	 * with the rejected text. Example: with "v(\d+)" selected, entering "v(" shows an error and
	 * the dialog reopens with "v("; entering "v(\d)" then stores it.
	 */
	private void editSelectedRegex() {
		if (listModel.size() <= 0) {
			showErrorMessage("No regular expression to edit.");
			return;
		}
		int index = listRegex.getSelectedIndex();
		if (index == -1) {
			showErrorMessage("Select a regular expression to edit.");
			return;
		}
		dirty = true;
		String selectedRegex = (String) listModel.getElementAt(index);
		String userInput = null;
		// userInput starts as null, which isValidRegex rejects, so the dialog always appears at
		// least once.
		while (!isValidRegex(userInput)) {
			userInput = (String) JOptionPane.showInputDialog(this, null,
					"Edit regular expression", JOptionPane.PLAIN_MESSAGE, null,
					null, (userInput == null ? selectedRegex : userInput));
			// if user hits cancel userInput will be null
			if (userInput == null) {
				break;
			} else if (!isValidRegex(userInput)) {
				JOptionPane.showMessageDialog(this, "'" + userInput
						+ "' is not a valid regular expression.",
						"Invalid Regular Expression",
						JOptionPane.ERROR_MESSAGE);
			}
		}
		// On cancel the old value is written back, so the entry stays as it was.
		listModel.setElementAt((userInput == null ? selectedRegex : userInput),
				index);
	}

	private void btnEditActionPerformed(java.awt.event.ActionEvent evt) {
		editSelectedRegex();
	}

	/**
	 * Marks the close as cancelled, so doHideDispose drops unsaved edits without asking.
	 */
	private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
		cancelled = true;
		doHideDispose();
	}

	/**
	 * Shared close path for the close box, Escape, Cancel and a successful OK. While a UI is
	 * attached and there are unsaved, uncancelled edits, it asks Yes or No. Yes runs onOkay, and a
	 * failed validation returns with the window still open; No discards the edits. It then removes
	 * the site from the UI's editor map, refreshes the UI and disposes the window.
	 */
	public void doHideDispose() {
		logger.info("IN: doHideDispose()");
		if (app2dateUI != null) {
			if (dirty && !this.cancelled) {
				this.cancelled = false;
				int option = JOptionPane.showConfirmDialog(this, "Save changes?", "Save?", JOptionPane.YES_NO_OPTION);
				if (option == JOptionPane.YES_OPTION) {
					// save & do not exit if bad!
					if (!onOkay()) {
						dirty = true; // set dirty again, as did not save
						// dirty is set again so the next close attempt asks again.
						return;
					}
				}
			}
			// A site added in this window has no ws, so this step is skipped for it; an edited
			// site is removed from the UI's editor map by its id.
			if (ws != null && ws.getName() != null) {
				// A failure here is only logged, and closing goes on.
				try {
					app2dateUI.siteEditors.remove(ws.getId());
				} catch (Exception e) {
					logger.error("unable to tell ui to stop monitoring me!: ", e);
				}
			}
		}
		if (this.newSite) {
			this.app2dateUI.setAddButtonEnabled(true);
		}
		// Drops the references before disposing; dirty is cleared last so a later call does not
		// prompt.
		listModel = null;
		if (app2dateUI != null) {
			app2dateUI.refreshCategories();
			app2dateUI.updateButtonState();
		}
		app2dateUI = null;
		wstm = null;
		ws = null;
		this.setVisible(false);
		this.dispose();
		dirty = false;
	}

	/**
	 * Clears all highlights before a new validation. setListButtonsEnabledState sets dirty itself,
	 * so dirty=false must come after that call.
	 */
	private void setPristine() {
		tfName.setBackground(Color.white);
		tfCategory.setBackground(Color.white);
		tfProductURL.setBackground(Color.white);
		tfVersionURL.setBackground(Color.white);
		tfRegex.setBackground(Color.white);
		footer.setForeground(Color.black);
		setListButtonsEnabledState();
		dirty = false;
	}

	public static boolean isValidURL(String url) {
		if (url == null || url.trim().length() == 0
				|| url.trim().equals("http://")) {
			return false;
		} else {
			try {
				new URL(url);
				return true;
			} catch (MalformedURLException e) {
				return false;
			}
		}
	}

	/**
	 * Rejects null or blank text; otherwise compiling the untrimmed text decides, so "v(" gives
	 * false and "v(\d+)" gives true.
	 */
	public static boolean isValidRegex(String regex) {
		if (regex == null || regex.trim().length() == 0) {
			return false;
		} else {
			try {
				Pattern.compile(regex);
				return true;
			} catch (PatternSyntaxException pse) {
				return false;
			}
		}
	}

	/**
	 * Checks name, category, product URL, version URL, a non-empty regex list and each regex in
	 * that order. The first failure shows an error, highlights or selects the field, focuses it,
	 * sets dirty and returns false. Only if all pass does it add or update the site and return
	 * true.
	 */
	private boolean onOkay() {
		valid = false;
		// Clears the highlights left by the previous attempt, so only the current failure is
		// marked.
		setPristine();

		// Values are trimmed before checking and saving, so " Java " is stored as "Java".
		String name = (tfName.getText() == null ? "" : tfName.getText().trim());
		String category = (tfCategory.getText() == null ? ""
				: tfCategory.getText().trim());
		String productURL = (tfProductURL.getText() == null ? "" : tfProductURL
				.getText().trim());
		String versionURL = (tfVersionURL.getText() == null ? "" : tfVersionURL
				.getText().trim());


		if (name.length() == 0) {
			showErrorMessage("Invalid name.");
			tfName.setBackground(attentionBackgroundColor);
			tfName.requestFocusInWindow();
			dirty = true;
			return false;
		}

		if (category.length() == 0) {
			showErrorMessage("Invalid category.");
			tfCategory.setBackground(attentionBackgroundColor);
			tfCategory.requestFocusInWindow();
			dirty = true;
			return false;
		}

		if (!isValidURL(productURL)) {
			showErrorMessage("Invalid product URL. Example: http://www.java.com");
			tfProductURL.setBackground(attentionBackgroundColor);
			tfProductURL.requestFocusInWindow();
			dirty = true;
			return false;
		}

		if (!isValidURL(versionURL)) {
			showErrorMessage("Invalid version URL.  Example: http://www.java.com");
			tfVersionURL.setBackground(attentionBackgroundColor);
			tfVersionURL.requestFocusInWindow();
			dirty = true;
			return false;
		}

		// create regex from listbox
		ListModel lb = listRegex.getModel();
		// The array keeps the list's top-to-bottom order, which is the order the expressions are
		// evaluated in.
		int size = lb.getSize();
		String[] regex = new String[size];
		if (regex.length == 0) {
			showErrorMessage("At least one regular expression must be specified.");
			tfRegex.setBackground(attentionBackgroundColor);
			tfRegex.requestFocusInWindow();
			dirty = true;
			return false;
		}

		for (int i = 0; i < size; i++) {
			regex[i] = (String) lb.getElementAt(i);

			// Every entry is compiled again; a failure selects that row so the user can edit or
			// remove it.
			try {
				Pattern.compile(regex[i]);
			} catch (PatternSyntaxException pse) {
				showErrorMessage("Invalid regular expression: " + regex[i]);
				listRegex.setSelectedIndex(i);
				listRegex.requestFocusInWindow();
				dirty = true;
				return false;
			}
		}

		if (wstm != null) {
			// if web site is null then this is adding a site
			if (ws == null) {
				this.showMessage("Adding website...");
				// verify no existing site has the same name
				for (Website website : wstm.websites) {
					if (website.getName().equalsIgnoreCase(name)) {
						showErrorMessage("Website with name '" + name
								+ "' already exists");
						dirty = true;
						return false;
					}
				}
				// unique id must be generated when adding a new one
				UUID id = UUID.randomUUID();
				Website website = new Website(id, name, versionURL,
						productURL, regex, category, "", "", this.cboxEnabled.isSelected());
				// updateHash runs after all values are set, both here and after an update.
				website.updateHash();
				wstm.addWebsite(website);
				valid = true;
			} else {
				// or this is updating an existing website
				Website updateMe = wstm.getWebsiteById(ws.getId());
				if (updateMe == null) {
					showErrorMessage("Unable to update website!");
					dirty = true;
					return false;
				}
				logger.info("Updating existing web site");
				updateMe.setName(name);
				updateMe.setCategory(category);
				updateMe.setProductURL(productURL);
				updateMe.setVersionURL(versionURL);
				updateMe.setEnabled(this.cboxEnabled.isSelected());
				updateMe.setRegex(regex);
				updateMe.updateHash();
			}
		} else {
			showErrorMessage("Unable to add website");
			dirty = true;
			return false;
		}
		// Categories are refreshed because the name or category may be new, and the table filter
		// is applied again to show the result.
		app2dateUI.refreshCategories();
		wstm.filter();
		valid = true;
		dirty = false;
		return true;
	}

	/**
	 * The window closes only after a successful save; otherwise the error stays in the footer for
	 * correction.
	 */
	private void btnOKActionPerformed(java.awt.event.ActionEvent evt) {
		if (onOkay()) {
			doHideDispose();
		}
	}

	private void tfNameFocusGained(java.awt.event.FocusEvent evt) {
	}

	/**
	 * After a removal the entry above is selected, or the new first entry; removing index 2
	 * selects 1, and removing index 0 selects 0.
	 */
	private void btnRemoveActionPerformed(java.awt.event.ActionEvent evt) {
		if (listModel.size() == 0) {
			showErrorMessage("No regular expression to remove.");
			return;
		} else if (listModel.size() > 0) {
			int selIndex = listRegex.getSelectedIndex();
			listModel.remove(selIndex);
			listRegex.setSelectedIndex(Math.max(0, selIndex - 1));
		}
		setListButtonsEnabledState();
		dirty = true;
	}

	/**
	 * Swaps the selection with the entry below and moves the selection with it: [a,b,c] with index
	 * 0 becomes [b,a,c] with index 1 selected.
	 */
	private void btnMoveDownActionPerformed(java.awt.event.ActionEvent evt) {
		int index = listRegex.getSelectedIndex();
		// check that selection is not the last in list
		if (index != listModel.size() - 1) {
			// get selected object
			Object selectedObject = listModel.getElementAt(index);
			// get object below selection
			Object belowObject = listModel.getElementAt(index + 1);

			// move highlighted object down by 1
			listModel.setElementAt(selectedObject, index + 1);
			// move new object that's in previous spot up by 1
			listModel.setElementAt(belowObject, index);

			// set focus on selected
			listRegex.setSelectedIndex(index + 1);
		}
		setListButtonsEnabledState();
		dirty = true;
	}

	/**
	 * Mirror of move down: swaps with the entry above, so [a,b,c] with index 2 becomes [a,c,b]
	 * with index 1 selected.
	 */
	private void btnMoveUpActionPerformed(java.awt.event.ActionEvent evt) {
		int index = listRegex.getSelectedIndex();
		// check if selection is not first in list
		if (index > 0) {
			Object selectedObject = listModel.getElementAt(index);
			Object previousObject = listModel.getElementAt(index - 1);
			listModel.setElementAt(selectedObject, index - 1);
			listModel.setElementAt(previousObject, index);
			listRegex.setSelectedIndex(index - 1);
		}
		setListButtonsEnabledState();
		dirty = true;
	}

	/**
	 * Trims the input, rejects empty or uncompilable text with a highlighted field, and otherwise
	 * appends it to the end of the list and selects it. Nothing is saved to the site until onOkay.
	 */
	private void btnAddActionPerformed(java.awt.event.ActionEvent evt) {
		// add to listModel (which is rendered in list callback) in memory only
		setPristine();
		String regex = tfRegex.getText().trim();
		if (regex.length() == 0) {
			showErrorMessage("Invalid regular expression.");
			tfRegex.setBackground(attentionBackgroundColor);
			tfRegex.requestFocusInWindow();
			dirty = true;
			return;
		}
		if (!isValidRegex(regex)) {
			showErrorMessage("Invalid regular expression: " + regex);
			tfRegex.setBackground(attentionBackgroundColor);
			tfRegex.requestFocusInWindow();
			dirty = true;
			return;
		}
		listModel.addElement(regex);
		listRegex.setSelectedIndex(listModel.size() - 1);
		// Clearing the field fires removeUpdate, which disables Add again.
		tfRegex.setText("");
		setListButtonsEnabledState();
		dirty = true;
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// Builds the frame on the event dispatch thread; no table model or UI is set here, so OK
		// reports "Unable to add website".
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new WebSiteDetail().setVisible(true);
			}
		});
	}

	/**
	 * Components created by initComponents and placed by its layout.
	 */
	private javax.swing.JButton btnAdd;
	private javax.swing.JButton btnCancel;
	private javax.swing.JButton btnEdit;
	private javax.swing.JButton btnMoveDown;
	private javax.swing.JButton btnMoveUp;
	private javax.swing.JButton btnOK;
	private javax.swing.JButton btnRemove;
	private javax.swing.JCheckBox cboxEnabled;
	private javax.swing.JTextArea footer;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JLabel lblCategory;
	private javax.swing.JLabel lblName;
	private javax.swing.JLabel lblProductURL;
	private javax.swing.JLabel lblRegex;
	private javax.swing.JLabel lblVersionURL;
	private javax.swing.JLabel lblEnabled;
	private javax.swing.JList listRegex;
	private javax.swing.JTextField tfCategory;
	private javax.swing.JTextField tfName;
	private javax.swing.JTextField tfProductURL;
	private javax.swing.JTextField tfRegex;
	private javax.swing.JTextField tfVersionURL;
}
