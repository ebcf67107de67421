/*
 * Adds log-message access on top of the shared connection. getMostRecentMessage runs the query
 * from the AlarmLineMessageSelect property and caches the first row's text along with its msg_id,
 * wsid, compid and labelid values, which the accessors at the end return. addMessage inserts one
 * row into recent_message with the current time, quoted text values and a numeric priority from
 * priorityFromString. Both borrow statements with the non-blocking getStatement and hand them back
 * with releaseStatement, so when no statement is free the read gives null and the insert gives
 * false.
 */
package org.renvivel.dfslog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class DFSLogConnectionServer extends ConnectionServer {

    private String mostRecentMessage = null;
    private String mostRecentMessageWorkstation = null;
    private long mostRecentMessageId = 0;
    private String mostRecentMessageComponent = null;
    private String mostRecentMessageLabel = null;

    /**
     * Index order gives the numeric priority, 0 for "Emergency" to 7 for "Debug"; the first four
     * names and "Warning" are the texts ColoredTableCellRenderer colours as errors and warnings.
     */
    static final String priorities[] = {
      "Emergency",
      "Alert",
      "Critical",
      "Error",
      "Warning",
      "Notice",
      "Info",
      "Debug"
    };

    private String recentMessageSelect = null;
    
    /**
     * Only SQLExceptions whose text contains this code together with "Read time out" are retried.
     */
    private static final String lowLevelError = "JZ006";
    private static final int errorThreshold = 3;

    public DFSLogConnectionServer(Properties p) {
	super(p);
	if (p != null) {
	    recentMessageSelect = p.getProperty("AlarmLineMessageSelect");
	}
    }
   
    // will throw exception if an error occurs
    // will return null if none found
    public String getMostRecentMessage(boolean readFromDb) throws SQLException {
	String rc = null;
	boolean endure = true;
	int counter = 0;

	// false returns the text cached by the last read without touching the database.
	if (readFromDb == false) {
	   rc = mostRecentMessage;	
	} else {
	    if (recentMessageSelect != null) {
		Statement stmt = null;
		SQLException ex = null;

		while (endure) {
		    ex = null;
		    try {
			stmt = getStatement();
			if (stmt != null) {
			    boolean results = stmt.execute(recentMessageSelect);

			    if (results) {
				ResultSet rs = stmt.getResultSet();
				ResultSetMetaData rsmd = rs.getMetaData();
				int numColumns = rsmd.getColumnCount();
				
				// Only the first row is used. Example: columns msg_id, wsid and logmsg holding 17,
				// "ws1" and "disk full" give " ws1 disk full" and set the cached id to 17; a null
				// value appears as " null".
				if (rs.next()) {
				    StringBuffer rcb = new StringBuffer("");
				    for (int i = 1 ; i <= numColumns; i++) {
					String cn = rsmd.getColumnName(i);
					String cv = rs.getString(i);
					if (cn.equals("msg_id")) {
					    mostRecentMessageId = rs.getLong(i);
					}
					else if (cn.equals("wsid")) {
					    mostRecentMessageWorkstation = cv;   
					} else if (cn.equals("compid")) {
					    mostRecentMessageComponent = cv;
					}
					else if (cn.equals("labelid")) {
					    mostRecentMessageLabel = cv;   
					}
					
					// DON'T PRINT MESG ID
					
					if (!cn.equals("msg_id")) {
					    rcb.append(" " + cv);
					}
				    }
				    
				    rc = rcb.toString();
				}
			    } 
			}  
		    }  catch (SQLException e) {
			ex = e;
			System.err.println("DFSLOG STACK TRACE ***********");
			e.printStackTrace();
		    }
		    
		    finally {
			if (stmt != null) {
			    releaseStatement(stmt);
			    stmt = null;
			}
		    }
		    
		    if (ex != null) {
			// Tracing counter: the first three matching failures each wait one second and retry,
			// and the fourth throws, so at most four attempts are made. Any other SQLException is
			// thrown at once.
			if (ex.toString().indexOf(lowLevelError)!=-1
			    && ex.toString().indexOf("Read time out")!=-1) {
			    System.err.println(ex.toString()+" "+counter);
			    counter++;
			    try {
				Thread.sleep(1000);
			    } catch (InterruptedException ie) {}
			    if (counter > errorThreshold) throw ex;
			} else {
			    System.err.println("-not the error we are looking for: "+ex.toString());   
			    throw ex;
			}
		    } else {
			endure=false;   
		    }
		} 
		// Also stores null when no statement was free or the query returned no rows, while the
		// cached id and names keep their earlier values.
		mostRecentMessage = rc;
	    }
	}
	
	return rc;
    }

    public boolean addMessage(String ws, String comp, String label, String pty, String msg, boolean markForArchiving) throws SQLException {
	boolean rc = true;

	// The literal ".0" fills the fractional seconds, so times are stored to whole seconds.
	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.0");       
	String nowTime = formatter.format(new Date());             
	
	StringBuffer insertString = new StringBuffer("INSERT INTO dfslog..recent_message ( logdt, wsid, compid, labelid, priorid, priorstr, logmsg, archive_status) VALUES ('" + nowTime + "', ");
	
	insertString.append(toStringWithEscapes(ws));
	insertString.append(", ");
	insertString.append(toStringWithEscapes(comp));
	insertString.append(", ");
	insertString.append(toStringWithEscapes(label));
	insertString.append(", ");
	insertString.append("" + priorityFromString(pty));
	insertString.append(", ");
	insertString.append(toStringWithEscapes(pty));
	insertString.append(", ");
	insertString.append(toStringWithEscapes(msg));
	
	insertString.append(", ");
	// archive_status is 2 for rows to be archived and 1 otherwise.
	if (markForArchiving) {
	    insertString.append("2");
	} else {
	    insertString.append("1");
	}	
	
	insertString.append(")");
	
	Statement st = null;
	SQLException ex = null;
	
	try {
	    st = getStatement();
	    if (st != null) {
		st.executeUpdate(insertString.toString());
	    } else {
		rc = false;   
	    }
        } catch (SQLException e) {
	    ex = e;
	} finally {
	    if (st != null) {
		releaseStatement(st);
		st = null;
	    }    
	}
	
	if (ex != null) {
	    throw ex;
	}
	
	return rc;
    }
    
    
    /**
     * Doubles each single quote and wraps the result in quotes, so O'Neil becomes 'O''Neil'. After
     * an insert, i is bumped twice so the added quote and the original are both skipped. The loop
     * ends when charAt runs past the end.
     */
    private String toStringWithEscapes(String s) {
	StringBuffer sb = new StringBuffer(s);
	
	for (int i=0; ;) {
	    try {
		char c = sb.charAt(i);
		if (c == '\'') {
		    sb.insert(i, '\'');
		    i++;
		}
	    } catch (StringIndexOutOfBoundsException e) {
		break;
	    }
	    
	    i++;
	}
        
        return "'" + sb.toString() + "'";
    }
    
    /**
     * Returns the index of p in priorities, matched case-sensitively; a name not in the list
     * yields 8, which is priorities.length.
     */
    public static int priorityFromString(String p)
    {
	int rc=0;
	for (; rc < priorities.length; rc++) {
	    if ( p.equals (priorities[rc]) ) break;
	}
	return rc;
    }
  
    public String getRecentMessageWorkstation() {
	return mostRecentMessageWorkstation;
    }

    public long getRecentMessageId() {
        return mostRecentMessageId;
    }

   public String getRecentMessageComponent() {
        return mostRecentMessageComponent;
    }

   public String getRecentMessageLabel() {
        return mostRecentMessageLabel;
    }

}
