package org.renvivel.dfslog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Shows a message and a cancel button while a ReportRunner runs on a thread of its own. The
 * dialog closes by itself when the runner ends; cancel interrupts the runner's thread.
 */
public class ReportDialog extends JDialog implements ActionListener {
    private JButton cancelButton;
    private Thread reportThread;
    private boolean cancel = false;

    public ReportDialog(Frame frm, String title, String message, boolean modal, ReportRunner runner) {
        super(frm, title, modal);

        reportThread = new Thread() {
            public void run() {
                runner.run();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setVisible(false);
                        dispose();
                    }
                });
            }
        };

        // The runner starts only once the dialog is open, so its end always closes an open dialog.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                reportThread.start();
            }
        });
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        getContentPane().add(new JLabel(message, SwingConstants.CENTER), BorderLayout.CENTER);
        cancelButton = new JButton("cancel");
        cancelButton.addActionListener(this);
        getContentPane().add(cancelButton, BorderLayout.SOUTH);
        setSize(300, 120);
        setLocationRelativeTo(frm);
    }

    /** Shows the dialog, running the report, until the report ends or cancel is pressed. */
    public void run() {
        setVisible(true);
    }

    public boolean cancelSelected() {
        return cancel;
    }

    public void actionPerformed(ActionEvent a) {
        if (a.getSource() == cancelButton) {
            cancel = true;
            reportThread.interrupt();
            setVisible(false);
            dispose();
        }
    }
}
