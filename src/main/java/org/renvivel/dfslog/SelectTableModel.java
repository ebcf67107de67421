package org.renvivel.dfslog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

/** A class that provides a TabModel in which data is cached for performance
    reasons.
*/
class SelectTableModel extends AbstractTableModel {
    private int cacheSize = 500; // the amount of records to be read
    /* the number of rows from the cache edge at which more data is read */
    private int dataReadWarning = 50;
    /* the number of rows read when the cache moves */
    private int cacheMoveSize = 250;
    /* the number of rows over estimate to give focus functionality */
    private int rowNumberOverEstimate = 150;
    /* if true the agent will update the caches as well */
    private boolean manualUpdate = false;
    private int maxNumberCols;
    private ConnectionServer dbServer = null;
    private ColumnEntry[] columns = null;
    private String databaseName = null;
    private String selectStatement = null;
    private boolean modelValid = false;
    private String lastError;

    // the cached rows
    private SlidingArray rowsStored;
    // the highest row number, seen so far
    private int knownMaxRow;

    // true once the end of the result data has been reached
    private boolean dataEndReached;

    private void printMessage(String comment, SQLException e)    {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
        System.out.println("" + formatter.format(new Date()) + " " + comment + ": " + e.toString());
        lastError = new String("SQL Exception: " + e.toString());
    }

    /** Returns the last error.
    */
    public String getLastError() {
        return lastError;
    }

    /** Creates the table model
        @param cs A ConnectionServer connection manager
        @param database the name of the database, unimportant
        @param selectStmt the statement that need to be runn for getting data
    */
    public SelectTableModel(  ConnectionServer cs,
                              String database,
                              String selectStmt) {
        // Reads the first block from row 0. A maxCols of -1 means no column limit.
        modelValid = init(cs,
                          database,
                          selectStmt,
                          0,
                          -1,
                          false,
                          cacheSize);
    }

    /** Creates the table model
        @param dbs A ConnectionServer connection manager
        @param database the name of the database, unimportant
        @param selectStmt the statement that need to be runn for getting data
        @param maxCols the max number of columns to be shown
        @param mu true if the agent need to update the caches
        @param cs the number of rows to read at once
    */
    public SelectTableModel( ConnectionServer dbs,
                             String database,
                             String selectStmt,
                             int maxCols,
                             boolean mu,
                             int cs) {
        modelValid = init(dbs,
                          database,
                          selectStmt,
                          0,
                          maxCols,
                          mu,
                          cs);
    }

    /** set the database connetion manager.
    */
    public void setConnectionServer(ConnectionServer m) {
        dbServer = m;
    }

    // constructor helper
    private boolean init(ConnectionServer dbs,
                         String database,
                         String selectStmt,
                         int ro,
                         int maxCols,
                         boolean mu,
                         int cs) {

        setConnectionServer(dbs);
        manualUpdate = mu;
        cacheSize = cs;
        maxNumberCols = maxCols;
        databaseName = database;
        rowsStored = new SlidingArray(cacheSize);
        selectStatement = selectStmt;
        knownMaxRow = 0; // no rows at the moment
        dataEndReached = false;
        // The result of this first read becomes modelValid.
        return readFromDatabase(ro, cacheSize, false);
    }

    private Statement getStatement() throws SQLException {
        Statement rc = null;
        if (dbServer != null) {
            rc = dbServer.getStatement();
        }
        return rc;
    }

