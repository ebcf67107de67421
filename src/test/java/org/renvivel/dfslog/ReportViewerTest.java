/*
 * Drives the report viewer and the report dialog. A viewer writes its report to a temporary file,
 * shows it, saves a copy, shrinks the font and quits; a long SQL report stops early when cancel is
 * pressed.
 */
package org.renvivel.dfslog;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportViewerTest {

    /**
     * The viewer's own file is the one name starting with dfsreport that is present after
     * construction and absent from the earlier list.
     */
    private static List<File> reportFiles() {
        return Arrays.asList(new File("/tmp").listFiles((d, n) -> n.startsWith("dfsreport")));
    }

    @Test
    void showsSavesResizesAndQuitsATableModelReport(@TempDir Path dir) throws Exception {
        DefaultTableModel m = new DefaultTableModel(
            new Object[][] {{"42", "Error", "disk full"}}, new Object[] {"msg_id", "priorstr", "logmsg"});
        List<File> before = reportFiles();
        ReportViewer v = new ReportViewer("Messages", new TableModelReport(m, 0, 1));
        File temp = reportFiles().stream().filter(f -> !before.contains(f)).findFirst().get();

        JTextArea ta = SwingFinder.find(v.getContentPane(), JTextArea.class).get(0);
        // Rows are labelled by model index, so the single row 0 reads [ 0] before its
        // tab-separated cells.
        assertTrue(ta.getText().contains("\n[ 0]\t42\tError\tdisk full\nEnd of Report"), ta.getText());

        Path copy = dir.resolve("copy.txt");
        assertTrue(v.saveFile(copy.toString()));
        assertEquals(Files.readAllLines(temp.toPath()), Files.readAllLines(copy));

        v.actionPerformed(new ActionEvent(v, ActionEvent.ACTION_PERFORMED, "Small"));
        assertEquals(7, ta.getFont().getSize());
        v.actionPerformed(new ActionEvent(v, ActionEvent.ACTION_PERFORMED, "Quit"));
        // Quit deletes the temporary file and disposes the window.
        assertFalse(temp.exists());
        assertFalse(v.isDisplayable());
    }

    @Test
    void cancelStopsALongSQLReport() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:report")) {
            SQLReport rep = new SQLReport(c, "SELECT X FROM SYSTEM_RANGE(1, 1000000)");
            StringWriter out = new StringWriter();
            rep.setPrintWriter(new PrintWriter(out));
            ReportRunner runner = new ReportRunner(rep);
            ReportDialog d = new ReportDialog(null, "Report", "Generating Report...", true, runner);
            // run blocks while the modal dialog is open, so it runs on its own thread and this one
            // stays free to press cancel.
            Thread shown = new Thread(d::run);
            shown.start();
            // Waits up to about five seconds, because the report thread starts only when the
            // window opens.
            for (int i = 0; i < 500 && !d.isShowing(); i++) {
                Thread.sleep(10);
            }
            SwingFinder.click(d.getContentPane(), "cancel");
            shown.join(5000);
            assertFalse(shown.isAlive());
            assertTrue(d.cancelSelected());

            // Cancel closes the dialog without waiting for the report, so the runner's status is
            // polled; the test expects true even after the interrupt.
            for (int i = 0; i < 500 && !runner.reportStatus(); i++) {
                Thread.sleep(10);
            }
            assertTrue(out.toString().endsWith("End of Report"));
            // The split gives the number of printed rows plus one; under a thousand of the million
            // rows shows the interrupt stopped the report early.
            assertTrue(out.toString().split("\n\\[ ").length < 1000);
        }
    }
}
