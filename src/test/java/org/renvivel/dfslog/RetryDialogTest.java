/*
 * Runs the retry dialog against a server that can connect and one that cannot. It either connects
 * and closes by itself, or counts down until exit is pressed.
 */
package org.renvivel.dfslog;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class RetryDialogTest {

    @Test
    void connectsAndClosesOnItsFirstTick() throws Exception {
        ConnectionServer cs = new ConnectionServer(ConnectionServerTest.settings("org.h2.Driver"));
        RetryDialog d = new RetryDialog(null, "Retry", true, cs);
        d.pack();
        d.setVisible(true); // modal: returns once the dialog closes
        try {
            assertTrue(cs.isValid());
            assertFalse(d.quitSelected());
        } finally {
            cs.disconnectFromServer();
        }
    }

    @Test
    void countsDownAfterAFailureAndExitSetsQuit() throws Exception {
        // Empty settings can never connect, so the dialog keeps retrying.
        ConnectionServer cs = new ConnectionServer(new Properties());
        RetryDialog d = new RetryDialog(null, "Retry", false, cs);
        d.pack();
        d.setVisible(true);
        // The dialog is not modal, so setVisible has returned and the test can wait for the
        // countdown label after a failed try.
        Thread.sleep(5800);
        assertTrue(d.isVisible());
        assertEquals("Retry in 30 seconds",
                     SwingFinder.find(d.getContentPane(), JLabel.class).get(1).getText());

        SwingFinder.click(d.getContentPane(), "exit");
        assertTrue(d.quitSelected());
        assertFalse(d.isVisible());
    }
}