    /** Reads a block of data into the cache.
        @param ro start row offset for readimg
        @param numToRead number of rows to read
        @param emptyCacheBeforeRead fresh cache at read
    */
    public boolean readFromDatabase(int ro, int numToRead, boolean emptyCacheBeforeRead) {
        // Returns false when there is no statement or no result set, or when metadata, execution
        // or release fails. The outcome of readRowSet does not affect the result.
        boolean rc = true;
      Statement stmt = null;

      try {
        stmt = getStatement();
        if (stmt == null) {
            return false;
        }

        stmt.setCursorName("reader");
        boolean results = stmt.execute(selectStatement);

        if (results == false) {
            rc = false;
        } else {
            ResultSet rs = stmt.getResultSet();
            rc = copyColumns(rs.getMetaData());
            // Valid once the columns are known, so a failed first read stays invalid until a
            // later read succeeds.
            modelValid = columns != null;
            readRowSet(ro, rs, numToRead, emptyCacheBeforeRead);

        }
      } catch (SQLException e) {
        printMessage("Error reading from database", e);
        rc = false;
      } finally {
          if (stmt != null) {
              try {
                  // The statement goes back to dbServer rather than being closed here.
                  dbServer.releaseStatement(stmt);
                  stmt = null;
              } catch (SQLException e1) {
                  printMessage("Error closing statement", e1);
                  rc = false;
                  stmt = null;
              }
          }
      }
      
      return rc;
    }

    /** reloads the model cache data.
    */
    public boolean update() {
        // Empties the cache and reloads it starting at the current window start.
        boolean rc = readFromDatabase(rowsStored.startIndex(), cacheSize, true);
        fireTableDataChanged();
        return rc;
    }

    /** returns if the connection were successful.
    */
    public boolean isValid() {
        return modelValid;
    }

   // is called from readFromDatabase
    private boolean copyColumns(ResultSetMetaData rmd) {
        boolean rc = true;
        // columns are only set up once
        if (columns != null) {
            return rc;
        }

        try {
            int cols;
            // Any value other than -1, including 0, caps the column count. For example, 12 columns
            // with maxNumberCols 5 gives 5.
            if (maxNumberCols != -1 && rmd.getColumnCount() >= maxNumberCols) {
                cols = maxNumberCols;
            } else {
                cols = rmd.getColumnCount();
            }

            columns = new ColumnEntry[cols];
            for (int i = 0; i < cols; i++) {
                columns[i] = new ColumnEntry(rmd.getColumnName(i+1),
                                             rmd.getColumnType(i+1),
                                             rmd.getColumnDisplaySize(i+1));
            }
        } catch (SQLException e) {
            printMessage("Error reading metadata", e);
            rc = false;
        }
        return rc;
    }

    public int getColumnWidth(int column) {
        if (isValid() && column < columns.length) {
            return columns[column].getWidth();
        } else {
            return 0;
        }
    }

    public String getColumnName(int column) {
        if (isValid() && column < columns.length) {
            return columns[column].getName();
        } else {
            return null;
        }
    }

    public int getColumnType(int column) {
        if (isValid() && column < columns.length) {
            return columns[column].getType();
        } else {
            return 0;
        }
    }

    public int getColumnCount() {
        if (isValid()) {
            return columns.length;
        } else {
            return 0;
        }
    }

    /** returns row count, may not be accurate.
    */
    public int getRowCount() {
        // Until the end is reached, 150 rows beyond those known are reported. This lets the table
        // scroll past the loaded rows, and drawing them triggers further reads. With 500 known,
        // the count is 650.
        int rc = 0;
        if (isValid()) {
            if (dataEndReached) {
                rc = knownMaxRow;
            } else {
                /* returns a row number to give the table navigation functioality */
                rc = knownMaxRow + rowNumberOverEstimate;
            }
        }
        return rc;
    }

    void setKnownMaxRow(int r) {
        knownMaxRow = r;
        // Every change to the known maximum refreshes the whole table.
        fireTableDataChanged();
    }
    
