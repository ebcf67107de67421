/*
 * Exercises the connection server on an in-memory H2 database: failed connects, the statement cap
 * with a waiting request, and lost-connection listeners.
 */
package org.renvivel.dfslog;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ConnectionServerTest {

    /**
     * Builds the four settings the server reads; only the driver class differs between tests.
     */
    static Properties settings(String driver) {
        Properties p = new Properties();
        p.setProperty("UserName", "sa");
        p.setProperty("Password", "");
        p.setProperty("Driver", driver);
        p.setProperty("DatabaseServerURL", "jdbc:h2:mem:connserver");
        return p;
    }

    @Test
    void missingKeyOrUnknownDriverGivesFalse() throws Exception {
        Properties p = settings("org.h2.Driver");
        p.remove("Password");
        // A missing key or a driver class that cannot be loaded makes connectToServer return false
        // rather than throw, and it leaves no connection.
        assertFalse(new ConnectionServer(p).connectToServer());
        ConnectionServer cs = new ConnectionServer(settings("no.such.Driver"));
        assertFalse(cs.connectToServer());
        assertNull(cs.getConnection());
    }

    @Test
    void capGivesNullAndRequestWaitsForARelease() throws Exception {
        ConnectionServer cs = new ConnectionServer(settings("org.h2.Driver"));
        assertTrue(cs.connectToServer());
        try {
            cs.setMaxStatements(1);
            Statement first = cs.getStatement();
            assertNotNull(first);
            // With the cap at one, a second getStatement returns null instead of waiting.
            assertNull(cs.getStatement());

            AtomicReference<Statement> granted = new AtomicReference<>();
            Thread waiter = new Thread(() -> {
                try {
                    granted.set(cs.requestStatement());
                } catch (Exception e) {
                    fail(e);
                }
            });
            waiter.start();
            // requestStatement blocks, so after 300 ms the waiter must still be alive with nothing
            // granted.
            waiter.join(300);
            assertTrue(waiter.isAlive());
            assertNull(granted.get());

            cs.releaseStatement(first);
            waiter.join(5000);
            assertNotNull(granted.get());
            // The release wakes the waiter, which takes the freed slot, so one statement is in use
            // again.
            assertEquals(1, cs.getNumStatementsInUse());
        } finally {
            cs.disconnectFromServer();
        }
        assertNull(cs.getConnection());
    }

    @Test
    void closedConnectionTellsListenersWhichMayReconnect() throws Exception {
        ConnectionServer cs = new ConnectionServer(settings("org.h2.Driver"));
        assertTrue(cs.connectToServer());
        AtomicInteger heard = new AtomicInteger();
        cs.addLostConnectionListener(() -> heard.incrementAndGet());
        cs.getConnection().close();
        // Closing the JDBC connection directly makes isValid false and tells the listener once.
        assertFalse(cs.isValid());
        assertEquals(1, heard.get());

        cs.addLostConnectionListener(() -> {
            try {
                cs.connectToServer();
            } catch (Exception e) {
                fail(e);
            }
        });
        // The connection is still closed, so both listeners are told again (hence 2), and the
        // reconnecting one restores it before the recheck.
        assertTrue(cs.isValid());
        assertEquals(2, heard.get());
        cs.disconnectFromServer();
    }
}
