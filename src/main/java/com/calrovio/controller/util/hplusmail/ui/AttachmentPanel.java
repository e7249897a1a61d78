/*
 * Shows attachments as a grid of MailAttachment components inside a scroll pane, four per row,
 * under a header with an include-original checkbox and an info label. Two lists are kept:
 * originals handed in by the caller and files the user adds by browsing. The grid holds separate
 * copies built from those lists, and each copy reports mouse events to this panel. A left click
 * views an attachment. A popup trigger opens a View/Save/Remove menu that acts on
 * selectedAttachment through the registered AttachmentListener. Toggling the checkbox rebuilds the
 * grid from the originals, when checked, followed by the added files.
 */
package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.MailAttachment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class AttachmentPanel extends JPanel implements MouseListener, ActionListener {
	private JPanel containerPanel;
	private GridLayout containerLayout;
	private JScrollPane containerScrollPane;
	/**
	 * The originals. setAttachmentList and setOldAttachmentList keep the passed list by reference
	 * instead of copying it, and they cast it, so the argument must really be a Vector.
	 */
	private Vector<MailAttachment> oldAttachmentVector;
	/**
	 * Files added through browseAndSetAttachment, handed out by getAddedAttachmentsList.
	 */
	private Vector<MailAttachment> newAttachmentVector;
	private JCheckBox includeOriginalCheckBox;
	private JFileChooser fileChooser;
	private AttachmentListener listener;
	/**
	 * The attachment the next view, save or remove acts on. A left click or a popup trigger sets
	 * it, and view, save and removal clear it again.
	 */
	private MailAttachment selectedAttachment;
	private JLabel infoLabel;
	private JPopupMenu actionMenu;
	private JMenuItem viewItem;
	private JMenuItem saveItem;
	private JMenuItem removeItem;

	public AttachmentPanel() {
		this(null);
	}

	public AttachmentPanel(Vector<MailAttachment> filesVector) {
		super();
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		// A null argument becomes an empty list, so later loops and removeAllElements calls need
		// no null checks.
		if(filesVector == null) {
			this.oldAttachmentVector = new Vector<MailAttachment>();
		}
		else {
			this.oldAttachmentVector = filesVector;
		}

		this.includeOriginalCheckBox = new JCheckBox("Include original attachment(s).");
		this.includeOriginalCheckBox.addActionListener(this);
		this.newAttachmentVector = new Vector<MailAttachment>();

		this.infoLabel = new JLabel("");
		this.infoLabel.setForeground(Color.BLUE);

		this.actionMenu = new JPopupMenu();
		this.actionMenu.addMouseListener(this);
		this.viewItem = new JMenuItem("View");
		this.saveItem = new JMenuItem("Save");
		this.removeItem = new JMenuItem("Remove");
		this.viewItem.addActionListener(this);
		this.saveItem.addActionListener(this);
		this.removeItem.addActionListener(this);
		this.actionMenu.add(this.viewItem);
		this.actionMenu.add(this.saveItem);
		this.actionMenu.add(this.removeItem);


		initPanel();
	}

	public synchronized void setAttachmentList(List<MailAttachment> attVector) {
		// This empties the list held so far before the new one is adopted. Because lists are kept
		// by reference, a Vector the caller passed earlier is emptied as well.
		this.oldAttachmentVector.removeAllElements();

		if(attVector != null)
			this.oldAttachmentVector = (Vector<MailAttachment>)attVector;


		this.containerPanel.removeAll();
		// Setting the rows back to 0 lets updateForAttachments grow the row count from scratch as
		// it adds components.
		this.containerLayout.setRows(0);
		this.containerLayout.setColumns(4);
		this.containerPanel.revalidate();

		// After this rebuild the grid shows only the originals; added files are not put back here.
		this.updateForAttachments(oldAttachmentVector,false);
		updateUI();
	}

	/**
	 * Only the backing list is swapped. The grid changes when the checkbox is toggled or
	 * setAttachmentList runs.
	 */
	public synchronized void setOldAttachmentList(List<MailAttachment> attVector) {
		if(attVector == null)
			this.oldAttachmentVector = new Vector<MailAttachment>();
		else
			this.oldAttachmentVector = (Vector<MailAttachment>) attVector;
	}

	private synchronized void updateForAttachments(Vector<MailAttachment> attachmentVector, boolean isNew) {
		MailAttachment newObject = null;
		try {
			for (MailAttachment ma : attachmentVector) {
				// Each entry is copied into a new component, so the grid's components are
				// different objects from the list entries.
				newObject = new MailAttachment(ma.getMailNo(),ma.getFile(),ma.getDocumentId(),ma.isLocal());
	
				newObject.addMouseListener(this);
				
				// four attachments per row; start a new row when the current one is full
				if(this.containerPanel.getComponentCount() % 4 == 0)
					this.containerLayout.setRows(this.containerLayout.getRows()+1);
	
				this.containerPanel.add(newObject);
			}
		}
		catch(ConcurrentModificationException ex) {
			ex.printStackTrace(System.out);
			for (MailAttachment ma : attachmentVector) {
				System.out.println(ma.getFileName());
			}
		}
		catch(Exception e) {
			e.printStackTrace(System.out);
			for (MailAttachment ma : attachmentVector) {
				System.out.println(ma.getFileName());
			}
		}
	}

	public void addAttachmentListener(AttachmentListener al) {
		this.listener = al;
	}

	private void initPanel() {
		// Rows start at 0 with four columns and grow by one whenever the component count is a
		// multiple of four before an add. Adding the 1st item gives 1 row, the 5th gives 2 and the
		// 9th gives 3.
		this.containerLayout = new GridLayout(0,4,5,5);
		this.containerPanel = new JPanel(this.containerLayout);
		this.containerScrollPane = new JScrollPane(this.containerPanel);
		// Default 80x80 display area; setDisplayAreaSize replaces it.
		this.containerScrollPane.setPreferredSize(new Dimension(80,80));

		File f = null;
		MailAttachment newObject = null;
		for (MailAttachment ma : this.oldAttachmentVector) {
			// Here the copy gets a File built from the attachment's file name, whereas
			// updateForAttachments reuses the attachment's own File.
			f = new File(ma.getFileName());
			newObject = new MailAttachment(ma.getMailNo(),f,ma.getDocumentId(),ma.isLocal());
			
			newObject.addMouseListener(this);

			if(this.containerPanel.getComponentCount() % 4 == 0)
				this.containerLayout.setRows(this.containerLayout.getRows()+1);

			this.containerPanel.add(newObject);
		}


		JLabel label = new JLabel("Attachment(s): ");
		label.setFont(new Font("SansSerif",Font.BOLD,15));

		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,5));
		labelPanel.add(label);
		labelPanel.add(includeOriginalCheckBox);
		labelPanel.add(infoLabel);

		this.add(labelPanel);
		this.add(containerScrollPane);
	}

	/**
	 * Any click clears the info message, but only a left click on an attachment views it.
	 */
	public void mouseClicked(MouseEvent e) {
		this.infoLabel.setText("");
		this.infoLabel.updateUI();

		Component comp = e.getComponent();

		// A right click opens the popup, whose item then acts on the attachment.
		if(comp instanceof MailAttachment && SwingUtilities.isLeftMouseButton(e)) {
			MailAttachment attachment = (MailAttachment)comp;
			this.selectedAttachment = attachment;

			view();
		}
	}

	public void mouseEntered(MouseEvent e) { }

	public void mouseExited(MouseEvent e) { }

	/**
	 * Both press and release are checked because platforms differ on which of these events reports
	 * isPopupTrigger.
	 */
	public void mousePressed(MouseEvent e) {
		showPopupMenu(e);
	}

	public void mouseReleased(MouseEvent e) {
		showPopupMenu(e);
	}

	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();

		if(obj == this.includeOriginalCheckBox) {
			// The rebuild puts the originals first, only when checked, and the added files after
			// them, so added files always follow the originals.
			this.containerPanel.removeAll();
			this.containerLayout.setRows(0);
			this.containerLayout.setColumns(4);
			this.containerPanel.revalidate();

			if(this.includeOriginalCheckBox.isSelected())
				this.updateForAttachments(this.oldAttachmentVector,false);

			this.updateForAttachments(this.newAttachmentVector,true);
			
			revalidate();
			repaint();
		}
		else if(obj == this.viewItem) {
			this.infoLabel.setText("");
			this.infoLabel.updateUI();

			view();
		}
		else if(obj == this.saveItem) {
			this.infoLabel.setText("");
			this.infoLabel.updateUI();

			save();
		}
		else if(obj == this.removeItem) {
			this.infoLabel.setText("");
			this.infoLabel.updateUI();

			int choice = JOptionPane.showConfirmDialog(null,"Do you really want to remove the attachment?","Remove?",JOptionPane.YES_NO_OPTION);

			// Removal happens only on an explicit Yes; No or closing the dialog changes nothing.
			if(choice == JOptionPane.YES_OPTION) {
				removeAttachment(this.selectedAttachment);
				
				revalidate();
				repaint();
			}
		}
	}

	/**
	 * The attachment is removed from both lists and from the grid. The row count then drops by one
	 * if the remaining count is a multiple of four: removing the 5th of 5 leaves 4 and goes from 2
	 * rows to 1, and removing the last goes from 1 row to 0.
	 */
	private void removeAttachment(MailAttachment attachment) {
		attachment.removeMouseListener(this);
		this.newAttachmentVector.remove(attachment);
		this.oldAttachmentVector.remove(attachment);
		this.containerPanel.remove(attachment);
		this.selectedAttachment = null;

		if(this.containerPanel.getComponentCount() % 4 == 0)
			this.containerLayout.setRows(this.containerLayout.getRows()-1);
	}

	public void browseAndSetAttachment() {
		this.infoLabel.setText("");
		this.infoLabel.updateUI();

		if(this.fileChooser == null) {
			this.fileChooser = new JFileChooser("$HOME");
			this.fileChooser.setDialogTitle("Load Attachment");
		}

		// Clearing the selected file keeps the previous pick from being offered again.
		this.fileChooser.setSelectedFile(new File(""));
		int returnVal = this.fileChooser.showOpenDialog(null);

		File file = null;
		MailAttachment newAttachment = null;

		if(returnVal == JFileChooser.APPROVE_OPTION) {
			file = this.fileChooser.getSelectedFile();

			if(!file.exists()) {
				JOptionPane.showMessageDialog(null,"The file does not exist. Cannot attach!","Cannot find file",JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Names longer than 60 characters are rejected; exactly 60 is allowed.
			if(file.getName().length() > 60) {
				JOptionPane.showMessageDialog(null,"The file name is too long. Maximum 60 characters are allowed. Cannot attach!","Very long File Name",JOptionPane.ERROR_MESSAGE);
				return;
			}

			// A new attachment is local, with mail number 0 and an empty document id.
			newAttachment = new MailAttachment(0,file, "", true); 

			// The duplicate check uses Vector.contains, so it depends on how MailAttachment
			// defines equality.
			if(this.newAttachmentVector.contains(newAttachment)) {
				JOptionPane.showMessageDialog(null,"This file is already attached. Cannot attach again!","Duplicate Attachment",JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			this.newAttachmentVector.add(newAttachment);

			// The list entry and the grid component are two objects built from the same file, and
			// only the grid one gets this panel's mouse listener.
			newAttachment = new MailAttachment(0,file, "", true);
			newAttachment.addMouseListener(this);

			if(this.containerPanel.getComponentCount() % 4 == 0)
				this.containerLayout.setRows(this.containerLayout.getRows()+1);

			this.containerPanel.add(newAttachment);

			revalidate();
			repaint();
		}
	}

	private void showPopupMenu(MouseEvent e) {
		Component comp = e.getComponent();

		if(comp instanceof MailAttachment) {
			MailAttachment attachment = (MailAttachment)comp;

			// Remove is enabled for any added file, and for an original only while the
			// include-original checkbox is visible. Save is enabled only for originals.
			if(e.isPopupTrigger()) {
				if(this.includeOriginalCheckBox.isVisible() && this.oldAttachmentVector.contains(attachment))
					this.removeItem.setEnabled(true);
				else if(this.newAttachmentVector.contains(attachment))
					this.removeItem.setEnabled(true);
				else
					this.removeItem.setEnabled(false);

				this.saveItem.setEnabled(this.oldAttachmentVector.contains(attachment));
				this.actionMenu.show(e.getComponent(), e.getX(), e.getY());
				// selectedAttachment is set when the menu opens, so the item picked afterwards
				// acts on this component.
				this.selectedAttachment = attachment;
			}
		}
	}

	public Vector<MailAttachment> getAddedAttachmentsList() {
		return this.newAttachmentVector;
	}

	/**
	 * Returns null while originals are excluded, so callers can tell the difference between
	 * excluding the originals and having an empty list of them.
	 */
	public Vector<MailAttachment> getOldAttachmentList() {
		if(this.includeOriginalCheckBox.isSelected())
			return this.oldAttachmentVector;

		return null;
	}

	public void setInfoLabel(String label) {
		this.infoLabel.setText(label);
		this.infoLabel.updateUI();
	}

	/**
	 * With no listener nothing happens. In all other cases the selection is cleared in finally
	 * after the call, so a stale attachment is never reused.
	 */
	private void view() {
		if(listener == null)
			return;

		try {

			listener.viewAttachment(this.selectedAttachment);
		}
		catch(Exception e) {
			System.out.println("AttachmentListener: null OR not set.");
			e.printStackTrace(System.out);
		}
		finally {
			this.selectedAttachment = null;
		}
	}

	private void save() {
		if(listener == null)
			return;

		try {
			listener.saveAttachment(this.selectedAttachment);
		}
		catch(Exception e) {
			System.out.println("AttachmentListener: null OR not set.");
			e.printStackTrace(System.out);
		}
		finally {
			this.selectedAttachment = null;
		}
	}

	public final void setDisplayAreaSize(Dimension d) {
		this.containerScrollPane.setPreferredSize(d);
	}

	/**
	 * Returns the panel to an empty state and hides the include-original checkbox;
	 * showIncludeOriginalOption(true) brings the checkbox back.
	 */
	public synchronized void clearAll() {
		this.newAttachmentVector.removeAllElements();
		this.selectedAttachment = null;

		this.containerPanel.removeAll();
		this.containerLayout.setRows(0);
		this.containerLayout.setColumns(4);

		this.oldAttachmentVector.removeAllElements();
		this.includeOriginalCheckBox.setSelected(false);
		this.includeOriginalCheckBox.setVisible(false);
	}

	/**
	 * The checkbox is always unchecked here, so a newly shown option starts with the originals
	 * excluded.
	 */
	public void showIncludeOriginalOption(boolean flag) {
		this.includeOriginalCheckBox.setSelected(false);
		this.includeOriginalCheckBox.setVisible(flag);
		this.includeOriginalCheckBox.updateUI();
	}

	public boolean getIncludeOriginal() {
		return this.includeOriginalCheckBox.isSelected();
	}
	
}
