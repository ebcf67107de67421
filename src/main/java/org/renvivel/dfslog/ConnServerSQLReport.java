/*
 * Writes the result of one SQL statement as a plain text report to a PrintWriter: a header with
 * the generation time and the statement, then each row of each result set, then a footer.
 * generateReport borrows a Statement from the ConnectionServer, blocking until one is granted, and
 * cleanup always returns it afterwards. While printing, it records the widest text per column in
 * columnWidths for callers of getColumnWidths. setPrintWriter must be called before
 * generateReport, which otherwise writes nothing and returns false.
 */
package org.renvivel.dfslog;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ConnServerSQLReport extends Report {
    private String header;
    private PrintWriter pw = null;
    private String footer;
    private String sqlStatement;
    private Statement stmt = null;

    private ConnectionServer connSrvr = null;

    private int columnWidths[] = null;

   public ConnServerSQLReport(ConnectionServer cs, String s) {
     sqlStatement = s;
     connSrvr = cs;

     SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
             
     header = new String("\nReport Title: DFSLog Messages\n\nDate Generated: " +
                        formatter.format(new Date()) +
                        "\n");

     footer = new String("End of Report");
    }

    /**
     * Returns the borrowed statement to the server and clears stmt even if closing fails, so a
     * second call does nothing.
     */
    public void cleanup() {
      System.out.println("finished printing...");

        try {
          if (stmt != null) {
            connSrvr.releaseStatement(stmt);
          }
        } catch (SQLException e) {
          System.out.println("Error closing Statement: " + e.toString());
        } finally {
          stmt = null;
        }
    }

    public int [] getColumnWidths() {
	return columnWidths;
    }

    public void setHeader(String s) {
	header = s;
    }
 
    public void setFooter(String s) {
	footer = s;
    }

    public String getReportHeader() {
	return header;
    }

    public String getReportFooter() {
	return footer;
    }

    /**
     * Keeps the maximum length seen for column c; a null field or an array not yet allocated is
     * ignored.
     */
    private void storeWidth(String s, int c) {
	if (s != null && columnWidths != null) {
	    if (columnWidths[c] < s.length()) {
		columnWidths[c] = s.length();
	    }
	}
    }

    public void setPrintWriter(PrintWriter p) {
	pw = p;
    }

    public boolean generateReport() {
      if (pw == null) return false;
      // Stays true once writing starts: SQL errors are written into the report instead of changing
      // the result.
      boolean rc = true;

      pw.print(header);
      pw.println("Data Source: " + sqlStatement + "\n");

      try {
        // Blocks until the server grants a statement. cleanup in the finally block hands it back
        // so other waiting callers can proceed. Without a connection there is none, which is
        // reported like any other SQL error.
        stmt = connSrvr.requestStatement();
        if (stmt == null) throw new SQLException("No connection to the database server");

        boolean results = stmt.execute(sqlStatement);

        if ( results ) {
            do {
              ResultSet rs = stmt.getResultSet();
              ResultSetMetaData rsmd = rs.getMetaData();
              int numColumns = rsmd.getColumnCount();

              if (columnWidths == null || columnWidths.length < numColumns + 1) {
                // Slot 0 holds the width of the row label and slots 1..numColumns the widest field
                // of each column. The array grows to the widest result set, keeping stored widths.
                columnWidths = (columnWidths == null) ? new int[numColumns + 1]
                                                      : Arrays.copyOf(columnWidths, numColumns + 1);
              }
      
              // Row numbers restart at 1 for each result set.
              int rowNum = 1;
              while (rs.next()) {
                // Example: the third row with fields "a" and "bc" prints "[ 3]\ta\tbc", raising
                // slot 0 to at least 4, slot 1 to at least 1 and slot 2 to at least 2. A null
                // field prints as "null" but adds no width.
                StringBuffer column = new StringBuffer("[ " + rowNum + "]");
		storeWidth(column.toString(), 0);
                for (int i = 1 ; i <= numColumns; i++) {
                  String field = rs.getString(i);
                  column.append("\t" + field);
		  storeWidth(field, i);
                }
                pw.println(column.toString());
	        // An interruption stops after the current row, and the check after the loop then skips
	        // any further result sets.
	        if (isInterrupted()) break;
		Thread.yield();
                rowNum++;
              }

              if (isInterrupted()) break;

              results = stmt.getMoreResults();
            } while ( results );
        } else {
            // A statement that returns an update count rather than rows reaches here.
            pw.println("No data for this query");
        }

      } catch (SQLException e) {
        pw.println("Error executing SQL: " + e.toString());
      } finally {
        cleanup();
      }

      pw.print(footer);

      return rc;
    }
}
