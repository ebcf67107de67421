/*
 * Checks that a table model report prints only the chosen rows, shows null cells as null and
 * records column widths.
 */
package org.renvivel.dfslog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class TableModelReportTest {

    @Test
    void printsChosenRowsWithNullCellsAndWidths() {
        DefaultTableModel m = new DefaultTableModel(
            new Object[][] {{"skipped", "x"}, {"a", null}, {"bbb", 5}}, new Object[] {"c1", "c2"});
        // Start row 1 and count 2 pick the last two rows, so the labels are [ 1] and [ 2].
        TableModelReport rep = new TableModelReport(m, 1, 2);
        StringWriter out = new StringWriter();
        rep.setPrintWriter(new PrintWriter(out));

        assertTrue(rep.generateReport());
        String text = out.toString();
        assertTrue(text.contains("Data Source: DFSLog Report of user selected rows\n\n"
                                 + "[ 1]\ta\tnull" + System.lineSeparator()
                                 + "[ 2]\tbbb\t5" + System.lineSeparator()
                                 + "End of Report"), text);
        assertFalse(text.contains("skipped"));
        // 4 is the label [ 1] and 3 is bbb; c2 gets 1 from the 5, so the printed null does not
        // count.
        assertArrayEquals(new int[] {4, 3, 1}, rep.getColumnWidths());
    }
}
