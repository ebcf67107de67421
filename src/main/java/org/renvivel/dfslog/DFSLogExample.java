/*
 * Starts the log viewer. It loads the connection settings and connects, retrying through a modal
 * dialog until it connects or the user quits. It then records a start message and opens a window
 * with the latest message on top, the message table in the middle and a report button below. The
 * table model, the start message and the top label all use the one connection server, so it must
 * be valid before any of them is built.
 */
package org.renvivel.dfslog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Joins the parts: connects with the settings file named by the argument (dfslog.properties by
 * default), retrying until the server answers, logs that it started, and shows the alarm line and
 * the messages, coloured by priority, with a button that reports the selected rows.
 */
public class DFSLogExample {

    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        // The first argument names the settings file; with none, dfslog.properties is read from
        // the working directory.
        FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "dfslog.properties");
        p.load(in);
        in.close();

        DFSLogConnectionServer cs = new DFSLogConnectionServer(p);
        try {
            cs.connectToServer();
        } catch (SQLException e) {
            System.out.println("Error connecting to server: " + e.toString());
        }
        if (!cs.isValid()) {
            RetryDialog retry = new RetryDialog(null, "DFSLog server", true, cs);
            retry.setSize(300, 120);
            retry.setVisible(true);
            // Quitting ends the program, since nothing below can work without a connection.
            if (retry.quitSelected()) {
                System.exit(0);
            }
        }

        cs.addMessage(InetAddress.getLocalHost().getHostName(), "DFSLogExample", "start", "Info",
                      "DFSLogExample started", false);

        final JTable table = new JTable(new SelectTableModel(cs, "dfslog", "SELECT * FROM dfslog..recent_message"));
        // Listening to the column model lets the renderer keep colouring rows by priority after
        // columns are dragged.
        ColoredTableCellRenderer renderer = new ColoredTableCellRenderer(table.getDefaultRenderer(Object.class));
        table.setDefaultRenderer(Object.class, renderer);
        table.getColumnModel().addColumnModelListener(renderer);

        JButton reportButton = new JButton("report");
        reportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent a) {
                // With no rows selected the button does nothing; otherwise the report gets the
                // first selected row and the number of selected rows.
                if (table.getSelectedRowCount() > 0) {
                    ReportViewer v = new ReportViewer("DFSLog Report",
                        new TableModelReport(table.getModel(), table.getSelectedRow(), table.getSelectedRowCount()));
                    v.setSize(700, 400);
                    v.setVisible(true);
                }
            }
        });

        JFrame frame = new JFrame("DFSLog");
        // The label is filled only here; true makes the server read the newest message instead of
        // a cached line.
        frame.getContentPane().add(new JLabel(cs.getMostRecentMessage(true)), BorderLayout.NORTH);
        frame.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        frame.getContentPane().add(reportButton, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(900, 400);
        frame.setVisible(true);
    }
}
