/*
 * Checks the table model over a query. It reads rows in blocks into a bounded cache and raises its
 * row count as it reads further. It reads back rows that have slid out of the cache, picks up
 * changed data on update, and can fill a model made while the server was down.
 */
package org.renvivel.dfslog;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;

import org.junit.jupiter.api.Test;

class SelectTableModelTest {

    @Test
    void readsAheadAndBackOverMoreRowsThanItsCache() throws Exception {
        DFSLogConnectionServer cs = DFSLogConnectionServerTest.connect();
        try {
            // Inserts msg 1 to msg 1200; with the ORDER BY, the test expects row i to hold msg
            // i+1.
            Statement st = cs.getStatement();
            st.executeUpdate("INSERT INTO recent_message (wsid, priorstr, logmsg) "
                             + "SELECT 'ws', 'Info', 'msg ' || \"X\" FROM SYSTEM_RANGE(1, 1200)");
            cs.releaseStatement(st);

            SelectTableModel m = new SelectTableModel(cs, "dfslog",
                "SELECT msg_id, logmsg FROM dfslog..recent_message ORDER BY msg_id");
            assertTrue(m.isValid());
            assertEquals(2, m.getColumnCount());
            assertEquals("logmsg", m.getColumnName(1));
            assertEquals("msg 1", m.getValueAt(0, 1));
            // The row count grows only as more rows are read, so it stays below 1200 until the end
            // is reached.
            assertEquals(649, m.getRowCount());

            // near the end of the cache the next block is read
            assertEquals("msg 461", m.getValueAt(460, 1));
            assertEquals("msg 701", m.getValueAt(700, 1));
            assertEquals("msg 741", m.getValueAt(740, 1));
            assertEquals("msg 991", m.getValueAt(990, 1));
            assertEquals(1200, m.getRowCount());
            assertEquals("msg 1200", m.getValueAt(1199, 1));

            // a row before the cache is null at first, then read back
            assertNull(m.getValueAt(460, 1));
            assertEquals("msg 461", m.getValueAt(460, 1));
            assertEquals("msg 451", m.getValueAt(450, 1));
            assertEquals(1200, m.getRowCount());

            st = cs.getStatement();
            st.executeUpdate("UPDATE recent_message SET logmsg = 'changed' WHERE msg_id = 451");
            cs.releaseStatement(st);
            // update reruns the query, so the changed message shows at row 450, which is msg_id
            // 451.
            assertTrue(m.update());
            assertEquals("changed", m.getValueAt(450, 1));
        } finally {
            cs.disconnectFromServer();
        }
    }

    @Test
    void aModelMadeWhileTheServerIsDownFillsOnUpdateOnceItIsBack() throws Exception {
        DFSLogConnectionServer cs = DFSLogConnectionServerTest.connect();
        cs.disconnectFromServer();
        // Built while disconnected, the model is invalid with no columns, and update fails until
        // the server is back.
        SelectTableModel m = new SelectTableModel(cs, "dfslog", "SELECT msg_id, logmsg FROM dfslog..recent_message");
        assertFalse(m.isValid());
        assertFalse(m.update());
        assertFalse(m.isValid());
        assertEquals(0, m.getColumnCount());
        try {
            assertTrue(cs.connectToServer());
            assertTrue(cs.addMessage("ws1", "disk", "lbl", "Info", "back", false));
            assertTrue(m.update());
            assertEquals(2, m.getColumnCount());
            assertEquals("back", m.getValueAt(0, 1));
        } finally {
            cs.disconnectFromServer();
        }
    }
}
