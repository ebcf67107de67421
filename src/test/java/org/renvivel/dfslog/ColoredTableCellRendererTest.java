/*
 * Checks that the renderer colours each row by its priority text and keeps doing so after the
 * priority column is dragged to another place.
 */
package org.renvivel.dfslog;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class ColoredTableCellRendererTest {

    @Test
    void coloursErrorAndWarningRowsAndFollowsAMovedColumn() {
        DefaultTableModel m = new DefaultTableModel(
            new Object[][] {{"disk lost", "Critical"}, {"disk low", "Warning"}, {"started", "Info"}},
            new Object[] {"logmsg", "priorstr"});
        JTable table = new JTable(m);
        ColoredTableCellRenderer r = new ColoredTableCellRenderer(table.getDefaultRenderer(Object.class));
        table.getColumnModel().addColumnModelListener(r);

        // Critical gives a red background with yellow text, Warning gives red text on light gray,
        // and Info gives black text on light gray.
        Component c = r.getTableCellRendererComponent(table, "disk lost", false, false, 0, 0);
        assertEquals(Color.red, c.getBackground());
        assertEquals(Color.yellow, c.getForeground());
        c = r.getTableCellRendererComponent(table, "disk low", false, false, 1, 0);
        assertEquals(Color.lightGray, c.getBackground());
        assertEquals(Color.red, c.getForeground());
        c = r.getTableCellRendererComponent(table, "started", false, false, 2, 0);
        assertEquals(Color.lightGray, c.getBackground());
        assertEquals(Color.black, c.getForeground());

        // After priorstr moves to the first view column, row 0 must still come out red, so the
        // renderer has to have heard the move as a column model listener.
        table.moveColumn(1, 0);
        c = r.getTableCellRendererComponent(table, "Critical", false, false, 0, 1);
        assertEquals(Color.red, c.getBackground());
    }
}
