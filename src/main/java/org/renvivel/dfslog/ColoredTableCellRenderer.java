/*
 * Recolors cells of a log table by the priority text in each row. It delegates rendering to the
 * wrapped renderer, then setColors picks the background and foreground from the row's value in the
 * column named "priorstr". That column's view index is looked up once and cached in
 * priorityColumn. The callbacks for added, moved and removed columns reset the cache, so the next
 * render searches again. Selected rows always get a white background, and errors and warnings are
 * told apart only by the priority text.
 */
package org.renvivel.dfslog;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class ColoredTableCellRenderer extends DefaultTableCellRenderer 
				      implements TableColumnModelListener {

  /**
   * Builds each cell's component, whose colours are then overwritten; it must not be null, since
   * every render calls it.
   */
  private TableCellRenderer tableCellRenderer = null;
  /**
   * Starts as InvalidPriorityColumn so the first render searches; after a search it holds either
   * the found column index or NoPriorityColumn.
   */
  private int priorityColumn = InvalidPriorityColumn;

  private static final int NoPriorityColumn = -1;
  private static final int InvalidPriorityColumn = -2;
  
  public ColoredTableCellRenderer(TableCellRenderer tcr) {
    this.tableCellRenderer = tcr;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, 
			    		            boolean isSelected, boolean hasFocus, 
			    		            int row, int column) {
    Component c = tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    this.setColors(c, row, table);	// have above component modify
    				        // colors if necessary
    return c;
   }

  public void setColors(Component component, int row, JTable table) {
    boolean rowSelected = table.isRowSelected(row);
    

    // Without a priority column every row uses the plain scheme, and the row checks below are
    // skipped, so they only ever see a valid index.
    if (getPriorityColumn(table) < 0) {
      if (rowSelected) {
        component.setBackground(Color.white);
      } else {
        component.setBackground(Color.lightGray);
      }
      component.setForeground(Color.black);
    }
    else if (isErrorRow(row, table)) {
      if (rowSelected) {
        component.setBackground(Color.white);
	component.setForeground(Color.red);
      } else {
      component.setBackground(Color.red);
      component.setForeground(Color.yellow);
      }
    } else if (isWarningRow(row, table)) {
      if (rowSelected) {
        component.setBackground(Color.white);
      } else {
        component.setBackground(Color.lightGray);
      }
      component.setForeground(Color.red);
    } else {
      if (rowSelected) {
        component.setBackground(Color.white);
      } else {
        component.setBackground(Color.lightGray);
      }
      component.setForeground(Color.black);
    }
  }

private boolean isErrorRow(int row, JTable table) {
  boolean rc = false;
  // The cell is cast to String, and any value other than the four error names, including null,
  // leaves the row as non-error.
  String v = (String) table.getValueAt(row, getPriorityColumn(table));
  
  if ( v != null && ( v.equals("Emergency") || v.equals("Alert") ||
                      v.equals("Critical") || v.equals("Error") ) ) {
     rc = true;
  }

  return rc;

}


private int getPriorityColumn(JTable t) {
  if (priorityColumn == InvalidPriorityColumn) {
    // find the priority column

    priorityColumn = NoPriorityColumn;

    // The field is set to NoPriorityColumn before the scan, so a table with no "priorstr" column
    // is not searched again for every cell.
    int cols = t.getColumnCount();

    for (int i = 0; i < cols; i++) {
      		String s = t.getColumnName(i);
                if (s.equals("priorstr")) {
                        priorityColumn = i;
                        break;
                }
    }

  }

  return priorityColumn;
}

private boolean isWarningRow(int row, JTable table) {
  boolean rc = false;
  String v = (String) table.getValueAt(row, getPriorityColumn(table));

  if ( v != null && v.equals("Warning") ) {
   rc = true;
  }
  return rc;
}

  public void columnAdded(TableColumnModelEvent e) 
  { priorityColumn = InvalidPriorityColumn; }

  public void columnMarginChanged(ChangeEvent e) { 
  }

  /**
   * Moving a column changes view indices, so the cached index would otherwise point at the wrong
   * column.
   */
  public void columnMoved(TableColumnModelEvent e) 
  { priorityColumn = InvalidPriorityColumn; }

  public void columnRemoved(TableColumnModelEvent e) { 
    priorityColumn = InvalidPriorityColumn;
  }

  public void columnSelectionChanged(ListSelectionEvent e) {
  }

}
