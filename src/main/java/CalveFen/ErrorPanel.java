/*
 * A panel that shows an error text in a bold label beside a "For Details" button. The button
 * appears only when the constructor gets non-empty details; pressing it passes those details to
 * util.showMessage. The panel starts at 405 by 305, and on the first addNotify it grows by its
 * insets so the content keeps that size inside the border.
 */
package CalveFen;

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

public class ErrorPanel extends JPanel
{
	public ErrorPanel(String error, String details)
	{
		setLayout(new BorderLayout(0,0));
		setSize(405,305);
		setVisible(false);
		topPanel.setLayout(new FlowLayout(FlowLayout.CENTER,15,5));
		add("North",topPanel);
		topPanel.add(errorField);
		errorField.setFont(new Font("Serif", Font.BOLD, 14));
		detail.setText("For Details");
		detail.setActionCommand("For Details");
		detail.setToolTipText("Click this button to know more details...");
		topPanel.add(detail);
		detail.setFont(new Font("Dialog", Font.BOLD, 11));
		SymAction lSymAction = new SymAction();
		detail.addActionListener(lSymAction);

		this.details = details;
		// Null and empty details are handled alike, so the button is usable only when there is
		// real text to show.
		if(details == null)
		{
			detail.setEnabled(false);
			detail.setVisible(false);
		}
		else if(details.equals(""))
		{
			detail.setEnabled(false);
			detail.setVisible(false);
		}

		errorField.setText(error);
		setVisible(true);
	}

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		// The size is read before super.addNotify so the growth below starts from the size set in
		// the constructor.
		super.addNotify();

		// addNotify runs again each time the panel is re-added to a parent, and this flag keeps
		// the insets from being added more than once.
		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets
		Insets insets = getInsets();
		// For example, insets of 5 on every side turn the initial 405 by 305 into 415 by 315.
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	}

	String details;

	boolean frameSizeAdjusted = false;

	JPanel topPanel = new JPanel();
	JLabel errorField = new JLabel();
	JButton detail = new JButton();

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			// Only events from the details button are handled; other sources are ignored.
			if (object == detail)
				detail_actionPerformed(event);
		}
	}

	void detail_actionPerformed(ActionEvent event)
	{
		// The button is disabled while showMessage runs and enabled again once that call returns.
		detail.setEnabled(false);
		util.showMessage(details);
		detail.setEnabled(true);
	}
}
