package org.jivesoftware.jbit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/** Test helper: drives the project's panels as a user would, in a frame under Xvfb. */
public final class SwingDriver {

	private SwingDriver() {
	}

	/** Shows the panel in a frame (a popup menu opens only over a showing table). */
	public static void show(final JComponent panel) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.getContentPane().add(panel);
			frame.setSize(600, 400);
			frame.setVisible(true);
		});
	}

	/** The table inside c once it holds that many rows (searches fill it off the event thread). */
	public static JTable table(Container c, int rows) throws Exception {
		for (int i = 0; i < 100; i++) {
			List<Component> tables = find(c, JTable.class);
			if (!tables.isEmpty() && ((JTable) tables.get(0)).getRowCount() == rows) {
				SwingUtilities.invokeAndWait(() -> { });
				return (JTable) tables.get(0);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no table of " + rows + " rows");
	}

	/** The headers and rows as shown, cells joined by "|". */
	public static String rows(JTable t) {
		List<String> rows = new ArrayList<String>();
		for (int r = -1; r < t.getRowCount(); r++) {
			StringBuilder s = new StringBuilder();
			for (int c = 0; c < t.getColumnCount(); c++) {
				s.append(c > 0 ? "|" : "").append(r < 0 ? t.getColumnName(c) : t.getValueAt(r, c));
			}
			rows.add(s.toString());
		}
		return rows.toString();
	}

	/** Right-clicks the row and clicks the item-th entry of the popup menu that opens. */
	public static void popup(final JTable t, final int row, final int item) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = t.getCellRect(row, 0, true);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 1, r.y + 1, 1, true, MouseEvent.BUTTON3));
			MenuElement menu = MenuSelectionManager.defaultManager().getSelectedPath()[0];
			MenuSelectionManager.defaultManager().clearSelectedPath();
			((JMenuItem) menu.getSubElements()[item]).doClick(0);
		});
	}

	/** The showing frame of that title, waiting for it a while. */
	public static JFrame frame(String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && title.equals(f.getTitle())) {
					return (JFrame) f;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no frame " + title);
	}

	/** The texts of the labels inside c. */
	public static List<String> labels(Container c) {
		List<String> texts = new ArrayList<String>();
		for (Component l : find(c, JLabel.class)) {
			texts.add(((JLabel) l).getText());
		}
		return texts;
	}

	private static List<Component> find(Container c, Class<?> type) {
		List<Component> found = new ArrayList<Component>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(child);
			} else if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}
}
