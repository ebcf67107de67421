package org.renvivel.dfslog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.tree.DefaultMutableTreeNode;

/** Graph description format is as follows:
    <PRE>
	 graph = treeNode *
	 
	 treeNode = depth "\"" displayName "\"" ["\"" commandName "\""]
	 
	 <PRE>The displayName is the name which will be displayed for that command. The commandName (which is optional) is a command with which
	 this command can be invoked in the Java environment. The tree depth level is specified by the number of '*' preceeding the display
	 name, starting at the first character of the line. The minimum number of '*' required is 1. To create a sublevel, the main level's
	 node depth must be specified (e.g. to create a sub-level within a level 2 node, the sub-level must have a depth of 3 etc.)
	 Lines starting with '#' and empty lines are ignored.
	 </PRE>
	 An example for a graph file may be:
	 <PRE>
	 
*"root1"
**"level1c" "show $midas"
***"level2c"
****"level3FirstNode1"  "prompt $"
****"level3SecondNode" "lastlog #-3 .. #-1"
***"level2d" "dirfile"
****"level3node1" "select comp1"
*"root2" "pwe"
**"level3e"
	 
	 </PRE>
*/

public class TreeGraphReader {
//------------
 
  public static boolean readTreeGraph( final DefaultMutableTreeNode root, final String fPath ) {

      BufferedReader in  = null;
      boolean rc=true;
      if (root==null)
	     return false;  
      in = openFile( fPath );
      if (in == null)
        return false;
      // interpret the file
      DefaultMutableTreeNode currentNode = root;
      int lineNum = 0;
      try {
		 String s;
         while ((s = in.readLine()) != null)
         {
            lineNum++;
		    // An empty line makes charAt(0) throw, so the catch below skips empty lines.
		    try
		    {
		      // lines staring with a '#' are considered as comments and are discarded
		      if (s.charAt(0) == '#')
		      {
		      	continue;
		      }
		    } catch (StringIndexOutOfBoundsException e) 
		    {
		       continue;
          }        
          int newDepth;
          // Depth must be 1..level of the last node+1. The root is level 0, so the first node
          // needs exactly one '*'. After a level-2 node, a line with four '*' is rejected.
          if ((newDepth = calculateDepth( s )) <= 0 || newDepth > currentNode.getLevel() + 1)
          {
	         System.out.println( "Tree Graph error in line: " + lineNum );
          	System.out.println( "Invalid tree depth: " + newDepth );
          	continue;								
          } else
          {
	         // recognized a single graph element.
	         // search the opening quote
	         int nameStart = s.indexOf( "\"", 0 );
	         if (nameStart < 0) 
	         {
		          System.out.println( "Tree Graph error in line: " + lineNum );
		          System.out.println( "Failed to find start of name field." );
		          continue;							
	         }

          	 // search the closing quote of the name position
          	 int nameEnd = s.indexOf( "\"", nameStart + 1);
          	 if (nameEnd < 0) 
          	 {
		          System.out.println( "Tree Graph error in line: " + lineNum );
		          System.out.println( "Failed to find end of name field." );
		          continue;		
          	 }
		    // search for command		 
          	 int commandStart = s.indexOf( "\"", nameEnd+1 );
          	 int commandEnd = s.indexOf( "\"", commandStart+1 );
          	 ViewInfo vi=null;
          	 try
          	 {
		        if (commandStart>=0 && commandEnd>=0)
		        {
		        	vi=new ViewInfo(s.substring(nameStart + 1, nameEnd), s.substring(commandStart + 1, commandEnd));
		        } else
		        {
                 // Without a command the command name is "", not null.
                 vi=new ViewInfo(s.substring(nameStart + 1, nameEnd), "");
					}	
		     } catch ( StringIndexOutOfBoundsException e ) 
              { 
		          vi=null;
		     }
             if (vi==null )
		     {
                   System.out.println( "Tree Graph error in line: " + lineNum ); 
		           System.out.println( "Failed to collect name/command info" );	
		           continue;			
		     } 
	         // the depth is verified and name and command are extracted properly.
	         // Walk up from the last inserted node until we reach the node one level
	         // above newDepth, which becomes the parent of the new node.

		     for (; currentNode.getLevel() > newDepth - 1; currentNode = (DefaultMutableTreeNode) currentNode.getParent() )
             ;
          
             DefaultMutableTreeNode n=new DefaultMutableTreeNode( vi );
		     currentNode.add( n );
             n.setParent( currentNode );
	         // The new node becomes the reference for the next line's depth check.
	         currentNode=n;
	      }
	    }      
         in.close();
       
      } catch ( IOException ex ) {
         System.out.println( "Error reading file " + fPath + " : " + ex );

      }
      // Line errors and read errors are only printed, so a readable file always yields true.
      return rc;		
 }
 //------------
 /** Calculates the depth of the node
 *   @param s the line read from file
 *   @return the calculated level
 */
 private static int calculateDepth( String s )
 {
    // Counts the leading '*'. For "**\"x\"" this gives 2, and a line without '*' gives 0, which
    // the caller rejects.
    int i=0;
    while ( i < s.length() )
    {
	   try {
	     if (s.charAt(i)=='*')
	     	i++;
	     else
	        return i;
	  	} catch ( StringIndexOutOfBoundsException e )
	  	{ 
	       return i;
	    }
 
    }
    return i;
 }
//------------------------
 /**
  *  Opens the file for reading
  * @param fName filename to open
  * @return a BufferedReader ready to read from fName
  */
 private static BufferedReader openFile( String fName )
 {
  
  FileInputStream fi=null;
  InputStreamReader ir=null;
  BufferedReader rc=null;
    
  try
  {
	  fi=new FileInputStream( fName );
  } catch (FileNotFoundException ex) 
    {
		return rc;
	}
    
  // Uses the platform default charset.
  ir=new InputStreamReader( fi );
  rc=new BufferedReader( ir );
  return rc;
 }
 

 
}
