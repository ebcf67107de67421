/*
 * Produces a plain-text report of a SQL statement's results through a PrintWriter that the caller
 * must supply before generateReport. The report holds the header, the statement text, one
 * tab-separated line per row led by a row label, and the footer; SQL errors are written into the
 * text rather than returned. While it writes rows it records the longest text seen in each column,
 * which getColumnWidths exposes so ReportViewer can align printed columns.
 */
package org.renvivel.dfslog;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class SQLReport extends Report {
    private String header;
    private PrintWriter pw = null;
    private String footer;
    private Connection conn;
    private String sqlStatement;
    private Statement stmt = null;
    private int [] columnWidths = null;

    /** Creates an SQLReport which will make a SQL call.
        @param c the database connection
        @param s the SQL statement
     */

    public SQLReport(Connection c, String s) {
        conn = c;
        sqlStatement = s;

        // hh is the 12-hour clock, and the pattern has no AM/PM marker.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
        header = new String("\n" +
                            "Report Title: DFSLog Messages\n" +
                            "\n" +
                            "Date Generated: " + formatter.format(new Date()) + "\n");
        footer = new String("End of Report");
    }

    public int[] getColumnWidths() {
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

    public void cleanup() {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            System.out.println("Error closing Statement: " + e.toString());
        }
    }

    /**
     * Keeps the longest string length seen for column c, where index 0 is the row label; a null
     * string or a null array changes nothing.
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
        // Without a writer nothing is written and false is returned; once writing starts, the
        // result is true even when the SQL fails.
        if (pw == null) {
            return false;
        }
        boolean rc = true;

        pw.print(header);
        pw.println("Data Source: " + sqlStatement + "\n");
        
        try {
            // Without a connection the report gets the same error text as a failing statement.
            if (conn == null) throw new SQLException("No connection to the database server");
            stmt = conn.createStatement();
            // execute returns true only when the first result is a ResultSet; an update count or
            // no result leads to 'No data for this query'.
            boolean results = stmt.execute(sqlStatement);

            if (results == true) {
                do {
                    ResultSet rs = stmt.getResultSet();
                    
                    ResultSetMetaData rsmd = rs.getMetaData();
                    int numColumns = rsmd.getColumnCount();

                    if (columnWidths == null || columnWidths.length < numColumns + 1) {
                        // Grows to the widest result set, keeping stored widths, with one extra
                        // slot for the row label.
                        columnWidths = (columnWidths == null) ? new int[numColumns + 1]
                                                              : Arrays.copyOf(columnWidths, numColumns + 1);
                    }

                    int rowNum = 1;

                    while (rs.next()) {
                        // Row labels look like '[ 1]' or '[ 12]', so the label width grows with
                        // the row count: 4 characters for rows 1 to 9, 5 for 10 to 99.
                        StringBuffer column = new StringBuffer("[ " + rowNum + "]" );
                        storeWidth(column.toString(), 0);
                        
                        for (int i = 1; i <= numColumns; i++) {
                            String field = rs.getString(i);
                            column.append("\t" + field);
                            storeWidth(field, i);
                        }
                        
                        pw.println(column.toString());
                        
                        // Interruption is checked after each written row; the outer check then
                        // skips any further result sets, and the footer is still written.
                        if (isInterrupted()) {
                            break;
                        }

                        Thread.yield();
                        
                        rowNum++;
                    }

                    if (isInterrupted()) {
                        break;
                    }

                    // getMoreResults moves to the next result and returns false once that is an
                    // update count or there is none, which ends the loop.
                    results = stmt.getMoreResults();
                } while (results == true);
                
            } else {
                pw.println("No data for this query");
            }
        } catch (SQLException e) {
            pw.println("Error executing SQL: " + e.toString());
        } finally {
            // The statement is closed whether rows were written, the SQL failed or the run was
            // interrupted.
            cleanup();
        }

        pw.print(footer);
        return rc;
    }
}
