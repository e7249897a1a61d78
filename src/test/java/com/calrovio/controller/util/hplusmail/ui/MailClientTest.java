/*
 * Runs the mail client end to end. A one-time setup empties the mail tables, creates two folders
 * and preferences for the logged-in user, and has another user send five mails, one with a
 * 40,000-byte attachment. It then adds a web mail by SQL, starts the host window and waits for the
 * inbox. The ordered tests share that window and the database, so each relies on the counts the
 * earlier ones leave in the inbox, sent, trash and archive boxes. Helpers reach private Swing
 * fields through the driver's field lookup, run UI work on the event thread, and wait with await
 * for updates that land later.
 */
package com.calrovio.controller.util.hplusmail.ui;

import static com.calrovio.controller.util.hplusmail.dao.MailDatabase.*;
import static com.calrovio.controller.util.hplusmail.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.calrovio.controller.util.hplusmail.MailApplication;
import com.calrovio.controller.util.hplusmail.MailAttachment;
import com.calrovio.controller.util.hplusmail.MailPreferences;
import com.calrovio.controller.util.hplusmail.dao.MailDAO;
import com.calrovio.controller.util.hplusmail.model.Contact;
import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.Message;

import comet.SQL;
import hplus.MailHost;

/**
 * The mail client as its host starts it (hplus.MailHost), logged in as alice, driven through its
 * buttons, links, combos and tables under a display (Xvfb); one test a job, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MailClientTest {

	@TempDir
	static Path dir;
	/**
	 * Host window from the setup. The last test closes it, and the AfterAll hook checks whether it
	 * is still displayable.
	 */
	static JFrame frame;
	static MainFrame main;
	/**
	 * Box id of the Archive folder, which the preferences name as the folder that read mail is
	 * moved to.
	 */
	static int archive;
	/**
	 * Filled with the byte 7 in the setup. The view and save tests compare the written files with
	 * it.
	 */
	static byte[] attachment = new byte[40000];

	/**
	 * Fails the test, with the statement as its message, when execute reports false.
	 */
	static void sql(String statement) {
		assertTrue(new SQL(statement).execute(), statement);
	}

	@BeforeAll
	static void start() throws Exception {
		reset();
		MailDAO dao = as("alice");
		archive = dao.createMailFolder("Archive", 0, MailBox.CONTENT_TYPE_RECEIVED, -1).getBoxId();
		dao.createMailFolder("Old Sent", 0, MailBox.CONTENT_TYPE_SENT, -1);
		// Each array position matches a preference type checked in the preferences test. Position
		// 1 sets two mails per page, and position 5 names the Archive folder.
		dao.savePreferenes(new int[] {0, 2, 0, 0, 1, archive, 3, 5});

		dao = as("bob");
		Contact alice = user("alice"), carol = user("carol");
		// Sent in this order, so Report 3 is the newest of the five and Report 1 the oldest.
		for (String subject : new String[] {"Old news", "Junk", "Report 1", "Report 2", "Report 3"}) {
			Message m = mail(subject, "Body of " + subject, new Contact[] {alice}, new Contact[] {carol}, null);
			// Only Report 2 gets the attachment, which later tests forward, view and save.
			if (subject.equals("Report 2")) {
				Arrays.fill(attachment, (byte) 7);
				File f = dir.resolve("figures.bin").toFile();
				Files.write(f.toPath(), attachment);
				m.setAttachments(new Vector<>(List.of(new MailAttachment(0, f, "", true))));
			}
			assertTrue(dao.sendMail(m));
		}
		dao = as("alice");
		// Marked read, so the login's transfer of read mail moves it from the inbox into Archive.
		sql("UPDATE MailBoxItem i JOIN Mail m ON m.MailNo = i.MailNo SET i.IsRead = 1 WHERE i.HplusUser = 'alice' AND m.Subject = 'Old news'");
		// Moved to box 4 and dated ten days back, older than the expiry, so the login's trash
		// sweep deletes it.
		sql("UPDATE MailBoxItem i JOIN Mail m ON m.MailNo = i.MailNo SET i.Box = 4, i.MovedAt = NOW() - INTERVAL 10 DAY"
				+ " WHERE i.HplusUser = 'alice' AND m.Subject = 'Junk'");
		// A web mail needs all three rows: the mail, a recipient row naming the user, and an item
		// in box 1, the inbox.
		sql("INSERT INTO Mail (Sender, SenderName, Subject, Body, WebMail, WebSender)"
				+ " VALUES ('john@example.com', 'John Smith', 'Hello from the web <john@example.com>', 'A web mail', 1, 'John Smith <john@example.com>')");
		sql("INSERT INTO MailRecipient (MailNo, Seq, Field, ContactType, HplusUser) SELECT MAX(MailNo), 1, 1, 1, 'alice' FROM Mail");
		sql("INSERT INTO MailBoxItem (HplusUser, MailNo, Box) SELECT 'alice', MAX(MailNo), 1 FROM Mail");

		// The host window is built on the event thread, and its frame is kept for the size, title
		// and exit checks.
		edt(() -> frame = new MailHost().start());
		main = MailApplication.getMainFrame();
		// The inbox holds four mails, but with two per page the table shows only two rows.
		await("the inbox", () -> table().getRowCount() == 2);
	}

	/** Exit Mail, unless a test did; the marking scheduler stops with it. */
	@AfterAll
	static void exit() throws Exception {
		// The last test normally closes the window, so the exit button is clicked only if that did
		// not happen.
		if (frame != null && frame.isDisplayable())
			edt(() -> ((javax.swing.JButton) field(main, "exitMailButton")).doClick());
	}

	/** A count from the database, read on the client's own connection. */
	static int count(String query) {
		// The query must yield one integer in its first column, which is parsed and returned.
		SQL sql = new SQL(query);
		assertTrue(sql.execute(), query);
		int n = Integer.parseInt(sql.getColumn(1));
		sql.close();
		return n;
	}

	static int inbox(String user, String subject) {
		// Box 1 is the inbox. The subject is pasted into the SQL, so it must not contain a single
		// quote.
		return count("SELECT COUNT(*) FROM MailBoxItem i JOIN Mail m ON m.MailNo = i.MailNo WHERE i.Box = 1 AND i.HplusUser = '" + user
				+ "' AND m.Subject = '" + subject + "'");
	}

	static MailTablePanel tablePanel() throws Exception {
		return field(main, "mailTablePanel");
	}

	/**
	 * The checked exception is wrapped so the table can be used inside await conditions and loops
	 * that declare no exceptions.
	 */
	static MailTable table() {
		try {
			return field(tablePanel(), "mainTable");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String status() throws Exception {
		return ((JLabel) field(main, "statusLabel")).getText();
	}

	static String text(Object panel, String name) throws Exception {
		Object c = field(panel, name);
		// The named component must be a text area or a text field; anything else fails with a
		// ClassCastException.
		return c instanceof JTextArea ? ((JTextArea) c).getText() : ((JTextField) c).getText();
	}

	static List<String> titles(javax.swing.ListModel<?> m) {
		List<String> v = new Vector<>();
		for (int i = 0; i < m.getSize(); i++)
			v.add(((DisplayableAddress) m.getElementAt(i)).getPrimaryTitle());
		return v;
	}

	static MailBoxTree tree() throws Exception {
		return field(main, "foldersTree");
	}

	static String counter() throws Exception {
		return ((JLabel) field(tablePanel(), "counterLabel")).getText();
	}

	/**
	 * Searches the account's boxes by name, and an unknown name throws.
	 */
	static MailBox box(String name) throws Exception {
		for (MailBox mb : MailApplication.getMyAccount().getMailBoxs())
			if (mb.getBoxName().equals(name))
				return mb;
		throw new IllegalArgumentException(name);
	}

	/** Clicks the box's node in the folder tree. */
	static void open(String name) throws Exception {
		edt(() -> {
			// Clicks each tree row whose user object is a box with that name; the table then
			// reloads on its own.
			MailBoxTree t = tree();
			for (int row = 0; row < t.getRowCount(); row++) {
				Object o = ((DefaultMutableTreeNode) t.getPathForRow(row).getLastPathComponent()).getUserObject();
				if (o instanceof MailBox && ((MailBox) o).getBoxName().equals(name))
					click(t, t.getRowBounds(row), false);
			}
		});
		// Waits until the table panel shows the box, because the click alone does not switch it at
		// once.
		await(name, () -> {
			try {
				return tablePanel().getMailBox().getBoxName().equals(name);
			} catch (Exception e) {
				// A lookup failure counts as not yet, so the wait keeps trying.
				return false;
			}
		});
	}

	@Test
	@Order(1)
	void startShowsTheFoldersTheInboxAndThePreferences() throws Exception {
		// The tree model is read on the event thread, and the children's labels are collected in
		// order.
		List<String> nodes = edt(() -> {
			List<String> v = new Vector<>();
			TreeNode root = (TreeNode) tree().getModel().getRoot();
			for (int i = 0; i < root.getChildCount(); i++)
				v.add(root.getChildAt(i).toString());
			return v;
		});
		// Inbox(4) counts the unread mail: Reports 1 to 3 and the web mail. Old news has been read
		// and moved, and Junk has gone.
		assertEquals(List.of("Inbox(4)", "Sent", "Drafts", "Trash", "Archive", "Old Sent"), nodes);
		assertEquals("Alice Rahman", edt(() -> ((TreeNode) tree().getModel().getRoot()).toString()));
		assertEquals(MainFrame.SCREEN_DIMENSION, frame.getSize());
		assertEquals(2, MailPreferences.getDefaultPerPage());
		// Two mails per page out of four gives the counter 1-2 of 4.
		assertEquals("1-2 of 4", counter());
		// The web mail was inserted last, so it is newest and comes first, ahead of Report 3.
		assertEquals("Hello from the web <john@example.com>", table().getValueAt(0, 1));
		assertEquals("Report 3", table().getValueAt(1, 1));
		// at login the read mail went to the transfer folder, and the old Trash is gone
		assertEquals(1, box("Archive").getTotalCount());
		assertEquals(0, box("Trash").getTotalCount());
	}

	@Test
	@Order(2)
	void selectingAMailShowsItAndMarksItRead() throws Exception {
		// Row 1 is Report 3. Selecting it opens the mail in the message panel.
		edt(() -> table().setRowSelectionInterval(1, 1));
		MessagePanel panel = main.messagePanel;
		await("the mail", () -> {
			try {
				return text(panel, "subjectTextField").equals("Report 3");
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(text(panel, "fromTextField").startsWith("Bob Hossain, OFF, Operations, MTJ"));
		assertTrue(text(panel, "toTextArea").contains("Alice Rahman"));
		assertTrue(text(panel, "ccTextArea").contains("Carol Das"));
		assertEquals("", text(panel, "bccTextArea"));
		assertEquals("Body of Report 3", text(panel, "messageTextArea"));
		assertTrue(((JLabel) field(panel, "dateMailNoLabel")).getText().contains("[Mail No. "));
		// Reading Report 3 lowers the unread count from four to three, in the box, the window
		// title and the tree label.
		assertEquals(3, box("Inbox").getUnreadCount());
		assertEquals("Hplus - Mail (3 unread)", frame.getTitle());
		assertEquals("Inbox(3)", edt(() -> ((TreeNode) tree().getModel().getRoot()).getChildAt(0).toString()));
		// Selecting a row also loads its neighbour on row 0. The wait lets that load finish before
		// the next test runs.
		Message above = tablePanel().getMessage(0);
		await("the next row loaded", () -> above.isAlreadyLoaded());
		// the read mark reaches the database within the 3 s of the marking scheduler
		await("the read mark stored", () -> count("SELECT COUNT(*) FROM MailBoxItem WHERE HplusUser = 'alice' AND Box = 1 AND IsRead = 0") == 3);
	}

	@Test
	@Order(3)
	void olderAndNewerLinksPage() throws Exception {
		MailTablePanel p = tablePanel();
		JLabel older = field(p, "olderLabel"), newer = field(p, "newerLabel");
		assertTrue(older.isVisible());
		// The Older link moves to page two, which shows 3-4 of 4 with Report 1, the oldest, last.
		// On the last page the Older link hides.
		page("olderLabel");
		assertEquals("3-4 of 4", counter());
		assertEquals("Report 1", table().getValueAt(1, 1));
		assertFalse(older.isVisible());
		assertTrue(newer.isVisible());
		page("newerLabel");
		assertEquals("1-2 of 4", counter());
		assertFalse(newer.isVisible());
	}

	static javax.swing.JButton button(String name) throws Exception {
		return field(main, name);
	}

	static MessagePanel compose() {
		return main.composePanel;
	}

	/**
	 * Inserts one character at a time, so the document listeners see each keystroke as they would
	 * when typing.
	 */
	static void typeInto(String field, String typed) throws Exception {
		JTextArea area = field(compose(), field);
		edt(() -> {
			javax.swing.text.Document d = area.getDocument();
			for (char c : typed.toCharArray())
				d.insertString(d.getLength(), String.valueOf(c), null);
		});
	}

	/** Types into a compose field and accepts the second entry of the list (the first is its header). */
	static void address(String field, String typed) throws Exception {
		typeInto(field, typed);
		JTextArea area = field(compose(), field);
		edt(() -> {
			for (int key : new int[] {java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.VK_ENTER})
				area.dispatchEvent(new java.awt.event.KeyEvent(area, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key,
						java.awt.event.KeyEvent.CHAR_UNDEFINED));
		});
	}

	/**
	 * Replaces the subject and body together on the event thread.
	 */
	static void write(String subject, String body) throws Exception {
		edt(() -> {
			((JTextField) field(compose(), "subjectTextField")).setText(subject);
			((JTextArea) field(compose(), "messageTextArea")).setText(body);
		});
	}

	/**
	 * Clicks send and waits for the success status. A validation dialog would leave the status
	 * unchanged, so the wait would not succeed.
	 */
	static void send() throws Exception {
		edt(() -> button("sendMailButton").doClick());
		await("Mail sent.", () -> {
			try {
				return status().equals("Mail sent.");
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * Looks only at the rows of the page now shown.
	 */
	static boolean onPage(String subject) {
		for (int row = 0; row < table().getRowCount(); row++)
			if (table().getValueAt(row, 1).equals(subject))
				return true;
		return false;
	}

	/** Clicks the Older or Newer link. */
	static void page(String link) throws Exception {
		MailTablePanel p = tablePanel();
		// Builds a synthetic click whose source is the link label and hands it straight to the
		// panel's mouse handler, with no hit testing.
		edt(() -> p.mouseClicked(new java.awt.event.MouseEvent((JLabel) field(p, link), 0, 0, 0, 0, 0, 1, false)));
	}

	/** Pages to the mail of that subject. */
	static void pageTo(String subject) throws Exception {
		// First walks toward newer pages, then toward older ones, so a subject on any page is
		// found. A subject that is absent leaves the table on the oldest page.
		while (!onPage(subject) && ((JLabel) field(tablePanel(), "newerLabel")).isVisible())
			page("newerLabel");
		while (!onPage(subject) && ((JLabel) field(tablePanel(), "olderLabel")).isVisible())
			page("olderLabel");
	}

	/** Selects the mail of that subject, paging to it, as a click on its row does. */
	static Message select(String subject) throws Exception {
		pageTo(subject);
		edt(() -> {
			// Clearing first makes a repeated selection of the same row fire a change, which opens
			// the mail again.
			table().clearSelection();
			for (int row = 0; row < table().getRowCount(); row++)
				if (table().getValueAt(row, 1).equals(subject))
					table().setRowSelectionInterval(row, row);
		});
		// Returns only once the message panel shows that very mail, not the one shown before.
		await(subject, () -> {
			try {
				return !main.messagePanel.isClear() && main.messagePanel.getMessage().getSubject().equals(subject);
			} catch (Exception e) {
				return false;
			}
		});
		return main.messagePanel.getMessage();
	}

	@Test
	@Order(4)
	void composeRefusesAnIncompleteMail() throws Exception {
		edt(() -> button("composeButton").doClick());
		assertTrue(text(compose(), "fromTextField").startsWith("Alice Rahman, MGR"));
		javax.swing.JButton send = button("sendMailButton");
		// answering returns the texts of the dialogs it met. An empty compose fails on the body
		// first, before the subject.
		assertEquals(List.of("Please enter the message text !!!"), answering(send::doClick, SwingDriver::ok));
		write("", "Hello");
		assertEquals(List.of("Please enter the Subject !!!"), answering(send::doClick, SwingDriver::ok));
		// 81 characters is one over the limit.
		write("x".repeat(81), "Hello");
		assertEquals(List.of("Mail Subject cannot exceed 80 characters!!!"), answering(send::doClick, SwingDriver::ok));
		write("Plan", "Hello");
		// The typed name matches no contact, so the mail has no destination even though the To
		// field has text.
		typeInto("toTextArea", "nobody;"); // no contact of that name
		assertEquals(List.of("Please select at least one destination !!!"), answering(send::doClick, SwingDriver::ok));
		// Going back from compose asks for confirmation, and the table panel returns after the
		// answer.
		answering(() -> button("backButton").doClick(), SwingDriver::ok);
		assertTrue(tablePanel().isShowing());
	}

	@Test
	@Order(5)
	void composeAddressAttachAndSend() throws Exception {
		edt(() -> button("composeButton").doClick());
		address("toTextArea", "bob");
		// The completed entry has a leading space and a trailing "; " separator.
		assertEquals(" Bob Hossain; ", text(compose(), "toTextArea"));

		// Cc from the address book: the Gulshan branch (alice may write to every branch)
		edt(() -> button("contactsButton").doClick());
		AddressPanel book = field(main, "addressPanel");
		edt(() -> {
			// All and None on users narrowed to carol keep bob, chosen before
			javax.swing.DefaultListModel<?> users = field(book, "usersListModel");
			((javax.swing.JRadioButton[]) field(book, "categoryRadioButtons"))[0].doClick();
			JTextField search = field(book, "searchField");
			search.setForeground(java.awt.Color.BLACK);
			search.setText("carol");
			click(field(book, "displayAllLabel"), 2, 2, false);
			assertEquals(List.of("Bob Hossain", "Carol Das"), titles(users));
			click(field(book, "displayNoneLabel"), 2, 2, false);
			assertEquals(List.of("Bob Hossain"), titles(users));

			((JComboBox<?>) field(book, "contextComboBox")).setSelectedIndex(1);
			((javax.swing.JRadioButton[]) field(book, "categoryRadioButtons"))[4].doClick();
			javax.swing.JList<?> list = field(book, "displayList");
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (((DisplayableAddress) list.getModel().getElementAt(i)).getPrimaryTitle().equals("Gulshan")) {
					list.setSelectedIndex(i);
					click(list, list.getCellBounds(i, i), false);
					// taken out of the chosen Cc branches, then chosen again
					SelectedList chosen = field(book, "branchList");
					chosen.setSelectedIndex(0);
					click(chosen, chosen.getCellBounds(0, 0), false);
					list.setSelectedIndex(i);
					click(list, list.getCellBounds(i, i), false);
				}
			((javax.swing.JButton) field(book, "okButton")).doClick();
		});
		// Adding a branch in the address book fills only the Cc field and leaves the To entry as
		// it was.
		assertEquals(" Bob Hossain; ", text(compose(), "toTextArea"));
		assertEquals(" Gulshan; ", text(compose(), "ccTextArea"));

		// Two files are attached; the second is removed again, so only the first is sent.
		File kept = dir.resolve("plan.txt").toFile(), dropped = dir.resolve("draft.txt").toFile();
		Files.writeString(kept.toPath(), "the plan");
		Files.writeString(dropped.toPath(), "not this");
		answering(() -> button("attachButton").doClick(), choose(kept));
		answering(() -> button("attachButton").doClick(), choose(dropped));
		AttachmentPanel files = field(compose(), "attachmentPanel");
		edt(() -> {
			// A right-click on the unwanted attachment opens its popup. The remove item then asks
			// for confirmation, which is answered with OK.
			for (java.awt.Component c : ((javax.swing.JPanel) field(files, "containerPanel")).getComponents())
				if (((MailAttachment) c).getFileName().equals("draft.txt"))
					click(c, 2, 2, true);
		});
		answering(() -> ((javax.swing.JMenuItem) field(files, "removeItem")).doClick(), SwingDriver::ok);
		assertEquals(1, files.getAddedAttachmentsList().size());

		write("Plan", "See the plan.");
		send();
		assertEquals(1, inbox("bob", "Plan"));
		// The branch Cc reaches one user and not another, so delivery follows branch membership,
		// not everyone.
		assertEquals(1, inbox("carol", "Plan")); // Gulshan
		assertEquals(0, inbox("dave", "Plan"));
		assertEquals(1, count("SELECT COUNT(*) FROM MailAttachment a JOIN Mail m ON m.MailNo = a.MailNo WHERE m.Subject = 'Plan' AND a.FileName = 'plan.txt'"));
		// This is the user's first sent mail, so Sent holds one.
		assertEquals(1, box("Sent").getTotalCount());
		assertTrue(tablePanel().isShowing());
	}

	@Test
	@Order(6)
	void replyReplyAllAndForward() throws Exception {
		select("Report 2");
		edt(() -> button("forwardButton").doClick());
		assertEquals("Fwd: Report 2", text(compose(), "subjectTextField"));
		// The forwarded text starts with three blank lines and then a header naming the original
		// sender.
		assertTrue(text(compose(), "messageTextArea").startsWith("\n\n\nBob Hossain wrote on "), text(compose(), "messageTextArea"));
		assertTrue(text(compose(), "messageTextArea").endsWith(":\nBody of Report 2"));
		AttachmentPanel files = field(compose(), "attachmentPanel");
		javax.swing.JCheckBox include = field(files, "includeOriginalCheckBox");
		// The checkbox shows because the original has an attachment. Clicking it sends the
		// attachment with the forward.
		assertTrue(include.isVisible());
		edt(() -> include.doClick());
		address("toTextArea", "dave");
		send();
		assertEquals(1, inbox("dave", "Fwd: Report 2"));
		assertEquals(3, count("SELECT COUNT(*) FROM MailAttachmentData d JOIN Mail m ON m.MailNo = d.MailNo WHERE m.Subject = 'Fwd: Report 2'"));

		select("Report 2");
		edt(() -> button("replyButton").doClick());
		// Reply addresses only the original sender.
		assertEquals(" Bob Hossain; ", text(compose(), "toTextArea"));
		assertEquals("Re: Report 2", text(compose(), "subjectTextField"));
		send();
		assertEquals(1, inbox("bob", "Re: Report 2"));

		select("Report 2");
		edt(() -> button("replyAllButton").doClick());
		// Reply all keeps the original To and Cc. The replying user, who was in To, is left out,
		// so no copy of her own reply reaches her inbox.
		assertEquals(" Bob Hossain; ", text(compose(), "toTextArea"));
		assertEquals(" Carol Das; ", text(compose(), "ccTextArea"));
		write("Re: Report 2 (all)", "Thanks, all.");
		send();
		assertEquals(1, inbox("carol", "Re: Report 2 (all)"));
		assertEquals(0, inbox("alice", "Re: Report 2 (all)"));

		select("Hello from the web <john@example.com>");
		edt(() -> button("forwardButton").doClick());
		// The forwarded subject drops the part in angle brackets and keeps the space before it.
		assertEquals("Fwd: Hello from the web ", text(compose(), "subjectTextField"));
		assertTrue(text(compose(), "messageTextArea").startsWith("\n\n\nJohn Smith <john@example.com> wrote on "), text(compose(), "messageTextArea"));
		edt(() -> button("backButton").doClick());
	}

	/** Checks the mail's select box, as a click in the marker table's first column does. */
	static void check(String subject) throws Exception {
		pageTo(subject);
		edt(() -> {
			// The row is first made the marker table's selection, then clicked in column 0, which
			// toggles its select box.
			MarkerTable markers = field(tablePanel(), "markerTable");
			for (int row = 0; row < table().getRowCount(); row++) {
				if (table().getValueAt(row, 1).equals(subject)) {
					markers.changeSelection(row, 0, false, false);
					click(markers, markers.getCellRect(row, 0, true), false);
				}
			}
		});
	}

	static Message message(String subject) throws Exception {
		MailBox mb = tablePanel().getMailBox();
		// Searches every mail the open box has loaded, not only the visible page.
		for (int mailNo : mb.getMailNoVector())
			if (mb.getMessage(mailNo).getSubject().equals(subject))
				return mb.getMessage(mailNo);
		throw new IllegalArgumentException(subject);
	}

	static int flag(String column, String subject) {
		// MAX over the inbox rows for that subject. The user's login and box 1 are fixed, so a
		// mail moved out of the inbox gives no matching row.
		return count("SELECT MAX(i." + column + ") FROM MailBoxItem i JOIN Mail m ON m.MailNo = i.MailNo WHERE i.HplusUser = 'alice' AND i.Box = 1 AND m.Subject = '"
				+ subject + "'");
	}

	@Test
	@Order(7)
	void selectMailsAndMoreActions() throws Exception {
		// Opening the inbox again returns to page one, which holds the web mail and Report 3.
		open("Inbox");
		select("Report 3");
		JComboBox<?> selectCombo = field(field(tablePanel(), "selectControl"), "combo");
		JComboBox<?> actions = field(tablePanel(), "moreActionsControl");
		String[] page = {"Hello from the web <john@example.com>", "Report 3"};
		edt(() -> selectCombo.setSelectedIndex(0)); // All
		assertTrue(message(page[0]).isSelectedInUI() && message(page[1]).isSelectedInUI());
		edt(() -> actions.setSelectedIndex(2)); // Add star
		assertTrue(message(page[0]).isStarredInUI() && message(page[1]).isStarredInUI());
		edt(() -> selectCombo.setSelectedIndex(1)); // None
		assertFalse(message(page[0]).isSelectedInUI() || message(page[1]).isSelectedInUI());
		check(page[0]);
		edt(() -> actions.setSelectedIndex(1)); // Mark as unread
		assertFalse(message(page[0]).isRead());
		// Before this only Report 1 was still unread, the others having been opened earlier.
		// Marking the web mail unread makes the count two.
		assertEquals(2, box("Inbox").getUnreadCount());
		assertEquals("Hplus - Mail (2 unread)", frame.getTitle());
		edt(() -> selectCombo.setSelectedIndex(3)); // Unread: the web mail
		assertTrue(message(page[0]).isSelectedInUI());
		assertFalse(message(page[1]).isSelectedInUI());
		edt(() -> actions.setSelectedIndex(3)); // Remove star
		edt(() -> selectCombo.setSelectedIndex(2)); // Read: Report 3
		assertTrue(message(page[1]).isSelectedInUI());
		assertFalse(message(page[0]).isSelectedInUI());
		edt(() -> selectCombo.setSelectedIndex(4)); // Starred: Report 3
		assertTrue(message(page[1]).isSelectedInUI());
		assertFalse(message(page[0]).isSelectedInUI());
		edt(() -> selectCombo.setSelectedIndex(5)); // Unstarred: the web mail
		assertTrue(message(page[0]).isSelectedInUI());
		assertFalse(message(page[1]).isSelectedInUI());
		edt(() -> actions.setSelectedIndex(0)); // Mark as read
		assertEquals(1, box("Inbox").getUnreadCount());
		// Stars and read marks reach the database later through the marking scheduler, so the test
		// waits for all four values.
		await("the markings stored", () -> flag("Starred", page[1]) == 1 && flag("Starred", page[0]) == 0 && flag("IsRead", page[0]) == 1
				&& flag("IsRead", page[1]) == 1);
		// Resets the select box to None, so later tests start with no mail checked.
		edt(() -> selectCombo.setSelectedIndex(1));
	}

	@Test
	@Order(8)
	void moveToAFolderOfTheSameKind() throws Exception {
		// Report 1 is on page two, so check pages to it first.
		check("Report 1");
		JComboBox<?> moveTo = field(tablePanel(), "moveToControl");
		List<String> targets = edt(() -> {
			List<String> v = new Vector<>();
			for (int i = 0; i < moveTo.getItemCount(); i++)
				v.add(moveTo.getItemAt(i).toString());
			return v;
		});
		assertEquals(List.of("Archive"), targets); // received mail only goes to received folders
		edt(() -> moveTo.setSelectedIndex(0));
		assertEquals("1 mail(s) moved from:  \"Inbox\"  to:  \"Archive\" ", status());
		// The inbox goes from four mails to three, and Archive from one (Old news) to two.
		assertEquals(3, box("Inbox").getTotalCount());
		assertEquals(2, box("Archive").getTotalCount());
		assertEquals(1, count("SELECT COUNT(*) FROM MailBoxItem i JOIN Mail m ON m.MailNo = i.MailNo WHERE i.HplusUser = 'alice' AND i.Box = "
				+ archive + " AND m.Subject = 'Report 1'"));
	}

	@Test
	@Order(9)
	void deleteToTrashAndFromTrash() throws Exception {
		// With nothing checked, Delete shows no dialog and only sets the status.
		assertEquals(List.of(), answering(() -> button("deleteButton").doClick()));
		assertTrue(status().contains("No Mail(s) selected"));
		check("Report 3");
		edt(() -> button("deleteButton").doClick());
		assertEquals("Mail(s) deleted.", status());
		// The inbox drops to two and Trash receives the mail.
		assertEquals(2, box("Inbox").getTotalCount());
		assertEquals(1, box("Trash").getTotalCount());
		open("Sent");
		check("Plan");
		edt(() -> button("deleteButton").doClick());
		assertEquals(2, box("Trash").getTotalCount());
		open("Trash");
		check("Report 3");
		// Deleting from Trash removes the mail for good, so no box item for Report 3 is left for
		// this user.
		edt(() -> button("deleteButton").doClick());
		assertEquals(1, box("Trash").getTotalCount());
		assertEquals(List.of("Plan"), subjects());
		assertEquals("1-1 of 1", counter());
		assertEquals(0, count("SELECT COUNT(*) FROM MailBoxItem i JOIN Mail m ON m.MailNo = i.MailNo WHERE i.HplusUser = 'alice' AND m.Subject = 'Report 3'"));
		open("Inbox");
	}

	/** Right-clicks the folder's node and chooses the menu item, answering the dialogs that follow. */
	@SafeVarargs
	static List<String> folderMenu(String folder, String item, java.util.function.Consumer<javax.swing.JDialog>... answers) throws Exception {
		assertTrue(edt(() -> {
			// Expands every row first, so subfolders are reachable. It right-clicks the first row
			// whose label matches, and the assert fails naming the folder if none does.
			MailBoxTree t = tree();
			for (int row = 0; row < t.getRowCount(); row++)
				t.expandRow(row);
			for (int row = 0; row < t.getRowCount(); row++) {
				Object o = ((DefaultMutableTreeNode) t.getPathForRow(row).getLastPathComponent()).getUserObject();
				// Strips a trailing unread count, so Inbox(4) matches Inbox.
				if (o.toString().replaceAll("\\(\\d+\\)$", "").equals(folder)) {
					click(t, t.getRowBounds(row), true);
					return true;
				}
			}
			return false;
		}), folder);
		javax.swing.JMenuItem menuItem = field(main, item);
		// A disabled item is not clicked, and null tells the caller the action was not offered.
		if (!menuItem.isEnabled())
			return null;
		return answering(menuItem::doClick, answers);
	}

	/**
	 * Formats each folder as name<parent id:content type for compact checks.
	 */
	static List<String> folderNames() throws Exception {
		List<String> v = new Vector<>();
		for (com.calrovio.controller.util.hplusmail.model.SimpleMailBox smb : tree().computeSimpleMailBoxFolders())
			v.add(smb.getBoxName() + "<" + smb.getParentBoxId() + ":" + smb.getContentType());
		return v;
	}

	@Test
	@Order(10)
	void createRenameAndRemoveFolders() throws Exception {
		// Inbox cannot be renamed and Sent cannot be removed, so both items are disabled.
		assertNull(folderMenu("Inbox", "renameFolderItem"));
		assertNull(folderMenu("Sent", "removeFolderItem"));
		// After the error, the name dialog comes back and is cancelled, so no folder is made.
		assertEquals(List.of("Please enter the Folder Name !!!"), folderMenu("Alice Rahman", "createFolderItem", type("", "Ok"), SwingDriver::ok, press("Cancel")));
		// The duplicate check ignores case: inbox clashes with Inbox.
		assertEquals(List.of("A folder with supplied name already exists!"), folderMenu("Alice Rahman", "createFolderItem", type("inbox", "Ok"), SwingDriver::ok, press("Cancel")));
		folderMenu("Alice Rahman", "createFolderItem", d -> {
			// Index 1 of the kind combo gives content type 2, as the folder-name check below
			// shows. A subfolder made under Archive takes type 1.
			find(d, JComboBox.class, null).setSelectedIndex(1);
			type("Drafted Notes", "Ok").accept(d);
		});
		folderMenu("Archive", "createFolderItem", type("Clients", "Ok"));
		assertEquals("Folder created: Clients", status());
		assertTrue(folderNames().contains("Drafted Notes<0:2"));
		assertTrue(folderNames().contains("Clients<" + archive + ":1"));
		folderMenu("Clients", "renameFolderItem", type("Customers", "Ok"));
		assertEquals("Folder renamed as: Customers", status());
		// Renaming to ARCHIVE is refused, which again shows the check ignores case.
		assertEquals(List.of("A folder with supplied name already exists!"), folderMenu("Customers", "renameFolderItem", type("ARCHIVE", "Ok"), SwingDriver::ok, press("Cancel")));
		assertEquals(List.of("Folder contains mail(s). Please delete/move all the messages first."), folderMenu("Archive", "removeFolderItem", SwingDriver::ok));
		folderMenu("Customers", "createFolderItem", type("Key", "Ok"));
		assertEquals(List.of("Folder contains other folder(s). Please delete/move all sub-folders first."), folderMenu("Customers", "removeFolderItem", SwingDriver::ok));
		assertEquals(List.of("Do you really want to remove this folder?"), folderMenu("Key", "removeFolderItem", SwingDriver::ok));
		assertFalse(folderNames().toString().contains("Key<"));
		assertEquals(0, count("SELECT COUNT(*) FROM MailFolder WHERE Name = 'Key'"));
		assertEquals("Customers", count("SELECT COUNT(*) FROM MailFolder WHERE Name = 'Customers'") == 1 ? "Customers" : "");
		// the transfer folder can't go while the preferences name it
		MailBox empty = box("Drafted Notes");
		// Names the empty folder as the transfer folder to provoke the refusal, then puts Archive
		// back for the later tests.
		MailPreferences.setMoveReadMailsToFolder(empty.getBoxId());
		assertTrue(folderMenu("Drafted Notes", "removeFolderItem", SwingDriver::ok).get(0).startsWith("This folder is selected to move the Read Mails"));
		MailPreferences.setMoveReadMailsToFolder(archive);
		open("Inbox");
	}

	static SearchPanel search() throws Exception {
		return field(main, "searchPanel");
	}

	static void quickSearch(String text) throws Exception {
		edt(() -> {
			JTextField f = field(search(), "searchField");
			f.setForeground(java.awt.Color.BLACK);
			f.setText(text);
			((javax.swing.JButton) field(search(), "searchButton")).doClick();
		});
	}

	static List<String> subjects() {
		List<String> v = new Vector<>();
		for (int row = 0; row < table().getRowCount(); row++)
			v.add((String) table().getValueAt(row, 1));
		return v;
	}

	@Test
	@Order(11)
	void quickAndAdvancedSearch() throws Exception {
		open("Inbox");
		quickSearch("Re");
		// Two characters are below the three-character minimum, so no search runs.
		assertEquals("Please search with at least 3 characters.", status());
		quickSearch("Report");
		assertEquals("Search results (in Inbox) for: Report", status());
		assertEquals(MailBox.SEARCH_ID, tablePanel().getMailBox().getBoxId());
		// Report 1 went to Archive and Report 3 was deleted, so only Report 2 matches in the
		// inbox.
		assertEquals(List.of("Report 2"), subjects());
		JComboBox<?> in = field(search(), "searchCombo");
		edt(() -> in.setSelectedItem("Sent"));
		quickSearch("Report");
		assertEquals(List.of("Re: Report 2 (all)", "Re: Report 2"), subjects()); // newest first, as in the box
		edt(() -> in.setSelectedItem("Inbox"));
		quickSearch("mail");
		// A quick search matches no inbox mail with this word and shows the hint label. The
		// advanced search below finds the web mail, whose body contains the word.
		assertEquals(0, tablePanel().getMailBox().getTotalCount());
		assertTrue(((JLabel) field(tablePanel(), "noMessageFoundLabel")).getText().startsWith(" No messages matched your search. You can broaden"));
		// the host's Advanced Search also looks in the mail text
		answering(() -> ((comet.PressButton) field(search(), "advancedSearchButton")).doClick(), d -> {
			find(d, JTextField.class, null).setText("mail");
			ok(d);
		});
		// The status names the advanced criteria instead of the typed text.
		assertEquals("Search results (in Inbox) for: Advance Search Criteria", status());
		assertEquals(List.of("Hello from the web <john@example.com>"), subjects());
		open("Inbox");
	}

	@Test
	@Order(12)
	void preferencesApplyAndCancel() throws Exception {
		edt(() -> ((javax.swing.JButton) field(main, "preferencesButton")).doClick());
		MailPreferences prefs = field(main, "prefObject");
		JTextField perPage = field(prefs, "perPageField");
		javax.swing.JButton apply = field(main, "applyPrefButton");
		// The page size comes from the setup's preferences.
		assertEquals("2", perPage.getText());
		JComboBox<?> showIcons = field(prefs, "showIconsCombo");
		assertTrue(showIcons.isShowing());
		assertEquals(" No ", showIcons.getSelectedItem());
		edt(() -> {
			perPage.setText("");
			// The over-long paste is refused whole, so the field stays empty and Apply asks for a
			// value.
			perPage.replaceSelection("12345678901"); // pasted: longer than the field takes
		});
		assertEquals(List.of("Please enter the No. of Mails per page !!!"), answering(apply::doClick, SwingDriver::ok));
		edt(() -> {
			perPage.setText("3");
			((JComboBox<?>) field(prefs, "foldersTreeLevelCombo")).setSelectedIndex(1);
			((JComboBox<?>) field(prefs, "coolButtonsCombo")).setSelectedIndex(1);
			((JTextField) field(prefs, "refreshInboxField")).setText("7");
			apply.doClick();
		});
		assertEquals("Preferences applied.", status());
		// With three per page, the two-mail inbox fits on one page.
		assertEquals("1-2 of 2", counter());
		assertTrue(button("composeButton") instanceof CoolButton);
		assertTrue(edt(() -> tree().isExpanded(tree().getRowCount() - 1) || tree().getRowCount() > 7));
		// Each preference type is stored as its own row: 1 is the page size, 3 and 4 read back as
		// 1, 5 is the transfer folder and 7 is the refresh value typed.
		assertEquals(3, count("SELECT PrefValue FROM MailPreference WHERE HplusUser = 'alice' AND PrefType = 1"));
		assertEquals(1, count("SELECT PrefValue FROM MailPreference WHERE HplusUser = 'alice' AND PrefType = 3"));
		assertEquals(7, count("SELECT PrefValue FROM MailPreference WHERE HplusUser = 'alice' AND PrefType = 7"));
		assertEquals(archive, count("SELECT PrefValue FROM MailPreference WHERE HplusUser = 'alice' AND PrefType = 5"));
		assertEquals(1, count("SELECT PrefValue FROM MailPreference WHERE HplusUser = 'alice' AND PrefType = 4"));
		edt(() -> ((javax.swing.JButton) field(main, "preferencesButton")).doClick());
		edt(() -> ((javax.swing.JButton) field(main, "cancelPrefButton")).doClick());
		assertTrue(tablePanel().isShowing());

		// a transfer folder that is gone (removed elsewhere) leaves the box checked with no folder
		MailPreferences.setMoveReadMailsToFolder(archive + 1000);
		edt(() -> {
			((javax.swing.JButton) field(main, "preferencesButton")).doClick();
			apply.doClick();
		});
		assertEquals("Preferences applied.", status());
		// The missing folder id is stored as -1.
		assertEquals(-1, count("SELECT PrefValue FROM MailPreference WHERE HplusUser = 'alice' AND PrefType = 5"));
	}

	static void newMail(String subject) {
		// Inserts a mail addressed by recipient type 4 with country, zone and branch ids of 1,
		// plus an unread inbox item for the logged-in user.
		sql("INSERT INTO Mail (Sender, SenderName, Subject, Body) VALUES ('bob', 'Bob Hossain', '" + subject + "', 'Body of " + subject + "')");
		sql("INSERT INTO MailRecipient (MailNo, Seq, Field, ContactType, Country, Zone, Branch) SELECT MAX(MailNo), 1, 1, 4, 1, 1, 1 FROM Mail");
		sql("INSERT INTO MailBoxItem (HplusUser, MailNo, Box) SELECT 'alice', MAX(MailNo), 1 FROM Mail");
	}

	@Test
	@Order(13)
	void refreshButtonAndTimerBringNewMail() throws Exception {
		newMail("Urgent");
		edt(() -> button("refreshButton").doClick());
		assertEquals("You have mail", status());
		assertEquals("Urgent", table().getValueAt(0, 1));
		// The inbox goes from two mails to three. Urgent is the only unread mail, since Report 1
		// was moved and the web mail was marked read.
		assertEquals(3, box("Inbox").getTotalCount());
		assertEquals("Hplus - Mail (1 unread)", frame.getTitle());
		newMail("Later");
		edt(() -> {
			// Calls the refresh timer's listeners directly with a null event, instead of waiting
			// out its interval.
			for (ActionListener l : ((Timer) field(main, "inboxRefreshTimer")).getActionListeners())
				l.actionPerformed(null);
		});
		assertEquals("You have a new mail.", status());
		assertEquals("Later", table().getValueAt(0, 1));

		// Reply All to a mail sent to a branch needs branch access
		select("Urgent");
		com.calrovio.controller.util.hplusmail.model.Account me = MailApplication.getMyAccount();
		// Removing country and zone access blocks Reply All to a branch mail. Only country access
		// is given back afterwards.
		me.setCountryLevelMailAccess(false);
		me.setZoneLevelMailAccess(false);
		edt(() -> button("replyAllButton").doClick());
		assertEquals("You are not allowed to send/reply mails to branch(es). Cannot proceed.", status());
		me.setCountryLevelMailAccess(true);
	}

	@Test
	@Order(14)
	void saveTheOpenMailToAFile() throws Exception {
		select("Report 2");
		File saved = dir.resolve("report2.txt").toFile();
		answering(() -> button("saveButton").doClick(), choose(saved));
		assertEquals("Mail saved successfully. View attachment(s) if any, to save them.", status());
		String text = Files.readString(saved.toPath());
		// The saved text puts each label, such as From or Subject, on its own line, followed by
		// the field's value.
		assertTrue(text.contains("From : \nBob Hossain, OFF, Operations, MTJ"), text);
		assertTrue(text.contains("Subject :\nReport 2\nText :\nBody of Report 2"), text);
		assertTrue(text.contains("Cc :\nEmployee(s):\nCarol Das"), text);
	}

	@Test
	@Order(15)
	void viewAndSaveAnAttachment() throws Exception {
		select("Report 2");
		AttachmentPanel files = field(main.messagePanel, "attachmentPanel");
		MailAttachment shown = edt(() -> (MailAttachment) ((javax.swing.JPanel) field(files, "containerPanel")).getComponent(0));
		assertEquals("figures.bin", shown.getFileName());
		// Viewing writes the attachment into the client's path. The old copy is deleted first, so
		// the file proves this click wrote it.
		File docs = new File(MailApplication.getPath(), "figures.bin");
		docs.delete();
		edt(() -> click(shown, 2, 2, false));
		assertArrayEquals(attachment, Files.readAllBytes(docs.toPath()));
		File saved = dir.resolve("kept.bin").toFile();
		// A right-click opens the attachment popup, whose save item asks for a file through a
		// chooser.
		edt(() -> click(shown, 2, 2, true));
		answering(() -> ((javax.swing.JMenuItem) field(files, "saveItem")).doClick(), choose(saved));
		assertEquals("File Saved.", status());
		assertArrayEquals(attachment, Files.readAllBytes(saved.toPath()));
	}

	@Test
	@Order(16)
	void hostPrintsHelpsRepliesToWebMailAndSearches() throws Exception {
		select("Report 2");
		edt(() -> ((comet.PressButton) field(main, "printButton")).doClick());
		assertEquals("Printing Done.", status());
		// Help opens exactly one dialog.
		assertEquals(1, answering(() -> ((comet.PressButton) field(main, "helpButton")).doClick(), SwingDriver::ok).size());

		select("Hello from the web <john@example.com>");
		comet.PressButton webReply = field(main, "replyWebMailButton");
		assertTrue(webReply.isVisible());
		// For a web mail the web reply button replaces the normal reply.
		assertFalse(button("replyButton").isVisible());
		int sent = box("Sent").getTotalCount();
		answering(webReply::doClick, d -> {
			find(d, JTextField.class, null).setText("Thanks");
			press("OK").accept(d);
		});
		assertEquals("Web Mail reply sent.", status());
		assertEquals(sent + 1, box("Sent").getTotalCount());
		// Box 2 holds the sent copy, and its mail records the web mail it answers.
		assertEquals(1, count("SELECT COUNT(*) FROM MailBoxItem i JOIN Mail m ON m.MailNo = i.MailNo"
				+ " WHERE i.HplusUser = 'alice' AND i.Box = 2 AND m.ReplyMailNo > 0 AND m.Subject LIKE 'Hello from the web%'"));
		// a second reply to the same web mail refers to it too
		answering(webReply::doClick, d -> {
			find(d, JTextField.class, null).setText("Thanks again");
			press("OK").accept(d);
		});
		// Both replies point to the newest web mail.
		assertEquals(2, count("SELECT COUNT(*) FROM Mail WHERE ReplyMailNo = (SELECT MAX(MailNo) FROM Mail WHERE WebMail = 1)"));

		com.calrovio.controller.util.hplusmail.HBZMailAdapter adapter = new com.calrovio.controller.util.hplusmail.HBZMailAdapter();
		// The adapter offers every mail box, including the user's own folders, but not the
		// search-results box.
		assertTrue(adapter.getSearchComboStrings().containsAll(List.of("Inbox", "Sent", "Trash", "Drafted Notes")));
		assertFalse(adapter.getSearchComboStrings().contains("Search Results"));
		assertEquals(adapter.getSearchComboMailBoxes(), MailApplication.getMyAccount().getMailBoxs());
	}

	@Test
	@Order(17)
	void tableStripingOnAndOff() throws Exception {
		MailTablePanel p = tablePanel();
		assertTrue(table().getShowTableStriping());
		// A right-click on the panel opens a popup. Its check item is found by text among the
		// showing components of all windows.
		edt(() -> click(p, 50, 50, true));
		javax.swing.JCheckBoxMenuItem item = edt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				javax.swing.JCheckBoxMenuItem found = find(w, javax.swing.JCheckBoxMenuItem.class, "Table Striping");
				if (found != null && found.isShowing())
					return found;
			}
			return null;
		});
		edt(() -> item.doClick());
		assertFalse(table().getShowTableStriping());
		// Turning striping off also reaches the marker table, which is then set back on for the
		// tests after this one.
		assertFalse((Boolean) field(field(p, "markerTable"), "showTableStriping"));
		edt(() -> p.setShowTableStriping(true));
	}

	@Test
	@Order(18)
	void moveFromSearchResults() throws Exception {
		quickSearch("Later");
		assertEquals(List.of("Later"), subjects());
		check("Later");
		JComboBox<?> moveTo = field(tablePanel(), "moveToControl");
		edt(() -> {
			for (int i = 0; i < moveTo.getItemCount(); i++)
				if (moveTo.getItemAt(i).toString().equals("Archive"))
					moveTo.setSelectedIndex(i);
		});
		// Moving from search results empties the result list and takes the mail out of the inbox.
		assertEquals("1 mail(s) moved from:  \"Search Results\"  to:  \"Archive\" ", status());
		assertEquals(0, tablePanel().getMailBox().getTotalCount());
		assertEquals(0, inbox("alice", "Later"));
		// Archive goes from two mails to three.
		assertEquals(3, box("Archive").getTotalCount());
		open("Inbox");
	}

	@Test
	@Order(19)
	void exitWritesTheMarkingsAndClosesTheHostWindow() throws Exception {
		select("Report 2");
		edt(() -> {
			MarkerTable markers = field(tablePanel(), "markerTable");
			int row = table().getSelectedRow();
			// A click in the marker table's second column toggles the star. Exiting at once must
			// still store it, because the marking scheduler stops with the window.
			markers.changeSelection(row, 1, false, false);
			click(markers, markers.getCellRect(row, 1, true), false);
		});
		edt(() -> button("exitMailButton").doClick());
		// The exit button disposes the host window.
		assertFalse(frame.isDisplayable());
		assertEquals(1, flag("Starred", "Report 2"));
	}
}
