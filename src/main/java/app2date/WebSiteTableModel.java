/*
 * Swing table model over a list of Website rows that it shares with App2DateUI, with seven fixed
 * columns. Status text comes from statusByName, which update() fills from check notifications, and
 * state icons come from iconsByState. Changes to the list or to enabled flags resync the UI's
 * header "enable all" checkbox through setTopEnabledBox. Adding sites and editing the enabled flag
 * mark the UI dirty.
 */
package app2date;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Objects;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class WebSiteTableModel extends AbstractTableModel {

	static Logger logger = Logger.getLogger(WebSiteTableModel.class);

	// all columns are kinda fixed
	public static final int COLUMN_INDEX_ENABLED = 0;
	public static final int COLUMN_INDEX_NAME = 1;
	public static final int COLUMN_INDEX_LASTVERSION = 2;
	public static final int COLUMN_INDEX_PARSEDVERSION = 3;
	public static final int COLUMN_INDEX_CATEGORY = 4;
	public static final int COLUMN_INDEX_ICON = 5;
	public static final int COLUMN_INDEX_STATUS = 6;

	/**
	 * statusByName is keyed by site name, so sites with equal names share one status; it is
	 * cleared when the list is replaced.
	 */
	Hashtable statusByName = new Hashtable();
	Hashtable iconsByState = new Hashtable();

	App2DateUI ui;
	ArrayList<Website> websites;

	/**
	 * names and clazz are indexed by the COLUMN_INDEX constants, so both arrays must keep that
	 * order.
	 */
	public String names[] = { "Enabled", "Name", "Last Version", "Current Version", "Category", "State", "Status" };

	@SuppressWarnings("unchecked")
	public Class clazz[] = { Boolean.class, String.class, String.class, String.class, String.class, ImageIcon.class, String.class };

	public WebSiteTableModel(App2DateUI app2DateUI, ArrayList<Website> w) {
		websites = w;
		ui = app2DateUI;

		iconsByState.put(Website.State.CURRENT, Resource.getInstance().getIconCurrent());
		iconsByState.put(Website.State.UNKNOWN, Resource.getInstance().getIconUnknown());
		iconsByState.put(Website.State.SKIPPED, Resource.getInstance().getIconSkipped());
		iconsByState.put(Website.State.STALE, Resource.getInstance().getIconStale());
	}

	/**
	 * This method fires no table event, so the caller has to refresh the view.
	 */
	public void replaceWebsites(ArrayList<Website> w) {
		websites = w;
		statusByName.clear();
	}
	
	/**
	 * A site whose id is already present is rejected and only logged; a new site marks the UI
	 * dirty and refreshes both the rows and the header checkbox.
	 */
	public void addWebsite(Website w) {
		if (w == null) {
			logger.error("no website to add?");
		} else {
			UUID id = w.getId();
			if (getWebsiteById(id) != null) {
				logger.error("website w/id " + id + " already exists");
			} else {
				websites.add(w);
				ui.setDirty(true);
				filter();
			}
		}
	}

	/**
	 * Unlike addWebsite, removal neither marks the UI dirty nor resyncs the header checkbox.
	 */
	public void removeWebsiteById(UUID id) {
		Website w = getWebsiteById(id);
		if (w != null) {
			websites.remove(w);
			fireTableDataChanged();
		}
	}

	public void filter() {
		fireTableDataChanged();
		setTopEnabledBox();
	}

	/**
	 * The checkbox ends up ticked only when the list is non-empty and every site is enabled; for
	 * example, three sites with one disabled leave it clear. The header is repainted only when the
	 * state changes, since table data events do not redraw the header.
	 */
	public void setTopEnabledBox() {
		boolean allEnabled = true;
		boolean selected;
		boolean requestRepaint = false;
		for (Website w : websites) {
			if (!w.isEnabled()) {
				allEnabled = false;
				break;
			}
		}

		if (websites.size() > 0) {
			selected = ui.cbox.isSelected();
			ui.cbox.setSelected(allEnabled);
			requestRepaint = (selected != allEnabled);
		} else {
			selected = ui.cbox.isSelected();
			if (selected) {
				requestRepaint = true;
			}
			ui.cbox.setSelected(false);

		}

		if (requestRepaint) {
			ui.getTable().getTableHeader().repaint();
		}
	}

	@Override
	public int getRowCount() {
		return websites.size();
	}

	@Override
	public int getColumnCount() {
		return 7;
	}

	public Website getWesiteAtRow(int row) {
		return websites.get(row);
	}

	public void setAllEnabled(boolean enabled) {
		for (Website w : websites) {
			w.setEnabled(enabled);
		}
		setTopEnabledBox();
		fireTableDataChanged();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object o;
		Website w = websites.get(rowIndex);

		switch (columnIndex) {
		case COLUMN_INDEX_ENABLED:
			o = new Boolean(w.isEnabled());
			break;
		case COLUMN_INDEX_NAME:
			o = w.getName();
			break;
		case COLUMN_INDEX_LASTVERSION:
			o = w.getLastVersion();
			break;
		case COLUMN_INDEX_PARSEDVERSION:
			o = w.getParsedVersion();
			break;
		case COLUMN_INDEX_CATEGORY:
			o = w.getCategory();
			break;
		case COLUMN_INDEX_ICON:
			// Null, SKIPPED and UNCHECKED states show no icon; any state without an entry in
			// iconsByState also yields null.
			if ((w.getState() == null) || (w.getState() == Website.State.SKIPPED) || (w.getState() == Website.State.UNCHECKED)) {
				o = null;
			} else {
				o = iconsByState.get(w.getState());
			}
			break;
		case COLUMN_INDEX_STATUS:
			// The cell stays empty until a first notification arrives; after that, a SKIPPED site
			// shows "skipped" whatever status was stored.
			String status = (String) statusByName.get(w.getName());
			if (status == null) {
				o = "";
			} else {
				if (w.getState() == Website.State.SKIPPED) {
					o = "skipped";
				} else {
					o = status;
				}
			}
			break;
		default:
			o = "???";
			logger.error("unexpected column [" + columnIndex + "]");
		}

		return o;
	}

	public String getColumnName(int column) {
		return names[column];
	}

	public Class getColumnClass(int column) {
		return clazz[column];
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == COLUMN_INDEX_ENABLED;
	}

	/**
	 * Only a Boolean in the enabled column is applied; no table event is fired here, but the
	 * header checkbox is resynced.
	 */
	public void setValueAt(Object o, int rowIndex, int columnIndex) {
		if (columnIndex == COLUMN_INDEX_ENABLED) {
			if (o instanceof Boolean) {
				Website w = websites.get(rowIndex);
				Boolean b = (Boolean) o;
				w.setEnabled(b.booleanValue());
				setTopEnabledBox();
				ui.dirty = true;
			}
		}
	}

	public Website getWebsiteByName(String name) {
		for (Website w : websites) {
			if (w.getName().equals(name)) {
				return w;
			}
		}
		return null;
	}
	
	/**
	 * Objects.equals lets a null id match a site whose id is also null.
	 */
	public Website getWebsiteById(UUID id) {
		for (Website w : websites) {
			if (Objects.equals(w.getId(), id)) {
				return w;
			}
		}
		return null;
	}

	/**
	 * Stores the notification text as the status. On "finished", a site with a non-null,
	 * non-SKIPPED state is checked: if lastVersion is null, or is empty while parsedVersion is
	 * not, parsedVersion is adopted and the site becomes CURRENT and dirty. For example, last ""
	 * and parsed "2.1" gives last "2.1" and status "current". Otherwise the status shows the
	 * lowercased state.
	 */
	public void update(String name, INotifiable.Notification n) {
		statusByName.put(name, "" + n);
		logger.info("notification for [" + name + "]: " + n);

		if (n == INotifiable.Notification.finished) {
			Website w = getWebsiteByName(name);
			if ((w == null) || (w.getState() == null) || (w.getState() == Website.State.SKIPPED)) {
				// nothing to check / update
			} else {
				logger.info("[updating] " + w.getName() + " lastVersion=" + w.getLastVersion() + ", parsedVersion="
						+ w.getParsedVersion());
				// Because && binds tighter than ||, a null lastVersion alone takes this branch,
				// whatever parsedVersion holds.
				if ((w.getLastVersion() == null) || (w.getLastVersion().equals(""))
						&& !(w.getParsedVersion().equals(""))) {
					// must be uninitialized - set this one!
					statusByName.put(name, Website.State.CURRENT.toString().toLowerCase());
					w.setLastVersion(w.getParsedVersion());
					w.setState(Website.State.CURRENT);
					ui.dirty = true;
				} else {
					statusByName.put(name, w.getState().toString().toLowerCase());
				}
			}
		}
		fireTableDataChanged();
	}

}
