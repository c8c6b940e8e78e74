package RobotClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel that displays an error message, with an optional 'For Details'
 * button that shows further information.
 */
public class ErrorPanel extends JPanel
{
	/**
	 * Constructor
	 *
	 * @param 	error Error string
	 * @param 	details Message to display when the 'For Details' button is pressed
	 */
	public ErrorPanel(String error,String details)
	{
		setLayout( new BorderLayout( 0, 0 ) );
		setSize( 405, 305 );
		setVisible( false );
		JPanel1.setLayout( new FlowLayout( FlowLayout.CENTER, 15, 5 ) );
		add( "North", JPanel1 );
		JPanel1.add( errorField );
		errorField.setFont( new Font( "Serif", Font.BOLD, 14 ) );
		detail.setText( "For Details" );
		detail.setActionCommand( "For Details" );
		detail.setToolTipText( "Click this button to know more details..." );
		JPanel1.add( detail );
		detail.setFont( new Font( "Dialog", Font.BOLD, 11 ) );

		SymAction lSymAction = new SymAction();
		detail.addActionListener( lSymAction );
		
		
		this.details = details; 
		
		
		// The button is hidden when details is null or empty, since there is nothing to show.
		if( details == null )
		{
			detail.setEnabled( false );
			detail.setVisible( false );
		}
		else if(  details.equals( "" ) )
		{
			detail.setEnabled( false );
			detail.setVisible( false );
		}
	

		errorField.setText( error );		
		setVisible(true);
	}

	public void addNotify()
	{
		// Record the size of the panel prior to calling parents addNotify.
		Dimension size = getSize();

		// The size is read before super.addNotify so the inset growth starts from the
		// constructor's 405x305.
		super.addNotify();

		if ( frameSizeAdjusted )
			return;
		// The flag makes the growth happen only once, even if the panel is added again. Example:
		// insets of 5 on each side turn 405x305 into 415x315.
		frameSizeAdjusted = true;

		// Adjust size according to the insets
		Insets insets = getInsets();
		setSize( insets.left + insets.right + size.width, insets.top + insets.bottom + size.height );
	}

	boolean frameSizeAdjusted = false;
	JPanel JPanel1 = new JPanel();
	JLabel errorField = new JLabel();
	JButton detail = new JButton();
	String details;
	

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			// Only the detail button is handled.
			if ( object == detail )
			{
				detail_actionPerformed(event);
			}
		}
	}
	
	void detail_actionPerformed(ActionEvent event)
	{
		// The button stays disabled while the message is being shown.
		detail.setEnabled( false );
		util.showMessage( details );
		detail.setEnabled( true );
	}
}
