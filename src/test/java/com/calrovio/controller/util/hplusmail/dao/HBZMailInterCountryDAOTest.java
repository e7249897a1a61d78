package com.calrovio.controller.util.hplusmail.dao;

import static com.calrovio.controller.util.hplusmail.dao.MailDatabase.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calrovio.controller.util.hplusmail.MailAttachment;
import com.calrovio.controller.util.hplusmail.MailPreferences;
import com.calrovio.controller.util.hplusmail.model.Account;
import com.calrovio.controller.util.hplusmail.model.Contact;
import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.Message;

import comet.SQL;

/** Through MailBox and the DAO as the mail client calls them, against the seeded database. */
class HBZMailInterCountryDAOTest {

	@TempDir
	Path dir;

	@BeforeEach
	void emptyMail() throws Exception {
		reset();
	}

	static Message only(Vector<Message> v) {
		assertEquals(1, v.size(), v.toString());
		return v.get(0);
	}

	@Test
	void sentMailReachesEachRecipientAndTheSentBox() {
		MailDAO dao = as("alice");
		Message m = mail("Quarterly plan", "Please read.", new Contact[] {user("bob")}, new Contact[] {user("carol")}, new Contact[] {user("dave")});
		assertTrue(dao.sendMail(m));
		assertTrue(m.getMailNo() > 0);
		assertTrue(dao.logMailStatus(m.getMailNo(), MailBox.SENT_ID, true));
		Account alice = dao.loadUserAccount();
		Message sent = only(dao.loadMessageListFromDB(alice.getSent(), 20, -1));
		assertEquals("Bob Hossain,Carol Das,Dave Karim", sent.getDestinationString());
		assertEquals(0, alice.getInbox().getTotalCount());

		for (String user : new String[] {"bob", "carol", "dave"}) {
			dao = as(user);
			MailBox inbox = dao.loadUserAccount().getInbox();
			assertEquals(1, inbox.getTotalCount(), user);
			assertEquals(1, inbox.getUnreadCount(), user);
			Message got = only(dao.loadMessageListFromDB(inbox, 20, -1));
			assertEquals("Quarterly plan", got.getSubject());
			assertEquals("Alice Rahman", got.getFromName());
			assertFalse(got.isRead());
			dao.loadDetailsForMessage(got);
			assertEquals("alice", got.getFromContact().getHplususer());
			assertEquals("Please read.", got.getBody());
			assertEquals("bob", got.getTo()[0].getHplususer());
			assertEquals("carol", got.getCc()[0].getHplususer());
			assertEquals("dave", got.getBcc()[0].getHplususer());
		}
		assertFalse(as("bob").logMailStatus(m.getMailNo(), MailBox.SENT_ID, true));
	}

	@Test
	void groupsOfUsersAreExpanded() throws Exception {
		MailDAO dao = as("alice");
		Contact branch = Contact.getBranchContact(1, 1, 1); // Motijheel: alice and bob
		dao.loadDesignationList();
		dao.loadControlGroupList();
		dao.loadGroupContactList();
		Contact officers = Contact.getDesignationContact(2); // bob and carol
		Contact accounts = Contact.getControlGroupContact(2); // carol and dave
		Contact frontDesk = Contact.getGroupContact("frontdesk");
		assertTrue(dao.sendMail(mail("to the branch", "b", new Contact[] {branch}, null, null)));
		assertTrue(dao.sendMail(mail("to officers", "o", new Contact[] {officers}, null, null)));
		assertTrue(dao.sendMail(mail("to accounts", "a", null, new Contact[] {accounts}, null)));
		assertTrue(dao.sendMail(mail("to the desk", "d", new Contact[] {frontDesk}, null, null)));

		String[][] expected = {{"alice", "to the branch"}, {"bob", "to officers", "to the branch"}, {"carol", "to accounts", "to officers"},
				{"dave", "to accounts"}, {"frontdesk", "to the desk"}};
		for (String[] e : expected) {
			dao = as(e[0]);
			Vector<Message> inbox = dao.loadMessageListFromDB(dao.loadUserAccount().getInbox(), 20, -1);
			assertEquals(e.length - 1, inbox.size(), e[0]);
			for (int i = 1; i < e.length; i++)
				assertEquals(e[i], inbox.get(i - 1).getSubject());
		}
		dao = as("bob");
		Message toBranch = dao.loadMessageListFromDB(dao.loadUserAccount().getInbox(), 20, -1).get(1);
		dao.loadDetailsForMessage(toBranch);
		assertEquals(Contact.TYPE_BRANCH, toBranch.getTo()[0].getType());
		assertEquals("Motijheel", toBranch.getTo()[0].getBranch().getBranchName());
		dao = as("alice");
		Vector<Message> sent = dao.loadMessageListFromDB(dao.loadUserAccount().getSent(), 20, -1);
		assertEquals("Front Desk", sent.get(0).getDestinationString());
		assertEquals("Accounts", sent.get(1).getDestinationString());
		assertEquals("Officer", sent.get(2).getDestinationString());
		assertEquals("Motijheel", sent.get(3).getDestinationString());
	}

