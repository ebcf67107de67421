package org.renvivel.dfslog;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.TableModel;

/** This class provides a way to print the Log table using Java's printing
    mechanism. It takes a TableModel at creation time and prints the content
	 of this table<p>
    
    eso-midas<p>
*/

public class TableModelReport extends Report
{
	private String			header;
	private String			footer;
	private TableModel   model;
	private PrintWriter	pw=null;
	private int[]			columnWidths=null;
	private int				startRow;
	private int				nRows;
	
	//----------------------
	/*Create a new instance of this report

	 * @param m TableModel to be printed
	 * @param sr start row in the table from which to print
	 * @param nr number of rows to print from sr
	 */
	public TableModelReport( TableModel m, int sr, int nr )
	{
	  	model=m;
	  	startRow=sr;
		nRows=nr;
		// hh is the 12-hour clock and has no AM/PM marker.
		SimpleDateFormat formatter = new SimpleDateFormat ("dd MMM yyyy hh:mm:ss");  
		header=new String( "\nReport Title: DFSLog Messages\n\nDate Generated: "+formatter.format(new Date())+ "\n" );
	   footer=new String( "End of Report" );
	}
	//---------------------
	public int[] getColumnWidths(){ return columnWidths; }
	//--------------------
	public void setHeader( String s )
	{
	    header=s;    
	}
	//--------------------
	public void setFooter( String s )
	{
	    footer=s;   
	}
	//--------------------
	public String getReportHeader(){ return header; }
	//--------------------
	public String getReportFooter(){ return footer; }
	
	//--------------------
	public void setPrintWriter( PrintWriter p )
	{
	   pw=p;
	}
	
	
	//--------------------
	public boolean generateReport()
	{  
		if (pw==null)
		  return false;
		// Returns false only when no writer was set. Otherwise the result is always true.
		boolean rc=true;
	   /*-------------- generate headliner
		*/

		pw.print(header);
		int r=startRow;
      int cols=model.getColumnCount();
      // Slot 0 holds the row label column, and slots 1..cols hold the model columns.
      columnWidths=new int[ cols+1 ];  
		for (int i=0;i<cols+1; i++)
		{
		   columnWidths[i]=0;
		}
		pw.print("Data Source: DFSLog Report of user selected rows\n\n");
      /*--------------- print the rest of the table ------------------------*/    
      for (; r<startRow+nRows; r++)
      {
		  // The row label looks like "[ 5]" for row 5.
		  StringBuffer column=new StringBuffer( "[ "+r+"]" );
		  storeWidth( column.toString(), 0 );
        for (int c=0; c<cols; c++)
        {
				// A null cell is written as the text "null" and not counted in the width.
				Object value=model.getValueAt( r, c );
				String field=(value==null) ? null : value.toString();
			    storeWidth( field, c+1 );
              column.append( "\t"+field );
        }
		  // Gives other threads a turn between rows while a long report runs.
		  Thread.yield();
        pw.println(column.toString());
		  
      }
	  /*---------------- generate footer
	   */
	  pw.println(footer);
	  return rc;
	}
	
	
	//--------------------
	public void cleanup()
	{
	 
	}

	//-------------------
	private void storeWidth( String s, int c )
	{
	   // Widths are only measured here. They are readable through getColumnWidths() after a report
	   // has run, and before that they are null.
	   if ( s !=null && columnWidths !=null && columnWidths[c] < s.length() )
             columnWidths[c]=s.length();
	}
	

	//------------------
	
 //------------------
}
