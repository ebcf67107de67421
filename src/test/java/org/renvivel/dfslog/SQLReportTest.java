package org.renvivel.dfslog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class SQLReportTest {

    /** Runs sql in an SQLReport on the server's connection, or in a ConnServerSQLReport. */
    private static String run(DFSLogConnectionServer cs, boolean viaServer, String sql) {
        Report rep = viaServer ? new ConnServerSQLReport(cs, sql) : new SQLReport(cs.getConnection(), sql);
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
                assertTrue(text.endsWith("Data Source: " + select + "\n\n[ 1]\tws1\tdisk full\n"
                                         + "[ 2]\tws2\tdisk ok\nEnd of Report"), text);

                text = run(cs, viaServer, update);
                assertTrue(text.endsWith("No data for this query\nEnd of Report"), text);

                text = run(cs, viaServer, "SELECT nothing FROM nowhere");
                assertTrue(text.contains("Error executing SQL: org.h2.jdbc.JdbcSQLSyntaxErrorException"), text);
                assertEquals(0, cs.getNumStatementsInUse());
            }
        } finally {
            cs.disconnectFromServer();
        }
    }
}