	@Test
	void pagingMarkingsAndNewMail() {
		MailDAO dao = as("alice");
		for (int i = 1; i <= 5; i++)
			assertTrue(dao.sendMail(mail("mail " + i, "", new Contact[] {user("bob")}, null, null)));
		dao = as("bob");
		MailBox inbox = dao.loadUserAccount().getInbox();
		Vector<Message> page = dao.loadMessageListFromDB(inbox, 2, -1);
		assertEquals("mail 5", page.get(0).getSubject());
		assertEquals("mail 4", page.get(1).getSubject());
		page = dao.loadMessageListFromDB(inbox, 2, page.get(1).getMailNo());
		assertEquals("mail 3", page.get(0).getSubject());
		Message oldest = only(dao.loadMessageListFromDB(inbox, 2, dao.loadMessageListFromDB(inbox, 4, -1).get(3).getMailNo()));
		assertEquals("mail 1", oldest.getSubject());
		assertEquals("mail 5", only(dao.loadNewMessages(10, MailBox.INBOX_ID, page.get(0).getMailNo() + 1)).getSubject());

		MailPreferences.setDefaultPerPage(10);
		inbox.getReady();
		int newest = inbox.getMailNoVector().get(0);
		inbox.setViewed(newest);
		inbox.starUpdated(newest);
		inbox.dumpMarkings(dao);
		Message again = as("bob").loadMessageListFromDB(dao.loadUserAccount().getInbox(), 1, -1).get(0);
		assertTrue(again.isRead());
		assertTrue(again.isStarredInUI());
		assertEquals(4, dao.getUnreadMessageCount(MailBox.INBOX_ID));
		dao.dumpUnViewedMarkings(newest + "", MailBox.INBOX_ID);
		dao.dumpUnStarredMarkings(MailBox.INBOX_ID, newest + "");
		again = dao.loadMessageListFromDB(inbox, 1, -1).get(0);
		assertFalse(again.isRead() || again.isStarredInUI());
	}

	@Test
	void foldersMoveDeleteAndSearch() {
		MailDAO dao = as("alice");
		assertTrue(dao.sendMail(mail("Budget review", "numbers inside", new Contact[] {user("bob")}, null, null)));
		assertTrue(dao.sendMail(mail("Lunch", "the budget lunch", new Contact[] {user("bob")}, null, null)));
		dao = as("bob");
		MailBox inbox = dao.loadUserAccount().getInbox();
		MailBox folder = dao.createMailFolder("Projects", 0, MailBox.CONTENT_TYPE_RECEIVED, -1);
		assertNotNull(folder);
		assertTrue(dao.renameMailFolder(folder.getBoxId(), "Work"));
		Account bob = as("bob").loadUserAccount();
		MailBox work = bob.getMailBoxs().stream().filter(b -> b.getBoxName().equals("Work")).findFirst().get();
		assertEquals(MailBox.TYPE_FOLDER, work.getType());

		assertEquals("Budget review", only(dao.searchShort("udge", inbox)).getSubject());
		assertEquals(2, dao.searchFull("budget", inbox).size());
		assertEquals("Lunch", only(dao.searchFull("budget lunch", inbox)).getSubject());
		assertEquals(2, dao.searchShort("Alice", inbox).size());

		Vector<Message> both = dao.loadMessageListFromDB(inbox, 10, -1);
		Vector<Message> first = new Vector<>(both.subList(0, 1));
		dao.moveMails(first, work.getBoxId(), MailBox.INBOX_ID);
		assertEquals(1, dao.getTotalMessageCount(work.getBoxId()));
		assertEquals(1, dao.getTotalMessageCount(MailBox.INBOX_ID));
		dao.deleteMails(first, work.getBoxId());
		dao.dumpDeletedMarkings(both.get(1).getMailNo() + "", MailBox.INBOX_ID);
		assertEquals(0, dao.getTotalMessageCount(MailBox.INBOX_ID));
		assertEquals(2, dao.getTotalMessageCount(MailBox.TRASH_ID));
		dao.deleteMails(first, MailBox.TRASH_ID);
		assertEquals(1, dao.getTotalMessageCount(MailBox.TRASH_ID));
		assertTrue(dao.removeMailFolder(work.getBoxId()));
		assertFalse(dao.renameMailFolder(work.getBoxId(), "Gone"));
		assertEquals(2, as("alice").getTotalMessageCount(MailBox.SENT_ID));
	}

