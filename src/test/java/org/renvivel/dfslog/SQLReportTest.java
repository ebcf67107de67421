/*
 * Checks the two SQL reports against the same expected text: one runs on a bare JDBC connection
 * and one goes through the connection server. The cases are rows, an update, an SQL error, column
 * widths that grow between runs, and a closed server.
 */
package org.renvivel.dfslog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class SQLReportTest {

    /** An SQLReport of sql on the server's connection, or a ConnServerSQLReport. */
    private static Report report(DFSLogConnectionServer cs, boolean viaServer, String sql) {
        return viaServer ? new ConnServerSQLReport(cs, sql) : new SQLReport(cs.getConnection(), sql);
    }

    private static String run(DFSLogConnectionServer cs, boolean viaServer, String sql) {
        return generate(report(cs, viaServer, sql));
    }

    /**
     * generateReport must return true in every case, even for SQL errors, because errors are
     * written into the report text.
     */
    private static String generate(Report rep) {
        StringWriter out = new StringWriter();
        rep.setPrintWriter(new PrintWriter(out));
        assertTrue(rep.generateReport());
        return out.toString();
    }

    @Test
    void bothSQLReportsPrintRowsUpdatesAndErrors() throws Exception {
        DFSLogConnectionServer cs = DFSLogConnectionServerTest.connect();
        try {
            cs.addMessage("ws1", "disk", "lbl", "Error", "disk full", false);
            cs.addMessage("ws2", "disk", "lbl", "Info", "disk ok", false);
            String select = "SELECT wsid, logmsg FROM dfslog..recent_message ORDER BY msg_id";
            String update = "UPDATE recent_message SET archive_status = 2";

            for (boolean viaServer : new boolean[] {false, true}) {
                String text = run(cs, viaServer, select);
                assertTrue(text.startsWith("\nReport Title: DFSLog Messages\n"), text);
                // A Data Source line repeats the SQL; each row is then numbered from 1 in
                // brackets, with its cells joined by tabs.
                assertTrue(text.endsWith("Data Source: " + select + "\n\n[ 1]\tws1\tdisk full\n"
                                         + "[ 2]\tws2\tdisk ok\nEnd of Report"), text);

                text = run(cs, viaServer, update);
                // A statement with no result set prints the no-data line.
                assertTrue(text.endsWith("No data for this query\nEnd of Report"), text);

                text = run(cs, viaServer, "SELECT nothing FROM nowhere");
                assertTrue(text.contains("Error executing SQL: org.h2.jdbc.JdbcSQLSyntaxErrorException"), text);
                // Neither variant may keep a server statement after an SQL error.
                assertEquals(0, cs.getNumStatementsInUse());
            }
        } finally {
            cs.disconnectFromServer();
        }
    }

    @Test
    void bothSQLReportsGrowTheirWidthsAndReportAMissingConnection() throws Exception {
        DFSLogConnectionServer cs = DFSLogConnectionServerTest.connect();
        try {
            Statement st = cs.getConnection().createStatement();
            for (boolean viaServer : new boolean[] {false, true}) {
                st.execute("CREATE TABLE wide AS SELECT 7 AS a");
                Report rep = report(cs, viaServer, "SELECT * FROM wide");
                generate(rep);
                // the same report, run again once its result has a second column
                st.execute("ALTER TABLE wide ADD b VARCHAR(9) DEFAULT 'abc'");
                String text = generate(rep);
                assertTrue(text.endsWith("[ 1]\t7\tabc\nEnd of Report"), text);
                // The widths are the widest text per column: 4 for the label [ 1], 1 for 7 and 3
                // for abc, so the array grew from two slots to three between runs.
                assertArrayEquals(new int[] {4, 1, 3}, rep.getColumnWidths());
                st.execute("DROP TABLE wide");
            }
        } finally {
            cs.disconnectFromServer();
        }

        // The server's connection is null after the disconnect, so the SQLReport is built on null
        // and both variants print the missing-connection error.
        for (boolean viaServer : new boolean[] {false, true}) {
            String text = run(cs, viaServer, "SELECT 1");
            assertTrue(text.endsWith("Error executing SQL: java.sql.SQLException: No connection to the database server\n"
                                     + "End of Report"), text);
        }
    }
}