    /**
     * The cell is taken before any read, so a row outside the window returns null on this call.
     * Reads run on the calling thread.
     */
    public Object getValueAt(int r, int c) {
        String[] row = null;
        Object cell = null;

        row = (String[])rowsStored.get(r);
        if (row != null && c < row.length) {
            cell = row[c];
        }

        if (! manualUpdate) {

            /* the data reading methods */
            if ( r < (rowsStored.startIndex() + dataReadWarning) &&
                 rowsStored.startIndex() > 0) {

                // Within 50 rows of a window start above 0, the 250 rows before it are read. A
                // start of 500 and r = 520 reads from 250.
                int readFrom = rowsStored.startIndex() - cacheMoveSize;
                if (readFrom < 0) {
                    readFrom = 0;
                }
                readFromDatabase(readFrom, cacheMoveSize, false);

            } else if (r > rowsStored.endIndex() - dataReadWarning) {
                // Skipped only when the end is known and the window already holds the last row.
                if ( dataEndReached == false ||
                    rowsStored.endIndex() < knownMaxRow - 1) {

                    int readFrom = rowsStored.endIndex() + 1;
                    readFromDatabase(readFrom, cacheMoveSize, false);
                }
            }
        }

        return cell;
    }

    /**
     * rowOffset counts rows consumed from rs. Rows whose count exceeds start are kept, giving
     * zero-based rows start to start+numToRead−1. start 500 and numToRead 250 keeps rows 500–749.
     */
    private boolean readRowSet( int start,
                                ResultSet rs,
                                int numToRead,
                                boolean emptyCacheBeforeRead) {

        boolean moreDataToRead = true;
        int rowOffset = 0;
        boolean prepending = false;

        if (emptyCacheBeforeRead) {
            rowsStored.empty();
        }

        if (start < rowsStored.startIndex()) {
            prepending = true;
        }

        String[] [] buffer = null;
        int bufferSize = 0;
        if (prepending) {
            // Rows before the window are collected in order. They are then prepended last-first,
            // so the window keeps ascending order.
            buffer = new String[numToRead][];
        }

        while (rowOffset - start < numToRead) {
            try {
                moreDataToRead = rs.next();
                rowOffset++;
            } catch (SQLException e) {
                // A failed fetch is not the end of the data: the rows read so far are kept and
                // the next read tries again.
                printMessage("Error reading row", e);
                break;
            }

            if (moreDataToRead == false) {
                break;
            }

            if (rowOffset > start) {
                String [] thisRow = new String[getColumnCount()];
                for (int i = 0; i < getColumnCount(); i++) {
                    if (moreDataToRead == true) {
                        try {
                            thisRow[i]= rs.getString(i + 1);
                        } catch (SQLException e) {
                            // A cell that cannot be read becomes "".
                            thisRow[i]= "";
                        }
                    } else {
                        thisRow[i] = "";
                    }
                }

                if (prepending) {
                    buffer[rowOffset - start - 1] = thisRow;
                    bufferSize++;
                } else {
                    rowsStored.append(thisRow);
                }
            }

            // Stops at the row just before the window start. start 250 with a window start of 500
            // buffers rows 250–499.
            if (prepending == true && rowOffset >= rowsStored.startIndex()) {
                break;
            }
        }

        if (prepending) {
            while (bufferSize > 0) {
                bufferSize--;
                rowsStored.prepend(buffer[bufferSize]);
            }
        }

        if (moreDataToRead) {
            // While rows remain, the known maximum only grows, and a prepend leaves dataEndReached
            // unchanged.
            if (rowOffset-1 > knownMaxRow) {
                if (! prepending) {
                    dataEndReached = false;
                }
                setKnownMaxRow(rowOffset-1);
            }
        } else {
            // The failed next() was also counted, so rowOffset−1 is then the total row count.
            dataEndReached = true;
            setKnownMaxRow(rowOffset-1);
        }
        
        return moreDataToRead; 
    }

        // all cells are uneditable
    public boolean isCellEditable(int row, int col) {
        return false;
    }

        // no editing of cells
    public void setValueAt(Object value, int row, int col) {
    }

    private class ColumnEntry { 
            int type;
            int width;
            String name;
            
            ColumnEntry (String n, int t, int w) {
                name = n;
                type = t;
                width = w;
            }
            
            public int getType() {
                return type;
            }
            
            public int getWidth() {
                return width;
            }
            
            public String getName() {
                return name;
            }
        }
}
