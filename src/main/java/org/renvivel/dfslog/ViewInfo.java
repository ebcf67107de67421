package org.renvivel.dfslog;

/** Class to store the information about a graphics node
*/

class ViewInfo
{
	 String viewDisplayName=null;
	 /**
	  * Holds the command text. It is null with the one-argument constructor and "" for graph lines
	  * without a command.
	  */
	 String viewCommandName=null;
	 //--------------------------------
	 ViewInfo( String displayName )
	 {
		  viewDisplayName=displayName;
	 }
	 //--------------------------------
	 ViewInfo( String displayName, String commandName)
	 {
		  viewDisplayName=displayName;
		  viewCommandName=commandName;
	 }
	 //--------------------------------
	 /**
		* @return The String which contains the name to display for this graphics
		*/
	 public String toString()
	 {
		  // A tree node shows its user object through this string.
		  return viewDisplayName;
	 }
	 String getCommandName()
	 {
		  return viewCommandName;
	 }
	 //--------------------------------
}
