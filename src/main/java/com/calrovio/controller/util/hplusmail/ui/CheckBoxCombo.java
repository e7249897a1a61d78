/*
 * Combo box of selection filters that drives row selection in a MailTablePanel. Its entries are
 * CheckComboStore objects drawn as checkboxes by the inner renderer. A plain String caption
 * appears as the current item until an entry is picked. Picking an entry resets the checked state
 * of every entry, checks the chosen one, and calls the matching selectAll, selectRead or
 * selectStarred method with true or false.
 */
package com.calrovio.controller.util.hplusmail.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class CheckBoxCombo extends JPanel implements ActionListener {
	/**
	 * The array order sets the combo order. actionPerformed matches these exact texts, so renaming
	 * an entry needs the same change there.
	 */
	private String valueStrings[] = { "All", "None", "Read", "Unread", "Starred", "Unstarred"};
	private JComboBox combo;
	private CheckComboStore stores[];
	private String selectCaption = " Select Mails";
	private MailTablePanel mailTablePanel;
	
	public CheckBoxCombo(MailTablePanel mtp) {
		super(new FlowLayout(FlowLayout.LEFT, 5, 0));
		
		mailTablePanel = mtp;
		
		this.stores = new CheckComboStore[valueStrings.length];
		for (int j = 0; j < valueStrings.length; j++) {
			this.stores[j] = new CheckComboStore(valueStrings[j]);
		}
		
		// The model holds only the stores; the caption String is shown as the current item without
		// ever being a list entry.
		this.combo = new JComboBox(this.stores);
		
		setCaption();
		combo.setPreferredSize(new Dimension(110, 24));
		combo.setRenderer(new CheckBoxComboRenderer());
		combo.addActionListener(this);
		
		this.add(combo);
	}

	public void actionPerformed(ActionEvent e) {
		clearAll();
		
		// This local variable hides the combo field but refers to the same box as the event
		// source.
		JComboBox combo = (JComboBox) e.getSource();

		// the caption placeholder is a plain String, not a selectable entry
		if(combo.getSelectedItem() instanceof String) {
			return;
		}

		CheckComboStore store = (CheckComboStore) combo.getSelectedItem();

		CheckBoxComboRenderer ccr = (CheckBoxComboRenderer) combo.getRenderer();
		JCheckBox box = ccr.checkBox;
		// clearAll has just set every state to false, so selected is always true here: the picked
		// entry ends up checked and all the others unchecked.
		boolean selected = !store.state;
		box.setSelected( selected );
		store.state = selected;
		// The standalone preview has no mail table to act on.
		if(this.mailTablePanel == null) {
			// The standalone demo in main passes null, so picking an entry there only updates the
			// check states.
			return;
		}
		
		// For example, picking "Unread" reaches selectRead(false), and picking "None" reaches
		// selectAll(false).
		if(store.id.equals("All")) {
			this.mailTablePanel.selectAll(true);
		}
		else if(store.id.equals("None")) {
			this.mailTablePanel.selectAll(false);
		}
		else if(store.id.equals("Read")) {
			this.mailTablePanel.selectRead(true);
		}
		else if(store.id.equals("Unread")) {
			this.mailTablePanel.selectRead(false);
		}
		else if(store.id.equals("Starred")) {
			this.mailTablePanel.selectStarred(true);
		}
		else if(store.id.equals("Unstarred")) {
			this.mailTablePanel.selectStarred(false);
		}
	}
	
	public static void main(String args[]) {
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.getContentPane().add( new CheckBoxCombo(null) );
		f.setSize(300, 160);
		f.setLocation(200, 200);
		f.setVisible(true);
	}
	
	public void clearAll() {
		for(CheckComboStore ccs : stores) {
			ccs.state = false;
		}
	}
	
	public void setCaption() {
		// The combo's default model accepts an item that is not one of its entries, so the caption
		// can be shown this way.
		combo.getModel().setSelectedItem(selectCaption);
	}

	private class CheckComboStore {
		private String id;
		private boolean state;

		public CheckComboStore(String id) {
			this.id = id;
		}
	}

	private class CheckBoxComboRenderer implements ListCellRenderer {
		private JCheckBox checkBox;
		private JLabel label;

		public CheckBoxComboRenderer() {
			this.label = new JLabel();
			this.checkBox = new JCheckBox();
		}

		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// The caption is drawn as a plain label, without a checkbox.
			if(value instanceof String) {
				label.setText(value.toString());
				return label;
			}
			else {
				CheckComboStore store = (CheckComboStore) value;
				checkBox.setText(store.id);
				checkBox.setSelected(store.state);
				// The highlighted row is drawn with white text on red.
				checkBox.setBackground(isSelected ? Color.RED : Color.WHITE);
				checkBox.setForeground(isSelected ? Color.WHITE : Color.BLACK);
				
				return checkBox;
			}
		}
	}
}
