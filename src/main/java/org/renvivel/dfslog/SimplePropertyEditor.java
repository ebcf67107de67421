/*
 * Shows each own entry of a Properties object as a right-aligned key label beside an editable
 * value field, in a two-column grid with ok and cancel buttons below. Ok writes every field back
 * into the same Properties instance, which getProperties returns, and sets the flag read by
 * okSelected. Cancel only closes the dialog, so the Properties and the flag are left unchanged.
 */
package org.renvivel.dfslog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/** Simple way to edit a Properity.The current key/value pairs are presented
    in a grid lay for editing.
    No editing for the keys is supported<p>
    eso-midas
*/
public class SimplePropertyEditor extends JDialog implements ActionListener
{

    private JButton cancelButton=null;
    private JButton okButton=null;
    private JTextField [] fields=null;
    private String [] keys=null;
    private Properties props;
    private int nKeys=0;
    private boolean okSel=false;


    //-----------------------
    public SimplePropertyEditor( Frame frm, String title, boolean modal, Properties p )
    {
        super( frm, title, modal );

        props=p;
        setupDialog();
    }

    //-----------------------
    public Properties getProperties(){   return props;  }

    //-----------------------
    public boolean okSelected()
    {
        return okSel;
    }

    //-----------------------
    private void setupDialog()
    {
       // The key count fixes both the grid's row count and the length of the parallel keys and
       // fields arrays, which share one index per entry.
       nKeys=props.size();
	    GridLayout g=new GridLayout( nKeys, 2 );		// display in two columns
	    g.setHgap( 5 );
	    g.setVgap( 5 );
	    JPanel p=new JPanel( g );
		boolean putLabel=true;
		fields=new JTextField[ nKeys ];
		keys=new String[ nKeys ];
		JTextField f;
		// The own entries, as counted by size(). Default properties get no row and stay untouched.
		Enumeration en=props.keys();
		// Each entry takes two passes, a label on the even pass and a field on the odd one, and
		// i/2 maps both to the same slot, so i=4 and i=5 both handle entry 2.
		for (int i=0; i<nKeys*2; i++)
	   	{
			if (putLabel)
			{
				try
				{
 				  keys[ i/2 ]=(String) en.nextElement();
				} catch (NoSuchElementException e)
				{
				   // If the enumeration ends early, the slot is left with a null key, which
				   // actionPerformed skips when writing back.
				   keys[ i/2 ]=null;
					break;
				}
				p.add( new JLabel( keys[ i/2 ], SwingConstants.RIGHT ) );
				putLabel=false;
			} else
			{
			  if (keys[ i/2 ]!=null)	
			  {
	            f=new JTextField( props.getProperty( keys[ i/2 ] ) ); 
	            fields[ i/2 ]=f;
	         	p.add( f );
				  putLabel=true;
            } else
            {
               fields[ i/2 ]=null;
	            putLabel=true;
            }			
			}
		} 
	    getContentPane().add( p, BorderLayout.CENTER );
	    JPanel p1=new JPanel( new FlowLayout() );
	    okButton=new JButton( "ok" );
	    okButton.addActionListener( this );
	    p1.add( okButton );
	    cancelButton=new JButton( "cancel" );
	    cancelButton.addActionListener( this );
	    p1.add( cancelButton );
	    getContentPane().add( p1, BorderLayout.SOUTH );
    }



    //-----------------------
    public void actionPerformed( ActionEvent a )
    {
       if( a.getSource() ==cancelButton )
       {
            setVisible( false ); dispose();
       } else
		    if( a.getSource() ==okButton )
            {
 	           // The flag is set before the dialog is hidden, so a caller returning from a modal
 	           // show already sees it.
 	           okSel=true;
               // Clearing first and then putting each shown key replaces every own entry with the
               // current text of its field.
               props.clear();
               for ( int i=0; i<nKeys; i++ )
               {
                  if (keys[ i ]!=null)										
                  {
                     try {
                          props.put( keys[ i ], fields[ i ].getText() );
                     }  catch(NullPointerException e) 
		 					  {
		              System.out.println("Attempt to enter null property key");
                     }
                  }
               }
               setVisible( false ); dispose();
            }
    }
   //--------------------------
}