	@Test
	void preferencesRoundTripAndLoginHousekeeping() throws Exception {
		MailDAO dao = as("bob");
		dao.loadAndSetPreferences();
		assertEquals(40, MailPreferences.getDefaultPerPage());
		assertEquals(-1, MailPreferences.getMoveReadMailsToFolder());
		assertTrue(MailPreferences.getShowIcons());
		MailBox keep = dao.createMailFolder("Read mail", 0, MailBox.CONTENT_TYPE_RECEIVED, -1);
		dao.savePreferenes(new int[] {0, 15, 1, 1, 1, keep.getBoxId(), 1, 9});
		dao.loadAndSetPreferences();
		assertEquals(15, MailPreferences.getDefaultPerPage());
		assertEquals(1, MailPreferences.getFoldersTreeExtremeLevel());
		assertTrue(MailPreferences.isCoolButtons());
		assertFalse(MailPreferences.getShowIcons());
		assertEquals(keep.getBoxId(), MailPreferences.getMoveReadMailsToFolder());
		assertEquals(1, MailPreferences.getTrashExpiryDays());
		assertEquals(9, MailPreferences.getRefreshInboxRateMinutes());

		dao = as("alice");
		for (String s : new String[] {"read one", "unread one", "trashed"})
			assertTrue(dao.sendMail(mail(s, "", new Contact[] {user("bob")}, null, null)));
		dao = as("bob");
		Vector<Message> inbox = dao.loadMessageListFromDB(dao.loadUserAccount().getInbox(), 10, -1);
		dao.dumpDeletedMarkings(inbox.get(0).getMailNo() + "", MailBox.INBOX_ID);
		dao.dumpViewedMarkings(inbox.get(2).getMailNo() + "", MailBox.INBOX_ID);
		new SQL("UPDATE MailBoxItem SET MovedAt = NOW() - INTERVAL 2 DAY WHERE Box = 4").execute();
		Account bob = as("bob").loadUserAccount();
		assertEquals("unread one", only(dao.loadMessageListFromDB(bob.getInbox(), 10, -1)).getSubject());
		assertEquals("read one", only(dao.loadMessageListFromDB(MailBox.getMailBox(0, keep.getBoxId(), "x", 0, 1), 10, -1)).getSubject());
		assertEquals(0, bob.getTrash().getTotalCount());
	}

	@Test
	void attachmentsAreStoredInBlocksAndComeBackWhole() throws Exception {
		byte[] data = new byte[70000];
		new Random(7).nextBytes(data);
		File file = dir.resolve("report.bin").toFile();
		Files.write(file.toPath(), data);
		MailDAO dao = as("alice");
		Message m = mail("with a file", "see attached", new Contact[] {user("bob")}, null, null);
		Vector<MailAttachment> files = new Vector<>();
		files.add(new MailAttachment(0, file, "", true));
		m.setAttachments(files);
		assertTrue(dao.sendMail(m));
		SQL sql = new SQL("SELECT COUNT(*) FROM MailAttachmentData WHERE MailNo = " + m.getMailNo());
		assertTrue(sql.execute());
		assertEquals("5", sql.getColumn(1));
		sql.close();

		dao = as("bob");
		Message got = only(dao.loadMessageListFromDB(dao.loadUserAccount().getInbox(), 10, -1));
		assertEquals(1, got.getAttachmentCount());
		dao.loadDetailsForMessage(got);
		MailAttachment a = new MailAttachment(got.getMailNo(), dir.resolve("saved.bin").toFile(), got.getAttachments().get(0).getDocumentId(), false);
		assertEquals("report.bin", got.getAttachments().get(0).getFileName());
		assertTrue(dao.downloadAttachment(a));
		assertArrayEquals(data, Files.readAllBytes(a.getFile().toPath()));

		Message forward = mail("Fwd: with a file", "", new Contact[] {user("carol")}, null, null);
		forward.setReceivedAttachmentVector(got.getAttachments());
		forward.setIncludeOriginalAttachments(true);
		assertTrue(dao.sendMail(forward));
		MailAttachment copy = new MailAttachment(forward.getMailNo(), dir.resolve("copy.bin").toFile(), "1", false);
		assertTrue(dao.downloadAttachment(copy));
		assertArrayEquals(data, Files.readAllBytes(copy.getFile().toPath()));
		assertFalse(dao.downloadAttachment(new MailAttachment(forward.getMailNo(), dir.resolve("none").toFile(), "2", false)));
	}
}
