/*
 * Main window of a desktop tool that keeps a list of websites, loads and saves it as a file, shows
 * it in a filtered table and checks each site for a newer version on a background thread. The
 * constructor restores the last file and window state from preferences, builds the widgets, wires
 * the popup, mouse and keyboard handlers and installs a row filter driven by three combo boxes.
 * Per-site progress from the check reaches the table model through the notifiable callback, which
 * hands every update to the Swing event thread. A shared dirty flag, set by edits and by finding
 * stale sites, drives saveIfNecessary, which the close, new, open and exit paths call before they
 * replace or drop the list. While a check runs, setLocked disables most controls, and onCheckEnd
 * tallies the results and unlocks them.
 */
package app2date;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.UUID;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class App2DateUI extends JFrame
{
	static Logger logger = Logger.getLogger(App2DateUI.class);
	/**
	 * Set at the start of the constructor so that handlers and editor windows created there can
	 * refer to the frame; main assigns it again with the same object.
	 */
	static App2DateUI instance = null;
	/**
	 * Built once when the class loads and shown again by onAbout each time the About item is
	 * chosen.
	 */
	static final SplashWindow splash = new SplashWindow ("splash.gif", null, 3000);
	/**
	 * The list behind the table; openFile replaces it with a new list, saveFile writes it, and
	 * updateCategoryCboxModel reads it for the category choices.
	 */
	ArrayList<Website> websites = new ArrayList<Website>();
	App2DatePrefs prefs = App2DatePrefs.getInstance();
	/**
	 * Non-null only between onCheck and onCheckEnd, which lets onCancel reach the running check.
	 */
	TaskRunner taskRunner = null;
	/**
	 * Set by setLocked during a check; the table's press and release handlers return early while
	 * it is true, so no row can be selected and no popup opened.
	 */
	boolean screenLocked = false;
	/**
	 * Raised by edits, deletes, enable changes and stale results; cleared by openFile and by a
	 * successful saveFile. saveIfNecessary prompts only when it is set or an unsaved document has
	 * visible rows.
	 */
	boolean dirty = false;
	/**
	 * Drawn as the header of the enabled column; its selected state decides which way a header
	 * click turns every row.
	 */
	JCheckBox cbox = new JCheckBox ();
	/**
	 * One context menu shared by all rows; showPopup swaps the Enable and Disable items to match
	 * the clicked row before each display.
	 */
	JPopupMenu popupMenu = new JPopupMenu ();
	JFileChooser fc = new JFileChooser ();
	INotifiable notifiable = null;
	/**
	 * Point of the last press or popup trigger, in table coordinates. The popup items turn it back
	 * into a row, so it must be set before the menu appears.
	 */
	Point clickPoint;
	/**
	 * Created by the first openFile call in the constructor, before initComponents hands it to the
	 * table; later opens only swap its contents, so the table and row sorter keep the same
	 * instance.
	 */
	WebSiteTableModel wstm;
	/**
	 * Null means a new document that has not been saved; the title, the Close and New buttons and
	 * the overwrite prompt in saveFile all depend on it.
	 */
	File theFile;
	FileNameExtensionFilter fnameExtFilter = new FileNameExtensionFilter ("app2date files (*.a2d)", "a2d");
	/**
	 * Maps a website id to its open editor window, so a second Edit or double-click on the same
	 * site raises that window instead of opening another.
	 */
	Hashtable <UUID,WebSiteDetail> siteEditors = new Hashtable <UUID,WebSiteDetail>();
	/**
	 * Rebuilt by updateCategoryCboxModel; it must exist before initComponents, which installs it
	 * in the category combo box.
	 */
	DefaultComboBoxModel cboxCategoryModel;
	private JButton btnAdd;
	private JButton btnCancel;
	private JButton btnClose;
	private JButton btnDelete;
	private JButton btnExecute;
	private JButton btnNew;
	private JButton btnOpen;
	private JButton btnReset;
	private JButton btnSave;
	private JButton btnSaveAs;
	private JComboBox cboxCategory;
	private JComboBox cboxEnabled;
	private JComboBox cboxStatus;
	private JTextArea footer;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
	private JSeparator jSeparator3;
	private JLabel labelCategory;
	private JLabel lblEnabled;
	private JLabel lblStatus;
	private JMenuBar menuBar;
	private JMenu menuFile;
	private JMenu menuHelp;
	private JMenuItem menuItemAbout;
	private JMenuItem menuItemClose;
	private JMenuItem menuItemExit;
	private JMenuItem menuItemNew;
	private JMenuItem menuItemOpen;
	private JMenuItem menuItemSave;
	private JMenuItem menuItemSaveAs;
	private JMenuItem menuItemWebsite;
	private JPanel panelOptions;
	private JScrollPane scrollPaneFooter;
	private JScrollPane scrollPaneMain;
	private JTable table;
	private JToolBar toolbar;

	/**
	 * The order of steps matters: openFile and updateCategoryCboxModel run before initComponents
	 * because the table and category combo take the model objects they build. Both run while the
	 * widgets are still null, which is why openFile, showMessage and updateButtonState check for
	 * null.
	 */
	private App2DateUI ()
	{
		instance = this;

		//
		// notifiable object
		//
		notifiable = new INotifiable ()
		{
			// Called from the background check thread; invokeLater moves the model update to the
			// event thread, and the final parameters let the Runnable capture them.
			public void notify (final String id, final INotifiable.Notification notification)
			{
				SwingUtilities.invokeLater (new Runnable ()
				{
					@Override
					public void run ()
					{
						wstm.update (id, notification);
					}
				});
			}
		};

		//
		// set up file dialog
		//
		fc.setFileFilter (fnameExtFilter);

		//
		// attempt to load last used file
		//
		String lastFile = prefs.getValue ("lastFile");
		// A stored path that is no longer a readable file is logged and dropped, so the program
		// starts with an empty document instead of failing to load; only a readable file sets the
		// chooser's starting folder.
		if (lastFile != null)
		{
			theFile = new File (lastFile);
			if (theFile.canRead () && theFile.isFile ())
				fc.setCurrentDirectory (theFile.getParentFile ());
			else
			{
				try
				{
					logger.error ("unable to read file: " + theFile.getCanonicalPath ());
				}
				catch (IOException e)
				{
					e.printStackTrace ();
				}
				theFile = null;
			}
		}
		// With theFile null this creates the empty list and the table model; with a file it loads
		// the sites from it.
		openFile (theFile);

		// initComponents sets DO_NOTHING_ON_CLOSE, so closing the window goes only through onExit
		// and its save prompt.
		addWindowListener (new WindowAdapter ()
		{
			@Override
			public void windowClosing (WindowEvent e)
			{
				onExit ();
			}
		});
		updateCategoryCboxModel ();

		setVisible (false);
		initComponents ();

		// A maximized window is restored through its extended state; otherwise the stored bounds
		// are applied.
		String doMax = prefs.getValue ("maximized");
		if ("true".equalsIgnoreCase (doMax))
			setExtendedState (MAXIMIZED_BOTH);
		else
			setBounds (prefs.getBounds ());
		setVisible (true);

		// The Cancel button is shown only between onCheckStart and the end of a check.
		btnCancel.setVisible (false);
		updateButtonState ();

		//
		// set icons
		//
		btnNew.setIcon (Resource.getInstance ().getIconNew ());
		btnCancel.setIcon (Resource.getInstance ().getIconCancel ());
		btnOpen.setIcon (Resource.getInstance ().getIconOpen ());
		btnClose.setIcon (Resource.getInstance ().getIconClose ());
		btnSave.setIcon (Resource.getInstance ().getIconSave ());
		btnSaveAs.setIcon (Resource.getInstance ().getIconSaveAs ());
		btnAdd.setIcon (Resource.getInstance ().getIconAdd ());
		btnDelete.setIcon (Resource.getInstance ().getIconDelete ());
		btnExecute.setIcon (Resource.getInstance ().getIconExecute ());

		menuItemNew.setIcon (Resource.getInstance ().getIconNew ());
		menuItemExit.setIcon (Resource.getInstance ().getIconExit ());
		menuItemOpen.setIcon (Resource.getInstance ().getIconOpen ());
		menuItemClose.setIcon (Resource.getInstance ().getIconClose ());
		menuItemSave.setIcon (Resource.getInstance ().getIconSave ());
		menuItemSaveAs.setIcon (Resource.getInstance ().getIconSaveAs ());
		
		//
		// set default button
		//
		getRootPane ().setDefaultButton (btnExecute);

		//
		// unregister table from tooltip manager
		//
		ToolTipManager.sharedInstance ().unregisterComponent (table);

		//
		// popup menu for items
		//
		JMenuItem miWebsite = new JMenuItem ("Open website...");
		miWebsite.addActionListener (new ActionListener ()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				// rowAtPoint gives a view row, or -1 below the last row; convertRowIndexToModel
				// maps it through the sorter and filter to the index the model uses. For example,
				// with the filter hiding the first two model rows, view row 0 becomes model row 2.
				int row = table.rowAtPoint (clickPoint);
				if (row != -1)
				{
					row = table.convertRowIndexToModel (row);
				}

				logger.info ("row=" + row);
				if (row != -1)
				{
					Website website = wstm.getWesiteAtRow (row);
					String url = website.getProductURL ();
					logger.info ("productURL=" + url);
					if (url != null)
					{
						// The footer shows the URL while the browser starts and is cleared again
						// once it succeeds.
						showMessage ("Opening " + url + " ...");
						if (! Utils.openBrowser (url))
							showMessage ("Unable to open " + url);
						else
							showMessage ("");
					}
				}
			}
		});
		popupMenu.add (miWebsite);

		JMenuItem miVersionWebsite = new JMenuItem ("Open version website...");
		miVersionWebsite.addActionListener (new ActionListener ()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				// Same lookup as the first item, but it opens the site's version URL; a null URL
				// does nothing.
				int row = table.rowAtPoint (clickPoint);
				if (row != -1)
				{
					row = table.convertRowIndexToModel (row);
				}

				if (row != -1)
				{
					Website website = wstm.getWesiteAtRow (row);
					String url = website.getVersionURL ();
					if (url != null)
					{
						showMessage ("Opening " + url + " ...");
						if (! Utils.openBrowser (url))
							showMessage ("Unable to open " + url);
						else
							showMessage ("");
					}
				}
			}
		});
		popupMenu.add (miVersionWebsite);

		JMenuItem miEdit = new JMenuItem ("Edit...");
		miEdit.addActionListener (new ActionListener ()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				int row = table.rowAtPoint (clickPoint);
				if (row != -1)
				{
					row = table.convertRowIndexToModel (row);
				}

				if (row != -1)
				{
					Website site = wstm.getWesiteAtRow (row);

					// siteEditors keeps one editor window per website id, so a second edit
					// request focuses the existing window instead of opening another.
					if (siteEditors.get (site.getId ()) != null)
					{
						WebSiteDetail wsd = siteEditors.get (site.getId ());
						// Turning always-on-top on and then off brings the existing editor to the
						// front without leaving it pinned above other windows.
						wsd.setAlwaysOnTop (true);
						wsd.setAlwaysOnTop (false);
					}
					else
					{
						WebSiteDetail wsd = new WebSiteDetail (site);
						wsd.setWebsiteTableModel (wstm);
						wsd.setApp2DateUI (instance);
						wsd.setLocationRelativeTo (instance);
						wsd.setVisible (true);
						wsd.setTitle ("Website - " + site.getName ());
						siteEditors.put (site.getId (), wsd);
					}

					// The document is marked changed as soon as an editor opens, whether or not
					// anything is edited in it.
					dirty = true;
				}
			}
		});
		popupMenu.add (miEdit);

		JMenuItem miDelete = new JMenuItem ("Delete...");
		miDelete.addActionListener (new ActionListener ()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				// Deletion goes through deleteWebsite, which asks for confirmation before removing
				// the site.
				int row = table.rowAtPoint (clickPoint);
				if (row != -1)
				{
					row = table.convertRowIndexToModel (row);
				}

				if (row != -1)
				{
					Website site = wstm.getWesiteAtRow (row);

					deleteWebsite (site);
				}
			}
		});
		popupMenu.add (miDelete);

		// Enable and Disable are not added here; showPopup adds whichever fits the clicked row
		// each time the menu opens. Both are final so that the anonymous listener below can reach
		// them.
		final JMenuItem miEnable = new JMenuItem ("Enable");
		miEnable.addActionListener (new ActionListener ()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				int row = table.rowAtPoint (clickPoint);
				if (row != -1)
				{
					row = table.convertRowIndexToModel (row);
				}

				if (row != -1)
				{
					Website site = wstm.getWesiteAtRow (row);

					site.setEnabled (true);
					// Firing a data change refreshes the checkbox and makes the row sorter run the
					// filter again, so a row can vanish when the Enabled filter is active.
					wstm.fireTableDataChanged ();
					dirty = true;
				}
			}
		});
		final JMenuItem miDisable = new JMenuItem ("Disable");
		miDisable.addActionListener (new ActionListener ()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				int row = table.rowAtPoint (clickPoint);
				if (row != -1)
				{
					row = table.convertRowIndexToModel (row);
				}

				if (row != -1)
				{
					Website site = wstm.getWesiteAtRow (row);
					site.setEnabled (false);
					wstm.fireTableDataChanged ();
				}
				dirty = true;
			}
		});

		// Shows the text taken from the site during the last check; openFile and onCheckStart
		// reset it to an empty string.
		final JMenuItem miShowText = new JMenuItem ("Show parsed text...");
		miShowText.addActionListener (new ActionListener ()
		{
			@Override
			public void actionPerformed (ActionEvent e)
			{
				int row = table.rowAtPoint (clickPoint);
				if (row != -1)
				{
					row = table.convertRowIndexToModel (row);
				}

				if (row != -1)
				{
					Website site = wstm.getWesiteAtRow (row);
					TextFrame frame = new TextFrame ();
					frame.setText (site.getParsedVersion ());
					frame.setTitle (site.getName () + " - Text");
					frame.setVisible (true);
				}
			}
		});
		popupMenu.add (miShowText);

		//
		// table events
		//
		table.addFocusListener (new FocusAdapter()
		{
			@Override
			public void focusLost (FocusEvent e)
			{
				btnDelete.setEnabled (false);
			}
		});

		// The keyboard path deletes the selected row instead of the row at clickPoint, converted
		// to a model index in the same way.
		table.addKeyListener (new KeyAdapter ()
		{
			@Override
			public void keyReleased (KeyEvent event)
			{
				if (event.getKeyChar () == KeyEvent.VK_DELETE)
				{
					int row = table.getSelectedRow ();
					if (row != -1)
						row = table.convertRowIndexToModel (row);
					if (row != -1)
					{
						Website site = wstm.getWesiteAtRow (row);

						deleteWebsite (site);
					}
				}
			}
		});

		table.addMouseListener (new MouseAdapter ()
		{
			@Override
			public void mouseClicked (MouseEvent e)
			{
				// Delete is enabled exactly when the click lands on a row.
				btnDelete.setEnabled (table.rowAtPoint (e.getPoint ()) != -1);

				//
				// check for double-click
				//
				if (e.getClickCount() == 2)
				{
					// A double-click opens or raises the site's editor in the same way as the Edit
					// menu item.
					int row = table.rowAtPoint (e.getPoint ());
					if (row != -1)
					{
						row = table.convertRowIndexToModel (row);

						Website site = wstm.getWesiteAtRow (row);

						if (siteEditors.get (site.getId ()) != null)
						{
							WebSiteDetail wsd = siteEditors.get (site.getId ());
							wsd.setAlwaysOnTop (true);
							wsd.setAlwaysOnTop (false);
						}
						else
						{
							WebSiteDetail wsd = new WebSiteDetail (site);
							wsd.setWebsiteTableModel (wstm);
							wsd.setApp2DateUI (instance);
							wsd.setLocationRelativeTo (instance);
							wsd.setVisible (true);
							wsd.setTitle ("Website - " + site.getName ());
							siteEditors.put (site.getId (), wsd);
						}

						dirty = true;
					}
				}
			}
		});

		// Handles selection and context menus apart from the click listener above; both listeners
		// receive every mouse event.
		table.addMouseListener (new MouseAdapter ()
		{
			@Override
			public void mousePressed (MouseEvent e)
			{
				if (screenLocked)
					return;

				// setRowSelectionInterval takes view indexes, so the row from rowAtPoint is used
				// without converting it.
				clickPoint = e.getPoint ();
				int row = table.rowAtPoint (clickPoint);
				if (row != -1)
					table.setRowSelectionInterval (row, row);

				/* 
				 * make this check AFTER first trying to set row.  On systems 
				 * which trigger popup on mouse pressed it may be needed to 
				 * highlight the row prior to showing the popup.
				 */
				if (! e.isPopupTrigger ())
					return;

				showPopup (e);
			}
			@Override
			public void mouseReleased (MouseEvent e)
			{
				if (screenLocked)
					return;

				/* 
				 * make this check FIRST.  On systems which trigger popup on 
				 * mouse pressed it may be needed to highlight the row prior
				 * to showing the popup.
				 */
				if (! e.isPopupTrigger ())
					return;

				// The release path shows the menu only when the point is on a row; the press path
				// shows it in every case.
				clickPoint = e.getPoint ();
				int row = table.rowAtPoint (clickPoint);
				if (row != -1)
					row = table.convertRowIndexToModel (row);
				if (row != -1)
					showPopup (e);
			}
			// JPopupMenu.add appends at the end, so the Enable or Disable item chosen here always
			// sits last; removing an item that is not in the menu has no effect. When the point is
			// below the last row the items are left as they were.
			private void showPopup (MouseEvent e)
			{
				clickPoint = e.getPoint ();
				int row = table.rowAtPoint (clickPoint);
				if (row != -1)
				{
					row = table.convertRowIndexToModel (row);
					Website site = wstm.getWesiteAtRow (row);

					if (site.isEnabled ())
					{
						popupMenu.remove (miEnable);
						popupMenu.add (miDisable);
					}
					else
					{
						popupMenu.add (miEnable);
						popupMenu.remove (miDisable);
					}
				}
				popupMenu.show (e.getComponent (), e.getX (), e.getY ());
			}
		});

		//
		// 
		// table column settings
		//
		table.getColumn ("Enabled").setPreferredWidth (26);
		table.getColumn ("Enabled").setMinWidth (26);
		table.getColumn ("Enabled").setMaxWidth (26);

		table.getColumn ("Name").setPreferredWidth (150);
		table.getColumn ("Name").setMinWidth (150);

		table.getColumn ("Last Version").setPreferredWidth (100);

		table.getColumn ("Current Version").setPreferredWidth (100);

		table.getColumn ("State").setPreferredWidth (26);
		table.getColumn ("State").setMinWidth (26);
		table.getColumn ("State").setMaxWidth (26);

		table.getColumn ("State").setHeaderValue ("");

		table.getColumn ("Status").setMaxWidth (100);
		table.getColumn ("Status").setMaxWidth (100);
		table.getColumn ("Status").setMaxWidth (100);

		// The header renderer draws cbox, so the enabled column shows a checkbox instead of a
		// title.
		table.getColumnModel().getColumn (WebSiteTableModel.COLUMN_INDEX_ENABLED).setHeaderRenderer(new CheckBoxRenderer (cbox));

		JTableHeader header = table.getTableHeader ();

		//
		// disable column dragging and resizing
		//
		header.setReorderingAllowed (false);
		// With reordering off, a view column index equals its model index, which the header click
		// handler relies on when it compares getColumnIndexAtX with a model constant.
		header.setResizingAllowed (false);

		//
		// toggle enable checkbox when clicked in header
		//
		header.addMouseListener (new MouseAdapter ()
		{
			@Override
			public void mouseClicked (MouseEvent e)
			{
				JTableHeader h = (JTableHeader)e.getSource ();
				// getColumnIndexAtX returns -1 past the last column, which the check below also
				// rejects.
				int column = h.getTable ().getColumnModel ().getColumnIndexAtX (e.getX ());
				
				/* 
				 * do nothing if the user has clicked a column other than the 
				 * "enable checkbox" column
				 */
				if (column != WebSiteTableModel.COLUMN_INDEX_ENABLED)
					return;

				// Every row gets the opposite of the header box's current state; for example, with
				// the box checked all sites become disabled.
				wstm.setAllEnabled (! cbox.isSelected ());

				btnDelete.setEnabled (false);
				dirty = true;
			}
		});

		//
		// select enable checkbox initially
		//
		wstm.setTopEnabledBox ();

		//
		// restore filter selections from preferences
		//
		String categoryPref = prefs.getValue ("category");
		String enabledPref = prefs.getValue ("enabled");
		String statusPref = prefs.getValue ("status");

		// A stored value missing from a combo's list leaves that combo's selection unchanged,
		// because these combos are not editable.
		cboxCategory.setSelectedItem (categoryPref == null ? "All":categoryPref);
		cboxEnabled.setSelectedItem (enabledPref == null ? "All":enabledPref);
		cboxStatus.setSelectedItem (statusPref == null ? "All":statusPref);

		setIconImage (Resource.getInstance ().getIconCurrent ().getImage ());

		btnExecute.setEnabled (true);
		getRootPane ().setDefaultButton (btnExecute);

		updateTitle ();

		// Compares model column values with the combo text, ignoring case; "All" turns a test off.
		// For example, with Status "Stale" and Category "All", a row whose status is "stale"
		// passes and a "Current" row is hidden. Status and category values are cast to String and
		// the enabled value to Boolean.
		RowFilter <Object, Object> rf = new RowFilter <Object, Object> ()
		{
			@Override
			public boolean include (Entry <? extends Object, ? extends Object> entry)
			{
				String status = (String) cboxStatus.getSelectedItem ();
				String enabled = (String) cboxEnabled.getSelectedItem ();
				String category = (String) cboxCategory.getSelectedItem ();

				if (status != null && ! "all".equalsIgnoreCase (status))
					if (! status.equalsIgnoreCase ((String)entry.getValue (WebSiteTableModel.COLUMN_INDEX_STATUS)))
						return false;

				if (enabled != null && ! "all".equalsIgnoreCase (enabled))
				{
					if ("enabled".equalsIgnoreCase (enabled))
					{
						// "Enabled" keeps only rows whose checkbox is set, and "Disabled" keeps
						// only the rest.
						if (! ((Boolean)entry.getValue (WebSiteTableModel.COLUMN_INDEX_ENABLED)).booleanValue ())
							return false;
					}
					else if ("disabled".equalsIgnoreCase (enabled))
					{
						if (((Boolean)entry.getValue (WebSiteTableModel.COLUMN_INDEX_ENABLED)).booleanValue ())
							return false;
					}
				}

				if (category != null && ! "all".equalsIgnoreCase (category))
					if (! category.equalsIgnoreCase ((String)entry.getValue (WebSiteTableModel.COLUMN_INDEX_CATEGORY)))
						return false;

				return true;
			}
		};

		// The enabled column cannot be sorted, so a click on its header toggles the checkboxes
		// instead of sorting. sort() applies the filter once at startup.
		TableRowSorter <WebSiteTableModel> trs = new TableRowSorter <WebSiteTableModel> (wstm);
		trs.setSortable (WebSiteTableModel.COLUMN_INDEX_ENABLED, false);
		trs.setRowFilter (rf);
		table.setRowSorter (trs);
		trs.sort ();
	}

	/**
	 * The view row is taken before the dialog so that, after a deletion, the same position can be
	 * selected again. For example, with 5 visible rows and row 4 deleted, 4 rows remain, so row
	 * becomes 3. If the table becomes empty, selecting -1 throws and the catch ignores it. Returns
	 * true only when the user chooses Yes.
	 */
	public boolean deleteWebsite (Website site)
	{
		if (site == null)
			return false;

		int row = table.getSelectedRow ();
		int choice = JOptionPane.showConfirmDialog (this, "Delete '" + site.getName () + "' website?", "Delete?", JOptionPane.YES_NO_OPTION);

		//
		// yes = 0
		//
		if (choice == JOptionPane.YES_OPTION)
		{
			wstm.removeWebsiteById (site.getId ());
			wstm.fireTableDataChanged ();
			wstm.filter ();
			dirty = true;

			if (row != -1)
			{
				try
				{
					if (row > table.getRowCount () - 1)
						row--;
					table.setRowSelectionInterval (row, row);
				}
				catch (Exception ex)
				{
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * A data change event makes the row sorter sort and filter all rows again, so each combo
	 * change takes effect at once.
	 */
	public void doFilter ()
	{
		wstm.fireTableDataChanged ();
	}
	
	/**
	 * Walks the model indexes and keeps those the filter lets through, for which
	 * convertRowIndexToView is not -1. The list is in model order, not in the table's sorted
	 * order.
	 */
	public ArrayList <Website> getFilteredRows ()
	{
		ArrayList <Website> l = new ArrayList <Website> ();

		for (int x = 0; x < wstm.getRowCount (); x++)
			if (table.convertRowIndexToView (x) != -1)
				l.add (wstm.getWesiteAtRow (x));

		return l;
	}

	public JTable getTable ()
	{
		return table;
	}

	public void onAbout ()
	{
		// The splash is moved to its stored centered position every time, since it may have been
		// shown elsewhere.
		splash.setLocation(splash.centeredX, splash.centeredY);
		splash.setVisible(true);
	}

	/**
	 * Add stays disabled until setAddButtonEnabled turns it on again. New-site editors are not put
	 * in siteEditors, and newSite is set before the window is shown.
	 */
	public void onAdd ()
	{
		btnAdd.setEnabled (false);

		WebSiteDetail wsd = new WebSiteDetail ();
		wsd.setWebsiteTableModel (wstm);
		wsd.setApp2DateUI (this);
		wsd.setLocationRelativeTo (this);
		wsd.setTitle ("Website - New");
		wsd.newSite = true;
		wsd.setVisible (true);
	}

	public void onCancel ()
	{
		// Cancel is hidden at once; onCheckEnd still runs when the worker finishes.
		btnCancel.setEnabled (false);
		btnCancel.setVisible (false);

		if (taskRunner != null)
		{
			showMessage ("cancelling...");
			taskRunner.cancel ();
		}
	}

	public void onCheck ()
	{
		// An empty list starts nothing, so the controls stay unlocked.
		if (wstm.websites.size () == 0)
			return;

		// taskRunner must exist before the worker starts, because doInBackground and onCancel both
		// use it.
		taskRunner = new TaskRunner ();
		onCheckStart ();

		//
		// fire a swing worker
		//
		SwingWorker <Object, Object> swingWorker = new SwingWorker <Object, Object> ()
		{
			@Override
			public Object doInBackground ()
			{
				try
				{
					// The filter combos are disabled by setLocked, so this call selects the same
					// sites that onCheckStart prepared.
					ArrayList <Website> wsites = getFilteredRows ();

					taskRunner.run (wsites, notifiable);
				}
				catch (Exception ex)
				{
					// Exceptions are only logged and a value is still returned, so done runs and
					// the window unlocks.
					logger.info ("exception while running tasks", ex);
				}

				return "";
			}
			@Override
			protected void done ()
			{
				try
				{
					// done runs on the event thread, where onCheckEnd may touch the widgets.
					onCheckEnd ();
				}
				catch (Exception e)
				{
				}
			}
		};
		swingWorker.execute ();
	}

	public void onCheckEnd ()
	{
		// Clearing taskRunner makes any later onCancel call do nothing.
		taskRunner = null;

		btnCancel.setEnabled (false);
		btnCancel.setVisible (false);

		int stale = 0;
		int skipped = 0;
		int unknown = 0;
		int current = 0;
		int unchecked = 0;
		// Counts all sites, not only the filtered ones. A site whose state is still null after
		// onCheckStart is counted in none of the five totals, and unchecked sites are counted but
		// not shown.
		for (Website s : wstm.websites)
		{
			if (s.getState () == Website.State.CURRENT)
			{
				current++;
			}
			else if (s.getState () == Website.State.SKIPPED)
			{
				skipped++;
			}
			else if (s.getState () == Website.State.STALE)
			{
				stale++;
			}
			else if (s.getState () == Website.State.UNKNOWN)
			{
				unknown++;
			}
			else if (s.getState () == Website.State.UNCHECKED)
			{
				unchecked++;
			}
		}

		// Stale results count as changes, because saveIfNecessary moves their new versions into
		// the last version. For example, 3 current and 1 stale give "Current: 3, Skipped: 0,
		// Stale: 1, Unknown: 0" and set dirty.
		if (stale > 0)
			dirty = true;

		logger.info ("dirty=" + dirty);
		showMessage ("Current: " + current + ", Skipped: " + skipped + ", Stale: " + stale + ", Unknown: " + unknown);
		wstm.fireTableDataChanged ();
		setLocked (false);
	}

	/**
	 * setLocked(true) must come before Cancel is shown, because setLocked disables Cancel.
	 */
	public void onCheckStart ()
	{
		ArrayList <Website> wsites = getFilteredRows ();

		setLocked (true);
		for (Website s : wsites)
		{
			// A site still stale from the previous run has its new version accepted as the last
			// version; every other site has its parsed text cleared. In both cases the state is
			// reset before the check.
			if (s.getState () == Website.State.STALE)
				s.setLastVersion (s.getParsedVersion ());
			else
				s.setParsedVersion ("");

			s.setState (null);
			wstm.fireTableDataChanged ();
		}

		showMessage ("Checking for updates...");

		btnCancel.setVisible (true);
		btnCancel.setEnabled (true);
	}

	public void onClose ()
	{
		// Close is disabled while the save prompt is open and turned back on only when the user
		// cancels or the save fails.
		btnClose.setEnabled (false);
		menuItemClose.setEnabled (false);

		if (! saveIfNecessary ())
		{
			btnClose.setEnabled (true);
			menuItemClose.setEnabled (true);
			return;
		}

		// Opening a null file resets to an empty, unsaved document.
		theFile = null;
		openFile (theFile);
		updateButtonState ();
		showMessage ("");
	}

	public void onDelete ()
	{
		btnDelete.setEnabled (false);

		// Works on the selected row, converted to a model index; Delete stays disabled until the
		// next click on a row.
		int row = table.getSelectedRow ();
		if (row != -1)
			row = table.convertRowIndexToModel (row);

		if (row != -1)
		{
			Website site = wstm.getWesiteAtRow (row);
			deleteWebsite (site);
		}
	}

	/**
	 * Returns without exiting when the save is cancelled or fails. Otherwise the window is hidden
	 * and the last file, the filter selections, bounds and maximized flag are stored before the
	 * process exits.
	 */
	public void onExit ()
	{
		//
		// always save - user will explicitly be asked if needed or not
		//
		if (! saveIfNecessary ())
			return;

		//
		// set not visible
		//
		instance.setVisible (false);

		//
		// store last file opened in preferences
		//
		if (theFile == null)
			prefs.removeValue ("lastFile");
		else
		{
			// The canonical path is stored so that the next start can reopen the file from any
			// working directory.
			try
			{
				prefs.setValue ("lastFile", theFile.getCanonicalPath ());
			}
			catch (IOException e)
			{
				e.printStackTrace ();
			}
		}

		//
		// store filter selections in preferences
		//
		prefs.setValue ("category", (String) cboxCategory.getSelectedItem ());
		prefs.setValue ("enabled", (String) cboxEnabled.getSelectedItem ());
		prefs.setValue ("status", (String) cboxStatus.getSelectedItem ());

		//
		// store bounds in preferences
		//
		prefs.storeBounds (getBounds ());
		// The bounds are stored even when maximized, so the window gets its earlier size back
		// after a later restore.
		prefs.setValue ("maximized", getExtendedState () == MAXIMIZED_BOTH ? "true":"false");

		//
		// exit
		//
		System.exit (0);
	}

	/**
	 * A new document is the same as closing the current one, including the save prompt.
	 */
	public void onNew ()
	{
		onClose ();
	}

	public void onOpen ()
	{
		btnOpen.setEnabled (false);
		menuItemOpen.setEnabled (false);

		// Choosing No in the prompt discards unsaved changes once a new file loads.
		if (! saveIfNecessary ())
		{
			btnOpen.setEnabled (true);
			menuItemOpen.setEnabled (true);
			return;
		}

		//
		// set current directory
		//
		if (theFile != null)
		{
			fc.setCurrentDirectory (theFile.getParentFile ());
			fc.setSelectedFile (null);
		}

		// Cancelling the chooser changes nothing. An unreadable choice shows an error, and
		// choosing the file that is already open reloads nothing.
		if (fc.showOpenDialog (this) == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile ();
			if (! file.canRead () || ! file.isFile ())
				JOptionPane.showMessageDialog (null, "Unable to open file: " + file.getName (), "Error", JOptionPane.ERROR_MESSAGE);
			else if (! file.equals (theFile))
			{
				theFile = file;
				openFile (theFile);
			}
		}

		btnOpen.setEnabled (true);
		menuItemOpen.setEnabled (true);
		// Close and New may change state once a file is loaded.
		updateButtonState ();
	}

	public void onReset ()
	{
		// Each combo returns to "All", so every filter test is off, and the filter is applied
		// again.
		cboxCategory.setSelectedItem ("All");
		cboxEnabled.setSelectedItem ("All");
		cboxStatus.setSelectedItem ("All");
		doFilter ();
	}

	public boolean onSave ()
	{
		btnSave.setEnabled (false);
		menuItemSave.setEnabled (false);
		btnSaveAs.setEnabled (false);
		menuItemSaveAs.setEnabled (false);

		boolean status = false;
		// A document without a file goes through Save As; the result is returned so that
		// saveIfNecessary can decide whether to go on.
		if (theFile == null)
		{
			status = onSaveAs ();
		}
		else
		{
			status = saveFile (theFile);
			try
			{
				if (status)
					showMessage ("File saved: " + theFile.getCanonicalPath ());
			}
			catch (IOException e)
			{
				e.printStackTrace ();
			}
		}

		btnSaveAs.setEnabled (true);
		menuItemSaveAs.setEnabled (true);
		btnSave.setEnabled (true);
		menuItemSave.setEnabled (true);

		return status;
	}

	public boolean onSaveAs ()
	{
		btnSaveAs.setEnabled (false);
		menuItemSaveAs.setEnabled (false);
		btnSave.setEnabled (false);
		menuItemSave.setEnabled (false);

		//
		// set selected file for initial open dialog
		//
		fc.setSelectedFile (new File ("document.a2d"));
		boolean status = false;

		if (fc.showSaveDialog (this) == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile ();
			status = saveFile (file);
			try
			{
				showMessage ((status ? "Saved ":"Unable to save ") + file.getCanonicalPath ());
			}
			catch (IOException e)
			{
				e.printStackTrace ();
			}
		}

		//
		// clear the selected file so that open and save do not default
		// the selection to the last file saved
		//
		fc.setSelectedFile (null);

		btnSave.setEnabled (true);
		menuItemSave.setEnabled (true);
		btnSaveAs.setEnabled (true);
		menuItemSaveAs.setEnabled (true);

		return status;
	}

	/**
	 * The result of opening the browser is ignored and no message is shown.
	 */
	public void onWebsite ()
	{
		String url = "http://www.product-site.example";
		Utils.openBrowser (url);
	}

	private void openFile (File f)
	{
		// Any list change is dropped here, so callers must run saveIfNecessary first.
		dirty = false;
		if (f == null)
		{
			// The first call, from the constructor, creates the model; later calls only replace
			// its list.
			websites = new ArrayList<Website>();
			
			if (wstm == null)
				wstm = new WebSiteTableModel (this, websites);
			else
				wstm.replaceWebsites (websites);
		}
		else
		{
			try
			{
				// Each loaded site starts as UNCHECKED with empty parsed text, so only a new check
				// can mark it stale.
				websites = WebsiteDAO.getAll (f.getCanonicalPath ());
				for (Website site : websites)
				{
					/*
					 * DO NOT set the last version here as we use the value
					 * filled in from the last version returned from the web
					 * site to determine if a web site has been updated - that 
					 * is, LastVersion == ParsedVersion
					 */
					site.setParsedVersion ("");
					site.setState (Website.State.UNCHECKED);
				}

				showMessage ("Opened " + f.getCanonicalPath ());
			}
			catch (Exception e)
			{
				try
				{
					// A failed load falls back to an empty document, so theFile is cleared so that
					// a later save cannot write that empty list over the file.
					theFile = null;
					JOptionPane.showMessageDialog (null, "Unable to load websites from file: " + f.getCanonicalPath (), "Error opening file", JOptionPane.ERROR_MESSAGE);
				}
				catch (Exception ee)
				{
					ee.printStackTrace ();
				}

				websites = new ArrayList<Website>();
			} 
			finally
			{
				// Runs on success and on failure, so the model always receives the new list.
				if (wstm == null)
					wstm = new WebSiteTableModel (this, websites);
				else
					wstm.replaceWebsites (websites);
			}
		}

		updateTitle ();
		wstm.fireTableDataChanged ();

		// The table is null during the constructor's first call, so filtering is skipped until it
		// exists.
		if (table != null)
			if (table.isVisible ())
				wstm.filter ();

		refreshCategories ();
	}

	/**
	 * A new DefaultComboBoxModel built from an array selects its first item, so each refresh
	 * returns the category filter to "All". The combo is null during the constructor's first
	 * openFile.
	 */
	public void refreshCategories ()
	{
		updateCategoryCboxModel ();

		if (cboxCategory != null)
			cboxCategory.setModel (cboxCategoryModel);
	}

	private boolean saveFile (File file)
	{
		// A missing file is created first, and a failed creation reports an error and returns
		// false.
		if (! file.exists ())
		{
			try
			{
				if (! file.createNewFile ())
				{
					JOptionPane.showMessageDialog (null, "Unable to save to file: " + file.toString (), "Unable to save", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog (null, "Unable to save to file: " + file.toString (), "Unable to save", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			/*
			 * Ask to overwrite if and only if the file chosen is NOT the 
			 * previously opened file
			 */
			if (! file.equals (theFile) &&
				JOptionPane.showConfirmDialog (instance, "Overwrite " + file.toString () + "?", "Overwrite?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return false;

			/*
			 * check to make sure we have write access to the file
			 */
			if (! file.canWrite ())
			{
				JOptionPane.showMessageDialog (null, "Unable to write file: " + file.toString (), "Unable to save", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		/*
		 * write the file
		 */
		try
		{
			// The current file, the title and the dirty flag change only after the write succeeds;
			// a failed write leaves them as they were.
			WebsiteDAO.updateAll (file.getCanonicalPath (), websites);
			theFile = file;
			updateTitle ();
			dirty = false;
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog (null, "Unable to write file: " + file.toString () + "\n\n" + ex.getMessage (), "Unable to save", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}

	/*
	 * return true if we should proceed and false otherwise
	 */
	private boolean saveIfNecessary ()
	{
		boolean proceed = true;
		/*
		 * write to file all changes and newly added entries if not already
		 * saved
		 */
		boolean needsSave = dirty || (theFile == null && table.getRowCount () > 0);
		logger.info ("save necessary: " + needsSave);
		if (needsSave)
		{
			proceed = false;
			int choice = JOptionPane.showConfirmDialog (instance, "Save changes?", "Save?", JOptionPane.YES_NO_OPTION);
			/*
			 * yes = 0
			 */
			if (choice == JOptionPane.OK_OPTION)
			{
				logger.info ("writing updated file...");
				try
				{
					/*
					 * write any and all stale websites to last version
					 */
					for (Website website : wstm.websites)
					{
						// Stale sites are marked current with their new version as the last
						// version, so the saved file holds the versions just found.
						if (website.getState () == Website.State.STALE)
						{
							website.setLastVersion (website.getParsedVersion ());
							website.setState (Website.State.CURRENT);
						}

						wstm.fireTableDataChanged ();
					}

					if (theFile == null)
						proceed = onSaveAs ();
					else
						proceed = onSave ();

					logger.info ("wrote updated file...");
					logger.info ("wrote pref value: " + prefs.getValue ("lastFile"));
				}
				catch (Exception e)
				{
					logger.info ("Unable to write updated file", e);
				}
			}
			else
				proceed = true;
		}

		return proceed;
	}

	public void setAddButtonEnabled (boolean flag)
	{
		btnAdd.setEnabled (flag);
	}

	public void setDirty (boolean dirty)
	{
		this.dirty = dirty;
	}

	/**
	 * Delete is always turned off here and needs a new row click. Unlocking enables Cancel, which
	 * onCheckEnd has already hidden.
	 */
	public void setLocked (boolean flag)
	{
		screenLocked = flag;
		table.setEnabled (! flag);
		cboxCategory.setEnabled (! flag);
		cboxEnabled.setEnabled (! flag);
		cboxStatus.setEnabled (! flag);
		btnAdd.setEnabled (! flag);
		btnCancel.setEnabled (! flag);
		btnClose.setEnabled (! flag);
		btnDelete.setEnabled (false);
		btnExecute.setEnabled (! flag);
		btnNew.setEnabled (! flag);
		btnOpen.setEnabled (! flag);
		btnReset.setEnabled (! flag);
		btnSave.setEnabled (! flag);
		btnSaveAs.setEnabled (! flag);
		menuFile.setEnabled (! flag);
		menuHelp.setEnabled (! flag);

		if (flag)
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
		else
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Messages sent before initComponents, such as from the constructor's first openFile, are
	 * dropped.
	 */
	public void showMessage (String msg)
	{
		if (footer != null)
			footer.setText (msg);
	}

	public void updateButtonState ()
	{
		// The null checks allow calls before the widgets exist. Close needs a file; New needs a
		// file or at least one site.
		if (btnClose != null)
			btnClose.setEnabled (theFile != null);
		if (menuItemClose != null)
			menuItemClose.setEnabled (theFile != null);
		if (btnNew != null)
			btnNew.setEnabled (theFile != null || websites.size () > 0);
		if (menuItemNew != null)
			menuItemNew.setEnabled (theFile != null || websites.size () > 0);
	}

	public void updateCategoryCboxModel ()
	{
		// The Hashtable serves as a set, so each distinct category is kept once. Blank names are
		// skipped and case is kept, so "A" and "a" are two entries. For example, "b", "a", "b", "
		// " give All, a, b.
		Hashtable <String,String> ht = new Hashtable <String,String> ();
		ArrayList <String> categories = new ArrayList <String> ();

		for (Website site : websites)
		{
			String category = site.getCategory ();
			if (category != null && category.trim ().length () > 0)
				if (! ht.containsKey (category))
				{
					ht.put (category, category);
					categories.add (category);
				}
		}

		Collections.sort (categories);
		// "All" is put first after sorting, so it stays at the top and is the item a new model
		// selects.
		categories.add (0, "All");
		String arr[] = categories.toArray (new String [categories.size ()]);
		cboxCategoryModel = new DefaultComboBoxModel (arr);
	}

	public void updateTitle ()
	{
		// The title shows the full canonical path of the open file; a path that cannot be resolved
		// leaves the old title.
		if (theFile == null)
			setTitle ("App2Date - New Document");
		else
		{
			try
			{
				setTitle ("App2Date - " + theFile.getCanonicalPath ());
			}
			catch (IOException e)
			{
				e.printStackTrace ();
			}
		}
	}

	private void initComponents() {

        scrollPaneMain = new JScrollPane();
        table = new JTable();
        scrollPaneFooter = new JScrollPane();
        footer = new JTextArea();
        panelOptions = new JPanel();
        btnExecute = new JButton();
        labelCategory = new JLabel();
        cboxCategory = new JComboBox<>();
        lblEnabled = new JLabel();
        cboxEnabled = new JComboBox<>();
        lblStatus = new JLabel();
        cboxStatus = new JComboBox<>();
        btnReset = new JButton();
        btnCancel = new JButton();
        toolbar = new JToolBar();
        btnNew = new JButton();
        btnOpen = new JButton();
        btnClose = new JButton();
        btnSave = new JButton();
        btnSaveAs = new JButton();
        btnAdd = new JButton();
        btnDelete = new JButton();
        menuBar = new JMenuBar();
        menuFile = new JMenu();
        menuItemNew = new JMenuItem();
        menuItemOpen = new JMenuItem();
        menuItemClose = new JMenuItem();
        jSeparator3 = new JSeparator();
        menuItemSave = new JMenuItem();
        menuItemSaveAs = new JMenuItem();
        jSeparator2 = new JSeparator();
        menuItemExit = new JMenuItem();
        menuHelp = new JMenu();
        menuItemWebsite = new JMenuItem();
        jSeparator1 = new JSeparator();
        menuItemAbout = new JMenuItem();

        // Window closing is left to the windowClosing listener, so the save prompt cannot be
        // bypassed.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("App2Date");
        setLocationByPlatform(true);

        // wstm must already exist; the constructor creates it through openFile before calling
        // this.
        table.setModel(wstm);
        table.setRowSelectionAllowed(false);
        table.setShowVerticalLines(false);
        scrollPaneMain.setViewportView(table);

        footer.setColumns(20);
        footer.setFont(new Font("Arial", Font.PLAIN, 13)); // NOI18N
        footer.setLineWrap(true);
        footer.setRows(2);
        footer.setWrapStyleWord(true);
        footer.setDisabledTextColor(new Color(0, 0, 0));
        footer.setFocusable(false);
        footer.setMargin(new Insets(0, 2, 0, 2));
        scrollPaneFooter.setViewportView(footer);

        panelOptions.setBackground(new Color(0, 51, 102));
        panelOptions.setForeground(new Color(255, 255, 255));

        btnExecute.setMnemonic ('C');
        btnExecute.setText("Check Websites");
        btnExecute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnExecuteActionPerformed(evt);
            }
        });

        labelCategory.setForeground(new Color(255, 255, 255));
        labelCategory.setLabelFor(cboxCategory);
        labelCategory.setText("Category:");

        // Uses the model built before this call; refreshCategories replaces it when a file is
        // opened.
        cboxCategory.setModel(cboxCategoryModel);
        cboxCategory.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cboxCategoryActionPerformed(evt);
            }
        });

        lblEnabled.setForeground(new Color(255, 255, 255));
        lblEnabled.setHorizontalAlignment(SwingConstants.RIGHT);
        lblEnabled.setLabelFor(cboxEnabled);
        lblEnabled.setText("Enabled:");

        // These labels are compared with the enabled column by the row filter, ignoring case, with
        // "All" as the wildcard.
        cboxEnabled.setModel(new DefaultComboBoxModel<>(new String[] { "All", "Enabled", "Disabled" }));
        cboxEnabled.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cboxEnabledActionPerformed(evt);
            }
        });

        lblStatus.setForeground(new Color(255, 255, 255));
        lblStatus.setHorizontalAlignment(SwingConstants.RIGHT);
        lblStatus.setLabelFor(cboxStatus);
        lblStatus.setText("Status:");

        // The status names must match the model's status column text, ignoring case, for the
        // filter to keep matching rows.
        cboxStatus.setModel(new DefaultComboBoxModel<>(new String[] { "All", "Current", "Skipped", "Stale", "Unknown" }));
        cboxStatus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cboxStatusActionPerformed(evt);
            }
        });

        btnReset.setMnemonic ('R');
        btnReset.setText("Reset");
        btnReset.setMargin(new Insets(2, 2, 2, 2));
        btnReset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnResetActionPerformed(evt);
            }
        });

        btnCancel.setText("Cancel");
        btnCancel.setEnabled(false);
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        GroupLayout panelOptionsLayout = new GroupLayout(panelOptions);
        panelOptions.setLayout(panelOptionsLayout);
        // The stretchable 194-pixel gap pushes Cancel and Check to the right edge as the window
        // widens.
        panelOptionsLayout.setHorizontalGroup(
            panelOptionsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .add(labelCategory)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(cboxCategory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lblEnabled)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(cboxEnabled, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lblStatus)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(cboxStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnReset)
                .addPreferredGap(LayoutStyle.RELATED, 194, Short.MAX_VALUE)
                .add(btnCancel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnExecute)
                .addContainerGap())
        );
        panelOptionsLayout.setVerticalGroup(
            panelOptionsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelOptionsLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(panelOptionsLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(cboxCategory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(cboxEnabled, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(labelCategory)
                        .add(lblEnabled))
                    .add(panelOptionsLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(cboxStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(lblStatus)
                        .add(btnExecute, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .add(btnReset)
                        .add(btnCancel)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        toolbar.setBorder(null);
        toolbar.setFloatable(false);
        toolbar.setBorderPainted (false);
        toolbar.setFocusable(false);

        btnNew.setToolTipText("New");
        btnNew.setFocusPainted(false);
        btnNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnNewActionPerformed(evt);
            }
        });
        toolbar.add(btnNew);

        btnOpen.setToolTipText("Open");
        btnOpen.setFocusPainted(false);
        btnOpen.setRequestFocusEnabled(false);
        btnOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnOpenActionPerformed(evt);
            }
        });
        toolbar.add(btnOpen);

        btnClose.setToolTipText("Close");
        btnClose.setFocusPainted(false);
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });
        toolbar.add(btnClose);

        btnSave.setToolTipText("Save");
        btnSave.setFocusPainted(false);
        btnSave.setFocusable(false);
        btnSave.setRequestFocusEnabled(false);
        btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });
        toolbar.add(btnSave);

        btnSaveAs.setToolTipText("Save As");
        btnSaveAs.setFocusPainted(false);
        btnSaveAs.setRequestFocusEnabled(false);
        btnSaveAs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnSaveAsActionPerformed(evt);
            }
        });
        toolbar.add(btnSaveAs);

        btnAdd.setToolTipText("Add");
        btnAdd.setFocusPainted(false);
        btnAdd.setFocusable(false);
        btnAdd.setRequestFocusEnabled(false);
        btnAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });
        toolbar.add(btnAdd);

        btnDelete.setToolTipText("Delete");
        btnDelete.setEnabled(false);
        btnDelete.setFocusPainted(false);
        btnDelete.setRequestFocusEnabled(false);
        btnDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnDeleteActionPerformed(evt);
            }
        });
        toolbar.add(btnDelete);

        menuFile.setMnemonic ('F');
        menuFile.setText("File");

        menuItemNew.setText("New");
        menuItemNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                menuItemNewActionPerformed(evt);
            }
        });
        menuFile.add(menuItemNew);

        menuItemOpen.setMnemonic ('O');
        menuItemOpen.setText("Open...");
        menuItemOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                menuItemOpenActionPerformed(evt);
            }
        });
        menuFile.add(menuItemOpen);

        menuItemClose.setText("Close");
        menuItemClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                menuItemCloseActionPerformed(evt);
            }
        });
        menuFile.add(menuItemClose);
        menuFile.add(jSeparator3);

        menuItemSave.setMnemonic ('S');
        menuItemSave.setText("Save");
        menuItemSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                menuItemSaveActionPerformed(evt);
            }
        });
        menuFile.add(menuItemSave);

        menuItemSaveAs.setMnemonic ('A');
        menuItemSaveAs.setText("Save As...");
        menuItemSaveAs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                menuItemSaveAsActionPerformed(evt);
            }
        });
        menuFile.add(menuItemSaveAs);
        menuFile.add(jSeparator2);

        menuItemExit.setMnemonic ('x');
        menuItemExit.setText("Exit");
        menuItemExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                menuItemExitActionPerformed(evt);
            }
        });
        menuFile.add(menuItemExit);

        menuBar.add(menuFile);

        menuHelp.setMnemonic ('H');
        menuHelp.setText("Help");

        menuItemWebsite.setMnemonic ('W');
        menuItemWebsite.setText("App2Date Website...");
        menuItemWebsite.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                menuItemWebsiteActionPerformed(evt);
            }
        });
        menuHelp.add(menuItemWebsite);
        menuHelp.add(jSeparator1);

        menuItemAbout.setMnemonic ('A');
        menuItemAbout.setText("About");
        menuItemAbout.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                menuItemAboutActionPerformed(evt);
            }
        });
        menuHelp.add(menuItemAbout);

        menuBar.add(menuHelp);

        setJMenuBar(menuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(scrollPaneFooter, GroupLayout.DEFAULT_SIZE, 774, Short.MAX_VALUE)
            .add(toolbar, GroupLayout.DEFAULT_SIZE, 774, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(panelOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(scrollPaneMain, GroupLayout.DEFAULT_SIZE, 754, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The main table takes the extra height, while the toolbar, options panel and two-line
        // footer keep their preferred heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(toolbar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(panelOptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(scrollPaneMain, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(scrollPaneFooter, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }

	/**
	 * The generated handlers below only forward to the matching on methods, which hold all the
	 * logic.
	 */
	private void btnNewActionPerformed (ActionEvent evt) {
		onNew ();
	}

	private void menuItemNewActionPerformed (ActionEvent evt) {
		onNew ();
	}

	private void menuItemCloseActionPerformed (ActionEvent evt) {
		onClose ();
	}

	private void btnDeleteActionPerformed (ActionEvent evt) {
		onDelete ();
	}

	private void btnCloseActionPerformed (ActionEvent evt) {
		onClose ();
	}

	private void btnSaveAsActionPerformed (ActionEvent evt) {
		onSaveAs ();
	}

	private void btnOpenActionPerformed (ActionEvent evt) {
		onOpen ();
	}

	private void btnSaveActionPerformed (ActionEvent evt) {
		onSave ();
	}

	private void btnAddActionPerformed (ActionEvent evt) {
		onAdd ();
	}

	private void menuItemSaveAsActionPerformed (ActionEvent evt) {
		onSaveAs ();
	}

	private void menuItemSaveActionPerformed (ActionEvent evt) {
		onSave ();
	}

	private void menuItemOpenActionPerformed (ActionEvent evt) {
		onOpen ();
	}

	private void btnCancelActionPerformed (ActionEvent evt) {
		onCancel ();
	}

	private void menuItemWebsiteActionPerformed (ActionEvent evt) {
		onWebsite ();
	}

	private void cboxStatusActionPerformed (ActionEvent evt) {
		doFilter ();
	}

	private void cboxEnabledActionPerformed (ActionEvent evt) {
		doFilter ();
	}

	private void btnResetActionPerformed (ActionEvent evt) {
		onReset ();
	}

	private void cboxCategoryActionPerformed (ActionEvent evt) {
		doFilter ();
	}

	private void menuItemAboutActionPerformed (ActionEvent evt) {
		onAbout ();
	}

	private void btnExecuteActionPerformed (ActionEvent evt) {
		onCheck ();
	}

	private void menuItemExitActionPerformed (ActionEvent evt) {
		onExit ();
	}

	/**
	 * The frame is built on the Swing event thread; the constructor also stores itself in instance
	 * and makes itself visible.
	 */
	public static void main (String args[])
	{
		EventQueue.invokeLater (new Runnable ()
		{
			public void run()
			{
				instance = new App2DateUI ();
				instance.setVisible (true);
			}
		});
	}
}
