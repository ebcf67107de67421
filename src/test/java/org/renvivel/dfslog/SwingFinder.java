/*
 * Test helpers that search a window's component tree by class and press a button by its text.
 */
package org.renvivel.dfslog;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Finds the components of a window, and clicks buttons on the event thread, for the tests. */
class SwingFinder {

    /**
     * Depth-first in getComponents order: each child comes before the matches nested inside it, so
     * index 0 is the first match met.
     */
    static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    static void click(Container c, String text) throws Exception {
        for (AbstractButton b : find(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                // invokeAndWait returns only after the click's listeners have run on the event
                // thread, and it must not be called from that thread.
                SwingUtilities.invokeAndWait(b::doClick);
                return;
            }
        }
        // If no button has that exact text, the test fails.
        throw new AssertionError("no button " + text);
    }
}
