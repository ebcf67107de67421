/*
 * Opens the property editor non-modally, types into its first text field and presses ok or cancel,
 * then checks the Properties it edited.
 */
package org.renvivel.dfslog;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;
import java.util.Set;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class SimplePropertyEditorTest {

    /**
     * Every call types db2 into the first field, so the button alone decides whether db2 is
     * stored.
     */
    private SimplePropertyEditor edit(Properties p, String button) throws Exception {
        SimplePropertyEditor ed = new SimplePropertyEditor(null, "Settings", false, p);
        ed.pack();
        ed.setVisible(true);
        JTextField field = SwingFinder.find(ed.getContentPane(), JTextField.class).get(0);
        field.setText("db2");
        SwingFinder.click(ed.getContentPane(), button);
        assertFalse(ed.isVisible());
        return ed;
    }

    @Test
    void okStoresTheEditedTextAndCancelKeepsTheOld() throws Exception {
        Properties p = new Properties();
        p.setProperty("DatabaseServerURL", "db1");

        assertFalse(edit(p, "cancel").okSelected());
        assertEquals("db1", p.getProperty("DatabaseServerURL"));

        assertTrue(edit(p, "ok").okSelected());
        assertEquals("db2", p.getProperty("DatabaseServerURL"));

        // own entries are edited, and defaults neither take their rows nor become own entries
        Properties d = new Properties();
        d.setProperty("Driver", "org.h2.Driver");
        Properties q = new Properties(d);
        q.setProperty("DatabaseServerURL", "db1");
        q.setProperty("UserName", "sa");
        assertTrue(edit(q, "ok").okSelected());
        assertEquals(Set.of("DatabaseServerURL", "UserName"), q.keySet());
        // The test does not depend on which own entry is the first field, only that one of them
        // now holds db2; Driver still comes from the defaults.
        assertTrue(q.containsValue("db2"));
        assertEquals("org.h2.Driver", q.getProperty("Driver"));
    }
}
