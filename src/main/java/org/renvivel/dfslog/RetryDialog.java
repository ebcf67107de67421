/*
 * Keeps trying to reconnect a ConnectionServer until it reports valid or the user presses exit. A
 * Swing timer fires every updateInterval milliseconds; every sixth tick tries to connect, and the
 * ticks in between count the wait down on screen. After the dialog closes, the caller reads
 * quitSelected to tell a quit from a reconnect.
 */
package org.renvivel.dfslog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class RetryDialog extends JDialog implements ActionListener {
  private ConnectionServer dbServer;
  private int updateInterval = 5000; // msecs
  private Timer retryTimer;
  private int retryCounter;
  private JLabel retryField;
  private JLabel contactField;
  private JButton quitButton;
  private boolean quit = false;

  public RetryDialog(Frame frm, String title, boolean modal, ConnectionServer m) {
    super(frm, title, modal);

    dbServer = m;
    retryTimer = new Timer(updateInterval, this);
    retryTimer.start();
    // Starting at zero makes the first tick, 5 seconds after construction, try to connect.
    retryCounter = 0;

    setupDialog();
    retryField.setText("");
    contactField.setText("Contacting server...");
  }

  public boolean quitSelected() {
    return quit;
  }

  public void actionPerformed(ActionEvent a) {
    if (a.getSource() == retryTimer) {
      retryUpdate();
    } else if (a.getSource() == quitButton) {
        quit = true;
        setVisible(false);
        retryTimer.stop();
        dispose();
    }
  }

  private void retryUpdate() {
    if (retryCounter == 0) {
      retryField.setText("");
      contactField.setText("Contacting server...");

      try {
        // The timer is stopped during the attempt and restarted after a failure, so the next
        // 5-second delay counts from the end of the attempt.
        retryTimer.stop();
        dbServer.connectToServer();
      } catch (SQLException sqlx) {
        contactField.setText("Contacting server...failed.");
      }
      if (dbServer.isValid()) {
        setVisible(false);
        retryTimer.stop();
        dispose();
        return;
      } else {
        retryTimer.restart();
      }
      // After a failure the label reads 'Retry in 30 seconds' (5000/1000 × 6), then 25 down to 5,
      // and the tick after that tries again.
      retryCounter = 6;
    }
    retryField.setText("Retry in " + (updateInterval/1000 * retryCounter) + " seconds");
    retryCounter--;
  }

  void setupDialog() {
    retryField = new JLabel();
    contactField = new JLabel();
    quitButton = new JButton("exit");
    quitButton.addActionListener(this);

    GridLayout g = new GridLayout(3, 1);
    JPanel p = new JPanel(g);
    g.setHgap(5);

    p.add(contactField);
    p.add(retryField);
    getContentPane().add(p, BorderLayout.CENTER);
    getContentPane().add(quitButton, BorderLayout.SOUTH);
  }
} // end of class RetryDialog
