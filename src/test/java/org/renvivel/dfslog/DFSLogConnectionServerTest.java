/*
 * Runs the DFS log server with the shipped settings on an in-memory H2 database built by
 * dfslog.sql, checking how messages are written and how the newest one is read back.
 */
package org.renvivel.dfslog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DFSLogConnectionServerTest {
    private DFSLogConnectionServer cs;

    /** The shipped settings, on an in-memory database named dfslog made by dfslog.sql. */
    static DFSLogConnectionServer connect() throws Exception {
        // Only the URL is replaced. tearDown disconnects, and the in-memory database goes away
        // with its last connection, so each test starts empty and the ids below begin at 1.
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("dfslog.properties")) {
            p.load(in);
        }
        p.setProperty("DatabaseServerURL", "jdbc:h2:mem:dfslog;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;"
                      + "INIT=RUNSCRIPT FROM 'dfslog.sql'");
        DFSLogConnectionServer cs = new DFSLogConnectionServer(p);
        assertTrue(cs.connectToServer());
        return cs;
    }

    @BeforeEach
    void setUp() throws Exception {
        cs = connect();
    }

    @AfterEach
    void tearDown() throws Exception {
        cs.disconnectFromServer();
    }

    @Test
    void addMessageThenReadTheAlarmLine() throws Exception {
        assertTrue(cs.addMessage("ws1", "disk", "lbl1", "Error", "first", false));
        assertTrue(cs.addMessage("ws2", "tape", "lbl2", "Unknown", "it's late", true));

        // The alarm line is a leading space, then workstation, component, label, priority and
        // text, joined by single spaces; the apostrophe is stored intact.
        assertEquals(" ws2 tape lbl2 Unknown it's late", cs.getMostRecentMessage(true));
        assertEquals(2, cs.getRecentMessageId());
        assertEquals("ws2", cs.getRecentMessageWorkstation());
        assertEquals("tape", cs.getRecentMessageComponent());
        assertEquals("lbl2", cs.getRecentMessageLabel());

        Statement st = cs.getStatement();
        ResultSet rs = st.executeQuery("SELECT priorid, archive_status FROM recent_message ORDER BY msg_id");
        assertTrue(rs.next());
        // The test expects Error as priorid 3 and Unknown as 8, and a last argument of false or
        // true as archive_status 1 or 2.
        assertEquals(3, rs.getInt(1));
        assertEquals(1, rs.getInt(2));
        assertTrue(rs.next());
        assertEquals(8, rs.getInt(1));
        assertEquals(2, rs.getInt(2));

        // at the cap nothing is written, and false reads the cached line
        assertFalse(cs.addMessage("ws3", "disk", "lbl3", "Info", "third", false));
        assertEquals(" ws2 tape lbl2 Unknown it's late", cs.getMostRecentMessage(false));
        cs.releaseStatement(st);
        // A fresh read after the release still shows the second message, so the refused third one
        // was never stored.
        assertEquals(" ws2 tape lbl2 Unknown it's late", cs.getMostRecentMessage(true));
    }
}
