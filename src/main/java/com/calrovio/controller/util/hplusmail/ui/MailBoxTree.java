package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.MailPreferences;
import com.calrovio.controller.util.hplusmail.model.Account;
import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.SimpleMailBox;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * The account's folders: Inbox, Sent, Drafts and Trash under the root, then the user's folders
 * under their parents. Each node holds its MailBox, shown as name and unread count. Boxes that are
 * not visible (the search box) are left out.
 */
public class MailBoxTree extends JTree {
	private static final long serialVersionUID = 1L;
	private final DefaultMutableTreeNode root;
	private Vector<SimpleMailBox> simpleMailBoxVector = new Vector<SimpleMailBox>();

	public MailBoxTree(Account account) {
		root = new DefaultMutableTreeNode(account);
		Map<Integer, DefaultMutableTreeNode> nodes = new HashMap<Integer, DefaultMutableTreeNode>();
		Vector<MailBox> boxes = new Vector<MailBox>();
		for (MailBox mb : new MailBox[] {account.getInbox(), account.getSent(), account.getDrafts(), account.getTrash()})
			if (mb != null)
				boxes.add(mb);
		for (MailBox mb : account.getMailBoxs())
			if (!boxes.contains(mb))
				boxes.add(mb);
		for (MailBox mb : boxes)
			if (mb.isVisible())
				nodes.put(mb.getBoxId(), new DefaultMutableTreeNode(mb));
		for (MailBox mb : boxes) {
			DefaultMutableTreeNode node = nodes.get(mb.getBoxId()), parent = nodes.get(mb.getParentBox() == null ? 0 : mb.getParentBox().getBoxId());
			if (node != null)
				(mb.getType() == MailBox.TYPE_FOLDER && parent != null ? parent : root).add(node);
		}
		setModel(new DefaultTreeModel(root));
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		switchExtremeLevel(MailPreferences.getFoldersTreeExtremeLevel());
	}

	/** A SimpleMailBox for each box in the tree, for Move To and the transfer folder. */
	public Vector<SimpleMailBox> computeSimpleMailBoxFolders() {
		Vector<SimpleMailBox> v = new Vector<SimpleMailBox>();
		for (MailBox mb : boxes()) {
			MailBox parent = mb.getParentBox();
			v.add(new SimpleMailBox(mb.getBoxId(), mb.getBoxName(), parent == null ? 0 : parent.getBoxId(), mb.getType(), mb.getContentType()));
		}
		simpleMailBoxVector = v;
		return v;
	}

	/** Every folder, as computeSimpleMailBoxFolders found them last. */
	public Vector<SimpleMailBox> getSimpleMailBoxVector() {
		return simpleMailBoxVector;
	}

	/** Reloads every box's counts from the database. */
	public void renewAllMailBoxes() {
		for (MailBox mb : boxes())
			mb.renew();
		updateUI();
	}

	/** 0, Normal: the top-level boxes are shown; 1, Extreme: every folder is opened. */
	public void switchExtremeLevel(int level) {
		for (int row = getRowCount() - 1; row > 0; row--)
			collapseRow(row);
		expandRow(0);
		for (int row = 1; level == 1 && row < getRowCount(); row++)
			expandRow(row);
	}

	private Vector<MailBox> boxes() {
		Vector<MailBox> v = new Vector<MailBox>();
		for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
			Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			if (o instanceof MailBox)
				v.add((MailBox) o);
		}
		return v;
	}
}
