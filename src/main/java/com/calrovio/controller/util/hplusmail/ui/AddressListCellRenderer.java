/*
 * Draws each DisplayableAddress in a list as a panel with a checkbox carrying the primary title, a
 * gray label with the secondary title below it, and a thin gray line at the bottom. The check mark
 * and a cyan background show whether the address is chosen for the recipient field named by the
 * current context: To, Cc or Bcc. Every cell reuses the same panel, so each call rewrites the
 * texts, the check state and the background before returning it.
 */
package com.calrovio.controller.util.hplusmail.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

class AddressListCellRenderer extends DefaultListCellRenderer {
	/**
	 * This single panel is returned for every row, which works because each call to
	 * getListCellRendererComponent resets what it shows before the list paints it.
	 */
	private JPanel p = new JPanel(new BorderLayout());
	private JCheckBox checkBox;
	private JLabel lowerLabel;
	private JLabel separatorLabel;
	private AddressPanel.AddressContext context;
	private DisplayableAddress displayableAddress;

	public AddressListCellRenderer(AddressPanel.AddressContext context) {
		super();
		this.context = context;
		
		p.setOpaque(true);

		checkBox = new JCheckBox();
		checkBox.setOpaque(false);

		lowerLabel = new JLabel();
		lowerLabel.setOpaque(false);
		lowerLabel.setForeground(Color.GRAY);

		p.add(checkBox,BorderLayout.NORTH);
		p.add(lowerLabel,BorderLayout.CENTER);

		separatorLabel = new JLabel();
		separatorLabel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		// A preferred size of zero width and one pixel height makes the bordered label paint as a
		// one-pixel separator under each entry.
		separatorLabel.setPreferredSize(new Dimension(0,1));

		p.add(separatorLabel,BorderLayout.SOUTH);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		// A list entry of any other type stops rendering with a RuntimeException instead of being
		// drawn.
		if(!(value instanceof DisplayableAddress)) {
			throw new RuntimeException("Address Panel can only contain AddressDisplay objects.");
		}

		displayableAddress = (DisplayableAddress) value;

		lowerLabel.setText(displayableAddress.getSecondaryTitle());
		checkBox.setText(displayableAddress.getPrimaryTitle());

		// The context decides which one of the three selection flags sets the checkbox. It must
		// not be null here, because switching on a null enum throws NullPointerException.
		switch(context) {
		case CONTEXT_TO:
			checkBox.setSelected(displayableAddress.isSelectedInUIForTo());
			break;

		case CONTEXT_CC:
			checkBox.setSelected(displayableAddress.isSelectedInUIForCc());
			break;

		case CONTEXT_BCC:
			checkBox.setSelected(displayableAddress.isSelectedInUIForBcc());
			break;
		}


		// List selection comes before the cyan highlight, so an address chosen for To that is also
		// the selected row shows the list's selection colors.
		if(isSelected) {
			p.setBackground(list.getSelectionBackground());
			p.setForeground(list.getSelectionForeground());
		}
		else if((displayableAddress.isSelectedInUIForTo() && context == AddressPanel.AddressContext.CONTEXT_TO) ||
				(displayableAddress.isSelectedInUIForCc() && context == AddressPanel.AddressContext.CONTEXT_CC) ||
				(displayableAddress.isSelectedInUIForBcc() && context == AddressPanel.AddressContext.CONTEXT_BCC)) {
			p.setBackground(Color.CYAN);
		}
		else {
			p.setBackground(list.getBackground());
			p.setForeground(list.getForeground());
		}

		return p;
	}

	public AddressPanel.AddressContext getContext() {
		return context;
	}

	/**
	 * A new context shows on the next repaint, since nothing is cached per context.
	 */
	public void setContext(AddressPanel.AddressContext context) {
		this.context = context;
	}
}
