/*
 * Shares one JDBC connection among many callers and limits how many Statements are out at once.
 * The connection is built from the UserName, Password, Driver and DatabaseServerURL properties.
 * connectToServer loads the driver once and opens the connection. getStatement hands out a
 * statement only if one is free and otherwise returns null, while requestStatement waits on this
 * object's monitor until releaseStatement, setMaxStatements or a reconnect wakes it. isValid tells
 * registered LostConnectionListeners when the connection is found closed, giving them a chance to
 * reconnect before it checks again.
 */
package org.renvivel.dfslog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class ConnectionServer {
    // Maintains a single connection object (for multiple callers)

    private Connection conn = null;
    /**
     * Listeners are stored as both key and value, so adding the same listener twice registers it
     * once.
     */
    private Hashtable lostConnectionListeners = null;

    private String userName = null;
    private String passWord = null;
    private String driverName = null;
    private String serverAddress = null;

    private int statementsInUse = 0;
    /**
     * A value of zero or less lifts the limit entirely.
     */
    private int maxStatements = 1;

    private boolean driverLoaded = false;

    public ConnectionServer(Properties p) {
	if (p != null) {
            userName = p.getProperty("UserName");
            passWord = p.getProperty("Password");
            driverName = p.getProperty("Driver");
            serverAddress = p.getProperty("DatabaseServerURL");
	}
    }

    public synchronized boolean connectToServer() throws SQLException {
        boolean rc = true;

	// Missing properties return false without throwing, and a driver class that cannot be found
	// also returns false, while a failing getConnection throws.
	if ((userName == null) || (passWord == null) ||
            (driverName == null) || (serverAddress == null)) {
		return false;
	}

	if ((conn != null) && !conn.isClosed()) {
        // we're already connected
        return true;
        }


        // try to connect to an existing database
        try {
          if (!driverLoaded) {
            Class.forName(driverName);
            driverLoaded = true;
          }
        } catch (ClassNotFoundException e) {
          rc = false;
        }

        if (driverLoaded) {
          Properties props = new Properties();
          props.put("user", userName);
          props.put("password", passWord);

          // open the connection
          conn = DriverManager.getConnection (serverAddress, props);

          // Reset the statement counter
          statementsInUse = 0;
	  // Wakes callers blocked in requestStatement, since the counter was just reset to zero.
	  notifyAll();
        }

        return rc;
    }
    
    public synchronized boolean disconnectFromServer() throws SQLException {
      boolean rc = true;
      if (conn != null) {
	conn.close();
      }
      conn = null;
      return rc;
    }

    public boolean isValid() {
      boolean rc = true;

      if (conn == null) {
        rc = false;
      } else {
        try {
	  if (conn.isClosed()) {
            fireLostConnection();
            // A listener may have replaced conn with a fresh connection, so the check is repeated
            // on the current field.
            if (conn != null && conn.isClosed()) {
                rc = false;
            }
	  }
        } catch (SQLException e) {
          rc = false;
        }
      }

      return rc;
    }
 
    // only if we can get a valid connection
    public Connection getConnection() {

      Connection rc = null;

      if (isValid()) {
	rc = conn;
      } else {
	rc = null;
      }

      return rc;
    }

    public Statement getStatement() throws SQLException {
        return getStatement(false);
    }

    // WILL WAIT UNTIL the newly created Statement is "granted" for the caller
    public Statement requestStatement() throws SQLException {
        return getStatement(true);
    }

    private synchronized Statement getStatement(boolean waitForResource) throws SQLException {
        Statement rc = null;

        if (maxStatements > 0) {
	    if (waitForResource) {
                // Example: with maxStatements 1 and one statement out, requestStatement waits here
                // until a release; an interrupt is caught and waiting resumes.
                while (statementsInUse >= maxStatements) {
		    try {
	    	  	wait();
                    	} catch (InterruptedException e) {
                    	}

	        }
	    } else {
		if (statementsInUse >= maxStatements) {
		  return rc;
		}
	    }
	}

        // After waiting, an invalid connection yields null and leaves the counter unchanged.
        if (isValid()) {
            rc = conn.createStatement();  // may throw SQLException
        }

        // only if we allocated one, increment statement counter
        if (rc != null) {
            statementsInUse ++;
        }
                 
        return rc;
    }

    public synchronized  int getNumStatementsInUse() {
        return statementsInUse;
    }

    public synchronized void setMaxStatements(int ms) {
        maxStatements = ms;
        notifyAll();
    }

    public synchronized void releaseStatement(Statement s) throws SQLException {
        if (s == null) return;

        SQLException ex = null;
        try {
          s.close();
        } catch (SQLException e) {
          ex = e;
        } finally {
	  // decrement the counter
          if (statementsInUse > 0) {
  	      statementsInUse --;
	      notifyAll();
	  }
        }

        if (ex != null) {
          throw ex;
        }
    }

    public void addLostConnectionListener(LostConnectionListener l) {
	if (lostConnectionListeners == null) {
            lostConnectionListeners = new Hashtable();
        }
	lostConnectionListeners.put (l, l);
    }

    public void removeLostConnectionListener(LostConnectionListener l) {
	if (lostConnectionListeners != null) {
	    lostConnectionListeners.remove(l);
	}
    }

    public void fireLostConnection() {
	if (lostConnectionListeners != null) {
	    Enumeration en = lostConnectionListeners.elements();
	    while (en.hasMoreElements()) {
		LostConnectionListener l = (LostConnectionListener)en.nextElement();
		l.connectionLost();
	    }
	}
    }

}
