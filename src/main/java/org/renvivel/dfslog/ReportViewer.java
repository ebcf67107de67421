/*
 * Runs a report into a temporary file and shows that file in a read-only text window. The
 * constructor points the report's writer at the file, runs the report through a modal
 * ReportDialog, reads the finished file back into a text area and builds the File and Display Size
 * menus. The menu handler then reuses the same file path: Print lays its lines out on printer
 * pages, Save As copies it, and Quit deletes it and closes the window. Column widths taken from
 * the report place each tab-separated field when printing; the screen view shows the raw text.
 */
package org.renvivel.dfslog;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Random;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ReportViewer extends JFrame implements ActionListener {
    /**
     * Path of the temporary report file, set once in the constructor; Print and Save As read it
     * again later, and Quit deletes it.
     */
    private String fileName;
    /**
     * Stays null when the report file could not be read, which is why the font handlers check it
     * before use.
     */
    private JTextArea ta;
    /**
     * Font for printed pages, set at the end of the constructor and given to every page's
     * Graphics.
     */
    private Font printerFont = null;
    /**
     * Running start positions of the columns, in characters, built by setColumnWidths; while null,
     * every printed field starts at the left margin.
     */
    private int [] columnWidths = null;

    private void setColumnWidths(int[] c) {
        // reports without any result data have no column widths
        if (c == null) {
            return;
        }
        columnWidths = new int[c.length];
        int total = 0;
        // Turns per-column widths into running start positions, adding a two-character gap after
        // each column: widths {5, 8} become {7, 17}, so the field after the row label starts at
        // character 7 and the next at 17.
        for (int i = 0; i < c.length; i++) {
            total = total + c[i] + 2;
            columnWidths[i] = total;
        }
    }


    public ReportViewer(String title, Report rep) {
        super(title);

        Random rnd = new Random();
        // The report is written to this path and read back below; every later menu action works on
        // the same file.
        fileName = new String("/tmp/dfsreport" + rnd.nextInt());

        String errorString = null;
        boolean reportCancelled = false;

        try {
            FileWriter fw = new FileWriter(fileName);
            // With autoflush, each println reaches the file at once, so after a cancel the lines
            // flushed so far can still be read back below.
            PrintWriter pw = new PrintWriter(fw, true); // autoflush
            rep.setPrintWriter(pw);

            ReportRunner runner = new ReportRunner(rep);
            ReportDialog runReport = new ReportDialog(this, "Report", "Generating Report...", true, runner);
            runReport.run();
            reportCancelled = runReport.cancelSelected();

            // A cancel wins over the runner's status, and widths are copied only from a report
            // that finished without error, so after a cancel or failure columnWidths stays null
            // and printed fields are not aligned.
            if (reportCancelled) {
                errorString = new String("Report cancelled.");
            } else {
                if (!runner.reportStatus()) {
                    errorString = new String("Error generating report.");
                } else {
                    setColumnWidths(rep.getColumnWidths());
                }
            }

            // Whether the report ended or was cancelled, the writer must be flushed and closed
            // before the same file is reopened for reading below.
            pw.flush();
            pw.close();
        } catch (IOException e) {
            errorString = new String("Error generating report: " + e.toString());
        }

        // The error is shown but the window is still built: whatever the file holds, such as the
        // header and the rows written before a cancel, is still displayed.
        if (errorString != null) {
            JOptionPane.showMessageDialog(this, errorString);
        }

        try {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            StringBuffer text = new StringBuffer();
            String s = "";

            while ((s = in.readLine()) != null) {
                // Each line is preceded by a newline, so the text area begins with an empty line
                // and has no trailing one.
                text.append("\n" + s);
            }
            in.close();

            ta = new JTextArea(text.toString());
            // Starts at the 10-point size that the Large item also sets; Small switches to 7
            // points.
            Font taFont = new Font("Courier", Font.PLAIN, 10);
            ta.setFont(taFont);
            ta.setEditable(false);
            this.getContentPane().add(new JScrollPane(ta));
        } catch (java.lang.OutOfMemoryError e) {
            JOptionPane.showMessageDialog(this, "Error reading file: " + fileName + "\n the file is too large for display.");
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error reading file: " + fileName);
        }

    
        // Each item's label is also its action command, which actionPerformed compares against, so
        // renaming an item means changing the matching branch there.
        MenuBar mb = new MenuBar();
        Menu fileMenu = new Menu("File");
        MenuItem printMenuItem = new MenuItem("Print");
        printMenuItem.addActionListener(this);
        fileMenu.add(printMenuItem);
        MenuItem saveAsMenuItem = new MenuItem("Save As...");
        saveAsMenuItem.addActionListener(this);
        fileMenu.add(saveAsMenuItem);
        MenuItem quitMenuItem = new MenuItem("Quit");
        quitMenuItem.addActionListener(this);
        fileMenu.add(quitMenuItem);
        mb.add(fileMenu);

        Menu fontMenu = new Menu("Display Size");
        MenuItem fontItem = new MenuItem("Small");
        fontItem.addActionListener(this);
        fontMenu.add(fontItem);

        fontItem = new MenuItem("Large");
        fontItem.addActionListener(this);
        fontMenu.add(fontItem);
        mb.add(fontMenu);

        this.setMenuBar(mb);

        // At 3 points many more characters fit on a landscape page than with the screen font;
        // printString spaces columns by the width of 'X' in this font.
        printerFont = new Font("Courier", Font.PLAIN, 3);
    }

    public void actionPerformed(ActionEvent a) {
        if (a.getActionCommand() == "Quit") {
            File f = new File(fileName);
            boolean deleted = true;
            try {
                deleted = f.delete();
            } catch (SecurityException e) {
                deleted = false;
            }
            // A failed delete only warns; the window is hidden and disposed either way.
            if (!deleted) {
                JOptionPane.showMessageDialog(this, "Failed to delete temporary report file:\n" + fileName);
            }
            this.setVisible(false);
            this.dispose();
        } else if (a.getActionCommand() == "Save As...") {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Enter tar file name");
            fc.setDialogType(JFileChooser.SAVE_DIALOG);
            String selectedFile = null;
            if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                selectedFile = fc.getSelectedFile().getPath();
            }
            // Cancelling the chooser leaves selectedFile null and nothing is written; saveFile
            // shows its own message on failure, so only success is reported here.
            if (selectedFile != null) {
                if (saveFile(selectedFile)) {
                    JOptionPane.showMessageDialog(this, "Report saved to: " + selectedFile);
                }
            }
        } else if (a.getActionCommand() == "Print") {

            // Defaults handed to the toolkit's print dialog: one copy, A4 paper, landscape, sent
            // to the printer named lp.
            Properties p = new Properties();
            p.put("awt.print.numCopies","1");
            p.put("awt.print.paperSize","A4");
            p.put("awt.print.destination","printer");
            p.put("awt.print.orientation","landscape");
            p.put("awt.print.printer","lp");

            // getPrintJob returns null when the user cancels the print dialog, and then nothing is
            // printed.
            PrintJob pjob = this.getToolkit().getPrintJob(this, "Test", p);
            if (pjob != null) {
                Graphics pg = pjob.getGraphics();
                if (pg != null) {
                    pg.setFont(printerFont);
                    // Line height is ascent plus descent, with no leading; lines counts rows in
                    // these units down from the top of the page.
                    int lineHeight = pg.getFontMetrics().getAscent() + pg.getFontMetrics().getDescent();
                    int charWidth = pg.getFontMetrics().charWidth('X');
                    try {
                        BufferedReader in = new BufferedReader(new FileReader(fileName));
                        String s = "";
                        // lines is raised before each line is drawn, so the first line sits at 3
                        // line heights, and the first page carries no page number.
                        int lines = 2;
                        int pageNum = 1;
                        int height = pjob.getPageDimension().height;

                        while ((s = in.readLine()) != null) {
                            lines++;
                            if (((lines+2) * lineHeight) > height) {
                                pageNum++;

                                pg.dispose();
                                pg = pjob.getGraphics();
                                // Each page's Graphics starts with its own font, so printerFont
                                // is set again, and lineHeight and charWidth stay valid.
                                pg.setFont(printerFont);
                                // Later pages put 'Page: n' at 2 line heights and resume the text
                                // at 4, with one blank line between them.
                                lines = 4;
                                printString("Page: " + pageNum,
                                            pg,
                                            2 * lineHeight,
                                            charWidth);
                            }
                            printString(s,
                                        pg,
                                        lines * lineHeight,
                                        charWidth);
                        }
                        in.close();
                    } catch (IOException e) {
                        JOptionPane.showMessageDialog(this, "Error reading file: " + fileName);
                    }

                    // Disposes the last page's Graphics; each earlier page's Graphics was disposed
                    // when the next one was fetched.
                    pg.dispose();
                }

                // end() runs whether or not a page Graphics was obtained, so a started job is
                // closed in both cases.
                pjob.end();
            }
        } else if (a.getActionCommand() == "Small") {
            Font taFont = new Font("Courier", Font.PLAIN, 7);
            // There is no text area when the report file could not be loaded.
            if (ta != null) ta.setFont(taFont);
        } else if (a.getActionCommand() == "Large") {
            Font taFont = new Font("Courier", Font.PLAIN, 10);
            if (ta != null) ta.setFont(taFont);
        }

    }

    /**
     * Draws each tab-separated field at x = 30 + (start of its column × character width). The
     * first field, the row label, is always at 30, and so is any field beyond the known widths.
     * With columnWidths {7, 12} and charWidth 2, fields land at 30, 44 and 54.
     */
    private void printString(String s, Graphics pg, int y, int charWidth) {
        int fromIndex = 0;
        int toIndex = 0;
        // Starting at -1 draws the first field at the margin; field k (k ≥ 1) then uses
        // columnWidths[k-1].
        int colIndex = -1;

        // A line with no tab is drawn as one field; after the last field toIndex is -1, which ends
        // the loop.
        do {
            toIndex = s.indexOf('\t', fromIndex);
            String field = null;
            try {
                if (toIndex == -1) {
                    field = s.substring(fromIndex);
                } else {
                    field = s.substring(fromIndex, toIndex);
                }

            } catch (StringIndexOutOfBoundsException e) {
                field = null;
            }

            if (field != null) {
                int offset = 30;
                if (colIndex >= 0 && columnWidths != null && colIndex < columnWidths.length) {
                    offset += columnWidths[colIndex] * charWidth;
                }
                pg.drawString(field, offset, y);
            }

            fromIndex = toIndex + 1;
            colIndex++;

        } while (toIndex != -1);
    }

    private int[] setupColumns(String s, FontMetrics fm) {
        int [] columns = null;

        int nCols = 1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\t') {
                nCols++;
            }
        }

        columns = new int[nCols];

        int from = 0;
        int colIndex = 0;
        int total = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\t') {
                int columnWidth = fm.stringWidth("X") * (i - from);
                columns[colIndex] = total + columnWidth;
                total = total + columnWidth;
                colIndex++;
                from = i;
            }
        } 
        return columns;
    }

    /**
     * Copies the temporary report file to name line by line, ending each line with the platform
     * line separator. Returns false for a null name, or on an IOException after showing the error
     * in a dialog.
     */
    boolean saveFile(String name) {
        boolean rc = true;

        if (name == null) {
            return false;
        }

        try {
            FileWriter fw = new FileWriter(name);
            PrintWriter pw = new PrintWriter(fw);

            FileReader fr = new FileReader(fileName);
            BufferedReader br = new BufferedReader(fr);

            for (String s = br.readLine(); s != null; s = br.readLine()) {
                pw.println(s);
            }
            br.close();
        
            pw.flush();
            pw.close();
        } catch (IOException e) {
            rc = false;
            JOptionPane.showMessageDialog(this, "Error saving report: " + e.toString());
        }
        
        return rc;
    }
} // end of class ReportViewer
